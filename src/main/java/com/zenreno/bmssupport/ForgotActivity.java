/*
 * Runs a two-stage password reset screen backed by a SOAP web service. The first button validates
 * the username and mobile number, then asks the service for an OTP through getOTP, which stores
 * the returned code in strOTP and sets otpStep to 1. Later presses compare the typed OTP against
 * strOTP and, on a match, hide ll1 and show ll2. The submit button validates the two password
 * fields and sends all four values through AsyncResetPass, which shows a closing success dialog
 * only when the service reply reads as its success phrase. Both tasks show a blocking progress
 * dialog while the call runs.
 */
package com.zenreno.bmssupport;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenreno.bmssupport.interfaces.CommonConstant;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ForgotActivity extends AppCompatActivity {
    EditText et_username, et_mobile, et_otp,
            et_new_pass, et_confirm_pass;
    Button btn_next, btn_submit;
    // 0 = OTP not yet requested, 1 = waiting for the entered OTP
    int otpStep = 0;
    TextView tvTitle;
    LinearLayout ll1, ll2, ll3;
    /**
     * Holds the OTP returned by the service and stays empty until a getOTP call succeeds; an empty
     * entry never reaches the comparison because the empty-field check runs first.
     */
    String strOTP = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);
        et_username = findViewById(R.id.et_username);
        et_mobile = findViewById(R.id.et_mobile);
        btn_next = findViewById(R.id.btn_next);
        tvTitle = findViewById(R.id.tvTitle);
        et_otp = findViewById(R.id.et_otp);
        et_new_pass = findViewById(R.id.et_new_pass);
        et_confirm_pass = findViewById(R.id.et_confirm_pass);
        btn_submit = findViewById(R.id.btn_submit);

        // The OTP field stays hidden until getOTP reports success and reveals it.
        et_otp.setVisibility(View.GONE);

        ll2 = findViewById(R.id.ll2);
        ll1 = findViewById(R.id.ll1);
        ll3 = findViewById(R.id.ll3);


        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // validateData returns true when a field is wrong, so the empty branch means stop;
                // its checks run again on every press, including during the OTP step.
                if (validateData()) {

                } else if (otpStep == 0) {
                    // The first valid press only requests the OTP; the screen changes happen in
                    // getOTP's sendresponse once the reply arrives.
                    new getOTP().execute();

                } else if (et_otp.getText().toString().trim().equals("")) {
                    et_otp.setError("Enter OTP");

                } else if (strOTP.equals(et_otp.getText().toString().trim())) {
                    // A match swaps ll1 for ll2, and nothing else records that verification
                    // passed.
                    ll1.setVisibility(View.GONE);
                    ll2.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getApplicationContext(), "Incorrect OTP", Toast.LENGTH_LONG).show();
                }
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same convention as validateData: true means an error was set on a field.
                if (validationReset()) {

                } else {
                    // Submit runs the reset task without checking the OTP again.
                    new AsyncResetPass().execute();
                }
            }
        });
    }


    /**
     * Returns true and sets an error on the first failing rule. Equality is checked first, so two
     * blank fields pass it and fall through to "Enter Password" on the new field, while a blank
     * new field with confirm "abc" reports the mismatch instead. Values are trimmed for these
     * checks but sent untrimmed by AsyncResetPass.
     */
    boolean validationReset() {
        if (!et_new_pass.getText().toString().trim().equals(et_confirm_pass.getText().toString().trim())) {
            et_confirm_pass.setError("Password should be same");
            return true;
        } else if (et_new_pass.getText().toString().trim().equals("")) {
            et_new_pass.setError("Enter Password");
            return true;
        } else if (et_confirm_pass.getText().toString().trim().equals("")) {
            et_confirm_pass.setError("Enter Password");
            return true;
        } else {
            return false;
        }

    }

    /**
     * Returns true on the first failing field. The length rule counts the untrimmed text, so
     * "98765" (5 characters) fails, while any 10 or more characters pass with no digit check.
     */
    boolean validateData() {
        if (et_username.getText().toString().trim().equals("")) {
            et_username.setError("Enter Username");
            return true;
        } else if (et_mobile.getText().toString().trim().equals("")) {
            et_mobile.setError("Enter Mobile No.");
            return true;
        } else if (et_mobile.getText().toString().length() < 10) {
            et_mobile.setError("Enter Valid Mobile No.");
            return true;
        }
        return false;
    }

    /**
     * Long toast centred vertically, used for every error and status message from both tasks.
     */
    void showToast(String msg) {
        Toast t = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
        t.setDuration(Toast.LENGTH_LONG);
        t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        t.show();
    }

    /**
     * The dialog cannot be cancelled, so it can be left only through its button, which closes the
     * activity.
     */
    public void AlertDialogSuccessMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Success");
        builder.setMessage("Password successfully changed.");
        builder.setCancelable(false);
        builder.setNeutralButton(
                getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int which) {
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
        // Dialog buttons exist only after show(), so the colour is applied afterwards.
        Button nbutton = alert.getButton(DialogInterface.BUTTON_NEUTRAL);
        nbutton.setTextColor(Color.parseColor("#FF0B8B42"));
    }

    /**
     * Sends UserId, MobileNo, NewPassword and ConfirmPassword to the ChangePassword SOAP operation
     * and reports the Header field of the JSON reply.
     */
    @SuppressLint("StaticFieldLeak")
    private class AsyncResetPass extends AsyncTask<String, Void, String> {

        String Status;

        // Setup SOAP method names.
        private final String SOAP_ACTION = "http://tempuri.org/ChangePassword";
        private final String OPERATION_NAME = "ChangePassword";
        /**
         * Starts empty and stays empty when the call throws, which onPostExecute turns into the
         * "Error" toast; if the reply is not JSON, it keeps the raw reply text instead of the
         * header.
         */
        String result = "";
        private ProgressDialog dialog = null;

        @Override
        protected String doInBackground(String... uri) {
            SoapObject request = new SoapObject("http://tempuri.org/", OPERATION_NAME);
            PropertyInfo pi = new PropertyInfo();
            pi.setName("UserId");
            pi.setValue(et_username.getText().toString());
            pi.setType(String.class);
            request.addProperty(pi);

            PropertyInfo pi1 = new PropertyInfo();
            pi1.setName("MobileNo");
            pi1.setValue(et_mobile.getText().toString());
            pi1.setType(String.class);
            request.addProperty(pi1);

            PropertyInfo pi2 = new PropertyInfo();
            pi2.setName("NewPassword");
            pi2.setValue(et_new_pass.getText().toString());
            pi2.setType(String.class);
            request.addProperty(pi2);

            PropertyInfo pi3 = new PropertyInfo();
            pi3.setName("ConfirmPassword");
            pi3.setValue(et_confirm_pass.getText().toString());
            pi3.setType(String.class);
            request.addProperty(pi3);

            Log.i("UserId  ", "v = for type id invoke GetTypeMaster");
            Log.i("UserId  ", "v = ");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Switches ksoap2 to the element encoding used by .NET services.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://support.example/SupportApp.asmx", CommonConstant.DEFAULT_TIMEOUT);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object response = envelope.getResponse();
                // The reply text is stored before parsing, so a parse failure still leaves a
                // non-empty value.
                result = response.toString();
                JSONObject jsonObject = null;
                Log.i("UserId  ", "v = GetMemberListAgainstTypeId");
                Log.i("#", response.toString());


                try {
                    jsonObject = new JSONObject(result);
                    Status = jsonObject.getString("Header");
                    // Only the Header value is returned, e.g. {"Header":"Password Successfully
                    // Changed"} yields that phrase.
                    result = Status;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
            return result;
        }

        /**
         * Runs on the UI thread before doInBackground; the user cannot dismiss the dialog, so it
         * stays until onPostExecute.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(ForgotActivity.this);
            dialog.setMessage("Please Wait");
            dialog.setCancelable(false);
            dialog.show();
        }

        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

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
            // Case-insensitive match on the exact success phrase; any other header, including a
            // raw non-JSON reply, ends as a generic "Error" toast.
            if (res.equalsIgnoreCase("Password Successfully Changed")) {
                AlertDialogSuccessMessage();
            } else {
                showToast("Error");
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }
    }

    /**
     * Requests an OTP for the entered username and mobile number through GetOtpForForgotPassword.
     * A "Success" header stores ResultArray in strOTP and maps result to "200"; any other header
     * is passed through as the message to show.
     */
    @SuppressLint("StaticFieldLeak")
    private class getOTP extends AsyncTask<String, Void, String> {

        String Status;

        // Setup SOAP method names.
        private final String SOAP_ACTION = "http://tempuri.org/GetOtpForForgotPassword";
        private final String OPERATION_NAME = "GetOtpForForgotPassword";
        String result = "";
        private ProgressDialog dialog = null;

        @Override
        protected String doInBackground(String... uri) {
            SoapObject request = new SoapObject("http://tempuri.org/", OPERATION_NAME);
            PropertyInfo pi = new PropertyInfo();
            pi.setName("UserId");
            pi.setValue(et_username.getText().toString());
            pi.setType(String.class);
            request.addProperty(pi);

            PropertyInfo pi1 = new PropertyInfo();
            pi1.setName("MobileNo");
            pi1.setValue(et_mobile.getText().toString());
            pi1.setType(String.class);
            request.addProperty(pi1);

            Log.i("UserId  ", "v = for type id invoke GetTypeMaster");
            Log.i("UserId  ", "v = ");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://support.example/SupportApp.asmx", CommonConstant.DEFAULT_TIMEOUT);
            JSONObject jsonObject = null;
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object response = envelope.getResponse();
                result = response.toString();

                Log.i("UserId  ", "v = GetMemberListAgainstTypeId");
                Log.i("#", response.toString());


                try {
                    jsonObject = new JSONObject(result);
                    Status = jsonObject.getString("Header");
                    if (Status.equalsIgnoreCase("Success")) {
                        // strOTP is written here on the background thread and read later by the
                        // click handler on the UI thread.
                        strOTP = jsonObject.getString("ResultArray");
                        // "200" is a marker checked in sendresponse, not an HTTP status.
                        result = "200";
                    } else {
                        // A failure header is returned verbatim and shown to the user as a toast.
                        result = Status;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
            return result;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(ForgotActivity.this);
            dialog.setMessage("Please Wait");
            dialog.setCancelable(false);
            dialog.show();
        }

        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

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
            // On success the username and mobile fields stop taking focus, ll3 is hidden, the OTP
            // field appears and otpStep moves to 1, so the next press checks the OTP.
            if (res.equalsIgnoreCase("200")) {
                et_mobile.setFocusable(false);
                et_username.setFocusable(false);
                et_otp.setVisibility(View.VISIBLE);
                ll3.setVisibility(View.GONE);
                tvTitle.setText("Verify OTP");
                otpStep = 1;
                showToast("OTP Send Successfully");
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
