/*
 * Represents a client's complaint ticket as eleven nullable strings, filled from server JSON, from
 * explicit values, or from only a product id and name. writeToParcel and the Parcel constructor
 * move the same strings through a Parcel in one fixed order, and that order is the only thing
 * tying each value to its field.
 */
package com.zenreno.bmssupport.beans

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class ClientComplaintBean() : Parcelable {

    var TicketNo: String? = null
    var clientUid: String? = null
    var ClientName: String? = null
    var productId: String? = null
    var productName: String? = null
    var Complaint: String? = null
    var Date: String? = null
    var Priority: String? = null
    var SupportId: String? = null
    var SupportName: String? = null
    var Remark: String? = null

    /**
     * Reads back in writeToParcel's order, TicketNo first and Remark last; any change to one list
     * must be made to the other.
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
     * Creates an object holding only productId and productName, with the other nine fields null.
     */
    constructor(productId: String, productName: String) : this() {
        this.productId = productId
        this.productName = productName
    }

    constructor(
        TicketNo: String,
        clientUid: String,
        ClientName: String,
        productId: String,
        productName: String,
        Complaint: String,
        Date: String,
        Priority: String,
        SupportId: String,
        SupportName: String,
        Remark: String
    ) : this() {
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
     * Values are assigned key by key until one is missing. getString then throws, the catch prints
     * the trace, and the rest stay null, so a response without "ClientId" yields only TicketNo.
     * clientUid is read from "ClientId" and Remark from "Status".
     */
    constructor(jsonObject: JSONObject) : this() {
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
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Lists every field as name=value after a fixed prefix, showing null fields as "null".
     */
    override fun toString(): String {
        return "ClientProductBean(TicketNo=$TicketNo, clientUid=$clientUid, ClientName=$ClientName, productId=$productId, productName=$productName, Complaint=$Complaint, Date=$Date, Priority=$Priority, SupportId=$SupportId, SupportName=$SupportName, Remark=$Remark)"
    }

    /**
     * Writes the fields with no keys or count, so the reader depends entirely on this sequence;
     * flags is not used.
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
     * Returns zero because the object holds only strings and no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Exposes the creator under the CREATOR name that Parcelable requires; createFromParcel
     * delegates to the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<ClientComplaintBean> {
        override fun createFromParcel(parcel: Parcel): ClientComplaintBean {
            return ClientComplaintBean(parcel)
        }

        override fun newArray(size: Int): Array<ClientComplaintBean?> {
            return arrayOfNulls(size)
        }
    }

}
