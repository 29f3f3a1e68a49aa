/*
 * Lets a support user attach a proof file or photo to a complaint and send it to a SOAP web
 * service, together with the complaint's history record from the caller. onCreate reads the JSON
 * record and the complaint bean from the launching intent and fills the header views, then init
 * wires the choose and save buttons. Picking a document through the system picker, or an image
 * through the permission-gated bottom picker, stores a Base64 string and a file name in two shared
 * fields. Save wraps these with the record and runs an AsyncTask that posts them; a "success"
 * reply returns a result code to the caller and closes the screen.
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
import android.view.Window;
import android.view.WindowManager;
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
import com.zenreno.bmssupport.beans.SupportComplaintBean;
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

public class SupportSolveProof extends AppCompatActivity {

    /**
     * preJSONObject is the record passed in by the caller and sent back under
     * CommonComplaintHistoryDetails; mainJSONObject is rebuilt on every save.
     */
    JSONObject preJSONObject,mainJSONObject;
    ListPopupWindow popupWindow;

    Button buttonChoose,btnSave;
    /**
     * Decoded image from the bottom picker, kept from the moment the preview dialog opens until
     * its OK button encodes it.
     */
    Bitmap bitmap;
    String encodedProfilePhotoString;
    Uri filePath,uri,selectedUri;
    String uriString;
    /**
     * Both request-code constants are 1, so any result with request code 1 is handled as the
     * document pick.
     */
    private static final int PICKFILE_RESULT_CODE = 1;
    static int PICK_PDF_REQUEST = 1;
    TextView tvFileName,tvTickitNumber,tvComplaintRemark,tvComplaint;
    String mimeType;
    /**
     * Set in onCreate before any picker callback can run, because the bottom picker reads MIME
     * types through it.
     */
    ContentResolver cr;
    byte[] bytes;

    SupportComplaintBean supportComplaintBean;
    ImageView imageSelected;
   /**
    * Blocking progress dialog shown by the upload task's onPreExecute and dismissed when the
    * result arrives; it is created in init, so init must run before any save.
    */
   private ProgressDialog dialog = null;
    String ret;
    File myFile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_un_solve_reason);
        cr = getApplicationContext().getContentResolver();

        tvTickitNumber = findViewById(R.id.tvTickitNumber);
        tvComplaint = findViewById(R.id.tvComplaint);
        imageSelected = findViewById(R.id.imageSelected);
        tvComplaintRemark = findViewById(R.id.tvComplaintRemark);

        // A missing extra or key jumps to the catch, leaving the later views or fields unset while
        // the screen still opens.
        try {
            preJSONObject = new JSONObject(getIntent().getStringExtra("JSON_OBJECT_DATA"));
            supportComplaintBean = getIntent().getParcelableExtra("COMPLAINT_BEAN");
            tvTickitNumber.setText(preJSONObject.getString("TicketNo"));
            tvComplaintRemark.setText(preJSONObject.getString("ComplaintRemark"));
            tvComplaint.setText(supportComplaintBean.getComplaint());
        } catch (Exception e) {
            e.printStackTrace();
        }

        init();
    }


    void init()
    {

            // Not cancelable, so the user cannot dismiss it while the request is running.
            dialog = new ProgressDialog(this);
            dialog.setMessage("Please Wait");
            dialog.setCancelable(false);

            buttonChoose = findViewById(R.id.buttonChoose);
            tvFileName = findViewById(R.id.tvFileName);
            btnSave = findViewById(R.id.btnSave);

            buttonChoose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popupMenu=new PopupMenu(SupportSolveProof.this,buttonChoose);
                    popupMenu.getMenuInflater().inflate(R.menu.popup_menu,popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()){
                                case R.id.menuGallery:
                                    getGalleryImage();
                                    return true;
                                case R.id.menuCamera:
                                    captureImage();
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
                    // Payload shape is {"CommonComplaintHistoryDetails": record,
                    // "MComplaintHistoryDetails": [{FileName, File}]}, with an empty array when no
                    // attachment was chosen.
                    mainJSONObject = new JSONObject();
                    try {
                        mainJSONObject.put("CommonComplaintHistoryDetails", preJSONObject);
                        JSONArray jsonArray = new JSONArray();
                        JSONObject jsonObject = new JSONObject();
                        // The attachment is only sent when one has been picked
                        if (strAttachmentFileName.length() != 0) {
                            jsonObject.put("FileName",strAttachmentFileName);
                            jsonObject.put("File",strAttachmentCoded);
                            jsonArray.put(jsonObject);
                        }
                        mainJSONObject.put("MComplaintHistoryDetails",jsonArray);

                    }
                     catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The task starts even if building the JSON threw, in which case it sends
                    // whatever had been put before the failure.
                    new SaveComplaintHistoryDetailsAsyncTask(mainJSONObject).execute();
                }
            });
        }

    /**
     * Routes to the bottom image picker rather than a camera intent.
     */
    private void  captureImage(){
        showImagePicker();
    }

    private void getGalleryImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        startActivityForResult(intent, PICKFILE_RESULT_CODE);
    }
    /**
     * The attachment fields are shared by both pick paths and the save button; each new pick
     * overwrites the previous one, and an empty name means no attachment.
     */
    int REQUEST_IMAGE_CAPTURE = 3;
    String strAttachmentFileName = "";
    String strAttachmentCoded = "";
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Reads the small Bitmap from the "data" extra and stretches it to 900 by 900, ignoring
        // its aspect ratio.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            Bitmap imageBitmap = (Bitmap) extras.get("data");
            imageBitmap = Bitmap.createScaledBitmap(imageBitmap, 900, 900, true);

            imageSelected.setImageBitmap(imageBitmap);

            HandlePhoto handlePhoto = new HandlePhoto(imageBitmap);
            strAttachmentCoded = handlePhoto.getImageString();

            // The name is "IMG", a number from 0 to 999, the stored user id and a number from 0 to
            // 4999; for example 42, "U7" and 1234 give "IMG42U71234.jpg".
            Random r = new Random();
            int i1 = r.nextInt(1000);
            int i2 = r.nextInt(5000);

            String fileName = "IMG" + i1 + new MyPreference(getApplicationContext()).getUId() + i2;
            strAttachmentFileName = fileName.concat(".jpg");

        } else if (resultCode == RESULT_OK && requestCode == PICKFILE_RESULT_CODE) {
            uri = data.getData();
            uriString = uri.toString();

            Log.d("data", "onActivityResult: uri" + uriString);

             myFile = new File(uriString);
            ret = myFile.getAbsolutePath();
            try {
                // try-with-resources closes the stream even when reading fails.
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    bytes = getBytes(in);
                }
                Log.d("data", "onActivityResult: bytes size=" + bytes.length);
                // Base64.DEFAULT inserts line breaks in the output, and the whole file is held in
                // memory both as raw bytes and as this string.
                Log.d("data", "onActivityResult: Base64string=" + Base64.encodeToString(bytes, Base64.DEFAULT));
                    strAttachmentCoded = Base64.encodeToString(bytes, Base64.DEFAULT);

                    // The display name comes from FilePath.getPath; if that throws or returns
                    // null, new File throws and the catch below runs.
                    String sPath = FilePath.getPath( getApplicationContext(), uri );

                    File file = new File(sPath);
                    String fileName = file.getName();
                    tvFileName.setText(fileName);

                    strAttachmentFileName = fileName;
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("error", "onActivityResult: " + e.toString());
                // Clearing the name is what makes save skip the attachment, since save checks only
                // the name and not the encoded data left behind.
                strAttachmentFileName = "";
                tvFileName.setText("");
                showToast("Please move your file to internal storage and retry");
            }
        }
    }
    /**
     * Copies the stream in 1 KB chunks until read returns -1; an empty stream gives a zero-length
     * array, and closing the stream is left to the caller.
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


    void showToast(String message)
    {
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
        // Repeats the long duration and centres the toast vertically.
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL ,0 ,0);
        toast.show();
    }

    /**
     * Dismisses any popup already showing so only one is open; picking an item copies its text
     * into the anchor, which must be an EditText or the cast fails.
     */
    private void showListPopupWindow(final View view, List<String> list) {
        final EditText editText=(EditText)view;

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        popupWindow = new ListPopupWindow(this);
        final ListPopupWindowAdapter adapter=new ListPopupWindowAdapter(this,list);
        popupWindow.setAnchorView(view);
        popupWindow.setAdapter(adapter);

        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String text=adapter.getItem(position);
                editText.setText(text);
                popupWindow.dismiss();
            }
        });
        popupWindow.show();

    }
    /**
     * Shows the error with the icon sized to its intrinsic bounds, then adds a watcher that clears
     * it on the next edit; every call adds another watcher.
     */
    private void setCustomeError(EditText editText,String error){
        final Drawable dr =
               getResources().getDrawable(R.drawable.error_icon);
        dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
        editText.setError(error, dr);
        chechEdit(editText);
    }

    void chechEdit(final EditText editText){
        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                editText.setError(null);
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if(s.toString().length()!=0)
                    editText.setError(null);
            }
        });
    }

    private void setCustomeError(AutoCompleteTextView auto,String error){
        final Drawable dr =
                getResources().getDrawable(R.drawable.error_icon);
        dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
        auto.setError(error, dr);
        chechEdit(auto);
    }

    void setAutoCompleteTextView(final AutoCompleteTextView atv, List<String> list)
    {

        // Threshold 1 starts suggestions after one typed character, and gaining focus opens the
        // full list and clears any error.
        ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.select_dialog_item,list );
        atv.setThreshold(1);
        atv.setAdapter(adapter);
        atv.setTextColor(Color.parseColor("#000000"));

        atv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int arg2, long arg3) {

            }
        });

        atv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (arg1) {
                    atv.showDropDown();
                    atv.setError(null);
                }
            }
        });
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE first; the bottom picker is built and shown only in the
     * granted callback, peeking at half the screen height.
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
                                    Log.d("ted", "uri: " + uri);
                                    Log.d("ted", "uri.getPath(): " + uri.getPath());
                                    try {
                                        long c;
                                        // With no MIME type the URI path is treated as a file and
                                        // File.length gives the size, or 0 if the file is missing;
                                        // otherwise the size is read from the provider's
                                        // OpenableColumns.SIZE column of the first row.
                                        mimeType = cr.getType(uri);
                                        if (mimeType == null) {
                                            File file = new File(uri.getPath());
                                            c = file.length();
                                        } else {
                                            Cursor returnCursor =
                                                    getApplicationContext().getContentResolver().query(uri, null, null, null, null);
                                            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                                            returnCursor.moveToFirst();
                                            c = (returnCursor.getLong(sizeIndex));
                                            returnCursor.close();
                                        }

                                        // size in KB
                                        c = c / 1024;
                                        if (c <= 20000) {

                                            final Dialog dialog = new Dialog(SupportSolveProof.this);
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.setContentView(R.layout.dialog_change_profile_photo);
                                            dialog.setCanceledOnTouchOutside(false);

                                            final ImageView ivSelectedProfilePhoto = dialog.findViewById(R.id.ivSelectedProfilePhoto);
                                            Button dgBtnCancel = dialog.findViewById(R.id.dgBtnCancel);
                                            Button dgBtnOk = dialog.findViewById(R.id.dgBtnOk);
                                            {
                                                // The bitmap is decoded before the dialog appears,
                                                // and Glide loads the preview separately from the
                                                // same URI.
                                                bitmap = BitmapFactory.decodeStream(getApplicationContext().getContentResolver().openInputStream(uri));
                                                selectedUri = uri;
                                                Glide.with(getApplicationContext())
                                                        .load(uri)
                                                        .into(ivSelectedProfilePhoto);
                                            }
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

                                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                                    // Re-encodes the decoded bitmap as JPEG at quality
                                                    // 100 instead of sending the original bytes, which
                                                    // is why the name always ends in ".jpg"; the name
                                                    // follows the same pattern as the camera branch.
                                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                                    byte[] imageBytes = baos.toByteArray();
                                                    strAttachmentCoded = Base64.encodeToString(imageBytes, Base64.DEFAULT);

                                                    Random r = new Random();
                                                    int i1 = r.nextInt(1000);
                                                    int i2 = r.nextInt(5000);

                                                    String fileName = "IMG" + i1 + new MyPreference(getApplicationContext()).getUId() + i2;
                                                    strAttachmentFileName = fileName.concat(".jpg");
                                                    dialog.dismiss();
                                                }
                                            });

                                            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                            dialog.show();

                                        }
                                        else
                            {
                                Toast.makeText(getApplicationContext(), "Please select photo less than 20 MB in size.", Toast.LENGTH_SHORT).show();
                            }
                    }catch (Exception e) {
                        e.printStackTrace();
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
                    Toast.makeText(getApplicationContext(), "Permission Denied\n" +
                            deniedPermissions.toString(), Toast.LENGTH_SHORT).show();

                }
            };

            // The picker opens only after this check reports the permission granted; a denial
            // shows the denied list in a toast.
            new TedPermission(getApplicationContext())
                    .setPermissionListener(permissionListener)
                    .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                    .setPermissions( Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .check();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Save Complaint History Details
     * Async Asynctask
     */
    @SuppressLint("StaticFieldLeak")
    public class SaveComplaintHistoryDetailsAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * The action and method name, with the namespace used for the request, must match the
         * service's operation or the call fails.
         */
        private final String SOAP_ACTION = "http://tempuri.org/SaveComplaintHistoryDetails";
        private final String METHOD_NAME = "SaveComplaintHistoryDetails";
        JSONObject jsonObject;
        String result = "";
        String Status;

        SaveComplaintHistoryDetailsAsyncTask(JSONObject serviceObject) {
                this.jsonObject = serviceObject;
        }

        @Override
        protected String doInBackground(String... params) {
            SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);

            // The whole payload is sent as one string parameter named "JsonObject".
            PropertyInfo jsonOBJ = new PropertyInfo();
            jsonOBJ.setName("JsonObject");
            jsonOBJ.setValue(jsonObject.toString());
            jsonOBJ.setType(String.class);
            request.addProperty(jsonOBJ);


            Log.i("Details", "SaveComplaintHistoryDetailsAsyncTask");

            // Logs only the caller's record, wrapped in an array, not the full payload.
            Log.i("Details", new JSONArray().put(preJSONObject).toString());

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            // Turns on ksoap2's .NET compatibility mode for the envelope.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://service.example/SupportApp.asmx");
            try {
                // The reply is parsed as JSON and its "Header" value returned; a reply that is not
                // JSON is returned as raw text, and a failed call or null response leaves result
                // empty.
                androidHttpTransport.call(SOAP_ACTION, envelope);

                Object results = envelope.getResponse();
                result = results.toString();


                Log.i("Details", "SaveComplaintHistoryDetailsAsyncTask");
                Log.i("Details", result.toString());

                try {
                    JSONObject object = new JSONObject(result);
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
            dialog.show();
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An empty result means the call failed; anything else goes to sendresponse, which
            // also dismisses the dialog.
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

            if(dialog!=null && dialog.isShowing()){
                dialog.dismiss();
            }

            // Only a case-insensitive "success" closes the screen with CHANGE_STATUS_SOLVE; any
            // other Header text or raw reply is toasted, and the screen stays open for another
            // try.
            if (result.equalsIgnoreCase("success")) {
                Log.i("ContentValues", "Data inserted in server database");
                Intent intent = new Intent();
                setResult(CommonConstant.CHANGE_STATUS_SOLVE, intent);
                finish();
            } else {
                showToast(result);
                }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }


}
