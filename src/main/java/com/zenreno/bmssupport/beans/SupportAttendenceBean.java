/*
 * Holds one check-in and check-out attendance record for a support user, built from a server JSON
 * object and passed between Android components as a Parcel. Date-times and location values are
 * kept as the raw strings the server sent, with no parsing. The setters let callers change any of
 * the seven fields afterwards. The JSON constructor and the Parcel constructor are the only ways
 * to create one.
 */
package com.zenreno.bmssupport.beans;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class SupportAttendenceBean implements Parcelable {

    private String uId, checkInDateTime, checkOutDateTime, checkInLocationAccess, checkOutLocationAccess, checkInLocationName, checkOutLocationName;

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getCheckInDateTime() {
        return checkInDateTime;
    }

    public void setCheckInDateTime(String checkInDateTime) {
        this.checkInDateTime = checkInDateTime;
    }

    public String getCheckOutDateTime() {
        return checkOutDateTime;
    }

    public void setCheckOutDateTime(String checkOutDateTime) {
        this.checkOutDateTime = checkOutDateTime;
    }

    public String getCheckInLocationAccess() {
        return checkInLocationAccess;
    }

    public void setCheckInLocationAccess(String checkInLocationAccess) {
        this.checkInLocationAccess = checkInLocationAccess;
    }

    public String getCheckOutLocationAccess() {
        return checkOutLocationAccess;
    }

    public void setCheckOutLocationAccess(String checkOutLocationAccess) {
        this.checkOutLocationAccess = checkOutLocationAccess;
    }

    public String getCheckInLocationName() {
        return checkInLocationName;
    }

    public void setCheckInLocationName(String checkInLocationName) {
        this.checkInLocationName = checkInLocationName;
    }

    public String getCheckOutLocationName() {
        return checkOutLocationName;
    }

    public void setCheckOutLocationName(String checkOutLocationName) {
        this.checkOutLocationName = checkOutLocationName;
    }

    /**
     * Reads the seven strings in the same order writeToParcel writes them. The two must stay
     * aligned, since a swap would quietly exchange check-in and check-out values.
     */
    protected SupportAttendenceBean(Parcel in) {
        uId = in.readString();
        checkInDateTime = in.readString();
        checkOutDateTime = in.readString();
        checkInLocationAccess = in.readString();
        checkOutLocationAccess = in.readString();
        checkInLocationName = in.readString();
        checkOutLocationName = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel; newArray only allocates an array of
     * nulls.
     */
    public static final Creator<SupportAttendenceBean> CREATOR = new Creator<SupportAttendenceBean>() {
        @Override
        public SupportAttendenceBean createFromParcel(Parcel in) {
            return new SupportAttendenceBean(in);
        }

        @Override
        public SupportAttendenceBean[] newArray(int size) {
            return new SupportAttendenceBean[size];
        }
    };

    /**
     * Reads the keys in declaration order with getString, which throws on a missing key. The catch
     * only logs, so a record without CheckOutDateTime leaves that field and the four location
     * fields null, while uId and checkInDateTime are set.
     */
    public SupportAttendenceBean(JSONObject jsonObjectSuppotAttendence) {
        try {
            this.uId = jsonObjectSuppotAttendence.getString("UId");
            this.checkInDateTime = jsonObjectSuppotAttendence.getString("CheckInDateTime");
            this.checkOutDateTime = jsonObjectSuppotAttendence.getString("CheckOutDateTime");
            this.checkInLocationAccess = jsonObjectSuppotAttendence.getString("CheckInLocationAccess");
            this.checkOutLocationAccess = jsonObjectSuppotAttendence.getString("CheckOutLocationAccess");
            this.checkInLocationName = jsonObjectSuppotAttendence.getString("CheckInLocationName");
            this.checkOutLocationName = jsonObjectSuppotAttendence.getString("CheckOutLocationName");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 0 means the Parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all seven fields, nulls included, since writeString accepts null and readString
     * returns it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uId);
        dest.writeString(checkInDateTime);
        dest.writeString(checkOutDateTime);
        dest.writeString(checkInLocationAccess);
        dest.writeString(checkOutLocationAccess);
        dest.writeString(checkInLocationName);
        dest.writeString(checkOutLocationName);
    }

}
