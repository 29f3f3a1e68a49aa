/*
 * Shows a searchable list of admin users and lets the user switch an admin between active and
 * inactive through a SOAP call. onBindViewHolder fills each row from filteredData and gives the
 * row's bean to its holder. Tapping a row opens a confirmation dialog, and its Yes button starts
 * ActivateDeactivateAdmin with that bean's uid. The task sends the uid to the
 * UpdateActiveDeactiveFlag service off the main thread and reads the Header field of the JSON
 * reply. On success it flips the flag of the matching beans in originalData and redraws.
 * ItemFilter builds a new filteredData from originalData by substring match, so originalData stays
 * the full list.
 */
package com.zenreno.bmssupport.adaptor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.bmssupport.R;
import com.zenreno.bmssupport.SupportDashBoard;
import com.zenreno.bmssupport.beans.AdminAdminUserBean;
import com.zenreno.bmssupport.interfaces.CommonConstant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AdminAdminMemberAdaptor extends RecyclerView.Adapter<AdminAdminMemberAdaptor.ViewHolder> implements CommonConstant, Filterable {

    /**
     * Full list that the filter scans and the flag update searches. It starts as the same list
     * object as filteredData, so the two share the caller's list until a filter result is
     * published.
     */
    private List<AdminAdminUserBean> originalData = null;
    /**
     * Rows the adapter actually shows; every position that RecyclerView passes in is an index into
     * this list.
     */
    private List<AdminAdminUserBean> filteredData = null;
    /**
     * One filter instance is reused for every query, so getFilter returns the same object each
     * time.
     */
    private AdminAdminMemberAdaptor.ItemFilter mFilter = new AdminAdminMemberAdaptor.ItemFilter();
    private Activity activity;
    private Context context;
    private LayoutInflater mInflater;


    /**
     * Stores the given list reference without copying it, so changes the caller makes to that list
     * appear here once a notify call runs.
     */
    public AdminAdminMemberAdaptor(Context context, Activity activity, List<AdminAdminUserBean> users) {
        this.mInflater = LayoutInflater.from(context);
        this.filteredData = users;
        this.originalData = users;
        this.activity = activity;
        this.context = context;

    }

    @Override
    public AdminAdminMemberAdaptor.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.recyclerview_row_for_admin_admin_member_list, viewGroup, false);
        AdminAdminMemberAdaptor.ViewHolder viewHolder = new AdminAdminMemberAdaptor.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Position indexes filteredData, so after a search the row shows the n-th match, not the
        // n-th admin overall.
        AdminAdminUserBean adminUserBean = filteredData.get(position);

        holder.tvName.setText(adminUserBean.getEtName());
        holder.tvEmailId.setText(adminUserBean.getEtMail());
        holder.tvMobile.setText(adminUserBean.getEtMobile());
        // Appending an empty string turns the value into a String before it reaches setText.
        holder.tvPending.setText(adminUserBean.getPending() + "");


        // Only the text "False", in any letter case, counts as inactive; any other value, such as
        // "True", takes the green branch.
        if (adminUserBean.getActiveDeactiveFlag().equalsIgnoreCase("False")) {
            holder.tvStatus.setText("Deactivate");
            holder.tvStatus.setTextColor(Color.RED);


        } else {
            holder.tvStatus.setText("Activate");
            holder.tvStatus.setTextColor(Color.GREEN);
        }
        // The holder keeps this bean so that a tap acts on the admin bound most recently, even
        // after the holder is reused for another position.
        holder.addAdminUserBean(adminUserBean);


    }

    @Override
    public int getItemCount() {
        return filteredData.size();
    }

    public AdminAdminUserBean getItem(int position) {
        return filteredData.get(position);
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }


    /**
     * Uses the activity rather than the stored context, and centers the toast vertically for the
     * long duration.
     */
    void showToast(String msg) {
        Toast mToast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        mToast.show();

    }


    /**
     * Runs one flag update for a single admin. It shows a blocking progress dialog, posts the uid
     * to the service off the main thread, then applies the answer on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public class ActivateDeactivateAdmin extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog = null;
        private final String SOAP_ACTION = "http://tempuri.org/UpdateActiveDeactiveFlag";
        private final String METHOD_NAME = "UpdateActiveDeactiveFlag";
        /**
         * result ends as the service's Header text when the reply parses, or as "Error" when the
         * call or the JSON parsing fails.
         */
        String result = "", Status, uid;

        ActivateDeactivateAdmin(String uid) {
            this.uid = uid;
        }


        @Override
        protected String doInBackground(String... params) {


            //SoapObject
            SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);

            PropertyInfo propertyinfo = new PropertyInfo();
            propertyinfo.setName("UId");
            propertyinfo.setValue(uid);
            propertyinfo.setType(String.class);
            request.addProperty(propertyinfo);

            // TypeId is sent as the fixed string "1" on every call from this adapter.
            PropertyInfo propertyinfo2 = new PropertyInfo();
            propertyinfo2.setName("TypeId");
            propertyinfo2.setValue("1");
            propertyinfo2.setType(String.class);
            request.addProperty(propertyinfo2);

            Log.i("UserIdPassword", "GetComplaintDetailsAgainstSupportId");
            Log.i("UserIdPassword", request.toString());

            //Envelope SoapSerializationEnvelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 encode the request the way ASP.NET web services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            //Transport HttpTransportSE
            HttpTransportSE transportSE = new HttpTransportSE("https://support-server.example/SupportApp.asmx");

            Object response = null;
            try {
                transportSE.call(SOAP_ACTION, envelope);
                response = envelope.getResponse();
                // The reply body is a JSON string, and its Header field is the status text passed
                // on to onPostExecute.
                result = response.toString();
                Log.i("UserIdPassword", "GetComplaintDetailsAgainstSupportId");
                Log.i("UserIdPassword", response.toString());

                try {
                    JSONObject jsonResponse = new JSONObject(result);
                    Status = jsonResponse.getString("Header");
                    result = Status;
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

            // The dialog cannot be cancelled and is closed only in sendresponse, so the user
            // cannot tap more rows while the call runs.
            dialog = new ProgressDialog(activity);
            dialog.setMessage("Please Wait");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // sendresponse, and with it the dialog dismissal, runs only for a non-empty response.
            if (!response.isEmpty()) {
                sendresponse(response);
            }

        }


        private void sendresponse(String response) {

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // Only this exact status, ignoring case, changes local data; any other text, including
            // "Error", is only shown as a toast.
            if (response.equalsIgnoreCase("Successfully Update")) {
                Log.i("ContentValues", "Data inserted in server database");
                showToast(response);
                // Walks originalData rather than filteredData so the bean is found even when the
                // current search hides it. Filtered lists hold the same bean objects, so a visible
                // row changes too.
                for (AdminAdminUserBean user : originalData) {
                    if (user.getUid().equals(uid)) {
                        // Flips the flag: "False" becomes "True", and any other value becomes
                        // "False".
                        user.setActiveDeactiveFlag(user.getActiveDeactiveFlag().equalsIgnoreCase("False") ? "True" : "False");
                    }
                }
                notifyDataSetChanged();
            } else {
                showToast(response);

            }

        }


        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Holds one row's views and the bean bound to it last; the whole row is the click target.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tvName, tvEmailId, tvMobile, tvPending, tvStatus;

        AdminAdminUserBean adminUserBean;


        public ViewHolder(View view) {
            super(view);

            tvName = view.findViewById(R.id.tvName);
            tvEmailId = view.findViewById(R.id.tvEmailId);
            tvMobile = view.findViewById(R.id.tvMobile);
            tvPending = view.findViewById(R.id.tvPending);
            tvStatus = view.findViewById(R.id.tvStatus);
            view.setOnClickListener(this);


        }


        @Override
        public void onClick(View view) {
            // The message asks to activate when the flag is "False" and to deactivate otherwise,
            // using the same test as onBindViewHolder.
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getRootView().getContext());

            if (adminUserBean.getActiveDeactiveFlag().equalsIgnoreCase("False")) {
                builder.setMessage("Want to Activate Admin !");
            } else {
                builder.setMessage("Want to Deactivate Admin !");
            }
            builder.setTitle(adminUserBean.getEtName());

            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // A new task is created for each confirmation because an AsyncTask instance
                    // can be executed only once.
                    new ActivateDeactivateAdmin(adminUserBean.getUid()).execute();
                }
            });

            // No closes the dialog with no further action.
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            builder.show();
        }

        void addAdminUserBean(AdminAdminUserBean user) {
            this.adminUserBean = user;
        }
    }

    /**
     * Runs searches over originalData. performFiltering runs on a worker thread and publishResults
     * on the main thread.
     */
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Lowercasing both sides makes the match ignore case. An empty query matches every
            // bean because every string contains "".
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            // Starting from originalData means each query searches the full list, not the previous
            // result.
            final List<AdminAdminUserBean> list = originalData;

            int count = list.size();
            final List<AdminAdminUserBean> nlist = new ArrayList<>(count);

            AdminAdminUserBean filterableString;

            for (int i = 0; i < count; i++) {
                filterableString = list.get(i);


                // Either branch keeps a bean when its lowercased toString() contains the query.
                // For example, the query "AB" becomes "ab" and keeps a bean whose toString() is
                // "xAbx".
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

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces filteredData with a new list, so after the first search it no longer shares
            // its list object with originalData.
            filteredData = (ArrayList<AdminAdminUserBean>) results.values;
            notifyDataSetChanged();
        }
    }
}
