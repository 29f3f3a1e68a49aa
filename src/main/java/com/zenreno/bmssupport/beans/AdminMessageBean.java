/*
 * Carries one message of a conversation as fourteen strings: sender and receiver contact details
 * plus an attached file id. It is built from a server JSON object, from a Parcel or directly from
 * its fields, and it is written back only to a Parcel. The fields are public and also wrapped by
 * getters and setters, so both access paths read the same state. Parcel writing and reading rely
 * on one shared field order.
 */
package com.zenreno.bmssupport.beans;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminMessageBean implements Parcelable {
    /**
     * Public fields can be changed directly, bypassing the setters; no check runs on either path.
     */
    public String conversationId;
    public String message;
    public String entryDate;
    /**
     * Sender and receiver are stored flat rather than as nested objects, so swapping the two roles
     * means swapping five fields each.
     */
    public String senderId;
    public String senderName;
    public String senderMobileNo;
    public String senderEmailId;
    public String senderTypeId;
    public String receiverId;
    public String receiverName;
    public String receiverMobileNo;
    public String receiverEmailId;
    public String receiverTypeId;
    public String fileId;


    /**
     * Argument order follows the parcel layout, with fileId last.
     */
    public AdminMessageBean(String conversationId, String message, String entryDate, String senderId,
                            String senderName, String senderMobileNo, String senderEmailId,
                            String senderTypeId, String receiverId, String receiverName,
                            String receiverMobileNo, String receiverEmailId, String receiverTypeId,
                            String fileId) {
        // All fourteen values are stored as given, with no null or format check.
        this.conversationId = conversationId;
        this.message = message;
        this.entryDate = entryDate;
        this.senderId = senderId;
        this.senderName = senderName;
        this.senderMobileNo = senderMobileNo;
        this.senderEmailId = senderEmailId;
        this.senderTypeId = senderTypeId;
        this.receiverId = receiverId;
        this.receiverName = receiverName;
        this.receiverMobileNo = receiverMobileNo;
        this.receiverEmailId = receiverEmailId;
        this.receiverTypeId = receiverTypeId;
        this.fileId = fileId;

    }

    /**
     * Android uses this to rebuild messages from a Parcel and to size arrays when a list of them
     * is unparceled.
     */
    public static final Creator<AdminMessageBean> CREATOR = new Creator<AdminMessageBean>() {
        @Override
        public AdminMessageBean createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which reads in writeToParcel order.
            return new AdminMessageBean(in);
        }

        @Override
        public AdminMessageBean[] newArray(int size) {
            // Returns an array of nulls of the requested size, which Android then fills.
            return new AdminMessageBean[size];
        }
    };

    /**
     * Reads exactly fourteen strings. The read order must equal the write order in writeToParcel,
     * or each value lands in a neighbouring field.
     */
    public AdminMessageBean(Parcel in) {
        conversationId = in.readString();
        message = in.readString();
        entryDate = in.readString();
        senderId = in.readString();
        senderName = in.readString();
        senderMobileNo = in.readString();
        senderEmailId = in.readString();
        senderTypeId = in.readString();
        receiverId = in.readString();
        receiverName = in.readString();
        receiverMobileNo = in.readString();
        receiverEmailId = in.readString();
        receiverTypeId = in.readString();
        fileId=in.readString();


    }


    /**
     * Only JSONException is caught. A missing key stops parsing at that field and leaves it and
     * all later fields null, so a message without SenderName keeps only the conversation id,
     * message, date and sender id. A null jsonObject is not caught and throws a
     * NullPointerException.
     */
    public AdminMessageBean(JSONObject jsonObject) {
        super();
        try {
            this.conversationId = jsonObject.getString("ConversationId");
            this.message = jsonObject.getString("Message");
            // entryDate is kept as the raw string from the JSON; no date parsing happens here.
            this.entryDate = jsonObject.getString("EntryDate");
            this.senderId = jsonObject.getString("SenderId");
            this.senderName = jsonObject.getString("SenderName");
            this.senderMobileNo = jsonObject.getString("SenderMobileNo");
            this.senderEmailId = jsonObject.getString("SenderEmailId");
            this.senderTypeId = jsonObject.getString("SenderTypeId");
            this.receiverId = jsonObject.getString("ReceiverId");
            this.receiverName = jsonObject.getString("ReceiverName");
            this.receiverMobileNo = jsonObject.getString("ReceiverMobileNo");
            this.receiverEmailId = jsonObject.getString("ReceiverEmailId");
            this.receiverTypeId = jsonObject.getString("ReceiverTypeId");
            // FileId is read last, so if only that key is absent, no other field is lost.
            this.fileId = jsonObject.getString("FileId");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the same value as the public fileId field.
     */
    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getEntryDate() {
        return entryDate;
    }

    public void setEntryDate(String entryDate) {
        this.entryDate = entryDate;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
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

    public String getSenderTypeId() {
        return senderTypeId;
    }

    public void setSenderTypeId(String senderTypeId) {
        this.senderTypeId = senderTypeId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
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

    public String getReceiverTypeId() {
        return receiverTypeId;
    }

    public void setReceiverTypeId(String receiverTypeId) {
        this.receiverTypeId = receiverTypeId;
    }

    /**
     * Zero, as the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Layout is conversation id, message and date, then sender id, name, mobile, email and type.
     * The same five follow for the receiver, and fileId comes last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString of a null field writes a marker that readString turns back into null, so
        // unset fields round-trip as null.
        dest.writeString(conversationId);
        dest.writeString(message);
        dest.writeString(entryDate);
        dest.writeString(senderId);
        dest.writeString(senderName);
        dest.writeString(senderMobileNo);
        dest.writeString(senderEmailId);
        dest.writeString(senderTypeId);
        dest.writeString(receiverId);
        dest.writeString(receiverName);
        dest.writeString(receiverMobileNo);
        dest.writeString(receiverEmailId);
        dest.writeString(receiverTypeId);
        dest.writeString(fileId);

    }
}
