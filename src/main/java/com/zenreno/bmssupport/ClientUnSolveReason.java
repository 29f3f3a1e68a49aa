/*
 * Lets the user record why a complaint was not solved, attach an optional photo or file, and
 * submit it through a SOAP web service. The activity reads the complaint JSON and bean from the
 * launching intent, and the camera, gallery and picker callbacks fill the shared
 * strAttachmentFileName and strAttachmentCoded fields. The Save button wraps the complaint JSON
 * and any attachment into one JSON object and hands it to SaveComplaintHistoryDetailsAsyncTask. On
 * a "success" header the activity returns CommonConstant.CHANGE_STATUS_UNSOLVE to its caller and
 * closes; otherwise the returned text is shown as a toast.
 */
package com.zenreno.bmssupport;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ListPopupWindow;

import com.zenreno.bmssupport.adaptor.ListPopupWindowAdapter;
import com.zenreno.bmssupport.beans.ClientComplaintBean;
import com.zenreno.bmssupport.database.MyPreference;
import com.zenreno.bmssupport.interfaces.CommonConstant;
import com.zenreno.bmssupport.uploading.FilePath;
import com.bumptech.glide.Glide;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import gun0912.tedbottompicker.TedBottomPicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import static android.content.ContentValues.TAG;

public class ClientUnSolveReason extends AppCompatActivity {
    TextView tvComplaint;
    TextView tvTickitNumber;
    /**
     * Complaint JSON passed in by the caller; it is sent back unchanged under
     * "CommonComplaintHistoryDetails" when saving.
     */
    JSONObject preJSONObject;
    ClientComplaintBean clientComplaintBean;

    ListPopupWindow popupWindow;
    /**
     * Progress dialog created once in init and reused by every save task, so init must run before
     * the first save.
     */
    private ProgressDialog dialog = null;
    ImageView imageSelected;
    Button btnSave;
    /**
     * Rebuilt on every Save tap, so nothing from an earlier attempt carries over.
     */
    JSONObject mainJSONObject;
    TextView tvFileName;
    TextView tvComplaintRemark;
    byte[] bytes;

    String ret;
    static int PICK_PDF_REQUEST = 1;

    // Taking camera constant
    int REQUEST_IMAGE_CAPTURE = 3;
    private static final int PICKFILE_RESULT_CODE = 1;

    // Files and Image Variables
    Uri uri;
    String uriString;
    Button buttonChoose;
    Uri selectedUri;
    Uri filePath;

    // Name and Base64 content of the selected attachment; an empty name means nothing was selected.
    String strAttachmentFileName = "";
    String strAttachmentCoded = "";

