/*
 * Runs the sign-up screen that registers a user against a SOAP web service. onCreate starts
 * GetProductMasterAsyncTask. On success it starts GetTypeMasterAsyncTask, and only that task's
 * success calls initviews to wire the form, so listeners exist only after both master lists have
 * loaded. The user picks a type from a popup, adds known products to a RecyclerView list, requests
 * an OTP for the mobile number and submits. sendValidData then validates the form, builds a
 * ClientUserBean and posts it as JSON through RegistrationDetailsAsyncTask. The name-keyed maps,
 * the name lists, the otp string and the single progress dialog are shared by the activity and its
 * inner tasks.
 */
package com.zenreno.bmssupport;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.bmssupport.adaptor.ClientProductListAdapter;
import com.zenreno.bmssupport.adaptor.ListPopupWindowAdapter;
import com.zenreno.bmssupport.beans.ClientProductBean;
import com.zenreno.bmssupport.beans.ClientUserBean;
import com.zenreno.bmssupport.beans.MasterDataBean;
import com.zenreno.bmssupport.interfaces.CommonConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Register extends AppCompatActivity implements CommonConstant {
    EditText etName,etMobile,etOTP,etMail,etPassword,etConfirmPassowrd,etType;
    Button btnOTP,btnReg,btnAdd;
    public AutoCompleteTextView etProduct;
    ListPopupWindow popupWindow;
    /**
     * Both maps key the master bean, which holds the server id, by its display name, and the lists
     * hold the same names for the dropdowns. If the server sends a name twice, the map keeps the
     * later bean while the list holds the name twice.
     */
    Map<String, MasterDataBean> mapOfProduct, mapOfType;
    List<String> listOfProduct,listOfType ;
    private ProgressDialog dialog = null;
    /**
     * Holds the code last returned by GetOTP. It stays empty until an OTP is requested and is
     * reset when the type popup is opened, and an empty value can never match the 4-character
     * input required by checkValidData.
     */
    String otp = "";
    public ClientProductListAdapter clientProductListAdapter;
    RecyclerView rlProduct;
   /**
    * Static, so it is shared by every Register instance. onCreate replaces it with a fresh list
    * each time the screen is created.
    */
   static List<ClientProductBean> listOfAddedProducts ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // One non-cancelable dialog serves every task. The product task shows it and the type task
        // dismisses it, so the chained master loads appear as one wait.
        dialog = new ProgressDialog(Register.this);
        dialog.setMessage("Please Wait");
        dialog.setCancelable(false);
        listOfProduct = new ArrayList<String>();
        listOfAddedProducts = new ArrayList<ClientProductBean>();
        mapOfProduct = new HashMap<>();
        mapOfType=new HashMap<>();
        listOfType=new ArrayList<>();
        // Only the load chain starts here; initviews runs later from GetTypeMasterAsyncTask on
        // success, so a failed load leaves the layout without click handlers.
        new GetProductMasterAsyncTask().execute();
    }



    /**
     * The dialog cannot be cancelled, so only OK closes it, and OK finishes the activity, taking
     * the user back to the previous screen.
     */
    private void showRegistrationSuccess() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Register.this);
        alertDialogBuilder.setTitle(" Thank You ");
        alertDialogBuilder.setMessage(" For Registering on Acme Helpdesk"+"\n\n");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(" OK ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                finish();

            }
        });
        AlertDialog alertDialog =  alertDialogBuilder.create();
        alertDialog.setIcon(R.drawable.checkmark);
        alertDialog.show();
        // AlertDialog.getButton returns the button only after show() has built the view, so the
        // styling has to follow show().
        Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnPositive.setBackgroundColor(Color.BLACK);

        Toast.makeText(getApplicationContext(), "ClientUserBean Created Successfully !! Please Login", Toast.LENGTH_SHORT).show();

    }

    /**
     * Called once, after both master lists are loaded. Every mandatory field is marked with the
     * error icon up front, and the text watchers added by setCustomeError remove the mark as soon
     * as the user types.
     */
    private void initviews()
    {
        TextView textView = findViewById(R.id.r_link);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myintent = new Intent(getApplicationContext(), Login.class);
                startActivity(myintent);
            }
        });
        etName=findViewById(R.id.etName);
        setCustomeError(etName,"Mandatory");

        etMobile=findViewById(R.id.etMobile);
        setCustomeError(etMobile,"Mandatory");
        etOTP = findViewById(R.id.etOTP);
        setCustomeError(etOTP,"Mandatory");
        etMail=findViewById(R.id.etMail);
        setCustomeError(etMail,"Mandatory");
        etPassword=findViewById(R.id.etPassword);
        etConfirmPassowrd=findViewById(R.id.etConfirmPassowrd);
        etType=findViewById(R.id.etType);
        setCustomeError(etType,"Mandatory");
        btnOTP=findViewById(R.id.btnOTP);
        btnReg =findViewById(R.id.btnReg);


        etProduct= findViewById(R.id.etProduct);
        setCustomeError(etProduct,"Mandatory");

        // The adapter wraps listOfProduct, which the product task has already filled by the time
        // this runs.
        setAutoCompleteTextView(etProduct,listOfProduct);
        chechEdit(etType);

        btnOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mobile text is read at click time and sent as typed; its 10-digit length is
                // only checked later, at submit.
                new GetOTP(etMobile.getText().toString()).execute();

            }
        });

        btnReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendValidData();
            }
        });
        recyclerViewForProductList();

    }
    /**
     * Returns true when the form is invalid. It stops at the first failing check, in the order
     * type, products, name, mobile, OTP, mail, passwords, and flags only that field. For example,
     * a name of "Al" (length 2) fails even when every later field is wrong.
     */
    boolean checkValidData()
    {
        if (etType.getText().toString().length() == 0)
        {
            setCustomeError(etType,"Error");
            return true;
        }
        else if(!mapOfType.containsKey(etType.getText().toString()))
        {
            setCustomeError(etType,"Error");
            return true;
        }
        else if(listOfAddedProducts.size()==0)
        {
            setCustomeError(etProduct,"Error");
            showToast("Please add at least one products");
            return true;
        }
        else if(etName.getText().toString().length() < 3)
        {
            setCustomeError(etName,"Error");
            return true;
        }
        else if(etMobile.getText().toString().length() != 10)
        {
            setCustomeError(etMobile,"Error");
            return true;
        }
        else if(etOTP.getText().toString().length() !=4 ||!otp.equals(etOTP.getText().toString()))
        {
            setCustomeError(etOTP,"Error");
            return true;
        } else if (etMail.getText().toString().length() == 0 || !isEmialIdValid(etMail.getText().toString())) {
            setCustomeError(etMail,"Error");
            return true;
        }
        else if(etPassword.getText().toString().length() == 0)
        {
            setCustomeError(etPassword,"Error");
            return true;
        }
        else if(etConfirmPassowrd.getText().toString().length() == 0)
        {
            setCustomeError(etConfirmPassowrd,"Error");
            return true;
        }
        else if(!etPassword.getText().toString().equals(etConfirmPassowrd.getText().toString()))
        {
            setCustomeError(etPassword,"Error");
            return true;
        }

        return false;
    }

    /**
     * Shows a long toast centred vertically, used for validation and service messages.
     */
    void showToast(String msg)
    {
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
        toast.show();
    }
    /**
     * Dismisses any open popup first, so only one list shows at a time. The view is cast to
     * EditText, so callers must pass an EditText; the chosen item's text is written into it.
     */
    private void showListPopupWindow(final View view, final List<String> list) {
        EditText etText = (EditText) view;
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = new ListPopupWindow(Register.this);
        final ListPopupWindowAdapter adapter = new ListPopupWindowAdapter(this, list);
        popupWindow.setAnchorView(view);
        popupWindow.setAdapter(adapter);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String itemName = adapter.getItem(position);
                etText.setText(itemName);
                popupWindow.dismiss();

            }
        });
        popupWindow.show();
    }


    /**
     * TextView.setError with an icon needs the drawable's bounds set, so they are set to its
     * intrinsic size. Each call also adds another text watcher through chechEdit.
     */
    private void setCustomeError(EditText editText,String msg){
        Drawable dr = getResources().getDrawable(R.drawable.error_icon);
        dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
        editText.setError(msg, dr);
        chechEdit(editText);
    }
    /**
     * onTextChanged clears the error only for non-empty text, but afterTextChanged clears it on
     * every edit, so deleting text also removes the mark.
     */
    void chechEdit(final EditText editText)
    {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().length()!=0)
                    editText.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
                editText.setError(null);
            }
        });
    }

    /**
     * Overload for AutoCompleteTextView; Java picks it for etProduct because that argument's
     * static type is the more specific one.
     */
    private void setCustomeError(AutoCompleteTextView editText,String msg){
        Drawable dr = getResources().getDrawable(R.drawable.error_icon);
        dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
        editText.setError(msg, dr);
        chechEdit(editText);
    }


    /**
     * A threshold of 1 shows suggestions after one typed character, and gaining focus opens the
     * full dropdown and clears any error on the field.
     */
    void setAutoCompleteTextView(final AutoCompleteTextView actv, List<String> listOfData)
    {
        ArrayAdapter<String> adptr = new ArrayAdapter<String> (this, android.R.layout.select_dialog_item, listOfData);
        actv.setThreshold(1);
        actv.setAdapter(adptr);
        actv.setTextColor(Color.parseColor("#000000"));
        actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        actv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                {
                    actv.showDropDown();
                    actv.setError(null);
                }
            }
        });
    }
    /**
     * First step of the load chain, filling mapOfProduct and listOfProduct. doInBackground returns
     * "200" when parsing succeeds and "STOCK_EMPTY" when ResultArray or an entry cannot be read.
     * It returns the Header value when that is not "success", the raw response when it is not
     * valid JSON, and the exception text when the call fails.
     */
    @SuppressLint("StaticFieldLeak")
    public class GetProductMasterAsyncTask extends AsyncTask<String,Void,String> {
        String Status;
        private final String SOAP_ACTION = "http://tempuri.org/GetProductMaster";
        private final String METHOD_NAME = "GetProductMaster";
        String result="";

        @Override
        protected String doInBackground(String... params) {

            SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://service.example/SupportApp.asmx");

            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object response = envelope.getResponse();
                result = response.toString();
                Log.i("GetProductAsyncTask",response.toString());
                try {
                    JSONObject obj = new JSONObject(result);
                    Status = obj.getString("Header");
                    if(Status.equalsIgnoreCase("success")) {
                        // The map is cleared before refilling, but entries are appended to
                        // listOfProduct.
                        mapOfProduct.clear();
                        try {
                            JSONArray result = obj.getJSONArray("ResultArray");
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject c = result.getJSONObject(i);
                                mapOfProduct.put(c.getString("ProductName"),new MasterDataBean(c.getString("ProductId"),c.getString("ProductName")));
                                listOfProduct.add(c.getString("ProductName"));
                            }
                            return "200";
                        } catch (Exception e) {
                            e.printStackTrace();
                            return "STOCK_EMPTY";
                        }
                    }
                    else {
                        return Status;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = e.toString();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();

        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An empty string comes back only when the service's response text is empty, and it is
            // not handled.
            if(!result.isEmpty())
                sendresponse(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
        // On success the progress dialog stays open while the type master loads.
        private void sendresponse(String result) {
            // On "200" the dialog is left showing and the type load starts; every other outcome
            // closes it and shows a toast.
            if(result.equalsIgnoreCase("200")){
                Log.i("ContentValues","Data inserted in server database");
                initType();
            }else if(result.equalsIgnoreCase("STOCK_EMPTY"))
            {
                Log.i("ContentValues","Data inserted in server database");
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                showToast("empty");
            }
            else
            {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                showToast(result);
            }
        }
    }
    /**
     * Second step of the chain, with the same result codes as the product task, filling mapOfType
     * and listOfType. onPreExecute does not show the dialog, because the product task left it
     * open.
     */
    @SuppressLint("StaticFieldLeak")
    public class GetTypeMasterAsyncTask extends AsyncTask<String,Void,String> {
        String Status;
        private final String SOAP_ACTION = "http://tempuri.org/GetTypeMaster";
        private final String METHOD_NAME = "GetTypeMaster";
        String result="";

        @Override
        protected String doInBackground(String... params) {

            SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://service.example/SupportApp.asmx");

            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object response = envelope.getResponse();
                result = response.toString();
                Log.i("GetTypeMaster",response.toString());
                try {
                    JSONObject obj = new JSONObject(result);
                    Status = obj.getString("Header");
                    if(Status.equalsIgnoreCase("success")) {
                        mapOfType.clear();
                        try {
                            JSONArray result = obj.getJSONArray("ResultArray");
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject c = result.getJSONObject(i);
                                mapOfType.put(c.getString("TypeName"),new MasterDataBean(c.getString("TypeId"),c.getString("TypeName")));
                                listOfType.add(c.getString("TypeName"));
                            }
                            return "200";
                        } catch (Exception e) {
                            e.printStackTrace();
                            return "STOCK_EMPTY";
                        }
                    }
                    else {
                        return Status;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = e.toString();
            }
            return result;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(!result.isEmpty())
                sendresponse(result);
        }
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
        private void sendresponse(String result) {
            // Dismissed before any branch, so the wait started by the product task ends whatever
            // the outcome.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if(result.equalsIgnoreCase("200")){
                Log.i("ContentValues","Data inserted in server database");
                // Only a successful type load builds the form.
                initviews();
            }else if(result.equalsIgnoreCase("STOCK_EMPTY"))
            {
                Log.i("ContentValues","Data inserted in server database");
                showToast("empty");
            }
            else
            {
                showToast(result);
            }
        }
    }
    /**
     * Started from the product task's onPostExecute, so the two master requests run one after the
     * other.
     */
    void initType()
    {
        new GetTypeMasterAsyncTask().execute();
    }

    /**
     * The adapter works on the static listOfAddedProducts, so addProduct and the type click change
     * what it shows, then call notifyDataSetChanged.
     */
    void recyclerViewForProductList() {
        rlProduct = findViewById(R.id.rlProduct);
        rlProduct.setHasFixedSize(true);
        rlProduct.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        clientProductListAdapter = new ClientProductListAdapter(getApplicationContext(), Register.this, listOfAddedProducts);
        rlProduct.setAdapter(clientProductListAdapter);
        btnAdd = findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addProduct();
            }
        });
        // Choosing a type again empties the added products and clears otp, so products and the OTP
        // must be entered again after a type change.
        etType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listOfAddedProducts.clear();
                clientProductListAdapter.notifyDataSetChanged();
                showListPopupWindow(etType,listOfType);
                otp="";
            }
        });
        // Not focusable, so tapping opens the type popup instead of the keyboard.
        etType.setFocusable(false);
    }
     /**
      * The typed name must exactly match a loaded product name, while the duplicate check ignores
      * case. For example, with "Router" already added, typing "Router" again shows "Product
      * already added", and nothing is added.
      */
     void addProduct()
    {
        if(etProduct.getText().toString().length() ==0)
        {
            setCustomeError(etProduct,"error");
        }else if(!mapOfProduct.containsKey(etProduct.getText().toString()))
        {
            setCustomeError(etProduct,"error");
        }
        else
        {

            for (int i = 0;i<listOfAddedProducts.size();i++)
            {
                if(listOfAddedProducts.get(i).getProductName().equalsIgnoreCase(etProduct.getText().toString()))
                {
                    showToast("Product already added");
                    return;
                }
            }
            // Stores the product's server id from the map together with its name, then clears the
            // input for the next product.
            listOfAddedProducts.add(new ClientProductBean(mapOfProduct.get(etProduct.getText().toString()).getUid(),etProduct.getText().toString()));
            clientProductListAdapter.notifyDataSetChanged();
            etProduct.setText("");
        }
    }
    /**
     * Nothing is sent unless checkValidData returns false.
     */
    void sendValidData()
    {
        if(!checkValidData())
        {
            String userID=null;
            // Types above 2 use the mobile number as user id, the others the mail address
            if(Integer.parseInt(mapOfType.get(etType.getText().toString()).getUid()) > 2)
            {
                userID = etMobile.getText().toString();
            }else {
                userID = etMail.getText().toString();
            }
            // The type uid goes to the bean as its string form, for example "3", which also chose
            // the mobile number as userID in the branch above.
            ClientUserBean clientBean = new ClientUserBean(etName.getText().toString(),etMobile.getText().toString(),etMail.getText().toString(),etPassword.getText().toString(),mapOfType.get(etType.getText().toString()).getUid(),listOfAddedProducts, userID);
            new RegistrationDetailsAsyncTask(clientBean).execute();

        }
    }
    /**
     * Sends the bean's JSON as one string property named JsonObject and returns the reply's Header
     * value. Otherwise it returns the raw response or exception text, following the same rules as
     * the master tasks.
     */
    @SuppressLint("StaticFieldLeak")
    public class RegistrationDetailsAsyncTask extends AsyncTask<String,Void,String>
    {
        private final String SOAP_ACTION = "http://tempuri.org/RegistrationDetails";
        private final String METHOD_NAME = "RegistrationDetails";
        String result="";
        ClientUserBean clientUserBean=null;
        String Status;

       RegistrationDetailsAsyncTask(ClientUserBean clientUserBean)
        {
            this.clientUserBean = clientUserBean;
        }

        @Override
        protected String doInBackground(String... params) {

            SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("JsonObject");
            propertyInfo.setValue(clientUserBean.getJSONObject().toString());
            propertyInfo.setType(String.class);
            request.addProperty(propertyInfo);

            Log.i("Details",METHOD_NAME);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://service.example/SupportApp.asmx");

            try
            {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object response = envelope.getResponse();
                result =response.toString();
                Log.i("Details",METHOD_NAME);
                Log.i("Details",response.toString());

                try {
                    JSONObject obj = new JSONObject(result);
                    Status = obj.getString("Header");
                    // sendresponse compares this value with "success" ignoring case; any other
                    // header text is shown to the user as is.
                    return Status   ;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
                result = e.toString();
            }
            return result;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();

        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(!result.isEmpty())
                sendresponse(result);
        }
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
        /**
         * The dialog shown in onPreExecute is closed first; only a success header opens the
         * thank-you dialog.
         */
        private void sendresponse(String result) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if(result.equalsIgnoreCase("success"))
            {
                Log.i("ContentValues","Data inserted in server database");
                showRegistrationSuccess();
            }
            else
            {
                showToast(result);
            }
        }
    }
    /**
     * String.matches tests the whole string against the pattern. At least one character is
     * required before the @, so an empty address never matches.
     */
    static boolean isEmialIdValid(String emailID)
    {
        String PATTERN_EMAIL = "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$";
        return emailID.matches(PATTERN_EMAIL);
    }
  /**
   * Requests an OTP for the given mobile number and writes the trimmed reply straight into the
   * activity's otp field. doInBackground always returns the empty para, so onPostExecute only
   * closes the dialog. If the call fails, otp keeps its previous value.
   */
  public class GetOTP  extends AsyncTask<String,Void,String> {
        private final String SOAP_ACTION = "http://tempuri.org/GetOTP";
        public final String METHOD_NAME = "GetOTP";
        String result = "";
        String para="";
      String mobile="";

      public GetOTP(String mobile)
      {
          this.mobile =mobile;
      }
        @Override
        protected String doInBackground(String... params) {
            SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("MobileNo");
            propertyInfo.setValue(mobile);
            propertyInfo.setType(String.class);

            request.addProperty(propertyInfo);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://service.example/SupportApp.asmx");

            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object response = envelope.getResponse();
                // Whatever the service returns is stored after trimming, and checkValidData later
                // compares it with the typed code.
                otp = response.toString().trim();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return para;
        }
      @Override
      protected void onPreExecute() {
          super.onPreExecute();
          dialog.show();

      }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

        }
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

}
