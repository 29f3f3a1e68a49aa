/*
 * Fetches the name and URL of the file attached to one conversation from a SOAP service, shows the
 * name, and opens the URL when the name is tapped. The conversation id comes from the launching
 * intent, and an AsyncTask starts in onCreate. The task stores the name and URL in activity
 * fields, so a tap before it finishes has no URL to open.
 */
package com.zenreno.bmssupport;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenreno.bmssupport.interfaces.CommonConstant;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class FileNameViewActivity extends AppCompatActivity {

    TextView fileName;
    String conversationid;
    String strFileName;
    String fileUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_name_view);

        fileName = findViewById(R.id.fileName);
        // Sent as the "ConversationId" parameter; it is null when the extra is missing.
        conversationid = getIntent().getStringExtra("conversationId");
        fileName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from parsing the URL or starting the viewer is swallowed, so a
                // failed tap does nothing visible.
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fileUrl));
                    startActivity(browserIntent);
                } catch (Exception ex) {

                }
            }
        });

        // The lookup starts as soon as the layout is set, with no user action.
        new getFileNameAndPath().execute();
    }

    @SuppressLint("StaticFieldLeak")
    private class getFileNameAndPath extends AsyncTask<String, Void, String> {
        private final String OPERATION_NAME = "GetAdminToSupportDetailsFile";
        private final String SOAP_ACTION = "http://tempuri.org/GetAdminToSupportDetailsFile";
        String result = "";
        String Status;


        private ProgressDialog dialog;

        private getFileNameAndPath() {
            dialog = null;
        }

        @Override
        protected String doInBackground(String... strings) {
            SoapObject request = new SoapObject("http://tempuri.org/", OPERATION_NAME);
            PropertyInfo conversationIdInfo = new PropertyInfo();
            conversationIdInfo.setName("ConversationId");
            conversationIdInfo.setValue(conversationid);
            conversationIdInfo.setType(String.class);
            request.addProperty(conversationIdInfo);
            Log.i("UserId  ", "v = GetAdminToSupportDetails");
            Log.i("UserId  ", "v = ");


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://service.example/SupportApp.asmx", CommonConstant.DEFAULT_TIMEOUT);

            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object response = envelope.getResponse();
                result = response.toString();

                Log.i("UserId  ", "v = GetAdminToSupportDetails");
                Log.i("#", response.toString());

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Status = jsonObject.getString("Header");

                    // Only the first entry of "ResultArray" is used, so any further files are
                    // ignored.
                    if (Status.equalsIgnoreCase("Success")) {
                        JSONArray jsonArrayResult = jsonObject.getJSONArray("ResultArray");
                        JSONObject jsonObjectResult = jsonArrayResult.getJSONObject(0);
                        strFileName = jsonObjectResult.getString("FileName");
                        fileUrl = jsonObjectResult.getString("File");
                        // "200" is an internal marker that sendresponse checks for; it replaces
                        // the JSON text once the fields are filled.
                        result="200";
                    } else {
                        result=Status;
                    }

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
            // The dialog is created here and not in the constructor, which only sets it to null.
            dialog = new ProgressDialog(FileNameViewActivity.this);
            dialog.setMessage("Please Wait");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // An empty result means the call failed, so the same "Error" toast is shown as for a
            // non-success header.
            if (!s.isEmpty()) {
                sendresponse(s);
            } else {
                showToast("Error");
            }
        }

        private void sendresponse(String status) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Any status other than "200" shows "Error", including a raw non-JSON reply.
            if (status.equalsIgnoreCase("200")) {
                fileName.setText(strFileName);
            } else {
                showToast("Error");
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    void showToast(String message) {
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }
}
