/*
 * Static helpers for the work orders' files on external storage. They create the photo and audio
 * folders on demand, count an order's photos by their names, shrink a photo in place and check
 * whether an audio note exists. Paths are rebuilt from Environment.getExternalStorageDirectory on
 * every call, so nothing is cached. Callers get File objects and let others create the files, such
 * as the camera intent or MediaRecorder.
 */
package com.belriza.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.belriza.IsEmri;

/**
 * Files of the work orders on external storage: photos in BelriZa/Photos, audio notes in
 * BelriZa/Audios (where BelriZaAction.uploadFile reads them).
 */
public class IO {

	private static final String PHOTOS = "/BelriZa/Photos/";
	private static final String AUDIOS = "/BelriZa/Audios/";
	// Compressed photos are scaled down by powers of two until their longer side is at most this.
	private static final int MAX_SIDE = 1024;

	private static File getFolder(String name) {
		// The folder names start with "/", so plain concatenation gives e.g.
		// <storage>/BelriZa/Photos/.
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + name);
	}

	/** Makes the photo folder and returns its file <name>.jpg (the file itself is not created). */
	public static File createImageFile(String name) {
		File folder = getFolder(PHOTOS);
		// The boolean from mkdirs is ignored; it is false when the folder already exists, the
		// usual case after the first call.
		folder.mkdirs();
		return new File(folder, name + ".jpg");
	}

	/** Makes the audio folder and returns its file with that name (the file itself is not created). */
	public static File createAudioFile(String name) {
		File folder = getFolder(AUDIOS);
		folder.mkdirs();
		return new File(folder, name);
	}

	/** Counts the order's photos, named <is_emri_no>-N.jpg. */
	public static int getNumberOfImages(IsEmri is_emri) {
		// listFiles is null when the folder does not exist yet or cannot be listed, which counts
		// as no photos.
		File[] files = getFolder(PHOTOS).listFiles();
		if (files == null)
			return 0;
		String prefix = is_emri.getIs_emri_no() + "-";
		int count = 0;
		for (File file : files) {
			String name = file.getName();
			// The part between the prefix and ".jpg" must be all digits. For order 100003,
			// 100003-0.jpg and 100003-12.jpg count, but 100003-a.jpg, 100003-.jpg and
			// 1000031-0.jpg do not.
			if (name.startsWith(prefix) && name.endsWith(".jpg")
					&& name.substring(prefix.length(), name.length() - 4).matches("[0-9]+"))
				count++;
		}
		return count;
	}

	/** Re-encodes the picture in place as a smaller JPEG. */
	public static void compressImageFile(Context context, File file) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, not the pixels, so a large photo is measured
		// without loading it.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int sampleSize = 1;
		// Doubles until the longer side fits. For 3000x2000 the loop tests 3000/1, 3000/2 = 1500
		// and 3000/4 = 750, so sampleSize is 4 and the output is 750x500, as IsEmriTest checks.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE)
			sampleSize *= 2;

		// New options turn inJustDecodeBounds off so this decode returns pixels, keeping one pixel
		// in sampleSize along each side.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		// null means the decoder could not read the file; the file has not been opened for writing
		// yet, so it is left as it was.
		if (bitmap == null)
			throw new IOException("Görüntü okunamadı: " + file.getAbsolutePath());

		// Opening the stream empties the original file, which is why the bitmap is fully decoded
		// before this line.
		FileOutputStream out = new FileOutputStream(file);
		try {
			// Quality 50 of 100. The output is always JPEG, even when the input was another format
			// such as the PNG IsEmriTest writes.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
		} finally {
			// The stream is closed and the bitmap's pixels freed even when compress throws.
			out.close();
			bitmap.recycle();
		}
	}

	public static boolean checkIfAudioRecordExists(String name) {
		// Only existence is checked, so an empty file counts as a recording.
		return new File(getFolder(AUDIOS), name).exists();
	}
}
