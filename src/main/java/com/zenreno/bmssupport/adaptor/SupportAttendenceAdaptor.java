/*
 * Feeds a RecyclerView with attendance records, one row per SupportAttendenceBean showing check-in
 * and check-out times and locations. The constructor stores the caller's list as both originalData
 * and filteredData. Binding, counting and getItem all read filteredData, while ItemFilter always
 * searches originalData and puts a new list into filteredData when it publishes. Calling
 * getFilter().filter(text) therefore narrows the visible rows without changing the full list, and
 * an empty text brings every record back.
 */
package com.zenreno.bmssupport.adaptor;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.bmssupport.R;
import com.zenreno.bmssupport.SupportDashBoard;
import com.zenreno.bmssupport.beans.SupportAttendenceBean;
import com.zenreno.bmssupport.interfaces.CommonConstant;

import java.util.ArrayList;
import java.util.List;

public class SupportAttendenceAdaptor extends RecyclerView.Adapter<SupportAttendenceAdaptor.ViewHolder> implements CommonConstant, Filterable {

    /**
     * The full record list that the filter searches; it is the caller's own list object, not a
     * copy.
     */
    private List<SupportAttendenceBean> originalData = null;
    /**
     * The list currently shown; it starts as the same object as originalData and becomes a
     * separate ArrayList after the first filter result is published.
     */
    private List<SupportAttendenceBean> filteredData = null;
    private ItemFilter mFilter = new ItemFilter();
    private LayoutInflater mInflater;
    private Activity activity;


    public SupportAttendenceAdaptor(Context context,
                                    Activity activity,
                                    List<SupportAttendenceBean> aryList) {
        this.mInflater = LayoutInflater.from(context);
        this.filteredData = aryList;
        this.originalData = aryList;
        this.activity = activity;
    }


    @Override
    public SupportAttendenceAdaptor.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_row_for_support_attendence, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SupportAttendenceAdaptor.ViewHolder holder, int position) {

        // Position indexes filteredData, so it counts within the current filtered rows, not within
        // the full list.
        SupportAttendenceBean supportAttendenceBean = filteredData.get(position);
        // Both the date view and the check-in view are given the check-in date-time text.
        holder.tvDate.setText(supportAttendenceBean.getCheckInDateTime());
        holder.tvCheckIn.setText(supportAttendenceBean.getCheckInDateTime());
        holder.tvCheckOut.setText(supportAttendenceBean.getCheckOutDateTime());
        holder.tvCheckInLoation.setText(supportAttendenceBean.getCheckInLocationName());
        holder.tvCheckOutLoation.setText(supportAttendenceBean.getCheckOutLocationName());

        // The bean is stored on the holder so the row's click handler can reach the record it
        // shows.
        holder.addSupportAttendenceBean(supportAttendenceBean);
    }

    @Override
    public int getItemCount() {
        return filteredData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tvDate, tvCheckIn, tvCheckOut, tvCheckInLoation, tvCheckOutLoation;
        SupportAttendenceBean supportAttendenceBean;


        public ViewHolder(View itemView) {
            super(itemView);

            tvDate = itemView.findViewById(R.id.tvDate);
            tvCheckIn = itemView.findViewById(R.id.tvCheckIn);
            tvCheckOut = itemView.findViewById(R.id.tvCheckOut);
            tvCheckInLoation = itemView.findViewById(R.id.tvCheckInLoation);
            tvCheckOutLoation = itemView.findViewById(R.id.tvCheckOutLoation);
            itemView.setOnClickListener(this);
        }

        void addSupportAttendenceBean(SupportAttendenceBean supportAttendenceBean) {
            this.supportAttendenceBean = supportAttendenceBean;
        }

        @Override
        public void onClick(View v) {

        }
    }


    public SupportAttendenceBean getItem(int position) {

        return filteredData.get(position);
    }


    @Override
    public Filter getFilter() {
        return mFilter;
    }


    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // The query is lower-cased once here, and each record is tested by a substring match
            // on its lower-cased toString() text; for example "AB" becomes "ab" and matches text
            // containing "Ab".
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final List<SupportAttendenceBean> list = originalData;

            int count = list.size();
            // Sized to the full count, which is the largest the result can grow.
            final ArrayList<SupportAttendenceBean> nlist = new ArrayList<SupportAttendenceBean>(count);

            for (int i = 0; i < count; i++) {
                SupportAttendenceBean itemObj = list.get(i);

                if (SupportDashBoard.myClient) {

                    if (itemObj.toString().toLowerCase().contains(filterString.toLowerCase())) {
                        nlist.add(itemObj);
                    }

                } else {

                    if (itemObj.toString().toLowerCase().contains(filterString)) {
                        nlist.add(itemObj);
                    }
                }

            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Runs on the UI thread: filteredData now points to the new list, and
            // notifyDataSetChanged redraws every row because no finer change events are worked
            // out.
            filteredData = (ArrayList<SupportAttendenceBean>) results.values;
            notifyDataSetChanged();
        }

    }
}
