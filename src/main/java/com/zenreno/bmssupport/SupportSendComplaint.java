/*
 * Shows a chat thread between the logged-in support user and another support user, whose id and
 * name arrive in the launching Intent, and lets the user add messages to it. GetMessagesAgainstId
 * loads the thread from a SOAP service when the screen opens, after every send attempt and when
 * the refresh menu item is chosen. Each successful load replaces the contents of the list backing
 * the RecyclerView on the main thread. Sending goes through SupportComplaintAsyncTask, which posts
 * the trimmed text with the sender id from MyPreference, the receiver id from the Intent and the
 * screen's date, then starts a reload whatever the outcome.
 */
package com.zenreno.bmssupport;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.bmssupport.adaptor.ListPopupWindowAdapterForAdmin;
import com.zenreno.bmssupport.adaptor.SupportToSupportMessageAdapter;
import com.zenreno.bmssupport.beans.SupportToSupportMessageBean;
import com.zenreno.bmssupport.database.MyPreference;
import com.zenreno.bmssupport.interfaces.CommonConstant;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SupportSendComplaint extends AppCompatActivity {

    /**
     * Created fresh on each send tap and shown by SupportComplaintAsyncTask, so that task must be
     * started only from the click handler, after this dialog exists.
     */
    private ProgressDialog dialog = null;

    ImageView btnSave;
    EditText etComplaint;
    ImageView imgAttach;

    RecyclerView recyclerView;
    /**
     * Backing list shared with the adapter. It is cleared and refilled only on the main thread, in
     * GetMessagesAgainstId.sendresponse.
     */
    List<SupportToSupportMessageBean> supportToSupportMessageBeanList;
    SupportToSupportMessageAdapter supportToSupportMessageAdapter;
    /**
     * Set once in onCreate in yyyy/MM/dd form and sent as EntryDate with each message.
     */
    String currentDate;
    List<String> listofAdmin;
    List<String> listofAdminIDS;
    String selectedAdminID;

    ListPopupWindowAdapterForAdmin adapterForAdmin;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String getIntentUserName;
    String getIntentUserId;

    byte[] bytes;
    String ret;
    File myFile;
    Uri uri;
    String line = null;
    String strAttachmentCoded = "";
    String uriString;
    private static final int PICKFILE_RESULT_CODE = 1;
    public static final int RESULT_OK = -1;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_send_complaint);
        etComplaint = findViewById(R.id.custom_etComplaint);
        btnSave = findViewById(R.id.imageSave);
        imgAttach = findViewById(R.id.imgAttach);
        imgAttach.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.rcyclerViewForComments);

        supportToSupportMessageBeanList = new ArrayList<>();
        listofAdmin = new ArrayList<>();
        listofAdminIDS = new ArrayList<>();

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();

        Intent intent = getIntent();
        getIntentUserName = intent.getStringExtra("USER_NAME");
        // The id of the other support user, read from the "user_id" extra. It is used as
        // ReceiverSupportId in both the send and load requests.
        getIntentUserId = intent.getStringExtra("user_id");
        getSupportActionBar().setTitle(getIntentUserName);

        currentDate = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date());

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tap builds a new dialog that cannot be cancelled and replaces the one in
                // the activity field that the send task shows.
                dialog = new ProgressDialog(SupportSendComplaint.this);
                dialog.setMessage("Please Wait");
                dialog.setCancelable(false);

                // A blank or whitespace-only message gets an error on the field and sends nothing.
                if (etComplaint.getText().toString().trim().equals("")) {
                    etComplaint.setError("Type Message");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        MyPreference myPreference = new MyPreference(SupportSendComplaint.this);
                        jsonObject.put("SenderSupportId", myPreference.getUId());
                        jsonObject.put("ReceiverSupportId", "6");
                        jsonObject.put("Message", etComplaint.getText().toString().trim());
                        jsonObject.put("EntryDate", currentDate);

                        // The task reads the message text from the field itself in doInBackground.
                        new SupportComplaintAsyncTask().execute();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // First load of the thread, started as soon as the screen is built.
        new GetMessagesAgainstId().execute();
    }

    /**
     * Called after each successful load. It builds a new adapter over the shared list and scrolls
     * to the last position, so the newest message is in view.
     */
    private void initRecyclerView1() {
        recyclerView = findViewById(R.id.rcyclerViewForComments);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        supportToSupportMessageAdapter = new SupportToSupportMessageAdapter(this, this, supportToSupportMessageBeanList);
        recyclerView.setAdapter(supportToSupportMessageAdapter);
        recyclerView.scrollToPosition(supportToSupportMessageAdapter.getItemCount() - 1);

    }

    /**
     * The result depends on how the call ends: "" when the call throws, the raw response text when
     * it is not JSON with a "Header" key, and otherwise the Header value itself.
     */
    public class SupportComplaintAsyncTask extends AsyncTask<String, Void, String> {

        private final String SOAP_ACTION = "http://tempuri.org/SaveSupportToSupportConversation";
        private final String METHOD_NAME = "SaveSupportToSupportConversation";
        String result = "";
        String Status;
        JSONObject jsonObject;

        @Override
        protected String doInBackground(String... strings) {
            // Four properties are sent as strings: SenderSupportId, ReceiverSupportId, Message and
            // EntryDate.
            SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);

            PropertyInfo propertyInfo2 = new PropertyInfo();
            propertyInfo2.setName("SenderSupportId");
            propertyInfo2.setValue(new MyPreference(SupportSendComplaint.this).getUId());
            propertyInfo2.setType(String.class);
            request.addProperty(propertyInfo2);

            PropertyInfo propertyInfo22 = new PropertyInfo();
            propertyInfo22.setName("ReceiverSupportId");
            propertyInfo22.setValue(getIntentUserId);
            propertyInfo22.setType(String.class);
            request.addProperty(propertyInfo22);

            PropertyInfo propertyInfo3 = new PropertyInfo();
            propertyInfo3.setName("Message");
            propertyInfo3.setValue(etComplaint.getText().toString().trim());
            propertyInfo3.setType(String.class);
            request.addProperty(propertyInfo3);

            PropertyInfo propertyInfo4 = new PropertyInfo();
            propertyInfo4.setName("EntryDate");
            propertyInfo4.setValue(currentDate);
            propertyInfo4.setType(String.class);
            request.addProperty(propertyInfo4);

            SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapSerializationEnvelope.dotNet = true;
            soapSerializationEnvelope.setOutputSoapObject(request);
            HttpTransportSE httpTransportSE = new HttpTransportSE("https://support.example/SupportApp.asmx");

            try {
                // A network or SOAP failure jumps to the outer catch with result still empty, and
                // onPostExecute reports that as "Error".
                httpTransportSE.call(SOAP_ACTION, soapSerializationEnvelope);
                result = soapSerializationEnvelope.getResponse().toString();
                try {
                    jsonObject = new JSONObject(result);
                    Status = jsonObject.getString("Header");

                    if (Status.equalsIgnoreCase("success")) {
                        result = "200";
                    }
                    return Status;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An empty result means the call itself failed, so the dialog is closed here and a
            // generic toast is shown.
            if (!result.isEmpty()) {
                sendresponse(result);
            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                showToast("Error");
            }
        }

        private void sendresponse(String result) {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            // Only a case-insensitive "success" clears the input. Any other text, such as a
            // non-JSON reply, is shown as a toast and the typed message is kept.
            if (result.equalsIgnoreCase("success")) {
                Log.i("ContentValues", "Data inserted in server database");
                etComplaint.setText(null);
            } else {
                showToast(result);
            }

            // Reloads the thread after every non-empty outcome so the list reflects what the
            // server stored.
            new GetMessagesAgainstId().execute();
        }



        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Long toast centred vertically, matching the activity's own showToast.
         */
        void showToast(String message) {
            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
            toast.setDuration(Toast.LENGTH_LONG);

            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

            toast.show();
        }
    }

    void showToast(String message) {
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.setDuration(Toast.LENGTH_LONG);

        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

        toast.show();
    }

    @SuppressLint("StaticFieldLeak")
    private class GetMessagesAgainstId extends AsyncTask<String, Void, String> {

        private final String SOAP_ACTION = "http://tempuri.org/GetSupportToSupportConversationDetails";
        private final String OPERATION_NAME = "GetSupportToSupportConversationDetails";
        String result = "";
        String Status;
        private ProgressDialog dialog = null;
        // Filled off the main thread, handed to the adapter's list on it
        final List<SupportToSupportMessageBean> loaded = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {
            SoapObject request = new SoapObject("http://tempuri.org/", OPERATION_NAME);

            PropertyInfo propertyInfo1 = new PropertyInfo();
            propertyInfo1.setName("ReceiverSupportId");
            propertyInfo1.setValue(getIntentUserId);
            propertyInfo1.setType(String.class);
            request.addProperty(propertyInfo1);

            PropertyInfo propertyInfo2 = new PropertyInfo();
            propertyInfo2.setName("SenderSupportId");
            propertyInfo2.setValue(new MyPreference(SupportSendComplaint.this).getUId());
            propertyInfo2.setType(String.class);
            request.addProperty(propertyInfo2);

            // Same SOAP 1.1, ASP.NET-style envelope as the send task, carrying ReceiverSupportId
            // and then SenderSupportId as strings.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            // Unlike the send task, this transport is given CommonConstant.DEFAULT_TIMEOUT.
            HttpTransportSE httpTransport = new HttpTransportSE("https://support.example/SupportApp.asmx", CommonConstant.DEFAULT_TIMEOUT);

            try {
                httpTransport.call(SOAP_ACTION, envelope);
                result = envelope.getResponse().toString();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Status = jsonObject.getString("Header");

                    // Compared ignoring case. Any other Header value becomes the result and is
                    // shown as a toast.
                    if (Status.equalsIgnoreCase("Success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("ResultArray");
                        loaded.clear();

                        // Each element is parsed on its own, so one that the bean constructor
                        // rejects is logged and skipped. Three elements with one bad entry yield
                        // two messages.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                loaded.add(new SupportToSupportMessageBean(jsonArray.getJSONObject(i)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // "200" is the marker sendresponse checks for. It is also set for an empty
                        // array, which then empties the list on screen.
                        result = "200";
                    } else {
                        result = Status;
                    }

                } catch (JSONException e) {
                    // Text that is not valid JSON leaves result as the raw response, which is
                    // later shown as a toast.
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(SupportSendComplaint.this);
            dialog.setMessage("Please Wait");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            {
                // Dismissed before the result is handled, so sendresponse's own check finds it
                // already closed.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            if (!result.isEmpty()) {
                sendresponse(result);
            } else {
                showToast("Error");
            }
        }

        private void sendresponse(String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Only on "200" is the shared list swapped for the parsed messages and the
            // RecyclerView rebuilt. Any other result leaves the previous messages on screen.
            if (result.equalsIgnoreCase("200")) {
                supportToSupportMessageBeanList.clear();
                supportToSupportMessageBeanList.addAll(loaded);
                initRecyclerView1();
            } else {
                showToast(result);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Inflates the menu that contains the refresh item handled below.
        menuInflater.inflate(R.menu.menu_for_refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                // Manual refresh builds a new load task, because each AsyncTask instance can
                // execute only once.
                new GetMessagesAgainstId().execute();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
