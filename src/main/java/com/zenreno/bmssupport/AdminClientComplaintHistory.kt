/*
 * Shows one client complaint ticket to an admin: the header fields come from the complaint bean in
 * the starting Intent, then a status history list and an attached file link are loaded. onCreate
 * fills the header and starts two AsyncTasks. Each task sends the ticket number to a SOAP web
 * service, parses the JSON reply, and reports back on the UI thread. The history task fills its
 * own buffer and, only on success, replaces the shared listOfClientComplaintStatusBean and
 * rebuilds the RecyclerView adapter. The file task writes fileURL and fileName for onPostExecute
 * to read, and onActivityResult reruns the history task when a returning screen sends back
 * matching codes.
 */
package com.zenreno.bmssupport

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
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
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.ListPopupWindow
import androidx.recyclerview.widget.LinearLayoutManager

import com.zenreno.bmssupport.adaptor.AdminClientComplaintHistoryAdapter
import com.zenreno.bmssupport.adaptor.ListPopupWindowAdapter
import com.zenreno.bmssupport.beans.AdminClientComplaintStatusBean
import com.zenreno.bmssupport.beans.AdminSupportHandleClientComplaintBean
import com.zenreno.bmssupport.beans.AdminSupportUserBean
import com.zenreno.bmssupport.database.MyPreference
import com.zenreno.bmssupport.interfaces.CommonConstant

import kotlinx.android.synthetic.main.activity_admin_client_complaint_history.*

import org.json.JSONException
import org.json.JSONObject
import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.PropertyInfo
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE

class AdminClientComplaintHistory : AppCompatActivity() {

