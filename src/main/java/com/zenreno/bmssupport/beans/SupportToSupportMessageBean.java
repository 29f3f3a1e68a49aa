/*
 * Holds one message between two support users, with both parties' id, name, mobile and email and
 * an entry date, all as strings. It is filled from a server JSON object or from a Parcel, and
 * written back to a Parcel in the same eleven-field order. getMessage and getSenderName trim on
 * read, while the stored and parceled values keep any surrounding whitespace.
 */
package com.zenreno.bmssupport.beans;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class SupportToSupportMessageBean implements Parcelable {
    /**
     * conversatnId is filled from the JSON key SupportConversatnId.
     */
    String conversatnId, message, receiverSupportId, receiverName, receiverMobileNo, receiverEmailId, senderSupportId, senderName, senderMobileNo, senderEmailId, entryDate;

    public SupportToSupportMessageBean(String conversatnId, String message, String receiverSupportId, String receiverName, String receiverMobileNo, String receiverEmailId, String senderSupportId, String senderName, String senderMobileNo, String senderEmailId, String entryDate) {
        this.conversatnId = conversatnId;
        this.message = message;
        this.receiverSupportId = receiverSupportId;
        this.receiverName = receiverName;
        this.receiverMobileNo = receiverMobileNo;
        this.receiverEmailId = receiverEmailId;
        this.senderSupportId = senderSupportId;
        this.senderName = senderName;
        this.senderMobileNo = senderMobileNo;
        this.senderEmailId = senderEmailId;
        this.entryDate = entryDate;
    }

    /**
     * Reads eleven strings in exactly the order writeToParcel writes them, so adding or moving a
     * field means changing both in step.
     */
    public SupportToSupportMessageBean(Parcel in) {
        conversatnId = in.readString();
        message = in.readString();
        receiverSupportId = in.readString();
        receiverName = in.readString();
        receiverMobileNo = in.readString();
        receiverEmailId = in.readString();
        senderSupportId = in.readString();
        senderName = in.readString();
        senderMobileNo = in.readString();
        senderEmailId = in.readString();
        entryDate = in.readString();
    }

    public static final Creator<SupportToSupportMessageBean> CREATOR = new Creator<SupportToSupportMessageBean>() {
        @Override
        public SupportToSupportMessageBean createFromParcel(Parcel in) {
            return new SupportToSupportMessageBean(in);
        }

        @Override
        public SupportToSupportMessageBean[] newArray(int size) {
            return new SupportToSupportMessageBean[size];
        }
    };

    /**
     * getString throws on the first missing key, and the catch only logs it, so that field and all
     * after it stay null. For example, a record without SenderName also leaves senderMobileNo,
     * senderEmailId and entryDate null, and getSenderName then throws a NullPointerException.
     */
    public SupportToSupportMessageBean(JSONObject jsonObject) {
        try {
            this.conversatnId = jsonObject.getString("SupportConversatnId");
            this.message = jsonObject.getString("Message");
            this.receiverSupportId = jsonObject.getString("ReceiverSupportId");
            this.receiverName = jsonObject.getString("ReceiverName");
            this.receiverMobileNo = jsonObject.getString("ReceiverMobileNo");
            this.receiverEmailId = jsonObject.getString("ReceiverEmailId");
            this.senderSupportId = jsonObject.getString("SenderSupportId");
            this.senderName = jsonObject.getString("SenderName");
            this.senderMobileNo = jsonObject.getString("SenderMobileNo");
            this.senderEmailId = jsonObject.getString("SenderEmailId");
            this.entryDate = jsonObject.getString("EntryDate");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getConversatnId() {
        return conversatnId;
    }

    public void setConversatnId(String conversatnId) {
        this.conversatnId = conversatnId;
    }

    /**
     * Trims leading and trailing whitespace when read, so '  hi \n' gives 'hi'. A null message
     * throws NullPointerException instead of returning null.
     */
    public String getMessage() {
        return message.trim();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getReceiverSupportId() {
        return receiverSupportId;
    }

    public void setReceiverSupportId(String receiverSupportId) {
        this.receiverSupportId = receiverSupportId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverMobileNo() {
        return receiverMobileNo;
    }

    public void setReceiverMobileNo(String receiverMobileNo) {
        this.receiverMobileNo = receiverMobileNo;
    }

    public String getReceiverEmailId() {
        return receiverEmailId;
    }

    public void setReceiverEmailId(String receiverEmailId) {
        this.receiverEmailId = receiverEmailId;
    }

    public String getSenderSupportId() {
        return senderSupportId;
    }

    public void setSenderSupportId(String senderSupportId) {
        this.senderSupportId = senderSupportId;
    }

    /**
     * Trimmed like getMessage, with the same NullPointerException when senderName is null. The
     * other name and contact getters return values unchanged.
     */
    public String getSenderName() {
        return senderName.trim();
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderMobileNo() {
        return senderMobileNo;
    }

    public void setSenderMobileNo(String senderMobileNo) {
        this.senderMobileNo = senderMobileNo;
    }

    public String getSenderEmailId() {
        return senderEmailId;
    }

    public void setSenderEmailId(String senderEmailId) {
        this.senderEmailId = senderEmailId;
    }

    public String getEntryDate() {
        return entryDate;
    }

    public void setEntryDate(String entryDate) {
        this.entryDate = entryDate;
    }

    /**
     * 0 means the Parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must match the Parcel constructor's order. Values are written untrimmed, so trimming happens
     * again after each round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(conversatnId);
        dest.writeString(message);
        dest.writeString(receiverSupportId);
        dest.writeString(receiverName);
        dest.writeString(receiverMobileNo);
        dest.writeString(receiverEmailId);
        dest.writeString(senderSupportId);
        dest.writeString(senderName);
        dest.writeString(senderMobileNo);
        dest.writeString(senderEmailId);
        dest.writeString(entryDate);
    }
}
