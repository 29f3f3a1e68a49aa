/*
 * Feeds client complaint records into a RecyclerView row by row, and lets an admin narrow them by
 * text and by a status mode read from AdminClientComplaintList.complaintStatus. The constructor
 * keeps one list as both the full source and the shown set. getFilter hands out a single
 * ItemFilter: its performFiltering builds a new list from the source, and its publishResults swaps
 * that list in as the shown set. Tapping a row opens AdminClientComplaintHistory with that row's
 * complaint and the admin user given to the constructor. showDialogBoxDelete asks for confirmation
 * before dropping a row from the shown set.
 */
package com.zenreno.bmssupport.adaptor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.bmssupport.AdminClientComplaintHistory;
import com.zenreno.bmssupport.AdminClientComplaintList;
import com.zenreno.bmssupport.R;
import com.zenreno.bmssupport.beans.AdminSupportHandleClientComplaintBean;
import com.zenreno.bmssupport.beans.AdminSupportUserBean;
import com.zenreno.bmssupport.interfaces.CommonConstant;

import java.util.ArrayList;
import java.util.List;

public class AdminClientComplaintListAdapter extends RecyclerView.Adapter<AdminClientComplaintListAdapter.ViewHolder> implements CommonConstant, Filterable {

    private LayoutInflater mInflater;
    /**
     * Unfiltered source that every filter pass reads from. It starts as the same list object as
     * filteredData, so a change to one is seen in the other until a filter result replaces
     * filteredData.
     */
    private List<AdminSupportHandleClientComplaintBean> originalData = null;
    /**
     * The set that getItemCount, getItem and onBindViewHolder read, so every position RecyclerView
     * passes in indexes this list.
     */
    private List<AdminSupportHandleClientComplaintBean> filteredData = null;
    private ItemFilter mFilter = new ItemFilter();
    Activity activity;
    /**
     * Self-reference that lets the delete dialog's anonymous listener call notifyDataSetChanged on
     * this adapter.
     */
    AdminClientComplaintListAdapter complaintListAdapter;
    /**
     * Admin user forwarded unchanged to the history screen on every row tap.
     */
    AdminSupportUserBean adminClientUserBean;

    /**
     * The list passed in is stored by reference, not copied, so the caller and this adapter share
     * its contents.
     */
    public AdminClientComplaintListAdapter(Context context, Activity activity, List<AdminSupportHandleClientComplaintBean> filteredData, AdminSupportUserBean adminClientUserBean) {
        this.mInflater = LayoutInflater.from(context);
        this.filteredData = filteredData;
        this.originalData = filteredData;
        this.activity = activity;
        this.complaintListAdapter = this;
        this.adminClientUserBean = adminClientUserBean;
    }

