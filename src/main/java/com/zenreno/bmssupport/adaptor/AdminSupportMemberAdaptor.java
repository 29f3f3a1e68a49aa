/*
 * Lists support users with name, mail, mobile, pending count and active state, and lets the list
 * be narrowed by search text. filteredData drives the display and originalData is the source each
 * search scans. Tapping a row opens the complaint list screen for the user bound to that row.
 */
package com.zenreno.bmssupport.adaptor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.bmssupport.AdminSupportHandleClientComplaintList;
import com.zenreno.bmssupport.R;
import com.zenreno.bmssupport.SupportDashBoard;
import com.zenreno.bmssupport.beans.AdminSupportUserBean;
import com.zenreno.bmssupport.interfaces.CommonConstant;

import java.util.ArrayList;
import java.util.List;

public class AdminSupportMemberAdaptor extends RecyclerView.Adapter<AdminSupportMemberAdaptor.ViewHolder> implements CommonConstant, Filterable {

    private Activity activity;
    private LayoutInflater mInflater;
    private List<AdminSupportUserBean> originalData = null;
    private List<AdminSupportUserBean> filteredData = null;
    private ItemFilter mFilter = new ItemFilter();

    /**
     * Both lists start as the same list reference; the first published filter result replaces
     * filteredData with a separate list.
     */
    public AdminSupportMemberAdaptor(Context context, Activity activity, List<AdminSupportUserBean> filteredData) {
        this.mInflater = LayoutInflater.from(context);
        this.filteredData = filteredData;
        this.originalData = filteredData;
        this.activity = activity;
    }

    @Override
    public AdminSupportMemberAdaptor.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_row_for_admin_support_member_list, parent, false);
        AdminSupportMemberAdaptor.ViewHolder viewHolder = new AdminSupportMemberAdaptor.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AdminSupportMemberAdaptor.ViewHolder holder, int position) {
        AdminSupportUserBean supportUserBean = filteredData.get(position);
        holder.tvName.setText(supportUserBean.getEtName());
        holder.tvEmailId.setText(supportUserBean.getEtMail());
        holder.tvMobile.setText(supportUserBean.getEtMobile());
        // Concatenating with an empty string makes a String whatever type getPending returns, so
        // the CharSequence overload of setText is used instead of the int resource-ID one.
        holder.tvPending.setText(""+supportUserBean.getPending());

        // Only a case-insensitive "False" shows red "Deactivate"; every other value, including
        // empty, shows green "Activate". The flag must be non-null.
        if (supportUserBean.getActiveDeactiveFlag().equalsIgnoreCase("False")) {
            holder.tvStatus.setText("Deactivate");
            holder.tvStatus.setTextColor(Color.RED);
        } else {
            holder.tvStatus.setText("Activate");
            holder.tvStatus.setTextColor(Color.GREEN);
        }

        // Stores the bound user on the holder so a later click sends the user currently shown.
        holder.addSupportUserBean(supportUserBean);
    }

    @Override
    public int getItemCount() {
        return filteredData.size();
    }

    public AdminSupportUserBean getItem(int pos) {
        return filteredData.get(pos);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvName, tvEmailId, tvMobile, tvPending, tvStatus;
        AdminSupportUserBean supportUserBean;


        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvEmailId = itemView.findViewById(R.id.tvEmailId);
            tvMobile = itemView.findViewById(R.id.tvMobile);
            tvPending = itemView.findViewById(R.id.tvPending);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The user travels under "USER_BEAN", the same key the complaint list adapter passes
            // on to the history screen.
            Intent intent = new Intent(activity, AdminSupportHandleClientComplaintList.class);
            intent.putExtra("USER_BEAN", supportUserBean);
            activity.startActivity(intent);

        }

        void addSupportUserBean(AdminSupportUserBean supportUserBean1) {
            this.supportUserBean = supportUserBean1;
        }
    }


    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // The constraint must be non-null; empty text keeps every user.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            List<AdminSupportUserBean> list = originalData;

            int count = list.size();
            final ArrayList<AdminSupportUserBean> nlist = new ArrayList<AdminSupportUserBean>(count);

            AdminSupportUserBean filterableString;

            for (int i = 0; i < count; i++) {
                filterableString = list.get(i);
                // Both branches apply the same lowercase substring test on toString, so the static
                // flag does not change which users are kept.
                if (SupportDashBoard.myClient) {
                    if (filterableString.toString().toLowerCase().contains(filterString)) {
                            nlist.add(filterableString);
                    }
                } else {
                    if (filterableString.toString().toLowerCase().contains(filterString)) {
                       nlist.add(filterableString);
                    }
                }


            }
            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and replaces the displayed list with the new one before
            // redrawing.
            filteredData = (ArrayList<AdminSupportUserBean>) results.values;
            notifyDataSetChanged();
        }
    }

}
