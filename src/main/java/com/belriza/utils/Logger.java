/*
 * Static logger shared by the whole app. appendLog always writes to logcat. After createConfig has
 * set the shared logFile, it also appends a timestamped line to the file. Lines logged before
 * createConfig reach logcat only.
 */
package com.belriza.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

/**
 * The app's log: every line goes to logcat, and to BelriZa/BelriZa.log on external storage once
 * createConfig has run.
 */
public class Logger {

	private static final String TAG = "BelriZa";
	/**
	 * Null until createConfig runs; after that it is shared by every caller.
	 */
	private static File logFile;

	/** Prepares the log file in the BelriZa folder of external storage. */
	public static void createConfig(Context context) {
		File folder = new File(Environment.getExternalStorageDirectory(), "BelriZa");
		// The mkdirs result is ignored; it is false when the folder already exists.
		folder.mkdirs();
		logFile = new File(folder, "BelriZa.log");
	}

	/** Adds a dated line to the log. */
	public static void appendLog(String text) {
		Log.i(TAG, text);
		if (logFile == null)
			return;
		// A new SimpleDateFormat per call keeps concurrent callers from sharing one, as that class
		// is not thread-safe; a line looks like "2013-06-10 09:30:00 text".
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + text + "\n";
		try {
			// The file is opened in append mode and closed after each line, so earlier runs' lines
			// stay and each line is written out at once.
			FileWriter writer = new FileWriter(logFile, true);
			writer.write(line);
			writer.close();
		} catch (IOException e) {
			// A write failure only goes to logcat; callers never get an exception from logging.
			Log.e(TAG, "Log dosyasına yazılamadı: " + e.getMessage());
		}
	}
}
