/*
 * Holds one client user record that moves three ways: it is parsed from a server JSON object, sent
 * back as nested registration JSON, and passed between components as a Parcel. It has the same
 * shape as the admin user bean but lacks the active flag and pending count, so its JSON and Parcel
 * layouts are one field shorter. The JSON constructor sets uid, the contact fields and the type
 * fields. The field constructor sets the registration fields that getJSONObject reads.
 */
package com.zenreno.bmssupport.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminClientUserBean implements Parcelable {

    private String uid;
    private String etName;
    private String etMobile;
    private String etMail;
    private String etPassword;
    private String etTypeId;
    private String etTypeName;
    private String loginId;
    private List<ClientProductBean> listOfProducts;


    /**
     * Reads eight strings in the same order writeToParcel writes them. listOfProducts is not
     * carried, so it is null after unparceling.
     */
    protected AdminClientUserBean(Parcel in) {
        uid = in.readString();
        etName = in.readString();
        etMobile = in.readString();
        etMail = in.readString();
        etPassword = in.readString();
        etTypeId = in.readString();
        etTypeName = in.readString();
        loginId = in.readString();
    }


    /**
     * uid stays null on this path, and etTypeName stays null until setEtTypeName is called.
     */
    public AdminClientUserBean(String etName, String etMobile, String etMail, String etPassword,
                               String etTypeId,List<ClientProductBean> listOfProducts,
                              String loginId) {
        super();
        this.etName = etName;
        this.etMobile = etMobile;
        this.etMail = etMail;
        this.etPassword = etPassword;
        this.etTypeId = etTypeId;
        this.listOfProducts = listOfProducts;
        this.loginId = loginId;
    }

    /**
     * A missing key throws at that getString, and the catch leaves that field and every later one
     * null. For example, with no EmailId, TypeId and TypeName stay unset too.
     */
    public AdminClientUserBean(JSONObject jsonObject) {
        super();
        try {
            this.uid = jsonObject.getString("UId");
            this.etName = jsonObject.getString("Name");
            this.etMobile= jsonObject.getString("MobileNo");
            this.etMail = jsonObject.getString("EmailId");
            this.etTypeId = jsonObject.getString("TypeId");
            this.etTypeName = jsonObject.getString("TypeName");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static final Creator<AdminClientUserBean> CREATOR = new Creator<AdminClientUserBean>() {
        @Override
        public AdminClientUserBean createFromParcel(Parcel in) {
            return new AdminClientUserBean(in);
        }

        @Override
        public AdminClientUserBean[] newArray(int size) {
            return new AdminClientUserBean[size];
        }
    };


    /**
     * The output shape is {"CommonReg":{Name, MobileNo, EmailId, TypeId, UserId, Password},
     * "ProductDetails":[{"ProductId":...}]}, with one array entry per product in list order. main
     * receives both parts only at the end, so an exception yields an empty object.
     */
    public JSONObject getJSONObject() {
        JSONObject main = new JSONObject();
        try {

            JSONObject commonReg = new JSONObject();
            commonReg.put("Name",this. getEtName());
            commonReg.put("MobileNo",this. getEtMobile());
            commonReg.put("EmailId",this. getEtMail());
            commonReg.put("TypeId",this. getEtTypeId());
            // loginId is sent as UserId. A null getter result drops its key, because put with null
            // removes the mapping.
            commonReg.put("UserId",this. getLoginId());
            commonReg.put("Password",this. getEtPassword());

            JSONArray array = new JSONArray();
            for (int i = 0; i< listOfProducts.size(); i++) {
                JSONObject product = new JSONObject();
                product.put("ProductId", listOfProducts.get(i).getProductId());
                array.put(product);
            }



            main.put("CommonReg",commonReg);
            main.put("ProductDetails",array);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return main;
    }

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

    public String getEtTypeId() {
        return etTypeId;
    }

    public List<ClientProductBean> getListOfProducts() {
        return listOfProducts;
    }

    public String getLoginId() {
        return loginId;
    }

    /**
     * Prints every field except uid.
     */
    @Override
    public String toString() {
        return "ClientUserBean{" +
                ", etName='" + etName + '\'' +
                ", etMobile='" + etMobile + '\'' +
                ", etMail='" + etMail + '\'' +
                ", etPassword='" + etPassword + '\'' +
                ", etTypeId='" + etTypeId + '\'' +
                ", etTypeName='" + etTypeName + '\'' +
                ", loginId='" + loginId + '\'' +
                ", listOfProducts=" + listOfProducts +
                '}';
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

    public void setEtTypeId(String etTypeId) {
        this.etTypeId = etTypeId;
    }

    public String getEtTypeName() {
        return etTypeName;
    }

    public void setEtTypeName(String etTypeName) {
        this.etTypeName = etTypeName;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public void setListOfProducts(List<ClientProductBean> listOfProducts) {
        this.listOfProducts = listOfProducts;
    }

    /**
     * Zero, since only strings are written and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must stay in step with the Parcel constructor. uid is carried here even though only the JSON
     * constructor or a parcel can set it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(etName);
        dest.writeString(etMobile);
        dest.writeString(etMail);
        dest.writeString(etPassword);
        dest.writeString(etTypeId);
        dest.writeString(etTypeName);
        dest.writeString(loginId);
    }
    /**
     * Set only from the UId key or from a parcel.
     */
    public String getUid() {
        return uid;
    }
}
