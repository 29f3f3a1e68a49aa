/*
 * Holds one client user account in three forms: a server JSON record read by one constructor, an
 * Android Parcel, and the request body built by getJSONObject. The forms cover different fields. A
 * copy rebuilt from a Parcel has no product list, and one read from JSON has no password, login id
 * or products. The request body needs listOfProducts set, or it comes out empty.
 */
package com.zenreno.bmssupport.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientUserBean implements Parcelable {
    private String uid;
    private String etName, etMobile, etMail, etPassword, etTypeId, etTypeName, loginId;
    private List<ClientProductBean> listOfProducts;

    /**
     * Reads eight strings in the same order writeToParcel writes them, so both sides must change
     * together. listOfProducts is not carried and comes back null.
     */
    protected ClientUserBean(Parcel in) {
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
     * Used to build a user for sending, so uid and etTypeName stay null.
     */
    public ClientUserBean(String etName, String etMobile, String etMail, String etPassword, String etTypeId, List<ClientProductBean> listOfProducts, String loginId) {

        this.etName = etName;
        this.etMobile = etMobile;
        this.etMail = etMail;
        this.etPassword = etPassword;
        this.etTypeId = etTypeId;
        this.listOfProducts = listOfProducts;
        this.loginId = loginId;
    }

    /**
     * getString throws on the first missing key and the catch only logs it, so that field and all
     * later ones stay null. For example, a record without EmailId also leaves etTypeId and
     * etTypeName null.
     */
    public ClientUserBean(JSONObject jsonObject) {
        try {
            this.uid = jsonObject.getString("UId");
            this.etName = jsonObject.getString("Name");
            this.etMobile = jsonObject.getString("MobileNo");
            this.etMail = jsonObject.getString("EmailId");
            this.etTypeId = jsonObject.getString("TypeId");
            this.etTypeName = jsonObject.getString("TypeName");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final Parcelable.Creator<ClientUserBean> CREATOR = new Parcelable.Creator<ClientUserBean>() {
        @Override
        public ClientUserBean createFromParcel(Parcel in) {
            return new ClientUserBean(in);
        }

        @Override
        public ClientUserBean[] newArray(int size) {
            return new ClientUserBean[size];
        }
    };

    /**
     * Produces {CommonReg:{...}, ProductDetails:[{ProductId:...}, ...]} with one array entry per
     * product, in list order. The outer object is filled only after the loop, so a null
     * listOfProducts makes the method return an empty object. Null fields are omitted, because
     * org.json drops keys put with null.
     */
    public JSONObject getJSONObject() {
        JSONObject jsonObjectFinal = new JSONObject();
        try {
            JSONObject jsonObjectCommonReg = new JSONObject();
            jsonObjectCommonReg.put("Name", getEtName());
            jsonObjectCommonReg.put("MobileNo", getEtMobile());
            jsonObjectCommonReg.put("EmailId", getEtMail());
            jsonObjectCommonReg.put("TypeId", getEtTypeId());
            // loginId is sent under the key UserId.
            jsonObjectCommonReg.put("UserId", getLoginId());
            jsonObjectCommonReg.put("Password", getEtPassword());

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
     * Leaves out uid.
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

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must match the Parcel constructor field for field, since both sides rely on position alone.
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

    public String getUid() {
        return uid;
    }
}
