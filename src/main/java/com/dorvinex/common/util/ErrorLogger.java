/*
 * Collects timestamped log lines in an in-memory buffer and posts them over HTTP. logMessage and
 * appendDeviceInfo add text to logBuffer. sendLog takes a snapshot of the buffer, stores its
 * length in sentLength, and passes the URL and text to CallbackTask.execute with this object as
 * the callback. runInBackground posts the text and returns whether the post succeeded; onResult
 * then deletes that many leading characters on success. The buffer and sentLength are therefore
 * state shared between a send and its result. isErrorLoggingEnabled only reads a flag from the
 * default shared preferences.
 */
package com.dorvinex.common.util;

import com.dorvinex.chessapp.helper.NetworkHelper;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.HttpUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ErrorLogger implements CallbackTask.TaskCallback {
	/**
	 * The URL format is spelled out as a char array. In buildUrl, String.format fills its first
	 * placeholder with the package name and its second with the URL-encoded device info.
	 */
	private static final char[] ERROR_LOG_URL_CHARS = new char[] {'h', 't', 't', 'p', 's', ':', '/', '/', 'e', 'r', 'r', 'o', 'r', 'l', 'o', 'g', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e', '/', 'a', 'p', 'i', '/', 'l', 'o', 'g', 'e', 'r', 'r', 'o', 'r', '?', 'p', 'k', 'g', '=', '%', 's', '&', 'd', 'e', 'v', 'i', 'c', 'e', '=', '%', 's'};
	public static final String errorLogUrlFormat = new String(ERROR_LOG_URL_CHARS);
	public static final String PREF_KEY_ERROR_LOG_ENABLED = "ke_en_lo";
	private static ErrorLogger instance;
	private static final String TAG = ErrorLogger.class.getSimpleName();
	StringBuilder logBuffer = new StringBuilder();
	private int sentLength;
	
	private ErrorLogger() {
		
	}
	
	public static ErrorLogger getInstance() {
		if (instance == null) {
			instance = new ErrorLogger();
		}
		return instance;
	}
	
	public static String buildUrl(Context ctx){
		String info = AppHelpers.buildDeviceInfo(ctx);
		info = URLEncoder.encode(info);
		// The filled format passes through NetworkHelper.resolveUrl, and sendLog may append a uid
		// parameter to the result afterwards.
		return NetworkHelper.resolveUrl(String.format(errorLogUrlFormat, ctx.getPackageName(), info));		
	}
	
	public static boolean isErrorLoggingEnabled(Context ctx) {
		boolean isEnabled = false;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Logging counts as disabled when the preference key has never been written.
		isEnabled = sp.getBoolean(PREF_KEY_ERROR_LOG_ENABLED, false);
		return isEnabled;
	}

	@Override
	public void onResult(Object result) {
		// Removes only the text that was sent, so lines appended while a send was pending are kept.
		Boolean success = (Boolean) result;
		if (success != null && success) {
			logBuffer.delete(0, sentLength);
		}
	}

	@Override
	public Object runInBackground(Object... params) {
		// params arrive in the order sendLog passes them to CallbackTask.execute: the URL, then the
		// body.
		String url = (String) params[0];
		String bufferText = (String) params[1];
		boolean success = false;
		try {
			HttpUtils.postText(url, bufferText);
			success = true;
		} catch (IOException e) {
		}
		return success;
	}
	
	public void clearLog() {
		logBuffer.delete(0, logBuffer.length());
	}
	
	public void appendDeviceInfo(Context ctx){
		logBuffer.append(AppHelpers.buildDeviceInfo(ctx));
	}

	public void sendLog(Context ctx) {
		// When the buffer is empty, nothing is sent and sentLength keeps its old value.
		if (logBuffer.length() > 0) {
			String url = buildUrl(ctx);
			String cuPid = AppHelpers.getCuPid(ctx);
			if (!AppHelpers.isNullOrEmpty(cuPid)) {
				url = url + "&uid=" + cuPid;
			}
			String bufferText = logBuffer.toString();
			// This length is the exact amount onResult removes from the front of logBuffer after a
			// successful send.
			sentLength = bufferText.length();
			CallbackTask.execute(this, url, bufferText);
		}
	}

	public void logMessage(String message) {

		String DATE_FORMAT_NOW = "dd/MM/yyyy HH:mm:ss";
		String now = new SimpleDateFormat(DATE_FORMAT_NOW).format(
				new Date(System.currentTimeMillis())
		);
		// Each entry is the time in the pattern above, then " - ", the message, a '|' and a
		// newline.
		logBuffer.append(now).append(" - ")
				.append(message).append('|').append('\n');
	}
}
