/*
 * Stores login state and user details in the private SharedPreferences file my_shareddata, one key
 * per value. Getters return false or an empty string when a key was never written, so an empty
 * string also means "not set". Setters save with apply, which returns before the write reaches
 * disk; clear is the one synchronous write.
 */
package com.zenreno.bmssupport.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenreno.bmssupport.interfaces.MyPreferenceInte;

public class MyPreference implements MyPreferenceInte {
	SharedPreferences sharedPreferences;
	/**
	 * One editor, created in the constructor, is shared by every setter and by clear, so edits
	 * queued on it are saved by the next apply or commit.
	 */
	SharedPreferences.Editor editor;

	public MyPreference(Context context) {
		sharedPreferences = context.getSharedPreferences(
				"my_shareddata", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}

	@Override
	public boolean isLogin() {
		return sharedPreferences.getBoolean("isLogin", false);
	}

	@Override
	public void setLogin(boolean isLogin) {
		editor.putBoolean("isLogin", isLogin).apply();
	}

	@Override
	public String getMOBILE_NUMBER() {
		return sharedPreferences.getString("MOBILE_NUMBER", "");
	}

	@Override
	public void setMOBILE_NUMBER(String mobileNumber) {
		editor.putString("MOBILE_NUMBER", mobileNumber).apply();
	}

	@Override
	public String getSUPPORT_IDS() {
		return sharedPreferences.getString("SUPPORT_IDS", "");
	}

	@Override
	public void setSUPPORT_IDS(String supportIds) {
		editor.putString("SUPPORT_IDS", supportIds).apply();
	}

	// Clears all stored values but keeps the FCM token
	@Override
	public boolean clear() {
		// The token is read first because editor.clear() removes every key, the token included.
		String tempToken = getFCM_TOKEN_ID();
		// commit writes synchronously, so bol is the result of the wipe alone; the token restored
		// next is saved with apply and does not affect it. If no token was stored, the restore
		// writes an empty string under FCM_TOKEN_ID.
		boolean bol = editor.clear().commit();
		setFCM_TOKEN_ID(tempToken);
		return bol;
	}

	@Override
	public String getUId() {
		return sharedPreferences.getString("UId", "");
	}

	@Override
	public void setUId(String uId) {
		editor.putString("UId", uId).apply();
	}

	@Override
	public String getName() {
		return sharedPreferences.getString("Name", "");
	}

	@Override
	public void setName(String name) {
		editor.putString("Name", name).apply();
	}

	@Override
	public String getEmailId() {
		return sharedPreferences.getString("EmailId", "");
	}

	@Override
	public void setEmailId(String emailId) {
		editor.putString("EmailId", emailId).apply();
	}

	@Override
	public String getTypeId() {
		return sharedPreferences.getString("TypeId", "");
	}

	@Override
	public void setTypeId(String typeId) {
		editor.putString("TypeId", typeId).apply();
	}

	@Override
	public String getTypeName() {
		return sharedPreferences.getString("TypeName", "");
	}

	@Override
	public void setTypeName(String typeName) {
		editor.putString("TypeName", typeName).apply();
	}



	@Override
	public String getFCM_TOKEN_ID() {
		return sharedPreferences.getString("FCM_TOKEN_ID", "");
	}

	@Override
	public void setFCM_TOKEN_ID(String fcmTokenId) {
		editor.putString("FCM_TOKEN_ID", fcmTokenId).apply();
	}

}
