/*
 * Pairs an admin's id with a name and email so the three can be passed between Android components
 * as a Parcel. It has no JSON handling and no validation.
 */
package com.zenreno.bmssupport.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class AdminNameAndEmailBean implements Parcelable {

    /**
     * Package-private fields, so classes in this package can read them without the getters.
     */
    String uID;
    String adminName;
    String adminEmail;

    public AdminNameAndEmailBean(String uID, String adminName, String adminEmail) {
        this.uID = uID;
        this.adminName = adminName;
        this.adminEmail = adminEmail;
    }

    /**
     * Reads uID, adminName and adminEmail in the order writeToParcel writes them.
     */
    protected AdminNameAndEmailBean(Parcel in) {
        uID = in.readString();
        adminName = in.readString();
        adminEmail = in.readString();
    }

    public static final Creator<AdminNameAndEmailBean> CREATOR = new Creator<AdminNameAndEmailBean>() {
        @Override
        public AdminNameAndEmailBean createFromParcel(Parcel in) {
            return new AdminNameAndEmailBean(in);
        }

        @Override
        public AdminNameAndEmailBean[] newArray(int size) {
            return new AdminNameAndEmailBean[size];
        }
    };

    /**
     * Accessor names keep lower-case prefixes such as getuID and getadminName, so callers must use
     * these exact spellings.
     */
    public String getuID() {
        return uID;
    }

    public void setuID(String uID) {
        this.uID = uID;
    }

    public String getadminName() {
        return adminName;
    }

    public void setadminName(String adminName) {
        this.adminName = adminName;
    }

    public String getadminEmail() {
        return adminEmail;
    }

    public void setadminEmail(String adminEmail) {
        this.adminEmail = adminEmail;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor; null fields come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uID);
        dest.writeString(adminName);
        dest.writeString(adminEmail);
    }
}
