/*
 * Stores a few boolean app flags in one private SharedPreferences file and reads them back. Each
 * flag has a save method that writes its key through an editor and commits, and a load method that
 * reads the same key. Every call takes a Context and opens the file again, so the singleton holds
 * no state of its own. Loads return false for a key that was never saved, except the C2DM flag,
 * which returns true.
 */
package com.sydezo.kaizinrumble;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedDataManager {
	/**
	 * Created on the first call to shared(); since it keeps no fields, the instance only groups
	 * the methods.
	 */
	private static SharedDataManager _instance;
	private static String RES_FILE_PATH = "/assets/";

	public static SharedDataManager shared() {
		if (_instance == null) {
			_instance = new SharedDataManager();
		}
		return _instance;
	}

	// sharedpreference values
	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * Keys inside PREFS_NAME; renaming one makes saved values unreadable, and loads fall back to
	 * their defaults.
	 */
	public static final String APP_STATE = "AppState";
	public static final String SHORTCUT_CREATE = "ShortCutCreate";
	public static final String OldUSER_JPN = "OldUserJpn";
	public static final String ACCEPT_C2DM = "AcceptC2dm";
	
	// app state
		public void saveAppState(Context mContext, boolean appState) {
			SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE);

			SharedPreferences.Editor prefEditor = settings.edit();

			prefEditor.putBoolean(APP_STATE, appState);
			// commit() writes synchronously before returning, so a load right after sees the new
			// value.
			prefEditor.commit();
		}

		public boolean loadRAppState(Context mContext) {
			boolean bDefault = false;
			SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE);
			boolean bState = settings.getBoolean(APP_STATE, bDefault);
			return bState;
		}

		/**
		 * appState here is the value stored under SHORTCUT_CREATE, not APP_STATE.
		 */
		public void saveShortCutCreate(Context mContext, boolean appState) {
			SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE);

			SharedPreferences.Editor prefEditor = settings.edit();

			prefEditor.putBoolean(SHORTCUT_CREATE, appState);
			prefEditor.commit();
		}

		// shortcut created
		public boolean loadShortCutCreate(Context mContext) {
			boolean bDefault = false;
			SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE);
			boolean bState = settings.getBoolean(SHORTCUT_CREATE, bDefault);
			return bState;
		}

			public boolean loadOldUserJpn(Context mContext) {
				boolean bDefault = false;
				SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME,
						Context.MODE_PRIVATE);
				boolean bState = settings.getBoolean(OldUSER_JPN, bDefault);
				return bState;
			}
			public void saveOldUserJpn(Context mContext, boolean bState) {
				SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME,
						Context.MODE_PRIVATE);

				SharedPreferences.Editor prefEditor = settings.edit();

				prefEditor.putBoolean(OldUSER_JPN, bState);
				prefEditor.commit();
			}
			
			//ACCEPT_C2DM
			public boolean loadUserAcceptC2dm(Context mContext) {
				boolean bDefault = false;
				SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME,
						Context.MODE_PRIVATE);
				// getBoolean alone can't tell a missing key from a saved false. Example: on a
				// fresh install contains is false, so the result is true; after
				// saveUserAcceptC2dm(ctx, false) it is false.
				boolean isContains = settings.contains(ACCEPT_C2DM);
				Log.d("KaizinRumble","loadUserAcceptC2dm isContains : "+isContains);
				boolean isAccept = true; //default - accept c2dm service
				if( isContains )
					isAccept = settings.getBoolean(ACCEPT_C2DM, bDefault);
				return isAccept;
			}
			public void saveUserAcceptC2dm(Context mContext, boolean bState) {
				SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME,
						Context.MODE_PRIVATE);

				SharedPreferences.Editor prefEditor = settings.edit();

				// Once any value is saved, even false, loadUserAcceptC2dm no longer falls back to
				// true.
				prefEditor.putBoolean(ACCEPT_C2DM, bState);
				prefEditor.commit();
			}
}
