/*
 * Shows one support member's attendance records; the member's id comes from the "SupportID" intent
 * extra. onCreate wires a RecyclerView to an adapter over an initially empty list and starts
 * GetAttendanceDetailsAgainstSupportIdAsyncTask. That task queries the web service in the
 * background and builds the beans into its own list. On the UI thread, a "success" Header replaces
 * the shown list with those beans and refreshes the adapter; any other outcome becomes a toast.
 */
package com.zenreno.bmssupport;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.bmssupport.adaptor.SupportAttendenceAdaptor;
import com.zenreno.bmssupport.beans.SupportAttendenceBean;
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
 * The check-ins and check-outs of one support member, for the admin.
 */
public class ViewAttendenceActivity extends AppCompatActivity {

    String supportId;
    RecyclerView recyclerView;
    /**
     * Handed to the adapter in onCreate and afterwards updated only in place, by clear and addAll
     * followed by notifyDataSetChanged.
     */
    List<SupportAttendenceBean> listOfSupportAttendenceBean;
    SupportAttendenceAdaptor supportAttendenceAdaptor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_attendence);

        // getStringExtra returns null when the extra is absent, and the value is sent as it is.
        supportId = getIntent().getStringExtra("SupportID");
        listOfSupportAttendenceBean = new ArrayList<>();

        recyclerView = findViewById(R.id.recycler_view_attendence);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setHasFixedSize(true);
        supportAttendenceAdaptor = new SupportAttendenceAdaptor(getApplicationContext(),
                ViewAttendenceActivity.this, listOfSupportAttendenceBean);
        recyclerView.setAdapter(supportAttendenceAdaptor);

        new GetAttendanceDetailsAgainstSupportIdAsyncTask().execute();
    }

    void showToast(String msg) {
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    //    AsyncTask that loads the attendance records of this support member....
    @SuppressLint("StaticFieldLeak")
    public class GetAttendanceDetailsAgainstSupportIdAsyncTask extends AsyncTask<String, Void, String> {
        private final String SOAP_ACTION = "http://tempuri.org/GetAttendanceDetailsAgainstSupportId";
        private final String METHOD_NAME = "GetAttendanceDetailsAgainstSupportId";
        String result = "", Status = "";
        /**
         * Built on the background thread and moved into the shown list only in sendresponse, on
         * the UI thread.
         */
        List<SupportAttendenceBean> loaded = new ArrayList<>();
        private ProgressDialog dialog = null;

        @Override
        protected String doInBackground(String... arg) {
            SoapObject request = new SoapObject(
                    "http://tempuri.org/",
                    METHOD_NAME);

            PropertyInfo propertySupportId = new PropertyInfo();
            propertySupportId.setName("SupportId");
            propertySupportId.setValue(supportId);
            propertySupportId.setType(String.class);
            request.addProperty(propertySupportId);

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
                    // On any other Header, loaded stays empty and the Header itself is returned to
                    // be shown as a toast.
                    if (Status.equalsIgnoreCase("success")) {
                        JSONArray array = object.getJSONArray("ResultArray");
                        for (int i = 0; i < array.length(); i++) {
                            // Each element goes through SupportAttendenceBean's JSONObject
                            // constructor; an element that is not an object throws JSONException,
                            // and the whole result becomes "Error".
                            loaded.add(new SupportAttendenceBean(array.getJSONObject(i)));
                        }
                    }
                    // Returns the Header for every reply that parses as JSON, whether or not it
                    // reads success.
                    return Status;
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = "Error";
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Both failure paths set "Error", which is not empty, so sendresponse shows it as
                // a toast.
                result = "Error";
            }
            return result;
        }//do in back ground close here


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(ViewAttendenceActivity.this);
            dialog.setMessage("Please Wait");
            dialog.setCancelable(false);
            dialog.show();
        }//on pre execute close here


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (!result.isEmpty()) {
                sendresponse(result);
            } else {
                showToast("Error");
            }
        }


        //Handles the server response on the UI thread...
        private void sendresponse(String result) {
            // The comparison ignores case; the previous rows are cleared before the new ones are
            // added, so a reload never duplicates records.
            if (result.equalsIgnoreCase("success")) {
                listOfSupportAttendenceBean.clear();
                listOfSupportAttendenceBean.addAll(loaded);
                supportAttendenceAdaptor.notifyDataSetChanged();
            } else {
                showToast(result);
            }
        }
    }//inner async task class close here
}
