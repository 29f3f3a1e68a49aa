/*
 * Adapts a list of strings to rows of the platform's simple_list_item_1 layout, one row per
 * element, with each row's id equal to its position. The list is stored by reference, so count and
 * rows follow whatever the list holds when the popup asks.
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
 * One text row per string, for a ListPopupWindow.
 */
public class ListPopupWindowAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<String> dataSource;

    public ListPopupWindowAdapter(Context context, List<String> dataSource) {
        this.mInflater = LayoutInflater.from(context);
        this.dataSource = dataSource;
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public String getItem(int position) {
        return dataSource.get(position);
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
