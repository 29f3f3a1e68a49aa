/*
 * Shows a searchable, pull-to-refresh list of members fetched from a SOAP web service, each with
 * its pending complaint count. Loading runs as a chain: init starts GetMemberListAgainstTypeId,
 * which on a "200" result calls initRecyclerView, which binds the adapter and starts
 * GetTotalComplaintsAndStatusAgainstSupportIdAsyncTask to fill in each member's pending count and
 * then refresh the adapter. Both tasks and the adapter share listOfAdminAdminUserBean, which the
 * background threads fill and edit in place. The other helpers add error icons, popup lists and
 * auto-complete behaviour to fields passed to them.
 */
package com.zenreno.bmssupport.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenreno.bmssupport.R;
import com.zenreno.bmssupport.adaptor.AdminAdminMemberAdaptor;
import com.zenreno.bmssupport.adaptor.ListPopupWindowAdapter;
import com.zenreno.bmssupport.beans.AdminAdminUserBean;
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
 * Implements CommonConstant so that DEFAULT_TIMEOUT can be used unqualified in the member-list
 * request.
 */
public class AdminAdminDashBoardFragment extends Fragment implements CommonConstant {

    View view;
    RecyclerView recyclerView;
    /**
     * Shared backing list: init replaces it on every load, the member task fills it, the complaint
     * task edits its beans in place, and the adapter is given it by reference.
     */
    List<AdminAdminUserBean> listOfAdminAdminUserBean;
    /**
     * Created only in initRecyclerView, so the search watcher and the complaint task's
     * sendresponse both depend on that method having run first.
     */
    AdminAdminMemberAdaptor adapter;
    MyPreference myPreference;
    SwipeRefreshLayout swipeRefresh;
    EditText etSearch;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_admin_admin_dash_board, container, false);

        myPreference = new MyPreference(getActivity());

        swipeRefresh = view.findViewById(R.id.swipeRefresh);

        // A pull gesture repeats the whole load, and the member task's onPostExecute turns the
        // spinner off again.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                init();
            }
        });

        init();

        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Starts a fresh load. A new empty list is assigned before the task runs, so the task fills
     * that new list. Any adapter from an earlier load still holds the old list until
     * initRecyclerView builds a new adapter.
     */
    void init() {

        etSearch = view.findViewById(R.id.et_sSearch);

        listOfAdminAdminUserBean = new ArrayList<>();

        new GetMemberListAgainstTypeId().execute();
    }

    /**
     * Runs only after a successful member fetch, so the list given to the adapter is already
     * filled. It then starts the per-member complaint fetch, whose counts appear once that task
     * calls notifyDataSetChanged.
     */
    void initRecyclerView() {

        recyclerView = view.findViewById(R.id.rv_sDashBoard);
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new AdminAdminMemberAdaptor(getActivity(), getActivity(), listOfAdminAdminUserBean);
        recyclerView.setAdapter(adapter);


        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke filters on the whole current text, e.g. typing "ab" filters by
                // "a" and then by "ab".
                adapter.getFilter().filter(String.valueOf(s));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        new GetTotalComplaintsAndStatusAgainstSupportIdAsyncTask().execute();
    }

    /**
     * Shows msg as a long toast centred vertically on the screen.
     */
    void showToast(String msg) {

        Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }


    /**
     * Clears any error shown on the field as soon as the user types in it, both during and after
     * each change.
     */
    void chechEdit(final EditText editText) {

        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                editText.setError(null);
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                editText.setError(null);

            }
        });
    }

    ListPopupWindow popupWindow;

    /**
     * Shows items as a dropdown under v and writes the tapped item into it. v must be an EditText,
     * or the cast throws ClassCastException. A popup that is already open is dismissed first, so
     * only one is on screen at a time.
     */
    private void showListPopupWindow(View v, List<String> items) {

        final EditText tv = (EditText) v;

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        popupWindow = new ListPopupWindow(getActivity());
        final ListPopupWindowAdapter adapter = new ListPopupWindowAdapter(getActivity(), items);
        popupWindow.setAnchorView(v);
        popupWindow.setAdapter(adapter);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = adapter.getItem(position);
                tv.setText(item);
                popupWindow.dismiss();
            }
        });
        popupWindow.show();
    }


    /**
     * Shows the error beside the field with the app's error_icon. The bounds must be set first,
     * because setError(CharSequence, Drawable) draws the icon at its current bounds.
     */
    private void setCustomeError(EditText editText, String error) {
        //set error with custom image and message:
        Drawable errorImage = getResources().getDrawable(R.drawable.error_icon);
        errorImage.setBounds(0,0, errorImage.getIntrinsicWidth(), errorImage.getIntrinsicHeight());

        editText.setError(error, errorImage);
    }

    /**
     * Same as the EditText overload, but for auto-complete fields.
     */
    private void setCustomeError(AutoCompleteTextView editText, String error) {
        //set error with custom image and message:
        Drawable errorImage = getResources().getDrawable(R.drawable.error_icon);
        errorImage.setBounds(0,0, errorImage.getIntrinsicWidth(), errorImage.getIntrinsicHeight());

        editText.setError(error, errorImage);
    }


    /**
     * Turns actv into a dropdown picker over list. Suggestions appear after one typed character,
     * and gaining focus opens the full dropdown and clears any error.
     */
    void setAutoCompleteTextView(final AutoCompleteTextView actv, List<String> list){

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),android.R.layout.select_dialog_item,list);
        //Threshold set for selecting value from the list
        actv.setThreshold(1);
        //Set adapter to AutoCompleteTextView
        actv.setAdapter(adapter);
        //Text color is set to black
        actv.setTextColor(Color.parseColor("#000000"));
        actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });

        actv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    actv.showDropDown();
                    actv.setError(null);
                }
            }
        });


    }


    /**
     * Fetches the member list and reduces the outcome to one string: "200" on success, the
     * server's Header text on a non-success Header, or "Error" on a network or JSON failure.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetMemberListAgainstTypeId extends AsyncTask<String, Void, String> {

        private final String SOAP_ACTION = "http://tempuri.org/GetMemberListAgainstTypeId";
        private final String OPERATION_NAME = "GetMemberListAgainstTypeId";
        private ProgressDialog dialog = null;


        /**
         * Starts empty, and doInBackground overwrites it on every path.
         */
        String result = "";
        String Status;

        @Override
        protected String doInBackground(String... params) {

            SoapObject request = new SoapObject("http://tempuri.org/", OPERATION_NAME);

            PropertyInfo propertyTypeId = new PropertyInfo();
            propertyTypeId.setName("TypeId");
            // TypeId is always sent as the string "1".
            propertyTypeId.setValue("1");
            propertyTypeId.setType(String.class);
            request.addProperty(propertyTypeId);

            Log.i("UserId  ", "v = for type id invoke GetTypeMaster");
            Log.i("UserId  ", "v = ");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // dotNet makes ksoap2 write the request in the form that .NET ASMX services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://support.example/SupportApp.asmx", DEFAULT_TIMEOUT);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // The single returned value is taken as text and parsed as JSON below.
                Object response = envelope.getResponse();
                result = response.toString();
                Log.i("UserId  ", "v = GetMemberListAgainstTypeId");
                Log.i("#", response.toString());

                try {

                    JSONObject jsonObject = new JSONObject(result);

                    Status = jsonObject.getString("Header");

                    // A Header of "Success" in any letter case counts as success. Any other Header
                    // becomes the result, e.g. "Failed" is later shown as a toast.
                    if (Status.equalsIgnoreCase("Success")) {


                        JSONArray jsonArray = jsonObject.getJSONArray("ResultArray");
                        // The list is cleared before filling, so a repeated call never duplicates
                        // members.
                        listOfAdminAdminUserBean.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {

                            // A member whose JSON can't be turned into a bean is skipped, and the
                            // load still counts as a success, e.g. 5 entries with one bad entry
                            // gives 4 members.
                            try {

                                listOfAdminAdminUserBean.add(new AdminAdminUserBean(jsonArray.getJSONObject(i)));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // "200" is the success marker that sendresponse checks.
                        result = "200";

                    } else
                        result = Status;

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
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is non-cancelable, so it blocks input until onPostExecute or sendresponse
            // dismisses it.
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Please Wait");
            dialog.setCancelable(false);
            dialog.show();
        }


        @Override
        protected void onPostExecute(String res) {

            super.onPostExecute(res);

            // the fragment may be gone (screen rotated or left) by now
            if (!isAdded()) {
                return;
            }
            // The dialog is dismissed here, and sendresponse checks isShowing again, so it is
            // never dismissed twice.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            if(swipeRefresh.isRefreshing()){
                swipeRefresh.setRefreshing(false);
            }



            // An empty result, e.g. from a Header of "", shows a generic "Error" toast. Any other
            // string goes to sendresponse.
            if (!res.isEmpty())
                sendresponse(res);
            else
                showToast("Error");

        }

        private void sendresponse(String res) {

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Only "200" builds the list. Anything else, e.g. "Error", is shown as a toast.
            if (res.equalsIgnoreCase("200"))
                initRecyclerView();
            else
                showToast(res);

        }

        @Override
        protected void onProgressUpdate(Void... v) {
            super.onProgressUpdate(v);
        }
    }


    /**
     * For each loaded member, asks the service for that member's complaint totals and stores the
     * Pending count on the bean. The calls run one after another on the background thread.
     */
    @SuppressLint("StaticFieldLeak")
    public class GetTotalComplaintsAndStatusAgainstSupportIdAsyncTask extends AsyncTask<String, Void, String> {

        private final String SOAP_ACTION = "http://tempuri.org/GetTotalComplaintsAndStatusAgainstSupportId";
        private final String METHOD_NAME = "GetTotalComplaintsAndStatusAgainstSupportId";
        private ProgressDialog dialog = null;
        String result = "";
        /**
         * Holds the outcome for the last member processed. It stays null when the list is empty,
         * which onPostExecute checks for.
         */
        String Status;

        GetTotalComplaintsAndStatusAgainstSupportIdAsyncTask() {
        }

        @Override
        protected String doInBackground(String... params) {


            // Walks the list by index and sends one request per member.
            for (int i = 0; i < listOfAdminAdminUserBean.size(); i++) {

                AdminAdminUserBean bean = listOfAdminAdminUserBean.get(i);

                SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);

                PropertyInfo propertySupportId = new PropertyInfo();
                propertySupportId.setName("SupportId");
                // The member's uid is sent as SupportId.
                propertySupportId.setValue(bean.getUid());
                propertySupportId.setType(String.class);
                request.addProperty(propertySupportId);


                Log.i("UserIdPassword", METHOD_NAME);
                Log.i("UserIdPassword", request.toString());
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                // No timeout is passed here, unlike the member request, so ksoap2's default
                // applies.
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

                            // Only the first element of ResultArray is read. An empty array throws
                            // JSONException and sets Status to Error.
                            JSONObject jsonObject1 = jsonObject.getJSONArray("ResultArray").getJSONObject(0);


                            // These values are not kept, but a missing key still throws, which
                            // sets Status to Error and skips the Pending update.
                            jsonObject1.getString("TotalComplaint");

                            jsonObject1.getString("Solved");

                            String pending = jsonObject1.getString("Pending");

                            // A non-numeric Pending value, e.g. "" or "3.5", stores 0 instead.
                            try {
                                bean.setPending(Integer.parseInt(pending));
                            } catch (Exception e) {
                                bean.setPending(0);
                                e.printStackTrace();
                            }

                            // Writes the same bean back at its index. The bean was already changed
                            // in place.
                            listOfAdminAdminUserBean.set(i, bean);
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


            // Only the last member's outcome reaches onPostExecute. For example, an error on
            // member 1 followed by success on member 2 returns the success Header.
            return Status;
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
        protected void onPostExecute(String res) {
            super.onPostExecute(res);


            // res is null when the member list was empty
            if (res != null && !res.isEmpty())
                sendresponse(res);
            else if (dialog.isShowing())
                dialog.dismiss();

        }

        /**
         * Any non-empty result, "Error" included, refreshes the adapter, so pending counts saved
         * before a failure are still shown.
         */
        private void sendresponse(String res) {

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            adapter.notifyDataSetChanged();

        }

        @Override
        protected void onProgressUpdate(Void... v) {
            super.onProgressUpdate(v);
        }
    }


}
