/*
 * Holds one admin-side user record that moves three ways: it is built from a server JSON object,
 * sent back as nested registration JSON, and passed between Android components as a Parcel. The
 * JSON constructor fills uid, the contact fields, the type and the active flag. The field
 * constructor fills what a registration needs, including password, login id and products, and
 * getJSONObject reads that second set. Parcel reading and writing share one fixed order of nine
 * strings, and the product list and pending count stay outside it.
 */
package com.zenreno.bmssupport.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminAdminUserBean implements Parcelable {

    private String uid;
    private String etName;
    private String etMobile;
    private String etMail;
    private String etPassword;
    private String etTypeId;
    private String etTypeName;
    private String loginId;
    private String activeDeactiveFlag;
    private List<ClientProductBean> listOfProducts;
    /**
     * A count kept only in memory through getPending and setPending; it starts at 0 and is never
     * parceled.
     */
    int pending=0;


    /**
     * Reads the nine strings in exactly the order writeToParcel writes them; shifting one read
     * misassigns every later field.
     */
    protected AdminAdminUserBean(Parcel in) {
        uid = in.readString();
        etName = in.readString();
        etMobile = in.readString();
        etMail = in.readString();
        etPassword = in.readString();
        etTypeId = in.readString();
        etTypeName = in.readString();
        loginId = in.readString();
        activeDeactiveFlag=in.readString();

    }


    /**
     * uid stays null on this path, and etTypeName stays null until setEtTypeName is called.
     */
    public AdminAdminUserBean(String etName, String etMobile, String etMail, String etPassword,
                              String etTypeId,String activeDeactiveFlag, List<ClientProductBean> listOfProducts,
                              String loginId) {
        super();
        this.etName = etName;
        this.etMobile = etMobile;
        this.etMail = etMail;
        this.etPassword = etPassword;
        this.etTypeId = etTypeId;
        this.listOfProducts = listOfProducts;
        this.loginId = loginId;
        this.activeDeactiveFlag=activeDeactiveFlag;
    }

    /**
     * Each getString throws on a missing key, and the single catch then leaves that field and
     * every later one null. For example, a record without TypeName also ends up without its active
     * flag.
     */
    public AdminAdminUserBean(JSONObject jsonObject) {
        super();
        try {
            this.uid = jsonObject.getString("UId");
            this.etName = jsonObject.getString("Name");
            this.etMobile = jsonObject.getString("MobileNo");
            this.etMail = jsonObject.getString("EmailId");
            this.etTypeId = jsonObject.getString("TypeId");
            this.etTypeName = jsonObject.getString("TypeName");
            this.activeDeactiveFlag=jsonObject.getString("ActiveDeactiveFlag");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static final Creator<AdminAdminUserBean> CREATOR = new Creator<AdminAdminUserBean>() {
        @Override
        public AdminAdminUserBean createFromParcel(Parcel in) {
            return new AdminAdminUserBean(in);
        }

        @Override
        public AdminAdminUserBean[] newArray(int size) {
            return new AdminAdminUserBean[size];
        }
    };


    /**
     * Builds {"CommonReg":{...}, "ProductDetails":[{"ProductId":...},...]}; with two products the
     * array holds two one-key objects. Both parts are put into main only after both are complete,
     * so any exception returns an empty object rather than a partial one.
     */
    public JSONObject getJSONObject() {
        JSONObject main = new JSONObject();
        try {

            JSONObject commonReg = new JSONObject();
            commonReg.put("Name", this.getEtName());
            commonReg.put("MobileNo",this. getEtMobile());
            commonReg.put("EmailId",this. getEtMail());
            commonReg.put("TypeId",this. getEtTypeId());
            // loginId goes out under the key UserId. A null getter result leaves its key out,
            // since JSONObject.put with a null value removes the mapping.
            commonReg.put("UserId",this. getLoginId());
            commonReg.put("Password",this. getEtPassword());
            commonReg.put("activeDeactiveFlag",this. getActiveDeactiveFlag());

            JSONArray array = new JSONArray();
            // Only each product's id is sent, in list order.
            for (int i = 0; i< listOfProducts.size(); i++) {
                JSONObject product = new JSONObject();
                product.put("ProductId",listOfProducts.get(i).getProductId());
                array.put(product);
            }



            main.put("CommonReg",commonReg);
            main.put("ProductDetails",array);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return main;
    }

    public String getActiveDeactiveFlag() {
        return activeDeactiveFlag;
    }

    public void setActiveDeactiveFlag(String activeDeactiveFlag) {
        this.activeDeactiveFlag = activeDeactiveFlag;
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
     * Lists every field except uid and pending.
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
                ", activeDeactiveFlag=" + activeDeactiveFlag +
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
     * Zero, since the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the contract with the Parcel constructor, so a field added to one must be
     * added at the same place in the other.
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
        dest.writeString(activeDeactiveFlag);

    }
    public String getUid() {
        return uid;
    }
    public int getPending() {
        return pending;
    }
    public void setPending(int pending) {
        this.pending = pending;
    }
}
