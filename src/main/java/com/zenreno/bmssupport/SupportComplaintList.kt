/*
 * Shows the complaints for one client and product, loaded from a SOAP web service each time the
 * activity resumes, and lets the user narrow them by search text and by one of three radio
 * buttons. onCreate stores the intent extras, and onResume starts
 * GetComplaintDetailsAgainstUIdAndProductId. That task calls the service on a background thread
 * and parses the JSON reply into its own list. On the main thread it then copies the rows into
 * listOfClientComplaintBean and calls initRecyclerView, which builds the adapter and wires the
 * filters. The search watcher and the radio listeners share complaintType. The options menu offers
 * logout and an Activate/Deactivate toggle, which sends a request through
 * ActivateDeactivateClient.
 */
package com.zenreno.bmssupport

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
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
import com.zenreno.bmssupport.adaptor.SupportComplaintListAdapter
import com.zenreno.bmssupport.beans.SupportComplaintBean
import com.zenreno.bmssupport.database.MyPreference
import com.zenreno.bmssupport.interfaces.CommonConstant

import kotlinx.android.synthetic.main.activity_support_complaint_list.*

import org.json.JSONException
import org.json.JSONObject
import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.PropertyInfo
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE

/**
 * Both SOAP requests use this namespace, and each SOAP_ACTION begins with it, so all three must
 * agree with the service.
 */
private const val NAMESPACE = "http://tempuri.org/"
private const val URL = "https://service.example/SupportApp.asmx"

