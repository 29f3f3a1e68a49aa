/*
 * Shows one complaint ticket with its status history and lets the user change the ticket's solved
 * state. onCreate reads the user and the complaint bean from the launching intent and fills the
 * header views. For user type "3" it starts two background SOAP calls: one loads history rows into
 * listOfClientComplaintStatusBean and rebuilds the RecyclerView, and the other stores an
 * attachment link in fileURL and fileName. Marking the ticket solved posts through
 * SaveClientStatus, which reloads the history on success. Marking it unsolved hands a JSON payload
 * to ClientUnSolveReason, and onActivityResult reloads the history when that screen reports back
 * with the matching code.
 */
package com.zenreno.bmssupport

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.ListPopupWindow
import androidx.recyclerview.widget.LinearLayoutManager

import com.zenreno.bmssupport.adaptor.ClientComplaintHistoryAdapter
import com.zenreno.bmssupport.adaptor.ListPopupWindowAdapter
import com.zenreno.bmssupport.beans.ClientComplaintBean
import com.zenreno.bmssupport.beans.ClientComplaintStatusBean
import com.zenreno.bmssupport.database.MyPreference
import com.zenreno.bmssupport.interfaces.CommonConstant

import kotlinx.android.synthetic.main.activity_client_complaint_history.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.PropertyInfo
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE

class ClientComplaintHistory : AppCompatActivity() {

    /**
     * Rows shown by the RecyclerView. initRecyclerView passes this same instance to the adapter,
     * so GetComplaintHistoryDetails clears and refills it on the main thread instead of replacing
     * the reference.
     */
    val listOfClientComplaintStatusBean = ArrayList<ClientComplaintStatusBean>()

