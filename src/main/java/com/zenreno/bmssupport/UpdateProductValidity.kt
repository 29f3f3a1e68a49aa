/*
 * An Android screen that records whether a member's product has an expiry date and sends that
 * choice to a SOAP web service. onCreate reads the user and product from the launching intent,
 * fills two fields, and wires a radio group that sets validity to 0 (the date field is shown and a
 * date is required) or 1 (the date is hidden and set to the "00-00-0000" placeholder). Save checks
 * the date, builds a one-element JSON array and runs the inner AsyncTask. That task shows a
 * blocking progress dialog and posts the array as a string. It turns a "Success" header into
 * "200", and on that result closes the screen.
 */
package com.zenreno.bmssupport

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.graphics.Color
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.ListPopupWindow

import com.zenreno.bmssupport.adaptor.ListPopupWindowAdapter
import com.zenreno.bmssupport.interfaces.CommonConstant
import com.google.android.material.textfield.TextInputLayout

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.PropertyInfo
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE

class UpdateProductValidity : AppCompatActivity() {
    var userId: String? = null
    var userName: String? = null
    var productID: String? = null
    var productName: String? = null
    /**
     * 0 means a date is required and 1 means none; it is sent as the string "0" or "1" in
     * ValidityId. It starts at 0, so save demands a date until another radio button is chosen.
     */
    var validity:Int = 0
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_product_validity)
        // The extra keys differ in case ("user_id" against upper-case keys) and must match the
        // caller exactly. A missing extra leaves the field null, and Android's JSONObject.put with
        // a null value drops that key from the request.
        this.userId = intent.getStringExtra("user_id")
        this.userName = intent.getStringExtra("USER_NAME")
        this.productID = intent.getStringExtra("PRODUCT_ID")
        this.productName = intent.getStringExtra("PRODUCT_NAME")
        findViewById<EditText>(R.id.etName).setText(this.userName)
        findViewById<EditText>(R.id.etProductName).setText(this.productName)

        findViewById<RadioGroup>(R.id.rg).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(radioGroup: RadioGroup?, checkedId: Int) {
                // Only rbANC counts as the "date required" case; any other checked button falls to
                // the else branch.
                if (checkedId==   findViewById<RadioButton>(R.id.rbANC).id){
                    findViewById<EditText>(R.id.etExpDate).visibility = View.VISIBLE
                    findViewById<TextInputLayout>(R.id.tiDate).visibility = View.VISIBLE
                    validity=0
                }else{
                    validity=1
                    // This placeholder must match the literal tested on save, or switching back to
                    // rbANC would let the placeholder be sent as a real date.
                    findViewById<EditText>(R.id.etExpDate).setText("00-00-0000")
                    findViewById<EditText>(R.id.etExpDate).visibility= View.INVISIBLE
                    findViewById<TextInputLayout>(R.id.tiDate).visibility = View.INVISIBLE
                }
            }
        })
        findViewById<EditText>(R.id.etExpDate).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                getDate(findViewById<EditText>(R.id.etExpDate))
            }
        })
        findViewById<Button>(R.id.btnSave).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {

                // Blocks the save only when a date is required and the field still holds the
                // placeholder. For example, choosing the other button and then rbANC again leaves
                // "00-00-0000" with validity 0, so a toast and an error icon appear.
                if(validity  ==0 && findViewById<EditText>(R.id.etExpDate).text.toString() == "00-00-0000"){
                    showToast("Please select date")
                    setCustomeError(findViewById<EditText>(R.id.etExpDate),"enter")

                }else{
                    //Lanuch The function and send the data to server
                    try {
                        val jsonArray = JSONArray()
                        val jsonO = JSONObject()
                        jsonO.put("UId",userId)
                        jsonO.put("ProductId",productID)
                        jsonO.put("ExpDate",findViewById<EditText>(R.id.etExpDate).text.toString())
                        jsonO.put("ValidityId",""+validity)
                        jsonArray.put(jsonO)
                        // An AsyncTask instance can execute only once, so each click builds a new
                        // task holding its own array.
                        SaveValidProductDetailsAgainstMemberId(jsonArray).execute()
                    }catch (e:Exception){
                        e.printStackTrace()
                    }

                }
            }
        })

    }
    /**
     * Shows a long toast centred vertically; with no argument it shows the default text.
     */
    internal fun showToast(msg: String? = "Hellow") {
        val toast = Toast.makeText(
            applicationContext,
            msg, Toast.LENGTH_LONG
        )
//Set duration.
        toast.duration = Toast.LENGTH_LONG
//Center vertically.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
        toast.show()
    }

    /**
     * Clears any error on the field as soon as its text changes, so an error icon disappears once
     * the user edits.
     */
    internal fun chechEdit( et: EditText) {
        et.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                et.error = null
            }
            override fun afterTextChanged(editable: Editable) {
                et.error = null
            }
        })

    }

    internal var popupWindow: ListPopupWindow? = null


     /**
      * The anchor must be an EditText, because a null or other view makes the cast throw. Any
      * popup already showing is dismissed first, so only one list is open at a time. A tapped item
      * is written into the anchor and closes the popup.
      */
     private fun showListPopupWindow(anchor:View?, itemList:List<String>) {
         val viewAnchor = anchor as EditText

         if (popupWindow != null && popupWindow!!.isShowing) {
             popupWindow!!.dismiss()
         }

         popupWindow = ListPopupWindow(this)
         val adapter = ListPopupWindowAdapter(this, itemList)
         popupWindow!!.anchorView = anchor
         popupWindow!!.setAdapter(adapter)

         popupWindow!!.setOnItemClickListener { adapterView, view, i, l ->
             // Get selected item value
             val selectedVal: String = adapter.getItem(i) as String
             viewAnchor.setText(selectedVal)
             popupWindow!!.dismiss()
         }
         popupWindow!!.show()
     }

    /**
     * setError with a drawable needs the drawable's bounds already set, so the icon is sized to
     * its intrinsic dimensions first.
     */
    private fun setCustomeError(et: EditText, errorname: String){
        val myIcon = resources.getDrawable(R.drawable.error_icon)
        myIcon.setBounds(0, 0, myIcon.intrinsicWidth, myIcon.intrinsicHeight)
        et.setError(errorname,myIcon)
    }
    private fun setCustomeError(et: AutoCompleteTextView, errorname: String){
        val myIcon = resources.getDrawable(R.drawable.error_icon)
        myIcon.setBounds(0, 0, myIcon.intrinsicWidth, myIcon.intrinsicHeight)
        et.setError(errorname,myIcon)
    }
    /**
     * A threshold of 1 shows suggestions after one typed character, and gaining focus opens the
     * full list and clears any error. The item click listener does nothing, so selection only
     * fills in the text.
     */
    internal fun setAutoCompleteTextView(actv: AutoCompleteTextView, list: List<String>) {
        val adapter = ArrayAdapter<String?>( this,
            android.R.layout.select_dialog_item, list)
        actv.threshold = 1
        actv.setAdapter(adapter)
        actv.setTextColor(Color.parseColor("#000000"))
        actv.onItemClickListener = object : AdapterView.OnItemClickListener{
            override fun onItemClick(
                p0: AdapterView<*>?,
                p1: View?,
                p2: Int,
                p3: Long
            ) {
            }
        }
        actv.onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus){
                    actv.showDropDown()
                    actv.setError(null)
                }
            }
        }


    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
    /**
     * The picker opens on today's date. Both Calendar and DatePickerDialog use zero-based months,
     * so monthOfYear goes into c.set unchanged. For example, day 5 with monthOfYear 2 is written
     * as "05-03-" followed by the four-digit year. Picking a date also clears the error set on
     * save.
     */
    internal fun getDate(et: EditText) {
        // Get Current Date
        val c = Calendar.getInstance()
        val mYear = c.get(Calendar.YEAR)
        val mMonth = c.get(Calendar.MONTH)
        val mDay = c.get(Calendar.DAY_OF_MONTH)

        val datePickerDialog = DatePickerDialog(this,
            { view, year, monthOfYear, dayOfMonth ->
                c.set(year, monthOfYear, dayOfMonth)

                val myFormat = "dd-MM-yyyy"
                val sdf = SimpleDateFormat(myFormat, Locale("US"))
                et.setText("" + sdf.format(c.getTime()))
                et.setError(null)
            }, mYear, mMonth, mDay
        )
        datePickerDialog.show()

    }
    /**
     * As an inner class, the task holds the activity so it can show toasts and call finish when it
     * completes.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class SaveValidProductDetailsAgainstMemberId (val jsonArray: JSONArray) :
        AsyncTask<String, Void, String>() {
        private val SOAP_ACTION = "http://tempuri.org/SaveValidProductDetailsAgainstMemberId"
        private val OPERATION_NAME = "SaveValidProductDetailsAgainstMemberId"

        private val WSDL_TARGET_NAMESPACE = "http://tempuri.org/"
        private val SOAP_ADDRESS = "https://api.example/SupportApp.asmx"

        private var dialog: ProgressDialog? = null
        /**
         * result starts empty. If the SOAP call throws before it is set, doInBackground returns
         * "", which onPostExecute reports as "Error".
         */
        var Status = ""
        var result = ""
        override fun doInBackground(vararg params: String): String {
            val request: SoapObject = SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME)

            val propInfo = PropertyInfo()
            propInfo.name = "JsonArray"
            propInfo.value = jsonArray.toString()
            propInfo.type = String::class.java
            request.addProperty(propInfo)
            Log.i("UserId  ", "v = $OPERATION_NAME")
            Log.i("UserId  ", "v = $request")
            val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
            // Selects ksoap2's .NET-style serialization, matching the .asmx endpoint it posts to.
            envelope.dotNet = true
            envelope.setOutputSoapObject(request)
            val transport = HttpTransportSE(SOAP_ADDRESS, CommonConstant.DEFAULT_TIMEOUT)
            try {
                transport.call(SOAP_ACTION, envelope)
                val response = envelope.response
                // The reply is read as text and parsed as JSON. If the Header is "Success" in any
                // letter case, the result becomes "200"; any other header is returned as is; a
                // non-JSON reply keeps its raw text. For example, {"Header":"Failed"} yields
                // "Failed", which sendresponse shows as "Error".
                result = response.toString()
                Log.i("UserId  ", "v = $OPERATION_NAME")
                Log.i("#", response.toString())
                try {
                    val jsonObject1 = JSONObject(result)
                    Status = jsonObject1.getString("Header")
                    result = if (Status.equals("Success", ignoreCase = true)) "200" else Status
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
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            dialog = ProgressDialog(this@UpdateProductValidity)
            dialog!!.setMessage("Please Wait")
            dialog!!.setCancelable(false)
            dialog!!.show()
        }



        override fun onPostExecute(s: String) {
            super.onPostExecute(s)
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }
            // Any non-empty result, even raw text, goes to sendresponse, which decides between
            // success and error.
            if (s.isNotEmpty()) {
                sendresponse(s)
            } else {
                showToast("Error")
            }


        }
        private fun sendresponse(result: String) {
            // This repeats the dismissal from onPostExecute; the isShowing check makes the second
            // call do nothing.
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }
            if (result.equals("200", ignoreCase = true)) {
                showToast("Save")
               // The screen closes only on "200"; on any other result it stays open, so the user
               // can save again.
               finish()
            } else {
                showToast("Error")

            }
        }

        override fun onProgressUpdate(vararg values: Void?) {
            super.onProgressUpdate(*values)
        }
    }
}