    /**
     * Created in onCreate; logout only clears storage and leaves when this is not null.
     */
    var myPreference: MyPreference? = null
    /**
     * Handed to every adapter built by initRecyclerView; it is changed only in sendresponse on the
     * UI thread, never by the background thread.
     */
    val listOfClientComplaintStatusBean: ArrayList<AdminClientComplaintStatusBean> = arrayListOf()
    /**
     * Read from the "COMPLAINT_BEAN" extra; its TicketNo keys both web requests and every reload.
     */
    var adminClientComplaintBean: AdminSupportHandleClientComplaintBean? = null
    /**
     * Read from the "USER_BEAN" extra; the shown code uses it only as a second condition for
     * loading anything.
     */
    var adminClientUserBean: AdminSupportUserBean? = null
    val activity: Activity = this
    /**
     * Kept between calls so showListPopupWindow can dismiss an open popup before creating the next
     * one.
     */
    internal var popupWindow: ListPopupWindow? = null
    /**
     * Filled by GetComplaintDetailsFile; while it stays blank, no file link is shown.
     */
    var fileURL: String = ""
    var fileName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_client_complaint_history)

        myPreference = MyPreference(activity)
        // If either extra is missing, the header stays empty and neither request is sent.
        adminClientComplaintBean = intent.getParcelableExtra("COMPLAINT_BEAN")
        adminClientUserBean = intent.getParcelableExtra("USER_BEAN")
        if (adminClientComplaintBean != null && adminClientUserBean != null) {
            tvTickitNumber.text = adminClientComplaintBean!!.TicketNo
            tvDate.text = adminClientComplaintBean!!.Date
            tvClientName.text = adminClientComplaintBean!!.ClientName
            tvItemName.text = adminClientComplaintBean!!.productName
            tvComplaint.text = adminClientComplaintBean!!.Complaint

            // TypeId is always sent as "3" here and in both reload paths of onActivityResult.
            GetComplaintHistoryDetails(adminClientComplaintBean!!.TicketNo, "3").execute()
            // On current Android, AsyncTask.execute runs tasks one after another on a shared
            // serial executor, so this request starts only after the history task finishes.
            GetComplaintDetailsFile(adminClientComplaintBean!!.TicketNo).execute()
        }
    }

    /**
     * Builds a new adapter over the same shared list each time; sendresponse calls it after every
     * successful load, so a reload shows the new entries.
     */
    internal fun initRecyclerView() {
        rvComplaintHistory.setHasFixedSize(true)
        rvComplaintHistory.layoutManager = LinearLayoutManager(activity)
        val adapter = AdminClientComplaintHistoryAdapter(activity, this, listOfClientComplaintStatusBean)
        rvComplaintHistory.adapter = adapter
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.logout) {
            logout()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Clears stored preferences, opens Login and finishes this screen so Back does not return
     * here; if myPreference is null, nothing happens.
     */
    private fun logout() {
        if (myPreference != null) {
            myPreference!!.clear()
            val intent = Intent(activity, Login::class.java)
            showToast("!! Logout Successfully !!")
            startActivity(intent)
            finish()
        }
    }

    internal fun showToast(s: String="Hellow"){
        val t: android.widget.Toast = android.widget.Toast.makeText(activity, s, android.widget.Toast.LENGTH_LONG)
        t.setDuration(android.widget.Toast.LENGTH_LONG)
        t.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
        t.show()
    }

    /**
     * Removes any error shown on the field as soon as its text changes, so an error set by
     * setCustomeError disappears once the user edits.
     */
    internal fun chechEdit(editText: EditText){
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                editText.error = null
            }
        })
    }


    /**
     * The anchor must be an EditText or the cast throws; a tapped item's text is written into that
     * field and the popup closes.
     */
    private fun showListPopupWindow(anchor: View?, itemList: List<String>) {
        val editText: EditText = anchor as EditText

        if (popupWindow != null) {
            if (popupWindow!!.isShowing) {
                popupWindow!!.dismiss()
            }
        }

        popupWindow = ListPopupWindow(this)

        val adapter = ListPopupWindowAdapter(this, itemList)

        popupWindow!!.anchorView = anchor
        popupWindow!!.setAdapter(adapter)
        popupWindow!!.setOnItemClickListener { p0, p1, p2, p3 ->
            val item = adapter.getItem(p2)
            editText.setText(item)
            popupWindow!!.dismiss()
        }
        popupWindow!!.show()

    }

    /**
     * Sets the icon's bounds to its intrinsic size because setError with a drawable needs bounds
     * already set before it can draw the icon.
     */
    private fun setCustomeError(et: EditText, s: String) {
        val drawable: Drawable = resources.getDrawable(R.drawable.error_icon)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        et.setError(s, drawable)
    }

    private fun setCustomeError(et: AutoCompleteTextView, s: String) {
        val drawable: Drawable = resources.getDrawable(R.drawable.error_icon)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        et.setError(s, drawable)
    }

    /**
     * A threshold of 1 shows suggestions after one typed character, and gaining focus opens the
     * drop-down before anything is typed.
     */
    internal fun setAutoCompleteTextView(actv: AutoCompleteTextView, list: List<String>){
        val adapter: ArrayAdapter<*> = ArrayAdapter(this, android.R.layout.select_dialog_item, list)
        actv.setThreshold(1)//will start working from first character
        actv.setAdapter(adapter)//setting the adapter data into the AutoCompleteTextView
        actv.setTextColor(Color.parseColor("#000000"))
        actv.setOnItemClickListener { parent, view, position, id -> }
        actv.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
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
     * Only the pairs 3/3 and 2/2 reload the history; any other request and result combination is
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when{
            requestCode == 3 && resultCode == 3 -> {
                if (adminClientComplaintBean != null) {
                    GetComplaintHistoryDetails(adminClientComplaintBean!!.TicketNo, "3").execute()
                }
            }

            requestCode == 2 && resultCode == 2 -> {
                if (adminClientComplaintBean != null) {
                    GetComplaintHistoryDetails(adminClientComplaintBean!!.TicketNo, "3").execute()
                }
            }
        }
    }


    @SuppressLint("StaticFieldLeak")
    private inner class GetComplaintHistoryDetails(val ticketNo: String?, val typeId: String?) : AsyncTask<String, Void, String>() {

        private var dialog: ProgressDialog? = null

        /**
         * Starts empty and stays empty when the SOAP call throws, which makes onPostExecute show
         * "Error".
         */
        var result: String = ""
        var Status: String = ""
        /**
         * Per-task buffer filled off the UI thread; sendresponse copies it into the shared list
         * only when the result is "200".
         */
        val fetched: ArrayList<AdminClientComplaintStatusBean> = arrayListOf()

        override fun doInBackground(vararg p0: String?): String {
            val SOAP_ACTION = "http://tempuri.org/GetComplaintHistoryDetails"
            val OPERATION_NAME = "GetComplaintHistoryDetails"
            val WSDL_TARGET_NAMESPACE = "http://tempuri.org/"
            val SOAP_ADDRESS = "https://webservice.example/SupportApp.asmx"

            // The request carries two string properties, TicketNo and TypeId, under the service
            // namespace.
            val v: SoapObject = SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME)

            val PI2 = PropertyInfo()
            PI2.name = "TicketNo"
            PI2.value = ticketNo
            PI2.type = String::class.java
            v.addProperty(PI2)

            val PI3 = PropertyInfo()
            PI3.name = "TypeId"
            PI3.value = typeId
            PI3.type = String::class.java
            v.addProperty(PI3)

            Log.i("UserId  ", "v = $OPERATION_NAME");
            Log.i("UserId  ", "v = " + v.toString());

            val envelope: SoapSerializationEnvelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
            // Makes ksoap2 encode parameters the way an ASP.NET service reads them.
            envelope.dotNet = true
            envelope.setOutputSoapObject(v)
            val httpTransportSE: HttpTransportSE = HttpTransportSE(SOAP_ADDRESS, CommonConstant.DEFAULT_TIMEOUT)

            try {
                httpTransportSE.call(SOAP_ACTION, envelope)

                val response = envelope.response
                // The response text is expected to be JSON: a reply like
                // {"Header":"Success","ResultArray":[...]} becomes "200", while a Header of
                // "Failed" becomes "Failed" and is later shown as a toast.
                result = response.toString()
                Log.i("UserId  ", "v = $OPERATION_NAME");
                Log.i("#", response.toString());

                try {
                    val obj1: JSONObject = JSONObject(result)
                    Status = obj1.getString("Header")
                    if (Status.equals("Success", true)) {
                        val jsonArray = obj1.getJSONArray("ResultArray")

                        if (listOfClientComplaintStatusBean != null) {
                            val length = jsonArray.length()
                            for (i in 0 until length) {
                                try {
                                    // A malformed entry is skipped and the rest are kept: with
                                    // five entries and one bad, four are shown.
                                    fetched.add(AdminClientComplaintStatusBean(jsonArray.getJSONObject(i)))
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                        result = "200"
                    } else {
                        result = Status!!
                    }
                } catch (e: JSONException) {
                    // When the reply is not valid JSON, result still holds the raw reply; it is
                    // non-empty and not "200", so the user sees it as a toast.
                    e.printStackTrace()
                }

            } catch (e: Exception) {
                // Network, timeout or SOAP faults land here with result still empty.
                e.printStackTrace()
            }

            return result

        }

        override fun onPreExecute() {
            super.onPreExecute()
            // A non-cancelable dialog blocks the screen until onPostExecute dismisses it.
            dialog = ProgressDialog(this@AdminClientComplaintHistory)
            dialog!!.setMessage("Please Wait")
            dialog!!.setCancelable(false)
            dialog!!.show()
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            if (dialog!!.isShowing)
                dialog!!.dismiss()
            if (result.isNotEmpty()) {
                sendresponse(result)
            } else {
                showToast("Error")
            }
        }

        private fun sendresponse(result: String?) {
            if (dialog!!.isShowing)
                dialog!!.dismiss()
            if (result.equals("200", true)) {
                // Clearing before addAll replaces the old history instead of appending, so
                // repeated reloads from onActivityResult do not duplicate rows.
                listOfClientComplaintStatusBean.clear()
                listOfClientComplaintStatusBean.addAll(fetched)
                initRecyclerView()
            } else {
                showToast(result!!)
            }
        }

        override fun onProgressUpdate(vararg values: Void?) {
            super.onProgressUpdate(*values)
        }
    }


    @SuppressLint("StaticFieldLeak")
    inner class GetComplaintDetailsFile(val ticketNo: String?) : AsyncTask<String, Void, String>() {

        private var dialog: ProgressDialog? = null

        var result: String = ""
        var Status: String = ""

        override fun doInBackground(vararg p0: String?): String {
            val SOAP_ACTION = "http://tempuri.org/GetComplaintDetailsFile"
            val OPERATION_NAME = "GetComplaintDetailsFile"
            val WSDL_TARGET_NAMESPACE = "http://tempuri.org/"
            val SOAP_ADDRESS = "https://webservice.example/SupportApp.asmx"

            val v: SoapObject = SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME)

            val PI2 = PropertyInfo()
            PI2.name = "TicketNo"
            PI2.value = ticketNo
            PI2.type = String::class.java
            v.addProperty(PI2)

            Log.i("UserId  ", "v = $OPERATION_NAME");
            Log.i("UserId  ", "v = " + v.toString());

            val envelope: SoapSerializationEnvelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
            envelope.dotNet = true
            envelope.setOutputSoapObject(v)
            val httpTransportSE: HttpTransportSE = HttpTransportSE(SOAP_ADDRESS, CommonConstant.DEFAULT_TIMEOUT)

            try {
                httpTransportSE.call(SOAP_ACTION, envelope)

                val response = envelope.response
                result = response.toString()
                Log.i("UserId  ", "v = $OPERATION_NAME");
                Log.i("#", response.toString());

                try {
                    val obj1: JSONObject = JSONObject(result)
                    Status = obj1.getString("Header")
                    if (Status.equals("Success", true)) {
                        val jsonArray = obj1.getJSONArray("ResultArray")
                        val length = jsonArray.length()
                        // Each entry overwrites the same two fields, so only the last entry's file
                        // is kept: with three files, only the third is linked.
                        for (i in 0 until length) {
                            try {
                                val obj: JSONObject = jsonArray.getJSONObject(i)
                                fileURL = obj.getString("File")
                                fileName = obj.getString("FileName")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        // onPostExecute ignores this result and checks only fileURL, so a failed
                        // or non-success reply just leaves the link hidden.
                        result = "200"
                    } else {
                        result = Status!!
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
            dialog = ProgressDialog(this@AdminClientComplaintHistory)
            dialog!!.setMessage("Please Wait")
            dialog!!.setCancelable(false)
            dialog!!.show()
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            if (dialog!!.isShowing)
                dialog!!.dismiss()
            // A URL that is empty or only whitespace leaves tvFileName untouched; otherwise the
            // label shows the name and a tap hands the URL to any app that handles ACTION_VIEW.
            if (!fileURL.trim().equals("",true)){
                tvFileName.text = fileName
                tvFileName.setOnClickListener {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(fileURL)))
                }
            }
        }

        override fun onProgressUpdate(vararg values: Void?) {
            super.onProgressUpdate(*values)
        }
    }
}
