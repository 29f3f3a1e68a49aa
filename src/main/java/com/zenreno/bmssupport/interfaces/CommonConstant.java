/*
 * Shared constants for the support app: SOAP endpoint and namespace settings, server response
 * codes, complaint status labels, and string keys used to pass values between components.
 */
package com.zenreno.bmssupport.interfaces;

public interface CommonConstant {



    int DEFAULT_TIMEOUT =  200000;


    String SOAP_BASE_ADDRESS = "https://support.service.example/SupportApp.asmx";

    /**
     * BASE_URL and WSDL_TARGET_NAMESPACE hold the same value as separate constants, so changing
     * one leaves the other as it is.
     */
    String BASE_URL = "http://tempuri.org/";

    String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";


    String PRODUCT_ID = "PRODUCT_ID";
    String PRODUCT_NAME = "PRODUCT_NAME";


    String USER_ID = "user_id";

    String TRUE = "True";
    String FALSE = "False";

    /**
     * These response codes are strings, so code checking them must compare the server's text with
     * equals rather than as numbers.
     */
    String RESPONSE_STATUS_SUCESS = "200";
    String RESPONSE_RECORD_NOT_FOUND = "201";
    String RESPONSE_UNKNOWN_ERROE = "202";
    String ERROR_OCCURED_FROM_SERVER = "Error";

    String Urgent = "Urgent";
    String Regular = "Regular";
    String STATUS = "STATUS";
    String STATUS_View = "View";
    String STATUS_Solved = "Solved";
    String STATUS_UnSolved = "UnSolved";
    int CHANGE_STATUS_SOLVE = 2;
    int CHANGE_STATUS_UNSOLVE = 3;
    String FROM_WHERE = "FROM_WHERE";
    String COMPLAINT_BEAN = "COMPLAINT_BEAN";
    String JSON_OBJECT_DATA = "JSON_OBJECT_DATA";
    String STOCK_EMPTY = "STOCK_EMPTY";
    String DIALOG_ALERT_TITLE = "Alert !";
    String MSG_ERROR = "Error";


    String USER_TYPE = "USER_TYPE";
    String USER_NAME = "USER_NAME";

    String USER_BEAN = "USER_BEAN";

}
