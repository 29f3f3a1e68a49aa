/*
 * Holds one support user's record as nine strings, filled either from a JSON object with keys such
 * as UId, Name and MobileNo or from an Android Parcel. writeToParcel and the Parcel constructor
 * share one fixed field order. CREATOR is what Android calls to rebuild an instance from that
 * order, so the bean can be passed through a Parcel.
 */
package com.zenreno.bmssupport.beans;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class SupportUserBean implements Parcelable{

    /**
     * uid, productId and productName have getters but no setters, so they are set only by the two
     * constructors.
     */
    private String uid;
    private String etName;
    private String etMobile;
    private String etMail;
    private String loginId;
    private String etPassword;
    private String productId;
    private String productName;
    private String activeDeactiveFlag;

    /**
     * Reads the keys in the order below. A missing key makes getString throw, and the catch only
     * prints the trace, so every field from that key onward stays null. For example, with no
     * "Password" key, uid through loginId are set while etPassword, productId, productName and
     * activeDeactiveFlag are null.
     */
    public SupportUserBean(JSONObject object) {
        try {
            uid = object.getString("UId");
            etName = object.getString("Name");
            etMobile = object.getString("MobileNo");
            etMail = object.getString("EmailId");
            loginId = object.getString("UserId");
            etPassword = object.getString("Password");
            productId = object.getString("ProductId");
            productName = object.getString("ProductName");
            activeDeactiveFlag = object.getString("ActiveDeactiveFlag");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads nine strings in exactly the order writeToParcel writes them. Reordering or adding a
     * field on one side only would shift every later value into the wrong field.
     */
    protected SupportUserBean(Parcel in) {

        uid = in.readString();
        etName = in.readString();
        etMobile = in.readString();
        etMail = in.readString();
        loginId = in.readString();
        etPassword = in.readString();
        productId = in.readString();
        productName = in.readString();
        activeDeactiveFlag = in.readString();
    }

    /**
     * Android looks up this static field by name to unparcel the class; newArray returns an array
     * of nulls of the requested size.
     */
    public static final Creator<SupportUserBean> CREATOR = new Creator<SupportUserBean>() {
        @Override
        public SupportUserBean createFromParcel(Parcel in) {
            return new SupportUserBean(in);
        }

        @Override
        public SupportUserBean[] newArray(int size) {
            return new SupportUserBean[size];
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

    public String getEtPassword() {
        return etPassword;
    }

    public String getLoginId() {
        return loginId;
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

    public void setEtPassword(String etPassword) {
        this.etPassword = etPassword;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not used. Every field, null or not, is written as a string in the
     * order the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(uid);
        parcel.writeString(etName);
        parcel.writeString(etMobile);
        parcel.writeString(etMail);
        parcel.writeString(loginId);
        parcel.writeString(etPassword);
        parcel.writeString(productId);
        parcel.writeString(productName);
        parcel.writeString(activeDeactiveFlag);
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

    @Override
    public String toString() {
        return "SupportUserBean{" +
                "uid='" + uid + '\'' +
                ", etName='" + etName + '\'' +
                ", etMobile='" + etMobile + '\'' +
                ", etMail='" + etMail + '\'' +
                ", loginId='" + loginId + '\'' +
                ", etPassword='" + etPassword + '\'' +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", activeDeactiveFlag='" + activeDeactiveFlag + '\'' +
                '}';
    }

}
