/*
 * Press and release form one recording cycle: a press builds a new MediaRecorder that writes an
 * AAC ADTS file to savePath, and a release or cancel stops it, times it and reports the path. The
 * recorder field doubles as the recording flag. It is null while idle or after a failed setup, so
 * a release then does nothing.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.zenbefen.android.factory.R;

import java.io.IOException;

/**
 * Records from the microphone to the save path while it is pressed (audio encoder = the record
 * type, a MediaRecorder.AudioEncoder value) and reports the file when it is let go.
 */
public class RecordButton extends Button {
	private String savePath;
	private int recordType = MediaRecorder.AudioEncoder.AAC;
	private MediaRecorder recorder;
	private long startTime;
	private int recordTime;
	private OnFinishedRecordListener listener;

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText(R.string.chat_record_start);
	}

	public void setSavePath(String path) {
		savePath = path;
	}

	public void setRecordType(int type) {
		recordType = type;
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		this.listener = listener;
	}

	/** Length of the last recording in seconds. */
	public int getRecordTime() {
		return recordTime;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startRecord();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			finishRecord();
			break;
		}
		// Returning true for every event keeps the later events of the gesture coming to this
		// view, so the release that ends the recording arrives.
		return true;
	}

	private void startRecord() {
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
			recorder.setAudioEncoder(recordType);
			recorder.setOutputFile(savePath);
			recorder.prepare();
			recorder.start();
			startTime = SystemClock.elapsedRealtime();
			setText(R.string.chat_record_stop);
		} catch (IOException | RuntimeException e) {
			recorder.release();
			recorder = null;
		}
	}

	private void finishRecord() {
		if (recorder == null) {
			return;
		}
		recorder.stop();
		recorder.release();
		recorder = null;
		// Whole seconds, cut down: a press held 2900 ms gives 2.
		recordTime = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
		setText(R.string.chat_record_start);
		if (listener != null) {
			listener.onFinishedRecord(savePath);
		}
	}

	public interface OnFinishedRecordListener {
		void onFinishedRecord(String audioPath);
	}
}