    // inflates the cell layout from xml when needed
    @Override
    public AdminClientComplaintListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_row_of_admin_client_complaint_list, parent, false);
        AdminClientComplaintListAdapter.ViewHolder viewHolder = new AdminClientComplaintListAdapter.ViewHolder(view);
        return viewHolder;
    }

    // binds the data to text views in each cell
    @Override
    public void onBindViewHolder(final AdminClientComplaintListAdapter.ViewHolder holder, final int position) {
        // Looked up in filteredData, so position refers to the filtered order, not the source
        // order.
        final AdminSupportHandleClientComplaintBean complaintBean = filteredData.get(position);
        holder.tvTickitNumber.setText(complaintBean.getTicketNo());
        holder.tvDate.setText(complaintBean.getDate());
        holder.tvClientName.setText(complaintBean.getClientName());
        holder.tvItemName.setText(complaintBean.getProductName());
        holder.tvComplaint.setText(complaintBean.getComplaint());
        // getSupportName and getRemark must not return null, because equalsIgnoreCase is called on
        // their results.
        if (!complaintBean.getSupportName().equalsIgnoreCase("")){
            holder.tvSupportName.setText(complaintBean.getSupportName());
        } else {
            holder.tvSupportName.setText("");
        }
        if (!complaintBean.getRemark().equalsIgnoreCase("")){
            holder.tvStatus.setText(complaintBean.getRemark());
        } else {
            holder.tvStatus.setText("");
        }

        holder.tvPriority.setText(complaintBean.getPriority());
        // Only a case-insensitive "Regular" gets colorPrimaryDark; any other priority, including
        // an empty one, gets colorAccent. The color is set on both paths because a recycled holder
        // may still carry the other color.
        if (complaintBean.getPriority().equalsIgnoreCase("Regular")){
            holder.tvPriority.setTextColor(activity.getResources().getColor(R.color.colorPrimaryDark));
        }else {
            holder.tvPriority.setTextColor(activity.getResources().getColor(R.color.colorAccent));
        }

        // Stores the bean in the holder so that onClick sends the complaint this row shows now,
        // not the one the holder was first bound to.
        holder.addClientComplaintBean(complaintBean);

    }

    // total number of cells
    @Override
    public int getItemCount() {
        return filteredData.size();
    }

    public AdminSupportHandleClientComplaintBean getItem(int i) {
        return filteredData.get(i);
    }

    // allows clicks events to be caught
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tvTickitNumber;
        public TextView tvDate;
        public TextView tvClientName;
        public TextView tvItemName;
        public TextView tvComplaint;
        public TextView tvSupportName;
        public TextView tvStatus;
        public TextView tvPriority;

        /**
         * Set by addClientComplaintBean on each bind; null until the first bind.
         */
        AdminSupportHandleClientComplaintBean adminClientComplaintBean;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTickitNumber = itemView.findViewById(R.id.tvTickitNumber);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvClientName = itemView.findViewById(R.id.tvClientName);
            tvItemName = itemView.findViewById(R.id.tvItemName);
            tvComplaint = itemView.findViewById(R.id.tvComplaint);
            tvSupportName = itemView.findViewById(R.id.tvSupportName);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvPriority = itemView.findViewById(R.id.tvPriority);
            // The whole row is the click target, and this holder is its listener.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // The complaint and the user travel under the keys COMPLAINT_BEAN and USER_BEAN.
            // putExtra accepts these beans only because their types are Serializable or
            // Parcelable.
            Intent intent = new Intent(activity, AdminClientComplaintHistory.class);
            intent.putExtra("COMPLAINT_BEAN", adminClientComplaintBean);
            intent.putExtra("USER_BEAN", adminClientUserBean);

            activity.startActivity(intent);

        }

        void addClientComplaintBean(AdminSupportHandleClientComplaintBean adminClientComplaintBean) {
            this.adminClientComplaintBean = adminClientComplaintBean;
        }
    }

    /**
     * Shows a dialog that can't be dismissed by back or an outside tap. On "Yes" it removes
     * getItem(position) from filteredData by object, so the first equal element goes, and then
     * redraws. While no filter has run, filteredData is also the source list, so the item drops
     * out of later filter results as well.
     */
    public void showDialogBoxDelete(final int position, AdminClientComplaintListAdapter.ViewHolder holder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Do you want to delete?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    // Runs inside an anonymous listener, so the refresh goes through
                    // complaintListAdapter rather than through this.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        filteredData.remove(getItem(position));
                        complaintListAdapter.notifyDataSetChanged();

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle("Alert !");
        // getButton returns the buttons only after show(), so the styling below has to follow this
        // call.
        alert.show();
        Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        Button negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        // Both buttons get a fixed ARGB color, a width of 300 pixels and a text size of 10 scaled
        // pixels.
        positiveButton.setTextColor(Color.parseColor("#FF0B8B42"));
        positiveButton.setWidth(300);
        positiveButton.setTextSize(10);
        negativeButton.setTextColor(Color.parseColor("#FF1B5AAC"));
        negativeButton.setWidth(300);
        negativeButton.setTextSize(10);
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // The query and each bean's toString() are both lowercased, so matching ignores case
            // and an empty query matches every bean.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            // Every pass reads the full source, so a narrower or a wider query both work from all
            // items, not from the previous result.
            final List<AdminSupportHandleClientComplaintBean> list = originalData;

            int count = list.size();
            final ArrayList<AdminSupportHandleClientComplaintBean> nlist = new ArrayList<AdminSupportHandleClientComplaintBean>(count);

            AdminSupportHandleClientComplaintBean filterableString;
            for (int i = 0; i < count; i++) {
                filterableString = list.get(i);
                if (filterableString.toString().toLowerCase().contains(filterString)) {
                    // A text match is then gated by the status mode. Mode 0 keeps it; 1 keeps it
                    // only if the remark is "Solved"; 2 keeps it only if the remark is "UnSolved",
                    // "View", empty or a single space; any other value keeps nothing. Example:
                    // mode 2 with query "ab" keeps a bean whose text contains "AB" and whose
                    // remark is "view".
                    if (AdminClientComplaintList.complaintStatus == 0) {
                        nlist.add(filterableString);
                    } else if (AdminClientComplaintList.complaintStatus == 1) {
                        if (filterableString.getRemark().equalsIgnoreCase("Solved")) {
                            nlist.add(filterableString);
                        }
                    } else if (AdminClientComplaintList.complaintStatus == 2) {
                        if (filterableString.getRemark().equalsIgnoreCase("UnSolved") || filterableString.getRemark().equalsIgnoreCase("View") || filterableString.getRemark().equalsIgnoreCase("") || filterableString.getRemark().equalsIgnoreCase(" ")) {
                            nlist.add(filterableString);
                        }
                    }
                }

            }

            // publishResults reads only values; count is filled in alongside it.
            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. From this point filteredData is a new list, separate from
            // originalData.
            filteredData = (ArrayList<AdminSupportHandleClientComplaintBean>) results.values;
            notifyDataSetChanged();
        }
    }
}
