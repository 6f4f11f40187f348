package com.dalvanix.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvanix.utils.AppUtils;
import com.dalvanix.utils.Logger;
import com.google.gson.Gson;

/**
 * Keeps one object as JSON under the key "DATA" in a private preferences file. By default that
 * file is named after the class.
 */
public class SavePrefs<T> {

	private Context			activity;

	private Class<?>		cls;

	private final String	DATA	= "DATA";

	private SharedPreferences prefs;

	public SavePrefs(Context activity, Class<?> cls) {
		this(activity, cls, cls.getName());
	}

	public SavePrefs(Context activity, Class<?> cls, String className) {
		this.cls = cls;
		this.activity = activity;
		prefs = activity.getSharedPreferences(className, Context.MODE_PRIVATE);
	}

	public void clear() {
		SharedPreferences.Editor edit = prefs.edit();
		// commit() writes synchronously before returning.
		edit.clear().commit();
	}

	/**
	 * Returns null when nothing has been saved or the stored string is blank.
	 */
	public T load() {
		String savedData = prefs.getString(DATA, "");
		if (!AppUtils.isEmptyString(savedData, true)) {
			Logger.logDebug("SAVEDATA LOAD [" + activity.getClass().getName() + "] : " + savedData);
			return (T) new Gson().fromJson(savedData, cls);
		}
		return null;
	}

	public void save(T data) {
		SharedPreferences.Editor editor = prefs.edit();
		String saveData = new Gson().toJson(data, cls);
		Logger.logDebug("SAVEDATA SAVE [" + activity.getClass().getName() + "] : " + saveData);
		editor.putString(DATA, saveData);
		editor.commit();
	}
}
