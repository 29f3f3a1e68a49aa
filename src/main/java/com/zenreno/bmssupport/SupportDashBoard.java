/*
 * Runs a support member's main screen. A SOAP web service is asked whether the logged-in UId is
 * still active, then the UId's product ids are fetched, then the client list, which is shown in a
 * searchable RecyclerView. Tabs switch to client complaints, to other support members, or to a
 * chat with admins that can send text plus one file or camera photo. Each server call is an
 * AsyncTask inner class: it fills a shared list off the UI thread, then builds an adapter or
 * starts the next task. The options menu sends attendance check-in and check-out with the latest
 * location fix.
 */
package com.zenreno.bmssupport;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenreno.bmssupport.adaptor.AdminMessagesAdapter;
import com.zenreno.bmssupport.adaptor.ListPopupWindowAdapter;
import com.zenreno.bmssupport.adaptor.ListPopupWindowAdapterForAdmin;
import com.zenreno.bmssupport.adaptor.SupportClientComplaintAdaptor;
import com.zenreno.bmssupport.adaptor.SupportMemberAdaptor;
import com.zenreno.bmssupport.adaptor.SupportToSupportMemberAdapter;
import com.zenreno.bmssupport.beans.AdminMessageBean;
import com.zenreno.bmssupport.beans.AdminNameAndEmailBean;
import com.zenreno.bmssupport.beans.AdminSupportUserBean;
import com.zenreno.bmssupport.beans.SupportUserBean;
import com.zenreno.bmssupport.beans.SupportUserBeanOfClientComplaint;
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

public class SupportDashBoard extends AppCompatActivity implements CommonConstant, LocationListener {

