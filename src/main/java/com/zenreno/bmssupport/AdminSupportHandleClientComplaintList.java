/*
 * Shows one support user's profile, complaint counts and handled complaints, and lets an admin
 * filter them, toggle the user's active flag or log out. onCreate reads the user bean from the
 * intent, builds a progress dialog shared by three AsyncTask inner classes, and starts the counts
 * task. initRecyclerView then attaches the adapter to a shared list and starts the list task. Each
 * task posts a SOAP request to the same ASMX service on a background thread and parses a JSON
 * reply with a "Header" status. It stores results in the activity's fields and applies them to
 * views in sendresponse on the UI thread.
 */
package com.zenreno.bmssupport;

import static android.content.ContentValues.TAG;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.bmssupport.adaptor.AdminSupportHandleClientComplaintListAdapter;
import com.zenreno.bmssupport.adaptor.ListPopupWindowAdapter;
import com.zenreno.bmssupport.beans.AdminSupportHandleClientComplaintBean;
import com.zenreno.bmssupport.beans.AdminSupportUserBean;
import com.zenreno.bmssupport.database.MyPreference;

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

public class AdminSupportHandleClientComplaintList extends AppCompatActivity {

    MyPreference myPreference;
    /**
     * The adapter is built with this same instance, which the list task later appends to before
     * calling notifyDataSetChanged, so the field must keep pointing at one list object.
     */
    List<AdminSupportHandleClientComplaintBean> listOfAdminSupportHandleClientComplaintBean;
    TextView tvName,tvMobileNO,tvEmailId,tvTotalComplaint,tvAttendence;

    ListPopupWindow popupWindow;
    /**
     * Shared by all three tasks: each shows it in onPreExecute and dismisses it in sendresponse,
     * so with the counts and list tasks started together the first one to finish dismisses it for
     * both.
     */
    private ProgressDialog dialog = null;

    /**
     * Filled by the counts task in the background from the "TotalComplaint", "Solved" and
     * "Pending" JSON strings, and written to the labels only in its sendresponse on the UI thread.
     */
    String totalComplaintNo,solveNo,unSolveNo;
    /**
     * Static, so the value is shared by every instance of this screen. The count labels set it
     * right before re-running the adapter filter.
     */
    public static int complaintStatus;//0 for total complaint,1 for solved complaint,2 for unsolved complaint

    /**
     * Taken from the "USER_BEAN" Parcelable extra. The screen depends on it being present, since
     * onCreate and every task call its getters directly.
     */
    AdminSupportUserBean adminSupportUserBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent userBeanIntent=getIntent();
        adminSupportUserBean=userBeanIntent.getParcelableExtra("USER_BEAN");

        setContentView(R.layout.activity_admin_support_history);
        // Created before any task runs because each task's onPreExecute calls dialog.show().
        dialog = new ProgressDialog(this);
        dialog.setMessage("Please Wait");
        dialog.setCancelable(false);

        myPreference=new MyPreference(getApplicationContext());
        // Must exist before initRecyclerView hands it to the adapter, and it starts empty until
        // the list task fills it.
        listOfAdminSupportHandleClientComplaintBean=new ArrayList<>();

        tvName=findViewById(R.id.tvName);
        tvName.setText(adminSupportUserBean.getEtName());
        tvMobileNO=findViewById(R.id.tvMobileNO);
        tvMobileNO.setText(adminSupportUserBean.getEtMobile());
        tvEmailId=findViewById(R.id.tvEmailId);
        tvEmailId.setText(adminSupportUserBean.getEtMail());

