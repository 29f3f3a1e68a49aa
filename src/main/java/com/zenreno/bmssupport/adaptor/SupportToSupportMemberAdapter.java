/*
 * Lists support members with contact details and a pending count. Tapping a row opens the
 * send-complaint screen for that member, with "SUPPORT" as the FROM_WHERE extra. Rows are drawn
 * from filteredData, and searches restart from originalData through the Android Filter flow.
 * Binding a row also writes the member's name to the default shared preferences under
 * "UserName112".
 */
package com.zenreno.bmssupport.adaptor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.bmssupport.R;
import com.zenreno.bmssupport.SupportDashBoard;
import com.zenreno.bmssupport.SupportSendComplaint;
import com.zenreno.bmssupport.beans.AdminSupportUserBean;
import com.zenreno.bmssupport.interfaces.CommonConstant;

import java.util.ArrayList;
import java.util.List;

public class SupportToSupportMemberAdapter extends RecyclerView.Adapter<SupportToSupportMemberAdapter.ViewHolder>
        implements CommonConstant, Filterable {

    private LayoutInflater mInflater;
    /**
     * Both lists start as the caller's one list. filteredData becomes a separate list once a
     * filter publishes.
     */
    private List<AdminSupportUserBean> originalData = null;
    private List<AdminSupportUserBean> filteredData = null;
    private ItemFilter mFilter = new ItemFilter();
    private Activity activity;
    /**
     * Default shared preferences of the context given to the constructor. The editor is created
     * once and reused on every bind.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    // data is passed into the constructor
    public SupportToSupportMemberAdapter(Context context, Activity activity,
                                         List<AdminSupportUserBean> filteredData) {
        mInflater = LayoutInflater.from(context);
        this.filteredData = filteredData;
        this.originalData = filteredData;
        this.activity = activity;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
    }

    // inflates the recyclerview_row_for_support_support_member_list from xml to a view
    @NonNull
    @Override
    public SupportToSupportMemberAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_row_for_support_support_member_list, parent, false);
        return new SupportToSupportMemberAdapter.ViewHolder(view);
    }

    // called when a view will be shown for the data at specified position.
    // You should use this method to update the contents of View
    @Override
    public void onBindViewHolder(@NonNull final SupportToSupportMemberAdapter.ViewHolder holder, final int position) {
        AdminSupportUserBean supportUserBean = filteredData.get(position);
        holder.tvName.setText(supportUserBean.getEtName());
        holder.tvEmailId.setText(supportUserBean.getEtMail());
        holder.tvMobile.setText(supportUserBean.getEtMobile());
        // Concatenating with "" turns the pending value into a String, so setText shows it as text
        // whatever its type.
        holder.tvPending.setText(supportUserBean.getPending() + "");
        holder.addSupportUserBean(supportUserBean);
        // Runs on every bind, so the stored name belongs to whichever row was bound most recently.
        // That depends on scrolling, not on which row was tapped.
        editor.putString("UserName112", supportUserBean.getEtName());
        // commit writes synchronously, so the value is stored before binding returns.
        editor.commit();
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return filteredData.size();
    }


    // convenience method for getting data at click position
    public AdminSupportUserBean getItem(int id) {
        return filteredData.get(id);
    }


    // Sending View Holder description Start
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, SupportSendComplaint.class);
            // supportUserBean is set in onBindViewHolder, so the extras describe the member
            // currently shown in this row.
            intent.putExtra("user_id", supportUserBean.getUid());
            intent.putExtra("USER_NAME", supportUserBean.getEtName());
            // Fixed value passed under FROM_WHERE for the opened screen to read.
            intent.putExtra("FROM_WHERE", "SUPPORT");
            activity.startActivity(intent);
        }

        public TextView tvName, tvEmailId, tvMobile, tvPending;
        AdminSupportUserBean supportUserBean;

        public ViewHolder(@NonNull View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvEmailId = view.findViewById(R.id.tvEmailId);
            tvMobile = view.findViewById(R.id.tvMobile);
            tvPending = view.findViewById(R.id.tvPending);
            view.setOnClickListener(this);
        }

        void addSupportUserBean(AdminSupportUserBean supportUserBean) {
            this.supportUserBean = supportUserBean;
        }
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        protected FilterResults performFiltering(CharSequence constraint) {

            // constraint must not be null, since toString is called on it. An empty one keeps
            // every member.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            final List<AdminSupportUserBean> list = originalData;

            int count = list.size();
            final ArrayList<AdminSupportUserBean> nlist = new ArrayList<AdminSupportUserBean>(count);

            AdminSupportUserBean filterableString;
            for (int i = 0; i < count; i++) {
                filterableString = list.get(i);
                // Both branches apply the same case-insensitive substring test to the bean's
                // toString text, so myClient does not change the result here.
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

        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. The new list replaces filteredData, and the rows are redrawn
            // from it.
            filteredData = (ArrayList<AdminSupportUserBean>) results.values;
            notifyDataSetChanged();
        }
    }
}
