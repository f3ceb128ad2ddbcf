/*
 * Handles an order's audio note through a QuickAction popup. show builds three items whose
 * listeners start recording, stop it, or play the file named fileName in IO's audio folder. The
 * recorder is static and shared by every instance, so starting always stops an earlier recording
 * first, and a stop from any later popup reaches it. Each play creates its own MediaPlayer, which
 * frees itself on completion.
 */
package com.ui;

import java.io.IOException;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.view.View;

import com.belriza.R;
import com.belriza.utils.IO;
import com.belriza.utils.Logger;
import com.quickaction.ActionItem;
import com.quickaction.QuickAction;

/**
 * Popup with record, stop and play items for an order's audio note, a 3GP file in IO's audio
 * folder.
 */
public class QuickAudioRecorder {

	// Static: each tap on the audio button makes a new QuickAudioRecorder, and the popup closes
	// after a tap, so "Durdur" must reach the recorder that an earlier popup started.
	private static MediaRecorder recorder;

	private final String fileName;
	private final Context context;

	public QuickAudioRecorder(String fileName, Context context) {
		this.fileName = fileName;
		this.context = context;
	}

	public void show(View anchor) {
		QuickAction qa = new QuickAction(anchor);
		// Item order matters: IsEmriTest starts recording by clicking the first child of tracks.
		qa.addActionItem(createItem("Kaydet", R.drawable.ic_startrecord, new View.OnClickListener() {
			public void onClick(View v) {
				startRecording();
			}
		}));
		qa.addActionItem(createItem("Durdur", R.drawable.ic_stoprecord, new View.OnClickListener() {
			public void onClick(View v) {
				stopRecording();
			}
		}));
		qa.addActionItem(createItem("Dinle", R.drawable.ic_playaudio, new View.OnClickListener() {
			public void onClick(View v) {
				play();
			}
		}));
		qa.show();
	}

	private ActionItem createItem(String title, int iconId, View.OnClickListener listener) {
		ActionItem item = new ActionItem();
		item.setTitle(title);
		item.setIcon(context.getResources().getDrawable(iconId));
		item.setOnClickListener(listener);
		return item;
	}

	private void startRecording() {
		// Any recording still running is stopped and released first, so only one recorder holds
		// the microphone and the output file.
		stopRecording();
		recorder = new MediaRecorder();
		// MediaRecorder needs this order: source, format, encoder, output file, then prepare and
		// start; calls out of order throw IllegalStateException.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// createAudioFile makes the folder so the recorder can create the file there; a new
		// recording replaces an earlier note with the same name.
		recorder.setOutputFile(IO.createAudioFile(fileName).getAbsolutePath());
		try {
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			Logger.appendLog("HATA: Ses kaydı başlatılamadı. (QuickAudioRecorder) " + e.getMessage());
			// After a failed start the recorder is cleared, so a later stop does nothing.
			recorder.release();
			recorder = null;
		}
	}

	private void stopRecording() {
		if (recorder == null)
			return;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop() throws when nothing was recorded yet.
			Logger.appendLog("HATA: Ses kaydı durdurulamadı. (QuickAudioRecorder) " + e.getMessage());
		}
		// Released whether or not stop succeeded, and cleared so the next start or stop finds no
		// recorder.
		recorder.release();
		recorder = null;
	}

	private void play() {
		MediaPlayer player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// Frees the player once playback ends, since nothing else keeps a reference to it.
				mp.release();
			}
		});
		try {
			player.setDataSource(IO.createAudioFile(fileName).getAbsolutePath());
			// prepare() is synchronous and returns once the local file is ready; start begins
			// playback at once.
			player.prepare();
			player.start();
		} catch (IOException e) {
			Logger.appendLog("HATA: Ses kaydı çalınamadı. (QuickAudioRecorder) " + e.getMessage());
			// A missing or unreadable file is only logged and the player freed; the user sees
			// nothing.
			player.release();
		}
	}
}
