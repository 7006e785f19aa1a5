/*
 * Thin wrappers over the app's default SharedPreferences. Besides typed getters and setters for
 * single keys, two pairs of methods save and restore the current area and the login info model
 * under fixed keys. Every setter uses commit, which writes synchronously and blocks the calling
 * thread until the write is done.
 */
package com.fenrinor.jujin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenrinor.jujin.model.AreaModel;
import com.fenrinor.jujin.model.InfoModel;

/**
 * 保存在SharedPreferences中的设置、城市和登录用户
 */
public class PreferenceUtils {

	private static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean getPrefBoolean(Context context, String key, boolean defValue) {
		return getPrefs(context).getBoolean(key, defValue);
	}

	public static void setPrefBoolean(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public static int getPrefInt(Context context, String key, int defValue) {
		return getPrefs(context).getInt(key, defValue);
	}

	public static void setPrefInt(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).commit();
	}

	public static String getPrefString(Context context, String key, String defValue) {
		return getPrefs(context).getString(key, defValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static AreaModel getAreaModel(Context context) {
		AreaModel model = new AreaModel();
		// With nothing saved, the area comes back with id 0 and an empty name.
		model.aId = getPrefInt(context, "area_id", 0);
		model.name = getPrefString(context, "area_name", "");
		return model;
	}

	public static void setAreaModel(Context context, AreaModel model) {
		// Both keys go into one edit and one commit, so the id and the name are stored together.
		getPrefs(context).edit().putInt("area_id", model.aId).putString("area_name", model.name).commit();
	}

	public static InfoModel getInfoModel(Context context) {
		SharedPreferences prefs = getPrefs(context);
		InfoModel model = new InfoModel();
		// Defaults when nothing was saved: false for the flag, null for the strings and 0 for the
		// ints.
		model.isSave = prefs.getBoolean("info_save", false);
		model.nickName = prefs.getString("info_nickname", null);
		model.device_type = prefs.getInt("info_device_type", 0);
		model.diviceId = prefs.getString("info_device_id", null);
		model.openID = prefs.getString("info_open_id", null);
		model.reg_type = prefs.getInt("info_reg_type", 0);
		return model;
	}

	public static void setInfoModel(Context context, InfoModel model) {
		// The keys must match those read in getInfoModel. A null string value removes its key, so
		// it reads back as null, the same as the default.
		getPrefs(context).edit().putBoolean("info_save", model.isSave)
				.putString("info_nickname", model.nickName)
				.putInt("info_device_type", model.device_type)
				.putString("info_device_id", model.diviceId)
				.putString("info_open_id", model.openID)
				.putInt("info_reg_type", model.reg_type).commit();
	}
}
