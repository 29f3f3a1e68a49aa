/*
 * Loads the admin dashboard's member list from a SOAP service and shows it in a searchable
 * RecyclerView. init starts a chain of three AsyncTasks that run strictly in order.
 * CheckisUserValidate confirms the signed-in account is active. GetMemberListAgainstTypeId fills
 * listOfAdminSupportUserBean and the stored id list.
 * GetTotalComplaintsAndStatusAgainstSupportIdAsyncTask adds each member's pending count, and then
 * initRecyclerView builds the adapter. One non-cancelable progress dialog is shown by the first
 * task and stays up until the chain ends or fails.
 */
package com.zenreno.bmssupport.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.bmssupport.Login;
import com.zenreno.bmssupport.R;
import com.zenreno.bmssupport.adaptor.AdminSupportMemberAdaptor;
import com.zenreno.bmssupport.adaptor.ListPopupWindowAdapter;
import com.zenreno.bmssupport.beans.AdminSupportUserBean;
import com.zenreno.bmssupport.database.MyPreference;
import com.zenreno.bmssupport.interfaces.CommonConstant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * DEFAULT_TIMEOUT, used by two of the SOAP transports below, comes from the implemented
 * CommonConstant.
 */
public class AdminSupportDashBoardFragment extends Fragment implements CommonConstant {
     View view;
    AdminSupportMemberAdaptor adapter;
    RecyclerView recyclerView;
    /**
     * Shared by all three tasks and the adapter. GetMemberListAgainstTypeId refills it on a
     * background thread and the complaints task updates each entry in place; the adapter is only
     * created after both have finished.
     */
    List<AdminSupportUserBean> listOfAdminSupportUserBean;
     MyPreference myPreference;
     /**
      * supportIDs collects member UIds joined by commas and is saved to MyPreference. userStatus
      * holds the raw ResultArray text from the active-flag call and is compared with "True" to
      * choose between loading members and logging out.
      */
     String supportIDs = "",userStatus;
    /**
     * Created in init and shared by every task; only the last step of the chain, or a failure
     * branch, dismisses it.
     */
    private ProgressDialog dialog = null;
     EditText etSearch ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because init and initRecyclerView look up their widgets from it.
        view = inflater.inflate(R.layout.fragment_admin_support_dash_board, container, false);
       myPreference=new MyPreference(getActivity());
        // init must run after myPreference is set, since the first task reads the stored UId from
        // it.
        init();
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Prepares the search box, an empty member list and the progress dialog, then starts the
     * network chain. The dialog must exist before execute because the first task's onPreExecute
     * shows it.
     */
    void init() {
        etSearch = view.findViewById(R.id.etsearchDashboard);
        listOfAdminSupportUserBean = new ArrayList();
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Please Wait");
        dialog.setCancelable(false);
        new CheckisUserValidate().execute();

    }

    /**
     * Runs at the end of the chain and binds the adapter to the already filled list. Only then
     * does it attach the search watcher, so filtering is never requested before the adapter
     * exists.
     */
    void initRecyclerView() {
        recyclerView = view.findViewById(R.id.rvmemberList);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new AdminSupportMemberAdaptor(getActivity(), getActivity(), listOfAdminSupportUserBean);
        recyclerView.setAdapter(adapter);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke re-filters with the whole current text, e.g. typing "ab" filters
                // first by "a" and then by "ab".
                adapter.getFilter().filter(String.valueOf(s));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Long toast centered vertically; used for server Header texts and for "Error".
     */
    void showToast(String msg) {
        Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    /**
     * Clears any error shown on the field as soon as its text changes, so a validation message
     * disappears once the user starts correcting the input.
     */
    void chechEdit(final EditText editText) {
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
    ListPopupWindow popupWindow;

    /**
     * Shows a dropdown of list anchored to v, which must be an EditText since it is cast. Picking
     * an entry writes it into that field and closes the popup.
     */
    private void showListPopupWindow(View v, final List<String> list) {
        final EditText editText = (EditText) v;

        // Only one popup is kept: an open one is closed before the field is replaced with a new
        // one.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        popupWindow = new ListPopupWindow(getActivity());
        final ListPopupWindowAdapter adapter = new ListPopupWindowAdapter(getActivity(), list);
        popupWindow.setAnchorView(v);
        popupWindow.setAdapter(adapter);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String value = adapter.getItem(position);
                editText.setText(value);
                popupWindow.dismiss();
            }
        });


        popupWindow.show();
    }

    private void setCustomeError(EditText edittext, String errormsg) {
        Drawable errorIcon = getResources().getDrawable(R.drawable.error_icon);
        // TextView.setError with a Drawable needs the icon's bounds set beforehand, otherwise the
        // icon is not drawn.
        errorIcon.setBounds(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight());
        edittext.setError(errormsg, errorIcon);
    }

