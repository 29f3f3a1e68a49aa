package com.zenreno.bmssupport.interfaces;

/**
 * Changing any value makes entries saved under the old key unreachable.
 */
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
    String USER_TYPE = "USER_TYPE";


}
