/*
 * Backs a popup of names: each row shows names.get(position) in simple_list_item_1, and getItemID
 * returns the entry at the same position of a second list, ids. Both lists are stored by reference
 * and must stay the same length; otherwise getItemID throws IndexOutOfBoundsException for any
 * position past the end of ids.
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
 * Admin names for a ListPopupWindow; the ids list runs parallel to the names.
 */
public class ListPopupWindowAdapterForAdmin extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<String> names;
    private List<String> ids;

    public ListPopupWindowAdapterForAdmin(Context context, List<String> names, List<String> ids) {
        this.mInflater = LayoutInflater.from(context);
        this.names = names;
        this.ids = ids;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public String getItem(int position) {
        return names.get(position);
    }

    /**
     * Differs from the getItemId override, which returns the position: this returns the stored id
     * string for that row.
     */
    public String getItemID(int position) {
        return ids.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused, and only its text is reset.
        if (convertView == null) {
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView textView = convertView.findViewById(android.R.id.text1);
        textView.setText(getItem(position));
        return convertView;
    }
}
