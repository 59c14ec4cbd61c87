/*
 * Saves and reads a database version string in a private preferences file named "Utils".
 */
package com.obmetix.haruki03.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Utils {
	public static String TAG = "Utils";
	public static String dbVersionget = "dbVersionget";

	public static void savingdbVersion(Context mContext, String dbVersion){
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(dbVersionget, dbVersion);
		// commit writes synchronously, so getdbVersion sees the new value at once.
		editor.commit();
	}
	
	public static String getdbVersion(Context mContext){
		SharedPreferences mPreferences = mContext.getSharedPreferences(TAG,
				Context.MODE_PRIVATE);
		// Returns an empty string until savingdbVersion has stored a value.
		return mPreferences.getString(dbVersionget, "");
	}
}
