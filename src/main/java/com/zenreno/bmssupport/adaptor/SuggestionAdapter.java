/*
 * Shows suggestion beans as plain RecyclerView rows with name, date, contact number and suggestion
 * text, with no search or click handling. The list from the constructor is read in place for both
 * item count and binding, so a change to it shows only after the caller notifies the adapter.
 */
package com.zenreno.bmssupport.adaptor;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.bmssupport.R;
import com.zenreno.bmssupport.beans.SuggestionBean;
import com.zenreno.bmssupport.interfaces.CommonConstant;

import java.util.List;

@SuppressWarnings("ALL")
public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.ViewHolder> implements CommonConstant {

    private List<SuggestionBean> originalData = null;
    private LayoutInflater mInflater;
    private Activity activity;

    public SuggestionAdapter(Context context, Activity activity, List<SuggestionBean> list) {
        this.activity = activity;
        mInflater = LayoutInflater.from(context);
        this.originalData = list;
    }

    @Override
    public ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_row_for_suggestion, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder( ViewHolder holder, int position) {
        // position indexes the caller's list directly, since this adapter has no filtered copy.
        final SuggestionBean suggestionBean = originalData.get(position);

        holder.tvName.setText(suggestionBean.getName());
        holder.tvDate.setText(suggestionBean.getCreatedDate());
        holder.tvMobile.setText(suggestionBean.getContactNo());
        holder.tvSuggestion.setText(suggestionBean.getSuggestion());
    }

    @Override
    public int getItemCount() {
        return originalData.size();
    }

    /**
     * Holds the four text views looked up once when the row is created, so each bind only sets
     * text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvName, tvDate, tvMobile, tvSuggestion;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tvName);
            tvMobile = itemView.findViewById(R.id.tvMobile);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvSuggestion = itemView.findViewById(R.id.tvSuggestion);
        }
    }
}
