/*
 * Signs a user in against a SOAP web service and opens a dashboard chosen by the user's type. The
 * login button checks both fields first. It then runs AsyncLogin, which sends the user id and
 * password, parses the JSON reply and, on success, stores the user's details and a logged-in flag
 * in MyPreference before returning "200". Back on the UI thread, the task either calls
 * openDashBoard, shows the server's Header text, or shows a generic "Error" toast when the call or
 * parsing failed. The register and forgot links only open their screens.
 */
package com.zenreno.bmssupport;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenreno.bmssupport.database.MyPreference;
import com.zenreno.bmssupport.interfaces.CommonConstant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Login extends AppCompatActivity {
    EditText et_user_id, et_password;
    Button btn_login;
    TextView tv_register, tv_forgot;
    /**
     * Created in onCreate and written by AsyncLogin from its background thread once a login
     * succeeds.
     */
    MyPreference myPreference;
    // the dashboard type of the logged-in user, filled from the reply
    String typeId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        myPreference = new MyPreference(getApplicationContext());

        et_user_id = findViewById(R.id.et_user_id);
        et_password = findViewById(R.id.et_password);
        btn_login = findViewById(R.id.btn_login);
        tv_register = findViewById(R.id.tv_register);
        tv_forgot = findViewById(R.id.tv_forgot);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateData returns true when a field is empty, so the request is sent only
                // when both fields have text.
                if (validateData()) {

                } else {
                    new AsyncLogin().execute();
                }
            }
        });

        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Login.this, Register.class);
                startActivity(intent);
            }
        });

        tv_forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Login.this, ForgotActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Returns true when input is missing and false when both fields are filled. An empty or
     * whitespace-only user id gets its error first and stops the check, so at most one field is
     * marked per tap. The password is trimmed only for this test and is sent untrimmed.
     */
    boolean validateData() {
        if (et_user_id.getText().toString().trim().equals("")) {
            et_user_id.setError("Enter User Id");
            return true;
        } else if (et_password.getText().toString().trim().equals("")) {
            et_password.setError("Enter Password");
            return true;
        }
        return false;
    }

    /**
     * Shows msg as a long toast centred vertically, using the application context.
     */
    void showToast(String msg) {
        Toast t = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
        t.setDuration(Toast.LENGTH_LONG);
        t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        t.show();
    }

    /**
     * Opens the dashboard of the user type the same way SplashScreen does: 1 admin, 2 support,
     * anything else client.
     */
    void openDashBoard() {
        // Starts at 0 so that a typeId that is empty or not a number falls through to the client
        // dashboard once the exception is logged; for example "2" parses to 2 and opens
        // SupportDashBoard, while "" opens ClientDashBoard.
        int type = 0;
        try {
            type = Integer.parseInt(typeId.trim());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        Intent intent;
        if (type == 1) {
            intent = new Intent(getApplicationContext(), AdminDashBoard.class);
        } else if (type == 2) {
            intent = new Intent(getApplicationContext(), SupportDashBoard.class);
        } else {
            intent = new Intent(getApplicationContext(), ClientDashBoard.class);
        }
        // Screens left behind by a logout belong to the previous user, so the dashboard starts a
        // fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @SuppressLint("StaticFieldLeak")
    private class AsyncLogin extends AsyncTask<String, Void, String> {

        /**
         * Holds the reply's Header string.
         */
        String Status;

        // Setup SOAP method names.
        private final String SOAP_ACTION = "http://tempuri.org/GetLoginDetails";
        private final String OPERATION_NAME = "GetLoginDetails";
        String result = "";
        private ProgressDialog dialog = null;

        @Override
        protected String doInBackground(String... uri) {
            // The request carries two string properties: UserId, trimmed, and Password, exactly as
            // typed.
            SoapObject request = new SoapObject("http://tempuri.org/", OPERATION_NAME);
            PropertyInfo pi = new PropertyInfo();
            pi.setName("UserId");
            pi.setValue(et_user_id.getText().toString().trim());
            pi.setType(String.class);
            request.addProperty(pi);

            PropertyInfo pi1 = new PropertyInfo();
            pi1.setName("Password");
            pi1.setValue(et_password.getText().toString());
            pi1.setType(String.class);
            request.addProperty(pi1);

            Log.i("UserId  ", "v = " + OPERATION_NAME);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet mode makes ksoap2 encode the envelope in the form a .NET web service expects.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://support.example/SupportApp.asmx", CommonConstant.DEFAULT_TIMEOUT);
            try {
                // A transport failure, or a null response (calling toString on null throws), lands
                // in the outer catch and returns "", which onPostExecute turns into an "Error"
                // toast.
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object response = envelope.getResponse();
                result = response.toString();
                Log.i("UserId  ", "v = " + OPERATION_NAME);
                Log.i("#", response.toString());

                try {
                    // Success is a Header of "Success" in any letter case; any other Header is
                    // returned unchanged and shown as a toast.
                    JSONObject jsonObject = new JSONObject(result);
                    Status = jsonObject.getString("Header");
                    if (Status.equalsIgnoreCase("Success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("ResultArray");
                        // Only the first ResultArray entry is read; an empty array throws
                        // JSONException and the login ends with "".
                        JSONObject user = jsonArray.getJSONObject(0);
                        typeId = user.getString("TypeId").trim();
                        // TypeId must be a number: SplashScreen parses it on every later start.
                        Integer.parseInt(typeId);

                        // Nothing is stored unless TypeId parsed as a number, because a
                        // NumberFormatException skips these writes and returns "". UId and Name
                        // are required, since getString throws when they are absent, while
                        // MobileNo, EmailId and TypeName fall back to empty strings through
                        // optString.
                        myPreference.setUId(user.getString("UId"));
                        myPreference.setName(user.getString("Name"));
                        myPreference.setTypeId(typeId);
                        myPreference.setMOBILE_NUMBER(user.optString("MobileNo"));
                        myPreference.setEmailId(user.optString("EmailId"));
                        myPreference.setTypeName(user.optString("TypeName"));
                        // The logged-in flag is set only after every other field has been stored.
                        myPreference.setLogin(true);
                        // "200" is a marker that sendresponse compares against, not a value from
                        // the reply.
                        result = "200";
                    } else {
                        result = Status;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = "";
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    result = "";
                }

            } catch (Exception e) {
                e.printStackTrace();
                result = "";
            }
            return result;
        }

        /**
         * Runs on the UI thread before doInBackground; the non-cancelable dialog blocks input
         * until onPostExecute dismisses it.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(Login.this);
            dialog.setMessage("Please Wait");
            dialog.setCancelable(false);
            dialog.show();
        }

        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // result is never null here, because every path assigns a string; empty means the
            // call, the JSON parsing or the TypeId check failed.
            if (!result.isEmpty()) {
                sendresponse(result + "");
            } else {
                showToast("Error");
            }

        }

        private void sendresponse(String res) {

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Any other value is the server's Header text, shown to the user as it is.
            if (res.equalsIgnoreCase("200")) {
                openDashBoard();
            } else {
                showToast(res);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }
    }
}