class SupportComplaintList : AppCompatActivity() {
    var myPreference: MyPreference ? = null
    /**
     * Filled from the STATUS extra. It is read only in onCreateOptionsMenu, to choose the first
     * title of the status item.
     */
    var status:String ? = null
    var menu: Menu ?= null
    var menuItem: MenuItem? = null
    var userId: String? = null
    var productID:String? = null
    var userName:String? = null
    var productName:String? = null
    var userType:String? = null
    /**
     * The adapter receives this list itself. Its contents are replaced only on the main thread, in
     * sendresponse, so the adapter never sees it change during a background parse.
     */
    val listOfClientComplaintBean = ArrayList<SupportComplaintBean>()
    internal var popupWindow: ListPopupWindow? = null
    /**
     * Used as the Context for toasts, the adapter and the logout intent.
     */
    val activity: Activity = this
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support_complaint_list)
        myPreference = MyPreference(this)
        // The keys must match the caller's exactly, including the lowercase "user_id". A missing
        // extra stays null, and onResume then loads nothing.
        userId = intent.getStringExtra("user_id")
        userName = intent.getStringExtra("USER_NAME")
        userType = intent.getStringExtra("USER_TYPE")
        productID = intent.getStringExtra("PRODUCT_ID")
        productName = intent.getStringExtra("PRODUCT_NAME")
        status = intent.getStringExtra("STATUS")
    }
    /**
     * Set to 0, 1 or 2 by rdAll, rdPending and rdUrgent. The search watcher passes the same value
     * to getFilter, so text search and the chosen button apply together.
     */
    var complaintType = 0
    /**
     * Runs on first start and on every return to the foreground, so each return refetches the list
     * and rebuilds the adapter.
     */
    override fun onResume() {
        super.onResume()
        if(userId!=null && productID!=null && myPreference != null){
            GetComplaintDetailsAgainstUIdAndProductId(userId!!,productID!!).execute()
        }
    }
    /**
     * Runs after each successful load and after each successful status update. Every call creates
     * a new adapter bound to the shared list and registers a new text watcher on etSearch.
     */
    internal fun initRecyclerView() {
        recyclerView!!.setHasFixedSize(true)
        recyclerView!!.layoutManager = LinearLayoutManager(this)
        val complaintListAdapter = SupportComplaintListAdapter(activity,this@SupportComplaintList,listOfClientComplaintBean,userId,userName,userType,productID,productName)
        recyclerView!!.adapter = complaintListAdapter
        val et = findViewById<EditText>(R.id.etSearch)
        et.addTextChangedListener(object : TextWatcher {
            // Each edit re-filters with the full current text and the last chosen complaintType.
            override fun onTextChanged(cs: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
                // When user changed the Text
                complaintListAdapter.getFilter(complaintType).filter(cs.toString())

            }

            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {

            }

            override fun afterTextChanged(arg0: Editable) {
            }
        })
        // Returning false leaves the touch unconsumed, so the radio button still handles it and
        // becomes checked. The listener runs for each touch event, not once per click.
        rdAll !!.setOnTouchListener(View.OnTouchListener { v, event ->
            complaintType = 0

            complaintListAdapter.getFilter(complaintType).filter(etSearch.text.toString())

            false
        })
        rdPending!!.setOnTouchListener(View.OnTouchListener { v, event ->

            complaintType = 1

            complaintListAdapter.getFilter(complaintType).filter(etSearch.text.toString())

            false
        })
        rdUrgent!!.setOnTouchListener(View.OnTouchListener { v, event ->

            complaintType = 2

            complaintListAdapter.getFilter(complaintType).filter(etSearch.text.toString())

            false
        })
    }
       @SuppressLint("StaticFieldLeak")
       private inner class GetComplaintDetailsAgainstUIdAndProductId(val userId:String,val productId:String):AsyncTask<String, Void, String>(){
           /**
            * Created in onPreExecute, which runs before doInBackground, so the non-null assertions
            * in onPostExecute and sendresponse rely on that order.
            */
           private var dialog: ProgressDialog? = null
           private val SOAP_ACTION = "http://tempuri.org/GetComplaintDetailsAgainstClientIdAndProductId"
           private val OPERATION_NAME = "GetComplaintDetailsAgainstClientIdAndProductId"
           /**
            * Stays empty if the call throws, and onPostExecute then shows nothing. If the call
            * succeeds but the body is not JSON, result keeps the raw response, and that text is
            * shown as a toast.
            */
           var result = ""
           var Status = ""
           // Filled off the main thread, handed to the adapter's list on it
           val loaded = ArrayList<SupportComplaintBean>()

           override fun doInBackground(vararg params: String?): String {
               val request = SoapObject(NAMESPACE, OPERATION_NAME)
               val clientIdInfo = PropertyInfo()
               clientIdInfo.setName("ClientId")
               clientIdInfo.setValue(userId)
               clientIdInfo.setType(String::class.java)
               request.addProperty(clientIdInfo)
               val productIdInfo = PropertyInfo()
               productIdInfo.setName("ProductId")
               productIdInfo.setValue(productId)
               productIdInfo.setType(String::class.java)
               request.addProperty(productIdInfo)
               Log.i("UserId  ", "v = $OPERATION_NAME")
               Log.i("UserId  ", "v = " + request.toString())
               val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
               // Makes ksoap2 serialize the request in the style an ASP.NET web service expects.
               envelope.dotNet = true
               envelope.setOutputSoapObject(request)
               // Bounds the wait with CommonConstant.DEFAULT_TIMEOUT instead of letting the call
               // hang.
               val httpTransport = HttpTransportSE(URL, CommonConstant.DEFAULT_TIMEOUT)

               try {
                   // Blocks until the reply arrives. A network or timeout failure jumps to the
                   // outer catch and skips the parsing below.
                   httpTransport.call(SOAP_ACTION, envelope)

                   val resultString: Any = envelope.response
                   result = resultString.toString()
                   Log.i("UserId  ", "v = $OPERATION_NAME")
                   Log.i("#", "" + resultString)
                   try {
                       val jsonObject = JSONObject(result)
                       // The Header is compared without regard to case. On anything other than
                       // "Success", the Header text itself becomes the result and is later shown
                       // to the user.
                       Status = jsonObject.getString("Header")
                       if (Status.equals("Success", ignoreCase = true)) {
                           val array = jsonObject.getJSONArray("ResultArray")
                           if (listOfClientComplaintBean  != null) {
                               loaded.clear()
                               val length = array.length()
                               for (i in 0 until length) {
                                   // Each row is wrapped in its own try, so a row that fails to
                                   // build is skipped and the rest still load. For example, with
                                   // five rows where the third throws, four beans are loaded.
                                   try {
                                        loaded.add(SupportComplaintBean(array.getJSONObject(i)))

                                   } catch (e: Exception) {
                                       e.printStackTrace()
                                   }

                               }
                           }
                           // "200" is the success marker that sendresponse checks for.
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

               // Not cancelable, so the user cannot use the screen until onPostExecute dismisses
               // the dialog.
               dialog = ProgressDialog(this@SupportComplaintList)
               dialog!!.setMessage("Please Wait")
               dialog!!.setCancelable(false)
               dialog!!.show()
           }
           override fun onPostExecute(result: String) {
               super.onPostExecute(result)
               if (dialog!!.isShowing) {
                   dialog!!.dismiss()
               }
               // An empty result means the call itself failed. Here it leaves the list unchanged
               // and shows no message.
               if (result.isNotEmpty()) {
                   sendresponse(result)
               }
           }

           private fun sendresponse(result: String) {
               // onPostExecute has already dismissed the dialog, so this check only keeps a second
               // dismiss harmless.
               if (dialog!!.isShowing) {
                   dialog!!.dismiss()
               }

               if (result.equals("200", ignoreCase = true)) {
                   // The old rows are cleared first, so a reply with zero rows empties the screen
                   // instead of leaving stale complaints.
                   listOfClientComplaintBean.clear()
                   listOfClientComplaintBean.addAll(loaded)
                   initRecyclerView()
               } else {
                   showToast(result)
               }
           }
           override fun onProgressUpdate(vararg values: Void) {
               super.onProgressUpdate(*values)
           }
       }
   @SuppressLint("StaticFieldLeak")
   private inner class ActivateDeactivateClient(val userId:String,val typeid:String):AsyncTask<String, Void, String>(){
        private var dialog: ProgressDialog? = null
        private val SOAP_ACTION = "http://tempuri.org/UpdateActiveDeactiveFlag"
        private val OPERATION_NAME = "UpdateActiveDeactiveFlag"
        var result = ""
        var Status = ""
        override fun doInBackground(vararg p0: String?): String {
            val request = SoapObject(NAMESPACE, OPERATION_NAME)
            val uIdInfo = PropertyInfo()
            uIdInfo.setName("UId")
            uIdInfo.setValue(userId)
            uIdInfo.setType(String::class.java)
            request.addProperty(uIdInfo)
            val typeIdInfo = PropertyInfo()
            typeIdInfo.setName("TypeId")
            typeIdInfo.setValue(typeid)
            typeIdInfo.setType(String::class.java)
            request.addProperty(typeIdInfo)
            Log.i("UserId  ", "v = GetComplaintDetailsAgainstClientIdAndProductId")
            Log.i("UserId  ", "v = " + request.toString())
            val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
            envelope.dotNet = true
            envelope.setOutputSoapObject(request)
            val httpTransport = HttpTransportSE(URL, CommonConstant.DEFAULT_TIMEOUT)

            try {
                httpTransport.call(SOAP_ACTION, envelope)

                val resultString: Any = envelope.response
                result = resultString.toString()
                Log.i("UserId  ", "v = GetComplaintDetailsAgainstClientIdAndProductId")
                Log.i("#", "" + resultString)
                try {
                    val jsonObject = JSONObject(result)
                    Status = jsonObject.getString("Header")
                    if (Status.equals("Success", ignoreCase = true)) {
                        // "200" marks success for sendresponse, while any other Header is shown as
                        // a toast.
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

            dialog = ProgressDialog(this@SupportComplaintList)
            dialog!!.setMessage("Please Wait")
            dialog!!.setCancelable(false)
            dialog!!.show()
        }
        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }
            // Unlike the loading task, an empty result here shows a generic "Error" toast.
            if (result.isNotEmpty()) {
                sendresponse(result)
            } else
                showToast("Error")
        }

        private fun sendresponse(result: String) {
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }

            if (result.equals("200", ignoreCase = true)) {
                // Builds a fresh adapter over the existing rows. complaintType keeps its last
                // value, but no filter call is made here.
                initRecyclerView()
            } else {
                showToast(result)
            }
        }
        override fun onProgressUpdate(vararg values: Void) {
            super.onProgressUpdate(*values)
        }
    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val menuInflater = getMenuInflater()
        menuInflater.inflate(R.menu.menu_for_support, menu)
        val item = menu.findItem(R.id.status)
        // The comparison is case-sensitive, so only the exact string "True" gives "Deactivate". A
        // null or any other status gives "Activate".
        if(status.equals("True",false)){
            item.setTitle("Deactivate")
        }else{
            item.setTitle("Activate")
        }
        this.menu = menu
        return super.onCreateOptionsMenu(menu)
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if(id == R.id.logout) {
            logout()
            return true
        }
        if(id == R.id.status) {
            // The title flips at once, without waiting for the server's reply. The request is
            // skipped if userId is null.
            if(item.title =="Activate"){
                item.setTitle("Deactivate")
                if(userId!=null && myPreference != null){
                    ActivateDeactivateClient(userId!!,"3").execute()
                }
            }else{
                item.setTitle("Activate")
                if(userId!=null && myPreference != null){
                    ActivateDeactivateClient(userId!!,"3").execute()
                }
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }
    private fun logout() {
        if (myPreference != null) {
            // The preferences are cleared before Login starts. finish then removes this screen, so
            // Back does not return to it.
            myPreference!!.clear()
            val intent = Intent(activity, Login::class.java)
            showToast("!! Logout Successfully !!")
            startActivity(intent)
            finish()
        }
    }
    /**
     * Every call in this class passes its own message, so the default text is never shown.
     */
    internal fun showToast(s: String = "Hellow") {
        val t = Toast.makeText(activity, s, Toast.LENGTH_LONG)
        t.duration = Toast.LENGTH_LONG
        t.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
        t.show()
    }
    /**
     * Clears any error on the field as soon as its text changes, so a validation message
     * disappears once the user edits.
     */
    internal fun chechEdit(editText: EditText) {

        editText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                editText.error = null

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                           after: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                editText.error = null
            }
        })
    }
    private fun showListPopupWindow(anchor: View?, itemList: List<String>) {
        // The anchor must be an EditText, or this cast throws. A null anchor also throws here.
        val et = anchor as EditText

        // Dismiss any popup already showing
        if (popupWindow != null) {
            if (popupWindow!!.isShowing) {
                popupWindow!!.dismiss()
            }
        }
        // Any earlier popup is dismissed above, so at most one is visible. Each call then builds a
        // new popup over the given items.
        popupWindow = ListPopupWindow(this)

        // Set adapter
        val adapter = ListPopupWindowAdapter(this, itemList)
        popupWindow!!.setAnchorView(anchor)
        popupWindow!!.setAdapter(adapter)

        // Set item click listener
        popupWindow!!.setOnItemClickListener { _, _, position, _ ->

            val item = adapter.getItem(position)
            // A picked item replaces the field's text and closes the popup.
            et.setText(item)
            popupWindow!!.dismiss()
        }
        // Show popup
        popupWindow!!.show()
    }

    private fun setCustomeError(et: EditText, s: String) {
        val errIcon = resources.getDrawable(R.drawable.error_icon)
        // TextView.setError with a Drawable requires bounds already set, or the icon does not
        // draw. The icon is drawn at its natural size.
        errIcon.setBounds(0, 0, errIcon.intrinsicWidth, errIcon.intrinsicHeight)
        et.setError(s, errIcon)
    }

    private fun setCustomeError(et: AutoCompleteTextView, s: String) {
        val errIcon = resources.getDrawable(R.drawable.error_icon)
        errIcon.setBounds(0, 0, errIcon.intrinsicWidth, errIcon.intrinsicHeight)
        et.setError(s, errIcon)
    }

    /**
     * Suggestions appear after one typed character. Gaining focus opens the full drop-down at once
     * and clears any error shown on the field.
     */
    internal fun setAutoCompleteTextView(actv: AutoCompleteTextView, list: List<String>) {
        val adapter = ArrayAdapter(this, android.R.layout.select_dialog_item, list)
        actv.threshold = 1
        actv.setAdapter<ArrayAdapter<String>>(adapter)
        actv.setTextColor(Color.parseColor("#000000"))
        actv.setOnItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id ->
        })

        actv.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                actv.showDropDown()
                actv.error = null
            }
        }
    }
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