    var myPreference: MyPreference? = null
    /**
     * Holds this activity as a Context for preferences, toasts, intents and the layout manager.
     */
    val activity: Activity = this
    var userId: String? = null
    var userName: String? = null
    var userType: String? = null
    var productID: String? = null
    var productName: String? = null
    /**
     * Bean received from the launcher. onActivityResult and SaveClientStatus read its TicketNo to
     * reload the history after a status change.
     */
    var clientComplaintBean: ClientComplaintBean? = null
    /**
     * Kept so that showListPopupWindow can dismiss a popup that is still showing before it opens a
     * new one.
     */
    internal var popupWindow: ListPopupWindow? = null
    /**
     * Written by GetComplaintDetailsFile. While fileURL stays blank, tvFileName is never filled or
     * made clickable.
     */
    var fileURL = ""
    var fileName = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_client_complaint_history)

        myPreference = MyPreference(activity)

        // These keys must match the ones the launching screen used. Any missing extra comes back
        // as null.
        userId = intent.getStringExtra("user_id")
        userName = intent.getStringExtra("USER_NAME")
        userType = intent.getStringExtra("USER_TYPE")
        productID = intent.getStringExtra("PRODUCT_ID")
        productName = intent.getStringExtra("PRODUCT_NAME")
        clientComplaintBean = intent.getParcelableExtra("COMPLAINT_BEAN")

        // Local copies let the null check below smart-cast them, and the click listeners capture
        // the non-null values. The mutable properties would not allow this.
        var clientId = userId
        var productId = productID
        var cBeanClient = clientComplaintBean

        // If any of the three values is null, no view is filled and no listener is attached.
        if (clientId != null && productId != null && cBeanClient != null) {

            tvTickitNumber.text = cBeanClient.TicketNo
            tvDate.text = cBeanClient.Date
            tvClientName.text = cBeanClient.ClientName
            tvItemName.text = cBeanClient.productName
            tvComplaint.text = cBeanClient.Complaint

            // The ignore-case equals also accepts a null receiver and returns false, so a missing
            // USER_TYPE matches neither role branch.
            if (userType.equals("3", true)) {

                // The solve controls appear when Remark is "UnSolved" in any case or is empty. For
                // any other remark the layout's own visibility is left in place.
                if (cBeanClient.Remark.equals("UnSolved", true) || cBeanClient.Remark.equals("", true)) {

                    var llSolve: LinearLayout = findViewById(R.id.llSolve);
                    llSolve.visibility = View.VISIBLE

                }

                // Wraps the status fields in CommonComplaintHistoryDetails next to an empty
                // MComplaintHistoryDetails array. SaveClientStatus sends this as one JSON string.
                // Passing "Solved" makes it hide llSolve after a successful save.
                btnSolve.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {

                        var mainObject = JSONObject()

                        var bean = JSONObject()
                        bean.put("TicketNo", cBeanClient.TicketNo)
                        bean.put("UId", cBeanClient.clientUid)
                        bean.put("TypeId", "3")
                        bean.put("ComplaintRemark", "Solved")

                        mainObject.put("CommonComplaintHistoryDetails", bean)
                        mainObject.put("MComplaintHistoryDetails", JSONArray())

                        SaveClientStatus(mainObject, "Solved").execute()

                    }
                })


                // Unlike the solve payload, this object is flat and is not sent from here.
                // ClientUnSolveReason receives it as a string and must return
                // CHANGE_STATUS_UNSOLVE as its result code for the history to reload.
                btnUnSolve.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {

                        var mainObject = JSONObject()
                        mainObject.put("TicketNo", cBeanClient.TicketNo)
                        mainObject.put("UId", cBeanClient.clientUid)
                        mainObject.put("TypeId", "3")
                        mainObject.put("ComplaintRemark", "UnSolved")

                        var intent = Intent(this@ClientComplaintHistory, ClientUnSolveReason::class.java)
                        intent.putExtra("JSON_OBJECT_DATA", mainObject.toString())
                        intent.putExtra("COMPLAINT_BEAN", clientComplaintBean)
                        startActivityForResult(intent, CommonConstant.CHANGE_STATUS_UNSOLVE)

                    }
                })

                // Both tasks are started back to back, and each shows its own non-cancelable
                // progress dialog. With execute(), AsyncTask runs them one after the other on a
                // single background thread.
                GetComplaintHistoryDetails(cBeanClient.TicketNo, "3").execute()
                GetComplaintDetailsFile(cBeanClient.TicketNo).execute()

            }

            // For user type "2", btnAccept appears only when the remark is "UnSolved". A tap hides
            // it and reveals the same llSolve panel that type "3" users see.
            if (userType.equals("2", true)) {
                if (cBeanClient.Remark.equals("UnSolved", true)) {

                    var btnAccept: Button = findViewById(R.id.btnAccept)
                    btnAccept.visibility = View.VISIBLE

                    btnAccept.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            btnAccept.visibility = View.GONE
                            var llSolve: LinearLayout = findViewById(R.id.llSolve)
                            llSolve.visibility = View.VISIBLE

                        }
                    })
                }
            }

        }

    }

    /**
     * Builds a new adapter over the shared list each time it is called, which is after every
     * successful history load, rather than notifying an existing adapter.
     */
    internal fun initRecyclerView() {

        rvComplaintHistory.setHasFixedSize(true)
        rvComplaintHistory.layoutManager = LinearLayoutManager(activity)
        var adapter = ClientComplaintHistoryAdapter(activity, this@ClientComplaintHistory, listOfClientComplaintStatusBean)
        rvComplaintHistory.adapter = adapter
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_for_client, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Handles logout, opens the suggestion screen, or sends an ACTION_VIEW intent so an external
     * app shows the about page. Any other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.logout -> {
                logout()
                return true
            }
            R.id.suggestion -> {
                val intent = Intent(this, SuggestionActivity::class.java)
                startActivity(intent)
                return true
            }
            R.id.aboutus -> {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("http://www.company.example/about_company.html")
                startActivity(intent)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Clears the stored preferences and returns to Login. If myPreference is null, nothing happens
     * and the user stays on this screen.
     */
    private fun logout() {

        // clear all user data
        if (myPreference != null) {
            myPreference!!.clear()

            // open login page
            val i = Intent(activity, Login::class.java)
            showToast("!! Logout Successfully !!")
            startActivity(i)
            finish()
        }

    }

    /**
     * Centers the toast vertically and shows it for the long duration. The default text is used
     * only when a caller passes no argument.
     */
    internal fun showToast(text: String = "Hellow") {
        val t = Toast.makeText(activity, text, Toast.LENGTH_LONG)
        t.duration = Toast.LENGTH_LONG
        t.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
        t.show()
    }

    /**
     * Removes an error marker once the field holds text. Emptying the field again does not restore
     * the error.
     */
    internal fun chechEdit(inputEditText: EditText) {
        inputEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // drop the error once the user has typed something
                if (!s.isNullOrEmpty()) {
                    inputEditText.error = null
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * The view must be an EditText, otherwise the cast throws ClassCastException. Any popup still
     * showing is dismissed first, so one list is open at a time. The chosen item is written into
     * the field and the popup closes.
     */
    private fun showListPopupWindow(view: View, itemList: List<String>) {

        val edittxt = view as EditText
        if (popupWindow != null) {
            if (popupWindow!!.isShowing) {
                popupWindow!!.dismiss()
            }
        }

        popupWindow = ListPopupWindow(this)
        val listPopupWindowAdapter = ListPopupWindowAdapter(this, itemList)

        popupWindow!!.setAnchorView(view)
        popupWindow!!.setAdapter(listPopupWindowAdapter)
        popupWindow!!.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int,
                                     id: Long) {
                val selectValue = listPopupWindowAdapter.getItem(position)
                edittxt.setText(selectValue)
                popupWindow!!.dismiss()
            }
        })
        popupWindow!!.show()
    }

    /**
     * TextView.setError with a drawable expects the icon's bounds to be set already, so they are
     * set to the drawable's intrinsic size first.
     */
    private fun setCustomeError(et: EditText, errText: String) {
        val drawable = resources.getDrawable(R.drawable.error_icon)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        et.setError(errText, drawable)
    }

    /**
     * Same as the EditText version. Because AutoCompleteTextView extends EditText, Kotlin chooses
     * this more specific overload for those fields.
     */
    private fun setCustomeError(et: AutoCompleteTextView, errText: String) {
        val drawable = resources.getDrawable(R.drawable.error_icon)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        et.setError(errText, drawable)
    }

    /**
     * Sets up suggestions from the first typed character, uses an empty item-click listener, and
     * opens the dropdown when the field gains focus, so the list shows before any typing.
     */
    internal fun setAutoCompleteTextView(actv: AutoCompleteTextView, list: List<String>) {


        val adapter = ArrayAdapter(this, android.R.layout.select_dialog_item, list)
        actv.threshold = 1//will start working from first character
        actv.setAdapter(adapter)//setting the adapter data into the AutoCompleteTextView
        actv.setTextColor(Color.parseColor("#000000"))
        actv.onItemClickListener = AdapterView.OnItemClickListener { _, _, _, _ -> }



        // show the suggestions as soon as the field gets focus
        actv.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                actv.showDropDown()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Both requestCode and resultCode must equal the same constant. For example, a request sent as
     * CHANGE_STATUS_UNSOLVE that returns any other result code triggers no reload. The solve case
     * also hides llSolve. Both cases reload the history with TypeId "3" whatever the user type is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == CommonConstant.CHANGE_STATUS_UNSOLVE && resultCode == CommonConstant.CHANGE_STATUS_UNSOLVE) {
            if (clientComplaintBean != null) {
                GetComplaintHistoryDetails(clientComplaintBean!!.TicketNo, "3").execute()
            }
        } else if (requestCode == CommonConstant.CHANGE_STATUS_SOLVE && resultCode == CommonConstant.CHANGE_STATUS_SOLVE) {
            var llSolve: LinearLayout = findViewById(R.id.llSolve)
            llSolve.visibility = View.GONE
            if (clientComplaintBean != null) {
                GetComplaintHistoryDetails(clientComplaintBean!!.TicketNo, "3").execute()
            }
        }

    }


    /**
     * Loads the status history for one ticket. The returned string encodes the outcome: "200" when
     * Header is "Success", the Header text for any other header, the raw response when it is not
     * valid JSON, and "" when the SOAP call throws. Rows are parsed into loaded on the background
     * thread and copied into the shared list only in sendresponse on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class GetComplaintHistoryDetails(val tikitNo: String?, val typeId: String?) : AsyncTask<String, Void, String>() {
        private var dialog: ProgressDialog? = null

        private val NAMESPACE = "http://tempuri.org/"
        private val URL = "https://support.company.example/SupportApp.asmx"
        private val SOAP_ACTION = "http://tempuri.org/GetComplaintHistoryDetails"
        private val OPERATION_NAME = "GetComplaintHistoryDetails"
        var result = ""
        var Status = ""
        /**
         * Per-task buffer, so a failed or partial load never touches the list the adapter is
         * showing.
         */
        val loaded = ArrayList<ClientComplaintStatusBean>()

        /**
         * The vararg argument is ignored, because the ticket number and type come from the
         * constructor.
         */
        override fun doInBackground(vararg jsonData: String): String {
            val request = SoapObject(NAMESPACE, OPERATION_NAME)

            val pi1 = PropertyInfo()
            pi1.name = "TicketNo"
            pi1.value = tikitNo
            pi1.type = String::class.java
            request.addProperty(pi1)

            val pi = PropertyInfo()
            pi.name = "TypeId"
            pi.value = typeId
            pi.type = String::class.java
            request.addProperty(pi)

            Log.i("UserId  ", "v = $OPERATION_NAME")
            Log.i("UserId  ", "v = $request")
            val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
            // Tells ksoap2 to encode the request in the style that .NET web services expect.
            envelope.dotNet = true
            envelope.setOutputSoapObject(request)
            // The timeout is taken from CommonConstant, and a timeout surfaces as an exception
            // caught below.
            val androidHttpTransport = HttpTransportSE(URL, CommonConstant.DEFAULT_TIMEOUT)
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope)
                val response = envelope.response
                result = response.toString()
                Log.i("UserId  ", "v = $OPERATION_NAME")
                Log.i("#", response.toString())
                try {
                    // If the response is not JSON, result keeps the raw response text. That string
                    // is non-empty and not "200", so onPostExecute shows it in a toast.
                    val jsonObject = JSONObject(result)
                    Status = jsonObject.getString("Header")
                    if (Status.equals("Success", ignoreCase = true)) {
                        val details = jsonObject.getJSONArray("ResultArray")
                        if (listOfClientComplaintStatusBean != null) {
                            for (i in 0 until details.length()) {
                                // A row that fails to parse is skipped and the others are kept.
                                // For example, with three rows where the second is malformed, two
                                // rows are shown.
                                try {
                                    val jsonStatus = details.getJSONObject(i)
                                    loaded.add(ClientComplaintStatusBean(jsonStatus))
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }
                        }
                        result = "200"
                    } else {
                        result = Status
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }


            return result
        }

        override fun onPreExecute() {
            super.onPreExecute()
            dialog = ProgressDialog(this@ClientComplaintHistory)
            dialog!!.setMessage("Please Wait")
            dialog!!.setCancelable(false)
            dialog!!.show()
        }

        /**
         * Runs on the main thread, dismisses the dialog, and turns an empty result into a generic
         * error toast.
         */
        override fun onPostExecute(data: String) {
            super.onPostExecute(data)
            if (dialog!!.isShowing)
                dialog!!.dismiss()
            if (data.isNotEmpty()) {
                sendresponse(data)
            } else {
                showToast("Error")
            }
        }

        private fun sendresponse(data: String) {
            if (dialog!!.isShowing)
                dialog!!.dismiss()

            // Only "200" replaces the list contents and rebuilds the adapter. Any other text, such
            // as a non-success Header value, is shown in a toast and the old rows stay.
            if (data.equals("200", true)) {

                listOfClientComplaintStatusBean.clear()
                listOfClientComplaintStatusBean.addAll(loaded)
                initRecyclerView()

            } else {
                showToast(data)
            }
        }

        override fun onProgressUpdate(vararg values: Void?) {
            super.onProgressUpdate(*values)
        }
    }


    /**
     * Saves a status change by sending the whole payload as one string property named
     * "JsonObject", and encodes the result the same way as the history task. On success it shows a
     * toast, hides llSolve only for the "Solved" remark, and then reloads the history so the new
     * entry appears.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class SaveClientStatus(val jsonObject: JSONObject, val ComplaintRemark: String) : AsyncTask<String, Void, String>() {
        private var dialog: ProgressDialog? = null
        private val NAMESPACE = "http://tempuri.org/"
        private val URL = "https://support.company.example/SupportApp.asmx"
        private val SOAP_ACTION = "http://tempuri.org/SaveComplaintHistoryDetails"
        private val OPERATION_NAME = "SaveComplaintHistoryDetails"
        var result = ""
        var Status = ""


        override fun doInBackground(vararg jsonData: String): String {
            val request = SoapObject(NAMESPACE, OPERATION_NAME)

            val pi = PropertyInfo()
            pi.name = "JsonObject"
            pi.value = jsonObject.toString()
            pi.type = String::class.java
            request.addProperty(pi)

            Log.i("UserId  ", "v = $OPERATION_NAME")
            Log.i("UserId  ", "v = $request")
            val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
            envelope.dotNet = true
            envelope.setOutputSoapObject(request)
            val androidHttpTransport = HttpTransportSE(URL, CommonConstant.DEFAULT_TIMEOUT)
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope)
                val response = envelope.response
                result = response.toString()
                Log.i("UserId  ", "v = GetComplaintDetailsAgainstClientIdAndProductId")
                Log.i("#", response.toString())
                try {
                    // This local jsonObject shadows the constructor's payload. The payload was
                    // already serialized into the request above.
                    val jsonObject = JSONObject(result)
                    Status = jsonObject.getString("Header")
                    if (Status.equals("Success", ignoreCase = true)) {
                        result = "200"
                    } else {
                        result = Status
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }


            return result
        }

        override fun onPreExecute() {
            super.onPreExecute()
            dialog = ProgressDialog(this@ClientComplaintHistory)
            dialog!!.setMessage("Please Wait")
            dialog!!.setCancelable(false)
            dialog!!.show()
        }

        override fun onPostExecute(data: String) {
            super.onPostExecute(data)
            if (dialog!!.isShowing)
                dialog!!.dismiss()
            if (data.isNotEmpty()) {
                sendresponse(data)
            } else {
                showToast("Error")
            }
        }

        private fun sendresponse(data: String) {
            if (dialog!!.isShowing)
                dialog!!.dismiss()

            if (data.equals("200", true)) {

                showToast("Save")
                if ("Solved".equals(ComplaintRemark, true)) {
                    var llSolve: LinearLayout = findViewById(R.id.llSolve)
                    llSolve.visibility = View.GONE
                }
                // The reload is chained from here, so the history refreshes only after the save
                // has succeeded.
                if (clientComplaintBean != null) {
                    GetComplaintHistoryDetails(clientComplaintBean!!.TicketNo, "3").execute()
                }

            } else {
                showToast(data)
            }
        }

        override fun onProgressUpdate(vararg values: Void?) {
            super.onProgressUpdate(*values)
        }
    }

    /**
     * Fetches attachment metadata for the ticket. Each row overwrites fileURL and fileName, so the
     * last parsable row wins. For example, with two attachments only the second is linked. The
     * fields are written on the background thread and read in onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    inner class GetComplaintDetailsFile(val tikitNo: String?) : AsyncTask<String, Void, String>() {
        private var dialog: ProgressDialog? = null
        private val NAMESPACE = "http://tempuri.org/"
        private val URL = "https://support.company.example/SupportApp.asmx"
        private val SOAP_ACTION = "http://tempuri.org/GetComplaintDetailsFile"
        private val OPERATION_NAME = "GetComplaintDetailsFile"
        var result = ""
        var Status = ""

        override fun doInBackground(vararg jsonData: String): String {
            val request = SoapObject(NAMESPACE, OPERATION_NAME)

            val pi1 = PropertyInfo()
            pi1.name = "TicketNo"
            pi1.value = tikitNo
            pi1.type = String::class.java
            request.addProperty(pi1)

            Log.i("UserId  ", "v = $OPERATION_NAME")
            Log.i("UserId  ", "v = $request")
            val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
            envelope.dotNet = true
            envelope.setOutputSoapObject(request)
            val androidHttpTransport = HttpTransportSE(URL, CommonConstant.DEFAULT_TIMEOUT)
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope)
                val response = envelope.response
                result = response.toString()
                Log.i("UserId  ", "v = $OPERATION_NAME")
                Log.i("#", response.toString())
                try {
                    val jsonObject = JSONObject(result)
                    Status = jsonObject.getString("Header")
                    if (Status.equals("Success", ignoreCase = true)) {

                        var listOfFile = jsonObject.getJSONArray("ResultArray")
                        for (i in 0 until listOfFile.length()) {

                            try {
                                val jsonStatus = listOfFile.getJSONObject(i)
                                fileURL = jsonStatus.getString("File")
                                fileName = jsonStatus.getString("FileName")

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        result = "200"
                    } else {
                        result = Status
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }


            return result
        }

        /**
         * Shows a non-cancelable dialog, which blocks the screen until onPostExecute dismisses it.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            dialog = ProgressDialog(this@ClientComplaintHistory)
            dialog!!.setMessage("Please Wait")
            dialog!!.setCancelable(false)
            dialog!!.show()
        }

        /**
         * The returned status string is not examined. Only whether fileURL was filled decides what
         * the screen shows, so a failed call silently shows no attachment.
         */
        override fun onPostExecute(data: String) {
            super.onPostExecute(data)
            if (dialog!!.isShowing)
                dialog!!.dismiss()

            // A URL made only of whitespace counts as no attachment.
            if (!fileURL.trim().equals("", true)) {

                tvFileName.text = fileName

                // Tapping the file name hands the stored URL to any app that can view it through
                // ACTION_VIEW.
                tvFileName.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(fileURL)))
                    }
                })


            }
        }

        override fun onProgressUpdate(vararg values: Void?) {
            super.onProgressUpdate(*values)
        }
    }

}