        tvTotalComplaint=findViewById(R.id.tvTotalComplaint);
        // tvSolve and tvUnSolve are looked up here before the counts task starts, because that
        // task's sendresponse writes to them and initRecyclerView attaches click listeners to
        // them.
        tvSolve=findViewById(R.id.tvSolve);
        tvUnSolve=findViewById(R.id.tvUnSolve);
        tvAttendence=findViewById(R.id.tvAttendence);
        // Runs in parallel with the list task started from initRecyclerView, and on success its
        // result replaces the text of the three count labels.
        new GetTotalComplaintsAndStatusAgainstSupportIdAsyncTask().execute();
        tvAttendence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viewIntent=new Intent(getApplicationContext(),ViewAttendenceActivity.class);
                // The attendance screen receives the support user's uid under the "SupportID" key.
                viewIntent.putExtra("SupportID",adminSupportUserBean.getUid());
                startActivity(viewIntent);
            }
        });

        // Must be assigned before initRecyclerView, which configures this view.
        recyclerView=findViewById(R.id.recycler_view);
        initRecyclerView();

    }
    RecyclerView recyclerView;

    AdminSupportHandleClientComplaintListAdapter adminSupportHandleClientComplaintListAdapter;
    TextView tvSolve,tvUnSolve;
    EditText etSearch;
    /**
     * Attaches the adapter to the still-empty shared list, registers the search and status
     * listeners, and only then starts the list task. That order ensures the adapter field is set
     * before the task's sendresponse calls notifyDataSetChanged on it.
     */
    void initRecyclerView(){
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // Tells RecyclerView that changes to the adapter's content do not change the view's own
        // size, so it can skip a relayout on updates.
        recyclerView.setHasFixedSize(true);
        adminSupportHandleClientComplaintListAdapter = new AdminSupportHandleClientComplaintListAdapter(getApplicationContext(),
                AdminSupportHandleClientComplaintList.this,listOfAdminSupportHandleClientComplaintBean,adminSupportUserBean);
        recyclerView.setAdapter(adminSupportHandleClientComplaintListAdapter);

        etSearch=findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke with the whole current text, so the adapter also sees
                // whatever complaintStatus was last set.
                adminSupportHandleClientComplaintListAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tvTotalComplaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-runs the filter with the text already typed, so switching status keeps the
                // current search. For example, tapping the solved label sets 1 and filters again
                // with the same search string.
                complaintStatus=0;
                adminSupportHandleClientComplaintListAdapter.getFilter().filter(etSearch.getText().toString());
            }
        });

        tvSolve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complaintStatus=1;
                adminSupportHandleClientComplaintListAdapter.getFilter().filter(etSearch.getText().toString());
            }
        });

        tvUnSolve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complaintStatus=2;
                adminSupportHandleClientComplaintListAdapter.getFilter().filter(etSearch.getText().toString());
            }
        });
        // Started last so the adapter exists when the result arrives.
        new GetComplaintDetailsAgainstSupportIdAsyncTask().execute();
    }

    /**
     * Shows a long toast centred vertically on the screen.
     */
    void showToast(String msg){
        Toast toast=Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_LONG);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
        toast.show();
    }

    /**
     * Clears the field's error once the user edits it. onTextChanged clears it only for non-empty
     * text, while afterTextChanged clears it on every change. Each call adds another watcher, so
     * repeated calls on one field stack listeners.
     */
    void chechEdit(final EditText editText){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence.toString().length()!=0){editText.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                editText.setError(null);
            }
        });
    }

    /**
     * The view must be an EditText, or the cast fails with ClassCastException. Any popup still
     * showing is dismissed and replaced by a new one anchored to the view. Picking an item copies
     * its text into the field and closes the popup.
     */
    private void showListPopupWindow(View view, final List<String> listString) {
        final EditText editText = (EditText) view;
        if(popupWindow!=null){
            if(popupWindow.isShowing()){
                popupWindow.dismiss();
            }
        }
        popupWindow=new ListPopupWindow(this);

        final ListPopupWindowAdapter adapter = new ListPopupWindowAdapter(this, listString);
        popupWindow.setAnchorView(view);

        popupWindow.setAdapter(adapter);

        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                String title = adapter.getItem(i);
                editText.setText(title);
                popupWindow.dismiss();
            }
        });
        popupWindow.show();
    }

    private void setCustomeError(EditText editText, String error) {
        // setError with a Drawable needs the icon's bounds already set, so they are set to its
        // intrinsic size first.
        Drawable dr = getResources().getDrawable(R.drawable.error_icon);
        dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
        editText.setError(error, dr);
        // Adds the watcher that clears this error as soon as the user types. The
        // AutoCompleteTextView overload below does not add it.
        chechEdit(editText);
    }//here the R.drawable.error_icon is your error icon that you have add for resource

    private void setCustomeError(AutoCompleteTextView autoCompleteTextView, String error) {
        Drawable dr = getResources().getDrawable(R.drawable.error_icon);
        dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
        autoCompleteTextView.setError(error, dr);
    }//here the R.drawable.error_icon is your error icon that you have add for resource

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_for_support, menu);
        MenuItem status=menu.findItem(R.id.status);
        // A flag of "True" in any case offers "Deactivate", and any other value offers "Activate".
        // The flag must not be null.
        if(adminSupportUserBean.getActiveDeactiveFlag().equalsIgnoreCase("True")){
            status.setTitle("Deactivate");
        }
        else {
            status.setTitle("Activate");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        if(id==R.id.logout){
            logout();
            return true;
        }
        else if(id==R.id.status){
            // The title is flipped before the request completes, and both branches start the same
            // task. The request itself does not carry the target state. For example, with the flag
            // "True" the title reads "Deactivate"; a tap changes it to "Activate". On success
            // sendresponse flips the flag to "False" to match. On failure invalidateOptionsMenu
            // rebuilds the menu from the unchanged flag, which restores "Deactivate".
            if(item.getTitle().equals("Activate")){
                item.setTitle("Deactivate");
                new AdminSupportHandleClientComplaintList.ActivateDeactivateSupport().execute();
            }
            else {
                item.setTitle("Activate");
                new AdminSupportHandleClientComplaintList.ActivateDeactivateSupport().execute();
            }
            return true;
        }
        // Returning false leaves any other menu item unhandled by this activity.
        return false;
    }

    private void logout(){
        // Preferences are cleared first, then Login is started. finish removes this screen so Back
        // from Login does not return to it.
        myPreference.clear();
        Intent login=new Intent(getApplicationContext(),Login.class);
        Toast.makeText(getApplicationContext(),"!! Logout Successfully !!",Toast.LENGTH_SHORT).show();
        startActivity(login);
        finish();
    }


    //    AsyncTask that loads the complaints handled by this support user....
    @SuppressLint("StaticFieldLeak")
    public class GetComplaintDetailsAgainstSupportIdAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * The SOAP action is the service namespace followed by the method name, matching the
         * namespace used for the request object below.
         */
        private final String SOAP_ACTION = "http://tempuri.org/GetComplaintDetailsAgainstSupportId";
        private final String METHOD_NAME= "GetComplaintDetailsAgainstSupportId";
        /**
         * Status holds the reply's "Header" value, which is returned as the task result whatever
         * its text.
         */
        String result="",Status="";



        @Override
        protected String doInBackground(String... arg) {
            SoapObject request = new SoapObject(
                    "http://tempuri.org/",
                    METHOD_NAME);

            PropertyInfo propertySupportId = new PropertyInfo();
            propertySupportId.setName("SupportId");
            // The support user's uid is sent as a string property named "SupportId".
            propertySupportId.setValue(adminSupportUserBean.getUid());
            propertySupportId.setType(String.class);
            request.addProperty(propertySupportId);


            Log.i("UserIdPassword", METHOD_NAME);
            Log.i("UserIdPassword", request.toString());
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 serialise the envelope in the form .NET ASMX services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(
                    "https://support.example/SupportApp.asmx");
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // The service's response value is converted to a string and parsed as JSON below.
                Object responce = envelope.getResponse();
                result=responce.toString();

                Log.i("UserIdPassword", METHOD_NAME);
                Log.i("UserIdPassword", responce.toString());

                try {
                    JSONObject object=new JSONObject(result);
                    Status=object.getString("Header");
                    // Only a "success" header (in any case) reads "ResultArray". Any other header
                    // is returned unchanged, and sendresponse shows it as a toast.
                    if(Status.equalsIgnoreCase("success")){
                        JSONArray array=object.getJSONArray("ResultArray");
                        for (int i=0;i<array.length();i++){
                            // Each JSON element becomes one bean appended to the shared list on
                            // the background thread. The list is not cleared first, so running the
                            // task again would add the rows a second time.
                            listOfAdminSupportHandleClientComplaintBean.add(new AdminSupportHandleClientComplaintBean(array.getJSONObject(i)));
                        }
                    }
                    return Status;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON or a missing "Header" key yields "Error", which sendresponse
                    // shows as a toast.
                    result="Error";
                }

            } catch (Exception e) {
                e.printStackTrace();
                // A transport or SOAP failure, including a null response, also becomes "Error".
                result="Error";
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
            // An empty result skips sendresponse entirely, including its dialog dismissal.
            if(!result.isEmpty()){
                sendresponse(result);
            }
        }




        //Handles the server response on the UI thread...
        private void sendresponse(String result) {
            // Guards against a dialog that another task has already dismissed.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if(result.equalsIgnoreCase("success")){
                Log.i(TAG, "Data inserted in server database");
                // The rows were appended in doInBackground, so the adapter is told here to redraw
                // on the UI thread.
                adminSupportHandleClientComplaintListAdapter.notifyDataSetChanged();
            }
            else {
                showToast(result);
            }
        }


        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }//inner async task class close here







    //    AsyncTask that toggles the active flag of this support user....
    @SuppressLint("StaticFieldLeak")
    public class ActivateDeactivateSupport extends AsyncTask<String, Void, String> {
        /**
         * Same request pattern as the list task, but the reply carries only a status header.
         */
        private final String SOAP_ACTION = "http://tempuri.org/UpdateActiveDeactiveFlag";
        private final String METHOD_NAME= "UpdateActiveDeactiveFlag";
        String result="",Status="";



        @Override
        protected String doInBackground(String... arg) {
            SoapObject request = new SoapObject(
                    "http://tempuri.org/",
                    METHOD_NAME);

            PropertyInfo propertyUId = new PropertyInfo();
            propertyUId.setName("UId");
            propertyUId.setValue(adminSupportUserBean.getUid());
            propertyUId.setType(String.class);
            request.addProperty(propertyUId);

            PropertyInfo propertyTypeId = new PropertyInfo();
            propertyTypeId.setName("TypeId");
            // TypeId is sent as the fixed string "2" alongside UId.
            propertyTypeId.setValue("2");
            propertyTypeId.setType(String.class);
            request.addProperty(propertyTypeId);

            Log.i("UserIdPassword", "GetComplaintDetailsAgainstSupportId");
            Log.i("UserIdPassword", request.toString());
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(
                    "https://support.example/SupportApp.asmx");
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object responce = envelope.getResponse();
                result=responce.toString();

                Log.i("UserIdPassword", "GetComplaintDetailsAgainstSupportId");
                Log.i("UserIdPassword", responce.toString());

                try {
                    JSONObject object=new JSONObject(result);
                    Status=object.getString("Header");

                    // Only the header text is returned. sendresponse treats "Successfully Update"
                    // (in any case) as success.
                    return Status;
                } catch (JSONException e) {
                    e.printStackTrace();
                    result="Error";
                }

            } catch (Exception e) {
                e.printStackTrace();
                result="Error";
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
            if(!result.isEmpty()){
                sendresponse(result);
            }
        }




        //Handles the server response on the UI thread...
        private void sendresponse(String result) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if(result.equalsIgnoreCase("Successfully Update")){
                Log.i(TAG, "Data inserted in server database");
                // Flips the local flag so later menu rebuilds match the title already flipped on
                // tap. "True" (in any case) becomes "False", and any other value becomes "True".
                adminSupportUserBean.setActiveDeactiveFlag(adminSupportUserBean.getActiveDeactiveFlag().equalsIgnoreCase("True") ? "False" : "True");
                showToast(result);
            }
            else {
                // the menu title flipped on the tap: show the state the server kept
                invalidateOptionsMenu();
                // Shows the server's header text, or "Error" after a parse or transport failure.
                showToast(result);
            }
        }


        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }//inner async task class close here







    //    AsyncTask that loads the total, solved and pending complaint counts....
    @SuppressLint("StaticFieldLeak")
    public class GetTotalComplaintsAndStatusAgainstSupportIdAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Fetches the three counts shown on the clickable labels for this support user.
         */
        private final String SOAP_ACTION = "http://tempuri.org/GetTotalComplaintsAndStatusAgainstSupportId";
        private final String METHOD_NAME= "GetTotalComplaintsAndStatusAgainstSupportId";
        String result="",Status="";



        @Override
        protected String doInBackground(String... arg) {
            SoapObject request = new SoapObject(
                    "http://tempuri.org/",
                    METHOD_NAME);

            PropertyInfo propertySupportId = new PropertyInfo();
            propertySupportId.setName("SupportId");
            propertySupportId.setValue(adminSupportUserBean.getUid());
            propertySupportId.setType(String.class);
            request.addProperty(propertySupportId);


            Log.i("UserIdPassword", METHOD_NAME);
            Log.i("UserIdPassword", request.toString());
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(
                    "https://support.example/SupportApp.asmx");
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object responce = envelope.getResponse();
                result=responce.toString();

                Log.i("UserIdPassword", METHOD_NAME);
                Log.i("UserIdPassword", responce.toString());

                try {
                    JSONObject object=new JSONObject(result);
                    Status=object.getString("Header");
                    if(Status.equalsIgnoreCase("success")){
                        JSONArray array=object.getJSONArray("ResultArray");
                        // Only the first element is read. An empty "ResultArray" makes
                        // getJSONObject(0) throw JSONException, and the task then returns "Error".
                        JSONObject jsonObject=array.getJSONObject(0);
                        // Stored in outer fields instead of set on the views here, because views
                        // may only be touched on the UI thread in sendresponse.
                        totalComplaintNo=jsonObject.getString("TotalComplaint");
                        solveNo=jsonObject.getString("Solved");
                        unSolveNo=jsonObject.getString("Pending");
                    }
                    return Status;
                } catch (JSONException e) {
                    e.printStackTrace();
                    result="Error";
                }

            } catch (Exception e) {
                e.printStackTrace();
                result="Error";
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
            if(!result.isEmpty()){
                sendresponse(result);
            }
        }




        //Handles the server response on the UI thread...
        private void sendresponse(String result) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if(result.equalsIgnoreCase("success")){
                Log.i(TAG, "Data inserted in server database");
                // The count labels show the numbers returned by the server, and they are also the
                // tap targets that set complaintStatus.
                tvTotalComplaint.setText(totalComplaintNo);
                tvSolve.setText(solveNo);
                tvUnSolve.setText(unSolveNo);
            }
            else {
                // The labels keep their layout text when the header is not success or parsing
                // fails.
                showToast(result);
            }
        }


        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }//inner async task class close here
}//main class close here
