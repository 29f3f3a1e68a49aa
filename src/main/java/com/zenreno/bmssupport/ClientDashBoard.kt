/*
 * Shows a signed-in client's products after first asking a SOAP service whether the account is
 * active. onCreate starts CheckisUserValidate, whose result string and the shared userStatus field
 * decide whether to load products, log out, or show the server's message. On success
 * GetProductListAgainstTypeIdForClient refills listOfClientProductBean on a background thread, and
 * only afterwards does initRecyclerView bind an adapter and search box to that list. Each SOAP
 * task shows a blocking progress dialog in onPreExecute and dismisses it when its result arrives
 * on the main thread. Helpers for field errors, pick lists and auto-complete are kept on the
 * activity for its form fields.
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
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.ListPopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import com.zenreno.bmssupport.adaptor.ClientProductListAdapter
import com.zenreno.bmssupport.adaptor.ListPopupWindowAdapter
import com.zenreno.bmssupport.beans.ClientProductBean
import com.zenreno.bmssupport.database.MyPreference
import com.zenreno.bmssupport.interfaces.CommonConstant
import kotlinx.android.synthetic.main.activity_client_dash_board.*
import org.json.JSONException
import org.json.JSONObject
import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.PropertyInfo
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE

class ClientDashBoard : AppCompatActivity() {

    /**
     * Shared by the product task, which fills it, and the adapter, which is built on this same
     * list only after that task succeeds.
     */
    val listOfClientProductBean = ArrayList<ClientProductBean>()
    val activity: Activity = this@ClientDashBoard
    /**
     * Holds at most one popup; showListPopupWindow dismisses any showing one before replacing it.
     */
    internal var popupWindow: ListPopupWindow? = null
    var myPreference: MyPreference? = null
    /**
     * Set in the background by CheckisUserValidate from the service's ResultArray and read in its
     * sendresponse; it stays empty when the reply's Header is not Success.
     */
    var userStatus = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_client_dash_board)

        myPreference = MyPreference(activity)
        // Products are never fetched here directly; they load only once the validation task
        // reports the account as active.
        myPreference?.let { CheckisUserValidate(it).execute() }

    }


    /**
     * Runs only from the product task's success path, so the list is already filled when the
     * adapter is created. The parameter is not used in the body.
     */
    internal fun initRecyclerView(myPreference: MyPreference) {
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        var productListAdapter = ClientProductListAdapter(activity, this@ClientDashBoard, listOfClientProductBean)
        recyclerView.adapter = productListAdapter

        // Every finished edit reruns the adapter's filter with the full current text, so clearing
        // the box passes an empty query to the filter.
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                productListAdapter.filter.filter(s)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // The add button and the suggestion menu item open the same screen.
        ivAdd.setOnClickListener {
            val intent = Intent(this@ClientDashBoard, SuggestionActivity::class.java)
            startActivity(intent)
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_for_client, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Items not matched here fall through to the superclass, which returns false for unhandled
     * ids.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.logout -> {
                logout()
                return true
            }
            R.id.suggestion -> {
                val intent = Intent(this@ClientDashBoard, SuggestionActivity::class.java)
                startActivity(intent)
                return true

            }
            R.id.aboutus -> {
                val webpage = Uri.parse("http://www.vendor.example/about.html")
                val i = Intent(Intent.ACTION_VIEW, webpage)
                startActivity(i)
                return true

            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun logout() {
        // Clears all stored preferences, not just the session values, before returning to the
        // login screen.
        MyPreference(activity).clear()
        val intent = Intent(activity, Login::class.java)
        showToast("!! Logout Successfully !!")
        startActivity(intent)
        // Finishing stops Back from returning to the dashboard after logout.
        finish()
    }

    /**
     * Fetches the products for the stored UId and refills the shared list. Its result string is
     * "200" on success, the server's Header text on any other reply, or empty on a parse or
     * transport error.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class GetProductListAgainstTypeIdForClient constructor(val myPreference: MyPreference) : AsyncTask<String, Void, String>() {
        private val SOAP_ACTION = "http://tempuri.org/GetProductListAgainstUId"
        private val OPERATION_NAME = "GetProductListAgainstUId"
        private var dialog: ProgressDialog? = null
        /**
         * Starts empty and stays empty if the SOAP call throws, which onPostExecute turns into an
         * "Error" toast.
         */
        var result = ""
        var Status = ""

        override fun onPreExecute() {
            super.onPreExecute()
            dialog = ProgressDialog(this@ClientDashBoard)
            dialog!!.setMessage("Please Wait")
            dialog!!.setCancelable(false)
            dialog!!.show()
        }

        override fun doInBackground(vararg strings: String): String {
            val request = SoapObject("http://tempuri.org/", OPERATION_NAME)

            val pi = PropertyInfo()
            pi.name ="UId"
            pi.value = myPreference.uId
            pi.type = String::class.java
            request.addProperty(pi)
            Log.i("UserId  ", "v = GetProductListAgainstUId")
            Log.i("UserId  ", "v = ")
            val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
            // ksoap2 flag that makes the envelope match a .NET (.asmx) service.
            envelope.dotNet = true
            envelope.setOutputSoapObject(request)
            val androidHttpTransport = HttpTransportSE("https://support.example/SupportApp.asmx", CommonConstant.DEFAULT_TIMEOUT)
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope)
                val result1 = envelope.response
                result = result1.toString()
                Log.i("UserId  ", "v = GetProductListAgainstTypeIdForClient")
                Log.i("#", result1.toString())
                try {
                    // The SOAP response is a JSON string with a Header status and a ResultArray
                    // payload.
                    val returnEnvelope = JSONObject(result)
                    Status = returnEnvelope.getString("Header")
                    if (Status.equals("Success", ignoreCase = true)) {
                        val productListArray = returnEnvelope.getJSONArray("ResultArray")
                        if (listOfClientProductBean != null) {
                            // Clearing first keeps a repeated fetch from appending duplicates to
                            // earlier results.
                            listOfClientProductBean.clear()
                            for (i in 0 until productListArray.length()) {
                                // Each item is parsed on its own, so one bad entry is skipped
                                // rather than aborting the rest. For example, 5 entries with 1
                                // failing leave 4 rows and still report "200".
                                try {
                                    listOfClientProductBean.add(ClientProductBean(productListArray.getJSONObject(i)))
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }

                        }
                        // Replaces the raw reply with a status code that sendresponse checks; a
                        // Header other than Success is passed on as the message to show.
                        result = "200"
                    } else {
                        result = Status
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                    // Malformed JSON, or a missing Header or ResultArray, is reported as an empty
                    // result.
                    result = ""
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

            return result
        }

        override fun onProgressUpdate(vararg values: Void) {
            super.onProgressUpdate(*values)

        }

        /**
         * Runs on the main thread after doInBackground, so the list is fully populated before any
         * UI uses it.
         */
        override fun onPostExecute(s: String) {
            super.onPostExecute(s)
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }

            // Empty means a transport or JSON failure; any other string goes on to sendresponse.
            if (!s.isEmpty()) {
                sendresponse(s)
            } else {
                showToast("Error")
            }
        }

        /**
         * Only "200" builds the list view; anything else is shown to the user as the server's
         * status text.
         */
        private fun sendresponse(s: String) {
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }

            if (s.equals("200", ignoreCase = true)) {
                initRecyclerView(myPreference)

            } else {
                showToast(s)
            }
        }
    }

    /**
     * The toast is centred vertically and kept on screen for the long duration.
     */
    internal fun showToast(s: String = "Hellow") {
        val tost = Toast.makeText(activity, s, Toast.LENGTH_LONG)
        tost.duration = Toast.LENGTH_LONG
        tost.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
        tost.show()
    }

    /**
     * Clears an error mark as soon as the user types into the field.
     */
    internal fun chechEdit(editText: EditText) {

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
     * The anchor must be an EditText, since the cast fails otherwise; picking a row writes that
     * value into the field and closes the popup.
     */
    private fun showListPopupWindow(anchor: View?, itemList: List<String>) {
        val editText = anchor as EditText
        if (popupWindow != null)
            if (popupWindow!!.isShowing) {
                popupWindow!!.dismiss()
            }
        popupWindow = ListPopupWindow(this)
        val listPopupWindowAdapter = ListPopupWindowAdapter(this, itemList)
        popupWindow!!.anchorView = anchor
        popupWindow!!.setAdapter(listPopupWindowAdapter)
        // The selected value comes from the adapter by position, so itemList order decides what is
        // written.
        popupWindow!!.setOnItemClickListener { adapterView, view, pos, id ->
            val selectedValue = listPopupWindowAdapter.getItem(pos)
            editText.setText(selectedValue)
            popupWindow!!.dismiss()
        }
        popupWindow!!.show()
    }

    /**
     * Shows the message with an error icon; the bounds must be set or the drawable would have no
     * size when drawn.
     */
    private fun setCustomeError(et: EditText, s: String) {
        val errorIcon = this@ClientDashBoard.resources.getDrawable(R.drawable.error_icon)

        errorIcon.setBounds(0, 0, errorIcon.intrinsicWidth, errorIcon.intrinsicHeight)
        et.setError(s, errorIcon)
    }

    /**
     * Same as the EditText overload, for auto-complete fields.
     */
    private fun setCustomeError(et: AutoCompleteTextView, s: String) {
        val errorIcon = this@ClientDashBoard.resources.getDrawable(R.drawable.error_icon)

        errorIcon.setBounds(0, 0, errorIcon.intrinsicWidth, errorIcon.intrinsicHeight)
        et.setError(s, errorIcon)
    }

    /**
     * With threshold 1, suggestions appear from the first typed character, and gaining focus opens
     * the drop-down even before typing.
     */
    internal fun setAutoCompleteTextView(actv: AutoCompleteTextView, list: List<String>) {

        val adapter = ArrayAdapter<String>(this@ClientDashBoard,
                android.R.layout.select_dialog_item, list)
        actv.threshold = 1//will start working from first character
        actv.setAdapter(adapter)//setting the adapter data into the AutoCompleteTextView
        actv.setTextColor(Color.parseColor("#000000"))
        // The click listener does nothing extra, so choosing an item only fills in the text.
        actv.onItemClickListener = AdapterView.OnItemClickListener { _, _, _, _ -> }
        actv.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                actv.showDropDown()
            }
        }

    }

    /**
     * Asks for confirmation instead of leaving at once; the dialog can't be cancelled by touching
     * outside it or by Back.
     */
    override fun onBackPressed() {
        val adb = AlertDialog.Builder(this)
        adb.setTitle("Really Exit!")
        adb.setMessage("You want to exit.")
        // Sends the user to the home screen and finishes every activity in this task.
        adb.setPositiveButton("Yes") { _, _ ->
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_HOME)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finishAffinity()
            super.onBackPressed()

        }
        adb.setNegativeButton("No") { dialog, _ -> dialog.dismiss() }
        val dialogInterface = adb.create()
        dialogInterface.setCancelable(false)
        dialogInterface.show()

        // Buttons exist only after show(), so they are coloured here rather than on the builder.
        val alertbtn1 = dialogInterface.getButton(AlertDialog.BUTTON_POSITIVE)
        val alertbtn2 = dialogInterface.getButton(AlertDialog.BUTTON_NEGATIVE)

        alertbtn1.setTextColor(Color.parseColor("#FF0B8B42"))
        alertbtn2.setTextColor(Color.parseColor("#FF1B5AAC"))


    }

    // Checks whether the account is active before loading its products
    @SuppressLint("StaticFieldLeak")
    private inner class CheckisUserValidate constructor(val myPreference: MyPreference) : AsyncTask<String, Void, String>() {
        private val SOAP_ACTION = "http://tempuri.org/GetActiveDeactiveFlag"
        private val OPERATION_NAME = "GetActiveDeactiveFlag"
        private var dialog: ProgressDialog? = null
        var result = ""
        var Status = ""
        /**
         * Sent as the TypeId parameter alongside the stored UId.
         */
        var typeID = "3"


        override fun onPreExecute() {
            super.onPreExecute()
            dialog = ProgressDialog(this@ClientDashBoard)
            dialog!!.setMessage("Please Wait")
            dialog!!.setCancelable(false)
            dialog!!.show()

        }

        /**
         * Returns "200" when the Header is Success, the Header text otherwise, and empty on a
         * parse or transport error. On success the active flag itself is stored in userStatus, not
         * in the result.
         */
        override fun doInBackground(vararg strings: String): String {
            val request = SoapObject("http://tempuri.org/", OPERATION_NAME)
            var pi = PropertyInfo()
            pi.name = "UId"
            pi.value = myPreference.uId
            pi.type = String::class.java
            request.addProperty(pi)
            pi = PropertyInfo()
            pi.name = "TypeId"
            pi.value = typeID
            pi.type = String::class.java
            request.addProperty(pi)

            val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
            envelope.dotNet = true

            envelope.setOutputSoapObject(request)
            val androidHttpTransport = HttpTransportSE("https://support.example/SupportApp.asmx", CommonConstant.DEFAULT_TIMEOUT)
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope)
                val result1 = envelope.response
                result = result1.toString()
                try {
                    val returnEnvelope = JSONObject(result)
                    Status = returnEnvelope.getString("Header")
                    if (Status.equals("Success", ignoreCase = true)) {
                        // Reads ResultArray as a plain string here; sendresponse expects "True" or
                        // "False".
                        userStatus = returnEnvelope.getString("ResultArray")
                        result = "200"
                    } else {
                        result = Status
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                    // A JSON error resets the result to empty, so onPostExecute shows "Error" and
                    // products are not loaded.
                    result = ""
                }

            } catch (e: Exception) {
                // On a transport failure, result keeps its empty initial value, since it is only
                // reassigned after a successful call.
                e.printStackTrace()
            }

            return result
        }

        override fun onProgressUpdate(vararg values: Void) {
            super.onProgressUpdate(*values)

        }

        /**
         * Dismisses the progress dialog before any next step, so the product task's dialog does
         * not stack on this one.
         */
        override fun onPostExecute(s: String) {
            super.onPostExecute(s)
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }
            if (s.isNotEmpty()) {
                sendresponse(s)
            } else {
                showToast("Error")
            }
        }

        /**
         * Branches on userStatus, not on s. For example, Header "Success" with ResultArray "False"
         * gives s = "200" and userStatus "False", which logs out. A failed Header leaves
         * userStatus empty, so its text is toasted.
         */
        private fun sendresponse(s: String) {
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }
            if (userStatus.equals("True", ignoreCase = true)) {
                GetProductListAgainstTypeIdForClient(myPreference).execute()

            } else if (userStatus.equals("False", ignoreCase = true)) {
               logout()
            } else {
                showToast(s)
            }
        }
    }
}
