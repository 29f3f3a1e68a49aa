/*
 * Admin-side list of one client's products; the client's id and name come from intent extras, and
 * the name is shown at the top. onCreate starts a task that calls a SOAP service with the id as
 * UId and refills listOfClientProductBean from the JSON reply on its background thread. On
 * success, initRecyclerView builds the inner ProductAdapter over that list, applies any text
 * already typed and attaches the search watcher. ProductAdapter filters product names
 * case-insensitively into its own list. A tapped row hands its bean to openProduct, which opens
 * UpdateProductValidity with the client and product extras.
 */
package com.zenreno.bmssupport;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.bmssupport.beans.ClientProductBean;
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
 * The products one client holds (admin side, from ClientMemberList); a tap opens
 * UpdateProductValidity for that client and product.
 */
public class ClientSearchForProduct extends AppCompatActivity implements CommonConstant {

    EditText etSearch;
    TextView tvName;
    RecyclerView recyclerView;
    /**
     * Filled directly by the task's background thread; the adapter is only created after that, in
     * initRecyclerView.
     */
    List<ClientProductBean> listOfClientProductBean;
    /**
     * Created in initRecyclerView after a successful load, and null until then.
     */
    ProductAdapter adapter;
    /**
     * Taken from the user_id and USER_NAME extras and passed on unchanged to
     * UpdateProductValidity.
     */
    String userId, userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_search_for_product);

        userId = getIntent().getStringExtra("user_id");
        userName = getIntent().getStringExtra("USER_NAME");

        tvName = findViewById(R.id.tvName);
        tvName.setText(userName);
        etSearch = findViewById(R.id.et_search_product);

        listOfClientProductBean = new ArrayList<>();

        // The task runs once per creation of this screen; the list is not reloaded on resume.
        new GetProductListAgainstUId().execute();
    }


    /**
     * Called from the task's sendresponse after a successful load. The search watcher is attached
     * only here, so typing before that does not filter anything.
     */
    void initRecyclerView() {
        recyclerView = findViewById(R.id.recycler_view_product);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ProductAdapter(listOfClientProductBean);
        recyclerView.setAdapter(adapter);
        // Applies text typed while loading; an empty query keeps every product.
        adapter.filter(etSearch.getText().toString());

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.filter(String.valueOf(s));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Sends the product's id and name along with the client's id and name.
     */
    void openProduct(ClientProductBean clientProductBean) {
        Intent intent = new Intent(ClientSearchForProduct.this, UpdateProductValidity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("USER_NAME", userName);
        intent.putExtra("PRODUCT_ID", clientProductBean.getProductId());
        intent.putExtra("PRODUCT_NAME", clientProductBean.getProductName());
        startActivity(intent);
    }

    /**
     * Product rows (recyclerview_row_of_client_product_list) filtered by product name; a tap opens
     * the product's validity screen.
     */
    class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
        /**
         * The list the adapter was built with; filter reads it but does not change it.
         */
        private final List<ClientProductBean> originalData;
        /**
         * Starts as the same list and is replaced by a new list on each filter call; the rows come
         * from this one.
         */
        private List<ClientProductBean> filteredData;

        ProductAdapter(List<ClientProductBean> data) {
            this.originalData = data;
            this.filteredData = data;
        }

        /**
         * Lower-cases and trims the query, then keeps products whose lower-cased name contains it.
         * For example, " Pump " becomes "pump", which keeps "Water Pump" but not "Valve". An empty
         * query keeps every product.
         */
        void filter(String text) {
            String filterString = text.toLowerCase().trim();
            List<ClientProductBean> nlist = new ArrayList<>();
            for (ClientProductBean bean : originalData) {
                // A null product name is matched as empty text, so it only passes an empty query.
                String name = bean.getProductName() == null ? "" : bean.getProductName();
                if (name.toLowerCase().contains(filterString)) {
                    nlist.add(bean);
                }
            }
            filteredData = nlist;
            // All rows are redrawn because the whole filtered list has been swapped.
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyclerview_row_of_client_product_list, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ClientProductBean clientProductBean = filteredData.get(position);
            holder.tvItemName.setText(clientProductBean.getProductName());
            // The bound bean is kept on the holder, so a click opens the product currently bound
            // to that row.
            holder.clientProductBean = clientProductBean;
        }

        @Override
        public int getItemCount() {
            return filteredData.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView tvItemName;
            ClientProductBean clientProductBean;

            ViewHolder(View itemView) {
                super(itemView);
                tvItemName = itemView.findViewById(R.id.tvItemName);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // A holder that has not been bound yet has no bean, so a click on it does nothing.
                if (clientProductBean != null) {
                    openProduct(clientProductBean);
                }
            }
        }
    }


    @SuppressLint("StaticFieldLeak")
    private class GetProductListAgainstUId extends AsyncTask<String, Void, String> {
        /**
         * Result: "200" after a Success Header, the Header text otherwise, the raw reply if it is
         * not JSON, and empty if the call throws.
         */
        String result = "";
        private final String SOAP_ACTION = "http://tempuri.org/GetProductListAgainstUId";
        private final String OPERATION_NAME = "GetProductListAgainstUId";

        private ProgressDialog dialog = null;

        String Status;

        @Override
        protected String doInBackground(String... params) {

            SoapObject request = new SoapObject("http://tempuri.org/", OPERATION_NAME);
            PropertyInfo pi = new PropertyInfo();
            pi.setName("UId");
            // The client's id is sent as UId.
            pi.setValue(userId);
            pi.setType(String.class);
            request.addProperty(pi);

            Log.i("UserId  ", "v = " + OPERATION_NAME);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // DEFAULT_TIMEOUT is inherited from CommonConstant, which this activity implements.
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://support.example/SupportApp.asmx", DEFAULT_TIMEOUT);

            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object response = envelope.getResponse();
                result = response.toString();

                Log.i("UserId  ", "v = " + OPERATION_NAME);
                Log.i("#", response.toString());

                try {
                    JSONObject jsonObj = new JSONObject(result);
                    Status = jsonObj.getString("Header");

                    if (Status.equalsIgnoreCase("Success")) {
                        JSONArray jArray = jsonObj.getJSONArray("ResultArray");
                        // The shared list is emptied only once a Success Header has arrived, so a
                        // reply with any other Header leaves it as it was.
                        listOfClientProductBean.clear();

                        for (int i = 0; i < jArray.length(); i++) {
                            // A bean that fails to build from its element is skipped, and the rest
                            // still load.
                            try {
                                listOfClientProductBean.add(new ClientProductBean(jArray.getJSONObject(i)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // "200" tells onPostExecute that the list was loaded
                        result = "200";

                    } else {
                        result = Status;
                    }
                } catch (JSONException e) {
                    // Here result still holds the raw reply text, which becomes the toast message.
                    e.printStackTrace();
                }

            } catch (Exception e) {
                // A failed call leaves result empty, so onPostExecute shows "Error".
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(ClientSearchForProduct.this);
            dialog.setMessage("Please Wait");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (dialog.isShowing())
                dialog.dismiss();

            if (!result.isEmpty()) {
                sendresponse(result);
            } else {
                showToast("Error");
            }
        }

        private void sendresponse(String result) {
            // Repeats the check from onPostExecute and does nothing when the dialog is already
            // closed.
            if (dialog.isShowing())
                dialog.dismiss();

            // Only the "200" marker builds the list; anything else is shown as a toast.
            if (result.equalsIgnoreCase("200")) {
                initRecyclerView();
            } else {
                showToast(result);
            }
        }
    }

    /**
     * Long toast centred vertically, shown with the application context.
     */
    void showToast(String msg) {
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }
}
