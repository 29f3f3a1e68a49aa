/*
 * Shows a filterable history of a complaint's entries: a name, status and date, plus an icon
 * chosen by TypeId and a link to an attached file. Each bind clears the row's file link and starts
 * GetComplaintHistoryFile for the row's complaint id. That task calls a SOAP service and keeps the
 * last file URL and name from the JSON ResultArray. On return it fills the link only if the holder
 * still shows the same complaint. showDialogBoxDelete removes a row from filteredData after
 * confirmation. ItemFilter rebuilds filteredData from originalData by substring match.
 */
package com.zenreno.bmssupport.adaptor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.bmssupport.R;
import com.zenreno.bmssupport.beans.AdminClientComplaintStatusBean;
import com.zenreno.bmssupport.database.MyPreference;
import com.zenreno.bmssupport.interfaces.CommonConstant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AdminClientComplaintHistoryAdapter extends RecyclerView.Adapter<AdminClientComplaintHistoryAdapter.ViewHolder> implements CommonConstant, Filterable {

    /**
     * Full list that every search scans. It starts as the same list object as filteredData.
     */
    private List<AdminClientComplaintStatusBean> originalData = null;
    /**
     * Rows that are displayed and indexed by position. Deletions act on this list.
     */
    private List<AdminClientComplaintStatusBean> filteredData = null;
    private AdminClientComplaintHistoryAdapter.ItemFilter mFilter = new AdminClientComplaintHistoryAdapter.ItemFilter();
    private LayoutInflater mInflater;
    Activity activity;
    /**
     * Points back to this adapter so the delete dialog's anonymous listener can call
     * notifyDataSetChanged on it.
     */
    AdminClientComplaintHistoryAdapter complaintHistoryAdapter;
    MyPreference myPreference;

    /**
     * Stores the given list reference without copying it into both list fields.
     */
    public AdminClientComplaintHistoryAdapter(Context context, Activity _activity, List<AdminClientComplaintStatusBean> users) {
        this.mInflater = LayoutInflater.from(context);
        this.filteredData = users;
        this.originalData = users;
        this.activity = _activity;
        complaintHistoryAdapter = this;
        myPreference = new MyPreference(context);

    }

    @Override
    public AdminClientComplaintHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.recyclerview_row_of_client_complaint_history, viewGroup, false);
        AdminClientComplaintHistoryAdapter.ViewHolder viewHolder = new AdminClientComplaintHistoryAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        AdminClientComplaintStatusBean statusBean = filteredData.get(position);
        // Each text field is written only when the bean's value is non-empty.
        if (!statusBean.getName().equalsIgnoreCase("")) {
            holder.tvSupportName.setText(statusBean.getName());
        }
        if (!statusBean.getStatus().equalsIgnoreCase("")) {
            holder.tvStatus.setText(statusBean.getStatus());
        }

        if (!statusBean.getDate().equalsIgnoreCase("")) {
            holder.tvDate.setText(statusBean.getDate());
        }

        // TypeId "2" shows the send icon and hides the get icon, and every other value does the
        // reverse, so exactly one of the two is visible.
        if (statusBean.getTypeId().equalsIgnoreCase("2")) {
            holder.ivSend.setVisibility(View.VISIBLE);
            holder.ivGet.setVisibility(View.GONE);
        } else {
            holder.ivGet.setVisibility(View.VISIBLE);
            holder.ivSend.setVisibility(View.GONE);
        }

        holder.addclientComplaintStatusBean(statusBean);
        // Starts one file lookup for each bind, so scrolling a row back into view sends another
        // request for it.
        new AdminClientComplaintHistoryAdapter.GetComplaintHistoryFile(statusBean.getCompalintId(), holder).execute();
        // This reset runs before the task's onPostExecute, because both run on the main thread and
        // the result is posted only after this method returns. It clears a link left over from the
        // holder's previous row.
        holder.tvFile.setText("");
        holder.tvFile.setOnClickListener(null);

        // Extra bottom padding on the last row; the layout's 8dp on the others
        if (position == filteredData.size() - 1) {
            // setPadding takes raw pixels, so the last row gets 230 px at the bottom and none on
            // the other sides.
            holder.llMain.setPadding(0, 0, 0, 230);
        } else {
            // Converts 8dp to pixels; for example, a density of 2.0 gives 16 px. Setting it on
            // every other row removes last-row padding from a reused holder.
            int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
            holder.llMain.setPadding(padding, padding, padding, padding);
        }
    }

    @Override
    public int getItemCount() {
        return filteredData.size();
    }

    public AdminClientComplaintStatusBean getItem(int position) {
        return filteredData.get(position);
    }

    /**
     * Before any search is published, filteredData is the same object as originalData, so a
     * deleted bean also leaves the full list.
     */
    public void showDialogBoxDelete(final int position, ViewHolder h) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Do you want to delete?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Removes by object through getItem(position) rather than by index;
                        // notifyDataSetChanged then redraws all rows.
                        filteredData.remove(getItem(position));
                        complaintHistoryAdapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle("Alert !");

        // The dialog's buttons exist only after show(), so the button styling below must come
        // after this call.
        alert.show();

        final Button buttonPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        final Button buttonNegative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);

        buttonPositive.setTextColor(Color.parseColor("#FF0B8B42"));
        // Width is in pixels and text size in sp.
        buttonPositive.setWidth(300);
        buttonPositive.setTextSize(10f);

        buttonNegative.setTextColor(Color.parseColor("#FF1B5AAC"));
        buttonNegative.setWidth(300);
        buttonNegative.setTextSize(10f);
    }


    @Override
    public Filter getFilter() {
        return mFilter;
    }


    /**
     * url holds the file link that the click listener set in onPostExecute opens.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tvSupportName, tvStatus, tvDate, tvFile;
        public String url;
        ImageView ivGet, ivSend;
        LinearLayout llMain;

        AdminClientComplaintStatusBean clientComplaintStatusBean;


        public ViewHolder(View view) {
            super(view);

            ivGet = view.findViewById(R.id.ivGet);
            ivSend = view.findViewById(R.id.ivSend);
            tvSupportName = view.findViewById(R.id.tvSupportName);
            tvStatus = view.findViewById(R.id.tvStatus);
            tvDate = view.findViewById(R.id.tvDate);
            tvFile = view.findViewById(R.id.tvFile);
            llMain = view.findViewById(R.id.llMain);
            view.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {

        }

        /**
         * onPostExecute compares against this bean to tell whether the holder still shows the
         * complaint it asked about.
         */
        void addclientComplaintStatusBean(AdminClientComplaintStatusBean user) {
            this.clientComplaintStatusBean = user;
        }
    }

    /**
     * Fetches the attachment of one complaint for one holder; fileURL and fileName carry the data
     * to onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    public class GetComplaintHistoryFile extends AsyncTask<String, Void, String> {

        private final String SOAP_ACTION = "http://tempuri.org/GetComplaintHistoryFile";
        private final String METHOD_NAME = "GetComplaintHistoryFile";
        /**
         * result becomes "200" on success, the Header text for other statuses, "STOCK_EMPTY" when
         * the array cannot be read, or "Error" when the call or the parsing fails.
         */
        String result = "", Status, id, fileName = "", fileURL = "";
        AdminClientComplaintHistoryAdapter.ViewHolder viewHolder;

        GetComplaintHistoryFile(String id, AdminClientComplaintHistoryAdapter.ViewHolder _viewHolder) {
            this.id = id;
            this.viewHolder = _viewHolder;
        }


        @Override
        protected String doInBackground(String... params) {


            //SoapObject
            SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);

            PropertyInfo propertyinfo = new PropertyInfo();
            propertyinfo.setName("ComplaintId");
            propertyinfo.setValue(id);
            propertyinfo.setType(String.class);
            request.addProperty(propertyinfo);

            //Envelope SoapSerializationEnvelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            //Transport HttpTransportSE
            HttpTransportSE transportSE = new HttpTransportSE("https://support-server.example/SupportApp.asmx");

            Object response = null;
            try {
                transportSE.call(SOAP_ACTION, envelope);
                response = envelope.getResponse();
                result = response.toString();
                Log.i("GetComplaintHistoryFile", "GetComplaintHistoryFile");
                Log.i("GetComplaintHistoryFile", response.toString());

                try {
                    JSONObject jsonResponse = new JSONObject(result);
                    Status = jsonResponse.getString("Header");
                    // Header is compared ignoring case, so "Success" also counts.
                    if (Status.equalsIgnoreCase("success")) {
                        try {
                            JSONArray jsonArray = jsonResponse.getJSONArray("ResultArray");
                            // Each entry overwrites the one before, so only the last entry's File
                            // and FileName remain: with entries A then B, the row links to B. An
                            // empty array leaves both as "" and still gives "200".
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                fileURL = jsonObject.getString("File");
                                fileName = jsonObject.getString("FileName");
                            }
                            result = "200";
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Reached when, for example, ResultArray is missing or an entry lacks
                            // File or FileName.
                            result = "STOCK_EMPTY";
                        }

                    } else {
                        result = Status;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    result = "Error";
                }

            } catch (Exception e) {
                result = "Error";
                e.printStackTrace();
            }

            return result;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // the holder may show another entry by now
            if (!response.isEmpty() && TextUtils.equals(id, viewHolder.clientComplaintStatusBean.getCompalintId())) {
                // Only "200" changes the row. "STOCK_EMPTY", "Error" and other Header texts leave
                // it with the link cleared in onBindViewHolder.
                if (response.equalsIgnoreCase("200")) {

                    // A blank URL leaves the file field empty and not clickable.
                    if(fileURL.trim().length()==0){

                    }else {
                        viewHolder.tvFile.setText(fileName);

                        // The URL is kept on the holder, and the listener reads it at click time.
                        viewHolder.url=fileURL;

                        viewHolder.tvFile.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // ACTION_VIEW lets the system choose an app for the link, such as
                                // a browser for an http address.
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(viewHolder.url));
                                activity.startActivity(i);
                            }
                        });
                    }
                }
            }
        }


        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Searches originalData; performFiltering runs on a worker thread and publishResults on the
     * main thread.
     */
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Lowercasing both sides makes the match ignore case, and an empty query keeps every
            // bean.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            // Each query scans the full originalData, not the previous result.
            final List<AdminClientComplaintStatusBean> list = originalData;

            int count = list.size();
            final List<AdminClientComplaintStatusBean> nlist = new ArrayList<>(count);

            AdminClientComplaintStatusBean filterableString;

            for (int i = 0; i < count; i++) {
                filterableString = list.get(i);

                // A bean is kept when its lowercased toString() contains the query. For example,
                // "AB" becomes "ab" and keeps a bean whose toString() is "xAbx".
                if (filterableString.toString().toLowerCase().contains(filterString)) {
                    nlist.add(filterableString);
                }


            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A new list replaces filteredData, so from then on deletions no longer reach
            // originalData.
            filteredData = (ArrayList<AdminClientComplaintStatusBean>) results.values;
            notifyDataSetChanged();
        }
    }
}
