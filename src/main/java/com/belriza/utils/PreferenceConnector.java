/*
 * Static access to one private SharedPreferences file. It offers plain string reads and writes and
 * a batch write. Two methods handle the server's problematic close types: one stores them as a
 * ";"-joined name list plus one prefixed key per name holding its code, the other looks a code up
 * by name. Every write ends in commit, so a read right after sees the value.
 */
package com.belriza.utils;

import org.ksoap2.serialization.SoapObject;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings (user, password, service code, problematic close types...)
 * in one private SharedPreferences file.
 */
public class PreferenceConnector {

	private static final String PREF_NAME = "BelriZaPreferences";
	// Each problematic close type's code is kept under this prefix followed by its name.
	private static final String KOD_ONEKI = "SorunluKapamaTipiKodu_";

	private static SharedPreferences getPreferences(Context context) {
		// Looked up on every call. The same name gives the same shared file, so all methods see
		// each other's writes.
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static String readString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void writeString(Context context, String key, String value) {
		// commit() writes synchronously and returns whether it succeeded; that result is dropped.
		getPreferences(context).edit().putString(key, value).commit();
	}

	/** Writes keys[i] = values[i] for every key in one commit. */
	public static void setSharedPreferences(Context context, String[] keys, String[] values) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		// keys and values are paired by index, so values needs at least keys.length entries; any
		// extra values are ignored.
		for (int i = 0; i < keys.length; i++)
			editor.putString(keys[i], values[i]);
		editor.commit();
	}

	/**
	 * rows holds the server's Table rows, each with the type's name under ADI and its code under
	 * KODU. The names are kept ";"-joined in the server's order under SorunluKapamaTipleri, and
	 * each name's code for getSorunluKapaliTipiKodu.
	 */
	public static void saveSorunluKapatmaTipleri(Context context, SoapObject rows) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < rows.getPropertyCount(); i++) {
			SoapObject row = (SoapObject) rows.getProperty(i);
			// A row without ADI is stored under the name "", and a row without KODU stores "" as
			// its code.
			String name = row.getPropertySafelyAsString("ADI", "");
			if (i > 0)
				names.append(";");
			names.append(name);
			// A name seen twice keeps one key, so the last row's code wins while the name appears
			// twice in the list.
			editor.putString(KOD_ONEKI + name, row.getPropertySafelyAsString("KODU", ""));
		}
		// For example, rows (A, 1) and (B, 2) give "A;B" plus SorunluKapamaTipiKodu_A=1 and
		// SorunluKapamaTipiKodu_B=2. Codes of names missing from a later save are not removed.
		editor.putString("SorunluKapamaTipleri", names.toString());
		editor.commit();
	}

	/** The code stored for that close type's name, "" for a name never saved (such as the placeholder). */
	public static String getSorunluKapaliTipiKodu(Context context, String name) {
		return readString(context, KOD_ONEKI + name, "");
	}
}
