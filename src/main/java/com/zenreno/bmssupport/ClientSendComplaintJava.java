/*
 * Screen where a client files a complaint about one product and can attach a single file or image.
 * Identity and product come from the launching intent. An attachment is picked either through the
 * system content picker or, after a storage permission check, through a bottom image picker with a
 * confirmation dialog; both paths leave their result in the shared fields strAttachmentCoded and
 * strAttachmentFileName, so the latest pick replaces any earlier one. Saving validates the text,
 * wraps the fields and the chosen priority into JSON, and hands it to
 * ClientToSupportSendComplaint, which posts it through SOAP off the main thread and closes the
 * screen when the server's Header reads success.
 */
package com.zenreno.bmssupport;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenreno.bmssupport.database.MyPreference;
import com.zenreno.bmssupport.interfaces.CommonConstant;
import com.zenreno.bmssupport.uploading.FilePath;
import com.bumptech.glide.Glide;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import gun0912.tedbottompicker.TedBottomPicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ClientSendComplaintJava extends AppCompatActivity {

    EditText etUserName;
    EditText etProductName;
    EditText etComplaint;
    TextView tvFileName;
    ImageView imageSelected;
    RadioGroup rgComplaintType;
    RadioButton rdRegular;
    RadioButton rbUrgent;
    Button buttonChoose;
    Button btnSave;
    Bitmap bitmap;
    /**
     * uriString, myFile, ret, uri and bytes are only written by the content-picker branch of
     * onActivityResult; the bytes and the encoded string are what the save step sends.
     */
    String uriString;
    File myFile;
    String ret;
    Uri uri;
    byte[] bytes;
    /**
     * Request code used by getGalleryImage and matched in onActivityResult to route the
     * content-picker result.
     */
    private static final int PICKFILE_RESULT_CODE = 1;
    String userId;
    String userName;
    String productID;
    String productName;
    /**
     * Priority text sent as "Priority"; onCreate sets it to "Regular" before any radio change, and
     * the radio listener switches it between "Regular" and "Urgent".
     */
    String validity;
    MyPreference preference;

    /**
     * Base64 text of the current attachment; while it stays empty the save step sends an empty
     * MComplaintDetails array.
     */
    String strAttachmentCoded = "";
    String strAttachmentFileName = "";

    /**
     * Resolver cached in onCreate and used by the image picker to read the MIME type of the chosen
     * image.
     */
    ContentResolver cr;

    String mimeType;
    Uri selectedUri;
    String encodedProfilePhotoString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_send_complaint);
        cr = getApplicationContext().getContentResolver();
        etUserName = findViewById(R.id.etUserName);
        etProductName = findViewById(R.id.etProductName);
        etComplaint = findViewById(R.id.etComplaint);
        tvFileName = findViewById(R.id.tvFileName);
        imageSelected = findViewById(R.id.imageSelected);
        rgComplaintType = findViewById(R.id.rgComplaintType);
        rdRegular = findViewById(R.id.rdRegular);
        rbUrgent = findViewById(R.id.rbUrgent);
        buttonChoose = findViewById(R.id.buttonChoose);
        btnSave = findViewById(R.id.btnSave);
        Intent intent = getIntent();

        userId = intent.getStringExtra("user_id");
        userName = intent.getStringExtra("USER_NAME");
        productID = intent.getStringExtra("PRODUCT_ID");
        productName = intent.getStringExtra("PRODUCT_NAME");

        // Popup with two entries: the camera entry goes to the bottom image picker, the gallery
        // entry to the system content picker; other ids return false so the menu does not consume
        // them.
        buttonChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                PopupMenu popupMenu = new PopupMenu(ClientSendComplaintJava.this, buttonChoose);
                popupMenu.getMenuInflater().inflate(R.menu.popup_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menuCamera:
                                captureImage();
                                return true;
                            case R.id.menuGallery:
                                getGalleryImage();
                                return true;
                            default:
                                return false;
                        }
                    }
                });

                popupMenu.show();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The complaint needs at least 5 characters: "late" (4) is rejected with a toast
                // and a field error, "late!" (5) is sent.
                if (etComplaint.getText().toString().length() < 5) {
                    showToast("Please select complaint");
                    setCustomeError(etComplaint, "enter");
                } else {
                    try {
                        // Payload shape is {"CommonComplaintDetails": {ClientId, ProductId,
                        // Complaint, Priority}, "MComplaintDetails": [{File, FileName}]}, with the
                        // array holding zero or one entry.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("ClientId", userId);
                        jsonObject.put("ProductId", productID);
                        jsonObject.put("Complaint", etComplaint.getText().toString());
                        jsonObject.put("Priority", validity);
                        JSONObject jsonObject1;
                        JSONArray jsonArray = new JSONArray();
                        if (strAttachmentCoded.length() != 0) {
                            JSONObject jsonObjectFile = new JSONObject();
                            jsonObjectFile.put("File", strAttachmentCoded);
                            jsonObjectFile.put("FileName", strAttachmentFileName);
                            jsonArray.put(jsonObjectFile);
                        }
                        jsonObject1 = new JSONObject();
                        jsonObject1.put("CommonComplaintDetails", jsonObject);
                        jsonObject1.put("MComplaintDetails", jsonArray);
                        // Each tap starts a new task; any exception while building the JSON is
                        // only printed and nothing is sent.
                        new ClientToSupportSendComplaint(jsonObject1).execute();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }
        });

        validity = "Regular";

        rgComplaintType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Two independent checks; a checked id matching neither button leaves validity
                // unchanged.
                if (checkedId == rbUrgent.getId()) {
                    validity = "Urgent";
                }
                if (checkedId == rdRegular.getId()) {
                    validity = "Regular";
                }
            }
        });

        // The name fields are filled from the intent extras read above, so they show null-derived
        // text only if the extras were missing.
        etProductName.setText(productName);
        etUserName.setText(userName);
    }

    /**
     * Builds the error icon with explicit bounds, which setError(CharSequence, Drawable) needs for
     * the icon to be drawn, then hooks a watcher that clears the error on edit.
     */
    private void setCustomeError(EditText key, String errText) {
        Drawable errIcon = getResources().getDrawable(R.drawable.error_icon);
        errIcon.setBounds(0, 0, errIcon.getIntrinsicWidth(), errIcon.getIntrinsicHeight());
        key.setError(errText, errIcon);
        // Each call adds another watcher to the same field, so repeated failed saves stack
        // watchers that all clear the error.
        chechEdit(key);
    }

    /**
     * afterTextChanged clears the error unconditionally, so any edit, even one that empties the
     * field, removes the error mark.
     */
    void chechEdit(final EditText key) {
        key.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() != 0) {
                    key.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                key.setError(null);
            }
        });
    }

    /**
     * Long toast centred vertically; the duration is set both in makeText and again on the toast.
     */
    void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }


    /**
     * Request codes; only REQUEST_IMAGE_CAPTURE is compared in onActivityResult, where its branch
     * decodes the returned uri as an image.
     */
    int REQUEST_IMAGE_CAPTURE = 3;
    int RESULT_LOAD_IMG = 4;


    private void captureImage() {
        // The camera option goes through the bottom image picker.
        showImagePicker();
    }

    private void getGalleryImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        startActivityForResult(intent, PICKFILE_RESULT_CODE);
    }

    /**
     * Branches on the request code; both branches need RESULT_OK and each overwrites the shared
     * attachment string and name.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            uri = data.getData();
            Bundle extras = data.getExtras();
            Bitmap photo = null;
            try {
                // The full photo is decoded, a 900x900 copy is shown as the preview, and the
                // unscaled photo is handed to HandlePhoto for the attachment string.
                photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
                Bitmap scaledPhoto = Bitmap.createScaledBitmap(photo, 900, 900, true);
                imageSelected.setImageBitmap(scaledPhoto);
                HandlePhoto handlePhoto = new HandlePhoto(photo);
                strAttachmentCoded = handlePhoto.getImageString();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // Builds a pseudo-random name by gluing digits together, e.g. rNumber 42, userId "7",
            // rNumberLength 1234 gives "IMG4271234.png"; uniqueness is not guaranteed.
            Random random = new Random();
            int rNumber = random.nextInt(1000);
            int rNumberLength = random.nextInt(5000);
            String strLocation = "IMG" + rNumber + userId + rNumberLength;
            strLocation = strLocation.concat(".png");
            strAttachmentFileName = strLocation;

        }
        if (resultCode == RESULT_OK && requestCode == PICKFILE_RESULT_CODE) {
            uri = data.getData();

            uriString = uri.toString();
            Log.d("data", "onActivityResult: uri" + uriString);

            // The File made from the uri text is only used for ret; the actual content is read
            // through the content resolver from uri.
            myFile = new File(uriString);
            ret = myFile.getAbsolutePath();
            try {

                ByteArrayOutputStream output = new ByteArrayOutputStream();
                ret = myFile.getAbsolutePath();
                InputStream inputStream = getContentResolver().openInputStream(uri);
                // Reads the whole picked content into memory; unlike the image picker, this path
                // applies no size limit.
                bytes=getBytes(inputStream);
                inputStream.close();
                Log.d("data", "onActivityResult: bytes size="+bytes.length);
                Log.d("data", "onActivityResult: Base64string="+Base64.encodeToString(bytes,Base64.DEFAULT));
                // Base64.DEFAULT inserts line breaks into the output, and those breaks travel
                // inside the JSON string.
                strAttachmentCoded = Base64.encodeToString(bytes, Base64.DEFAULT);

                //fetching file name from uri
                String path = FilePath.getPath(getApplicationContext(),uri);
                // The displayed and sent file name is the last path segment that FilePath resolves
                // for the uri; any exception here is logged and caught.
                File file = new File(path);
                tvFileName.setText(file.getName());
                strAttachmentFileName = file.getName();
            } catch (Exception ex) {

                ex.printStackTrace();
                Log.d("error", "onActivityResult: " + ex.toString());

            }
        }


    }

/**
 * Copies the stream in 1024-byte chunks until read returns -1, e.g. 2500 bytes arrive as 1024,
 * 1024 and 452; the caller closes the stream.
 */
