/*
 * Answers whether runtime permissions are granted and asks for the missing ones, treating every
 * permission as granted below API 23, where Android grants them at install time.
 * permissionChecksRequest narrows the given list to the denied entries and requests them in one
 * system dialog. A false result from it therefore means the answer arrives later through the
 * activity's permission callback, under the same requestCode.
 */
package com.xs.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

public class AuthorityUtils {
	/**
	 * Probes microphone access by actually starting a 16 kHz mono 16-bit recording, so the
	 * recording state, not the permission table, decides the result.
	 */
	private static boolean isHasPermission() {
		int samplerate = 16000;
		int channels = AudioFormat.CHANNEL_IN_MONO;
		int encoding = AudioFormat.ENCODING_PCM_16BIT;
		int buffer = AudioRecord.getMinBufferSize(samplerate, channels, encoding);
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, samplerate, channels, encoding, buffer);
		try {
			audioRecord.startRecording();
		} catch (IllegalStateException e) {
			// 如果此时没有录音权限，这里将抛出异常
			e.printStackTrace();
		}
		//根据开始录音判断是否有录音权限
		if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			return false;
		}

		audioRecord.stop();
		audioRecord.release();
		return true;
	}

	/**
	 * 权限检查，是否已授予权限
	 * @param permission 其中之一
	 * @return 是否已授予权限
	 */
	public static boolean permissionChecks(Context context, String permission) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			//api 23以下默认有权限
			TextUtils.equals(permission, Manifest.permission.RECORD_AUDIO);
			return true;
		}

		// Any state other than PERMISSION_DENIED counts as granted.
		return ContextCompat.checkSelfPermission(context,permission) != PackageManager.PERMISSION_DENIED;
	}

	public static boolean permissionChecksRequest(Activity context, String[] permission, int requestCode) {
		List<String> mPermissionList = new ArrayList<>();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			//api 23以下默认有权限
			return true;
		}
		for (String mPermission : permission) {
			if (ContextCompat.checkSelfPermission(context, mPermission) == PackageManager.PERMISSION_DENIED) {
				mPermissionList.add(mPermission);
			}
		}
		// Only the denied subset is requested; an empty array or all-granted input returns true
		// without showing a dialog.
		if (mPermissionList.size() > 0) {
			//请求权限
			ActivityCompat.requestPermissions(context, mPermissionList.toArray(new String[mPermissionList.size()]), requestCode);
			return false;
		} else {
			return true;
		}
	}


}
