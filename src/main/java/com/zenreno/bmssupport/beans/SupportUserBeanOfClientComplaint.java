/*
 * Holds one client complaint as ten strings, built from a JSON object or rebuilt from an Android
 * Parcel. The JSON key ClientId fills uid, and Complaint, Date and Status add the complaint text,
 * its date and its state to the contact and product fields. writeToParcel and the Parcel
 * constructor share one field order, and CREATOR is the hook Android uses to read that order back.
 */
package com.zenreno.bmssupport.beans;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class SupportUserBeanOfClientComplaint implements Parcelable{

    private String uid;
    private String etName;
    private String etMobile;
    private String etMail;
    private String etDate;
    private String complaint;
    private String productId;
    private String productName;
    private String activeDeactiveFlag;
    /**
     * status and activeDeactiveFlag can be changed through setters after construction, while uid,
     * productId and productName cannot.
     */
    private String status;

    /**
     * Keys are read in the order below. A missing key throws, the exception is only printed, and
     * that field and all later ones stay null. So a record without "Date" keeps uid through
     * complaint and has null etDate, productId, productName, activeDeactiveFlag and status.
     */
    public SupportUserBeanOfClientComplaint(JSONObject object) {
        try {
            uid = object.getString("ClientId");
            etName = object.getString("Name");
            etMobile = object.getString("MobileNo");
            etMail = object.getString("EmailId");
            complaint = object.getString("Complaint");
            etDate = object.getString("Date");
            productId = object.getString("ProductId");
            productName = object.getString("ProductName");
            activeDeactiveFlag = object.getString("ActiveDeactiveFlag");
            status = object.getString("Status");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * complaint is read before etDate, unlike the field declaration order, because writeToParcel
     * writes it first; the two orders must stay identical.
     */
    protected SupportUserBeanOfClientComplaint(Parcel in) {
        uid = in.readString();
        etName = in.readString();
        etMobile = in.readString();
        etMail = in.readString();
        complaint = in.readString();
        etDate = in.readString();
        productId = in.readString();
        productName = in.readString();
        activeDeactiveFlag = in.readString();
        status = in.readString();
    }

    /**
     * Android finds this field by name when unparcelling; newArray only allocates a null-filled
     * array.
     */
    public static final Creator<SupportUserBeanOfClientComplaint> CREATOR = new Creator<SupportUserBeanOfClientComplaint>() {
        @Override
        public SupportUserBeanOfClientComplaint createFromParcel(Parcel in) {
            return new SupportUserBeanOfClientComplaint(in);
        }

        @Override
        public SupportUserBeanOfClientComplaint[] newArray(int size) {
            return new SupportUserBeanOfClientComplaint[size];
        }
    };

    public String getEtName() {
        return etName;
    }

    public String getEtMobile() {
        return etMobile;
    }

    public String getEtMail() {
        return etMail;
    }

    public String getEtDate() {
        return etDate;
    }

    public String getcomplaint() {
        return complaint;
    }


    public String getActiveDeactiveFlag() {
        return activeDeactiveFlag;
    }

    public void setActiveDeactiveFlag(String activeDeactiveFlag) {
        this.activeDeactiveFlag = activeDeactiveFlag;
    }

    public void setEtName(String etName) {
        this.etName = etName;
    }

    public void setEtMobile(String etMobile) {
        this.etMobile = etMobile;
    }

    public void setEtMail(String etMail) {
        this.etMail = etMail;
    }

    public void setEtDate(String etDate) {
        this.etDate = etDate;
    }

    public void setcomplaint(String complaint) {
        this.complaint = complaint;
    }


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all ten fields, including nulls, in the order the Parcel constructor reads them; the
     * flags argument is ignored.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(uid);
        parcel.writeString(etName);
        parcel.writeString(etMobile);
        parcel.writeString(etMail);
        parcel.writeString(complaint);
        parcel.writeString(etDate);
        parcel.writeString(productId);
        parcel.writeString(productName);
        parcel.writeString(activeDeactiveFlag);
        parcel.writeString(status);
    }

    public String getUid() {
        return uid;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    /**
     * The text starts with the label SupportUserBean, so log lines from this class are told apart
     * from the other bean only by the complaint, etDate and status entries.
     */
    @Override
    public String toString() {
        return "SupportUserBean{" +
                "uid='" + uid + '\'' +
                ", etName='" + etName + '\'' +
                ", etMobile='" + etMobile + '\'' +
                ", etMail='" + etMail + '\'' +
                ", complaint='" + complaint + '\'' +
                ", etDate='" + etDate + '\'' +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", activeDeactiveFlag='" + activeDeactiveFlag + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
