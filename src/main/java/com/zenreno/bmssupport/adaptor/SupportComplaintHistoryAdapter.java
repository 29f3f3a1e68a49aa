/*
 * Shows the history of one complaint in a RecyclerView, one row per SupportComplaintStatusBean
 * with name, status, date and an optional attached file. Each bind marks whether the entry belongs
 * to the user stored in MyPreference. It then starts a GetComplaintHistoryFile task, which asks a
 * SOAP web service for the entry's file. On success the task writes the file name and URL back
 * into the same holder, but only if the holder still shows that complaint id. ItemFilter narrows
 * filteredData from originalData by a text match, and showDialogBoxDelete removes a row from
 * filteredData after the user confirms.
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
import com.zenreno.bmssupport.beans.SupportComplaintStatusBean;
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

public class SupportComplaintHistoryAdapter extends RecyclerView.Adapter<SupportComplaintHistoryAdapter.ViewHolder> implements CommonConstant, Filterable {

    private List<SupportComplaintStatusBean> originalData = null;
    private List<SupportComplaintStatusBean> filteredData = null;
    private ItemFilter mFilter = new ItemFilter();
    private LayoutInflater mInflater;
    Activity activity;
    /**
     * This adapter itself, so the dialog's anonymous listener can call notifyDataSetChanged on it.
     */
    SupportComplaintHistoryAdapter supportComplaintHistoryAdapter;
    /**
     * Supplies the current user's id, which bind compares against each entry's UId.
     */
    MyPreference myPreference;

    public SupportComplaintHistoryAdapter(Context context,
                                          Activity activity,
                                          List<SupportComplaintStatusBean> aryList) {
        this.mInflater = LayoutInflater.from(context);
        this.filteredData = aryList;
        this.originalData = aryList;
        this.activity = activity;
        this.supportComplaintHistoryAdapter = this;
        this.myPreference = new MyPreference(context);

    }


    @Override
    public SupportComplaintHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_row_of_support_complaint_history, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SupportComplaintHistoryAdapter.ViewHolder holder, final int position) {

        // Position counts within filteredData, the rows currently shown.
        SupportComplaintStatusBean complaintStatus = filteredData.get(position);

        // Each text is written only when its value is non-empty; with an empty value the view
        // keeps the text it already had.
        if (!complaintStatus.getName().equalsIgnoreCase("")) {
            holder.tvSupportName.setText(complaintStatus.getName());
        }

        if (!complaintStatus.getStatus().equalsIgnoreCase("")) {
            holder.tvStatus.setText(complaintStatus.getStatus());
        }

        if (!complaintStatus.getDate().equalsIgnoreCase("")) {
            holder.tvDate.setText(complaintStatus.getDate());
        }

        // Entries whose UId matches the stored user id, ignoring case, show ivSend and hide ivGet,
        // and all others show the reverse. Setting both visibilities each time keeps recycled rows
        // consistent.
        if (complaintStatus.getUId().equalsIgnoreCase(myPreference.getUId())) {
            holder.ivSend.setVisibility(View.VISIBLE);
            holder.ivGet.setVisibility(View.GONE);
        } else {
            holder.ivGet.setVisibility(View.VISIBLE);
            holder.ivSend.setVisibility(View.GONE);
        }


        // A network lookup starts on every bind, including rebinds while scrolling and after
        // notifyDataSetChanged. The result is written into this holder in onPostExecute, if the
        // holder still shows this entry (the tag).
        holder.tvFile.setText("");
        // The tag records which complaint this holder now shows, and onPostExecute compares it
        // with its own id. Example: a holder bound to complaint "7" starts task 7 and is then
        // rebound to "9" while scrolling; its tag is now "9", so task 7's result is dropped.
        holder.tvFile.setTag(complaintStatus.getCompalintId());
        // Clearing url, together with the emptied text above, stops a recycled row from showing or
        // opening the previous entry's file before its own lookup finishes.
        holder.url = null;
        // execute() queues the task on AsyncTask's serial executor, so lookups for many rows run
        // one after another.
        new GetComplaintHistoryFile(complaintStatus.getCompalintId(), holder).execute();

        // Default listener: opens this row's own file, once onPostExecute has found one.
        holder.tvFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the lookup finishes, or when no file was found, does nothing
                // because url is still null.
                if (holder.url != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(holder.url));
                    activity.startActivity(intent);
                }
            }
        });



        // Only the last row in filteredData gets 230 pixels of bottom padding, which leaves space
        // below the final entry.
        if (position == filteredData.size() - 1) {
            holder.llMain.setPadding(0, 0, 0, 230);
        }

    }

    @Override
    public int getItemCount() {
        return filteredData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView ivGet, ivSend;
        public TextView tvSupportName, tvStatus, tvDate, tvFile;
        /**
         * The URL of this row's file; set only by a successful lookup and reset to null on each
         * bind.
         */
        String url;
        LinearLayout llMain;

        public ViewHolder(View itemView) {
            super(itemView);

            ivGet = itemView.findViewById(R.id.ivGet);
            ivSend = itemView.findViewById(R.id.ivSend);
            tvSupportName = itemView.findViewById(R.id.tvSupportName);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvFile = itemView.findViewById(R.id.tvFile);
            llMain = itemView.findViewById(R.id.llMain);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }


    /**
     * Indexes filteredData, so the position refers to the rows currently shown.
     */
    public SupportComplaintStatusBean getItem(int position) {

        return filteredData.get(position);
    }


    /**
     * Asks for confirmation before removing. On "Yes", the record at the position given when the
     * dialog opened is removed by object from filteredData. If no filter has run, filteredData is
     * the same list as originalData, so the record leaves both. After filtering, only the shown
     * list loses it, and the next filter brings it back.
     */
    public void showDialogBoxDelete(final int position, ViewHolder viewHolder) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Add the buttons
        builder.setMessage("Do you want to delete?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        filteredData.remove(getItem(position));
                        // Goes through the stored adapter reference because this runs inside the
                        // dialog's listener.
                        supportComplaintHistoryAdapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.setTitle("Alert !");
        alert.show();

        // The buttons are styled after show(): each gets its own text colour, a width of 300 and a
        // text size of 10.
        Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        pbutton.setTextColor(Color.parseColor("#FF0B8B42"));
        pbutton.setWidth(300);
        pbutton.setTextSize(10);
        nbutton.setTextColor(Color.parseColor("#FF1B5AAC"));
        nbutton.setWidth(300);
        nbutton.setTextSize(10);
    }


    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @SuppressLint("StaticFieldLeak")
    public class GetComplaintHistoryFile extends AsyncTask<String, Void, String> {
        private final String SOAP_ACTION = "http://tempuri.org/GetComplaintHistoryFile";
        private final String METHOD_NAME = "GetComplaintHistoryFile";
        String Status;
        String result = "";
        String id;
        ViewHolder viewHolder;
        /**
         * These hold the last entry read from ResultArray and stay empty if none is read.
         */
        String fileName = "", fileURL = "";

        GetComplaintHistoryFile(String complaintId, ViewHolder viewHolder) {
            this.id = complaintId;
            this.viewHolder = viewHolder;
        }

        @Override
        protected String doInBackground(String... strings) {

            SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);

            PropertyInfo pi = new PropertyInfo();
            pi.setName("ComplaintId");
            pi.setValue(id);
            pi.setType(String.class);
            request.addProperty(pi);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            // dotNet mode matches the request encoding that an ASP.NET web service expects.
            envelope.dotNet = true;

            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://support.example/SupportApp.asmx");

            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);

                // getResponse() gives the single result value, and its text is the JSON string
                // parsed below.
                Object response = envelope.getResponse();

                result = response.toString();

                Log.i("GetComplaintHistoryFile", "GetComplaintHistoryFile");

                Log.i("GetComplaintHistoryFile", response.toString());

                try {

                    JSONObject object1 = new JSONObject(result);

                    Status = object1.getString("Header");

                    if (Status.equalsIgnoreCase("success")) {

                        try {
                            JSONArray array = object1.getJSONArray("ResultArray");
                            // Each entry overwrites fileURL and fileName, so with several entries
                            // only the last one is kept; an empty array still returns "200" with
                            // both left empty.
                            for (int i = 0; i < array.length(); i++) {

                                JSONObject json = array.getJSONObject(i);
                                fileURL = json.getString("File");
                                fileName = json.getString("FileName");

                            }
                            return "200";

                        } catch (Exception e) {
                            e.printStackTrace();
                            // A missing or malformed ResultArray yields "STOCK_EMPTY", which
                            // onPostExecute treats like any other failure.
                            return "STOCK_EMPTY";
                        }
                    } else {
                        // Any header other than success is returned as it is and leaves the row
                        // without a file.
                        return Status;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // This line is reached when the response is not valid JSON or the call fails. It
            // returns the raw response text, or "" if the call threw before any response was read.
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Three checks must pass: a non-empty result, the "200" success code, and a tag equal
            // to this task's id, which confirms the holder still shows the complaint that was
            // looked up.
            if (!s.isEmpty() && s.equalsIgnoreCase("200") && java.util.Objects.equals(id, viewHolder.tvFile.getTag())) {

                // A success with a blank File value writes nothing, leaving the cleared text and
                // null url from bind.
                if (fileURL.trim().length() != 0) {
                    viewHolder.tvFile.setText(fileName);
                    viewHolder.url = fileURL;
                    // Replaces the listener set in bind; it stays in place until the next bind
                    // sets the default one again.
                    viewHolder.tvFile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Reads the URL stored on this holder.
                            intent.setData(Uri.parse(viewHolder.url));
                            activity.startActivity(intent);
                        }
                    });
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {

            // Lower-cased once, so every record is matched case-insensitively; an empty query
            // keeps every record.
            final String filterString = constraint.toString().toLowerCase();

            final FilterResults results = new FilterResults();

            final List<SupportComplaintStatusBean> list = originalData;

            final int count = list.size();
            final ArrayList<SupportComplaintStatusBean> nlist = new ArrayList<SupportComplaintStatusBean>(count);

            for (int i = 0; i < count; i++) {
                SupportComplaintStatusBean itemObj = list.get(i);

                // A substring test against the record's lower-cased toString() text.
                if (itemObj.toString().toLowerCase().contains(filterString)) {
                    nlist.add(itemObj);
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Runs on the UI thread; from here on, deletes act on this new list and no longer
            // touch originalData.
            filteredData = (ArrayList<SupportComplaintStatusBean>) results.values;
            notifyDataSetChanged();
        }
    }
}
