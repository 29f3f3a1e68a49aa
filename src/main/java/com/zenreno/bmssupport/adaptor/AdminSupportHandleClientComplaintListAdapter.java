/*
 * Shows a support user's client complaints as rows of a RecyclerView, and narrows them with search
 * text combined with a static status mode. The filter always scans originalData and publishes a
 * new list into filteredData, which drives binding, item count and getItem. Each bind stores its
 * bean on the holder, so a row click opens the complaint history screen with that exact bean plus
 * the support user bean. showDialogBoxDelete asks for confirmation and then removes one shown
 * item.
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
import com.zenreno.bmssupport.AdminSupportHandleClientComplaintList;
import com.zenreno.bmssupport.R;
import com.zenreno.bmssupport.beans.AdminSupportHandleClientComplaintBean;
import com.zenreno.bmssupport.beans.AdminSupportUserBean;
import com.zenreno.bmssupport.interfaces.CommonConstant;

import java.util.ArrayList;
import java.util.List;

public class AdminSupportHandleClientComplaintListAdapter extends RecyclerView.Adapter<AdminSupportHandleClientComplaintListAdapter.ViewHolder> implements CommonConstant, Filterable {


    Activity activity;
    AdminSupportHandleClientComplaintListAdapter complaintListAdapter;
    private LayoutInflater mInflater;
    /**
     * originalData is the full set the filter scans; filteredData is what the list displays. Both
     * start as the same list object, so until the first filter result is published, removing from
     * one also changes the other.
     */
    private List<AdminSupportHandleClientComplaintBean> originalData = null;
    private List<AdminSupportHandleClientComplaintBean> filteredData = null;
    AdminSupportUserBean supportUserBean;
    private ItemFilter mFilter = new ItemFilter();

    public AdminSupportHandleClientComplaintListAdapter(Context context, Activity activity, List<AdminSupportHandleClientComplaintBean> complaintList, AdminSupportUserBean supportUserBean1) {
        this.mInflater = LayoutInflater.from(context);
        this.filteredData = complaintList;
        this.originalData = complaintList;
        this.activity = activity;
        // Kept so the anonymous dialog listeners can call notifyDataSetChanged on this adapter.
        complaintListAdapter = this;
        supportUserBean=supportUserBean1;
    }

    @Override
    public AdminSupportHandleClientComplaintListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_row_of_admin_support_handle_client_complaint_list, parent, false);
        AdminSupportHandleClientComplaintListAdapter.ViewHolder viewHolder = new AdminSupportHandleClientComplaintListAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AdminSupportHandleClientComplaintListAdapter.ViewHolder holder, final int position) {
        // Positions index filteredData, so after a search they refer to the visible subset, not
        // the full list.
        AdminSupportHandleClientComplaintBean complaintBean = filteredData.get(position);

        holder.tvTickitNumber.setText(complaintBean.getTicketNo());
        holder.tvDate.setText(complaintBean.getDate());
        holder.tvClientName.setText(complaintBean.getClientName());
        holder.tvItemName.setText(complaintBean.getProductName());
        holder.tvComplaint.setText(complaintBean.getComplaint());


        // Text is set in both branches because holders are recycled, and an empty name must clear
        // the previous row's text. The getter must not return null, because equalsIgnoreCase is
        // called on its result.
        if (!complaintBean.getSupportName().equalsIgnoreCase("")) {
            holder.tvSupportName.setText(complaintBean.getSupportName());
        } else {
            holder.tvSupportName.setText("");
        }

        if (!complaintBean.getRemark().equalsIgnoreCase("")) {
            holder.tvStatus.setText(complaintBean.getRemark());
        } else {
            holder.tvStatus.setText("");
        }

        holder.tvPriority.setText(complaintBean.getPriority());
        // A case-insensitive "Regular" gets colorPrimaryDark, and every other value, including
        // empty, gets colorAccent. The colour is set on every bind so a recycled row never keeps
        // an old colour.
        if (complaintBean.getPriority().equalsIgnoreCase("Regular")) {
            holder.tvPriority.setTextColor(activity.getResources().getColor(R.color.colorPrimaryDark));
        } else {
            holder.tvPriority.setTextColor(activity.getResources().getColor(R.color.colorAccent));
        }
        // The holder keeps the bean bound last, so onClick sends the complaint currently on screen
        // rather than one from an earlier bind.
        holder.addClientComplaintBean(complaintBean);

    }

    @Override
    public int getItemCount() {
        return filteredData.size();
    }

    /**
     * Returns by position in the filtered list, matching the positions used in binding.
     */
    public AdminSupportHandleClientComplaintBean getItem(int pos) {
        return filteredData.get(pos);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AdminSupportHandleClientComplaintBean bean;
        public TextView tvTickitNumber,tvDate,tvClientName,tvItemName,tvComplaint,tvSupportName,tvStatus,tvPriority;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTickitNumber=itemView.findViewById(R.id.tvTickitNumber);
            tvDate=itemView.findViewById(R.id.tvDate);
            tvClientName=itemView.findViewById(R.id.tvClientName);
            tvItemName=itemView.findViewById(R.id.tvItemName);
            tvComplaint=itemView.findViewById(R.id.tvComplaint);
            tvSupportName=itemView.findViewById(R.id.tvSupportName);
            tvStatus=itemView.findViewById(R.id.tvStatus);
            tvPriority=itemView.findViewById(R.id.tvPriority);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // The history screen gets the complaint under "COMPLAINT_BEAN" and the support user
            // under "USER_BEAN". putExtra only accepts these beans because they are Serializable
            // or Parcelable.
            Intent intent=new Intent(activity,AdminClientComplaintHistory.class);
            intent.putExtra("COMPLAINT_BEAN",bean);
            intent.putExtra("USER_BEAN",supportUserBean);
            activity.startActivity(intent);
        }

        void addClientComplaintBean(AdminSupportHandleClientComplaintBean complaintBean) {
            this.bean = complaintBean;
        }
    }


    /**
     * After confirmation, the item at position is removed from filteredData only, by object rather
     * than by index, and the list is redrawn. The position must still be valid when "Yes" is
     * pressed.
     */
    public void showDialogBoxDelete(final int position, AdminSupportHandleClientComplaintListAdapter.ViewHolder viewHolder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Do you want to delete?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                filteredData.remove(getItem(position));
                complaintListAdapter.notifyDataSetChanged();

            }

        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.setTitle("Alert !");
        alert.show();
        // The buttons exist only after show(), so the styling has to follow it. BUTTON1 and
        // BUTTON2 are the positive and negative button constants.
        Button positive_button = alert.getButton(DialogInterface.BUTTON1);
        Button negative_button = alert.getButton(DialogInterface.BUTTON2);
        positive_button.setTextColor(Color.parseColor("#FF0B8B42"));
        positive_button.setWidth(300);
        positive_button.setTextSize(10);
        negative_button.setTextColor(Color.parseColor("#FF1B5AAC"));
        negative_button.setWidth(300);
        negative_button.setTextSize(10);

    }


    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // The constraint must be non-null because toString is called on it. Empty text matches
            // every bean, since every string contains the empty string.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            // Scanning the full set each time lets a shorter search widen the results again, not
            // only narrow them.
            List<AdminSupportHandleClientComplaintBean> list = originalData;

            int count = list.size();
            final ArrayList<AdminSupportHandleClientComplaintBean> nlist = new ArrayList<AdminSupportHandleClientComplaintBean>(count);

            AdminSupportHandleClientComplaintBean filterableString;
            for (int i = 0; i < count; i++) {
                filterableString = list.get(i);
                // Matching uses the lowercased toString of the bean, so what can be searched
                // depends on that method.
                if (filterableString.toString().toLowerCase().contains(filterString)) {
                    // Mode 0 keeps every text match, mode 1 keeps only remark "Solved", and mode 2
                    // keeps "UnSolved", "View", empty or a single space; all comparisons ignore
                    // case. Any other mode keeps nothing. For example, in mode 1 with search "ab",
                    // a bean whose toString contains "AB" and whose remark is "solved" is kept.
                    if(AdminSupportHandleClientComplaintList.complaintStatus==0)
                    {
                        nlist.add(filterableString);
                    }
                    else if(AdminSupportHandleClientComplaintList.complaintStatus==1)
                    {
                        if(filterableString.getRemark().equalsIgnoreCase("Solved"))
                        {
                            nlist.add(filterableString);
                        }
                    }
                    else if(AdminSupportHandleClientComplaintList.complaintStatus==2)
                    {
                        if(filterableString.getRemark().equalsIgnoreCase("UnSolved")|| filterableString.getRemark().equalsIgnoreCase("View") ||
                                filterableString.getRemark().equalsIgnoreCase("")|| filterableString.getRemark().equalsIgnoreCase(" "))
                        {
                            nlist.add(filterableString);
                        }
                    }
                }
            }
            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. It swaps in the new list object, so from then on filteredData
            // and originalData are separate lists.
            filteredData = (ArrayList<AdminSupportHandleClientComplaintBean>) results.values;
            notifyDataSetChanged();
        }
    }

}
