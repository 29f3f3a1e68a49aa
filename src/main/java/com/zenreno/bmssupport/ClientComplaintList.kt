/*
 * Lists the logged-in client's complaints for one product; the ids and names arrive as intent
 * extras. Each onResume, when the user and product ids are present, starts a task that calls a
 * SOAP service with ClientId and ProductId and parses the JSON reply into a task-private list. On
 * success that list replaces the contents of the shared listOfClientComplaintBean on the UI
 * thread. initRecyclerView then builds a new adapter over it and reapplies any search text. The
 * search box filters whichever adapter is current, and the new-complaint button opens
 * ClientSendComplaintJava with the user and product extras.
 */
package com.zenreno.bmssupport

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.zenreno.bmssupport.adaptor.ClientComplaintListAdapter
import com.zenreno.bmssupport.beans.ClientComplaintBean
import com.zenreno.bmssupport.database.MyPreference
import com.zenreno.bmssupport.interfaces.CommonConstant

import kotlinx.android.synthetic.main.activity_client_complaint_list.*

import org.json.JSONException
import org.json.JSONObject
import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.PropertyInfo
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE

/**
 * Namespace and service URL for the request below; the SOAP action is the namespace followed by
 * the operation name.
 */
private const val NAMESPACE = "http://tempuri.org/"
private const val URL = "https://support.example/SupportApp.asmx"

/**
 * The logged-in client's complaints for one product, with search, and the way to file a new one.
 */
