/*
 * Shows one client's complaints to the admin, taking the client from a parcelable USER_BEAN extra
 * and putting the client's name, mobile and mail at the top. onCreate starts a task that fetches
 * the total, solved and pending counts into the three count views. initRecyclerView wires the
 * adapter, the search box and the count views, then starts a second task that fetches the
 * complaint list. Both tasks call the same SOAP service with the client's uid as ClientId, parse a
 * JSON reply with a Header and a ResultArray, and share one progress dialog. Loaded complaints
 * replace the shared list's contents on the UI thread. A search edit re-runs the adapter's filter,
 * and a tap on a count view sets the static complaintStatus before re-running it.
 */
package com.zenreno.bmssupport;

import static android.content.ContentValues.TAG;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.bmssupport.adaptor.AdminClientComplaintListAdapter;
import com.zenreno.bmssupport.beans.AdminSupportHandleClientComplaintBean;
import com.zenreno.bmssupport.beans.AdminSupportUserBean;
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

/**
 * One client's complaints for the admin: counts, status filter, search; a tap opens the
 * complaint's history.
 */
public class AdminClientComplaintList extends AppCompatActivity {

    MyPreference myPreference;
    /**
     * The same list object is handed to the adapter, so loaded complaints reach the screen by
     * replacing its contents rather than the reference.
     */
    List<AdminSupportHandleClientComplaintBean> listOfAdminClientComplaintBean;
    TextView tvName, tvMobileNO, tvEmailId, tvTotalComplaint;

    /**
     * One dialog serves both tasks: each shows it in onPreExecute and dismisses it when that task
     * finishes.
     */
    private ProgressDialog dialog = null;

    /**
     * Written by the counts task on its background thread, then put into the count views by its
     * sendresponse on the UI thread.
     */
    String totalComplaintNo, solveNo, unSolveNo;
    /**
     * Set by the three count views just before they re-run the adapter's filter.
     */
    public static int complaintStatus;//0 for total complaint,1 for solved complaint,2 for unsolved complaint

    AdminSupportUserBean adminClientUserBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent userBeanIntent = getIntent();
        // The uid of this bean is sent as ClientId by both tasks, and its name, mobile and mail
        // fill the header views below.
        adminClientUserBean = userBeanIntent.getParcelableExtra("USER_BEAN");

        setContentView(R.layout.activity_admin_client_complaint_list);
        dialog = new ProgressDialog(this);
        dialog.setMessage("Please Wait");
        dialog.setCancelable(false);

        myPreference = new MyPreference(getApplicationContext());
        listOfAdminClientComplaintBean = new ArrayList<>();
        // The field is static, so a filter chosen on an earlier visit must not carry over.
        complaintStatus = 0;

        tvName = findViewById(R.id.tvName);
        tvName.setText(adminClientUserBean.getEtName());
        tvMobileNO = findViewById(R.id.tvMobileNO);
        tvMobileNO.setText(adminClientUserBean.getEtMobile());
        tvEmailId = findViewById(R.id.tvEmailId);
        tvEmailId.setText(adminClientUserBean.getEtMail());

        tvTotalComplaint = findViewById(R.id.tvTotalComplaint);
        tvSolve = findViewById(R.id.tvSolve);
        tvUnSolve = findViewById(R.id.tvUnSolve);
        // The counts task starts here and the list task starts at the end of initRecyclerView;
        // with execute() both go to AsyncTask's serial executor, so their background work runs one
        // after the other.
        new GetTotalComplaintsAndStatusAgainstClientIdAsyncTask().execute();

