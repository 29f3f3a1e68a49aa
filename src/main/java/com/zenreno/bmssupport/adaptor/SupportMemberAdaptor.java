/*
 * Shows support users in a RecyclerView with their contact details, product and an active or
 * inactive status, and opens that user's complaint list on tap. Rows are drawn from filteredData,
 * while searches restart from originalData. When SupportDashBoard.myClient is set, a search also
 * keeps only users whose product id appears in the id list given to the constructor. Filtering
 * follows the Android Filter flow: performFiltering builds the list and publishResults swaps it
 * in.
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

import com.zenreno.bmssupport.R;
import com.zenreno.bmssupport.SupportComplaintList;
import com.zenreno.bmssupport.SupportDashBoard;
import com.zenreno.bmssupport.beans.SupportUserBean;
import com.zenreno.bmssupport.interfaces.CommonConstant;

import java.util.ArrayList;
import java.util.List;

public class SupportMemberAdaptor extends RecyclerView.Adapter<SupportMemberAdaptor.ViewHolder>
        implements CommonConstant,Filterable {

    private LayoutInflater mInflater;
    /**
     * Both lists start as the caller's one list. filteredData is replaced by a new list each time
     * a filter publishes, while originalData keeps pointing at the full set.
     */
    private List<SupportUserBean> originalData = null;
    private List<SupportUserBean> filteredData = null;
    private ItemFilter mFilter = new ItemFilter();
    private Activity activity;
    /**
     * Product ids that restrict search results, used only while SupportDashBoard.myClient is true.
     * List.contains compares with equals, so ids must match exactly.
     */
    List<String> listOfSupportProductId;
    // data is passed into the constructor
    public SupportMemberAdaptor(Context context, Activity activity,
                                List<SupportUserBean> filteredData,
                                List<String> listOfSupportProductId) {
        mInflater = LayoutInflater.from(context);
        this.filteredData = filteredData;
        this.originalData = filteredData;
        this.activity = activity;
        this.listOfSupportProductId=listOfSupportProductId;
    }

    // inflates the recyclerview_row_for_support_client_member_list from xml to a view
    @Override
    public SupportMemberAdaptor.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_row_for_support_client_member_list, parent, false);
        return new SupportMemberAdaptor.ViewHolder(view);
    }

    // called when a view will be shown for the data at specified position.
    // You should use this method to update the contents of View
    @Override
    public void onBindViewHolder(final SupportMemberAdaptor.ViewHolder holder, final int position) {

        SupportUserBean memberBean = filteredData.get(position);
        holder.tvName.setText(memberBean.getEtName());
        holder.tvEmailId.setText(memberBean.getEtMail());
        holder.tvMobile.setText(memberBean.getEtMobile());
        holder.tvProduct.setText(memberBean.getProductName());
        // Only a flag equal to "False", ignoring case, shows Deactivate in red. Any other value,
        // such as "true" or an empty string, shows Activate in green.
        if (memberBean.getActiveDeactiveFlag().equalsIgnoreCase("False")) {
            holder.tvStatus.setText("Deactivate");
            holder.tvStatus.setTextColor(Color.RED);
        } else {
            holder.tvStatus.setText("Activate");
            holder.tvStatus.setTextColor(Color.GREEN);
        }
        // Stores the bound user on the holder, so the click handler sends the data of the user
        // this row shows now.
        holder.addSupportUserBean(memberBean);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return filteredData.size();
    }


    // convenience method for getting data at click position
    public SupportUserBean getItem(int id) {
        return filteredData.get(id);
    }


    // Sending View Holder description Start
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The extras come from the stored bean rather than from adapter fields, so each row
            // opens the list for its own user and product.
            Intent intent = new Intent(activity, SupportComplaintList.class);
            intent.putExtra("user_id", supportUserBean.getUid());
            intent.putExtra("USER_NAME",supportUserBean.getEtName());
            intent.putExtra("PRODUCT_ID",supportUserBean.getProductId());
            intent.putExtra("PRODUCT_NAME",supportUserBean.getProductName());
            intent.putExtra("STATUS",supportUserBean.getActiveDeactiveFlag());
            activity.startActivity(intent);
        }

        public TextView tvName, tvEmailId, tvMobile,tvProduct,tvStatus;
        SupportUserBean supportUserBean;
        public ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvEmailId = view.findViewById(R.id.tvEmailId);
            tvMobile = view.findViewById(R.id.tvMobile);
            tvProduct = view.findViewById(R.id.tvProduct);
            tvStatus = view.findViewById(R.id.tvStatus);
            view.setOnClickListener(this);
        }
        void addSupportUserBean(SupportUserBean supportUserBean) {
            this.supportUserBean = supportUserBean;
        }
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        protected FilterResults performFiltering(CharSequence constraint) {

            // A null constraint fails here. An empty one keeps every user, subject to the product
            // id check when myClient is set.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            final List<SupportUserBean> list = originalData;

            int count = list.size();
            final ArrayList<SupportUserBean> nlist = new ArrayList<SupportUserBean>(count);

            SupportUserBean filterableString;
            for (int i = 0; i < count; i++) {
                filterableString = list.get(i);
                // The value of myClient when the loop runs decides the mode. For example, with
                // myClient true and ids ["7"], a user whose text contains the query but whose
                // product id is "8" is dropped.
                if(SupportDashBoard.myClient){
                    if (filterableString.toString().toLowerCase().contains(filterString.toLowerCase())
                            && listOfSupportProductId.contains(filterableString.getProductId())) {
                        nlist.add(filterableString);
                    }
                } else {
                    // filterString is already lowercased, so this branch matches the same way as
                    // the first one, apart from the product check.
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
            // Runs on the UI thread after performFiltering. Swapping the list and notifying
            // together keeps getItemCount in step with the drawn rows.
            filteredData = (ArrayList<SupportUserBean>) results.values;
            notifyDataSetChanged();
        }
    }
}
