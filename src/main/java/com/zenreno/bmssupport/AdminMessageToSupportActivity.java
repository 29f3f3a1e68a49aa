/*
 * Lets an admin write a message to one support member or to all of them, optionally with an
 * attached file, and sends it to a SOAP web service. On creation the sender name is filled from
 * preferences, the supporter lists are seeded with an "All" entry, and GetMemberListAgainstTypeId
 * appends the members returned by the server. Tapping the support field opens a popup that sets
 * the field text and selectedSupporterID, and picking a file reads and Base64-encodes it into
 * strAttachmentCoded. Save builds one JSON payload from these fields and passes it to
 * AdminMessageToSupport, which posts it and toasts the reply.
 */
package com.zenreno.bmssupport;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ListPopupWindow;

import com.zenreno.bmssupport.adaptor.ListPopupWindowAdapterForSupport;
import com.zenreno.bmssupport.beans.SupportNameAndEmailBean;
import com.zenreno.bmssupport.database.MyPreference;
import com.zenreno.bmssupport.interfaces.CommonConstant;
import com.zenreno.bmssupport.uploading.FilePath;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AdminMessageToSupportActivity extends AppCompatActivity {
    /**
     * Same value, -1, that a successful activity result carries; onActivityResult compares against
     * this field.
     */
    public static final int RESULT_OK = -1;
    Button btnSave;
    EditText etUserName;
    EditText etMessage;
    EditText etSupport;
    Uri uri;
    Button buttonChoose;
    private static final int PICKFILE_RESULT_CODE = 1;
    String uriString;
    String ret;
    File myFile;
    /**
     * Raw contents of the most recently picked file as returned by getBytes; replaced on every
     * successful pick.
     */
    byte[] bytes;
    TextView tvFileName;
    /**
     * Base64 text of the picked file; empty means no attachment, and Save then sends an empty
     * FileDetails array.
     */
    String strAttachmentCoded = "";
    List<SupportNameAndEmailBean> supportNameAndEmailBeans;
    /**
     * Display names kept index-aligned with listofSupporterEmail and listofSupporterIDS, so one
     * index gives the same member in all three lists.
     */
    List<String> listofSupporter;
    List<String> listofSupporterEmail;
    List<String> listofSupporterIDS;
    /**
     * Member name to bean; a repeated name replaces the earlier bean here, while the three lists
     * keep both rows.
     */
    Map<String, SupportNameAndEmailBean> mapOfType;
    ListPopupWindow popupWindow;
    ListPopupWindowAdapterForSupport adapterForSupport;
    /**
     * ID written by the popup's item click; stays empty until the user picks an entry.
     */
    String selectedSupporterID = "";
    /**
     * Date string fixed once in onCreate, so every message saved from this screen carries the day
     * the screen was opened as EntryDate.
     */
    String currentDate;
    /**
     * Built by the Save handler and shown and dismissed by AdminMessageToSupport, so it has to be
     * assigned before that task starts.
     */
    private ProgressDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle("Message To Support");
        setContentView(R.layout.activity_admin_message_to_support);
        etUserName = findViewById(R.id.etUserName);
        etMessage = findViewById(R.id.etMessage);
        buttonChoose = findViewById(R.id.buttonChoose);
        btnSave = findViewById(R.id.btnSave);
        tvFileName = findViewById(R.id.tvFileName);
        etSupport = findViewById(R.id.etSupport);


        etUserName.setText(new MyPreference(getApplicationContext()).getName());


        supportNameAndEmailBeans = new ArrayList<>();

        listofSupporter = new ArrayList<>();
        listofSupporterIDS = new ArrayList<>();
        listofSupporterEmail = new ArrayList<>();

        // Index 0 is the "All" entry; the blank email and ID added just below keep the other two
        // lists aligned with it.
        listofSupporter.add("All");


        listofSupporterEmail.add(" ");
        listofSupporterIDS.add(" ");

        currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

        mapOfType = new HashMap<>();
        buttonChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent chooseFile;
                // Lets the user pick a file of any type; the chosen content arrives in
                // onActivityResult.
                chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                chooseFile.setType("*/*");
                startActivityForResult(chooseFile, PICKFILE_RESULT_CODE);
            }
        });
        etSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showListPopupWindow(etSupport, listofSupporter, listofSupporterEmail,
                        listofSupporterIDS);
            }
        });

        // Runs once per creation; until it finishes the popup offers only "All".
        new GetMemberListAgainstTypeId().execute();

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Created here rather than in the task, because AdminMessageToSupport.onPreExecute
                // shows this field.
                dialog = new ProgressDialog(AdminMessageToSupportActivity.this);
                dialog.setMessage("Please Wait");
                dialog.setCancelable(false);

                try {
                    JSONArray mainJson = new JSONArray();

                    // Decided by the field's text, not by selectedSupporterID: with names
                    // ["All","A","B"] and IDs [" ","7","9"], one message object is built for
                    // receiver 7 and one for receiver 9.
                    if (etSupport.getText().toString().equals("All")) {
                        // index 0 is the "All" placeholder, so real supporters start at 1
                        for (int i = 1; i < listofSupporterIDS.size(); i++) {
                            JSONObject json = new JSONObject();
                            json.put("SenderId", new MyPreference(AdminMessageToSupportActivity.this).getUId());
                            json.put("Message", etMessage.getText().toString());
                            json.put("ReceiverId", listofSupporterIDS.get(i));
                            json.put("EntryDate", currentDate);

                            mainJson.put(json);

                        }
                    } else {
                        // A single receiver uses selectedSupporterID, which is still empty if no
                        // entry was picked from the popup.
                        JSONObject json = new JSONObject();
                        json.put("SenderId", new MyPreference(AdminMessageToSupportActivity.this).getUId());
                        json.put("Message", etMessage.getText().toString());
                        json.put("ReceiverId", selectedSupporterID);
                        json.put("EntryDate", currentDate);

                        mainJson.put(json);
                    }


                    // Holds at most one file entry, made only when a file was encoded.
                    JSONArray jsonArrayOfAttachment = new JSONArray();
                    if (!strAttachmentCoded.isEmpty()) {
                        JSONObject jsonAttachment = new JSONObject();
                        jsonAttachment.put("File", strAttachmentCoded);
                        jsonAttachment.put("FileName", tvFileName.getText().toString());

                        jsonArrayOfAttachment.put(jsonAttachment);
                    }


                    // Sent as {"CommonConversationWithAdminDetails":[...],"FileDetails":[...]}.
                    JSONObject mainJsonObject = new JSONObject();
                    mainJsonObject.put("CommonConversationWithAdminDetails", mainJson);
                    mainJsonObject.put("FileDetails", jsonArrayOfAttachment);

                    new AdminMessageToSupport(mainJsonObject).execute();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Shows the three parallel lists in a popup under the anchor, which must be an EditText
     * because the chosen name is written into it.
     */
    private void showListPopupWindow(View anchor, List<String> EmployeeName, List<String> emailId, List<String> IdList) {
        final EditText editText = (EditText) anchor;


        // Only one popup exists at a time; an open one is closed before a new one replaces the
        // field.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = new ListPopupWindow(this);
        // The adapter takes emails first, then names, then IDs, which is not the order of this
        // method's parameters.
        adapterForSupport = new ListPopupWindowAdapterForSupport(this, emailId, EmployeeName, IdList);
        popupWindow.setAnchorView(anchor);
        popupWindow.setAdapter(adapterForSupport);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedtext = adapterForSupport.getItem(position);
                editText.setText(selectedtext);
                // The receiver ID comes from the adapter at the clicked position; choosing "All"
                // stores its blank placeholder ID.
                selectedSupporterID = adapterForSupport.getItemID(position);
                popupWindow.dismiss();
            }
        });
        // Fixed pixel size, independent of the anchor width or screen density.
        popupWindow.setWidth(1000);
        popupWindow.setHeight(1000);
        popupWindow.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any request code with a success result is treated as a picked file; a cancelled pick
        // leaves the earlier attachment in place.
        if (resultCode == RESULT_OK) {
            uri = data.getData();


            uriString = uri.toString();
            Log.d("data", "onActivityResult: uri" + uriString);
            myFile = new File(uriString);
            ret = myFile.getAbsolutePath();


            try {


                // The stream is closed in the finally block even when getBytes throws.
                InputStream inputStream = getContentResolver().openInputStream(uri);
                try {
                    bytes = getBytes(inputStream);
                } finally {
                    inputStream.close();
                }
                Log.d("data", "onActivityResult: bytes size=" + bytes.length);
                Log.d("data", "onActivityResult: Base64string=" + Base64.encodeToString(bytes, Base64.DEFAULT));
                // DEFAULT flags insert line breaks into the Base64 text, and that wrapped text is
                // what goes into the File field.
                strAttachmentCoded = Base64.encodeToString(bytes, Base64.DEFAULT);

                // The name is resolved after encoding, so if this step throws, strAttachmentCoded
                // already holds the new file while tvFileName keeps its earlier text.
                String filePath = FilePath.getPath(this, uri);

                File file = new File(filePath);

                tvFileName.setText(file.getName());
            } catch (Exception exception) {
                exception.printStackTrace();
                Log.d("error", "onActivityResult: " + exception.toString());
            }
        }
    }


    /**
     * Reads the whole stream into memory and leaves closing it to the caller.
     */
    public byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        // Copies only the bytes each read returns: a 2500-byte file arrives as 1024, 1024 and 452,
        // then read returns -1.
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Posts the prepared payload to SaveAdminToSupportDetails off the UI thread and reports the
     * reply in a toast.
     */
    public class AdminMessageToSupport extends AsyncTask<String, Void, String> {
        private final String SOAP_ACTION = "http://tempuri.org/SaveAdminToSupportDetails";
        String Status;
        private final String METHOD_NAME = "SaveAdminToSupportDetails";
        String result = "";
        JSONObject jsonObject;

        public AdminMessageToSupport(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        protected String doInBackground(String... uri) {
            SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
            PropertyInfo propertyJsonObject = new PropertyInfo();


            propertyJsonObject.setName("JsonObject");
            // The whole payload travels as one string parameter named JsonObject.
            propertyJsonObject.setValue(jsonObject.toString());
            propertyJsonObject.setType(String.class);


            request.addProperty(propertyJsonObject);

            Log.i("UserIdPassword", "UserIdPasswordValidation");
            Log.i("UserIdPassword", request.toString());
            HttpTransportSE androidHttpTransport;
            // Create envelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope
                    .VER11);
            // Sets ksoap2's .NET-style encoding, as used by the asmx endpoint.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            androidHttpTransport = new HttpTransportSE("https://service.example/SupportApp.asmx");
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object result2;
                result2 = envelope.getResponse();

                result = result2.toString();

                Log.i("UserIdPassword", "UserIdPasswordValidation");
                Log.i("UserIdPassword", result2.toString());

                // A reply whose Header can be read returns that Header text itself, so
                // onPostExecute receives, for example, "success" rather than "200".
                try {
                    JSONObject jsonObject = new JSONObject(result);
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

            // Reached when the reply is not JSON with a Header (raw reply text) or the call failed
            // (empty string).
            return result;
        }

        /**
         * Depends on the Save handler having created dialog before execute.
         */
        protected void onPreExecute() {
            super.onPreExecute();

            dialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // An empty result means the SOAP call failed, and then "Error" is shown.
            if (!result.isEmpty()) {
                sendresponse(result);
            } else {
                sendresponse("Error");
            }
        }

        /**
         * Closes the progress dialog before any toast; a "success" reply is logged as well, and
         * every reply is shown as it arrived.
         */
        private void sendresponse(String result) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            if (result.equalsIgnoreCase("success")) {
                Log.i("ContentValues", "Data inserted in server database");

                showToast(result);
            } else {
                showToast(result);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }


        /**
         * Long toast centred vertically, built with the application context.
         */
        void showToast(String text) {
            Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
            toast.setDuration(Toast.LENGTH_LONG);

            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
    }

    /**
     * Fetches the support members and appends them to the popup lists and mapOfType.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetMemberListAgainstTypeId extends AsyncTask<String, Void, String> {
        private final String SOAP_ACTION = "http://tempuri.org/GetMemberListAgainstTypeId";
        private final String OPERATION_NAME = "GetMemberListAgainstTypeId";
        String result = "";
        private ProgressDialog dialog = null;
        String Status;

        protected String doInBackground(String... uri) {

            SoapObject request = new SoapObject("http://tempuri.org/", OPERATION_NAME);

            PropertyInfo propertyTypeId = new PropertyInfo();

            propertyTypeId.setName("TypeId");
            // Sent as the string "2", not as a number.
            propertyTypeId.setValue("2");
            propertyTypeId.setType(String.class);
            request.addProperty(propertyTypeId);


            Log.i("UserId  ", "v = for type id invoke GetTypeMaster");
            Log.i("UserId  ", "v = ");

            HttpTransportSE androidHttpTransport;
            // Create envelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // Unlike the save call, this transport is given CommonConstant.DEFAULT_TIMEOUT.
            androidHttpTransport = new HttpTransportSE("https://service.example/SupportApp.asmx", CommonConstant.DEFAULT_TIMEOUT);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object result3 = envelope.getResponse();
                result = result3.toString();

                Log.i("UserId  ", "v = " + OPERATION_NAME);
                Log.i("#", result3.toString());

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Status = jsonObject.getString("Header");
                    // Header is compared case-insensitively; only this branch touches the lists.
                    if (Status.equalsIgnoreCase("Success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("ResultArray");

                        // The map is cleared but the lists are not, so they keep "All" and any
                        // earlier rows.
                        mapOfType.clear();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject object1 = jsonArray.getJSONObject(i);

                                // All three keys are read for the bean before any list grows, so a
                                // row missing one of them throws before the lists change and they
                                // stay aligned.
                                mapOfType.put(object1.getString("Name"), new SupportNameAndEmailBean(object1.getString("UId"),
                                                object1.getString("Name"),
                                                object1.getString("EmailId")
                                        )
                                );
                                listofSupporter.add(object1.getString("Name"));
                                listofSupporterIDS.add(object1.getString("UId"));
                                listofSupporterEmail.add(object1.getString("EmailId"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        // "200" marks a successful load and makes sendresponse stay silent.
                        result = "200";
                    } else {
                        // A non-success Header text is passed on as the message to toast.
                        result = Status;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Empty after a network or SOAP failure; raw reply text if the JSON could not be
            // parsed.
            return result;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // This task's own dialog field, separate from the activity's dialog used by the save
            // task.
            dialog = new ProgressDialog(AdminMessageToSupportActivity.this);
            dialog.setMessage("Please Wait");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // An empty result becomes an "Error" toast; anything else goes to sendresponse.
            if (!result.isEmpty()) {
                sendresponse(result);
            } else {
                showToast("Error");
            }
        }

        private void sendresponse(String result) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // Only a non-"200" result is shown, such as a failure Header or unparsed reply text.
            if (!result.equalsIgnoreCase("200")) {
                showToast(result);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Used by GetMemberListAgainstTypeId; AdminMessageToSupport calls its own copy of this method.
     */
    void showToast(String text) {
        Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
        toast.setDuration(Toast.LENGTH_LONG);

        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }
}