    /**
     * Application content resolver, used by the image picker to read the MIME type of a picked
     * image.
     */
    ContentResolver cr;
    File myFile;
    String encodedProfilePhotoString;
    /**
     * Decoded as soon as an image is picked, and read again only if the user confirms with OK.
     */
    Bitmap bitmap;
    String mimeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_un_solve_reason);
        cr = this.getApplicationContext().getContentResolver();
        tvTickitNumber = findViewById(R.id.tvTickitNumber);
        tvComplaint = findViewById(R.id.tvComplaint);
        imageSelected = findViewById(R.id.imageSelected);
        tvComplaintRemark = findViewById(R.id.tvComplaintRemark);

        try {
            // Any missing extra or key is caught and logged, so the screen still opens and init
            // still runs, with some fields left blank.
            preJSONObject = new JSONObject(getIntent().getStringExtra("JSON_OBJECT_DATA"));
            clientComplaintBean = getIntent().getParcelableExtra("COMPLAINT_BEAN");
            tvTickitNumber.setText(preJSONObject.getString("TicketNo"));
            tvComplaintRemark.setText(preJSONObject.getString("ComplaintRemark"));
            tvComplaint.setText(clientComplaintBean.getComplaint());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the extras are read, because the save handler it installs sends
        // preJSONObject.
        init();

    }//onCreate complete

    /**
     * Builds the shared progress dialog and wires the attachment chooser and Save buttons.
     */
    void init() {
        dialog = new ProgressDialog(ClientUnSolveReason.this);
        dialog.setMessage("Please Wait");
        dialog.setCancelable(false);

        buttonChoose = findViewById(R.id.buttonChoose);
        tvFileName = findViewById(R.id.tvFileName);
        btnSave = findViewById(R.id.btnSave);

        buttonChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu menu = new PopupMenu(ClientUnSolveReason.this, buttonChoose);
                menu.getMenuInflater().inflate(R.menu.popup_menu, menu.getMenu());
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Returning true marks the item as handled; any other item falls through
                        // and returns false.
                        switch (item.getItemId()) {
                            case R.id.menuCamera:
                                captureImage();
                                return true;
                            case R.id.menuGallery:
                                getGalleryImage();
                                return true;
                        }
                        return false;
                    }
                });
                menu.show();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resulting shape: {"CommonComplaintHistoryDetails": complaint,
                // "MComplaintHistoryDetails": [{"FileName": name, "File": base64}]}, with an empty
                // array when no attachment was picked.
                mainJSONObject = new JSONObject();
                try {
                    mainJSONObject.put("CommonComplaintHistoryDetails", preJSONObject);

                    JSONArray fileDeatils = new JSONArray();
                    JSONObject fileObject = new JSONObject();
                    // An empty name is the sign that no attachment was chosen, so the File content
                    // is not checked.
                    if (strAttachmentFileName.length() != 0) {
                        fileObject.put("FileName", strAttachmentFileName);
                        fileObject.put("File", strAttachmentCoded);
                        fileDeatils.put(fileObject);
                    }
                    mainJSONObject.put("MComplaintHistoryDetails", fileDeatils);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent even if building the JSON threw, because the exception is only logged.
                new SaveComplaintHistoryDetailsAsyncTask(mainJSONObject).execute();

            }
        });
    }

    //private method to capture Image
    private void captureImage() {

        // The camera menu item opens the in-app bottom image picker rather than a camera intent.
        showImagePicker();

    }

    private void getGalleryImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        startActivityForResult(intent, PICKFILE_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
//        FOR CAMERA INTENTS
//            CALLBACK STORE IMAGE TO THE OBJECT
            Bitmap resizedBitmap = Bitmap.createScaledBitmap((Bitmap) data.getExtras().get("data"),10 * 90, 10 * 90, true);
            imageSelected.setImageBitmap(resizedBitmap);

            HandlePhoto handlePhoto = new HandlePhoto(resizedBitmap);
            strAttachmentCoded = handlePhoto.getImageString();

            Random rand = new Random();
            int n = rand.nextInt(1000);
            int n1 = rand.nextInt(5000);

            // Two random parts frame the stored user id; for example n = 42, an id of 7 and n1 =
            // 315 give "IMG427315.jpg".
            String strFileName = "IMG" + n + new MyPreference(getApplicationContext()).getUId() + n1;
            strFileName = strFileName.concat(".jpg");

            strAttachmentFileName = strFileName;

        } else if (resultCode == RESULT_OK && requestCode == PICKFILE_RESULT_CODE) {
            uri = data.getData();
            uriString = uri.toString();

            Log.d("data", "onActivityResult: uri" + uriString);
            myFile = new File(uriString);
            ret = myFile.getAbsolutePath();
            try {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                ret = myFile.getAbsolutePath();
                InputStream inputStream = getContentResolver().openInputStream(uri);
                // The whole file is held in memory and then Base64 encoded, so a large file costs
                // roughly 1.33 times its size again as a string.
                bytes = getBytes(inputStream);
                inputStream.close();

                Log.d("data", "onActivityResult: bytes size=" + bytes.length);
                Log.d("data", "onActivityResult: Base64string=" + Base64.encodeToString(bytes, Base64.DEFAULT));
                strAttachmentCoded = Base64.encodeToString(bytes, Base64.DEFAULT);
                // The display name comes from the path that FilePath resolves; an exception here
                // is logged and leaves the earlier name in place.
                String path = FilePath.getPath(this.getApplicationContext(), uri);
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
     * Copies the stream in 1024-byte chunks until read returns -1; a 2500-byte stream is read as
     * 1024, 1024 and 452 bytes. The caller closes the stream.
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

    @SuppressLint("StaticFieldLeak")
    public class SaveComplaintHistoryDetailsAsyncTask extends AsyncTask<String, Void, String> {
        private final String SOAP_ACTION = "http://tempuri.org/SaveComplaintHistoryDetails";
        private final String METHOD_NAME = "SaveComplaintHistoryDetails";
        String result = "", Status;
        JSONObject jsonObject;

        SaveComplaintHistoryDetailsAsyncTask(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        @Override
        protected String doInBackground(String... params) {
            SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("JsonObject");
            propertyInfo.setValue(jsonObject.toString());
            propertyInfo.setType(String.class);
            request.addProperty(propertyInfo);
            Log.i("Details", "SaveComplaintHistoryDetailsAsyncTask");
            Log.i("Details", "" + jsonObject.toString());
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Sets the envelope for a .NET-style service, which matches the .asmx endpoint.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://service.example/SupportApp.asmx");

            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object response = envelope.getResponse();
                result = response.toString();
                Log.i("Details", "SaveComplaintHistoryDetailsAsyncTask");
                Log.i("Details", response.toString());

                try {
                    JSONObject object = new JSONObject(result);
                    // A reply without a "Header" key throws JSONException, which is caught below,
                    // so the raw reply is returned instead.
                    Status = object.getString("Header");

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
            // Shown before the network call starts and dismissed in onPostExecute or sendresponse.
            dialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // An empty result means the call failed, so only the dialog is dismissed and the user
            // sees no message.
            if (!s.isEmpty()) {
                sendresponse(s);
            } else if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void sendresponse(String status) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // The match ignores case, so "Success" and "SUCCESS" also close the screen.
            if (status.equalsIgnoreCase("success")) {
                Log.i(TAG, "Data inserted in server database");
                Intent returnIntent = new Intent();
                // The caller gets CHANGE_STATUS_UNSOLVE as the result code, with an empty intent.
                setResult(CommonConstant.CHANGE_STATUS_UNSOLVE, returnIntent);

                finish();
            } else {
                // Any other header, or an unparsed raw reply, is shown to the user as is.
                showToast(status);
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

    /**
     * Shows mData as a dropdown under v and writes the chosen item into v, so v must be an
     * EditText or the cast fails.
     */
    private void showListPopupWindow(View v, List<String> mData) {
        EditText etName = (EditText) v;
        // Closes any popup that is still open, so that only one is shown at a time.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        popupWindow = new ListPopupWindow(this);
        ListPopupWindowAdapter adapterr = new ListPopupWindowAdapter(this, mData);
        popupWindow.setAnchorView(v);
        popupWindow.setAdapter(adapterr);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String value = adapterr.getItem(position);
                etName.setText(value);
                popupWindow.dismiss();
            }
        });
        popupWindow.show();
    }

    /**
     * Shows the error text with the error icon sized to its intrinsic bounds, then arranges for it
     * to clear on the next edit.
     */
    private void setCustomeError(EditText textView, String s) {
        Drawable errorDrawable = getResources().getDrawable(R.drawable.error_icon);
        errorDrawable.setBounds(0, 0, errorDrawable.getIntrinsicWidth(), errorDrawable.getIntrinsicHeight());
        textView.setError(s, errorDrawable);
        // Each call adds another TextWatcher to the field, and these watchers are never removed.
        chechEdit(textView);
    }

    /**
     * Clears the field's error as soon as its text changes.
     */
    void chechEdit(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() == 0) {
                } else {
                    editText.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including deleting to empty, so the error clears even
                // when onTextChanged keeps it.
                editText.setError(null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
        });
    }

    /**
     * AutoCompleteTextView is an EditText, so it can share chechEdit with the EditText overload.
     */
    private void setCustomeError(AutoCompleteTextView textView, String s) {
        Drawable errorDrawable = getResources().getDrawable(R.drawable.error_icon);
        errorDrawable.setBounds(0, 0, errorDrawable.getIntrinsicWidth(), errorDrawable.getIntrinsicHeight());
        textView.setError(s, errorDrawable);
        chechEdit(textView);
    }

    /**
     * Fills the field with suggestions from values and opens the full list whenever the field
     * gains focus.
     */
    void setAutoCompleteTextView(AutoCompleteTextView autoCompleteTextView, List<String> values) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.select_dialog_item, values);
        // A threshold of 1 starts filtering suggestions after the first typed character.
        autoCompleteTextView.setThreshold(1);
        autoCompleteTextView.setAdapter(adapter);
        autoCompleteTextView.setTextColor(Color.parseColor("#000000"));

        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });

        autoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focusing opens the dropdown without typing and clears any error shown earlier.
                if (hasFocus) {
                    autoCompleteTextView.showDropDown();
                    autoCompleteTextView.setError(null);
                }
            }
        });

    }

    /**
     * Asks for storage permission, then opens a bottom image picker; a picked image under the size
     * limit is previewed in a dialog and becomes the attachment only after the user taps OK.
     */
    private void showImagePicker() {

        try {
            PermissionListener permissionlistener = new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    TedBottomPicker.Builder builder = new TedBottomPicker.Builder(getApplicationContext())
                            .setOnImageSelectedListener(new TedBottomPicker.OnImageSelectedListener() {
                                @Override
                                public void onImageSelected(Uri uri) {
                                    Log.d("ted", "uri: " + uri);
                                    Log.d("ted", "uri.getPath(): " + uri.getPath());
                                    try{
                                        long filesize;
                                        mimeType = cr.getType(uri);
                                        // With no MIME type the URI is treated as a plain file
                                        // path and its size is read from disk; otherwise the size
                                        // comes from the provider's OpenableColumns.SIZE column.
                                        if (mimeType == null) {
                                            File file1 = new File(uri.getPath());
                                            filesize = file1.length();
                                        } else {
                                            Cursor returnCursor = getApplicationContext().getContentResolver().query(uri, null, null, null, null);
                                            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                                            returnCursor.moveToFirst();
                                            filesize = returnCursor.getLong(sizeIndex);
                                            returnCursor.close();
                                        }

                                        // The size is compared in whole kilobytes after integer
                                        // division: 20,481,023 bytes gives 20000 and passes, while
                                        // 20,481,024 bytes gives 20001 and is rejected.
                                        if ((filesize / 1024) <= 20000) {
                                            // This local dialog hides the activity's progress
                                            // dialog field inside this block.
                                            final Dialog dialog = new Dialog(ClientUnSolveReason.this);
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.setContentView(R.layout.dialog_change_profile_photo);
                                            dialog.setCanceledOnTouchOutside(false);

                                            ImageView ivSelectedProfilePhoto = dialog.findViewById(R.id.ivSelectedProfilePhoto);
                                            Button dgBtnCancel = dialog.findViewById(R.id.dgBtnCancel);
                                            Button dgBtnOk = dialog.findViewById(R.id.dgBtnOk);
                                            // Decoded before the dialog opens, so a stream error
                                            // skips the dialog and is logged by the catch below.
                                            bitmap = BitmapFactory.decodeStream(getApplicationContext().getContentResolver().openInputStream(uri));
                                            selectedUri = uri;

                                            Glide.with(getApplicationContext()).load(uri).into(ivSelectedProfilePhoto);
                                            // Cancel leaves any earlier attachment untouched.
                                            dgBtnCancel.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            dgBtnOk.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    imageSelected.setImageBitmap(bitmap);
                                                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                                    // The image is re-encoded as JPEG at quality 100
                                                    // whatever its original format, which matches the
                                                    // ".jpg" name built below.
                                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                                                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                                                    strAttachmentCoded = Base64.encodeToString(byteArray, Base64.DEFAULT);

                                                    Random rand = new Random();
                                                    int n = rand.nextInt(1000);
                                                    int n1 = rand.nextInt(5000);

                                                    String strFileName = "IMG" + n + new MyPreference(getApplicationContext()).getUId() + n1;
                                                    strFileName = strFileName.concat(".jpg");
                                                    strAttachmentFileName = strFileName;

                                                    dialog.dismiss();
                                                }
                                            });
                                            // Set before show so that the dialog spans the screen
                                            // width and is only as tall as its content.
                                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                                            dialog.show();
                                        } else {
                                            Toast.makeText(getApplicationContext(),"Please select photo less than 20 MB in size.",Toast.LENGTH_SHORT).show();
                                        }
                                    }catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            })
                            .setTitle("Select Image")
                            .setPeekHeight(getResources().getDisplayMetrics().heightPixels / 2);

                    TedBottomPicker tedBottomPicker = builder.create();
                    tedBottomPicker.show(getSupportFragmentManager());
                }

                @Override
                public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                    Toast.makeText(getApplicationContext(), "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
                }
            };
            // The picker opens only from onPermissionGranted; a denial shows a toast listing the
            // denied permissions.
            new TedPermission(getApplicationContext())
                    .setPermissionListener(permissionlistener)
                    .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                    .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .check();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
