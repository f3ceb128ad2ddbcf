/*
 * Static queries about the device and the package manager: telephony ids, this app's version, the
 * current time, the camera feature, whether an intent action has a handler and whether a package
 * is installed. Each call asks the system again and keeps no state.
 */
package com.belriza.utils;

import java.util.Calendar;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.telephony.TelephonyManager;

/**
 * Facts about the device and the installed apps.
 */
public class SystemInfo {

	/** The IMEI of the device. */
	public static String getDeviceID(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Can be null, e.g. on a device without a phone radio.
		return tm.getDeviceId();
	}

	/** The SIM's phone number, if the operator gives it. */
	public static String getPhoneNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}

	/** The manifest's versionCode of this app. */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			// Looking up this app's own package is not expected to fail; 0 is what callers get if
			// it does.
			return 0;
		}
	}

	public static Calendar getCurrentTime() {
		// Returns a new Calendar set to now, in the default zone and locale, on each call.
		return Calendar.getInstance();
	}

	public static boolean hasCamera(Context context) {
		// FEATURE_CAMERA stands for a back-facing camera; IsEmriTest switches it on to reach the
		// photo path.
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/** Whether an activity answers the given intent action. */
	public static boolean isIntentAvailable(Context context, String action) {
		// MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, i.e. those
		// startActivity could open for this implicit intent.
		return !context.getPackageManager().queryIntentActivities(new Intent(action),
				PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			// Flags 0: only whether the lookup succeeds matters, and the returned info is dropped.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}
}
