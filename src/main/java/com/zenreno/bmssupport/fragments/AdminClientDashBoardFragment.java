/*
 * Loads client members from a SOAP web service and shows them in a searchable RecyclerView, then
 * fills in each member's pending complaint count. onCreateView calls init, which starts
 * GetMemberListAgainstTypeId. That task fills the shared listOfAdminClientUserBean in the
 * background and, on success, calls initRecyclerView from onPostExecute. initRecyclerView binds
 * the adapter, wires the search box and starts
 * GetTotalComplaintsAndStatusAgainstClientIdAsyncTask. That second task updates the same list in
 * place, member by member, then refreshes the adapter, so it must only start after the list is
 * loaded and the adapter exists.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.bmssupport.R;
import com.zenreno.bmssupport.adaptor.AdminClientMemberAdaptor;
import com.zenreno.bmssupport.adaptor.ListPopupWindowAdapter;
import com.zenreno.bmssupport.beans.AdminSupportUserBean;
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

public class AdminClientDashBoardFragment extends Fragment implements CommonConstant {
    View view;
    RecyclerView recyclerView;
    /**
     * Shared by both tasks and the adapter: the first task fills it, the adapter holds the same
     * reference, and the second task updates its beans in place.
     */
    List<AdminSupportUserBean> listOfAdminClientUserBean;
    /**
     * Holds the currently open popup so showListPopupWindow can dismiss it before opening a new
     * one.
     */
    ListPopupWindow popupWindow;
    EditText etSearch;
    /**
     * Assigned only in initRecyclerView; the second task's sendresponse calls notifyDataSetChanged
     * on it, which is why that task is started from initRecyclerView.
     */
    AdminClientMemberAdaptor adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because init and initRecyclerView look up child views from it after this
        // method has returned.
        view = inflater.inflate(R.layout.fragment_admin_client_dash_board, container, false);

        init();
        return view;
    }
    void init() {
        etSearch=view.findViewById(R.id.etSearch);
        // The list must exist before the task starts, because its doInBackground clears and fills
        // it.
        listOfAdminClientUserBean = new ArrayList<>();
        new GetMemberListAgainstTypeId().execute();

    }
    /**
     * Called only from the member-list task's sendresponse when the fetch returned "200", so the
     * list is already populated here.
     */
    void initRecyclerView() {
        recyclerView=view.findViewById(R.id.RvAdminCllientDashboard);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager( getActivity()));

         // The adapter gets the list itself, so later in-place changes show up after
         // notifyDataSetChanged without rebinding.
         adapter=new AdminClientMemberAdaptor(getActivity(),getActivity(),listOfAdminClientUserBean);

        recyclerView.setAdapter(adapter);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // filter your list from your input
                adapter.getFilter().filter(String.valueOf(charSequence));
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Started here so it runs only once the members are loaded; with 5 members it makes 5 SOAP
        // calls in sequence.
        new GetTotalComplaintsAndStatusAgainstClientIdAsyncTask().execute();
    }






    /**
     * Long toast centered vertically on screen.
     */
    void showToast(String str) {
        Toast toast = Toast.makeText(getActivity(), str, Toast.LENGTH_LONG);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    /**
     * Clears any error on the field as soon as its text changes, so an error set by
     * setCustomeError disappears once the user edits.
     */
    void chechEdit(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                editText.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                editText.setError(null);
            }
        });
    }

    /**
     * v must be an EditText or the cast throws ClassCastException; picking an item writes it into
     * that field and closes the popup.
     */
    private void showListPopupWindow(View v, List<String> dataList) {
        final EditText editText = (EditText) v;

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        popupWindow = new ListPopupWindow(getActivity());

        final ListPopupWindowAdapter adapter = new ListPopupWindowAdapter(getActivity(), dataList);

        popupWindow.setAnchorView(v);
        popupWindow.setAdapter(adapter);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                String selectedItem = adapter.getItem(pos);
                editText.setText(selectedItem);

                popupWindow.dismiss();
            }
        });
        popupWindow.show();
    }

    /**
     * Bounds are set to the drawable's intrinsic size first, because setError with a drawable
     * draws the icon using its existing bounds.
     */
    private void setCustomeError(EditText editText, String message) {
        Drawable img = getResources().getDrawable(R.drawable.error_icon);
        img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
        editText.setError(message, img);
    }

    /**
     * Same as the EditText overload, for AutoCompleteTextView fields.
     */
    private void setCustomeError(AutoCompleteTextView editText, String message) {
        Drawable img = getResources().getDrawable(R.drawable.error_icon);
        img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
        editText.setError(message, img);
    }

    void setAutoCompleteTextView(final AutoCompleteTextView actv, List<String> items) {

        ArrayAdapter<String> adapter = new ArrayAdapter<>
                (getActivity(), android.R.layout.select_dialog_item, items);
        // A threshold of 1 shows suggestions after the first typed character.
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
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus opens the full suggestion list and clears any earlier error.
                if (hasFocus) {
                    actv.showDropDown();
                    actv.setError(null);
                }
            }
        });
    }



    /**
     * Returns "200" on success, the service's Header text when it is not "Success", and "Error"
     * when the call or JSON parsing throws.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetMemberListAgainstTypeId extends AsyncTask<String, Void, String> {

        private final String SOAP_ACTION = "http://tempuri.org/GetMemberListAgainstTypeId";
        private final String OPERATION_NAME = "GetMemberListAgainstTypeId";
        String result = "";

        String Status;
        private ProgressDialog dialog = null;

        @Override
        protected String doInBackground(String... arg0) {
            SoapObject request = new SoapObject("http://tempuri.org/", OPERATION_NAME);

            PropertyInfo propertyTypeId = new PropertyInfo();
            propertyTypeId.setName("TypeId");
            // A fixed TypeId is sent as a string on every call.
            propertyTypeId.setValue("3");
            propertyTypeId.setType(String.class);
            request.addProperty(propertyTypeId);

            Log.i("UserId  ", "v = " + OPERATION_NAME);
            Log.i("UserId  ", "v = " + "");
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // With dotNet set, ksoap2 encodes the request in the form a .NET ASMX service expects.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            // Uses the DEFAULT_TIMEOUT constant inherited from CommonConstant.
            HttpTransportSE httpTransport = new HttpTransportSE("https://support.example/SupportApp.asmx", DEFAULT_TIMEOUT);
            try {
                httpTransport.call(SOAP_ACTION, envelope);
                Object response = envelope.getResponse();
                // The SOAP response is a JSON string carrying a Header field and a ResultArray.
                result = response.toString();

                Log.i("UserId  ", "v = " + OPERATION_NAME);
                Log.i("#", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Status = jsonObject.getString("Header");

                    if (Status.equalsIgnoreCase("Success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("ResultArray");
                        // Cleared first so a repeat run replaces the members instead of appending
                        // duplicates.
                        listOfAdminClientUserBean.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each entry is parsed on its own, so one bad entry is skipped rather
                            // than failing the load; 10 entries with 1 bad one give 9 members.
                            try {

                                listOfAdminClientUserBean.add(new AdminSupportUserBean(jsonArray.getJSONObject(i)));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // "200" is an internal success marker checked in sendresponse, not an HTTP
                        // status.
                        result = "200";
                        return result;
                    } else {
                        // Any Header other than "Success" is passed on and shown as the toast
                        // text.
                        return Status;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    result = "Error";
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = "Error";
                return result;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The non-cancelable dialog blocks interaction until onPostExecute dismisses it.
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Please Wait");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // the fragment may be gone (screen rotated or left) by now
            if (!isAdded()) {
                return;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // An empty Header from the service reaches this branch and shows "Error".
            if (!result.isEmpty()) {
                sendresponse(result);
            } else {
                showToast("Error");
            }
        }

        private void sendresponse(String result) {

            // The dialog may already have been dismissed in onPostExecute; isShowing prevents a
            // second dismiss.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // On "200" the list is bound and the second task starts; otherwise the Header text or
            // "Error" is shown.
            if (result.equalsIgnoreCase("200")) {

                initRecyclerView();

            } else {
                showToast(result);
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }
    /**
     * Makes one SOAP call per loaded member, in sequence on a single background thread, and stores
     * each member's pending count on its bean.
     */
    @SuppressLint("StaticFieldLeak")
    public class GetTotalComplaintsAndStatusAgainstClientIdAsyncTask extends AsyncTask<String, Void, String> {
        private final String SOAP_ACTION = "http://tempuri.org/GetTotalComplaintsAndStatusAgainstClientId";
        private final String METHOD_NAME = "GetTotalComplaintsAndStatusAgainstClientId";

        String result = "";

        String Status;
        private ProgressDialog dialog = null;

        GetTotalComplaintsAndStatusAgainstClientIdAsyncTask() {
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Reads the list that the member task filled; each iteration handles one member on its
            // own.
            for (int pos=0; pos<listOfAdminClientUserBean.size();pos++){

                AdminSupportUserBean clientUserBean=listOfAdminClientUserBean.get(pos);

            SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);

            PropertyInfo clientId = new PropertyInfo();
            clientId.setName("ClientId");
            // The member's Uid is sent as the ClientId parameter.
            clientId.setValue(clientUserBean.getUid());
            clientId.setType(String.class);
            request.addProperty(clientId);

            Log.i("UserIdPassword", "AdminClientComplientsWithDateBeanAsyncTask");
            Log.i("UserIdPassword", request.toString());
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            // No timeout is passed here, so ksoap2's default applies.
            HttpTransportSE httpTransport = new HttpTransportSE("https://support.example/SupportApp.asmx");

            try {
                httpTransport.call(SOAP_ACTION, envelope);
                Object response = envelope.getResponse();
                result = response.toString();
                Log.i("UserIdPassword", "GetComplaintDetailsAgainstClientIdAsyncTask");
                Log.i("UserIdPassword", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Status is overwritten on each pass, so the returned value reflects the last
                    // member; if member 2 of 3 fails and member 3 succeeds, the header of member 3
                    // is returned.
                    Status = jsonObject.getString("Header");
                    String pending="";
                    if (Status.equalsIgnoreCase("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("ResultArray");

                        // Only the first element of ResultArray is read; a missing key throws
                        // JSONException, which marks Status "Error" and moves on to the next
                        // member.
                        jsonObject=jsonArray.getJSONObject(0);
                        String TotalComplaint=jsonObject.getString("TotalComplaint");
                        String Solved=jsonObject.getString("Solved");
                        pending=jsonObject.getString("Pending");
                        try {
                            // A pending value that is not numeric, such as an empty string, is
                            // stored as 0.
                            clientUserBean.setPending(Integer.parseInt(pending));
                        } catch (Exception e) {
                            clientUserBean.setPending(0);
                            e.printStackTrace();
                        }

                        // Writes the updated bean back at the same position in the shared list.
                        listOfAdminClientUserBean.set(pos,clientUserBean);

                    }

                } catch (JSONException e) {
                    // A parse failure for one member only sets Status; the loop continues with the
                    // remaining members.
                    e.printStackTrace();
                    Status = "Error";
                }
            } catch (Exception e) {
                e.printStackTrace();
                Status = "Error";
            }
            }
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
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // dialog is created in onPreExecute, so the null check guards against a missing
            // dialog.
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();

                }
            }
            // result is null when the member list was empty
            if (result != null && !result.isEmpty()) {

                sendresponse(result);

            }
        }

        /**
         * The result text is not used here; the adapter is refreshed so that any pending counts
         * already stored are shown.
         */
        private void sendresponse(String result) {

            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();

                }
            }
            // Runs on the UI thread through onPostExecute, so the RecyclerView can be redrawn from
            // the updated beans.
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }
}
