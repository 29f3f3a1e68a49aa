/*
 * Lists client product beans as RecyclerView rows, with a text search, a tap to open that
 * product's complaints, and a delete button. Both lists start as the caller's list; the filter
 * reads originalData and swaps its matches into filteredData, which rows, count and getItem use.
 * When the host activity is Register, each bound row shows its delete button and a tap does
 * nothing. In any other host a tap opens ClientComplaintList with the user values kept in
 * MyPreference and the product from the row. The delete button's listener opens
 * showDialogBoxDelete with the position from its bind.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.bmssupport.ClientComplaintList;
import com.zenreno.bmssupport.R;
import com.zenreno.bmssupport.beans.ClientProductBean;
import com.zenreno.bmssupport.database.MyPreference;
import com.zenreno.bmssupport.interfaces.CommonConstant;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class ClientProductListAdapter extends RecyclerView.Adapter<ClientProductListAdapter.ViewHolder> implements CommonConstant, Filterable {

    private LayoutInflater mInflater;
    private List<ClientProductBean> originalData = null;
    /**
     * Shown rows: the caller's list at first, then each filter result.
     */
    private List<ClientProductBean> filteredData = null;
    private ItemFilter mFilter = new ItemFilter();
    Activity activity;
    /**
     * Lets the anonymous dialog listener refresh this adapter, since this there means the
     * listener.
     */
    ClientProductListAdapter clientProductListAdapter;
    /**
     * Built from the context in the constructor; onClick reads the user ID, name and type from it
     * when each tap happens.
     */
    MyPreference myPreference;

    public ClientProductListAdapter(Context context, Activity activity, List<ClientProductBean> clientProductBeans) {
        this.mInflater = LayoutInflater.from(context);
        this.filteredData = clientProductBeans;
        this.originalData = clientProductBeans;
        this.activity = activity;
        clientProductListAdapter=this;
        myPreference=new MyPreference(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_row_of_client_product_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // position indexes filteredData, so during a search it counts only matching rows.
        final ClientProductBean clientProductBean = filteredData.get(position);

        holder.tvItemName.setText(clientProductBean.getProductName());
        // This branch only ever sets VISIBLE; in other hosts the button keeps whatever visibility
        // the layout and earlier binds gave it.
        if(activity.getLocalClassName().equalsIgnoreCase("Register")) {
            holder.btnDelete.setVisibility(View.VISIBLE);
        }
        // A new listener is set on each bind so it captures this bind's position;
        // notifyDataSetChanged after a delete or filter rebinds rows and replaces it.
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogBoxDelete(position,holder);
            }
        });

        // Keeps the bound bean so onClick sends this row's product ID and name.
        holder.addClientProductBean(clientProductBean);
    }

    @Override
    public int getItemCount() {
        return filteredData.size();
    }

    //Find the same data by index
    public ClientProductBean getItem(int position) {
        return filteredData.get(position);
    }

    public  class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ClientProductBean clientProductBean;
        public TextView tvItemName;
        public ImageView btnDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            tvItemName = itemView.findViewById(R.id.tvItemName);
            btnDelete = itemView.findViewById(R.id.btnDelete);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View itemView) {
            // getLocalClassName drops the package prefix, so the check is on the bare class name
            // Register, ignoring case.
            if(!activity.getLocalClassName().equalsIgnoreCase("Register")) {
                Intent intent = new Intent(activity, ClientComplaintList.class);
                // User values come from MyPreference at tap time, not from the bean, so every row
                // sends the same user.
                intent.putExtra("user_id", myPreference.getUId());
                intent.putExtra("USER_NAME", myPreference.getName());
                intent.putExtra("USER_TYPE", myPreference.getTypeId());
                intent.putExtra("PRODUCT_ID", clientProductBean.getProductId());
                intent.putExtra("PRODUCT_NAME", clientProductBean.getProductName());
                activity.startActivity(intent);
            }
        }

        void addClientProductBean(ClientProductBean clientProductBean){
            this.clientProductBean=clientProductBean;
        }
    }


    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        protected FilterResults performFiltering(CharSequence constraint) {
            // constraint must not be null. An empty query keeps every bean; otherwise a bean stays
            // when its lowercased toString contains the lowercased query, such as "pump" in "Water
            // Pump".
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            // Each pass starts again from the full list, so clearing the query brings all products
            // back.
            List<ClientProductBean> list = originalData;

            int count = list.size();
            List<ClientProductBean> nlist = new ArrayList<ClientProductBean>(count);
            ClientProductBean filterableString;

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
            // Runs on the UI thread; after this swap filteredData no longer shares a list object
            // with originalData.
            filteredData = (ArrayList<ClientProductBean>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Non-cancelable confirm dialog. Yes removes the item from filteredData and originalData and
     * refreshes all rows.
     */
    public void showDialogBoxDelete(final int position, final ViewHolder holder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Do you want to delete?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel closes the dialog before the lists change; the removal below
                        // still runs.
                        dialog.cancel();
                        // remove(Object) removes the first equal element, found through the
                        // filtered list, from the shown rows and from the full list a new filter reads.
                        ClientProductBean item = getItem(position);
                        filteredData.remove(item);
                        originalData.remove(item);
                        clientProductListAdapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle("Alert !");

        // Buttons exist only once show() has created the dialog, so getButton must follow it or it
        // returns null.
        alert.show();

        //Change Color of Button & Set Size
        Button btnPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        Button btnNegative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);

        btnPositive.setTextColor(Color.parseColor("#0B8B42"));
        // Width is in pixels and text size in scaled pixels, as setWidth(int) and
        // setTextSize(float) take them.
        btnPositive.setWidth(300);
        btnPositive.setTextSize(10);

        btnNegative.setTextColor(Color.parseColor("#1B5AAC"));
        btnNegative.setWidth(300);
        btnNegative.setTextSize(10);
    }
}
