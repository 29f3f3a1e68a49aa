/*
 * Shows one support ticket's details and status history, and lets the signed-in support user
 * accept it or mark it solved or unsolved. onCreate reads the ticket bean and ids from the
 * launching intent, fills the header views and wires the buttons. It then starts the history load
 * and the attached-file load, and in some cases a "View" status save. Every network call is an
 * inner AsyncTask that builds a ksoap2 request off the main thread, turns a "Header" of "Success"
 * into the result "200", and handles the outcome on the main thread. Successful saves, and a
 * matching result from the proof screen, re-run the history load, which refills
 * listOfClientComplaintStatusBean and rebuilds the RecyclerView adapter.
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
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.ListPopupWindow
import androidx.recyclerview.widget.LinearLayoutManager

import com.zenreno.bmssupport.adaptor.ListPopupWindowAdapter
import com.zenreno.bmssupport.adaptor.SupportComplaintHistoryAdapter
import com.zenreno.bmssupport.beans.SupportComplaintBean
import com.zenreno.bmssupport.beans.SupportComplaintStatusBean
import com.zenreno.bmssupport.database.MyPreference
import com.zenreno.bmssupport.interfaces.CommonConstant

import kotlinx.android.synthetic.main.activity_support_complaint_history.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.PropertyInfo
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE

/**
 * The inner tasks reach this activity's views and fields through this@SupportComplaintHistory, so
 * their main-thread callbacks write straight into this screen.
 */
class SupportComplaintHistory : AppCompatActivity() {

    /**
     * Serves as the Context for the preference store, toasts, the adapter and the logout intent.
     */
    private val activity: Activity = this

    /**
     * Set in onCreate; logout does nothing while it is still null.
     */
    var myPreference: MyPreference? = null
    /**
     * Replaced with a new popup on every showListPopupWindow call, after any showing one is
     * dismissed.
     */
    internal var popupWindow: ListPopupWindow? = null