        // initRecyclerView attaches click listeners to tvTotalComplaint, tvSolve and tvUnSolve, so
        // those views must already be found above.
        recyclerView = findViewById(R.id.recycler_view);
        initRecyclerView();

    }

    RecyclerView recyclerView;

    AdminClientComplaintListAdapter adminClientComplaintListAdapter;
    TextView tvSolve, tvUnSolve;
    EditText etSearch;

    /**
     * Builds the adapter over the still-empty shared list and hooks up search and the count views.
     * The list task starts last, so the adapter and etSearch exist before that task's sendresponse
     * uses them.
     */
    void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setHasFixedSize(true);
        adminClientComplaintListAdapter = new AdminClientComplaintListAdapter(getApplicationContext(),
                AdminClientComplaintList.this, listOfAdminClientComplaintBean, adminClientUserBean);
        recyclerView.setAdapter(adminClientComplaintListAdapter);

        etSearch = findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit filters with the whole current text, not just the changed characters.
                adminClientComplaintListAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The count views double as filter switches. Each one sets complaintStatus and re-runs the
        // filter with the text already in etSearch, so switching status keeps the search.
        tvTotalComplaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complaintStatus = 0;
                adminClientComplaintListAdapter.getFilter().filter(etSearch.getText().toString());
            }
        });

        tvSolve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complaintStatus = 1;
                adminClientComplaintListAdapter.getFilter().filter(etSearch.getText().toString());
            }
        });

        tvUnSolve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complaintStatus = 2;
                adminClientComplaintListAdapter.getFilter().filter(etSearch.getText().toString());
            }
        });
        new GetComplaintDetailsAgainstClientIdAsyncTask().execute();
    }

    /**
     * Long toast centred vertically, used for server status text and for errors.
     */
    void showToast(String msg) {
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.logout) {
            logout();
            return true;
        }
        // Items other than logout are reported as not handled.
        return false;
    }

    /**
     * Clears the stored preferences, opens Login and finishes this screen, so Back from Login does
     * not return here.
     */
    private void logout() {
        myPreference.clear();
        Intent login = new Intent(getApplicationContext(), Login.class);
        Toast.makeText(getApplicationContext(), "!! Logout Successfully !!", Toast.LENGTH_SHORT).show();
        startActivity(login);
        finish();
    }


    //    AsyncTask that loads this client's complaints....
    @SuppressLint("StaticFieldLeak")
    public class GetComplaintDetailsAgainstClientIdAsyncTask extends AsyncTask<String, Void, String> {
        private final String SOAP_ACTION = "http://tempuri.org/GetComplaintDetailsAgainstClientId";
        private final String METHOD_NAME = "GetComplaintDetailsAgainstClientId";
        String result = "", Status = "";
        /**
         * Filled on the background thread and private to this task until sendresponse copies it
         * into the shared list.
         */
        List<AdminSupportHandleClientComplaintBean> loaded = new ArrayList<>();


        @Override
        protected String doInBackground(String... arg) {
            SoapObject request = new SoapObject(
                    "http://tempuri.org/",
                    METHOD_NAME);

            PropertyInfo propertyClientId = new PropertyInfo();
            propertyClientId.setName("ClientId");
            // The client's uid is the only request parameter.
            propertyClientId.setValue(adminClientUserBean.getUid());
            propertyClientId.setType(String.class);
            request.addProperty(propertyClientId);


            Log.i("UserIdPassword", METHOD_NAME);
            Log.i("UserIdPassword", request.toString());
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(
                    "https://support.example/SupportApp.asmx", CommonConstant.DEFAULT_TIMEOUT);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // The SOAP return value is expected to be a JSON text with a Header and, on
                // success, a ResultArray of complaint objects.
                Object responce = envelope.getResponse();
                result = responce.toString();

                Log.i("UserIdPassword", METHOD_NAME);
                Log.i("UserIdPassword", responce.toString());

                try {
                    JSONObject object = new JSONObject(result);
                    Status = object.getString("Header");
                    if (Status.equalsIgnoreCase("success")) {
                        JSONArray array = object.getJSONArray("ResultArray");
                        for (int i = 0; i < array.length(); i++) {
                            loaded.add(new AdminSupportHandleClientComplaintBean(array.getJSONObject(i)));
                        }
                    }
                    // The Header text is returned whether or not it says success, and sendresponse
                    // decides. A Header of "Success" matches case-insensitively; any other Header
                    // text ends up as a toast.
                    return Status;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not JSON, or that lacks Header or ResultArray, ends here.
                    // The non-empty "Error" goes on to sendresponse, which shows it as a toast.
                    result = "Error";
                }

            } catch (Exception e) {
                e.printStackTrace();
                // A failed call, or a failure while reading the response, lands here with the same
                // "Error" result.
                result = "Error";
            }
            return result;
        }//do in back ground close here


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }//on pre execute close here


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only an empty result skips sendresponse; this branch then closes the dialog itself
            // and shows "Error".
            if (!result.isEmpty()) {
                sendresponse(result);
            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                showToast("Error");
            }
        }


        //Handles the server response on the UI thread...
        private void sendresponse(String result) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result.equalsIgnoreCase("success")) {
                Log.i(TAG, "Complaints loaded");
                // Filled on the UI thread, so the adapter never sees the list half built.
                listOfAdminClientComplaintBean.clear();
                listOfAdminClientComplaintBean.addAll(loaded);
                // The new contents are shown by re-running the adapter's filter with whatever is
                // typed in etSearch, rather than by a notify call.
                adminClientComplaintListAdapter.getFilter().filter(etSearch.getText().toString());
            } else {
                // Any Header other than success, or the "Error" marker, becomes the toast text.
                showToast(result);
            }
        }
    }//inner async task class close here


    //    AsyncTask that loads the total, solved and pending complaint counts....
    @SuppressLint("StaticFieldLeak")
    public class GetTotalComplaintsAndStatusAgainstClientIdAsyncTask extends AsyncTask<String, Void, String> {
        private final String SOAP_ACTION = "http://tempuri.org/GetTotalComplaintsAndStatusAgainstClientId";
        private final String METHOD_NAME = "GetTotalComplaintsAndStatusAgainstClientId";
        String result = "", Status = "";


        @Override
        protected String doInBackground(String... arg) {
            SoapObject request = new SoapObject(
                    "http://tempuri.org/",
                    METHOD_NAME);

            PropertyInfo propertyClientId = new PropertyInfo();
            propertyClientId.setName("ClientId");
            propertyClientId.setValue(adminClientUserBean.getUid());
            propertyClientId.setType(String.class);
            request.addProperty(propertyClientId);


            Log.i("UserIdPassword", METHOD_NAME);
            Log.i("UserIdPassword", request.toString());
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(
                    "https://support.example/SupportApp.asmx", CommonConstant.DEFAULT_TIMEOUT);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object responce = envelope.getResponse();
                result = responce.toString();

                Log.i("UserIdPassword", METHOD_NAME);
                Log.i("UserIdPassword", responce.toString());

                try {
                    JSONObject object = new JSONObject(result);
                    Status = object.getString("Header");
                    if (Status.equalsIgnoreCase("success")) {
                        JSONArray array = object.getJSONArray("ResultArray");
                        // Only the first ResultArray element is read. An empty array throws
                        // JSONException here, and the result becomes "Error".
                        JSONObject jsonObject = array.getJSONObject(0);
                        // Counts arrive as strings and are shown as they are. For example,
                        // TotalComplaint "5", Solved "3" and Pending "2" put 5, 3 and 2 on the
                        // three views.
                        totalComplaintNo = jsonObject.getString("TotalComplaint");
                        solveNo = jsonObject.getString("Solved");
                        unSolveNo = jsonObject.getString("Pending");
                    }
                    return Status;
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = "Error";
                }

            } catch (Exception e) {
                e.printStackTrace();
                result = "Error";
            }
            return result;
        }//do in back ground close here


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }//on pre execute close here


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!result.isEmpty()) {
                sendresponse(result);
            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                showToast("Error");
            }
        }


        //Handles the server response on the UI thread...
        private void sendresponse(String result) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result.equalsIgnoreCase("success")) {
                // Overwrites the text of each count view; these same views are the filter switches
                // set up in initRecyclerView.
                tvTotalComplaint.setText(totalComplaintNo);
                tvSolve.setText(solveNo);
                tvUnSolve.setText(unSolveNo);
            } else {
                showToast(result);
            }
        }
    }//inner async task class close here
}//main class close here
