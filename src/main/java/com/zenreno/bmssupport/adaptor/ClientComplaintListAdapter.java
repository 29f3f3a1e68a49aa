/*
 * Shows complaint beans as RecyclerView rows and lets the user search them and open one. Each
 * bean's fields are bound into an inflated row, and the row's holder keeps that bean. A tap opens
 * ClientComplaintHistory with the bean and the user and product values given to the constructor,
 * except when the host activity is Register. The filter matches each bean's lowercased toString
 * against the query, reading originalData and writing the matches into filteredData, which is what
 * the rows and item count read. The delete dialog removes the chosen bean from both lists and
 * redraws every row.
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

import com.zenreno.bmssupport.ClientComplaintHistory;
import com.zenreno.bmssupport.R;
import com.zenreno.bmssupport.beans.ClientComplaintBean;
import com.zenreno.bmssupport.interfaces.CommonConstant;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class ClientComplaintListAdapter extends RecyclerView.Adapter<ClientComplaintListAdapter.ViewHolder> implements CommonConstant, Filterable {

    private LayoutInflater mInflater;
    /**
     * Full list that each filter pass reads; the constructor sets it to the caller's list.
     */
    private List<ClientComplaintBean> originalData = null;
    /**
     * List the rows, getItemCount and getItem read. Until the first filter result it is the same
     * list object as originalData, so a change to one shows in the other.
     */
    private List<ClientComplaintBean> filteredData = null;
    /**
     * One filter instance, created with the adapter and returned by every getFilter call.
     */
    private ItemFilter mFilter = new ItemFilter();
    Activity activity;
    /**
     * Reference to this adapter, kept so the anonymous dialog listener, where this means the
     * listener, can refresh the rows.
     */
    ClientComplaintListAdapter clientComplaintListAdapter;
    /**
     * Given once in the constructor and copied into every ClientComplaintHistory intent, whichever
     * row is tapped.
     */
    String userName,userType,productID,productName,userId;


    public ClientComplaintListAdapter(Context context, Activity activity, List<ClientComplaintBean> clientComplaintBeans,
                                      String userId,String userName, String userType, String productID, String productName) {
        this.mInflater = LayoutInflater.from(context);
        this.filteredData = clientComplaintBeans;
        this.originalData = clientComplaintBeans;
        this.activity = activity;
        clientComplaintListAdapter=this;
        this.userId=userId;
        this.userName=userName;
        this.userType=userType;
        this.productID=productID;
        this.productName=productName;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_row_of_client_complaint_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // position indexes the filtered list, so after a search row 0 is the first match, not the
        // first complaint.
        final ClientComplaintBean complaintBean = filteredData.get(position);

        holder.tvTickitNumber.setText(complaintBean.getTicketNo());
        holder.tvDate.setText(complaintBean.getDate());
        holder.tvClientName.setText(complaintBean.getClientName());
        holder.tvItemName.setText(complaintBean.getProductName());
        holder.tvComplaint.setText(complaintBean.getComplaint());
        // getSupportName must not be null. An empty name clears the view, so a recycled holder
        // shows no name left from the row it showed before.
        if(!complaintBean.getSupportName().equalsIgnoreCase("")){
            holder.tvSupportName.setText(complaintBean.getSupportName());
        } else {
            holder.tvSupportName.setText("");
        }
        // Same rule as the support name: an empty remark clears the status text.
        if(!complaintBean.getRemark().equalsIgnoreCase("")){
            holder.tvStatus.setText(complaintBean.getRemark());
        } else {
            holder.tvStatus.setText("");
        }

        // getPriority must not be null. The match ignores case: "regular" gets colorPrimaryDark,
        // while "Urgent" or any other text gets colorAccent.
        holder.tvPriority.setText(complaintBean.getPriority());
        if (complaintBean.getPriority().equalsIgnoreCase("Regular")) {
            holder.tvPriority.setTextColor(activity.getResources().getColor(R.color.colorPrimaryDark));
        } else {
            holder.tvPriority.setTextColor(activity.getResources().getColor(R.color.colorAccent));
        }

        // Keeps the bean the row shows now, so a tap on a recycled holder sends the current
        // complaint rather than an earlier one.
        holder.addClientComplaintBean(complaintBean);
    }

    @Override
    public int getItemCount() {
        return filteredData.size();
    }

    //Find the same data by index
    public ClientComplaintBean getItem(int position) {
        // Same index space as onBindViewHolder: a position in the filtered list.
        return filteredData.get(position);
    }

    public  class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Null until the first bind; replaced on each bind.
         */
        ClientComplaintBean clientComplaintBean;
        public TextView tvTickitNumber, tvDate, tvClientName, tvItemName, tvComplaint,tvSupportName,
                tvStatus,tvPriority;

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


            // The whole row is the tap target; the holder itself handles the click.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View itemView) {
            // getLocalClassName gives the activity's class name without the package prefix, so
            // taps do nothing when the host is Register, compared ignoring case.
            if(!activity.getLocalClassName().equalsIgnoreCase("Register")) {
                Intent intent = new Intent(activity, ClientComplaintHistory.class);
                intent.putExtra("user_id", userId);
                intent.putExtra("USER_NAME", userName);
                intent.putExtra("USER_TYPE", userType);
                intent.putExtra("PRODUCT_ID", productID);
                intent.putExtra("PRODUCT_NAME", productName);
                // The bean from the latest bind goes in under COMPLAINT_BEAN, next to the values
                // given to the constructor.
                intent.putExtra("COMPLAINT_BEAN",clientComplaintBean);
                activity.startActivity(intent);
            }
        }

        void addClientComplaintBean(ClientComplaintBean clientComplaintBean){
            this.clientComplaintBean=clientComplaintBean;
        }
    }


    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        protected FilterResults performFiltering(CharSequence constraint) {
            // constraint must not be null. Both the query and each bean's toString are lowercased,
            // so the match ignores case; for example "TK" and "tk" both match text "TK01". An
            // empty query matches every bean.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            // Filtering always starts from the full list, so a shorter query widens the results
            // again instead of narrowing only the last matches.
            List<ClientComplaintBean> list = originalData;

            int count = list.size();
            // count is an upper bound on the matches, so the new list never has to grow.
            List<ClientComplaintBean> nlist = new ArrayList<ClientComplaintBean>(count);
            ClientComplaintBean filterableString;

            for (int i = 0; i < count; i++) {
                filterableString = list.get(i);

                if (filterableString.toString().toLowerCase().contains(filterString)) {
                    nlist.add(filterableString);
                }
            }


            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Android runs performFiltering on a worker thread and publishResults on the UI
            // thread, so the list swap and the refresh happen there. From now on filteredData is a
            // new list, separate from originalData.
            filteredData = (ArrayList<ClientComplaintBean>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Opens a Yes/No confirm that cannot be dismissed by tapping outside it. The bean is looked up
     * only when Yes is pressed, through getItem(position).
     */
    public void showDialogBoxDelete(final int position, final ViewHolder holder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Do you want to delete?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // remove(Object) drops the first element equal to the item at this
                        // position, from the shown rows and from the full list a new filter reads.
                        ClientComplaintBean item = getItem(position);
                        filteredData.remove(item);
                        originalData.remove(item);
                        // A full refresh is used because the removed bean may sit at different
                        // positions in the two lists.
                        clientComplaintListAdapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle("Alert !");

        // The dialog creates its buttons in show(), so getButton must come after this call or it
        // returns null.
        alert.show();

        //Change Color of Button & Set Size
        Button btnPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        Button btnNegative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);

        btnPositive.setTextColor(Color.parseColor("#0B8B42"));
        // setWidth takes pixels and setTextSize(float) takes scaled pixels, so the size follows
        // the user's font scale.
        btnPositive.setWidth(300);
        btnPositive.setTextSize(10);

        btnNegative.setTextColor(Color.parseColor("#1B5AAC"));
        btnNegative.setWidth(300);
        btnNegative.setTextSize(10);
    }
}
