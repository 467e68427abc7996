/*
 * Records microphone audio as AMR-NB into a file under external storage and reports a scaled
 * loudness. One MediaRecorder is held from start to stop.
 */
package com.alralix.awjkdoctor.service;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;

/**
 * 录音（AMR），并取音量
 */
public class SoundMeter2 {

	private MediaRecorder mRecorder = null;

	/**
	 * 开始录音，name为SD卡下的相对路径
	 */
	public void start(String name) {
		// A second start while recording is ignored, so the first file keeps recording.
		if (mRecorder != null) {
			return;
		}
		File file = new File(Environment.getExternalStorageDirectory(), name);
		file.getParentFile().mkdirs();
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(file.getAbsolutePath());
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// Releasing and clearing the recorder on failure lets a later start try again.
			mRecorder.release();
			mRecorder = null;
		}
	}

	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// 录音太短时stop会失败
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 音量等级，0到12左右
	 */
	public double getAmplitude() {
		if (mRecorder != null) {
			// getMaxAmplitude gives the peak since the last call, up to 32767, so the top value
			// here is 32767 / 2700, about 12.1.
			return mRecorder.getMaxAmplitude() / 2700.0;
		}
		return 0;
	}
}