public byte[] getBytes(InputStream inputStream) throws IOException {
    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
    int bufferSize = 1024;
    byte[] buffer = new byte[bufferSize];

    int len = 0;
    while ((len = inputStream.read(buffer)) != -1) {
        byteBuffer.write(buffer, 0, len);
    }
    return byteBuffer.toByteArray();
}

    /**
     * The picker is built only inside onPermissionGranted, so without the storage permission the
     * user sees a toast listing the denied permissions and no picker.
     */
    private void showImagePicker() {

        try {

            PermissionListener permissionListener = new PermissionListener() {
                @Override
                public void onPermissionGranted() {

                    TedBottomPicker.Builder builder = new TedBottomPicker.Builder(getApplicationContext())
                            .setOnImageSelectedListener(new TedBottomPicker.OnImageSelectedListener() {
                                @Override
                                public void onImageSelected(final Uri uri) {

                                    // here is selected image uri
                                    Log.d("ted", "uri: " + uri);
                                    Log.d("ted", "uri.getPath(): " + uri.getPath());
                                    try {

                                        // With no MIME type the uri path is treated as a local
                                        // file and File.length gives the size; otherwise the
                                        // provider's SIZE column is queried.
                                        mimeType = cr.getType(uri);

                                        long fileSize = 0;

                                        if (mimeType == null) {
                                            File file = new File(uri.getPath());
                                            fileSize = file.length();
                                        } else {

                                            Cursor returnCursor =
                                                    getApplicationContext().getContentResolver().query(uri, null, null, null, null);
                                            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                                            // Assumes the query returns at least one row; the size
                                            // is read from that first row.
                                            returnCursor.moveToFirst();

                                            // Selected file size, checked against the 20 MB limit below
                                            fileSize = returnCursor.getLong(sizeIndex);
                                            returnCursor.close();
                                        }

                                        // Limit is in whole kilobytes: 20,480,000 bytes is 20000
                                        // KB and passes, 20,481,024 bytes is 20001 KB and is
                                        // rejected with a toast.
                                        if (fileSize / 1024 > 20000) {
                                            Toast.makeText(getApplicationContext(), "Please select photo less than 20 MB in size.", Toast.LENGTH_SHORT).show();
                                        } else {


                                            // Confirmation dialog without a title; touching
                                            // outside does not close it, so the user must press OK
                                            // or Cancel.
                                            final Dialog dialog = new Dialog(ClientSendComplaintJava.this);
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.setContentView(R.layout.dialog_change_profile_photo);
                                            dialog.setCanceledOnTouchOutside(false);

                                            ImageView ivSelectedProfilePhoto = dialog.findViewById(R.id.ivSelectedProfilePhoto);
                                            Button btnCancel = dialog.findViewById(R.id.dgBtnCancel);
                                            Button btnOk = dialog.findViewById(R.id.dgBtnOk);

                                            // The full-size bitmap is decoded now and kept in the
                                            // field; the OK handler reads it later, while Glide
                                            // loads the uri separately for the preview.
                                            bitmap = BitmapFactory.decodeStream(getApplicationContext().getContentResolver().openInputStream(uri));
                                            selectedUri = uri;
                                            Glide.with(getApplicationContext()).load(uri).into(ivSelectedProfilePhoto);

                                            btnCancel.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                }
                                            });

                                            btnOk.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    // OK re-encodes the decoded bitmap as JPEG at
                                                    // quality 100 before Base64, so the sent bytes are a
                                                    // fresh encoding rather than the original file.
                                                    imageSelected.setImageBitmap(bitmap);

                                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                                    byte[] b = baos.toByteArray();
                                                    strAttachmentCoded = Base64.encodeToString(b, Base64.DEFAULT);

                                                    Random random = new Random();
                                                    int rNumber = random.nextInt(1000);
                                                    int rNumberLength = random.nextInt(5000);
                                                    MyPreference preference = new MyPreference(getApplicationContext());
                                                    // Name built as in onActivityResult but from the
                                                    // stored preference id and with ".jpg", e.g. "IMG" +
                                                    // 42 + id + 1234 + ".jpg".
                                                    String strLocation = "IMG" + rNumber + preference.getUId() + rNumberLength;
                                                    strLocation = strLocation.concat(".jpg");
                                                    strAttachmentFileName = strLocation;

                                                    dialog.dismiss();
                                                }
                                            });

                                            // Width is set to fill the screen after the content
                                            // view is in place and before show.
                                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                            dialog.show();

                                        }

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                }

                            })
                            .setTitle("Select Image")
                            .setPeekHeight(getResources().getDisplayMetrics().heightPixels / 2);

                    // The picker is shown as a fragment, opening at half the screen height as set
                    // by setPeekHeight.
                    builder.create().show(getSupportFragmentManager());

                }

                @Override
                public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                    Toast.makeText(getApplicationContext(), "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
                }
            };

            // Requests WRITE_EXTERNAL_STORAGE; the listener above decides between showing the
            // picker and the denial toast.
            TedPermission tedPermission = new TedPermission(getApplicationContext())
                    .setPermissionListener(permissionListener)
                    .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                    .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            tedPermission.check();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * onPreExecute shows a blocking progress dialog, doInBackground posts the JSON through SOAP
     * and returns a status or error text, and onPostExecute passes it to sendresponse, which
     * dismisses the dialog and either closes the screen or shows the text.
     */
    public class ClientToSupportSendComplaint extends AsyncTask<String, Void, String> {
        private final String SOAP_ACTION = "http://tempuri.org/SaveComplaintDetails";
        private final String METHOD_NAME = "SaveComplaintDetails";
        JSONObject jsonObject;
        String result = "";
        String Status;
        private ProgressDialog dialog = null;

        public ClientToSupportSendComplaint(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        @Override
        protected String doInBackground(String... strings) {
            // The request carries one string property, "JsonObject", holding the serialized
            // payload.
            SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("JsonObject");
            propertyInfo.setValue(jsonObject.toString());
            propertyInfo.setType(String.class);
            request.addProperty(propertyInfo);

            Log.i("UserIdPassword", "UserIdPasswordValidation");
            Log.i("UserIdPassword", request.toString());

            // Declare the version of the SOAP request
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            // dotNet makes ksoap2 encode the request in the style a .NET web service expects.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // Timeout comes from CommonConstant.DEFAULT_TIMEOUT and applies to the call below.
            HttpTransportSE ht = new HttpTransportSE("https://support.example/SupportApp.asmx", CommonConstant.DEFAULT_TIMEOUT); //WebService URL and time out

            try {

                ht.call(SOAP_ACTION, envelope);
                // The response text is parsed as JSON and its "Header" value is returned as is, so
                // "success" in any case leads sendresponse to close the screen while other Header
                // values are shown in a toast.
                Object response = envelope.getResponse();
                result = response.toString();

                Log.i("UserIdPassword", "UserIdPasswordValidation");
                Log.i("UserIdPassword", result);

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);

                    Status = jsonObject.getString("Header");

                    if (Status.equalsIgnoreCase("success")) {

                        result = "200";
                    }

                    return Status;

                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse or transport failure the exception message becomes the result;
                    // when that is null or empty, onPostExecute substitutes "Please try again".
                    result = e.getMessage();
                }

            } catch (Exception ex) {

                ex.printStackTrace();
                result = ex.getMessage();
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(ClientSendComplaintJava.this);
            dialog.setMessage("Please Wait");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null && !result.isEmpty()) {
                sendresponse(result);
            } else {
                sendresponse("Please try again");
            }
        }

        private void sendresponse(String result) {

            // The progress dialog is dismissed first so that the following toast or finish is not
            // hidden behind it.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // Matches case-insensitively, the same test doInBackground applies to the Header.
            if (result.equalsIgnoreCase("success")) {

                Log.i("ContentValues", "Data inserted in server database");
                showToast("Save");
                ClientSendComplaintJava.this.finish();
            } else {
                showToast(result);
            }

        }

        /**
         * The task's own toast helper, using the activity as context, with the same long duration
         * and centring as the activity's.
         */
        void showToast(String msg) {
            Toast toast = Toast.makeText(ClientSendComplaintJava.this, msg, Toast.LENGTH_LONG);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }

        /**
         * No progress is published, so this only calls through to the base method.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }
}
