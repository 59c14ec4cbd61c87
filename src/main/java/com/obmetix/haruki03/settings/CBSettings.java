/*
 * Records and reads whether the privacy policy was agreed to, as a boolean in a private
 * preferences file named after the class.
 */
package com.obmetix.haruki03.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class CBSettings {
	private static String TAG = CBSettings.class.getSimpleName();
	private static String isAgreePrivacyPolicy = "isAgreePrivacyPolicy";
	
	public static void vAgreePrivacyPolicy(Context context) {
		SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(isAgreePrivacyPolicy, true);
		// commit writes synchronously, so a read straight after returns true.
		editor.commit();
	}
	
	public static boolean isAgreePrivacyPolicy(Context context) {
		SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		// Returns false until vAgreePrivacyPolicy has run. Nothing here clears the flag.
		return sp.getBoolean(isAgreePrivacyPolicy, false);
	}
}
