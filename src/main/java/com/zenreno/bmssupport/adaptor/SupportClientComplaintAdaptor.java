/*
 * Lists client complaint entries in a RecyclerView, one row per SupportUserBeanOfClientComplaint
 * with name, email, mobile, product and a date, and colours each row by its status. Rows are bound
 * from filteredData. That list starts as the caller's list, and ItemFilter replaces it with the
 * records from originalData whose toString() text contains the query. Tapping a row opens
 * SupportComplaintList for that record and passes the user, the product and the active flag as
 * intent extras.
 */
package com.zenreno.bmssupport.adaptor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.bmssupport.R;
import com.zenreno.bmssupport.SupportComplaintList;
import com.zenreno.bmssupport.beans.SupportUserBeanOfClientComplaint;
import com.zenreno.bmssupport.interfaces.CommonConstant;

import java.util.ArrayList;
import java.util.List;

public class SupportClientComplaintAdaptor extends RecyclerView.Adapter<SupportClientComplaintAdaptor.ViewHolder> implements CommonConstant, Filterable {

    /**
     * The full list searched by ItemFilter; it is the caller's list object and is never replaced.
     */
    private List<SupportUserBeanOfClientComplaint> originalData = null;
    /**
     * The rows on screen; replaced by a new ArrayList each time a filter result is published.
     */
    private List<SupportUserBeanOfClientComplaint> filteredData = null;
    private ItemFilter mFilter = new ItemFilter();
    private LayoutInflater mInflater;
    private Activity activity;


    public SupportClientComplaintAdaptor(Context context,
                                         Activity activity,
                                         List<SupportUserBeanOfClientComplaint> aryList) {
        this.mInflater = LayoutInflater.from(context);
        this.filteredData = aryList;
        this.originalData = aryList;
        this.activity = activity;
    }


    @Override
    public SupportClientComplaintAdaptor.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_row_for_support_client_complaint_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SupportClientComplaintAdaptor.ViewHolder holder, int position) {

        // Position counts within filteredData, the rows currently shown.
        SupportUserBeanOfClientComplaint supportUserBeanOfClientComplaint = filteredData.get(position);

        holder.tvName.setText(supportUserBeanOfClientComplaint.getEtName());
        holder.tvEmailId.setText(supportUserBeanOfClientComplaint.getEtMail());
        holder.tvMobile.setText(supportUserBeanOfClientComplaint.getEtMobile());
        holder.tvProduct.setText(supportUserBeanOfClientComplaint.getProductName());
        // The view named tvStatus receives the date value; the status itself is shown only through
        // the row colour set below.
        holder.tvStatus.setText(supportUserBeanOfClientComplaint.getEtDate());

        // The status is compared ignoring case: an empty status gives light green, "solved" light
        // blue, "unsolved" light red, and any other value white. Every branch sets a colour, so a
        // recycled row never keeps the previous record's colour.
        if (supportUserBeanOfClientComplaint.getStatus().equalsIgnoreCase("")) {
            holder.cardViewComplaint.setBackgroundResource(R.color.light_green);
        } else if (supportUserBeanOfClientComplaint.getStatus().equalsIgnoreCase("Solved")) {
            holder.cardViewComplaint.setBackgroundResource(R.color.light_blue);
        } else if (supportUserBeanOfClientComplaint.getStatus().equalsIgnoreCase("UnSolved")) {
            holder.cardViewComplaint.setBackgroundResource(R.color.light_red);
        } else {
            holder.cardViewComplaint.setBackgroundResource(R.color.white);
        }


        // Stored on every bind, so onClick always acts on the record the row shows now.
        holder.addSupportUserBean(supportUserBeanOfClientComplaint);
    }

    @Override
    public int getItemCount() {
        return filteredData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tvName, tvEmailId, tvMobile, tvProduct, tvStatus;
        SupportUserBeanOfClientComplaint supportUserBean;
        /**
         * The row container whose background carries the status colour.
         */
        LinearLayout cardViewComplaint;

        public ViewHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tvName);
            tvEmailId = itemView.findViewById(R.id.tvEmailId);
            tvMobile = itemView.findViewById(R.id.tvMobile);
            tvProduct = itemView.findViewById(R.id.tvProduct);
            tvStatus = itemView.findViewById(R.id.tvStatus);

            cardViewComplaint = itemView.findViewById(R.id.cardViewComplaint);
            itemView.setOnClickListener(this);
        }

        void addSupportUserBean(SupportUserBeanOfClientComplaint supportUserBean) {
            this.supportUserBean = supportUserBean;
        }

        @Override
        public void onClick(View v) {

            // The opened screen must read these extras with exactly these key strings, including
            // their mixed case.
            Intent intent = new Intent(activity, SupportComplaintList.class);
            intent.putExtra("user_id", supportUserBean.getUid());
            intent.putExtra("USER_NAME", supportUserBean.getEtName());
            intent.putExtra("PRODUCT_ID", supportUserBean.getProductId());
            intent.putExtra("PRODUCT_NAME", supportUserBean.getProductName());
            // The STATUS extra carries the active/deactive flag, not the complaint status used for
            // the row colour.
            intent.putExtra("STATUS", supportUserBean.getActiveDeactiveFlag());
            activity.startActivity(intent);
        }
    }


    /**
     * Indexes filteredData, so positions match what is on screen after filtering.
     */
    public SupportUserBeanOfClientComplaint getItem(int position) {

        return filteredData.get(position);
    }


    @Override
    public Filter getFilter() {
        return mFilter;
    }


    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // An empty query matches every record, because every string contains "", so the result
            // is a full copy of originalData.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final List<SupportUserBeanOfClientComplaint> list = originalData;

            int count = list.size();
            final ArrayList<SupportUserBeanOfClientComplaint> nlist = new ArrayList<SupportUserBeanOfClientComplaint>(count);

            for (int i = 0; i < count; i++) {
                SupportUserBeanOfClientComplaint itemObj = list.get(i);

                // A case-insensitive substring test against the record's toString() text.
                if (itemObj.toString().toLowerCase().contains(filterString)) {
                    nlist.add(itemObj);
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Runs on the UI thread after performFiltering; notifyDataSetChanged redraws every
            // row.
            filteredData = (ArrayList<SupportUserBeanOfClientComplaint>) results.values;
            notifyDataSetChanged();
        }

    }
}