    /**
     * recyclerView shows the client, complaint or member list, depending on which tab last loaded
     * data, and its adapter is replaced each time. recyclerView1 is used only for the admin chat
     * messages.
     */
    RecyclerView recyclerView, recyclerView1;
    SupportMemberAdaptor adapter;
    SupportClientComplaintAdaptor adapter2;
    ListPopupWindowAdapterForAdmin adapterForAdmin;
    /**
     * These lists are cleared and refilled in place by the background tasks, and the adapters are
     * built over the same list objects. Replacing a list with a new instance would leave an
     * existing adapter showing stale data.
     */
    List<SupportUserBean> listOfSupportUserBean;
    List<SupportUserBeanOfClientComplaint> supportUserBeanOfClientComplaintList;
    List<String> listOfSupportProductId;
    List<AdminSupportUserBean> listOfAdminSupportUserBean;
    List<AdminMessageBean> adminMessageBeanList;
    EditText etSearch, etComplaint, etAdmin;
    String updateDate;
    ImageView btnSave, ivAdd;
    SupportToSupportMemberAdapter supportToSupportMemberAdapter;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Request codes keep camera and file-picker results apart in onActivityResult. RESULT_OK hides
     * the inherited Activity constant with the same value, -1, so the comparisons there behave the
     * same.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 3;
    public static final int RESULT_OK = -1;
    AdminMessagesAdapter adminMessagesAdapter;
    SwipeRefreshLayout swipeRefresh1;
    /**
     * Holds either one admin UId or, after "All" is picked, the comma-joined adminIds. It is null
     * until the admin picker is used. It is sent as ReceiverId with new messages and as SenderId
     * when messages are fetched.
     */
    String selectedAdminID;
    byte[] bytes;
    File myFile;
    Uri uri;
    String ret, uriString;
    String id;
    private static final int PICKFILE_RESULT_CODE = 1;
    /**
     * Filled by GetAdminListAgainstTypeId. listofAdmin and listofAdminIDS are parallel, so index i
     * of one matches index i of the other, and index 0 is always the "All" entry paired with an
     * empty id.
     */
    Map<String, AdminNameAndEmailBean> mapOfType;
    List<String> listofAdmin, listofAdminIDS;
    RadioButton rdsupport, rdadmin, rdMy, rdAll, rdComplaint, rdChat;
    LinearLayout cardView, llout1, llout2;
    /**
     * The empty string means no attachment. sendMethod only adds a FileDetails entry when this is
     * non-empty, so every discard path must reset it to "".
     */
    String strAttachmentCoded = "";
    /**
     * Comma-joined UIds of every admin from the last admin list load. It is used as the receiver
     * set when "All" is chosen.
     */
    String strAttachmentFileName, adminIds = "";
    TextView tvFileName;
    ImageView imgAttach, imageSelected;
    /**
     * Holds the raw ResultArray text from the active/deactive check. Only a case-insensitive
     * "True" keeps the user logged in.
     */
    String userStatus = "";
    /**
     * Comma-joined product ids from GetProductListAgainstUId, for example "4,7".
     * GetClientComplaintList sends it as ProductId, so complaints stay empty-filtered until the
     * product call has succeeded once.
     */
    String productIds = "";
    //Attendence
    Menu menu;
    String currentDate, currentDateTime;
    /**
     * One progress dialog is shared by every task and listener. sendMethod swaps in a new
     * instance, and all later show and dismiss calls then act on that new one.
     */
    private ProgressDialog dialog = null;
    MyPreference myPreference;
    /**
     * Public and static, so it keeps its value across instances of this activity. rdAll sets it
     * false and rdMy sets it true just before they re-run the adapter filter.
     */
    public static boolean myClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_dash_board);
        myPreference = new MyPreference(getApplicationContext());
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        // Both stamps are taken once here and refreshed only in onOptionsItemSelected. currentDate
        // is also the EntryDate of chat messages and the value compared with the stored "Date55"
        // day.
        currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        currentDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        // Location updates are requested before init so a fix can arrive before the user opens the
        // check-in menu, which refuses to act while locLatLong is still empty.
        getLocation();
        init();

    }

    /**
     * Collects whichever of the fine and coarse location permissions are not yet granted. If any
     * are missing, it asks for them with request code 1 and returns false. It returns true only
     * when both are already granted.
     */
    private boolean checkpermission() {
        int permission, permission1;
        permission1 = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION);
        permission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION);


        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // checking user has provide us permission
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (permission1 != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(
                    new String[listPermissionsNeeded.size()]), 1);
            return false;
        }

        return true;
    }

    /**
     * Binds every view, registers the tab, picker and attachment listeners, and creates the shared
     * dialog. It then starts the first task, CheckisUserValidate, which begins the load chain that
     * ends in initRecyclerView.
     */
    void init() {
        ivAdd = findViewById(R.id.ivAdd);
        etSearch = findViewById(R.id.etSearch);
        cardView = findViewById(R.id.cardView);
        etComplaint = findViewById(R.id.etComplaint);
        btnSave = findViewById(R.id.imageSave);
        tvFileName = findViewById(R.id.tvFileName);
        imgAttach = findViewById(R.id.imgAttach);
        imageSelected = findViewById(R.id.imageSelected);
        rdsupport = findViewById(R.id.rdsupport);
        // The support and admin radio buttons are hidden, but their touch listeners below are
        // still registered. Their chat paths are reached through the cards inside rdChat.
        rdsupport.setVisibility(View.GONE);
        rdadmin = findViewById(R.id.rdadmin);
        swipeRefresh1 = findViewById(R.id.swipeRefresh1);
        swipeRefresh1.setRefreshing(false);
        rdComplaint = findViewById(R.id.rdComplaint);
        rdadmin.setVisibility(View.GONE);
        rdChat = findViewById(R.id.rdChat);
        recyclerView1 = findViewById(R.id.recyclerView1);
        recyclerView = findViewById(R.id.recyclerView);
        etAdmin = findViewById(R.id.etAdmin);
        llout1 = findViewById(R.id.llout1);
        llout2 = findViewById(R.id.llout2);
        llout2.setVisibility(View.GONE);
        listOfSupportUserBean = new ArrayList<>();
        supportUserBeanOfClientComplaintList = new ArrayList<>();
        listOfSupportProductId = new ArrayList<>();
        listOfAdminSupportUserBean = new ArrayList<>();
        adminMessageBeanList = new ArrayList<>();
        mapOfType = new HashMap<>();
        listofAdmin = new ArrayList<>();
        listofAdminIDS = new ArrayList<>();


        // Complaint tab: it shows the list area with search and hides the admin chat views. It
        // then rebinds pull-to-refresh so a swipe reloads complaints instead of re-running the
        // login check.
        rdComplaint.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                llout1.setVisibility(View.VISIBLE);
                llout2.setVisibility(View.GONE);
                etAdmin.setVisibility(View.GONE);
                recyclerView1.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                cardView.setVisibility(View.GONE);
                ivAdd.setVisibility(View.GONE);
                etSearch.setVisibility(View.VISIBLE);
                // The dialog is dismissed by GetClientComplaintList.sendresponse, or by its
                // onPostExecute when the call returns nothing.
                dialog.show();
                swipeRefresh1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        new GetClientComplaintList().execute();
                        dialog.show();
                    }
                });
                new GetClientComplaintList().execute();
                // adapter only exists once initRecyclerView has run, so the null check covers a
                // tap that comes before the client list has loaded.
                if (adapter != null) {
                    adapter.getFilter().filter(etSearch.getText().toString());
                }
                // Returning false leaves the touch unconsumed, so the RadioButton still processes
                // it and becomes checked.
                return false;
            }
        });
        // Chat tab: pull-to-refresh is reduced to just stopping the spinner. The tab then reveals
        // two cards, one for the support member list and one for the admin chat.
        rdChat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeRefresh1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        swipeRefresh1.setRefreshing(false);
                    }
                });
                llout1.setVisibility(View.GONE);
                llout2.setVisibility(View.VISIBLE);

                CardView cardSupport = findViewById(R.id.cardSupport),
                        cardAdmin = findViewById(R.id.cardAdmin);
                cardSupport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        llout1.setVisibility(View.VISIBLE);
                        llout2.setVisibility(View.GONE);
                        etAdmin.setVisibility(View.GONE);
                        recyclerView1.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        ivAdd.setVisibility(View.GONE);
                        cardView.setVisibility(View.GONE);
                        etSearch.setVisibility(View.VISIBLE);
                        // Loads the support member list, and on success
                        // initSupportMemberRecyclerView puts it into recyclerView.
                        new GetMemberListAgainstTypeId().execute();
                    }
                });
                cardAdmin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        llout1.setVisibility(View.VISIBLE);
                        llout2.setVisibility(View.GONE);
                        etAdmin.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        recyclerView1.setVisibility(View.VISIBLE);
                        cardView.setVisibility(View.VISIBLE);
                        etSearch.setVisibility(View.GONE);
                        // Both lists are cleared before the reload so the picker never shows names
                        // left over from an earlier load. The task itself clears them again and
                        // re-adds the "All" entry.
                        listofAdmin.clear();
                        listofAdminIDS.clear();
                        new GetAdminListAgainstTypeId().execute();

                        // Opening the admin chat discards any half-written message and attachment,
                        // so nothing from another screen is sent by accident.
                        etComplaint.setText("");
                        tvFileName.setText("");
                        tvFileName.setVisibility(View.GONE);
                        strAttachmentCoded = "";

                    }
                });
                return false;
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim() makes a message of only spaces count as empty. Both checks test the same
                // condition, and an empty message shows an inline error instead of being sent.
                if (etComplaint.getText().toString().trim().equals("") ||
                        etComplaint.getText().toString().trim().isEmpty()) {
                    etComplaint.setError("Enter Message");
                } else {
                    sendMethod();
                }

            }
        });
        etAdmin.setVisibility(View.GONE);
        etAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker reads listofAdmin and listofAdminIDS at the moment it opens. If the
                // admin list has not finished loading, it shows whatever those lists hold at that
                // time.
                showListPopupWindow(etAdmin, listofAdmin, listofAdminIDS);
            }
        });
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SupportToAdminSendComplaint.class);
                startActivity(intent);
            }
        });
        // Shows a small menu with a gallery choice and a camera choice. Each choice shows one
        // preview view and hides the other before the matching intent is started.
        imgAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu menu = new PopupMenu(SupportDashBoard.this, imgAttach);
                menu.getMenuInflater().inflate(R.menu.popup_menu, menu.getMenu());
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menuGallery:
                                // A file from the gallery is shown by name in tvFileName, while a
                                // camera photo is shown as a bitmap in imageSelected.
                                imageSelected.setVisibility(View.GONE);
                                tvFileName.setVisibility(View.VISIBLE);
                                getGalleryImage();
                                return true;
                            case R.id.menuCamera:
                                imageSelected.setVisibility(View.VISIBLE);
                                tvFileName.setVisibility(View.GONE);
                                captureImage();
                                return true;
                            default:

                        }
                        return false;
                    }
                });
                menu.show();

            }
        });
        rdsupport.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etAdmin.setVisibility(View.GONE);
                recyclerView1.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                ivAdd.setVisibility(View.GONE);
                cardView.setVisibility(View.GONE);
                etSearch.setVisibility(View.VISIBLE);
                new GetMemberListAgainstTypeId().execute();
                return false;
            }
        });
        rdadmin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                etAdmin.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                recyclerView1.setVisibility(View.VISIBLE);
                cardView.setVisibility(View.VISIBLE);
                etSearch.setVisibility(View.GONE);
                listofAdmin.clear();
                listofAdminIDS.clear();
                new GetAdminListAgainstTypeId().execute();

                etComplaint.setText("");
                tvFileName.setText("");
                tvFileName.setVisibility(View.GONE);
                strAttachmentCoded = "";
                return false;
            }
        });
        // Tapping the file name or the photo preview discards both the attachment and the typed
        // message. The image is cleared with resource 0, and strAttachmentCoded is reset.
        tvFileName.setOnClickListener(new View.OnClickListener() {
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
        // The dialog must exist before the task started below, because
        // CheckisUserValidate.onPreExecute calls dialog.show().
        dialog = new ProgressDialog(this);
        dialog.setMessage("Please Wait");
        dialog.setCancelable(false);
        // This is the default refresh action. It re-runs the whole login-check chain until a tab
        // listener installs its own handler.
        swipeRefresh1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new CheckisUserValidate().execute();
            }
        });
        new CheckisUserValidate().execute();
    }

    /**
     * Admin picker. It replaces any popup still showing, then lists admin names with their ids.
     * Choosing an entry sets selectedAdminID and loads that conversation.
     */
    private void showListPopupWindow(View anchor, List<String> listofAdmin, List<String> listofAdminIDS) {
        EditText editText = (EditText) anchor;

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        popupWindow = new ListPopupWindow(getApplicationContext());
        adapterForAdmin = new ListPopupWindowAdapterForAdmin(getApplicationContext(), listofAdmin, listofAdminIDS);
        popupWindow.setAnchorView(anchor);
        popupWindow.setAdapter(adapterForAdmin);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String str = adapterForAdmin.getItem(position);
                editText.setText(str);
                // selectedAdminID is first set from the adapter's id for the row. For "All" it is
                // then replaced by the comma-joined adminIds, because that row's id is the empty
                // string.
                selectedAdminID = adapterForAdmin.getItemID(position);
                popupWindow.dismiss();
                if (str.equals("All")) {
                    selectedAdminID = adminIds;
                } else {
                    // adminMessagesAdapter is null until the first message load has finished, and
                    // any exception from clearing is swallowed. The list is emptied so the old
                    // conversation does not stay visible while the new one loads.
                    try {
                        adminMessagesAdapter.clear();
                        adminMessagesAdapter.notifyDataSetChanged();
                    } catch (Exception ex) {

                    }

                }
                new getAdminMessage().execute();
            }
        });
        // The width and height are fixed pixel values and do not depend on the anchor or the
        // screen.
        popupWindow.setWidth(1000);
        popupWindow.setHeight(1000);
        popupWindow.show();
    }

    /**
     * resolveActivity returns null when no app can take a picture, and in that case nothing is
     * started and no error is shown.
     */
    private void captureImage() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    private void getGalleryImage() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("*/*");
        startActivityForResult(i, PICKFILE_RESULT_CODE);
    }

    /**
     * Builds the send payload and starts SupportMessageToAdmin. For example, it sends
     * {"CommonConversationWithAdminDetails":[{SenderId, Message, ReceiverId,
     * EntryDate}],"FileDetails":[{File, FileName}]}. FileDetails is an empty array when there is
     * no attachment.
     */
    private void sendMethod() {
        // A fresh dialog replaces the shared field here. Tasks started later show and dismiss this
        // new instance.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Please Wait");
        dialog.setCancelable(false);
        dialog.show();
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("SenderId", new MyPreference(this).getUId());
            jsonObject.put("Message", etComplaint.getText().toString());
            // ReceiverId is the last admin selection, which may be a single UId or a comma list
            // after "All" was picked.
            jsonObject.put("ReceiverId", selectedAdminID);
            jsonObject.put("EntryDate", currentDate);
            jsonArray.put(jsonObject);
            JSONArray jsonArrayFile = new JSONArray();
            if (!strAttachmentCoded.isEmpty()) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("File", strAttachmentCoded);
                jsonObject1.put("FileName", strAttachmentFileName);
                jsonArrayFile.put(jsonObject1);
            }
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("CommonConversationWithAdminDetails", jsonArray);
            jsonObject1.put("FileDetails", jsonArrayFile);
            // Any JSON error is only printed, and in that case no task is started.
            new SupportMessageToAdmin(jsonObject1).execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts the built JSON to the save-message operation. Unlike the list tasks, doInBackground
     * returns the Header text itself, so success is the string "success" rather than "200".
     */
    public class SupportMessageToAdmin extends AsyncTask<String, Void, String> {

        private final String SOAP_ACTION = "http://tempuri.org/SaveSupportToAdminDetails";
        private final String OPERATION_NAME = "SaveSupportToAdminDetails";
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
            // The whole object travels as one string property named JsonObject.
            propertyInfo.setValue(jsonObject.toString());
            propertyInfo.setType(String.class);
            request.addProperty(propertyInfo);
            Log.i("UserIdPassword", "UserIdPasswordValidation");
            Log.i("UserIdPassword", request.toString());
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // This ksoap2 flag makes the envelope use the encoding that .NET ASMX services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://support.example/SupportApp.asmx");
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object response = envelope.getResponse();
                result = response.toString();
                Log.i("UserIdPassword", "UserIdPasswordValidation");
                Log.i("UserIdPassword", response.toString());
                try {
                    JSONObject jsonObject1 = new JSONObject(result);
                    Status = jsonObject1.getString("Header");
                    // The assignment of "200" is not what the method returns. Both branches return
                    // the Header text. result is returned only when the call throws, or when the
                    // reply is not JSON, in which case it holds the raw reply text.
                    if (Status.equalsIgnoreCase("success")) {
                        result = "200";
                        return Status;
                    } else {
                        return Status;
                    }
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
            // An empty string means no reply came back at all. Any other value, including a
            // failure Header or raw text, goes to sendresponse.
            if (!s.isEmpty()) {
                sendresponse(s);
            } else {
                dialog.dismiss();
                showToast("Error");
            }
        }

        private void sendresponse(String s) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // On success the composer is cleared and the conversation is reloaded, so the sent
            // message appears through a fresh getAdminMessage fetch. Any other value is shown as a
            // toast.
            if (s.equalsIgnoreCase("success")) {
                Log.i("ContentValues", "Data inserted in server database");
                etComplaint.setText("");
                tvFileName.setText("");
                tvFileName.setVisibility(View.GONE);
                strAttachmentCoded = "";
                imageSelected.setImageResource(0);
                imageSelected.setVisibility(View.GONE);
                new getAdminMessage().execute();
            } else
                showToast(s);

        }

        void showToast(String msg) {
            Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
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
     * Wraps one attendance record in a JSON array and sends it. Check-in passes only the in-fields
     * and check-out only the out-fields. The unused side is sent as empty strings.
     */
    public void sendAttendence(String checkIn, String checkOut, String checkinCoordinate, String checkoutCoordinate,
                               String checkinLocName, String checkoutLocName) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UId", new MyPreference(SupportDashBoard.this).getUId());
            jsonObject.put("CheckInDateTime", checkIn);
            jsonObject.put("CheckOutDateTime", checkOut);
            jsonObject.put("CheckInLocationAccess", checkinCoordinate);
            jsonObject.put("CheckOutLocationAccess", checkoutCoordinate);
            jsonObject.put("CheckInLocationName", checkinLocName);
            jsonObject.put("CheckOutLocationName", checkoutLocName);
            jsonArray.put(jsonObject);
            new SendAttendenceAsync(jsonArray).execute();
        } catch (Exception ex) {

        }
    }

    /**
     * Sends the attendance array as the JsonArray property. Like SupportMessageToAdmin, it returns
     * the Header text, so sendresponse tests for "success".
     */
    public class SendAttendenceAsync extends AsyncTask<String, Void, String> {

        private final String SOAP_ACTION = "http://tempuri.org/SupportAttendanceDetails";
        private final String OPERATION_NAME = "SupportAttendanceDetails";
        String result = "";
        String Status;
        JSONArray jsonArray;

        public SendAttendenceAsync(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
        }

        @Override
        protected String doInBackground(String... param) {
            SoapObject request = new SoapObject("http://tempuri.org/", OPERATION_NAME);
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("JsonArray");
            propertyInfo.setValue(jsonArray.toString());
            propertyInfo.setType(String.class);
            request.addProperty(propertyInfo);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://support.example/SupportApp.asmx");
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object response = envelope.getResponse();
                result = response.toString();
                Log.i("UserIdPassword", "UserIdPasswordValidation");
                Log.i("UserIdPassword", response.toString());
                try {
                    JSONObject jsonObject1 = new JSONObject(result);
                    Status = jsonObject1.getString("Header");
                    if (Status.equalsIgnoreCase("success")) {
                        result = "200";
                        return Status;
                    } else {
                        return Status;
                    }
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
            if (!s.isEmpty()) {
                sendresponse(s);
            } else {
                dialog.dismiss();
                showToast("Error");
            }
        }

        private void sendresponse(String s) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (s.equalsIgnoreCase("success")) {
                Log.i("ContentValues", "Data inserted in server database");
                // menu is always set here, because this task is started only from a menu click.
                // The title follows CheckinStatus, which onOptionsItemSelected committed before
                // sending, so after a check-in the item reads "Check out".
                MenuItem menuItem = menu.findItem(R.id.statuscheckin);
                if (preferences.getString("CheckinStatus", "0").equals("0")) {
                    menuItem.setTitle("Check in");
                } else {
                    menuItem.setTitle("Check out");
                }
                showToast(s);
            } else {
                showToast(s);
            }

        }

        void showToast(String msg) {
            Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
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
     * Runs after the client list has loaded. It builds the client adapter over the client and
     * product-id lists, hooks search typing to the adapter's filter, and binds the All and My
     * tabs, which only work from this point on.
     */
    void initRecyclerView() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SupportMemberAdaptor(this, this, listOfSupportUserBean, listOfSupportProductId);
        recyclerView.setAdapter(adapter);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The filter is applied on every keystroke, using whichever adapter was created
                // last.
                adapter.getFilter().filter(String.valueOf(s));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        rdAll = findViewById(R.id.rdAll);
        // All tab: it re-runs the product-then-client chain, and a swipe does the same. It sets
        // myClient false and reapplies the current search text to the existing adapter.
        rdAll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                llout1.setVisibility(View.VISIBLE);
                llout2.setVisibility(View.GONE);
                etAdmin.setVisibility(View.GONE);
                recyclerView1.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                cardView.setVisibility(View.GONE);
                ivAdd.setVisibility(View.GONE);
                etSearch.setVisibility(View.VISIBLE);
                dialog.show();
                swipeRefresh1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        new GetProductListAgainstUId().execute();
                        dialog.show();
                    }
                });
                new GetProductListAgainstUId().execute();
                myClient = false;
                adapter.getFilter().filter(etSearch.getText().toString());
                return false;
            }
        });
        rdMy = findViewById(R.id.rdMy);
        // My tab: nothing is reloaded. It sets myClient true, re-attaches the client adapter
        // (another tab may have replaced it) and refilters it with the current search text.
        rdMy.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeRefresh1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        swipeRefresh1.setRefreshing(false);
                    }
                });
                llout1.setVisibility(View.VISIBLE);
                llout2.setVisibility(View.GONE);
                etAdmin.setVisibility(View.GONE);
                recyclerView1.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                cardView.setVisibility(View.GONE);
                ivAdd.setVisibility(View.GONE);
                etSearch.setVisibility(View.VISIBLE);
                myClient = true;
                recyclerView.setAdapter(adapter);
                adapter.getFilter().filter(etSearch.getText().toString());

                return false;
            }
        });
    }

    /**
     * Runs after complaints have loaded. It puts the complaint adapter into the same recyclerView
     * that the client list used, and sends search typing to the complaint filter.
     */
    void initClientComplaintRecyclerView() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter2 = new SupportClientComplaintAdaptor(this, this, supportUserBeanOfClientComplaintList);
        recyclerView.setAdapter(adapter2);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter2.getFilter().filter(String.valueOf(s));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Keeps the menu so SendAttendenceAsync can retitle it later. If "Date55" is not today, the
     * item reads "Check in" whatever CheckinStatus says. For example, a check-in saved yesterday
     * with status "1" still shows "Check in" today.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_for_attendence, menu);
        MenuItem menuItem = menu.findItem(R.id.statuscheckin);
        if (preferences.getString("CheckinStatus", "0").equals("0")) {
            menuItem.setTitle("Check in");
        } else {
            menuItem.setTitle("Check out");
        }
        updateDate = preferences.getString("Date55", "");
        if (!updateDate.equals(currentDate)) {
            menuItem.setTitle("Check in");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The date stamps are refreshed on each menu click, so attendance times and the stored day
        // reflect the moment of the tap.
        currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        currentDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        int itemId = item.getItemId();
        if (itemId == R.id.logout) {
            logout();
            return true;
        }
        // every other item needs a known location first
        if (locLatLong.trim().equalsIgnoreCase("")) {
            showToast("Location couldnt fetched. Please enable GPS and Restart App.");
            getLocation();
            return true;
        }
        if (itemId == R.id.statuscheckin) {
            // The item title, not the stored status, decides the direction. That is why
            // onCreateOptionsMenu forces "Check in" on a new day.
            if (item.getTitle().toString().equalsIgnoreCase("Check in")) {

                Toast.makeText(getApplicationContext(), "Check in", Toast.LENGTH_LONG).show();
                // commit writes the preferences synchronously before the send starts, so the
                // retitle in SendAttendenceAsync reads the new status even if the server call
                // fails.
                editor.putString("Date55", currentDate);
                editor.putString("CheckinStatus", "1");
                editor.commit();
                sendAttendence(currentDateTime, "", locLatLong, "", locName, "");

            } else {
                Toast.makeText(getApplicationContext(), "Check out", Toast.LENGTH_LONG).show();
                editor.putString("CheckinStatus", "0");
                editor.commit();
                sendAttendence("", currentDateTime, "", locLatLong, "", locName);
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the stored login through MyPreference, opens Login, and finishes this activity so
     * Back does not return to the dashboard.
     */
    private void logout() {
        myPreference.clear();
        Intent intent = new Intent(getApplicationContext(), Login.class);
        Toast.makeText(getApplicationContext(), "!! Logout Successfully !!", Toast.LENGTH_SHORT).show();
        startActivity(intent);
        finish();
    }

    /**
     * Asks before exiting. The button colours are set after show() because AlertDialog creates its
     * buttons only when shown, and getButton returns null before that.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Exit");
        alertDialogBuilder.setMessage("Do You Want Exit ?").setCancelable(
                false).setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SupportDashBoard.this.finish();
                    }
                })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
        final AlertDialog alert = alertDialogBuilder.create();
        alert.show();
        Button positive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negative = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        positive.setTextColor(Color.parseColor("#FF0B8B42"));
        negative.setTextColor(Color.parseColor("#FF1B5AAC"));
    }

    void showToast(String msg) {
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    /**
     * Clears an EditText's error as soon as its text changes, so a validation error disappears
     * once the user starts typing.
     */
    void chechEdit(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                editText.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
                editText.setError(null);
            }
        });
    }

    /**
     * Generic single-column picker. The chosen string is copied into the anchor EditText. It
     * shares the popupWindow field with the admin picker, so opening either one closes the other.
     */
    private void showListPopupWindow(View anchor, List<String> list) {
        EditText editText = (EditText) anchor;

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        popupWindow = new ListPopupWindow(SupportDashBoard.this);
        final ListPopupWindowAdapter adapter = new ListPopupWindowAdapter(SupportDashBoard.this, list);
        popupWindow.setAnchorView(anchor);
        popupWindow.setAdapter(adapter);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String str = adapter.getItem(position);
                editText.setText(str);
                popupWindow.dismiss();
            }
        });

        popupWindow.show();
    }

    /**
     * Holds the one popup that is currently open. Both pickers dismiss it before creating a new
     * one, so two lists never stack.
     */
    private ListPopupWindow popupWindow;

    /**
     * setError with an icon needs the drawable's bounds already set. Here they are set to its
     * intrinsic size so the icon is drawn at all.
     */
    private void setCustomeError(EditText editText, String errorMsg) {
        Drawable d = getResources().getDrawable(R.drawable.error_icon);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        editText.setError(errorMsg, d);
    }

    private void setCustomeError(AutoCompleteTextView editText, String errorMsg) {
        Drawable d = getResources().getDrawable(R.drawable.error_icon);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        editText.setError(errorMsg, d);
    }

    /**
     * Runs after the member list has loaded. It shows support members in recyclerView and sends
     * search typing to that adapter's filter.
     */
    private void initSupportMemberRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        supportToSupportMemberAdapter = new SupportToSupportMemberAdapter(this, this, listOfAdminSupportUserBean);
        recyclerView.setAdapter(supportToSupportMemberAdapter);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                supportToSupportMemberAdapter.getFilter().filter(String.valueOf(s));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Builds a new message adapter over adminMessageBeanList after each successful fetch. It asks
     * recyclerView1 to scroll to the last index, which is the item count minus one.
     */
    private void initAdminMessageRecyclerView() {

        recyclerView1.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView1.setLayoutManager(linearLayoutManager);
        adminMessagesAdapter = new AdminMessagesAdapter(this, this, adminMessageBeanList);
        recyclerView1.scrollToPosition(adminMessagesAdapter.getItemCount() - 1);
        recyclerView1.setAdapter(adminMessagesAdapter);
    }

    /**
     * The camera returns a thumbnail bitmap in the "data" extra. A picked file comes back as a
     * content Uri that is read in full. Either way strAttachmentCoded and strAttachmentFileName
     * are set, ready for sendMethod.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            Bitmap bmp = (Bitmap) data.getExtras().get("data");
            // The thumbnail is stretched to exactly 900 by 900 pixels whatever its shape. A 120 by
            // 160 thumbnail becomes a 900 by 900 square.
            bmp = Bitmap.createScaledBitmap(bmp, 900, 900, true);
            imageSelected.setImageBitmap(bmp);

            HandlePhoto handlePhoto = new HandlePhoto(bmp);
            strAttachmentCoded = handlePhoto.getImageString();
            Random random = new Random();
            int n = random.nextInt(1000);
            int n1 = random.nextInt(5000);
            // The name is "IMG", then a random 0 to 999, then the UId, then a random 0 to 4999,
            // then ".jpg". For example, n 42, UId "17" and n1 305 give "IMG4217305.jpg".
            strAttachmentFileName = ("IMG" + n + new MyPreference(getApplicationContext()).getUId() + n1);
            strAttachmentFileName = strAttachmentFileName.concat(".jpg");

        } else if (resultCode == RESULT_OK && requestCode == PICKFILE_RESULT_CODE) {
            uri = data.getData();
            uriString = uri.toString();
            Log.d("data", "onActivityResult: uri" + uriString);
            myFile = new File(uriString);
            ret = myFile.getAbsolutePath();
            try {
                // The content resolver reads content Uris that have no plain file path. The File
                // built from the Uri string above is only used for its path in ret.
                InputStream inputStream = getContentResolver().openInputStream(uri); // You can get an inputStream using any IO API
                byte[] bytes = getBytes(inputStream);
                this.bytes = bytes;
                Log.d("data", "onActivityResult: bytes size=" + bytes.length);
                Log.d("data", "onActivityResult: Base64string=" + Base64.encodeToString(bytes, Base64.DEFAULT));
                // Base64.DEFAULT inserts line breaks into the encoded text. The whole file is held
                // in memory as both raw bytes and text.
                strAttachmentCoded = Base64.encodeToString(bytes, Base64.DEFAULT);
                // FilePath.getPath resolves the Uri to a path, which is used only to take a
                // display name for tvFileName and the FileDetails entry. Any exception here is
                // caught and logged.
                String filePath = FilePath.getPath(getApplicationContext(), uri);
                File file = new File(filePath);
                tvFileName.setText(file.getName());
                strAttachmentFileName = file.getName();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("error", "onActivityResult: " + e.toString());
            }
        }
    }

    /**
     * Copies the stream into memory in chunks of 1024 bytes until read returns -1. For a 2500-byte
     * file the reads return 1024, 1024 and 452 bytes, and the result holds all 2500.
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
     * Third step of the startup chain. It fetches the client list with a fixed TypeId and stores
     * one SupportUserBean per entry. On "200" it dismisses the dialog left showing by
     * CheckisUserValidate and builds the client list view.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetClientListForSupport extends AsyncTask<String, Void, String> {

        private final String SOAP_ACTION = "http://tempuri.org/GetClientListForSupport";
        private final String OPERATION_NAME = "GetClientListForSupport";
        String result = "";
        String Status;

        private GetClientListForSupport() {

        }

        @Override
        protected String doInBackground(String... param) {
            SoapObject request = new SoapObject("http://tempuri.org/", OPERATION_NAME);
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("TypeId");
            propertyInfo.setValue("3");
            propertyInfo.setType(String.class);
            request.addProperty(propertyInfo);
            Log.i("UserId  ", "v = " + "GetClientListForSupport");
            Log.i("UserId  ", "v = " + "");
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            // DEFAULT_TIMEOUT comes from CommonConstant, which this activity implements, and it
            // bounds how long the call may take.
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://support.example/SupportApp.asmx", DEFAULT_TIMEOUT);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object response = envelope.getResponse();
                result = response.toString();
                Log.i("UserId  ", "v = " + "GetClientListForSupport");
                Log.i("#", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Status = jsonObject.getString("Header");
                    if (Status.equalsIgnoreCase("Success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("ResultArray");
                        // The list is cleared only after a Success header. A failed call keeps the
                        // previous clients on screen.
                        listOfSupportUserBean.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each entry is parsed in its own try block, so one malformed entry is
                            // skipped and the rest are still added.
                            try {
                                SupportUserBean supportUserBean = new SupportUserBean(jsonArray.getJSONObject(i));
                                listOfSupportUserBean.add(supportUserBean);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        result = "200";
                    } else {
                        result = Status;
                    }
                } catch (JSONException ex) {
                    // If the reply is not JSON, result keeps the raw reply text. That text is
                    // non-empty, so onPostExecute shows it as a toast instead of "Error".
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

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!s.isEmpty()) {
                sendresponse(s);
            } else {
                dialog.dismiss();
                showToast("Error");
            }
        }

        /**
         * Status protocol shared by the list tasks: "200" means the list was filled, and anything
         * else is the server's Header or raw text, shown in a toast.
         */
        private void sendresponse(String s) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (s.equalsIgnoreCase("200")) {
                initRecyclerView();
            } else {
                dialog.dismiss();
                showToast(s);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * The format is "latitude, longitude", for example "12.97, 77.59". It stays empty until the
     * first location fix and is the value menu clicks check before sending attendance.
     */
    String locLatLong = "";
    LocationManager locationManager;
    String checkinTime = "", checkinCoordinate = "", checkinLocName = "", checkoutTime = "", checkoutCoordinate = "", checkoutLocName = "";
    String locName;

    void getLocation() {
        try {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Updates come from the network provider at most every 2000 ms and only after moving 5
            // metres. Without location permission a SecurityException is caught here, no fixes
            // arrive, and check-in stays blocked.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 5, this);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix overwrites the coordinates at once. The address lookup below can fail without
        // touching them.
        locLatLong = "" + location.getLatitude() + ", " + location.getLongitude();
        try {
            Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
            // Only the first address is used, and its first line becomes locName. Any failure,
            // including an empty result, is ignored, so locName keeps its earlier value, which is
            // null before any success.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            locName = addresses.get(0).getAddressLine(0);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {
    }

    /**
     * When the provider is turned off, the user is told and both location permissions are
     * requested again with request code 1.
     */
    @Override
    public void onProviderDisabled(String s) {
        showToast("Please Enable GPS and Internet");
        List<String> listPermissionsNeeded = new ArrayList<>();
        listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(
                    new String[listPermissionsNeeded.size()]), 1);
        }
    }

    /**
     * Second step of the startup chain, also re-run by the All tab. It collects the product ids
     * for the user's UId into listOfSupportProductId and the comma string productIds, then starts
     * GetClientListForSupport.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetProductListAgainstUId extends AsyncTask<String, Void, String> {

        private final String SOAP_ACTION = "http://tempuri.org/GetProductListAgainstUId";
        private final String OPERATION_NAME = "GetProductListAgainstUId";
        String result = "";
        String Status;

        private GetProductListAgainstUId() {

        }

        @Override
        protected String doInBackground(String... param) {
            SoapObject request = new SoapObject("http://tempuri.org/", OPERATION_NAME);
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("UId");
            propertyInfo.setValue(myPreference.getUId());
            propertyInfo.setType(String.class);
            request.addProperty(propertyInfo);
            Log.i("UserId  ", "v = " + "GetProductListAgainstUId");
            Log.i("UserId  ", "v = " + "");
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://support.example/SupportApp.asmx", DEFAULT_TIMEOUT);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object response = envelope.getResponse();
                result = response.toString();
                Log.i("UserId  ", "v = " + "GetProductListAgainstUId");
                Log.i("#", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Status = jsonObject.getString("Header");
                    if (Status.equalsIgnoreCase("Success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("ResultArray");
                        listOfSupportProductId.clear();
                        // productIds is rebuilt from empty on every success. Ids 4 then 7 give "4"
                        // and then "4,7". An entry without ProductId is skipped.
                        productIds = "";
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                listOfSupportProductId.add(jsonArray.getJSONObject(i).getString("ProductId"));
                                if (productIds.equalsIgnoreCase("")) {
                                    productIds = jsonArray.getJSONObject(i).getString("ProductId");
                                } else {
                                    productIds = productIds + "," + jsonArray.getJSONObject(i).getString("ProductId");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        result = "200";
                    } else {
                        result = Status;
                    }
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

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The refresh spinner is stopped here for both outcomes, while the progress dialog is
            // left for the next task in the chain to dismiss.
            if (swipeRefresh1.isRefreshing()) {
                swipeRefresh1.setRefreshing(false);
            }
            if (!s.isEmpty()) {
                sendresponse(s);
            } else {
                dialog.dismiss();
                showToast("Error");
            }
        }

        private void sendresponse(String s) {
            if (s.equalsIgnoreCase("200")) {
                new GetClientListForSupport().execute();
            } else {
                dialog.dismiss();
                showToast(s);
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * First step of the chain, run from init and from the default swipe handler. It asks the
     * server for the account's active flag using UId and a fixed TypeId. It continues with the
     * product list only if the flag is "True", and logs out otherwise.
     */
    @SuppressLint("StaticFieldLeak")
    private class CheckisUserValidate extends AsyncTask<String, Void, String> {

        private final String SOAP_ACTION = "http://tempuri.org/GetActiveDeactiveFlag";
        private final String OPERATION_NAME = "GetActiveDeactiveFlag";
        String result = "";
        String Status;

        private CheckisUserValidate() {

        }

        @Override
        protected String doInBackground(String... param) {
            SoapObject request = new SoapObject("http://tempuri.org/", OPERATION_NAME);
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("UId");
            propertyInfo.setValue(myPreference.getUId());
            propertyInfo.setType(String.class);
            request.addProperty(propertyInfo);

            PropertyInfo propertyInfo1 = new PropertyInfo();
            propertyInfo1.setName("TypeId");
            propertyInfo1.setValue("2");
            propertyInfo1.setType(String.class);
            request.addProperty(propertyInfo1);

            Log.i("UserId  ", "v = " + "GetProductListAgainstUId");
            Log.i("UserId  ", "v = " + "");
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://support.example/SupportApp.asmx", DEFAULT_TIMEOUT);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object response = envelope.getResponse();
                result = response.toString();
                Log.i("UserId  ", "v = " + "GetProductListAgainstUId");
                Log.i("#", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Status = jsonObject.getString("Header");
                    if (Status.equalsIgnoreCase("Success")) {
                        // ResultArray is read here as plain text, not as an array, and compared
                        // case-insensitively with "True" in sendresponse.
                        userStatus = jsonObject.getString("ResultArray");
                        result = "200";
                    } else {
                        result = Status;
                    }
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
            // This dialog normally stays up through the next two tasks and is dismissed by
            // GetClientListForSupport, or here on failure.
            dialog.show();

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (swipeRefresh1.isRefreshing()) {
                swipeRefresh1.setRefreshing(false);
            }
            if (!s.isEmpty()) {
                sendresponse(s);
            } else {
                dialog.dismiss();
                showToast("Error");
            }
        }

        private void sendresponse(String s) {
            if (s.equalsIgnoreCase("200")) {
                if (userStatus.equalsIgnoreCase("True")) {
                    new GetProductListAgainstUId().execute();
                } else {
                    // A successful reply that does not say "True" logs the user out at once,
                    // clearing stored login data.
                    logout();
                }
            } else {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                showToast(s);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Fetches complaints for the comma-joined productIds and stores one bean per entry. On "200"
     * it shows them in recyclerView through initClientComplaintRecyclerView.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetClientComplaintList extends AsyncTask<String, Void, String> {

        private final String SOAP_ACTION = "http://tempuri.org/GetComplaintListAgainstProduct";
        private final String OPERATION_NAME = "GetComplaintListAgainstProduct";
        String result = "";
        String Status;

        private GetClientComplaintList() {

        }

        @Override
        protected String doInBackground(String... param) {
            SoapObject request = new SoapObject("http://tempuri.org/", OPERATION_NAME);

            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("ProductId");
            // productIds is whatever the last GetProductListAgainstUId success left behind. Before
            // that it is empty.
            propertyInfo.setValue(productIds);
            propertyInfo.setType(String.class);
            request.addProperty(propertyInfo);

            Log.i("UserId  ", "v = " + "GetClientListForSupport");
            Log.i("UserId  ", "v = " + "");
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://support.example/SupportApp.asmx", DEFAULT_TIMEOUT);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object response = envelope.getResponse();
                result = response.toString();
                Log.i("UserId  ", "v = " + "GetClientListForSupport");
                Log.i("#", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Status = jsonObject.getString("Header");
                    if (Status.equalsIgnoreCase("Success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("ResultArray");
                        supportUserBeanOfClientComplaintList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                SupportUserBeanOfClientComplaint supportUserBeanOfClientComplaint = new SupportUserBeanOfClientComplaint(jsonArray.getJSONObject(i));
                                supportUserBeanOfClientComplaintList.add(supportUserBeanOfClientComplaint);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        result = "200";
                    } else {
                        result = Status;
                    }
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

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!s.isEmpty()) {
                sendresponse(s);
            } else {
                dialog.dismiss();
                showToast("Error");
            }
        }

        /**
         * The complaint refresh ends here. Both the swipe spinner and the dialog are stopped
         * before the result is handled.
         */
        private void sendresponse(String s) {
            if (swipeRefresh1.isRefreshing()) {
                swipeRefresh1.setRefreshing(false);
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (s.equalsIgnoreCase("200")) {
                initClientComplaintRecyclerView();
            } else {
                dialog.dismiss();
                showToast(s);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    //Start GetMemberListAgainstTypeID

    @SuppressLint("StaticFieldLeak")
    private class GetMemberListAgainstTypeId extends AsyncTask<String, Void, String> {

        /**
         * Fetches the list of support members with a fixed TypeId into listOfAdminSupportUserBean.
         * On "200" initSupportMemberRecyclerView shows it.
         */
        private final String SOAP_ACTION = "http://tempuri.org/GetMemberListAgainstTypeId";
        private final String OPERATION_NAME = "GetMemberListAgainstTypeId";
        String result = "";
        String Status;

        private GetMemberListAgainstTypeId() {

        }

        @Override
        protected String doInBackground(String... param) {
            SoapObject request = new SoapObject("http://tempuri.org/", OPERATION_NAME);
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("TypeId");
            propertyInfo.setValue("2");
            propertyInfo.setType(String.class);
            request.addProperty(propertyInfo);
            Log.i("UserId  ", "v = " + "for type id invoke GetTypeMaster");
            Log.i("UserId  ", "v = " + "");
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://support.example/SupportApp.asmx", DEFAULT_TIMEOUT);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object response = envelope.getResponse();
                result = response.toString();
                Log.i("UserId  ", "v = " + "GetMemberListAgainstTypeId");
                Log.i("#", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Status = jsonObject.getString("Header");
                    if (Status.equalsIgnoreCase("Success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("ResultArray");
                        listOfAdminSupportUserBean.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                AdminSupportUserBean adminSupportUserBean = new AdminSupportUserBean(jsonArray.getJSONObject(i));

                                listOfAdminSupportUserBean.add(adminSupportUserBean);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        result = "200";
                    } else {
                        result = Status;
                    }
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

            // The dialog is dismissed here before the result is handled, so sendresponse's own
            // check usually finds it already closed.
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
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (s.equalsIgnoreCase("200")) {
                initSupportMemberRecyclerView();
            } else {
                showToast(s);
            }


        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    //Start GetAdminListAgainst Type Id

    @SuppressLint("StaticFieldLeak")
    private class GetAdminListAgainstTypeId extends AsyncTask<String, Void, String> {

        /**
         * Uses the same server operation as the member list but with a different fixed TypeId. It
         * builds the admin picker lists, the name-keyed map and the comma-joined adminIds.
         */
        private final String SOAP_ACTION = "http://tempuri.org/GetMemberListAgainstTypeId";
        private final String OPERATION_NAME = "GetMemberListAgainstTypeId";
        String result = "";
        String Status;


        private GetAdminListAgainstTypeId() {

        }

        @Override
        protected String doInBackground(String... param) {
            SoapObject request = new SoapObject("http://tempuri.org/", OPERATION_NAME);
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("TypeId");
            propertyInfo.setValue("1");
            propertyInfo.setType(String.class);
            request.addProperty(propertyInfo);
            Log.i("UserId  ", "v = " + "for type id invoke GetTypeMaster");
            Log.i("UserId  ", "v = " + "");
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://support.example/SupportApp.asmx", DEFAULT_TIMEOUT);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object response = envelope.getResponse();
                result = response.toString();
                Log.i("UserId  ", "v = " + "GetMemberListAgainstTypeId");
                Log.i("#", response.toString());
                try {
                    // The reset happens before the reply is parsed. Any JSON reply at all, even a
                    // failure, leaves the picker with just the "All" row at index 0 and an empty
                    // id.
                    mapOfType.clear();
                    listofAdmin.clear();
                    listofAdminIDS.clear();
                    adminIds = "";
                    listofAdmin.add("All");
                    listofAdminIDS.add("");

                    JSONObject jsonObject = new JSONObject(result);
                    Status = jsonObject.getString("Header");
                    if (Status.equalsIgnoreCase("Success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("ResultArray");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                AdminNameAndEmailBean adminNameAndEmailBean = new AdminNameAndEmailBean(
                                        jsonObject1.getString("UId"),
                                        jsonObject1.getString("Name"),
                                        jsonObject1.getString("EmailId"));
                                // The map is keyed by display name, so two admins with the same
                                // name keep only the later one here. The two lists keep both.
                                mapOfType.put(jsonObject1.getString("Name"), adminNameAndEmailBean);
                                listofAdmin.add(jsonObject1.getString("Name"));
                                listofAdminIDS.add(jsonObject1.getString("UId"));

                                // Builds adminIds without a leading comma. UIds 3 then 9 give "3"
                                // and then "3,9", the set used when "All" is picked.
                                if (adminIds.equalsIgnoreCase("")) {
                                    adminIds = jsonObject1.getString("UId");
                                } else {
                                    adminIds = adminIds + "," + jsonObject1.getString("UId");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        result = "200";
                    } else {
                        result = Status;
                    }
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
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Success shows nothing, because the lists are read only when the admin picker is
            // opened. Failures are shown as a toast.
            if (!s.equalsIgnoreCase("200")) {
                showToast(s);
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class getAdminMessage extends AsyncTask<String, Void, String> {

        /**
         * Loads the conversation between the selected admin (or all admins) and the current user.
         * It replaces adminMessageBeanList and then rebuilds the message adapter.
         */
        private final String SOAP_ACTION = "http://tempuri.org/GetSupportToAdminDetails";
        private final String OPERATION_NAME = "GetSupportToAdminDetails";
        String result = "";
        String Status;

        private getAdminMessage() {

        }

        @Override
        protected String doInBackground(String... param) {
            SoapObject request = new SoapObject("http://tempuri.org/", OPERATION_NAME);
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("SenderId");
            // selectedAdminID is sent as SenderId, and it may be a comma list when "All" is
            // chosen. The current user's UId is the ReceiverId.
            propertyInfo.setValue(selectedAdminID);
            propertyInfo.setType(String.class);
            request.addProperty(propertyInfo);

            PropertyInfo propertyInfo1 = new PropertyInfo();
            propertyInfo1.setName("ReceiverId");
            propertyInfo1.setValue(new MyPreference(getApplicationContext()).getUId());
            propertyInfo1.setType(String.class);
            request.addProperty(propertyInfo1);

            Log.i("UserId  ", "v = " + "GetAdminToSupportDetails");
            Log.i("UserId  ", "v = " + "");
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://support.example/SupportApp.asmx", DEFAULT_TIMEOUT);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object response = envelope.getResponse();
                result = response.toString();
                Log.i("UserId  ", "v = " + "GetAdminToSupportDetails");
                Log.i("#", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Status = jsonObject.getString("Header");
                    if (Status.equalsIgnoreCase("Success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("ResultArray");

                        // The old messages are dropped only once a Success header arrives. After a
                        // failure the previous list stays in memory.
                        adminMessageBeanList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                AdminMessageBean adminMessageBean = new AdminMessageBean(jsonArray.getJSONObject(i));
                                adminMessageBeanList.add(adminMessageBean);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        result = "200";
                    } else {
                        result = Status;
                    }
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
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // On "200" a new adapter is built over the refreshed list. Any other status is shown
            // as a toast.
            if (s.equalsIgnoreCase("200")) {
                initAdminMessageRecyclerView();
            } else {
                showToast(s);
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

}