class ClientComplaintList : AppCompatActivity() {
    var myPreference: MyPreference? = null
    var userId: String? = null
    var productID: String? = null
    var userName: String? = null
    var productName: String? = null
    var userType: String? = null
    /**
     * The one list object handed to every adapter built by initRecyclerView; reloads change only
     * its contents.
     */
    val listOfClientComplaintBean = ArrayList<ClientComplaintBean>()
    var complaintListAdapter: ClientComplaintListAdapter? = null
    /**
     * This activity typed as Activity, used as the context for intents, toasts and the adapter.
     */
    val activity: Activity = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_client_complaint_list)
        myPreference = MyPreference(this)
        // userId and productID must both be present for onResume to fetch anything.
        userId = intent.getStringExtra("user_id")
        userName = intent.getStringExtra("USER_NAME")
        userType = intent.getStringExtra("USER_TYPE")
        productID = intent.getStringExtra("PRODUCT_ID")
        productName = intent.getStringExtra("PRODUCT_NAME")

        // etSearch, btnNewComplaint and recyclerView are layout views reached through the Kotlin
        // synthetic import.
        etSearch.addTextChangedListener(object : TextWatcher {
            // The safe calls do nothing until the first load has built an adapter. The field is
            // read on every edit, so the latest adapter is the one filtered.
            override fun onTextChanged(cs: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
                // When user changed the Text
                complaintListAdapter?.filter?.filter(cs.toString())
            }

            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
            }

            override fun afterTextChanged(arg0: Editable) {
            }
        })

        // USER_TYPE is not passed on; only the user and product ids and names go to the
        // new-complaint screen.
        btnNewComplaint.setOnClickListener {
            val intent = Intent(activity, ClientSendComplaintJava::class.java)
            intent.putExtra("user_id", userId)
            intent.putExtra("USER_NAME", userName)
            intent.putExtra("PRODUCT_ID", productID)
            intent.putExtra("PRODUCT_NAME", productName)
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Without both ids no request is made, and the list stays as it was.
        if (userId != null && productID != null && myPreference != null) {
            // onResume also runs when returning from filing or viewing a complaint, so the list
            // is fetched again each time.
            GetComplaintDetailsAgainstClientIdAndProductId(userId!!, productID!!).execute()
        }
    }

    internal fun initRecyclerView() {
        recyclerView!!.setHasFixedSize(true)
        recyclerView!!.layoutManager = LinearLayoutManager(this)
        // Runs after each successful load and wraps the same list the task fills.
        complaintListAdapter = ClientComplaintListAdapter(activity, this@ClientComplaintList, listOfClientComplaintBean,
                userId, userName, userType, productID, productName)
        recyclerView!!.adapter = complaintListAdapter
        // Keeps the current search after a reload.
        if (etSearch.text.toString().isNotEmpty()) {
            complaintListAdapter!!.filter.filter(etSearch.text.toString())
        }
    }

    @SuppressLint("StaticFieldLeak")
    private inner class GetComplaintDetailsAgainstClientIdAndProductId(val userId: String, val productId: String) : AsyncTask<String, Void, String>() {
        private var dialog: ProgressDialog? = null
        private val SOAP_ACTION = "http://tempuri.org/GetComplaintDetailsAgainstClientIdAndProductId"
        private val OPERATION_NAME = "GetComplaintDetailsAgainstClientIdAndProductId"
        var result = ""
        var Status = ""
        val loaded = ArrayList<ClientComplaintBean>()

        /**
         * Result contract: "200" when the Header is Success, the Header text otherwise, the raw
         * response if it is not JSON, and "" if the call itself throws.
         */
        override fun doInBackground(vararg params: String?): String {
            val request = SoapObject(NAMESPACE, OPERATION_NAME)
            val clientId = PropertyInfo()
            clientId.setName("ClientId")
            clientId.setValue(userId)
            clientId.setType(String::class.java)
            request.addProperty(clientId)
            val product = PropertyInfo()
            product.setName("ProductId")
            product.setValue(productId)
            product.setType(String::class.java)
            request.addProperty(product)
            Log.i("UserId  ", "v = $OPERATION_NAME")
            Log.i("UserId  ", "v = " + request.toString())
            val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
            // This puts ksoap2 in its .NET mode, matching the .asmx service at URL.
            envelope.dotNet = true
            envelope.setOutputSoapObject(request)
            val httpTransport = HttpTransportSE(URL, CommonConstant.DEFAULT_TIMEOUT)

            try {
                httpTransport.call(SOAP_ACTION, envelope)

                val resultString: Any = envelope.response
                result = resultString.toString()
                Log.i("UserId  ", "v = $OPERATION_NAME")
                Log.i("#", "" + resultString)
                try {
                    val jsonObject = JSONObject(result)
                    Status = jsonObject.getString("Header")
                    // Only a Header equal to Success, ignoring case, loads the array; any other
                    // Header becomes the result text.
                    if (Status.equals("Success", ignoreCase = true)) {
                        val array = jsonObject.getJSONArray("ResultArray")
                        for (i in 0 until array.length()) {
                            // A malformed element is skipped and the remaining ones still load.
                            try {
                                loaded.add(ClientComplaintBean(array.getJSONObject(i)))
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        result = "200"
                    } else
                        result = Status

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

            // Each run builds its own dialog on the activity, so onPostExecute dismisses the one
            // this run showed.
            dialog = ProgressDialog(this@ClientComplaintList)
            dialog!!.setMessage("Please Wait")
            dialog!!.setCancelable(false)
            dialog!!.show()
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }
            if (result.isNotEmpty()) {
                sendresponse(result)
            } else {
                showToast("Error")
            }
        }

        private fun sendresponse(result: String) {
            // In the normal path onPostExecute has already dismissed the dialog, and the isShowing
            // check makes this do nothing.
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }

            if (result.equals("200", ignoreCase = true)) {
                // The list is replaced on the UI thread, so the adapter never sees it half filled.
                listOfClientComplaintBean.clear()
                listOfClientComplaintBean.addAll(loaded)
                initRecyclerView()
            } else {
                // A non-success Header, or the raw reply when it was not JSON, is shown as the
                // toast.
                showToast(result)
            }
        }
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

    private fun logout() {
        // Nothing happens, not even the toast, if myPreference was never set.
        if (myPreference != null) {
            myPreference!!.clear()
            val intent = Intent(activity, Login::class.java)
            showToast("!! Logout Successfully !!")
            startActivity(intent)
            finish()
        }
    }

    /**
     * Long toast centred vertically, with the activity as context.
     */
    internal fun showToast(s: String) {
        val t = Toast.makeText(activity, s, Toast.LENGTH_LONG)
        t.duration = Toast.LENGTH_LONG
        t.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
        t.show()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
