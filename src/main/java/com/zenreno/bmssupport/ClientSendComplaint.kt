/*
 * Collects a client's complaint about one product and sends it to a SOAP service as a single JSON
 * string. The activity reads the client and product from its launching intent and shows them in
 * the form. An optional attachment is picked from a file chooser or the camera, and
 * onActivityResult stores it Base64-encoded in strAttachmentCoded and strAttachmentFileName. The
 * save click reads that state, plus the priority kept in validity by the radio group, and hands
 * the built JSON to the SaveComplaintDetails AsyncTask. That task closes the activity when the
 * server's Header says success, so an attachment must be chosen before saving for it to be sent.
 */
package com.zenreno.bmssupport

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.RadioGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.ListPopupWindow

import com.zenreno.bmssupport.adaptor.ListPopupWindowAdapter
import com.zenreno.bmssupport.database.MyPreference
import com.zenreno.bmssupport.interfaces.CommonConstant
import com.zenreno.bmssupport.uploading.FilePath
import com.zenreno.bmssupport.uploading.FileUtils
import com.zenreno.bmssupport.uploading.up_doc.MultipartUploadRequest
import com.zenreno.bmssupport.uploading.up_doc.UploadNotificationConfig

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.net.MalformedURLException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Random
import java.util.UUID

import kotlinx.android.synthetic.main.activity_client_send_complaint.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.PropertyInfo
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE

/**
 * Fields are set by the intent, by listeners and by onActivityResult, and are read later by the
 * save click and the upload helper, so they live on the activity rather than in locals.
 */
