/*
 * Loads a list of client members from a SOAP web service in the background and shows it in a
 * RecyclerView that the search box filters. onCreate starts GetMemberListAgainstTypeId, which
 * shows a blocking progress dialog, fills the shared listOfClientUserBean from the JSON in the
 * SOAP response, and reports back through a result string. Only the code "200" leads to
 * initRecyclerView, which builds the adapter over the filled list and wires the search box to its
 * filter; any other result ends in a toast. The remaining helpers set error icons, clear errors on
 * typing and show pick lists for text fields.
 */
package com.zenreno.bmssupport;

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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.bmssupport.adaptor.ClientMemberAdaptor;
import com.zenreno.bmssupport.adaptor.ListPopupWindowAdapter;
import com.zenreno.bmssupport.beans.ClientUserBean;
import com.zenreno.bmssupport.interfaces.CommonConstant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ClientMemberList extends AppCompatActivity implements CommonConstant {

    EditText  etSearch;
    RecyclerView recyclerView;
    /**
     * Filled by the background task, then handed to ClientMemberAdaptor; the adapter is created
     * only after the load, so it wraps the already filled list.
     */
    List<ClientUserBean> listOfClientUserBean;
    ClientMemberAdaptor adapter;
    ListPopupWindow popupWindow;
    /**
     * Kept as a field so onDestroy can reach the task's progress dialog.
     */
    GetMemberListAgainstTypeId memberListTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_member_list);

        etSearch = findViewById(R.id.et_search_client);

        // Must exist before the task starts, since doInBackground clears and fills it.
        listOfClientUserBean = new ArrayList<>();

        memberListTask = new GetMemberListAgainstTypeId();
        memberListTask.execute();
    }

    @Override
    protected void onDestroy() {
        // the load may outlive the screen (rotated or left): its dialog goes with the screen
        if (memberListTask.dialog != null && memberListTask.dialog.isShowing())
            memberListTask.dialog.dismiss();
        super.onDestroy();
    }


    /**
     * Called only from sendresponse after a successful load. The search box gets its TextWatcher
     * here, so typing filters nothing until the list has loaded.
     */
    void initRecyclerView()
    {
        recyclerView = findViewById(R.id.recycler_view_client);
        recyclerView.setHasFixedSize(true);


        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ClientMemberAdaptor(getApplicationContext(), ClientMemberList.this, listOfClientUserBean);
        recyclerView.setAdapter(adapter);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke refilters with the whole current text, e.g. typing "ab" filters
                // first with "a", then with "ab".
                adapter.getFilter().filter(String.valueOf(s));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    @SuppressLint("StaticFieldLeak")
    private class GetMemberListAgainstTypeId extends AsyncTask<String, Void, String> {
        /**
         * Starts empty and stays empty when the service call itself fails, which onPostExecute
         * turns into an "Error" toast.
         */
        String result = "";
        private final String SOAP_ACTION = "http://tempuri.org/GetMemberListAgainstTypeId";
        private final String OPERATION_NAME = "GetMemberListAgainstTypeId";

        private ProgressDialog dialog = null;

        String Status;

        @Override
        protected String doInBackground(String... params) {

            SoapObject request = new SoapObject("http://tempuri.org/", OPERATION_NAME);
            PropertyInfo pi = new PropertyInfo();
            pi.setName("TypeId");
            pi.setValue("3");
            pi.setType(String.class);
            request.addProperty(pi);

            Log.i("UserId  ", "v = " + "GetMemberListAgainstTypeId");
            Log.i("UserId  ", "v = " + "");
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapSerializationEnvelope.VER11);
            // dotNet makes ksoap2 write the request in the form .NET ASMX services expect,
            // matching the .asmx endpoint below.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://support.example/SupportApp.asmx", DEFAULT_TIMEOUT);

            try {

                // Blocking network call, allowed here because doInBackground runs off the UI
                // thread. A failure here, or a null response at toString, lands in the outer catch
                // before result is assigned, so "" is returned.
                androidHttpTransport.call(SOAP_ACTION, envelope);

                Object response = envelope.getResponse();

                result = response.toString();

                Log.i("UserId  ", "v = " + "GetMemberListAgainstTypeId");

                Log.i("#", response.toString());

                JSONObject jsonObj = null;
                try {
                    // The SOAP response is a JSON string whose "Header" holds the status and, on
                    // success, "ResultArray" holds the members.
                    jsonObj = new JSONObject(result);
                    Status = jsonObj.getString("Header");

                    if (Status.equalsIgnoreCase("Success")) {
                        JSONArray jArray = jsonObj.getJSONArray("ResultArray");
                        // Cleared so the list holds only this response's members.
                        listOfClientUserBean.clear();

                        for (int i = 0; i < jArray.length(); i++) {

                            // An element that ClientUserBean can't be built from is logged and
                            // skipped, so three elements with one malformed give a list of two and
                            // the load still counts as success.
                            try {
                                listOfClientUserBean.add(new ClientUserBean(jArray.getJSONObject(i)));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // "200" tells onPostExecute that the list was loaded
                        result="200";

                    } else {

                        // Any other Header text is passed through unchanged and later becomes the
                        // toast text.
                        result = Status;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Also reached when Header or ResultArray is absent, since getString and
                    // getJSONArray throw for missing keys.
                    result = "Error";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(ClientMemberList.this);
            dialog.setMessage("Please Wait");
            // Not cancelable, so the user cannot dismiss it before the list arrives; it stays
            // until onPostExecute or onDestroy dismisses it.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (dialog.isShowing())
                dialog.dismiss();

            // Three outcomes: "" (call failed) shows "Error", "200" builds the list, and any other
            // text is shown as is.
            if (!result.isEmpty()) {

                sendresponse(result);

            } else {
                showToast("Error");
            }
        }

        private void sendresponse(String result) {
            // The isShowing check makes this second dismissal harmless after onPostExecute has
            // already dismissed the dialog.
            if (dialog.isShowing())
                dialog.dismiss();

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

    void showToast(String msg)
    {
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
        toast.setDuration(Toast.LENGTH_LONG);
        // Centres the toast vertically instead of the default position near the bottom.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    /**
     * Clears any error on the field as soon as its text changes, so an error set with
     * setCustomeError disappears once the user edits.
     */
    void chechEdit(final EditText editText)
    {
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

    private void showListPopupWindow(View v, List<String> items)
    {
        // v must be an EditText; the cast throws ClassCastException otherwise.
        final EditText editText = (EditText) v;

        // Only one popup is kept: an open one is closed before the new one replaces it in the
        // field.
        if(popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();

        popupWindow = new ListPopupWindow(this);
        final ListPopupWindowAdapter adapter = new ListPopupWindowAdapter(this, items);

        popupWindow.setAnchorView(v);

        popupWindow.setAdapter(adapter);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Choosing an entry writes it into the anchoring field and closes the popup.
                String item = adapter.getItem(position);
                editText.setText(item);
                popupWindow.dismiss();
            }
        });
        popupWindow.show();
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void setCustomeError(EditText editText, String message){
        Drawable errorDrawable = getResources().getDrawable(R.drawable.error_icon);
        // TextView.setError with an icon needs the drawable's bounds set first; the intrinsic size
        // draws it at its natural size.
        errorDrawable.setBounds(0, 0, errorDrawable.getIntrinsicWidth(), errorDrawable.getIntrinsicHeight());
        editText.setError(message, errorDrawable);
    }

    private void setCustomeError(AutoCompleteTextView autoCompleteTextView, String message){
        Drawable errorDrawable = getResources().getDrawable(R.drawable.error_icon);
        errorDrawable.setBounds(0, 0, errorDrawable.getIntrinsicWidth(), errorDrawable.getIntrinsicHeight());
        autoCompleteTextView.setError(message, errorDrawable);
    }

    void setAutoCompleteTextView(final AutoCompleteTextView autoCompleteTextViewDivision, List<String> list){
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, list);
        // Threshold 1 shows suggestions after the first typed character.
        autoCompleteTextViewDivision.setThreshold(1);
        autoCompleteTextViewDivision.setAdapter(arrayAdapter);
        autoCompleteTextViewDivision.setTextColor(Color.parseColor("#000000"));
        autoCompleteTextViewDivision.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        autoCompleteTextViewDivision.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Gaining focus opens the suggestion list at once and clears any error shown on
                // the field.
                if (hasFocus) {
                    autoCompleteTextViewDivision.showDropDown();
                    autoCompleteTextViewDivision.setError(null);
                }
            }
        });
    }

}
