/*
 * Lists conversation messages in a RecyclerView. Each message is drawn either as the current
 * user's bubble or as another sender's bubble, with attachment icons that open
 * FileNameViewActivity for the message's conversation. On every bind the sender is compared with
 * the name held in MyPreference. One list starts as both source and shown set: the single
 * ItemFilter builds a match list from the source, publishResults swaps it in, and clear empties
 * both.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.bmssupport.FileNameViewActivity;
import com.zenreno.bmssupport.R;
import com.zenreno.bmssupport.SupportDashBoard;
import com.zenreno.bmssupport.beans.AdminMessageBean;
import com.zenreno.bmssupport.database.MyPreference;
import com.zenreno.bmssupport.interfaces.CommonConstant;

import java.util.ArrayList;
import java.util.List;

public class AdminMessagesAdapter extends RecyclerView.Adapter<AdminMessagesAdapter.ViewHolder> implements CommonConstant, Filterable {

    private LayoutInflater mInflater;
    private List<AdminMessageBean> originalData = null;
    private List<AdminMessageBean> filteredData = null;
    private ItemFilter mFilter = new ItemFilter();
    private Activity activity;

    /**
     * The caller's list is kept by reference as the source, so later changes to either side are
     * shared.
     */
    public AdminMessagesAdapter(Context context, Activity activity, List<AdminMessageBean> filteredData) {
        this.mInflater = LayoutInflater.from(context);
        this.filteredData = filteredData;
        this.originalData = filteredData;
        this.activity = activity;
    }

    // inflates the cell layout from xml when needed
    @Override
    public AdminMessagesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_row_for_support_support_messages, parent, false);
        AdminMessagesAdapter.ViewHolder viewHolder = new AdminMessagesAdapter.ViewHolder(view);
        return viewHolder;
    }

    // binds the data to text views in each cell
    @Override
    public void onBindViewHolder(AdminMessagesAdapter.ViewHolder holder, final int position) {
        // Declared final so the click listeners below can capture the message for this bind.
        final AdminMessageBean messageBean = filteredData.get(position);


        // Both icons are shown only when getFileId() is non-empty. Visibility is set on both paths
        // because a recycled row may still hold the state of its last message.
        if (!messageBean.getFileId().isEmpty() && !messageBean.getFileId().equals("")) {
            holder.attachment.setVisibility(View.VISIBLE);
            holder.attachment1.setVisibility(View.VISIBLE);
        } else {
            holder.attachment.setVisibility(View.GONE);
            holder.attachment1.setVisibility(View.GONE);
        }
        // The listeners are replaced on every bind, so a recycled holder opens the conversation of
        // the message it shows now. Both icons launch the same screen with the same extra.
        holder.attachment1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, FileNameViewActivity.class);
                // FileNameViewActivity receives only the conversation id, under the key
                // "conversationId".
                intent.putExtra("conversationId", messageBean.getConversationId());
                activity.startActivity(intent);
            }
        });

        holder.attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, FileNameViewActivity.class);
                intent.putExtra("conversationId", messageBean.getConversationId());
                activity.startActivity(intent);
            }
        });

        // Read on each bind. A sender whose name equals this one, ignoring case, is treated as the
        // current user.
        MyPreference myPreference = new MyPreference(activity);
        String name = myPreference.getName();
        // getSenderName must not be null. Own messages show only ll2 with message_view, and others
        // show only ll1 with message_owner_view. Both visibilities are set on each path because
        // the holder may last have shown the other kind.
        if (messageBean.getSenderName().equalsIgnoreCase(name)) {
            holder.ll1.setVisibility(View.GONE);
            holder.ll2.setVisibility(View.VISIBLE);
            holder.ll2.setBackgroundResource(R.drawable.message_view);
            holder.tvNameOwner.setText(messageBean.getSenderName().trim());
            // trim drops leading and trailing whitespace; getMessage must not be null. Only the
            // visible pair of text views is filled in; the hidden pair keeps older text.
            holder.tvMessageOwner.setText(messageBean.getMessage().trim());

        } else {
            holder.tvName.setText(messageBean.getSenderName().trim());
            holder.tvMessage.setText(messageBean.getMessage().trim());
            holder.ll2.setVisibility(View.GONE);
            holder.ll1.setVisibility(View.VISIBLE);
            holder.ll1.setBackgroundResource(R.drawable.message_owner_view);

        }

    }

    // total number of cells
    @Override
    public int getItemCount() {
        return filteredData.size();
    }

    public AdminMessageBean getItem(int i) {
        return filteredData.get(i);
    }

    // allows clicks events to be caught
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvName, tvMessageOwner, tvMessage, tvNameOwner;
        LinearLayout ll1;
        LinearLayout ll2;
        ImageView attachment;
        ImageView attachment1;

        AdminMessageBean messageBean;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvMessageOwner = itemView.findViewById(R.id.tvMessageOwner);
            tvMessage = itemView.findViewById(R.id.tvMessage);
            tvNameOwner = itemView.findViewById(R.id.tvNameOwner);
            ll1 = itemView.findViewById(R.id.ll1);
            ll2 = itemView.findViewById(R.id.ll2);
            attachment = itemView.findViewById(R.id.attachment);
            attachment1 = itemView.findViewById(R.id.attachment1);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

        }

        void addMessageBean(AdminMessageBean messageBean) {
            this.messageBean = messageBean;
        }
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Query and bean text are both lowercased, so matching ignores case and an empty query
            // keeps every message.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            // Filtering always reads the full source, never the last result.
            final List<AdminMessageBean> list = originalData;

            int count = list.size();
            final ArrayList<AdminMessageBean> nlist = new ArrayList<AdminMessageBean>(count);

            AdminMessageBean filterableString;
            for (int i = 0; i < count; i++) {
                filterableString = list.get(i);

                if (SupportDashBoard.myClient) {
                    // Example: query "Inv" matches a message whose toString() contains "INVOICE",
                    // since both sides are lowercased to "inv" and "invoice".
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
            // Runs on the UI thread. filteredData becomes a new list separate from originalData,
            // which matters for clear below.
            filteredData = (ArrayList<AdminMessageBean>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the source, which is the caller's own list, and then the shown list. When no filter
     * has run these are one list, so the second clear finds it already empty; either way the
     * redraw shows no rows.
     */
    public void clear() {
        originalData.clear();
        filteredData.clear();
        notifyDataSetChanged();
    }
}
