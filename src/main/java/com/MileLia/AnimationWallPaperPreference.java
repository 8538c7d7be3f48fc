/*
 * A preference screen lets the user choose the directory the wallpaper plays its video from.
 * Clicking the "pick_a_file" preference hands this activity and a Handler to FilePicker through
 * static fields, then starts the picker activity. When a directory is chosen, run() is invoked
 * through that handler. It saves FilePicker.curDir under "cur_dir" and shows it as the preference
 * summary. The wallpaper engine reads the same static FilePicker.curDir when its visibility
 * changes.
 */
package com.MileLia;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

public class AnimationWallPaperPreference extends PreferenceActivity  
implements Runnable 
{

	private static final String TAG = "AnimationWallPaperPreference";

	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");

		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		// Created on the activity's thread before any click can happen, so callbacks posted to it
		// run where the preference views may be updated.
		callbackHandler = new Handler();

		Preference picker=findPreference("pick_a_file");


		// callback for when we pick a dir - this is instead of onActivityResult

		picker.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				Log.d(TAG, "setOnPreferenceClickListener()");


				// Both static fields must be set before the picker starts, since it has no other
				// reference back to this activity.
				FilePicker.callbackHandler = callbackHandler;
				FilePicker.callbackRunnable = AnimationWallPaperPreference.this;
				Intent newActivity = new Intent(AnimationWallPaperPreference.this,FilePicker.class);
				startActivity(newActivity);

				return true;
			}

		});    	

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private Handler callbackHandler = null;

	/** called back through FilePicker once a directory has been picked */
	@SuppressWarnings("deprecation")
	public void run() {
		Log.d(TAG, "run()");

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("cur_dir", FilePicker.curDir);
		// commit() writes synchronously, so the saved directory is on disk before the summary
		// changes.
		editor.commit();

		Preference p=findPreference("pick_a_file");
		p.setSummary(FilePicker.curDir);
		Log.d(TAG, "cur_dir: " + FilePicker.curDir);
	}
}
