/*
 * Shows client user beans as RecyclerView rows with name, email and mobile, and filters them with
 * a text search. The constructor points both originalData and filteredData at the caller's list. A
 * filter pass builds a new list of the beans whose lowercased toString contains the lowercased
 * query, then swaps it in as filteredData on the UI thread. A tap on a row opens
 * ClientSearchForProduct for the user bound to that row.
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

import com.zenreno.bmssupport.ClientSearchForProduct;
import com.zenreno.bmssupport.R;
import com.zenreno.bmssupport.SupportDashBoard;
import com.zenreno.bmssupport.beans.ClientUserBean;
import com.zenreno.bmssupport.interfaces.CommonConstant;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class ClientMemberAdaptor extends RecyclerView.Adapter<ClientMemberAdaptor.ViewHolder> implements CommonConstant, Filterable {

    private LayoutInflater mInflater;
    private List<ClientUserBean> originalData = null;
    /**
     * Rows, item count and getItem read this list; it begins as the caller's list and is replaced
     * by each filter result.
     */
    private List<ClientUserBean> filteredData = null;
    private ItemFilter mFilter = new ItemFilter();
    private Activity activity;

    public ClientMemberAdaptor(Context context,Activity activity, List<ClientUserBean> clientUserBeans) {
        this.mInflater = LayoutInflater.from(context);
        this.filteredData = clientUserBeans;
        this.originalData = clientUserBeans;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_row_for_client_member_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // position is a position in the current filtered list.
        final ClientUserBean clientUserBean = filteredData.get(position);

        holder.tvName.setText(clientUserBean.getEtName());
        holder.tvEmailId.setText(clientUserBean.getEtMail());
        holder.tvMobile.setText(clientUserBean.getEtMobile());
        // Stores the bean so a tap on this holder uses the user shown now, even after recycling.
        holder.addClientUserBean(clientUserBean);
    }

    @Override
    public int getItemCount() {
        return filteredData.size();
    }
    
    //Find the same data by index
    public ClientUserBean getItem(int position) {
        return filteredData.get(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ClientUserBean clientUserBean;
        public TextView tvName, tvEmailId, tvMobile;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvEmailId = itemView.findViewById(R.id.tvEmailId);
            tvMobile = itemView.findViewById(R.id.tvMobile);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View itemView) {
            Intent intent=new Intent(activity, ClientSearchForProduct.class);
            // Only the bound user's uid and name are passed; the bean must have been bound before
            // the tap.
            intent.putExtra("user_id",clientUserBean.getUid());
            intent.putExtra("USER_NAME",clientUserBean.getEtName());
            activity.startActivity(intent);
        }

        void addClientUserBean(ClientUserBean clientUserBean){
            this.clientUserBean=clientUserBean;
        }
    }

    //=========  Search=====

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        protected FilterResults performFiltering(CharSequence constraint) {
            // constraint must not be null. An empty query matches every bean, because any string
            // contains "".
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            // Each pass reads the full list, so a changed query can bring back rows hidden by an
            // earlier one.
            List<ClientUserBean> list = originalData;

            int count = list.size();
            List<ClientUserBean> nlist = new ArrayList<ClientUserBean>(count);
            ClientUserBean filterableString;

            for (int i = 0; i < count; i++) {
                filterableString = list.get(i);

                // SupportDashBoard.myClient is a static flag read for each bean; both branches
                // keep a bean when its lowercased toString contains the query.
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
            // The cast needs results.values to be an ArrayList, which performFiltering supplies.
            filteredData = (ArrayList<ClientUserBean>) results.values;
            notifyDataSetChanged();
        }

    }
}
