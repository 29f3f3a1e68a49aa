/*
 * Lets a support member write a message and send it to one chosen admin or to every admin.
 * onCreate seeds two parallel recipient lists with "All" and starts GetAdminListAgainstTypeId,
 * which fetches members of type 1 and, on the UI thread, appends their names and ids and builds a
 * comma-joined id string. Tapping the recipient field opens a popup over those lists that records
 * the picked id. Tapping send checks that the message is not blank, builds the request JSON and
 * runs SupportMessageToAdmin, which closes the screen when the server's Header is "success". Both
 * tasks share one progress dialog.
 */
package com.zenreno.bmssupport;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ListPopupWindow;

import com.zenreno.bmssupport.adaptor.ListPopupWindowAdapterForAdmin;
import com.zenreno.bmssupport.database.MyPreference;
import com.zenreno.bmssupport.interfaces.CommonConstant;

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

/**
 * A support member's message to one admin or to all admins.
 */
public class SupportToAdminSendComplaint extends AppCompatActivity {

    EditText etAdmin, etComplaint;
    Button btnSend;
    ListPopupWindow popupWindow;
    ListPopupWindowAdapterForAdmin adapterForAdmin;
    // parallel lists: index 0 is "All" with id ""
    List<String> listofAdmin, listofAdminIDS;
    /**
     * Comma-joined UIds of every fetched admin, for example "4,7,9". It stays "" until the fetch
     * succeeds, so choosing "All" before then sends an empty ReceiverId.
     */
    String adminIds = "";
    /**
     * The UId picked in the popup. It is "" before any pick and when "All" is picked, and
     * sendMethod replaces it with adminIds when the field reads "All".
     */
    String selectedAdminID = "";
    /**
     * Formatted once in onCreate as yyyy-MM-dd and not refreshed before sending.
     */
    String currentDate;
    /**
     * Shared by both tasks: built in onCreate, shown in each onPreExecute and dismissed in each
     * onPostExecute.
     */
    private ProgressDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_to_admin_send_complaint);

        etAdmin = findViewById(R.id.etAdmin);
        etComplaint = findViewById(R.id.etComplaint);
        btnSend = findViewById(R.id.btnSend);

        currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

        listofAdmin = new ArrayList<>();
        listofAdminIDS = new ArrayList<>();
        // Index 0 is "All" with an empty id, so popup position 0 maps to "".
        listofAdmin.add("All");
        listofAdminIDS.add("");

        dialog = new ProgressDialog(this);
        dialog.setMessage("Please Wait");
        dialog.setCancelable(false);

        etAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is rebuilt on every tap over the same lists, so a tap made after the
                // fetch finishes also shows the admins.
                showListPopupWindow(etAdmin, listofAdmin, listofAdminIDS);
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The blank check trims the text, but the message is sent untrimmed.
                if (etComplaint.getText().toString().trim().isEmpty()) {
                    etComplaint.setError("Enter Message");
                } else {
                    sendMethod();
                }
            }
        });

        // Started after the dialog is built, because the task's onPreExecute shows it.
        new GetAdminListAgainstTypeId().execute();
    }

    private void showListPopupWindow(View anchor, List<String> listofAdmin, List<String> listofAdminIDS) {
        final EditText editText = (EditText) anchor;

        // An open popup is closed before a new one replaces it, so only one is ever shown.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        popupWindow = new ListPopupWindow(this);
        adapterForAdmin = new ListPopupWindowAdapterForAdmin(this, listofAdmin, listofAdminIDS);
        popupWindow.setAnchorView(anchor);
        popupWindow.setAdapter(adapterForAdmin);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem gives the display name; getItemID gives the UId at the same position in
                // listofAdminIDS.
                String str = adapterForAdmin.getItem(position);
                editText.setText(str);
                selectedAdminID = adapterForAdmin.getItemID(position);
                popupWindow.dismiss();
            }
        });
        popupWindow.show();
    }

    /**
     * Builds the same JSON SupportDashBoard sends to SaveSupportToAdminDetails; "All" sends to the
     * comma-joined ids of every admin.
     */
    private void sendMethod() {
        // The choice rests on the field's text, not on the popup position: a text of "All" sends
        // the comma list of every admin id.
        if (etAdmin.getText().toString().equals("All")) {
            selectedAdminID = adminIds;
        }
        JSONArray jsonArray = new JSONArray();
        try {
            // Produces
            // {"CommonConversationWithAdminDetails":[{"SenderId":…,"Message":…,"ReceiverId":…,"EntryDate":"yyyy-MM-dd"}],"FileDetails":[]},
            // with exactly one message entry.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("SenderId", new MyPreference(this).getUId());
            jsonObject.put("Message", etComplaint.getText().toString());
            jsonObject.put("ReceiverId", selectedAdminID);
            jsonObject.put("EntryDate", currentDate);
            jsonArray.put(jsonObject);
            // FileDetails is always sent as an empty array from this screen.
            JSONArray jsonArrayFile = new JSONArray();
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("CommonConversationWithAdminDetails", jsonArray);
            jsonObject1.put("FileDetails", jsonArrayFile);
            new SupportMessageToAdmin(jsonObject1).execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void showToast(String msg) {
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    @SuppressLint("StaticFieldLeak")
    public class SupportMessageToAdmin extends AsyncTask<String, Void, String> {

        private final String SOAP_ACTION = "http://tempuri.org/SaveSupportToAdminDetails";
        private final String OPERATION_NAME = "SaveSupportToAdminDetails";
        /**
         * Stays "" when the call throws, which onPostExecute shows as "Error".
         */
        String result = "";
        String Status;
        JSONObject jsonObject;

        public SupportMessageToAdmin(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        @Override
        protected String doInBackground(String... param) {
            SoapObject request = new SoapObject("http://tempuri.org/", OPERATION_NAME);
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("JsonObject");
            // The whole JSON payload travels as a single string property named JsonObject.
            propertyInfo.setValue(jsonObject.toString());
            propertyInfo.setType(String.class);
            request.addProperty(propertyInfo);
            Log.i("UserIdPassword", OPERATION_NAME);
            Log.i("UserIdPassword", request.toString());
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://support.example/SupportApp.asmx", CommonConstant.DEFAULT_TIMEOUT);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object response = envelope.getResponse();
                result = response.toString();
                Log.i("UserIdPassword", OPERATION_NAME);
                Log.i("UserIdPassword", response.toString());
                try {
                    JSONObject jsonObject1 = new JSONObject(result);
                    Status = jsonObject1.getString("Header");
                    // Returns the Header as it is, for example "Success"; a reply that is not JSON
                    // falls through and returns the raw response text, which is then shown as a
                    // toast.
                    return Status;
                } catch (JSONException ex) {
                    ex.printStackTrace();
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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (!s.isEmpty()) {
                sendresponse(s);
            } else {
                showToast("Error");
            }
        }

        private void sendresponse(String s) {
            // The match ignores letter case, so "Success" counts; the toast appears and then
            // finish closes the screen.
            if (s.equalsIgnoreCase("success")) {
                showToast("Message Sent Successfully");
                finish();
            } else
                showToast(s);
        }
    }

    /**
     * Fetches the member list for a type id and hands it to the activity's recipient lists.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetAdminListAgainstTypeId extends AsyncTask<String, Void, String> {

        private final String SOAP_ACTION = "http://tempuri.org/GetMemberListAgainstTypeId";
        private final String OPERATION_NAME = "GetMemberListAgainstTypeId";
        String result = "";
        String Status;
        /**
         * Filled on the background thread and copied into the activity's lists only in
         * sendresponse, on the UI thread.
         */
        List<String> names = new ArrayList<>();
        List<String> ids = new ArrayList<>();

        @Override
        protected String doInBackground(String... param) {
            SoapObject request = new SoapObject("http://tempuri.org/", OPERATION_NAME);
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("TypeId");
            // "1" is the admin type, matching the mapping in Login.openDashBoard.
            propertyInfo.setValue("1");
            propertyInfo.setType(String.class);
            request.addProperty(propertyInfo);
            Log.i("UserId  ", "v = " + OPERATION_NAME);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://support.example/SupportApp.asmx", CommonConstant.DEFAULT_TIMEOUT);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object response = envelope.getResponse();
                result = response.toString();
                Log.i("UserId  ", "v = " + OPERATION_NAME);
                Log.i("#", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Status = jsonObject.getString("Header");
                    if (Status.equalsIgnoreCase("Success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("ResultArray");
                        // Each entry has its own try block, so an entry missing Name or UId is
                        // skipped on its own. Both getString calls come before either add, so
                        // names and ids always stay the same length.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                String name = jsonObject1.getString("Name");
                                String uid = jsonObject1.getString("UId");
                                names.add(name);
                                ids.add(uid);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // Local success marker checked in sendresponse.
                        result = "200";
                    } else {
                        result = Status;
                    }
                } catch (JSONException ex) {
                    // For a reply that is not JSON, result keeps the raw text, and that text is
                    // shown as a toast.
                    ex.printStackTrace();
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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (!s.isEmpty()) {
                sendresponse(s);
            } else {
                showToast("Error");
            }
        }

        private void sendresponse(String s) {
            if (s.equalsIgnoreCase("200")) {
                // Filled on the UI thread; index 0 stays "All".
                listofAdmin.addAll(names);
                listofAdminIDS.addAll(ids);
                // Puts a comma before every id except the first, so ids ["4","7"] become "4,7",
                // and an empty list gives "".
                StringBuilder joined = new StringBuilder();
                for (String id : ids) {
                    if (joined.length() > 0) {
                        joined.append(",");
                    }
                    joined.append(id);
                }
                adminIds = joined.toString();
            } else {
                showToast(s);
            }
        }
    }
}
