/*
 * Shows the history entries of one complaint, marking each entry as sent or received by comparing
 * its UId with the stored user id. Every bind starts a background SOAP request for that entry's
 * complaint file. When the request succeeds and the holder still shows the same complaint, the
 * file name appears as a link that opens the file URL. Searching rebuilds filteredData from
 * originalData. Deletion removes an entry from both lists.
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
import com.zenreno.bmssupport.beans.ClientComplaintStatusBean;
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

public class ClientComplaintHistoryAdapter extends RecyclerView.Adapter<ClientComplaintHistoryAdapter.ViewHolder> implements CommonConstant, Filterable {


    Activity activity;
    ClientComplaintHistoryAdapter clientComplaintHistoryAdapter;
    private LayoutInflater mInflater;
    MyPreference myPreference;
    private List<ClientComplaintStatusBean> originalData = null;
    private List<ClientComplaintStatusBean> filteredData = null;
    private ItemFilter mFilter = new ItemFilter();
    public ClientComplaintHistoryAdapter(Context context, Activity activity, List<ClientComplaintStatusBean> clientComplaintStatusBeans) {
        this.mInflater = LayoutInflater.from(context);
        this.filteredData = clientComplaintStatusBeans;
        this.originalData = clientComplaintStatusBeans;
        this.activity = activity;

        clientComplaintHistoryAdapter = this;


        // Supplies the current user's id, which onBindViewHolder compares against each entry's
        // UId.
        myPreference = new MyPreference(context);
    }

    @Override
    public ClientComplaintHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_row_of_client_complaint_history, parent, false);
        ClientComplaintHistoryAdapter.ViewHolder viewHolder = new ClientComplaintHistoryAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ClientComplaintHistoryAdapter.ViewHolder holder, final int position) {
        ClientComplaintStatusBean bean=filteredData.get(position);

        // An empty field leaves its view untouched, so a recycled row keeps the text from the
        // entry it showed before.
        if(!bean.getName().equalsIgnoreCase(""))
        {
            holder.tvSupportName.setText(bean.getName());
        }

        if(!bean.getStatus().equalsIgnoreCase(""))
        {
            holder.tvStatus.setText(bean.getStatus());
        }

        if(!bean.getDate().equalsIgnoreCase(""))
        {
            holder.tvDate.setText(bean.getDate());
        }

        // A case-insensitive match with the stored id shows ivSend and hides ivGet, and any other
        // id does the opposite, so exactly one icon is visible.
        if(bean.getUId().equalsIgnoreCase(myPreference.getUId()))
        {
            holder.ivSend.setVisibility(View.VISIBLE);
            holder.ivGet.setVisibility(View.GONE);
        }
        else
        {
            holder.ivGet.setVisibility(View.VISIBLE);
            holder.ivSend.setVisibility(View.GONE);
        }

        // Must come before the task starts, because onPostExecute compares the task's id with the
        // holder's current bean before writing to the row.
        holder.addclientComplaintStatusBean(bean);
        // A new request is started on every bind, including rebinds while scrolling. Clearing the
        // label right after is fine because onPostExecute only runs on the UI thread after this
        // bind has returned.
        new GetComplaintHistoryFile(bean.getCompalintId(), holder).execute();
        holder.tvFile.setText("");
        holder.tvFile.setOnClickListener(null);

        // Only the last row gets 230 px of bottom padding; with 5 entries that is position 4.
        if(position==filteredData.size()-1)
        {
            holder.llMain.setPadding(0,0,0,230);
        }
    }

    @Override
    public int getItemCount() {
        return filteredData.size();
    }

    public ClientComplaintStatusBean getItem(int pos) {
        return filteredData.get(pos);
    }



    /**
     * On "Yes" the item is removed from both the shown and the source list, so a later search
     * cannot bring it back. The position must still be valid when the dialog is answered.
     */
    public void showDialogBoxDelete(final int position, ClientComplaintHistoryAdapter.ViewHolder viewHolder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Do you want to delete?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                ClientComplaintStatusBean item = getItem(position);
                filteredData.remove(item);
                originalData.remove(item);
                clientComplaintHistoryAdapter.notifyDataSetChanged();

            }

        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.setTitle("Alert !");
        alert.show();
        Button positive_button = alert.getButton(DialogInterface.BUTTON1);
        Button negative_button = alert.getButton(DialogInterface.BUTTON2);
        positive_button.setTextColor(Color.parseColor("#FF0B8B42"));
        positive_button.setWidth(300);
        positive_button.setTextSize(10);
        negative_button.setTextColor(Color.parseColor("#FF1B5AAC"));
        negative_button.setWidth(300);
        negative_button.setTextSize(10);

    }


    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            // Each search starts from the full source list, so clearing the text restores every
            // entry that has not been deleted.
            List<ClientComplaintStatusBean> list = originalData;

            int count = list.size();
            final ArrayList<ClientComplaintStatusBean> nlist = new ArrayList<ClientComplaintStatusBean>(count);

            ClientComplaintStatusBean filterableString;
            for (int i = 0; i < count; i++) {
                filterableString = list.get(i);
                // Matching is a lowercase substring test on the entry's toString; empty text keeps
                // every entry.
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
            filteredData = (ArrayList<ClientComplaintStatusBean>) results.values;
            notifyDataSetChanged();
        }
    }





    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView ivGet,ivSend;
        public TextView tvSupportName,tvStatus,tvDate,tvFile;
        ClientComplaintStatusBean clientComplaintStatusBean;
        LinearLayout llMain;
        String url;
        public ViewHolder(View itemView) {
            super(itemView);
            ivGet=itemView.findViewById(R.id.ivGet);
            ivSend=itemView.findViewById(R.id.ivSend);
            tvSupportName=itemView.findViewById(R.id.tvSupportName);
            tvStatus=itemView.findViewById(R.id.tvStatus);
            tvDate=itemView.findViewById(R.id.tvDate);
            tvFile=itemView.findViewById(R.id.tvFile);
            llMain=itemView.findViewById(R.id.llMain);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Row clicks have no action.
        }

        void addclientComplaintStatusBean(ClientComplaintStatusBean bean) {
            this.clientComplaintStatusBean = bean;
        }
    }


    /**
     * Fetches the attached file for one complaint id and, on the UI thread, attaches it to the
     * holder that started the request.
     */
    @SuppressLint("StaticFieldLeak")
    public class GetComplaintHistoryFile extends AsyncTask<String, Void, String> {
        private final String SOAP_ACTION = "http://tempuri.org/GetComplaintHistoryFile";
        private final String METHOD_NAME = "GetComplaintHistoryFile";
        /**
         * These fields are written in doInBackground and read in onPostExecute; AsyncTask makes
         * the background writes visible on the UI thread.
         */
        String result = "", Status, fileName = "", fileURL = "";
        ViewHolder viewHolder;
        String id;

        GetComplaintHistoryFile(String id, ViewHolder viewHolder) {
            this.id = id;
            this.viewHolder = viewHolder;
        }

        @Override
        protected String doInBackground(String... params) {
            SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
            PropertyInfo propertyInfo=new PropertyInfo();
            propertyInfo.setName("ComplaintId");
            propertyInfo.setValue(id);
            propertyInfo.setType(String.class);
            request.addProperty(propertyInfo);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 encode the request in the form ASP.NET web services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://support-service.example/SupportApp.asmx");
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object response = envelope.getResponse();
                result = response.toString();
                Log.i(METHOD_NAME, METHOD_NAME);
                Log.i(METHOD_NAME, "" + response.toString());
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    Status=jsonObject.getString("Header");
                    // A non-success Header is returned as the result. onPostExecute only acts on
                    // "200", so such a result leaves the row without a file.
                    if (Status.equalsIgnoreCase("success")) {
                        try {
                            JSONArray jsonArray = jsonObject.getJSONArray("ResultArray");
                            // When ResultArray holds several entries, only the last File and
                            // FileName are kept; with two entries, the second one's values are
                            // shown.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectEmp = jsonArray.getJSONObject(i);

                                fileURL=jsonObjectEmp.getString("File");
                                fileName=jsonObjectEmp.getString("FileName");

                            }
                            return "200";

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Returned when ResultArray is missing or its entries lack the
                            // expected keys.
                            return "STOCK_EMPTY";
                        }
                    }
                    else
                    {
                        return Status;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Reached after a JSON or transport failure: it gives the raw response text, or "" if
            // the call failed before any response arrived.
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result1) {
            super.onPostExecute(result1);

            // An empty result means the call failed, and nothing is changed.
            if(!result1.isEmpty())
            {
                if (result1.equalsIgnoreCase("200")) {
                    // The holder may have been rebound to another entry while the request ran. For
                    // example, a task for complaint A that finishes after the row shows B is
                    // ignored, and a blank or whitespace-only URL is skipped.
                    if(fileURL.trim().length()!=0 && TextUtils.equals(id, viewHolder.clientComplaintStatusBean.getCompalintId()))
                    {
                        viewHolder.tvFile.setText(fileName);
                        // The URL is stored on the holder and read when the label is clicked, so
                        // the listener always opens the link last set for that row.
                        viewHolder.url=fileURL;

                        viewHolder.tvFile.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Lets the system choose an app to view the file URL.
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




}
