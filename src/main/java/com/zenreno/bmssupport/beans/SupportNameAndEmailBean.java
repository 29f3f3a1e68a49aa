/*
 * Carries a support user's id, name and email between Android components as a Parcel. The fields
 * are package-private and also have setters, so they can change after construction.
 */
package com.zenreno.bmssupport.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class SupportNameAndEmailBean implements Parcelable {
    String uID, supportName, supportEmail;

    /**
     * Stores the values as given, with no checks, so any of them may be null.
     */
    public SupportNameAndEmailBean(String uID, String supportName, String supportEmail) {
        this.uID = uID;
        this.supportName = supportName;
        this.supportEmail = supportEmail;
    }

    /**
     * Reads uID, name and email in the order writeToParcel writes them; change both together.
     */
    protected SupportNameAndEmailBean(Parcel in) {
        uID = in.readString();
        supportName = in.readString();
        supportEmail = in.readString();
    }

    public static final Creator<SupportNameAndEmailBean> CREATOR = new Creator<SupportNameAndEmailBean>() {
        @Override
        public SupportNameAndEmailBean createFromParcel(Parcel in) {
            return new SupportNameAndEmailBean(in);
        }

        @Override
        public SupportNameAndEmailBean[] newArray(int size) {
            return new SupportNameAndEmailBean[size];
        }
    };

    public String getuID() {
        return uID;
    }

    public void setuID(String uID) {
        this.uID = uID;
    }

    public String getSupportName() {
        return supportName;
    }

    public void setSupportName(String supportName) {
        this.supportName = supportName;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public void setSupportEmail(String supportEmail) {
        this.supportEmail = supportEmail;
    }

    /**
     * No file descriptors are carried, so this is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null values survive the round trip, since writeString and readString both allow null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uID);
        dest.writeString(supportName);
        dest.writeString(supportEmail);
    }
}
