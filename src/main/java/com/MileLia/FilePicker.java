package com.MileLia;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the user browse directories and pick the one the wallpaper plays background.avi from. The
 * pick is handed back through the static callback fields, instead of onActivityResult.
 */
public class FilePicker extends ListActivity {

	private static final String TAG = "FilePicker";

	/** the chosen directory, without a trailing slash */
	public static String curDir = Environment.getExternalStorageDirectory().getPath();
	public static Handler callbackHandler = null;
	public static Runnable callbackRunnable = null;

	private File mDir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Button pick = findViewById(R.id.button1);
		pick.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				curDir = mDir.getPath();
				Log.d(TAG, "curDir: " + curDir);
				callbackHandler.post(callbackRunnable);
				finish();
			}

		});

		browse(new File(curDir));
	}

	/**
	 * Shows dir's subdirectories, sorted by name, after ".." where there is a parent; a directory
	 * that can't be listed shows an empty list.
	 */
	private void browse(File dir) {
		mDir = dir;
		((TextView) findViewById(R.id.textView1)).setText(dir.getPath());

		List<String> names = new ArrayList<String>();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory())
					names.add(file.getName());
			}
			Collections.sort(names);
			if (dir.getParentFile() != null)
				names.add(0, "..");
		}

		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String name = (String) getListAdapter().getItem(position);
		Log.d(TAG, "onListItemClick(): " + name);
		browse(name.equals("..") ? mDir.getParentFile() : new File(mDir, name));
	}
}
