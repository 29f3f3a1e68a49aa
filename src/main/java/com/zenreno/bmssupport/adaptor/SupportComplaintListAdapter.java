/*
 * Shows a list of support complaints in a RecyclerView. The user can search it, narrow it by
 * priority, delete a row after a confirmation dialog, and tap a row to open that complaint's
 * history screen. Rows are bound from filteredData, while every search starts again from
 * originalData, so the two lists hold the full set and the set currently shown. Filtering follows
 * the Android Filter flow: getFilter(int) first records the priority mode, then performFiltering
 * builds a new list and publishResults swaps it in and redraws. The user and product values given
 * to the constructor are passed on unchanged to the history screen.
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

import com.zenreno.bmssupport.R;
import com.zenreno.bmssupport.SupportComplaintHistory;
import com.zenreno.bmssupport.beans.SupportComplaintBean;
import com.zenreno.bmssupport.interfaces.CommonConstant;

import java.util.ArrayList;
import java.util.List;

public class SupportComplaintListAdapter extends RecyclerView.Adapter<SupportComplaintListAdapter.ViewHolder> implements CommonConstant, Filterable {

    private LayoutInflater mInflater;
    /**
     * Full list that searches start from. The constructor points this field and filteredData at
     * the same caller-supplied list, so until a filter has published, a change through either
     * field shows in both and in the caller's list.
     */
    private List<SupportComplaintBean> originalData = null;
    /**
     * List the rows are drawn from; getItemCount, getItem and onBindViewHolder all index into it,
     * so positions refer to what is currently visible.
     */
    private List<SupportComplaintBean> filteredData = null;
    private ItemFilter mFilter = new ItemFilter();
    Activity activity;
    /**
     * Holds this adapter so the anonymous dialog listener, where plain this would be the listener,
     * can call notifyDataSetChanged on it.
     */
    SupportComplaintListAdapter supportComplaintListAdapter;
    String userId;
    String userName;
    String userType;
    String productID;
    String productName;
    /**
     * Priority mode read by the filter. It stays at its default 0, which keeps every match, until
     * getFilter(int) sets it, and it keeps its last value for later calls to getFilter().
     */
    int complaintType;

    // data is passed into the constructor
    public SupportComplaintListAdapter(Context context, Activity activity,
                                       List<SupportComplaintBean> filteredData,
                                       String userId, String userName, String userType, String productID, String productName) {
        mInflater = LayoutInflater.from(context);
        this.filteredData = filteredData;
        this.originalData = filteredData;
        this.activity = activity;
        this.supportComplaintListAdapter = this;
        this.userId = userId;
        this.userName = userName;
        this.userType = userType;
        this.productID = productID;
        this.productName = productName;
    }

    // inflates the recyclerview_row_of_support_complaint_list from xml to a view
    @Override
    public SupportComplaintListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_row_of_support_complaint_list, parent, false);
        return new ViewHolder(view);
    }

    // called when a view will be shown for the data at specified position.
    // You should use this method to update the contents of View
    @Override
    public void onBindViewHolder(final SupportComplaintListAdapter.ViewHolder holder, final int position) {

        // position comes from RecyclerView and must lie within filteredData's current size.
        SupportComplaintBean complaintBean = filteredData.get(position);
        holder.tvTickitNumber.setText(complaintBean.getTicketNo());
        holder.tvDate.setText(complaintBean.getDate());
        holder.tvClientName.setText(complaintBean.getClientName());
        holder.tvItemName.setText(complaintBean.getProductName());
        holder.tvComplaint.setText(complaintBean.getComplaint());
        // Support name and status are shown only when both are non-empty, and cleared otherwise so
        // that a recycled holder drops the text of the complaint it showed before.
        if (!complaintBean.getSupportName().equalsIgnoreCase("") && !complaintBean.getRemark().equalsIgnoreCase("")) {
            holder.tvSupportName.setText(complaintBean.getSupportName());
            holder.tvStatus.setText(complaintBean.getRemark());
        } else {
            holder.tvSupportName.setText("");
            holder.tvStatus.setText("");
        }
        holder.tvPriority.setText(complaintBean.getPriority());

        // The match ignores case, so "regular" or "REGULAR" gets the dark primary color, and any
        // other priority, including an empty one, gets the accent color.
        if (complaintBean.getPriority().equalsIgnoreCase("Regular")) {
            holder.tvPriority.setTextColor(activity.getResources().getColor(R.color.colorPrimaryDark));
        } else {
            holder.tvPriority.setTextColor(activity.getResources().getColor(R.color.colorAccent));
        }
        // Keeps the bound complaint on the holder, so a tap opens the history of the complaint
        // this row shows now, even after the holder has been recycled.
        holder.addSupportComplaintBean(complaintBean);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return filteredData.size();
    }


    // convenience method for getting data at click position
    public SupportComplaintBean getItem(int id) {
        return filteredData.get(id);
    }

    // Pop Up Message Shown
    public void showDialogBoxDelete(final int position, final ViewHolder holder) {
        // position is only used when Yes is pressed, so it indexes filteredData as it stands at
        // that moment, not when the dialog was built.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Do you want to delete?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //  Action for 'Yes' Button
                        dialog.cancel();
                        // Removed from the full list too, so that later searches don't bring it back.
                        SupportComplaintBean complaint = getItem(position);
                        // List.remove(Object) drops the first element equal to the bean. Before
                        // any filter has published, both fields share one list, so the second call
                        // finds nothing more to remove.
                        originalData.remove(complaint);
                        filteredData.remove(complaint);
                        // notifyDataSetChanged redraws every row instead of animating a single
                        // removal.
                        supportComplaintListAdapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //  Action for 'NO' Button
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.setTitle("Alert !");
        alert.show();
        // AlertDialog creates its buttons only once the dialog is shown, which is why the styling
        // comes after show().
        Button positive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        Button negative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        positive.setTextColor(Color.parseColor("#FF0B8B42"));
        // Width is in pixels, and text size is in scaled pixels, the default unit of
        // setTextSize(float).
        positive.setWidth(300);
        positive.setTextSize(10);
        negative.setTextColor(Color.parseColor("#FF1B5AAC"));
        negative.setWidth(300);
        negative.setTextSize(10);
    }

    // Sending View Holder description Start
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Sends the user and product values the adapter was built with, plus the complaint
            // bound to this row.
            Intent intent = new Intent(activity, SupportComplaintHistory.class);
            intent.putExtra("user_id", userId);
            intent.putExtra("USER_NAME", userName);
            intent.putExtra("USER_TYPE", userType);
            intent.putExtra("PRODUCT_ID", productID);
            intent.putExtra("PRODUCT_NAME", productName);
            intent.putExtra("COMPLAINT_BEAN", supportComplaintBean);
            activity.startActivity(intent);
        }

        public TextView tvTickitNumber, tvDate, tvClientName, tvItemName, tvComplaint, tvSupportName, tvStatus,
                tvPriority;
        SupportComplaintBean supportComplaintBean;

        public ViewHolder(View view) {
            super(view);
            tvTickitNumber = view.findViewById(R.id.tvTickitNumber);
            tvDate = view.findViewById(R.id.tvDate);
            tvClientName = view.findViewById(R.id.tvClientName);
            tvItemName = view.findViewById(R.id.tvItemName);
            tvComplaint = view.findViewById(R.id.tvComplaint);
            tvSupportName = view.findViewById(R.id.tvSupportName);
            tvStatus = view.findViewById(R.id.tvStatus);
            tvPriority = view.findViewById(R.id.tvPriority);
            view.setOnClickListener(this);
        }

        void addSupportComplaintBean(SupportComplaintBean supportComplaintBean) {
            this.supportComplaintBean = supportComplaintBean;
        }

    }

    /**
     * Sets the priority mode before handing back the shared filter, so a following filter call
     * uses it; for example, getFilter(2).filter("ab") keeps only Urgent complaints whose text
     * contains "ab".
     */
    public Filter getFilter(int complaintType) {
        this.complaintType = complaintType;
        return getFilter();
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        // complaintType 1 keeps only Regular, 2 only Urgent, any other value keeps every match
        protected FilterResults performFiltering(CharSequence constraint) {

            // constraint must not be null, since toString is called on it. An empty constraint
            // matches every complaint, because any string contains "".
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            // Filtering always starts from the full list, so narrowing a search and then widening
            // it brings earlier rows back.
            final List<SupportComplaintBean> list = originalData;

            int count = list.size();
            final ArrayList<SupportComplaintBean> nlist = new ArrayList<SupportComplaintBean>(count);

            SupportComplaintBean filterableString;
            for (int i = 0; i < count; i++) {
                // Matching is done against the bean's lowercased toString text, so which fields
                // can be searched depends on that method.
                filterableString = list.get(i);
                if (complaintType == 1) {
                    if (filterableString.toString().toLowerCase().contains(filterString.toLowerCase()) && filterableString.getPriority().equalsIgnoreCase("Regular")) {
                        nlist.add(filterableString);
                    }
                } else if (complaintType == 2) {
                    if (filterableString.toString().toLowerCase().contains(filterString.toLowerCase()) && filterableString.getPriority().equalsIgnoreCase("Urgent")) {
                        nlist.add(filterableString);
                    }
                } else {
                    if (filterableString.toString().toLowerCase().contains(filterString.toLowerCase())) {
                        nlist.add(filterableString);
                    }
                }
            }

            // performFiltering runs on a Filter worker thread and only builds a new list. The
            // adapter's fields change in publishResults, which Filter calls on the UI thread.
            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // From here on, filteredData is a new list apart from originalData, so later removals
            // must touch both lists, as the delete dialog does.
            filteredData = (ArrayList<SupportComplaintBean>) results.values;
            notifyDataSetChanged();
        }
    }
}
