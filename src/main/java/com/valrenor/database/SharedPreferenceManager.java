package com.valrenor.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's small settings store. Callers bracket every read and write with connectDB() and
 * closeDB(); closeDB() saves what was set in between.
 */
public class SharedPreferenceManager {

	private static final String PREFERENCES = "settings";
	private final Context context;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	public SharedPreferenceManager(Context context) {
		this.context = context;
	}

	public void connectDB() {
		preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	public void closeDB() {
		editor.commit();
	}

	public String getString(String key) {
		return preferences.getString(key, "");
	}

	public void setString(String key, String value) {
		editor.putString(key, value);
	}

	public int getInt(String key) {
		return preferences.getInt(key, 0);
	}

	public void setInt(String key, int value) {
		editor.putInt(key, value);
	}

	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public void setBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
	}
}
