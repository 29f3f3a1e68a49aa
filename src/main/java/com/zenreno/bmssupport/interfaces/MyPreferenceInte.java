/*
 * Contract for stored user session data: the String constants name the keys values are kept under,
 * and the interface declares getter and setter pairs for the login flag, user details, mobile
 * number, support ids and FCM token, plus clear, which reports its outcome as a boolean.
 */
package com.zenreno.bmssupport.interfaces;

public interface MyPreferenceInte {

    String isLogin = "isLogin";
    String UId = "UId";
    String Name = "Name";
    String EmailId = "EmailId";
    String MOBILE_NUMBER = "MOBILE_NUMBER";
    String FCM_TOKEN_ID = "FCM_TOKEN_ID";
    String TypeId = "TypeId";
    String TypeName = "TypeName";
    String SUPPORT_IDS = "SUPPORT_IDS";
    /**
     * USER_TYPE has a key constant here but no matching accessor pair.
     */
    String USER_TYPE = "USER_TYPE";

    boolean isLogin();
    void setLogin(boolean isLogin);
    String getMOBILE_NUMBER();
    void setMOBILE_NUMBER(String mobileNumber);
    String getSUPPORT_IDS();
    void setSUPPORT_IDS(String supportIds);
    boolean clear();
    String getUId();
    void setUId(String uId);
    String getName();
    void setName(String name);
    String getEmailId();
    void setEmailId(String emailId);
    String getTypeId();
    void setTypeId(String typeId);
    String getTypeName();
    void setTypeName(String typeName);
    String getFCM_TOKEN_ID();
    void setFCM_TOKEN_ID(String fcmTokenId);

}
