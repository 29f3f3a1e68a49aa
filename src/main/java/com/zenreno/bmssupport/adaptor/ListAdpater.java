/*
 * Feeds Displaybean records into a list view through ArrayAdapter, one inflated row with seven
 * text fields per record. The first call for a row inflates the layout, finds its text views, and
 * stores them in a ViewHolder set as the view's tag. A recycled row reads that tag back instead of
 * searching again. Count and items come straight from the list given to the constructor.
 */
package com.zenreno.bmssupport.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenreno.bmssupport.R;
import com.zenreno.bmssupport.beans.Displaybean;

import java.util.List;

public class ListAdpater extends ArrayAdapter<Displaybean> {

	Context context;
	private final LayoutInflater inflater;
	/**
	 * List that getCount and getItem read directly; the adapter and the caller share it.
	 */
	List<Displaybean> displaybeans;

	public ListAdpater(Context context, int resourceId, List<Displaybean> displaybeans) {
		super(context, resourceId, displaybeans);
		this.context = context;
		this.displaybeans = displaybeans;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// A null convertView means no row is free to reuse, so a new one is inflated and its
		// holder stored as the tag that later reuse reads.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listviewlayout, null);
			holder = new ViewHolder();
			holder.text_id1 = convertView.findViewById(R.id.textid1);
			holder.text_username = convertView.findViewById(R.id.textusername);
			holder.text_amc = convertView.findViewById(R.id.textradio);
			holder.text_name = convertView.findViewById(R.id.textname);

			holder.text_labname = convertView.findViewById(R.id.text_labname);
			holder.text_address = convertView.findViewById(R.id.text_address);
			holder.text_mobileno = convertView.findViewById(R.id.a_mobileno);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Displaybean displaybean = getItem(position);

		// A null bean leaves the row unchanged, so a recycled row would still show the previous
		// record's text.
		if (displaybean != null) {

			holder.text_id1.setText(displaybean.getUserid());
			holder.text_username.setText(displaybean.getEmail());
			holder.text_amc.setText(displaybean.getRadiobutton());
			holder.text_name.setText(displaybean.getName());
			holder.text_labname.setText(displaybean.getLabname());
			holder.text_address.setText(displaybean.getAddress());
			holder.text_mobileno.setText(displaybean.getMobileno());

		}

		return convertView;
	}

	/**
	 * Caches the row's text views so reuse skips the findViewById lookups.
	 */
	public static class ViewHolder {

		TextView text_id1;
		TextView text_username;
		TextView text_amc;
		TextView text_name;
		TextView text_labname;
		TextView text_address;
		TextView text_mobileno;

	}

	@Override
	public int getCount() {
		return displaybeans.size();
	}

	@Override
	public Displaybean getItem(int position) {
		return displaybeans.get(position);
	}

}