    /**
     * Read again after saves and activity results to get the TicketNo for reloading the history.
     */
    var supportComplaintBean: SupportComplaintBean? = null
    /**
     * These come from string extras and are null when an extra is missing; onCreate only goes on
     * when userId and productID are present.
     */
    var userType: String? = null
    var userId: String? = null
    var userName: String? = null
    var productID: String? = null
    var productName: String? = null
    /**
     * Backing list for the history RecyclerView; it is cleared and refilled only in the history
     * task's sendresponse, on the main thread.
     */
    val listOfClientComplaintStatusBean = java.util.ArrayList<SupportComplaintStatusBean>()
    /**
     * Stays empty until the file task finds a row; while it is empty, no file name or click
     * handler is set.
     */
    var fileURL = ""
    var fileName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support_complaint_history)
        myPreference = MyPreference(activity)

        // The extra keys mix cases ("user_id" and "USER_NAME"), so the launching screen must use
        // exactly these strings.
        userId = intent.getStringExtra("user_id")
        userName = intent.getStringExtra("USER_NAME")
        userType = intent.getStringExtra("USER_TYPE")
        productID = intent.getStringExtra("PRODUCT_ID")
        productName = intent.getStringExtra("PRODUCT_NAME")
        // The cast is to a nullable type, so a missing extra yields null rather than an exception.
        supportComplaintBean =
            intent?.getParcelableExtra("COMPLAINT_BEAN") as SupportComplaintBean?

        val uId = userId
        // The mutable fields are copied into vals so Kotlin can smart-cast them to non-null inside
        // the click listeners below.
        val pId = productID
        val cBeanClient = supportComplaintBean
        val myPre = myPreference
        // If any of the four is null, the screen keeps its bare layout: no views are filled, no
        // listeners are set and no request is sent.
        if (uId != null && pId != null && cBeanClient != null && myPre != null) {

            tvTickitNumber.text = cBeanClient.TicketNo
            tvDate.text = cBeanClient.Date
            tvClientName.text = cBeanClient.ClientName
            tvItemName.text = cBeanClient.productName
            tvComplaint.text = cBeanClient.Complaint

            // Remark decides the controls: empty shows Accept; "UnSolved" together with this
            // user's SupportId shows the solve panel; any other value leaves both at their layout
            // visibility.
            if (cBeanClient.Remark.equals("", true)) {
                this.btnAccept.visibility = View.VISIBLE
                this.btnAccept.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        // Builds a one-element JSON array for the accept call, with the ticket,
                        // this user's uId as SupportId and Status "UnSolved".
                        val jsonObject = JSONObject()
                        val jsonArray = JSONArray()

                        jsonObject.put("TicketNo", cBeanClient.TicketNo)
                        jsonObject.put("SupportId", myPre.uId)
                        jsonObject.put("TypeId", "2")
                        jsonObject.put("Status", "UnSolved")
                        jsonArray.put(jsonObject)

                        // The second argument is not sent; it only picks the view switch after
                        // success, where "Solved" hides Accept and shows the solve panel.
                        SaveComplaintAcceptedBySupport(jsonArray, "Solved").execute()
                    }
                })
            } else {
                // Both checks must hold: a ticket accepted by another support user never shows the
                // panel here.
                if (cBeanClient.Remark.equals("UnSolved", true)
                    && cBeanClient.SupportId == myPre.uId
                ) {
                    llSolve.visibility = View.VISIBLE
                }
            }

            // Set even while the panel is hidden, so it only becomes reachable once llSolve is
            // shown.
            this.btnSolve.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    val jsonObject = JSONObject()
                    val jsonArray = JSONArray()

                    // This object is not sent from here; it travels as a JSON string to the proof
                    // screen.
                    jsonObject.put("TicketNo", cBeanClient.TicketNo)
                    jsonObject.put("UId", myPre.uId)
                    jsonObject.put("TypeId", "2")
                    jsonObject.put("ComplaintRemark", "Solved")
                    jsonArray.put(jsonObject)


                    // SupportSolveProof gets the payload string and the ticket bean under the same
                    // "COMPLAINT_BEAN" key this screen was started with.
                    val intent =
                        Intent(this@SupportComplaintHistory, SupportSolveProof::class.java)
                    intent.putExtra("JSON_OBJECT_DATA", jsonObject.toString())
                    intent.putExtra(
                        "COMPLAINT_BEAN",
                        supportComplaintBean
                    )
                    // The request code must come back as the result code too, or onActivityResult
                    // ignores the return.
                    this@SupportComplaintHistory.startActivityForResult(intent, CommonConstant.CHANGE_STATUS_SOLVE)
                }
            })

            // Unsolve sends an empty Status and passes "" as the remark, so success shows Accept
            // again and hides the panel.
            this.btnUnSolve.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    val jsonObject = JSONObject()
                    val jsonArray = JSONArray()

                    jsonObject.put("TicketNo", cBeanClient.TicketNo)
                    jsonObject.put("SupportId", myPre.uId)
                    jsonObject.put("TypeId", "2")
                    jsonObject.put("Status", "")
                    jsonArray.put(jsonObject)

                    SaveComplaintAcceptedBySupport(jsonArray, "").execute()
                }
            })
            // The history and file tasks run at the same time, each with its own non-cancelable
            // progress dialog.
            GetComplaintHistoryDetails(cBeanClient.TicketNo, "2").execute()

            GetComplaintDetailsFile(cBeanClient.TicketNo).execute()

            // A "View" entry is saved when the ticket has no Remark or is held by a different
            // SupportId; its success triggers another history load.
            if (cBeanClient.Remark.equals("", true)
                || cBeanClient.SupportId != myPre.uId
            ) {
                // The outer object wraps the common fields and an empty MComplaintHistoryDetails
                // array; remark "View" keeps the "Save" toast from showing.
                val jsonObject = JSONObject()
                val jsonObject1 = JSONObject()

                jsonObject1.put("TicketNo", cBeanClient.TicketNo)
                jsonObject1.put("UId", myPre.uId)
                jsonObject1.put("TypeId", "2")
                jsonObject1.put("ComplaintRemark", "View")

                jsonObject.put("CommonComplaintHistoryDetails", jsonObject1)
                jsonObject.put("MComplaintHistoryDetails", JSONArray())

                SaveClientStatus(jsonObject, "View").execute()
            }
        }
    }

    /**
     * Called after each successful history load; it builds a new adapter over
     * listOfClientComplaintStatusBean each time instead of notifying an existing one.
     */
    internal fun initRecyclerView() {

        // Fixed size tells the RecyclerView that item changes do not resize the view itself.
        this.rvComplaintHistory.setHasFixedSize(true)
        this.rvComplaintHistory.layoutManager = LinearLayoutManager(activity)
        val clientComplaintStatusAdapter = SupportComplaintHistoryAdapter(
            activity, this, listOfClientComplaintStatusBean
        )
        this.rvComplaintHistory.adapter = clientComplaintStatusAdapter

    }

    /**
     * Inflates R.menu.menu; only its logout item is handled below.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu, menu)

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Logout consumes the event; any other item goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == R.id.logout) {

            logout()

            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Clears stored preferences before opening Login, then finishes this screen so Back does not
     * return to it.
     */
    private fun logout() {
        if (myPreference != null) {
            myPreference!!.clear()

            val logoutIntent = Intent(activity, Login::class.java)

            showToast("!! Logout Successfully !!")

            startActivity(logoutIntent)
            finish()
        }
    }

    /**
     * A blank call shows the default text; each toast is centred vertically.
     */
    internal fun showToast(s: String = "Hellow") {
        val toast = Toast.makeText(activity, s, Toast.LENGTH_LONG)
        toast.duration = Toast.LENGTH_LONG
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
        toast.show()
    }


    /**
     * The watcher clears an error only when text is non-empty; erasing the field leaves any error
     * as it was.
     */
    internal fun chechEdit(editText: EditText) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Clear the error once something has been typed
                if (!s.isNullOrEmpty()) {
                    editText.error = null
                }
            }
        })
    }

    //
    // Show suggestion
    //

    private fun showListPopupWindow(anchor: View?, itemList: List<String>) {

        // The anchor must be an EditText, or this cast throws ClassCastException.
        val edtText = anchor as EditText
        val popupWindwow = popupWindow

        // Dismissing the earlier popup first keeps a single suggestion list on screen.
        if (popupWindwow != null) {
            if (popupWindwow.isShowing) {
                popupWindwow.dismiss()
            }
        }

        popupWindow = ListPopupWindow(this)
        val popupWindowAdapter =
            ListPopupWindowAdapter(this, itemList)
        popupWindow?.let {
            it.anchorView = anchor
            it.setAdapter(popupWindowAdapter)
            it.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The picked item replaces the field's text, then the popup closes.
                    val itemName = popupWindowAdapter.getItem(position)
                    edtText.setText(itemName)
                    popupWindow!!.dismiss()
                }
            })

            it.show()
        }
    }

    /**
     * TextView.setError with an icon needs the drawable's bounds set beforehand, so they are set
     * to its intrinsic size.
     */
    private fun setCustomeError(et: EditText, m: String) {
        val errorIcon = resources.getDrawable(R.drawable.error_icon)
        errorIcon.setBounds(
            0,
            0,
            errorIcon.intrinsicWidth,
            errorIcon.intrinsicHeight
        )
        et.setError(m, errorIcon)
    }

    /**
     * Same as the EditText overload, for AutoCompleteTextView fields.
     */
    private fun setCustomeError(et: AutoCompleteTextView, m: String) {
        val errorIcon = resources.getDrawable(R.drawable.error_icon)
        errorIcon.setBounds(
            0,
            0,
            errorIcon.intrinsicWidth,
            errorIcon.intrinsicHeight
        )
        et.setError(m, errorIcon)
    }

    //
    // Set list of Auto Complete TextView
    //

    internal fun setAutoCompleteTextView(actv: AutoCompleteTextView, list: List<String>) {

        // Suggestions use the platform's select_dialog_item row layout.
        val adapter =
            ArrayAdapter<String>(this, android.R.layout.select_dialog_item, list)
        // A threshold of 1 starts filtering after the first typed character.
        actv.threshold = 1
        actv.setAdapter(adapter)
        actv.setTextColor(Color.parseColor("#000000"))
        // Picking a suggestion only fills the field; the listener adds nothing more.
        actv.onItemClickListener = AdapterView.OnItemClickListener { _, _, _, _ -> }
        actv.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            // Show the suggestions as soon as the field gets focus
            if (hasFocus) {
                actv.showDropDown()
            }
        }
    }

    /**
     * finish() runs after the default back handling, which also ends the activity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Both the request code and the result code must equal the same constant; either match reloads
     * the history with TypeId "3".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == CommonConstant.CHANGE_STATUS_UNSOLVE && resultCode == CommonConstant.CHANGE_STATUS_UNSOLVE) {

            val compBean = supportComplaintBean
            if (compBean != null) {
                GetComplaintHistoryDetails(compBean.TicketNo, "3").execute()
            }
        } else if (requestCode == CommonConstant.CHANGE_STATUS_SOLVE && resultCode == CommonConstant.CHANGE_STATUS_SOLVE) {

            // After a successful solve the panel is hidden before the reload.
            this.llSolve.visibility = View.GONE

            val compBean = supportComplaintBean
            if (compBean != null) {
                GetComplaintHistoryDetails(compBean.TicketNo, "3").execute()
            }
        }
    }

    //
    //  Load the status history of a ticket
    //

    @SuppressLint("StaticFieldLeak")
    private inner class GetComplaintHistoryDetails(val tikitNo: String?, val typeId: String?) :
        AsyncTask<String, Void, String>() {
        /**
         * Created in onPreExecute; the non-null assertions in onPostExecute and sendresponse rely
         * on that running first.
         */
        private var dialog: ProgressDialog? = null
        private val SOAP_ACTION = "http://tempuri.org/GetComplaintHistoryDetails"
        private val OPERATION_NAME = "GetComplaintHistoryDetails"
        /**
         * Stays "" if the call throws, so onPostExecute then does nothing; if the reply is not
         * JSON it keeps the raw reply text.
         */
        var result = ""
        var Status = ""
        // Filled off the main thread, handed to the adapter's list on it
        val loaded = java.util.ArrayList<SupportComplaintStatusBean>()

        /**
         * The params vararg is unused; execute() is always called with no arguments here.
         */
        override fun doInBackground(vararg params: String): String {
            // Operation name and namespace together form the SOAP body element that the service
            // matches.
            val request = SoapObject("http://tempuri.org/", OPERATION_NAME)

            // TicketNo and TypeId are sent as string parameters in this order.
            val pi = PropertyInfo()
            pi.name = "TicketNo"
            pi.value = tikitNo
            pi.type = String::class.java
            request.addProperty(pi)

            val pi1 = PropertyInfo()
            pi1.name = "TypeId"
            pi1.value = typeId
            pi1.type = String::class.java
            request.addProperty(pi1)

            Log.i("UserId  ", "v = GetComplaintHistoryDetails")
            Log.i("UserId  ", "v = $request")

            // dotNet = true makes ksoap2 encode the request in the form .NET services expect.
            val envelope =
                SoapSerializationEnvelope(SoapEnvelope.VER11)
            envelope.dotNet = true
            envelope.setOutputSoapObject(request)

            // A new transport is made for each call, using the shared DEFAULT_TIMEOUT.
            val androidHttpTranport =
                HttpTransportSE("https://helpdesk.example/SupportApp.asmx", CommonConstant.DEFAULT_TIMEOUT)
            try {
                androidHttpTranport.call(SOAP_ACTION, envelope)

                // The reply's toString() is treated as JSON text with a "Header" field.
                val response = envelope.response
                result = response.toString()
                Log.i("UserId  ", "v = GetComplaintHistoryDetails")
                Log.i("#", response.toString())
                try {
                    val jsonResult = JSONObject(result)
                    // A missing Header throws JSONException, which is caught, so result keeps the
                    // raw reply; for example a Header of "Fail" makes result "Fail" and the list
                    // stays unchanged.
                    Status = jsonResult.getString("Header")
                    if (Status.equals("Success", true)) {
                        val array = jsonResult.getJSONArray("ResultArray")

                        if (listOfClientComplaintStatusBean != null) {

                            // A row that fails to parse is skipped alone; with three rows where
                            // the second throws, loaded holds two.
                            loaded.clear()
                            val len = array.length()
                            for (i in 0 until len) {
                                try {
                                    loaded.add(
                                        SupportComplaintStatusBean(
                                            array.getJSONObject(
                                                i
                                            )
                                        )
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                        // "200" is the only value sendresponse treats as success.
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

            dialog = ProgressDialog(this@SupportComplaintHistory)
            dialog?.setMessage("Please Wait")
            dialog?.setCancelable(false)
            dialog?.show()
        }

        /**
         * The dialog is dismissed before the result is handled, whatever it is.
         */
        override fun onPostExecute(result: String) {
            super.onPostExecute(result)

            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }

            if (result.isNotEmpty()) {
                sendresponse(result)
            }
        }

        private fun sendresponse(response: String?) {
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }

            // Only "200" swaps the list contents; any other reply leaves the earlier history on
            // screen without a message.
            if (response.equals("200", true)) {
                listOfClientComplaintStatusBean.clear()
                listOfClientComplaintStatusBean.addAll(loaded)
                this@SupportComplaintHistory.initRecyclerView()
            }
        }

        /**
         * Adds nothing; the task never publishes progress.
         */
        override fun onProgressUpdate(vararg args: Void?) {
            super.onProgressUpdate(*args)
        }
    }

    @SuppressLint("StaticFieldLeak")
    private inner class SaveComplaintAcceptedBySupport(
        val jsonArray: JSONArray,
        val ComplaintRemark: String
    ) :
        AsyncTask<String, Void, String>() {
        /**
         * Same dialog lifecycle as the history task: created in onPreExecute, dismissed when the
         * result arrives.
         */
        private var dialog: ProgressDialog? = null
        private val SOAP_ACTION = "http://tempuri.org/SaveComplaintAcceptedBySupport"
        private val OPERATION_NAME = "SaveComplaintAcceptedBySupport"
        var result = ""
        var Status = ""

        /**
         * The whole payload is sent as one string parameter named JsonArray.
         */
        override fun doInBackground(vararg params: String): String {
            val request = SoapObject("http://tempuri.org/", OPERATION_NAME)

            val pi = PropertyInfo()
            pi.name = "JsonArray"
            pi.value = jsonArray.toString()
            pi.type = String::class.java
            request.addProperty(pi)


            Log.i("UserId  ", "v = SaveComplaintAcceptedBySupport")
            Log.i("UserId  ", "v = $request")

            val envelope =
                SoapSerializationEnvelope(SoapEnvelope.VER11)
            envelope.dotNet = true
            envelope.setOutputSoapObject(request)

            val androidHttpTranport =
                HttpTransportSE("https://helpdesk.example/SupportApp.asmx", CommonConstant.DEFAULT_TIMEOUT)
            try {
                androidHttpTranport.call(SOAP_ACTION, envelope)

                val response = envelope.response
                result = response.toString()
                Log.i("UserId  ", "v = SaveComplaintAcceptedBySupport")
                Log.i("#", response.toString())
                try {
                    // Reply handling matches the history task: Header "Success" gives "200", any
                    // other Header is passed back as the result.
                    val jsonResult = JSONObject(result)
                    Status = jsonResult.getString("Header")
                    if (Status.equals("Success", true)) {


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

            dialog = ProgressDialog(this@SupportComplaintHistory)
            dialog?.setMessage("Please Wait")
            dialog?.setCancelable(false)
            dialog?.show()
        }

        /**
         * An empty result from a failed call skips sendresponse, so no toast appears.
         */
        override fun onPostExecute(result: String) {
            super.onPostExecute(result)

            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }

            if (result.isNotEmpty()) {
                sendresponse(result)
            }
        }

        private fun sendresponse(response: String?) {
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }

            // On success the "Save" toast shows, the views switch on ComplaintRemark, and the
            // history reloads with TypeId "2".
            if (response.equals("200", true)) {
                this@SupportComplaintHistory.showToast("Save")

                // The comparison ignores case; any remark other than "Solved", including "",
                // restores Accept and hides the panel.
                if ("Solved".equals(ComplaintRemark, true)) {
                    this@SupportComplaintHistory.btnAccept.visibility = View.GONE
                    this@SupportComplaintHistory.llSolve.visibility = View.VISIBLE
                } else {
                    this@SupportComplaintHistory.btnAccept.visibility = View.VISIBLE
                    this@SupportComplaintHistory.llSolve.visibility = View.GONE
                }

                val compBean = supportComplaintBean
                if (compBean != null) {
                    GetComplaintHistoryDetails(compBean.TicketNo, "2").execute()
                }
            } else {
                // response is never empty here, because onPostExecute only calls with a non-empty
                // result, so the Header text is shown.
                this@SupportComplaintHistory.showToast(response!!)
            }
        }

        override fun onProgressUpdate(vararg args: Void?) {
            super.onProgressUpdate(*args)
        }
    }

    /**
     * Sends the nested status object to SaveComplaintHistoryDetails as one string parameter named
     * JsonObject.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class SaveClientStatus(val jsonObject: JSONObject, val ComplaintRemark: String) :
        AsyncTask<String, Void, String>() {
        private var dialog: ProgressDialog? = null
        private val SOAP_ACTION = "http://tempuri.org/SaveComplaintHistoryDetails"
        private val OPERATION_NAME = "SaveComplaintHistoryDetails"
        var result = ""
        var Status = ""

        override fun doInBackground(vararg params: String): String {
            val request = SoapObject("http://tempuri.org/", OPERATION_NAME)

            val pi = PropertyInfo()
            pi.name = "JsonObject"
            // The object's string form is sent whole, including its empty MComplaintHistoryDetails
            // array.
            pi.value = jsonObject.toString()
            pi.type = String::class.java
            request.addProperty(pi)


            Log.i("UserId  ", "v = SaveComplaintHistoryDetails")
            Log.i("UserId  ", "v = $request")

            val envelope =
                SoapSerializationEnvelope(SoapEnvelope.VER11)
            envelope.dotNet = true
            envelope.setOutputSoapObject(request)

            val androidHttpTranport =
                HttpTransportSE("https://helpdesk.example/SupportApp.asmx", CommonConstant.DEFAULT_TIMEOUT)
            try {
                androidHttpTranport.call(SOAP_ACTION, envelope)

                val response = envelope.response
                result = response.toString()
                Log.i("UserId  ", "v = SaveComplaintHistoryDetails")
                Log.i("#", response.toString())
                try {
                    val jsonResult = JSONObject(result)
                    Status = jsonResult.getString("Header")
                    if (Status.equals("Success", true)) {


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

            dialog = ProgressDialog(this@SupportComplaintHistory)
            dialog?.setMessage("Please Wait")
            dialog?.setCancelable(false)
            dialog?.show()
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)

            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }

            // Unlike the other save task, an empty result here shows an "Error" toast.
            if (result.isNotEmpty()) {
                sendresponse(result)
            } else {
                this@SupportComplaintHistory.showToast("Error")
            }
        }

        private fun sendresponse(response: String?) {
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }

            if (response.equals("200", true)) {
                // A "View" save stays silent on success but still reloads the history.
                if (!"View".equals(ComplaintRemark, true)) {
                    this@SupportComplaintHistory.showToast("Save")
                }

                val compBean = supportComplaintBean
                if (compBean != null) {
                    GetComplaintHistoryDetails(compBean.TicketNo, "2").execute()
                }
            } else {
                // A failure shows the Header text returned by the service.
                this@SupportComplaintHistory.showToast(response!!)
            }
        }

        override fun onProgressUpdate(vararg args: Void?) {
            super.onProgressUpdate(*args)
        }
    }

    /**
     * Writes fileURL and fileName from the background thread; onPostExecute reads them on the main
     * thread after the task ends.
     */
    @SuppressLint("StaticFieldLeak")
    inner class GetComplaintDetailsFile(val tikitNo: String?) : AsyncTask<String, Void, String>() {

        private var dialog: ProgressDialog? = null
        private val SOAP_ACTION = "http://tempuri.org/GetComplaintDetailsFile"
        private val OPERATION_NAME = "GetComplaintDetailsFile"
        var result = ""
        var Status = ""

        /**
         * Sends only TicketNo; the reply's ResultArray rows carry "File" and "FileName".
         */
        override fun doInBackground(vararg params: String): String {
            val request = SoapObject("http://tempuri.org/", OPERATION_NAME)

            val pi = PropertyInfo()
            pi.name = "TicketNo"
            pi.value = tikitNo
            pi.type = String::class.java
            request.addProperty(pi)

            Log.i("UserId  ", "v = GetComplaintDetailsFile")
            Log.i("UserId  ", "v = $request")

            val envelope =
                SoapSerializationEnvelope(SoapEnvelope.VER11)
            envelope.dotNet = true
            envelope.setOutputSoapObject(request)

            val androidHttpTranport =
                HttpTransportSE("https://helpdesk.example/SupportApp.asmx", CommonConstant.DEFAULT_TIMEOUT)
            try {
                androidHttpTranport.call(SOAP_ACTION, envelope)

                val response = envelope.response
                result = response.toString()
                Log.i("UserId  ", "v = GetComplaintDetailsFile")
                Log.i("#", response.toString())
                try {
                    val jsonResult = JSONObject(result)
                    Status = jsonResult.getString("Header")
                    if (Status.equals("Success", true)) {


                        val array = jsonResult.getJSONArray("ResultArray")

                        val len = array.length()
                        // Each row overwrites the two fields, so with two rows the second row's
                        // file is the one shown.
                        for (i in 0 until len) {
                            try {
                                val jObject = array.getJSONObject(i)
                                fileURL = jObject.getString("File")
                                fileName = jObject.getString("FileName")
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

        override fun onPreExecute() {
            super.onPreExecute()

            dialog = ProgressDialog(this@SupportComplaintHistory)
            dialog?.setMessage("Please Wait")
            dialog?.setCancelable(false)
            dialog?.show()
        }

        /**
         * The dialog closes, then the view depends only on fileURL, not on the result code.
         */
        override fun onPostExecute(result: String) {
            super.onPostExecute(result)

            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }

            // A blank or whitespace-only URL leaves the file name view untouched.
            if (!fileURL.trim().toString().equals("", true)) {

                this@SupportComplaintHistory.tvFileName.text = fileName

                // The link opens through an ACTION_VIEW intent on the parsed URL, so any app that
                // handles that URI type can show it.
                this@SupportComplaintHistory.tvFileName.setOnClickListener {
                    // Open the attached file in an external viewer
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(fileURL)))
                }
            }
        }

        /**
         * Adds nothing; this task does not publish progress either.
         */
        override fun onProgressUpdate(vararg args: Void?) {
            super.onProgressUpdate(*args)
        }

    }
}
