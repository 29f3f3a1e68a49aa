/*
 * Shows admin-side client user records in a RecyclerView and opens AdminClientComplaintList for
 * the tapped client. The constructor keeps one list as both the full source and the shown set. The
 * single ItemFilter from getFilter builds a new list of matches from the source off the UI thread,
 * and publishResults makes it the shown set. From then on, binding, counting and getItem all read
 * that set. Each bind stores the row's bean in its holder, so a tap sends the user that row
 * currently shows.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.bmssupport.AdminClientComplaintList;
import com.zenreno.bmssupport.R;
import com.zenreno.bmssupport.SupportDashBoard;
import com.zenreno.bmssupport.beans.AdminSupportUserBean;
import com.zenreno.bmssupport.interfaces.CommonConstant;

import java.util.ArrayList;
import java.util.List;

public class AdminClientMemberAdaptor extends RecyclerView.Adapter<AdminClientMemberAdaptor.ViewHolder> implements CommonConstant, Filterable {

    private LayoutInflater mInflater;
    private List<AdminSupportUserBean> originalData = null;
    private List<AdminSupportUserBean> filteredData = null;
    private ItemFilter mFilter = new ItemFilter();
    private Activity activity;

    /**
     * The list is stored by reference, not copied, so the caller's list is the source that
     * filtering reads.
     */
    public AdminClientMemberAdaptor(Context context, Activity activity, List<AdminSupportUserBean> filteredData) {
        this.mInflater = LayoutInflater.from(context);
        this.filteredData = filteredData;
        this.originalData = filteredData;
        this.activity=activity;
    }

    // inflates the cell layout from xml when needed
    @Override
    public AdminClientMemberAdaptor.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_row_for_admin_client_member_list, parent, false);
        AdminClientMemberAdaptor.ViewHolder viewHolder = new AdminClientMemberAdaptor.ViewHolder(view);
        return viewHolder;
    }

    // binds the data to text views in each cell
    @Override
    public void onBindViewHolder(AdminClientMemberAdaptor.ViewHolder holder, final int position) {
         // position indexes the filtered list, not the source.
         AdminSupportUserBean adminClientUserBean = filteredData.get(position);
        holder.tvName.setText(adminClientUserBean.getEtName());
        holder.tvEmailId.setText(adminClientUserBean.getEtMail());
        holder.tvMobile.setText(adminClientUserBean.getEtMobile());
        // Concatenating with an empty string hands setText the text form of the pending value.
        holder.tvPending.setText(""+adminClientUserBean.getPending());


        // Keeps the holder's bean in step with the row, so onClick opens the complaints of the
        // client shown.
        holder.addAdminClientUserBean(adminClientUserBean);

    }

    // total number of cells
    @Override
    public int getItemCount() {
        return filteredData.size();
    }

    public AdminSupportUserBean getItem(int i) {
        return filteredData.get(i);
    }

    // allows clicks events to be caught
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvName, tvEmailId,tvMobile,tvPending;

        /**
         * Set on each bind by addAdminClientUserBean; null before the first bind.
         */
        AdminSupportUserBean adminClientUserBean;

        public ViewHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tvName);
            tvEmailId = itemView.findViewById(R.id.tvEmailId);
            tvMobile = itemView.findViewById(R.id.tvMobile);
            tvPending = itemView.findViewById(R.id.tvPending);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The tapped user is passed under the key USER_BEAN.
            Intent intent=new Intent(activity, AdminClientComplaintList.class);
            intent.putExtra("USER_BEAN",adminClientUserBean);
            activity.startActivity(intent);
        }

        void addAdminClientUserBean(AdminSupportUserBean adminClientUserBean) {
            this.adminClientUserBean = adminClientUserBean;
        }
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Both the query and each bean's text are lowercased, so matching ignores case and an
            // empty query keeps every user.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            // Each pass starts from the full source rather than from the last result.
            final List<AdminSupportUserBean> list = originalData;

            int count = list.size();
            final ArrayList<AdminSupportUserBean> nlist = new ArrayList<AdminSupportUserBean>(count);

            AdminSupportUserBean filterableString;
            for (int i = 0; i < count; i++) {
                filterableString = list.get(i);

                if (SupportDashBoard.myClient) {
                    // A bean matches when its lowercased toString() contains the query, so
                    // toString() decides which fields can be searched. Example: "Ra" becomes "ra"
                    // and matches text holding "RAM".
                    if (filterableString.toString().toLowerCase().contains(filterString)) {
                        nlist.add(filterableString);
                    }

                } else {

                    if (filterableString.toString().toLowerCase().contains(filterString)) {
                        nlist.add(filterableString);
                    }
                    }

            }
            // publishResults uses values; count is set with it.
            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and replaces the shown set with the new list, which is a
            // separate object from originalData.
            filteredData = (ArrayList<AdminSupportUserBean>) results.values;
            notifyDataSetChanged();
        }
    }
}
