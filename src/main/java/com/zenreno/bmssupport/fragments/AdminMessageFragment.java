/*
 * Lets an admin send messages, with an optional camera photo or picked file, to one supporter or
 * to every supporter, and shows the conversation through SOAP calls to one service. When the view
 * is created, the supporter list is fetched into three parallel lists whose index 0 is the "All"
 * entry. Picking a name from the popup sets selectedSupporterID and loads the conversation, which
 * rebuilds the RecyclerView. An attachment chosen in onActivityResult is held as a Base64 string
 * and a file name until sendMethod packs it with the message into one JSON payload. After a
 * successful save the composer is reset and the conversation is fetched again.
 */
package com.zenreno.bmssupport.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.bmssupport.HandlePhoto;
import com.zenreno.bmssupport.R;
import com.zenreno.bmssupport.adaptor.AdminMessagesAdapter;
import com.zenreno.bmssupport.adaptor.ListPopupWindowAdapterForSupport;
import com.zenreno.bmssupport.beans.AdminMessageBean;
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
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AdminMessageFragment extends Fragment
{
    /**
     * Progress dialog shared by the send path: sendMethod creates it, AdminMessageToSupport shows
     * it in onPreExecute and dismisses it when the result arrives, so that task relies on
     * sendMethod setting this field just before execute. The two fetch tasks use their own
     * dialogs.
     */
    private ProgressDialog dialog = null;
    RecyclerView recyclerView;
    EditText etComplaint;
    /**
     * Supporters keyed by display name; a repeated name replaces the earlier entry here while the
     * lists below keep both.
     */
    Map<String,SupportNameAndEmailBean> mapOfType;
    /**
     * Names, emails and IDs are parallel lists: one index refers to one supporter, and index 0 is
     * the "All" placeholder added in onCreateView.
     */
    List<String> listofSupporter;
    List<String> listofSupporterEmail;
    List<String> listofSupporterIDS;
    ListPopupWindow popupWindow;
    ListPopupWindowAdapterForSupport adapterForSupport;
    EditText etSupport;
    ImageView btnSave;
    List<AdminMessageBean> adminMessageBeanList;
    AdminMessagesAdapter adminMessagesAdapter;
    ImageView imgAttach;
    ImageView imageSelected;
    /**
     * Request codes that onActivityResult uses to tell a file pick from a camera capture.
     */
    private static final int PICKFILE_RESULT_CODE = 1;
    public static final int REQUEST_IMAGE_CAPTURE = 3;
    /**
     * Same value as Activity.RESULT_OK, checked against the result code of both requests.
     */
    public static final int RESULT_OK = -1;
    Uri uri;
    File myFile;
    String uriString;
    byte[] bytes;
    String ret;
    /**
     * Base64 attachment content; empty means no attachment, and sendMethod then sends an empty
     * FileDetails array.
     */
    String strAttachmentCoded = "";
    String strAttachmentFileName;
    TextView tvFileName;
    /**
     * currentDate is computed once when the view is created, in yyyy-MM-dd form, and stamped as
     * EntryDate on each outgoing message. selectedSupporterID stays empty until a name is picked
     * from the popup.
     */
    String  currentDate ,selectedSupporterID = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view=inflater.inflate(R.layout.fragment_admin_message,container,false);
        recyclerView=view.findViewById(R.id.adminMassegeRecyclerView);
        etComplaint=view.findViewById(R.id.etComplaint);
        imgAttach=view.findViewById(R.id.imgAttach);
        btnSave=view.findViewById(R.id.imageSave);
        tvFileName=view.findViewById(R.id.tvFileName);
        imageSelected=view.findViewById(R.id.imageSelected);
        etSupport=view.findViewById(R.id.etSupport);
        listofSupporter=new ArrayList<>();
        listofSupporterIDS=new ArrayList<>();
        listofSupporterEmail=new ArrayList<>();
        mapOfType=new HashMap<>();
        // Index 0 is seeded with "All" and blank email and ID placeholders, so supporters fetched
        // later start at index 1, which sendMethod relies on when it skips index 0.
        listofSupporter.add("All");
        listofSupporterEmail.add(" ");
        listofSupporterIDS.add(" ");
        etSupport.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showListPopupWindow(etSupport,listofSupporter ,listofSupporterEmail,listofSupporterIDS);
            }
        });
        adminMessageBeanList=new ArrayList<>();
        currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        btnSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A message is sent only when its trimmed text is non-empty; whitespace-only input
                // puts an error on the field instead.
                if ( !etComplaint.getText().toString().trim().equals("")&&!etComplaint.getText().toString().trim().isEmpty()) {
                    sendMethod();
                } else {
                    etComplaint.setError("Enter Message");
                }

            }
        });


        imgAttach.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Offers camera or file as the attachment source through the popup_menu resource.
                PopupMenu popup = new PopupMenu(getActivity(),imgAttach);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popup_menu,popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId())
                        {
                            // The camera choice shows the image preview and hides the file-name
                            // label, and the gallery choice does the reverse, so only the matching
                            // view displays the chosen attachment.
                            case R.id.menuCamera:
                                imageSelected.setVisibility(View.VISIBLE);
                                tvFileName.setVisibility(View.GONE);
                                captureImage();
                                return true;

                            case R.id.menuGallery:
                                imageSelected.setVisibility(View.GONE);
                                tvFileName.setVisibility(View.VISIBLE);
                                getGalleryImage();
                                return true;

                            default:
                               return false;
                        }
                    }
                });
                popup.show();
            }
        });

        // Tapping the file name clears the typed message and drops the attachment by emptying
        // strAttachmentCoded, so sendMethod sends no file.
        tvFileName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etComplaint.setText(null);
                tvFileName.setText(null);
                tvFileName.setVisibility(View.GONE);
                strAttachmentCoded = "";
            }
        });

        // Tapping the preview image likewise removes the photo attachment and the typed message.
        imageSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etComplaint.setText(null);
                tvFileName.setText(null);
                tvFileName.setVisibility(View.GONE);
                imageSelected.setVisibility(View.GONE);
                imageSelected.setImageResource(0);
                strAttachmentCoded = "";
            }
        });

        // Supporters are loaded as soon as the view exists, so the popup list is filled before the
        // user opens it.
        new GetMemberListAgainstTypeId().execute();
        return view;
    }

    /**
     * Starts the camera only when some activity can handle the capture intent; otherwise nothing
     * happens.
     */
    private void captureImage() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    private void getGalleryImage()
    {
        // Any MIME type may be picked; the chosen content comes back through onActivityResult with
        // PICKFILE_RESULT_CODE.
        Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
        chooseFile.setType("*/*");
        startActivityForResult(chooseFile, PICKFILE_RESULT_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A capture without an output URI returns a small Bitmap under the "data" extra. It is
        // stretched to exactly 900 by 900, so aspect ratio is not kept, then shown and encoded
        // through HandlePhoto into strAttachmentCoded.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            Bitmap original = (Bitmap) extras.get("data");
            int width = 900, height = 900;
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(original, width, height, true);
            imageSelected.setImageBitmap(scaledBitmap);
            HandlePhoto handlePhoto = new HandlePhoto(scaledBitmap);
            strAttachmentCoded = handlePhoto.getImageString();

            // Builds the upload name from two random numbers around the user ID: with 42, a UId of
            // "U5" and 1234, the name is "IMG42U51234.jpg". The nextInt bounds give 0 to 999 and 0
            // to 4999.
            Random random = new Random();
            int randomNumber1 = random.nextInt(1000);
            int randomNumber2 = random.nextInt(5000);
            strAttachmentFileName = ("IMG" + randomNumber1 + (new MyPreference(getActivity())).getUId() + randomNumber2).concat(".jpg");

        } else
        {
             if (resultCode == RESULT_OK && requestCode == PICKFILE_RESULT_CODE) {

                 // The returned URI identifies the picked content; the bytes are read from it
                 // through the ContentResolver rather than from a filesystem path.
                 uri = data.getData();
                 uriString = uri.toString();
                 Log.d("data", "onActivityResult: uri"+uriString);

                 myFile = new File(uriString);
                 ret = myFile.getAbsolutePath();

                 try
                 {
                     ret = myFile.getAbsolutePath();

                     // The stream is closed in finally even when reading it throws.
                     InputStream inputStream = getActivity().getContentResolver().openInputStream(uri);
                     try {
                         bytes = getBytes(inputStream);
                     } finally {
                         inputStream.close();
                     }

                     Log.d("data", "onActivityResult: bytes size=" + bytes.length);
                     Log.d("data", "onActivityResult: Base64string=" + Base64.encodeToString(bytes, Base64.DEFAULT));

                     // Base64.DEFAULT breaks the encoded text into lines; this string is sent as
                     // the File value of the upload.
                     strAttachmentCoded = Base64.encodeToString(bytes, Base64.DEFAULT);

                     // Only the last segment of the resolved path is used, as both the label text
                     // and the uploaded file name.
                     String path = FilePath.getPath(getActivity(), uri);
                     File file = new File(path);

                     tvFileName.setText(file.getName());
                     strAttachmentFileName=file.getName();

                 }
                 catch (Exception e)
                 {
                     // A failure while reading or resolving the file is only logged, and no
                     // message reaches the user.
                     e.printStackTrace();
                     Log.d("error", "onActivityResult: " + e.toString());
                 }


             }
         }
    }


    /**
     * Copies the whole stream into memory in 1024-byte chunks until read returns -1; a 2500-byte
     * stream is read as 1024, 1024 and 452 bytes. The caller closes the stream.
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
     * Fetches supporters from GetMemberListAgainstTypeId and appends them to the parallel lists
     * and the map. Its result code is "200" on success, the Header text on a non-success reply, or
     * "Error" on network or JSON failures.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetMemberListAgainstTypeId extends AsyncTask<String,Void,String>
    {
        private final String SOAP_ACTION = "http://tempuri.org/GetMemberListAgainstTypeId";
        private final String OPERATION_NAME = "GetMemberListAgainstTypeId";
        String result="", Status;
        private ProgressDialog dialog = null;
        @Override
        protected String doInBackground(String... strings)
        {
            SoapObject Request = new SoapObject("http://tempuri.org/", OPERATION_NAME);
            PropertyInfo sp = new PropertyInfo();
            sp.setName("TypeId");
            sp.setValue("2");
            sp.setType(String.class);
            Request.addProperty(sp);
            Log.i("UserId  ","v = for type id invoke "+"GetTypeMaster");
            Log.i("UserId  ","v = "+"");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // With dotNet set, ksoap2 serializes the request in the form that .NET ASMX services
            // expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://service.example/SupportApp.asmx",CommonConstant.DEFAULT_TIMEOUT);

            try
            {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object response = envelope.getResponse();
                result = response.toString();
                Log.i("UserId  ","v = "+OPERATION_NAME);
                Log.i("#",response.toString());
                try {
                    JSONObject jo = new JSONObject(result);
                    Status = jo.getString("Header");
                    if(Status.equalsIgnoreCase("Success"))
                    {
                        JSONArray ja=jo.getJSONArray("ResultArray");
                        mapOfType.clear();
                        for (int i = 0; i < ja.length(); i++)
                        {
                            try {
                                JSONObject e = ja.getJSONObject(i);
                                // Every field is read before anything is stored: the arguments to
                                // put are evaluated first, so an element missing Name, UId or
                                // EmailId throws before any add and the three lists stay aligned.
                                mapOfType.put(e.getString("Name"),new SupportNameAndEmailBean(e.getString("UId"),e.getString("Name"),e.getString("EmailId")));
                                listofSupporter.add(e.getString("Name"));
                                listofSupporterIDS.add(e.getString("UId"));
                                listofSupporterEmail.add(e.getString("EmailId"));
                            }
                            catch (Exception exe) {
                                exe.printStackTrace();
                            }
                        }
                        // The raw response is replaced with "200", which sendresponse treats as a
                        // silent success.
                        result="200";
                    }
                    else
                    {
                        // A non-success Header is passed on as-is, so its text becomes the toast
                        // message.
                        result=Status;
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    result="Error";
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                result="Error";
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Please Wait");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed first; a non-empty code goes to sendresponse and an empty
            // one shows a generic "Error" toast.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if(!result.isEmpty())
            {
                sendresponse(result);
            }
            else
            {
                showToast("Error");
            }
        }
        private void sendresponse(String s) {

            if(dialog.isShowing())
            {
                dialog.dismiss();
            }
            // Only failures are reported; success shows nothing because the lists are already
            // filled for the popup.
            if(!s.equalsIgnoreCase("200"))
            {
                showToast(s);
            }
        }
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Posts a message payload to SaveAdminToSupportDetails. The payload built by sendMethod is
     * passed to the constructor and sent as one string property named JsonObject.
     */
    public class AdminMessageToSupport extends AsyncTask<String,Void,String>
    {
        private final String SOAP_ACTION = "http://tempuri.org/SaveAdminToSupportDetails";
        private final String METHOD_NAME = "SaveAdminToSupportDetails";
        JSONObject jsonObject;
        String  result="",Status;

        public AdminMessageToSupport(JSONObject jsonObject1)
        {
            jsonObject=jsonObject1;
        }

        @Override
        protected String doInBackground(String... arg0) {
            SoapObject Request = new SoapObject("http://tempuri.org/",METHOD_NAME);

            PropertyInfo sp1 = new PropertyInfo();
            sp1.setName("JsonObject");
            sp1.setValue(jsonObject.toString());
            sp1.setType(String.class);
            Request.addProperty(sp1);
            Log.i("UserIdPassword", "UserIdPasswordValidation");
            Log.i("UserIdPassword", Request.toString());
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://service.example/SupportApp.asmx");
            try
            {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object response = envelope.getResponse();
                result = response.toString();
                Log.i("UserIdPassword", "UserIdPasswordValidation");
                Log.i("UserIdPassword", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Status = jsonObject.getString("Header");
                    // When the reply parses, the Header text itself is returned, for example
                    // "Success", not "200"; sendresponse checks for "success" ignoring case. Only
                    // parse or network failures produce "Error".
                    if(Status.equalsIgnoreCase("success")){
                        result="200";
                    }
                    return Status;
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    result="Error";
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
                result="Error";
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the dialog that sendMethod created just before starting this task.
            dialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if(!result.isEmpty())
            {
                sendresponse(result);
            }
        }

        private void sendresponse(String s) {

            if (dialog!=null&&dialog.isShowing()) {
                dialog.dismiss();
            }
            // On success the composer and attachment state are reset the same way the
            // remove-attachment handlers do it, and the conversation is reloaded so the sent
            // message appears.
            if (s.equalsIgnoreCase("success")) {
                Log.i("ContentValues", "Data inserted in server database");
                etComplaint.setText(null);
                tvFileName.setText(null);
                tvFileName.setVisibility(View.GONE);
                strAttachmentCoded = "";
                imageSelected.setImageResource(0);
                imageSelected.setVisibility(View.GONE);
                new getAdminMessage().execute();
            } else {
                showToast(s);
            }
        }

        /**
         * Same centered long toast as the fragment's own showToast.
         */
        void showToast(String s)
        {
            Toast toast= Toast.makeText(getActivity(),s, Toast.LENGTH_LONG);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Builds and sends the save payload, shaped as
     * {"CommonConversationWithAdminDetails":[{SenderId, Message, ReceiverId, EntryDate}, ...],
     * "FileDetails":[{File, FileName}]}, with FileDetails empty when there is no attachment.
     */
    private void sendMethod()
    {
        // The dialog must exist before AdminMessageToSupport runs, because that task shows it
        // without creating one.
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Please Wait");
        dialog.setCancelable(false);
        try {
            JSONArray complaintDetails = new JSONArray();
            // For "All", one detail object is built per supporter, starting at index 1 to skip the
            // placeholder: with IDs [" ", "a", "b"] the array gets two objects, with ReceiverId
            // "a" and "b".
            if(etSupport.getText().toString().equals("All"))
            {
                for(int i=1;i<listofSupporterIDS.size();i++)
                {
                    JSONObject complaintDetailsObject = new JSONObject();
                    complaintDetailsObject.put("SenderId",new MyPreference(getActivity()).getUId());
                    complaintDetailsObject.put("Message",etComplaint.getText().toString());
                    complaintDetailsObject.put("ReceiverId",listofSupporterIDS.get(i));
                    complaintDetailsObject.put("EntryDate",currentDate);
                    complaintDetails.put(complaintDetailsObject);
                }
            }
            else
            {
                // Otherwise a single object is addressed to selectedSupporterID, which is still
                // empty if no name was picked from the popup.
                JSONObject complaintDetailsObject = new JSONObject();
                complaintDetailsObject.put("SenderId",new MyPreference(getActivity()).getUId());
                complaintDetailsObject.put("Message",etComplaint.getText().toString());
                complaintDetailsObject.put("ReceiverId",selectedSupporterID);
                complaintDetailsObject.put("EntryDate",currentDate);
                complaintDetails.put(complaintDetailsObject);
            }

            JSONArray arrayOfFile = new JSONArray();

            // At most one attachment goes out, taken from the latest values set in
            // onActivityResult.
            if (!strAttachmentCoded.isEmpty())
            {
                JSONObject obj_file = new JSONObject();
                obj_file.put("File", strAttachmentCoded);
                obj_file.put("FileName", strAttachmentFileName);
                arrayOfFile.put(obj_file);
            }

            JSONObject complaintBothArray = new JSONObject();
            complaintBothArray.put("CommonConversationWithAdminDetails", complaintDetails);
            complaintBothArray.put("FileDetails", arrayOfFile);

            new AdminMessageToSupport(complaintBothArray).execute();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Builds a new adapter over adminMessageBeanList on each successful load and asks to scroll to
     * the last message, at position count minus one.
     */
    void initRecyclerView() {
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        adminMessagesAdapter= new AdminMessagesAdapter(getActivity(),getActivity(),adminMessageBeanList);
        recyclerView.scrollToPosition(adminMessagesAdapter.getItemCount()-1);
        // specify an adapter
        recyclerView.setAdapter(adminMessagesAdapter);
    }
    void showToast(String s)
    {
        Toast toast= Toast.makeText(getActivity(),s, Toast.LENGTH_LONG);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }
    /**
     * Shows the supporters in a popup anchored to the field, replacing any popup already open. The
     * three lists go to the adapter, which supplies the name and ID for a tapped row.
     */
    private void showListPopupWindow(View v,List<String> listofSupporter,List<String> listofSupporterEmail,List<String> listofSupporterIDS)
    {
        final EditText editText=(EditText)v;
        if (popupWindow != null && popupWindow.isShowing())
        {
            popupWindow.dismiss();
        }
        // A fresh popup and adapter are built on each tap, so supporters fetched since the last
        // tap are included.
        popupWindow = new ListPopupWindow(getActivity());
        adapterForSupport = new ListPopupWindowAdapterForSupport(getActivity(),listofSupporterEmail,listofSupporter,listofSupporterIDS);
        popupWindow.setAnchorView(v);
        popupWindow.setAdapter(adapterForSupport);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
            {
                String name=adapterForSupport.getItem(position);
                editText.setText(name);
                selectedSupporterID=adapterForSupport.getItemID(position);
                popupWindow.dismiss();

                // For "All", the ID from the adapter is replaced by the stored support IDs from
                // MyPreference, which getAdminMessage sends as ReceiverId. For a single supporter
                // the old messages are cleared first. The catch covers the case where no adapter
                // exists yet, since initRecyclerView creates it only after the first successful
                // load.
                if(name.equals("All"))
                {
                    selectedSupporterID=(new MyPreference(getActivity())).getSUPPORT_IDS();
                }
                else {
                    try {
                        adminMessagesAdapter.clear();
                        adminMessagesAdapter.notifyDataSetChanged();
                    }catch (Exception ex){}

                }

                new getAdminMessage().execute();
            }
        });

        // Popup width and height are fixed at 1000 pixels.
        popupWindow.setWidth(1000);
        popupWindow.setHeight(1000);

        popupWindow.show();
    }

    /**
     * Loads the conversation between the current user, as SenderId from MyPreference, and
     * selectedSupporterID from GetAdminToSupportDetails. On a Success header it replaces
     * adminMessageBeanList and reports "200"; otherwise it returns the Header text, or "Error" on
     * failures.
     */
    @SuppressLint("StaticFieldLeak")
    private class getAdminMessage extends AsyncTask<String,Void,String>
    {
        private final String SOAP_ACTION = "http://tempuri.org/GetAdminToSupportDetails";
        private final String OPERATION_NAME = "GetAdminToSupportDetails";
        String result="", Status;
        private ProgressDialog dialog = null;
        @Override
        protected String doInBackground(String... strings)
        {
            SoapObject Request = new SoapObject("http://tempuri.org/", OPERATION_NAME);
            PropertyInfo sp_SenderId = new PropertyInfo();
            sp_SenderId.setName("SenderId");
            sp_SenderId.setValue((new MyPreference(getActivity())).getUId());
            sp_SenderId.setType(String.class);
            Request.addProperty(sp_SenderId);

            PropertyInfo sp_ReceiverId = new PropertyInfo();
            sp_ReceiverId.setName("ReceiverId");
            sp_ReceiverId.setValue(selectedSupporterID);
            sp_ReceiverId.setType(String.class);
            Request.addProperty(sp_ReceiverId);

            Log.i("UserId  ","v = "+OPERATION_NAME);
            Log.i("UserId  ","v = "+"");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://service.example/SupportApp.asmx",CommonConstant.DEFAULT_TIMEOUT);

            try
            {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object response = envelope.getResponse();
                result = response.toString();
                Log.i("UserId  ","v = "+OPERATION_NAME);
                Log.i("#",response.toString());
                try {
                    JSONObject jo = new JSONObject(result);
                    Status = jo.getString("Header");
                    if(Status.equalsIgnoreCase("Success"))
                    {
                        JSONArray ja=jo.getJSONArray("ResultArray");
                        // The list is cleared only after a Success header, so a failed load keeps
                        // the earlier messages.
                        adminMessageBeanList.clear();
                        for (int i = 0; i < ja.length(); i++)
                        {
                            try {
                                JSONObject e = ja.getJSONObject(i);

                                AdminMessageBean adminMessageBean=new AdminMessageBean(e);
                                adminMessageBeanList.add(adminMessageBean);
                            }
                            catch (Exception exe) {
                                // An element whose AdminMessageBean construction throws is
                                // skipped, and the rest still load.
                                exe.printStackTrace();
                            }
                        }
                        result="200";
                    }
                    else
                    {
                        result=Status;
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    result="Error";
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                result="Error";
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Please Wait");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if(!result.isEmpty())
            {
                sendresponse(result);
            }
            else
            {
                showToast("Error");
            }
        }
        private void sendresponse(String s) {

            if(dialog.isShowing())
            {
                dialog.dismiss();
            }
            // "200" rebuilds the RecyclerView from the refreshed list; any other code is shown as
            // a toast.
            if(s.equalsIgnoreCase("200")){
                initRecyclerView();
            }
            else
            {
                showToast(s);
            }
        }
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }
}
