/*
 * Shows messages between support users as chat rows and places the current user's own messages in
 * a separate layout. Each row has two containers: ll1, holding tvName and tvMessage, for other
 * senders, and ll2, holding the owner views, for the user's own messages. Binding shows exactly
 * one of the two. The current user's name comes from MyPreference and is compared with each
 * message's sender. Searching moves items from originalData into filteredData through the Android
 * Filter flow and applies the same substring test whatever SupportDashBoard.myClient holds.
 */
package com.zenreno.bmssupport.adaptor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.bmssupport.R;
import com.zenreno.bmssupport.SupportDashBoard;
import com.zenreno.bmssupport.beans.SupportToSupportMessageBean;
import com.zenreno.bmssupport.database.MyPreference;
import com.zenreno.bmssupport.interfaces.CommonConstant;

import java.util.ArrayList;
import java.util.List;

public class SupportToSupportMessageAdapter extends RecyclerView.Adapter<SupportToSupportMessageAdapter.ViewHolder>
        implements CommonConstant, Filterable {

    private LayoutInflater mInflater;
    /**
     * Both lists start as the caller's one list. filteredData becomes a separate list once a
     * filter publishes.
     */
    private List<SupportToSupportMessageBean> originalData = null;
    private List<SupportToSupportMessageBean> filteredData = null;
    private ItemFilter mFilter = new ItemFilter();
    private Activity activity;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    // data is passed into the constructor
    public SupportToSupportMessageAdapter(Context context, Activity activity,
                                          List<SupportToSupportMessageBean> filteredData) {
        mInflater = LayoutInflater.from(context);
        this.filteredData = filteredData;
        this.originalData = filteredData;
        this.activity = activity;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
    }

    // inflates the recyclerview_row_for_support_support_messages from xml to a view
    @NonNull
    @Override
    public SupportToSupportMessageAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_row_for_support_support_messages, parent, false);
        return new SupportToSupportMessageAdapter.ViewHolder(view);
    }

    // called when a view will be shown for the data at specified position.
    // You should use this method to update the contents of View
    @Override
    public void onBindViewHolder(@NonNull final SupportToSupportMessageAdapter.ViewHolder holder, final int position) {
        SupportToSupportMessageBean messageBean = filteredData.get(position);
        // Name and message are trimmed for display only; the bean keeps its untrimmed text.
        holder.tvName.setText(messageBean.getSenderName().trim());
        holder.tvMessage.setText(messageBean.getMessage().trim());
        // Resets the holder to the other-sender layout first, so a recycled holder that last
        // showed the user's own message does not keep ll2 visible.
        holder.ll2.setVisibility(View.GONE);
        holder.ll1.setVisibility(View.VISIBLE);
        holder.ll1.setBackgroundResource(R.drawable.message_owner_view);
        // Compares the stored sender name, before trimming, with MyPreference's name, ignoring
        // case. For example, "SUPPORT1" matches "support1", but "support1 " with a trailing space
        // does not. A new MyPreference is built on each bind.
        if (messageBean.getSenderName().equalsIgnoreCase(new MyPreference(activity).getName())) {
            holder.ll1.setVisibility(View.GONE);
            holder.ll2.setVisibility(View.VISIBLE);
            holder.ll2.setBackgroundResource(R.drawable.message_view);
            // Only ll2's views get text in this branch; tvName and tvMessage keep the values set
            // above but stay hidden.
            holder.tvNameOwner.setText(messageBean.getSenderName().trim());
            holder.tvMessageOwner.setText(messageBean.getMessage().trim());
        }
        // Keeps the bound message on the holder alongside the views it filled.
        holder.addMessageBean(messageBean);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return filteredData.size();
    }


    // convenience method for getting data at click position
    public SupportToSupportMessageBean getItem(int id) {
        return filteredData.get(id);
    }


    // Sending View Holder description Start
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        }

        public TextView tvName, tvMessageOwner, tvMessage,tvNameOwner;
        SupportToSupportMessageBean messageBean;
        LinearLayout ll1,ll2;

        public ViewHolder(@NonNull View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvMessageOwner = view.findViewById(R.id.tvMessageOwner);
            tvMessage = view.findViewById(R.id.tvMessage);
            tvNameOwner = view.findViewById(R.id.tvNameOwner);
            ll1 = view.findViewById(R.id.ll1);
            ll2 = view.findViewById(R.id.ll2);
            view.setOnClickListener(this);
        }

        void addMessageBean(SupportToSupportMessageBean messageBean) {
            this.messageBean = messageBean;
        }
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        protected FilterResults performFiltering(CharSequence constraint) {

            // constraint must not be null, since toString is called on it. An empty one keeps
            // every message, because any string contains "".
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            // Filtering always starts from the full list, so clearing the search restores every
            // message.
            final List<SupportToSupportMessageBean> list = originalData;

            int count = list.size();
            final ArrayList<SupportToSupportMessageBean> nlist = new ArrayList<SupportToSupportMessageBean>(count);

            SupportToSupportMessageBean filterableString;
            for (int i = 0; i < count; i++) {
                filterableString = list.get(i);
                // Both branches run the same case-insensitive substring test on the bean's
                // toString text, so myClient does not change which messages match.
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

            // The count is set from the same new list, so it matches the values handed to
            // publishResults.
            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after filtering. filteredData now points at the new list, and
            // every row is redrawn from it.
            filteredData = (ArrayList<SupportToSupportMessageBean>) results.values;
            notifyDataSetChanged();
        }
    }
}
