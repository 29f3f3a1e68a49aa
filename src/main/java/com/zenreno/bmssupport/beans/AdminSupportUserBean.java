/*
 * Holds one support or admin user account and converts it between three forms: a server JSON
 * record read by one constructor, an Android Parcel written and read field by field, and a request
 * body built by getJSONObject. Each form carries a different set of fields. The JSON reader skips
 * the password, login id and products, the Parcel skips the products and pending, and the request
 * body skips uid and type name. A caller building a request sets listOfProducts first, because
 * without it the body comes out empty.
 */
package com.zenreno.bmssupport.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminSupportUserBean implements Parcelable {
    /**
     * Counter kept only in memory. It starts at 0, is never read from JSON and is not written to
     * the Parcel, so a copy rebuilt from a Parcel has 0 again.
     */
    int pending=0;
    private String uid;
    private String etName, etMobile, etMail, etPassword, etTypeId, etTypeName, loginId, activeDeactiveFlag;
    private List<ClientProductBean> listOfProducts;

    /**
     * Reads the nine strings in exactly the order writeToParcel writes them. Reordering one side
     * alone would shift every later value into the wrong field. listOfProducts and pending are not
     * carried, so they come back null and 0.
     */
    protected AdminSupportUserBean(Parcel in) {
        uid = in.readString();
        etName = in.readString();
        etMobile = in.readString();
        etMail = in.readString();
        etPassword = in.readString();
        etTypeId = in.readString();
        etTypeName = in.readString();
        loginId = in.readString();
        activeDeactiveFlag = in.readString();
    }

    /**
     * Used to build a user for sending. uid and etTypeName stay null, and activeDeactiveFlag comes
     * before the product list while loginId comes last.
     */
    public AdminSupportUserBean(String etName, String etMobile, String etMail, String etPassword, String etTypeId, String activeDeactiveFlag, List<ClientProductBean> listOfProducts, String loginId) {

        this.etName = etName;
        this.etMobile = etMobile;
        this.etMail = etMail;
        this.etPassword = etPassword;
        this.etTypeId = etTypeId;
        this.listOfProducts = listOfProducts;
        this.loginId = loginId;
        this.activeDeactiveFlag = activeDeactiveFlag;
    }

    /**
     * Reads the keys in this order with getString, which throws on the first missing key. The
     * catch only logs it, so that field and every later one stay null. The password, loginId and
     * product list are never read here.
     */
    public AdminSupportUserBean(JSONObject jsonObject) {
        try {
            this.uid = jsonObject.getString("UId");
            this.etName = jsonObject.getString("Name");
            this.etMobile = jsonObject.getString("MobileNo");
            this.etMail = jsonObject.getString("EmailId");
            this.etTypeId = jsonObject.getString("TypeId");
            this.etTypeName = jsonObject.getString("TypeName");
            this.activeDeactiveFlag = jsonObject.getString("ActiveDeactiveFlag");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final Parcelable.Creator<AdminSupportUserBean> CREATOR = new Parcelable.Creator<AdminSupportUserBean>() {
        @Override
        public AdminSupportUserBean createFromParcel(Parcel in) {
            return new AdminSupportUserBean(in);
        }

        @Override
        public AdminSupportUserBean[] newArray(int size) {
            return new AdminSupportUserBean[size];
        }
    };

    /**
     * Builds an object with a CommonReg object and a ProductDetails array; products with ids 5 and
     * 9 give [{ProductId:5},{ProductId:9}]. The outer object is filled only after the loop, so a
     * null listOfProducts throws inside the try and the method returns an empty object. Null
     * fields drop out, because org.json removes a key put with a null value.
     */
    public JSONObject getJSONObject() {
        JSONObject jsonObjectFinal = new JSONObject();
        try {
            JSONObject jsonObjectCommonReg = new JSONObject();
            jsonObjectCommonReg.put("Name", getEtName());
            jsonObjectCommonReg.put("MobileNo", getEtMobile());
            jsonObjectCommonReg.put("EmailId", getEtMail());
            jsonObjectCommonReg.put("TypeId", getEtTypeId());
            // loginId goes out under the key UserId, and the flag below uses a lower-case key, not
            // the ActiveDeactiveFlag key that the JSON constructor reads.
            jsonObjectCommonReg.put("UserId", getLoginId());
            jsonObjectCommonReg.put("Password", getEtPassword());
            jsonObjectCommonReg.put("activeDeactiveFlag", getActiveDeactiveFlag());

            JSONArray jsonArray = new JSONArray();

            for (int i = 0; i < listOfProducts.size(); i++) {
                JSONObject jsonObjectProduct = new JSONObject();
                jsonObjectProduct.put("ProductId", listOfProducts.get(i).getProductId());
                jsonArray.put(jsonObjectProduct);
            }

            jsonObjectFinal.put("CommonReg", jsonObjectCommonReg);
            jsonObjectFinal.put("ProductDetails", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObjectFinal;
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
     * Labels itself ClientUserBean and leaves out uid and pending.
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

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must match the Parcel constructor field for field.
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
