/*
 * Collects a name, a contact number and a suggestion, and posts them with the stored user id to a
 * SOAP web service. onCreate fills the name and contact fields from MyPreference and wires the
 * submit button to sentToServer, which checks the three fields and then starts
 * SuggestionAsyncTask. The task shows a shared progress dialog and calls the service off the main
 * thread. Back on the main thread, it dismisses the dialog and either closes the screen on success
 * or shows the server's reply as a toast.
 */
package com.zenreno.bmssupport;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenreno.bmssupport.database.MyPreference;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SuggestionActivity extends AppCompatActivity {

    EditText etName;
    EditText etContact;
    EditText etSuggestion;
    Button btnSubmit;
    MyPreference myPreference;
    /**
     * Built once in onCreate and reused by every task run. It cannot be cancelled, so the user
     * waits until sendresponse dismisses it.
     */
    private ProgressDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        // Supplies the saved name and mobile number as defaults, and later the user id that is
        // sent as ClientId.
        myPreference = new MyPreference(getApplicationContext());
        etName = findViewById(R.id.etName);
        etName.setText(myPreference.getName());

        etContact = findViewById(R.id.etContact);
        etContact.setText(myPreference.getMOBILE_NUMBER());

        etSuggestion = findViewById(R.id.etSuggestion);
        btnSubmit = findViewById(R.id.btnSubmit);

        dialog = new ProgressDialog(this);
        dialog.setMessage("Please Wait");
        dialog.setCancelable(false);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sentToServer();
            }
        });
    }

    /**
     * Fields are checked in the order name, contact, suggestion. The first field that is blank
     * after trimming gets an error and stops the submit, so "   " counts as empty. Each field that
     * passes has any earlier error cleared.
     */
    private void sentToServer() {

        if (etName.getText().toString().trim().isEmpty()) {
            etName.setError("Enter Name");
            return;
        } else {
            etName.setError(null);
        }

        if (etContact.getText().toString().trim().isEmpty()) {
            etContact.setError("Enter Contact No.");
            return;
        } else {
            etContact.setError(null);
        }

        if (etSuggestion.getText().toString().trim().isEmpty()) {
            etSuggestion.setError("Enter Suggestion");
            return;
        } else {
            etSuggestion.setError(null);
        }

        // Each tap that passes validation starts a new task instance; AsyncTask objects can run
        // only once.
        new SuggestionAsyncTask()
                .execute();
    }

    void showToast(String message) {
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    @SuppressLint("StaticFieldLeak")
    public class SuggestionAsyncTask extends AsyncTask<String, Void, String> {
        private final String SOAP_ACTION = "http://tempuri.org/SuggestionForm";
        private final String METHOD_NAME = "SuggestionForm";
        String result = "";
        String Status;

        @Override
        protected String doInBackground(String... strings) {
            // Four properties are added in the order ClientId, Name, Suggestion, ContactNo. Each
            // is typed as a string, and the last three come from the trimmed field text.
            SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);

            PropertyInfo propertyInfo1 = new PropertyInfo();
            propertyInfo1.setName("ClientId");
            propertyInfo1.setValue(myPreference.getUId());
            propertyInfo1.setType(String.class);
            request.addProperty(propertyInfo1);

            PropertyInfo propertyInfo2 = new PropertyInfo();
            propertyInfo2.setName("Name");
            propertyInfo2.setValue(etName.getText().toString().trim());
            propertyInfo2.setType(String.class);
            request.addProperty(propertyInfo2);

            PropertyInfo propertyInfo3 = new PropertyInfo();
            propertyInfo3.setName("Suggestion");
            propertyInfo3.setValue(etSuggestion.getText().toString().trim());
            propertyInfo3.setType(String.class);
            request.addProperty(propertyInfo3);

            PropertyInfo propertyInfo4 = new PropertyInfo();
            propertyInfo4.setName("ContactNo");
            propertyInfo4.setValue(etContact.getText().toString().trim());
            propertyInfo4.setType(String.class);
            request.addProperty(propertyInfo4);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // SOAP 1.1 with dotNet set formats the request the way ASP.NET web services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE httpTransportSE = new HttpTransportSE("https://support.example/SupportApp.asmx");
            try {
                httpTransportSE.call(SOAP_ACTION, envelope);
                // The response is parsed as JSON, and its "Header" value becomes the status passed
                // to onPostExecute. For example, {"Header":"Success"} makes the task return
                // "Success".
                result = envelope.getResponse().toString();
                try {
                    JSONObject jObj = new JSONObject(result);
                    Status = jObj.getString("Header");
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
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground starts, so the dialog is already
            // showing while the request is built.
            dialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only a non-empty status is handled, so both "Error" and any Header text from the
            // server reach sendresponse.
            if (!result.isEmpty()) {
                sendresponse(result);
            }
        }

        /**
         * Dismisses the dialog first, so it closes whichever branch follows.
         */
        private void sendresponse(String result) {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            // The match ignores case, so "Success" and "SUCCESS" both show a short toast and close
            // the screen. Any other status, including "Error", is shown as a long toast and the
            // form stays filled in for another try.
            if (result.equalsIgnoreCase("success")) {
                Toast.makeText(SuggestionActivity.this, "Suggestion Sent Successfully", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                showToast(result);
            }
        }
    }
}
