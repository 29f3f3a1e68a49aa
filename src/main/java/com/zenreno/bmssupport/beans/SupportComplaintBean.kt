/*
 * Carries one support ticket's fields between JSON, screens and Android parcels. Objects are built
 * empty, from a product pair, from all eleven values, from a JSON object or from a Parcel.
 * writeToParcel and the Parcel constructor must move the same eleven strings in the same order,
 * and CREATOR is what Android calls to rebuild an instance from a parcel.
 */
package com.zenreno.bmssupport.beans

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class SupportComplaintBean : Parcelable {

    var TicketNo : String? = null
    var clientUid : String? = null
    var ClientName: String? = null
    var productId: String? = null
    var productName: String? = null
    var Complaint: String? = null
    var Date: String? = null
    var Priority: String? = null
    var SupportId: String? = null
    var SupportName: String? = null
    /**
     * Filled from the JSON key Status, not from a key named Remark.
     */
    var Remark: String? = null

    constructor()

    /**
     * Sets only the two product fields; every ticket field stays null.
     */
    constructor(productId: String,productName: String)  : this() {
        this.productId = productId
        this.productName = productName
    }

    constructor(
        TicketNo: String, clientUid: String, ClientName: String, productId: String,
        productName: String, Complaint: String,Date: String, Priority: String, SupportId: String,
        SupportName: String, Remark: String
    )
            : this() {
        this.TicketNo = TicketNo
        this.clientUid = clientUid
        this.ClientName = ClientName
        this.productId = productId
        this.productName = productName
        this.Complaint = Complaint
        this.Date = Date
        this.Priority = Priority
        this.SupportId = SupportId
        this.SupportName = SupportName
        this.Remark = Remark
    }

    /**
     * Reads the keys in the order shown, and the JSON key ClientId fills clientUid. The first
     * missing key throws, the exception is caught and printed, and parsing stops there, so earlier
     * fields keep their values and later ones stay null.
     */
    constructor(jsonObject: JSONObject) :this() {
        try {
            this.TicketNo = jsonObject.getString("TicketNo")
            this.clientUid = jsonObject.getString("ClientId")
            this.ClientName = jsonObject.getString("ClientName")
            this.productId = jsonObject.getString("ProductId")
            this.productName = jsonObject.getString("ProductName")
            this.Complaint = jsonObject.getString("Complaint")
            this.Date = jsonObject.getString("Date")
            this.Priority = jsonObject.getString("Priority")
            this.SupportId = jsonObject.getString("SupportId")
            this.SupportName = jsonObject.getString("SupportName")
            this.Remark = jsonObject.getString("Status")
        }
        catch(e: Exception) {
            e.printStackTrace()
        }
    }


    override fun toString(): String {
        return "ClientProductBean(TicketNo=$TicketNo, clientUid=$clientUid, ClientName=$ClientName, productId=$productId, productName=$productName, " +
                "Complaint=$Complaint, Date=$Date, Priority=$Priority, SupportId=$SupportId, SupportName=$SupportName, Remark=$Remark)"
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them; adding or moving a field
     * in one method but not the other shifts every later value into the wrong field.
     */
    constructor(parcel: Parcel) : this() {
        TicketNo = parcel.readString()
        clientUid = parcel.readString()
        ClientName = parcel.readString()
        productId = parcel.readString()
        productName = parcel.readString()
        Complaint = parcel.readString()
        Date = parcel.readString()
        Priority = parcel.readString()
        SupportId = parcel.readString()
        SupportName = parcel.readString()
        Remark = parcel.readString()
    }

    /**
     * A null field is written as a null string, and readString gives it back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(TicketNo)
        parcel.writeString(clientUid)
        parcel.writeString(ClientName)
        parcel.writeString(productId)
        parcel.writeString(productName)
        parcel.writeString(Complaint)
        parcel.writeString(Date)
        parcel.writeString(Priority)
        parcel.writeString(SupportId)
        parcel.writeString(SupportName)
        parcel.writeString(Remark)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SupportComplaintBean> {
        override fun createFromParcel(parcel: Parcel): SupportComplaintBean {
            return SupportComplaintBean(parcel)
        }

        /**
         * Android uses this to size arrays of this type, and every slot starts out null.
         */
        override fun newArray(size: Int): Array<SupportComplaintBean?> {
            return arrayOfNulls(size)
        }
    }
}
