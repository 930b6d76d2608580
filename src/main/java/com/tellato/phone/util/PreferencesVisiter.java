/*
 * Gives each app setting a typed read and write over one private preferences file; each read falls
 * back to a fixed default when the key is missing: port to DefaultData.port, numbers to 0, flags
 * to false, last_ip to an empty string.
 */
package com.tellato.phone.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellato.phone.stat.DefaultData;

/**
 * Reads and writes the app's settings in its own preferences file. The write methods wait for
 * commit(); the set methods persist at once.
 */
public class PreferencesVisiter {
	private static final String FILE = "phone_setting";

	private SharedPreferences mPreferences;
	private SharedPreferences.Editor mEditor;

	public PreferencesVisiter(Context context) {
		mPreferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
		// This single editor collects every write method's change until commit(); before that,
		// reads still return the stored values, and the changes are lost if commit() is never
		// called.
		mEditor = mPreferences.edit();
	}

	public void commit() {
		// commit() saves synchronously and returns success, which is ignored here.
		mEditor.commit();
	}

	public int readPort() {
		return mPreferences.getInt("port", DefaultData.port);
	}

	public void writePort(int port) {
		mEditor.putInt("port", port);
	}

	public boolean readAuto() {
		return mPreferences.getBoolean("auto", false);
	}

	public void writeAuto(boolean auto) {
		mEditor.putBoolean("auto", auto);
	}

	public boolean readRecord() {
		return mPreferences.getBoolean("record", false);
	}

	public void writeRecord(boolean record) {
		mEditor.putBoolean("record", record);
	}

	public int readIpOfInt(String key) {
		// The key is the caller's; 0 comes back for one never written.
		return mPreferences.getInt(key, 0);
	}

	public void writeIpOfInt(int value, String key) {
		mEditor.putInt(key, value);
	}

	public void writeIp(String ip) {
		mEditor.putString("ip", ip);
	}

	public String readLastIp() {
		return mPreferences.getString("last_ip", "");
	}

	public void writeLastIp(String ip) {
		mEditor.putString("last_ip", ip);
	}

	public boolean readAccelerometer() {
		return mPreferences.getBoolean("accelerometer", false);
	}

	public void writeAccelerometer(boolean on) {
		mEditor.putBoolean("accelerometer", on);
	}

	public boolean readOrientaion() {
		return mPreferences.getBoolean("orientaion", false);
	}

	public void writeOrientaion(boolean on) {
		mEditor.putBoolean("orientaion", on);
	}

	public boolean isShowTV() {
		return mPreferences.getBoolean("show_tv", false);
	}

	public void setShowTV(boolean show) {
		// A fresh editor commits only this key, so pending changes of the shared editor stay
		// unsaved.
		mPreferences.edit().putBoolean("show_tv", show).commit();
	}

	public boolean isEnableIomx() {
		return mPreferences.getBoolean("enable_iomx", false);
	}

	public void setEnableIomx(boolean enable) {
		mPreferences.edit().putBoolean("enable_iomx", enable).commit();
	}

	/**
	 * The index into R.array.chroma_formats_values.
	 */
	public int getChromaFormat() {
		return mPreferences.getInt("chroma_format", 0);
	}

	public void setChromaFormat(int index) {
		mPreferences.edit().putInt("chroma_format", index).commit();
	}
}
