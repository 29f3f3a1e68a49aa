/*
 * Adapts three parallel string lists of support members to the rows of a popup list. Each row
 * inflates the platform's two-line item layout and shows the name from names above the matching
 * email. The row count comes from names alone. The ids list is read only through getItemID, which
 * maps a chosen position to that member's id string.
 */
package com.zenreno.bmssupport.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Support members for a ListPopupWindow: each row shows the name and the email; emails, names and
 * ids are parallel lists.
 */
public class ListPopupWindowAdapterForSupport extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<String> emails;
    private List<String> names;
    private List<String> ids;

    public ListPopupWindowAdapterForSupport(Context context, List<String> emails, List<String> names, List<String> ids) {
        this.mInflater = LayoutInflater.from(context);
        this.emails = emails;
        this.names = names;
        this.ids = ids;
    }

    @Override
    public int getCount() {
        // Rows follow names only. emails is guarded in getView, but ids is indexed by the same
        // positions, so it needs at least as many entries as names.
        return names.size();
    }

    @Override
    public String getItem(int position) {
        return names.get(position);
    }

    /**
     * Returns the member's id for a position, e.g. position 2 gives ids.get(2). This is separate
     * from the framework's getItemId below, which returns a long.
     */
    public String getItemID(int position) {
        return ids.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The framework's numeric id is just the position. The member's real id is the string from
        // getItemID.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        TextView tvName = convertView.findViewById(android.R.id.text1);
        TextView tvEmail = convertView.findViewById(android.R.id.text2);
        tvName.setText(getItem(position));
        // An emails list shorter than names leaves the later rows' second line blank instead of
        // throwing. For example, with 3 names and 2 emails, row 2 shows an empty email.
        tvEmail.setText(position < emails.size() ? emails.get(position) : "");
        return convertView;
    }
}