class ClientSendComplaint : AppCompatActivity() {
    var myPreference: MyPreference? = null
    val activity: Activity = this
    var productID: String?=null
    var userName: String?=null
    /**
     * validity starts as "Regular" and is sent unchanged as Priority unless the radio group
     * changes it.
     */
    var productName: String?=null; var userId: String?=null; var validity:String ="Regular";
    /**
     * Must differ from CAMERA_REQUEST_CODE (0) so onActivityResult can tell a chosen file from a
     * camera photo.
     */
    private val PICK_PDF_REQUEST = 1
    /**
     * An empty string means "no attachment"; the save click then sends an empty attachment array.
     */
    var strAttachmentCoded:String ="";
    private var strAttachmentFileName:String ="";
    val UPLOAD_URL ="http://tempuri.org/SaveComplaintDetails";
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_client_send_complaint)

        MyPreference(activity)
        // getStringExtra returns null for a missing extra, and these nulls flow into the form and
        // the request JSON.
        userId = intent.getStringExtra("user_id")
        userName =  intent.getStringExtra("USER_NAME")
        productID =  intent.getStringExtra("PRODUCT_ID")
        productName =  intent.getStringExtra("PRODUCT_NAME")

        // The popup only starts the camera or the file chooser; the chosen data comes back later
        // through onActivityResult.
        buttonChoose.setOnClickListener(object:View.OnClickListener {
            override fun onClick(view:View)
            {
                val popup =PopupMenu(this@ClientSendComplaint,this@ClientSendComplaint.buttonChoose);
                //inflating menu from xml resource
                popup.menuInflater.inflate(R.menu.popup_menu,popup.menu);

                //adding click listener
                popup.setOnMenuItemClickListener(object: PopupMenu.OnMenuItemClickListener {
                    override   fun onMenuItemClick( item:MenuItem) :Boolean{
                        when (item.itemId) {
                            R.id.menuCamera -> this@ClientSendComplaint.captureImage()
                            R.id.menuGallery -> this@ClientSendComplaint.getFile()
                        }
                        // Returning true for every item marks the click as handled, even for an id
                        // that matches neither branch.
                        return true
                    }
                });
                //displaying the popup
                popup.show();
            }
        });


        // Any id other than rdRegular sets "Urgent", including -1, which RadioGroup passes when
        // the check is cleared.
        rgComplaintType.setOnCheckedChangeListener(object :RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                    if (checkedId == rdRegular.id)
                    {
                        validity = "Regular";
                    }
                   else {
                        validity = "Urgent";
                    }
            }
        })

        etProductName.setText(productName)
        etUserName.setText(userName)
        btnSave.setOnClickListener(object:View.OnClickListener
        {
            override    fun onClick(view: View) {

                // Text shorter than 5 characters blocks saving: "abcd" (length 4) shows the toast
                // and field error, while "abcde" goes through. The text is not trimmed first.
                if(etComplaint.text.toString().length<5)
                {
                    this@ClientSendComplaint.showToast("Please select complaint")
                    this@ClientSendComplaint.setCustomeError( this@ClientSendComplaint.etComplaint, "enter")
                    return
                }
                // Any exception while building the JSON is only logged, and no request is started.
                try {

                    var jObj1: JSONObject? = null
                    jObj1 = JSONObject()
                    // With org.json, putting a null value removes the key, so a missing user_id
                    // extra leaves ClientId out of the object rather than sending null.
                    jObj1.put("ClientId",this@ClientSendComplaint.userId)
                    jObj1.put("ProductId",this@ClientSendComplaint.productID)
                    jObj1.put("Complaint",etComplaint.text.toString())
                    jObj1.put("Priority",this@ClientSendComplaint.validity)
                    var jObjattach: JSONObject? = null

                    val attachArray = JSONArray()
                    // At most one attachment is added, namely the latest one chosen, since each
                    // pick overwrites the same two fields.
                    if(strAttachmentCoded.length!=0) {

                        jObjattach = JSONObject()
                        jObjattach.put("File", strAttachmentCoded)
                        jObjattach.put("FileName", strAttachmentFileName)
                        attachArray.put(jObjattach)

                    }
                    var jsonObject: JSONObject? = null
                    jsonObject = JSONObject()
                    // Final shape:
                    // {"CommonComplaintDetails":{ClientId,ProductId,Complaint,Priority},"MComplaintDetails":[{File,FileName}]
                    // or []}.
                    jsonObject.put("CommonComplaintDetails", jObj1)

                    jsonObject.put("MComplaintDetails", attachArray)
                    // Each tap starts a new task; the non-cancelable progress dialog from
                    // onPreExecute stays up while the call runs.
                    SaveComplaintDetails(jsonObject).execute()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            }
        })
    }

    private var bitmap:Bitmap?=null
    /**
     * Request code for the camera intent, checked in onActivityResult.
     */
    val CAMERA_REQUEST_CODE = 0;

          internal   fun  captureImage() {
              val  takePicIntent =   Intent( MediaStore.ACTION_IMAGE_CAPTURE)

              // resolveActivity is null when no app can take a picture; nothing is started and the
              // user gets no message.
              if (takePicIntent.resolveActivity(getPackageManager()) != null) {
                  startActivityForResult(takePicIntent, CAMERA_REQUEST_CODE);
              }

          }

    internal fun getFile() {
        val intent =  Intent()
        intent.type = "*/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(
            Intent.createChooser(intent, "Select any file"),
            PICK_PDF_REQUEST
        )
    }
    /**
     * The default text is used only when the function is called with no argument; the toast is
     * centred vertically.
     */
    internal   fun  showToast(s: String? = "Hellow") {
        val toast =  Toast.makeText(this@ClientSendComplaint, s, Toast.LENGTH_LONG)
        toast.duration = Toast.LENGTH_LONG
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
        toast.show()
    }

    internal   fun  chechEdit(editText: EditText) {

        // Clears the field's error as soon as the user edits it, so a stale validation message
        // does not remain.
        editText.addTextChangedListener(object: TextWatcher {
            override fun  beforeTextChanged(s: CharSequence,  start:Int,  count:Int,  after:Int) {

            }

            override  fun  onTextChanged(s: CharSequence,  start:Int,  before:Int,  count:Int) {
                editText.setError(null)
            }

            override  fun afterTextChanged(s: Editable) {
                editText.setError(null)
            }
        })

    }

    internal var popupWindow: ListPopupWindow? = null
    private fun showListPopupWindow(
        anchor: View?,
        itemList: List<String>
    ) {
        // The anchor must be an EditText, or this cast throws; the chosen item is written into it.
        val et:EditText = anchor as EditText
        // Closes any popup already showing before a new one replaces it, so only one list is
        // visible.
        if (popupWindow != null && popupWindow!!.isShowing)
        {
            popupWindow!!.dismiss()
        }
        popupWindow =  ListPopupWindow(this)
        val adapter: ListPopupWindowAdapter =
            ListPopupWindowAdapter(this,itemList )

        popupWindow!!.setAnchorView(anchor)
        popupWindow!!.setAdapter(adapter)
        popupWindow!!.setOnItemClickListener(
            object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    val item: String = adapter.getItem(position);
                    et.setText(item)
                    popupWindow!!.dismiss()
                }
            })
        popupWindow!!.show()
    }

    /**
     * Drawables passed to setError need bounds already set, so the icon is sized to its intrinsic
     * width and height first.
     */
    private  fun setCustomeError(
        et: EditText,
        s: String
    ) {
        val errorIcon:Drawable =  resources.getDrawable(R.drawable.error_icon);
        errorIcon.setBounds(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight());
        et.setError(s,errorIcon );
    }

    /**
     * Same as the EditText overload, for AutoCompleteTextView fields.
     */
    private  fun setCustomeError(
        et: AutoCompleteTextView,
        s: String
    ) {
        val errorIcon =  resources.getDrawable(R.drawable.error_icon);
        errorIcon.setBounds(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight());
        et.setError(s,errorIcon );
    }

    /**
     * With a threshold of 1, suggestions appear after one typed character; gaining focus shows the
     * whole list at once and clears any error.
     */
    internal fun setAutoCompleteTextView(
        actv: AutoCompleteTextView,
        list: List<String>
    ) {
        //Create the Adapter
        val adapter:ArrayAdapter<String> =
        ArrayAdapter<String>(this, android.R.layout.select_dialog_item, list);
        //Specify the number of input characters from which the suggestions will be retrieved
        actv.setThreshold(1);
        //Set the view  token with the adapter
        actv.setAdapter(adapter);
        actv.setTextColor(Color.parseColor("#000000"))
        //add an item click handler that does nothing
        actv.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun  onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ){
            } });

        actv.onFocusChangeListener = object:View.OnFocusChangeListener {
            override   fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    actv.showDropDown();
                    actv.setError(null);
                }
            }
        };
    }

    /**
     * finish is called after the default back handling and ends this activity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
    /**
     * The picker opens on today's date; Calendar months are zero-based, so m = 0 is written as
     * "01" by the dd-MM-yyyy format.
     */
    internal fun getDate(editText: EditText) {
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        DatePickerDialog(
            this@ClientSendComplaint,
            DatePickerDialog.OnDateSetListener { view, y, m, d ->
                c.set(y, m, d)
                val sdf = SimpleDateFormat("dd-MM-yyyy", Locale("US"))
                editText.setText(sdf.format(c.time))
                editText.setError(null)
            },
            year,
            month,
            day
        ).show()
    }

    /**
     * The two request-code checks are independent; each reads its own extras and fills the same
     * attachment fields.
     */
    override fun onActivityResult(
        requestCode: Int, resultCode: Int, data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == PICK_PDF_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.data != null)
        {

            // Kept so uploadMultipart can choose between the file branch and the JSON-only branch.
            filePath = data.data

            val file:File = File(FileUtils.getRealPath(this,filePath))
            try {

                strAttachmentFileName = file.getName()
                //Showing the selected file name
                tvFileName.setText(strAttachmentFileName)
                // Reads the whole file into memory in 1024-byte chunks; read returns the byte
                // count n for each chunk and -1 at the end.
                var fis:FileInputStream = FileInputStream(file);
                var baos: ByteArrayOutputStream = ByteArrayOutputStream();

                var buf:ByteArray = ByteArray(1024)
               var n:Int = 0;
                while (fis.read(buf).also { n = it } != -1) {
                    baos.write(buf, 0, n)
                }
                fis.close()

                var encode:ByteArray = baos.toByteArray()
                // Base64.DEFAULT adds line breaks, and the text is about 4/3 of the raw size, so a
                // 3000-byte file gives roughly 4000 characters plus newlines.
                strAttachmentCoded = Base64.encodeToString(encode, Base64.DEFAULT);

            } catch (ex:Exception ) {
                // On a read failure, the name, the data and the label are all cleared, so a
                // half-read file is never sent.
                ex.printStackTrace()
                strAttachmentFileName = ""
                strAttachmentCoded = ""
                tvFileName.setText("")
                showToast(ex.toString())
            }
        }
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK && data!=null) {
            // Without an output URI, the camera app returns only a small thumbnail Bitmap under
            // the "data" extra.
            bitmap =  data.getExtras()?.get("data") as Bitmap
            this@ClientSendComplaint.imageSelected.setImageBitmap(bitmap); // display image

            var bos:ByteArrayOutputStream = ByteArrayOutputStream();
            // Quality 100 is the highest JPEG quality, so the photo is compressed as little as
            // possible.
            bitmap!!.compress(Bitmap.CompressFormat.JPEG,100,bos);
            var encode:ByteArray = bos.toByteArray()
            strAttachmentCoded = Base64.encodeToString(encode, Base64.DEFAULT);
            // The name joins two random numbers around userId: nextInt values 42 and 310 with
            // userId "7" give "IMG427310.jpg".
            strAttachmentFileName = "IMG" + Random().nextInt(1000) + userId + Random().nextInt(5000) + ".jpg"
        }
    }
    private var filePath: Uri? = null
    /**
     * With a stored filePath, it uploads that file under the "pdf" field with its name; without
     * one, it posts jsonArray as text. jsonArray is used only in the second branch.
     */
    @Throws(MalformedURLException::class)
    fun uploadMultipart( jsonArray:JSONArray) {
        if (filePath !=null) {
            var notificationConfig = UploadNotificationConfig()
            var uploadId = UUID.randomUUID().toString()
            var pdfFile = File(filePath!!.toString())
            var  fileName = pdfFile.name;
            var path = FilePath.getPath(this, filePath)
            // A null path from FilePath.getPath stops the upload and shows a toast asking the user
            // to move the file.
            if (path == null)
            {
                Toast.makeText(this@ClientSendComplaint, "Please move your .pdf file to internal storage and retry", Toast.LENGTH_LONG).show()
            }
            else {
                try {
                    MultipartUploadRequest(this, uploadId, UPLOAD_URL)
                        .addFileToUpload(path, "pdf") //Adding file
                        .addParameter("name", fileName) //Adding text parameter to the request
                        .setNotificationConfig(notificationConfig)
                        .setMaxRetries(2)
                        .startUpload() //Starting the upload
                } catch (exc: java.lang.Exception) {
                    Toast.makeText(this@ClientSendComplaint, exc.message, Toast.LENGTH_SHORT).show()
                }
            }
        }
        else
        {
            var notificationConfig = UploadNotificationConfig()
            var uploadId = UUID.randomUUID().toString()

                MultipartUploadRequest(this, uploadId, UPLOAD_URL)
                    .addParameter("jsonArray", jsonArray.toString()) //Adding text parameter to the request
                    .setNotificationConfig(notificationConfig)
                    .setMaxRetries(2)
                    .startUpload() //Starting the upload

        }
    }

    /**
     * The inner task keeps a reference to the activity so it can show the dialog and toasts and
     * call finish; the lint warning about that is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
  private  inner class SaveComplaintDetails(val jsonObject:JSONObject):AsyncTask<String,Void,String>() {
        private var dialog: ProgressDialog? = null

        private val SOAP_ACTION = "http://tempuri.org/SaveComplaintDetails"
        private val OPERATION_NAME = "SaveComplaintDetails"
        var result: String=""
        var Status: String = ""

        /**
         * Returns "200" when the reply's Header equals "Success" ignoring case, the Header text
         * for any other value, the raw reply when it is not JSON, and "" when the call itself
         * throws.
         */
        override fun doInBackground(vararg strings: String): String{
            val request =  SoapObject(
                "http://tempuri.org/",
                OPERATION_NAME
            )
            val pi1 =  PropertyInfo()

            // The service receives one string property, "JsonObject", holding the whole serialized
            // complaint.
            pi1.setName("JsonObject")
            pi1.setValue(jsonObject.toString());
            pi1.setType(String::class.java);
            request.addProperty(pi1);

            Log.i("UserId  ", "v = " + OPERATION_NAME)
            Log.i("UserId  ", "v = " + request.toString())
            val soapEnvelope =  SoapSerializationEnvelope(
                SoapEnvelope.VER11
            )
            // dotNet = true makes ksoap2 use the encoding that .NET ASMX services expect.
            soapEnvelope.dotNet = true
            soapEnvelope.setOutputSoapObject(request)
            val androidHttpTransport1 =  HttpTransportSE(
                "https://service.example/SupportApp.asmx"
                , CommonConstant.DEFAULT_TIMEOUT
            )
            try {
                androidHttpTransport1.call(SOAP_ACTION, soapEnvelope)
                val response = soapEnvelope.response
                result = response.toString()
                Log.i("UserId  ", "v = " + OPERATION_NAME)
                Log.i("#", response.toString())
                try {
                    val jobj = JSONObject(result)
                    // getString throws JSONException when Header is missing; result then keeps the
                    // raw reply text.
                    Status = jobj.getString("Header")
                    if (Status.equals("Success", ignoreCase = true)) {
                        result = "200";
                    } else result = Status
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            return result;
        }

        /**
         * Runs on the UI thread before doInBackground, so the dialog is showing before the network
         * call begins.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            dialog =  ProgressDialog(this@ClientSendComplaint)
            dialog!!.setMessage("Please Wait")
            dialog!!.setCancelable(false)
            dialog!!.show()
        }

        /**
         * An empty result, meaning the call failed, shows "Error"; any other value goes to
         * sendresponse.
         */
        override fun onPostExecute(s: String) {
            super.onPostExecute(s)
            if (dialog!!.isShowing)
                dialog!!.dismiss()
            if (s.length != 0)
                sendresponse(s)
            else {
                this@ClientSendComplaint.showToast("Error")
            }
        }

        /**
         * Passes through to the default, which does nothing; the task publishes no progress.
         */
        override fun onProgressUpdate(vararg values:Void) {
            super.onProgressUpdate(*values)
        }
        /**
         * The isShowing check keeps the dialog from being dismissed twice after onPostExecute.
         * "200" shows "Save" and closes the activity; for example, a Header of "Failed" is shown
         * as the toast and the form stays open.
         */
        private fun sendresponse(s: String) {
            if (dialog!!.isShowing)
                dialog!!.dismiss()

            if (s.equals("200", ignoreCase = true)) {
                this@ClientSendComplaint.showToast("Save");
                finish();
            }
            else {
                this@ClientSendComplaint.showToast(s);
            }
        }

    }
}