    /**
     * Same as the EditText overload, for AutoCompleteTextView fields.
     */
    private void setCustomeError(AutoCompleteTextView edittext, String errormsg) {
        Drawable errorIcon = getResources().getDrawable(R.drawable.error_icon);
        errorIcon.setBounds(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight());
        edittext.setError(errormsg, errorIcon);
    }


    /**
     * Attaches suggestions from list to actv. A threshold of 1 makes them appear after the first
     * typed character, and gaining focus opens the dropdown at once and clears any error.
     */
    void setAutoCompleteTextView(final AutoCompleteTextView actv, List<String> list) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item, list);
        actv.setThreshold(1);
        actv.setAdapter(adapter);
        actv.setTextColor(Color.parseColor("#000000"));
        actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
        actv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    actv.showDropDown();
                    actv.setError(null);
                }
            }
        });
    }

    //...................LOGOUT.................
    private void logout() {
        // Preferences are cleared before Login starts, so the stored UId and support ids are gone;
        // finishing the host activity removes the dashboard from the back stack.
        myPreference.clear();
        Intent login = new Intent(getActivity(), Login.class);
        Toast.makeText(getActivity(), "!! Logout Successfully !!", Toast.LENGTH_SHORT).show();
        startActivity(login);
        getActivity().finish();
    }


    /**
     * Asks the service whether the signed-in user is active, sending the stored UId with TypeId
     * "1". doInBackground returns "200" on a success Header, saving ResultArray into userStatus.
     * On any other Header it returns that Header text, and it returns "Error" when the call or the
     * JSON parsing fails.
     */
    @SuppressLint("StaticFieldLeak")
    private class CheckisUserValidate extends AsyncTask<String, Void, String> {
        private final String SOAP_ACTION = "http://tempuri.org/GetActiveDeactiveFlag";
        private final String OPERATION_NAME = "GetActiveDeactiveFlag";
        String result = "";
        String Status;

        @Override
        protected String doInBackground(String... params) {
            SoapObject request = new SoapObject("http://tempuri.org/", OPERATION_NAME);

            PropertyInfo pi = new PropertyInfo();
            pi.setName("UId");
            pi.setValue(myPreference.getUId());
            pi.setType(String.class);
            request.addProperty(pi);

            PropertyInfo pi1 = new PropertyInfo();
            pi1.setName("TypeId");
            pi1.setValue("1");
            pi1.setType(String.class);
            request.addProperty(pi1);

            Log.i("UserId  ", "v = GetProductListAgainstUId");
            Log.i("UserId  ", "v = " );

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 encode the request the way an ASP.NET web service expects.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://support.example/SupportApp.asmx", DEFAULT_TIMEOUT);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object response = envelope.getResponse();
                result = response.toString();
                Log.i("UserId  ", "v = GetProductListAgainstUId"  );
                Log.i("#", response.toString());

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Status = jsonObject.getString("Header");
                    // The Header match ignores case, so "Success" and "SUCCESS" both count.
                    if (Status.equalsIgnoreCase("Success")) {
                        userStatus = jsonObject.getString("ResultArray");
                        result = "200";
                    } else {
                        result = Status;
                    }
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
            // Shown on the main thread; it stays open through the next two tasks unless a branch
            // below dismisses it.
            dialog.show();

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // the fragment may be gone (screen rotated or left) by now
            if (!isAdded()) {
                return;
            }
            // result starts as "" and can only stay empty if the server sent an empty Header,
            // which is then reported as "Error".
            if (!s.isEmpty()) {
                sendresponse(s);
            } else {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                showToast("Error");
            }
        }

        /**
         * On "200" with an active account the chain continues and the dialog stays open; every
         * other outcome ends the chain here with the dialog dismissed.
         */
        private void sendresponse(String s) {
            if (s.equalsIgnoreCase("200")) {
                // An inactive account is logged out
                if(userStatus.equalsIgnoreCase("True")) {
                    new GetMemberListAgainstTypeId().execute();
                }else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    logout();
                }

            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                showToast(s);
            }


        }
    }

    /**
     * For each loaded member, asks the service for complaint totals by SupportId and stores the
     * Pending value on that member's bean. The calls run one after another on a single background
     * thread, and a failure for one member is logged while the loop moves on.
     */
    @SuppressLint("StaticFieldLeak")
    public class GetTotalComplaintsAndStatusAgainstSupportIdAsyncTask extends AsyncTask<String, Void, String> {
        private final String SOAP_ACTION = "http://tempuri.org/GetTotalComplaintsAndStatusAgainstSupportId";
        private final String METHOD_NAME = "GetTotalComplaintsAndStatusAgainstSupportId";
        String result = "";
        String Status;

        GetTotalComplaintsAndStatusAgainstSupportIdAsyncTask() {
        }

        @Override
        protected String doInBackground(String... params) {
            for (int i = 0; i < listOfAdminSupportUserBean.size(); i++) {
                AdminSupportUserBean bean = listOfAdminSupportUserBean.get(i);
                SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);

                PropertyInfo pi = new PropertyInfo();
                pi.setName("SupportId");
                pi.setValue(bean.getUid());
                pi.setType(String.class);
                request.addProperty(pi);

                Log.i("UserIdPassword", METHOD_NAME);
                Log.i("UserIdPassword", request.toString());

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE("https://support.example/SupportApp.asmx");
                try {
                    androidHttpTransport.call(SOAP_ACTION, envelope);
                    Object response = envelope.getResponse();
                    result = response.toString();
                    Log.i("UserIdPassword", METHOD_NAME);
                    Log.i("UserIdPassword", response.toString());

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Status = jsonObject.getString("Header");
                        if (Status.equalsIgnoreCase("success")) {

                            JSONArray jsonArray = jsonObject.getJSONArray("ResultArray");
                            // Only the first element of ResultArray is read. TotalComplaint and
                            // Solved must be present, since a missing key throws JSONException and
                            // sets the status to "Error", even though only Pending is stored.
                            JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                            String totalComplaints = jsonObject1.getString("TotalComplaint");
                            String solved = jsonObject1.getString("Solved");
                            String pending = jsonObject1.getString("Pending");
                            // A Pending value that is not an integer, such as "" or "3.5", becomes
                            // 0 instead of failing the member.
                            try {
                                bean.setPending(Integer.parseInt(pending));
                            } catch (Exception e) {
                                bean.setPending(0);
                                e.printStackTrace();
                            }
                            // The bean is the same object taken from the list, so this set leaves
                            // the list's size and order unchanged.
                            listOfAdminSupportUserBean.set(i, bean);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Status = "Error";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Status = "Error";
                }
            }
            // The returned status reflects only the last member: if A fails with "Error" and B's
            // call succeeds, B's Header is returned.
            return Status;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // the fragment may be gone (screen rotated or left) by now
            if (!isAdded()) {
                return;
            }
            // s is null when the member list was empty
            if (s != null && !s.isEmpty()) {
                sendresponse(s);
            } else {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }

        /**
         * Any non-empty status, even "Error", leads here, so the list is shown with whatever
         * pending counts were loaded.
         */
        private void sendresponse(String s) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            initRecyclerView();

        }
    }


    /**
     * Loads all members of TypeId "2". On a success Header the shared list is cleared and refilled
     * from ResultArray and supportIDs is rebuilt. The result follows the same "200", Header or
     * "Error" convention as CheckisUserValidate.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetMemberListAgainstTypeId extends AsyncTask<String, Void, String> {
        private final String SOAP_ACTION = "http://tempuri.org/GetMemberListAgainstTypeId";
        private final String OPERATION_NAME = "GetMemberListAgainstTypeId";
        String result = "";
        String Status;

        @Override
        protected String doInBackground(String... params) {
            SoapObject request = new SoapObject("http://tempuri.org/", OPERATION_NAME);

            PropertyInfo pi = new PropertyInfo();
            pi.setName("TypeId");
            pi.setValue("2");
            pi.setType(String.class);
            request.addProperty(pi);

            Log.i("UserId  ", "v = for type id invoke GetTypeMaster");
            Log.i("UserId  ", "v = " );

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://support.example/SupportApp.asmx", DEFAULT_TIMEOUT);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object response = envelope.getResponse();
                result = response.toString();
                Log.i("UserId  ", "v = GetMemberListAgainstTypeId"  );
                Log.i("#", response.toString());

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Status = jsonObject.getString("Header");
                    if (Status.equalsIgnoreCase("Success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("ResultArray");
                        // Clearing happens before the loop, so a JSONException thrown partway
                        // through leaves a partly filled list and returns "Error".
                        listOfAdminSupportUserBean.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                            // A member whose bean cannot be built is skipped, but its UId is still
                            // added to supportIDs below.
                            listOfAdminSupportUserBean.add(new AdminSupportUserBean(jsonArray.getJSONObject(i)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Comma-separated list of all member ids
                            JSONObject jo = jsonArray.getJSONObject(i);
                            // For example, UIds "5", "9" and "12" give "5,9,12". If ResultArray is
                            // empty, supportIDs is not reset and keeps its earlier value.
                            if (i == 0) {
                                supportIDs = jo.getString("UId");
                            } else {
                                supportIDs = supportIDs + "," + jo.getString("UId");

                            }
                        }
                        result = "200";


                    } else {
                        result = Status;
                    }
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

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // the fragment may be gone (screen rotated or left) by now
            if (!isAdded()) {
                return;
            }
            // Saved on every outcome, including failures, in which case the stored value is
            // whatever the field held before this task.
            myPreference.setSUPPORT_IDS(supportIDs);
            if (!s.isEmpty()) {
                sendresponse(s);
            } else {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                showToast("Error");
            }
        }

        private void sendresponse(String s) {
            if (s.equalsIgnoreCase("200")) {
                // The progress dialog stays open; the complaints task dismisses it when it
                // finishes.
                new GetTotalComplaintsAndStatusAgainstSupportIdAsyncTask().execute();
            } else {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                showToast(s);
            }
        }
    }

}
