/*
 * Fetches the client suggestions from the support web service and shows them in a RecyclerView,
 * reloading on each pull-down. init makes a fresh list and starts GetSuggestionDetails. That task
 * shows a blocking progress dialog, makes a SOAP 1.1 call off the main thread, parses the JSON
 * reply into SuggestionBean rows and returns a status string. Back on the main thread, a "200"
 * status builds a new adapter over the loaded list, and any other status becomes a toast. Both the
 * first view creation and every swipe-refresh go through init.
 */
package com.zenreno.bmssupport.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenreno.bmssupport.R;
import com.zenreno.bmssupport.adaptor.SuggestionAdapter;
import com.zenreno.bmssupport.beans.SuggestionBean;
import com.zenreno.bmssupport.interfaces.CommonConstant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Admin tab "Suggestion": the suggestions clients have sent; pull down to reload.
 */
public class AdminSuggestionDashBoardFragment extends Fragment implements CommonConstant {

    View view;
    RecyclerView recyclerView;
    List<SuggestionBean> listOfSuggestionBean;
    SuggestionAdapter adapter;
    SwipeRefreshLayout swipeRefresh;

    public AdminSuggestionDashBoardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_admin_suggestion_dash_board, container, false);

        swipeRefresh = view.findViewById(R.id.swipeRefresh);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts another task with its own new list. The refresh spinner is
                // cleared in onPostExecute.
                init();
            }
        });

        init();

        return view;
    }

    void init() {

        // A new list on every load, so rows from an earlier load are not kept. The task created on
        // the next line takes this list when it is constructed.
        listOfSuggestionBean = new ArrayList<>();

        new GetSuggestionDetails().execute();
    }

    void initRecyclerView() {

        recyclerView = view.findViewById(R.id.rv_suggestion);
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Each successful load builds a new adapter instead of notifying an old one. The adapter
        // wraps whatever listOfSuggestionBean refers to at this moment.
        adapter = new SuggestionAdapter(getActivity(), getActivity(), listOfSuggestionBean);
        recyclerView.setAdapter(adapter);
    }

    void showToast(String msg) {

        Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }


    @SuppressLint("StaticFieldLeak")
    private class GetSuggestionDetails extends AsyncTask<String, Void, String> {

        private final String SOAP_ACTION = "http://tempuri.org/GetSuggestionDetails";
        private final String OPERATION_NAME = "GetSuggestionDetails";
        private ProgressDialog dialog = null;
        // The task's own list, so a refresh never changes the one on screen while it loads.
        private final List<SuggestionBean> list = listOfSuggestionBean;

        String result = "";
        String Status;

        @Override
        protected String doInBackground(String... params) {

            SoapObject request = new SoapObject("http://tempuri.org/", OPERATION_NAME);

            Log.i("UserId  ", "v = " + OPERATION_NAME);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // dotNet makes ksoap2 shape the request the way ASMX web services expect it.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            // DEFAULT_TIMEOUT comes from CommonConstant, which this fragment implements.
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://support.example/SupportApp.asmx", DEFAULT_TIMEOUT);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object response = envelope.getResponse();
                result = response.toString();
                Log.i("UserId  ", "v = " + OPERATION_NAME);
                Log.i("#", response.toString());

                try {

                    JSONObject jsonObject = new JSONObject(result);

                    // Header carries the outcome. If Header is missing, getString throws
                    // JSONException, and the result becomes Error.
                    Status = jsonObject.getString("Header");

                    if (Status.equalsIgnoreCase("Success")) {

                        JSONArray jsonArray = jsonObject.getJSONArray("ResultArray");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            try {

                                // A row that fails to parse is logged and skipped, so one bad
                                // entry does not drop the rest of ResultArray.
                                list.add(new SuggestionBean(jsonArray.getJSONObject(i)));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // "200" is an internal code for onPostExecute, not the HTTP status. Any
                        // other Header text is passed on unchanged to be shown as a toast.
                        result = "200";

                    } else
                        result = Status;

                } catch (JSONException e) {
                    e.printStackTrace();
                    result = "Error";
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Transport failures, timeouts and a null response (response.toString() on null
                // throws) all end here as Error.
                result = "Error";

            }
            // The result is "200", the server's Header text, or "Error". It is empty only when the
            // server sent an empty Header, since "" is not "Success" and becomes the result.
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Please Wait");
            // Not cancelable, so the screen stays blocked until the call succeeds or fails.
            dialog.setCancelable(false);
            dialog.show();
        }


        @Override
        protected void onPostExecute(String res) {

            super.onPostExecute(res);

            // The dialog and the refresh spinner are cleared before the isAdded check, so neither
            // stays up on a detached fragment.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }

            // The fragment may have been detached while the call ran.
            if (!isAdded()) {
                return;
            }

            // An empty result, from an empty Header, is shown as Error.
            if (!res.isEmpty())
                sendresponse(res);
            else
                showToast("Error");

        }

        private void sendresponse(String res) {

            // Only "200" builds the list. Header text and Error go to a toast, and the previous
            // list stays as it was.
            if (res.equalsIgnoreCase("200"))
                initRecyclerView();
            else
                showToast(res);

        }
    }
}
