/*
 * Tests FilePicker with Robolectric, both when reached from the settings screen and when started
 * on its own. The first test builds a folder with two subdirectories and one file, opens the
 * settings activity and clicks the pick row. It then expects the started intent to target
 * FilePicker, with the settings activity registered as the callback runnable. It browses into and
 * back out of a subdirectory and presses the pick button, then expects curDir, the saved cur_dir
 * preference and the row summary to hold that path. The second test checks that a directory that
 * can't be listed gives an empty list.
 */
package com.MileLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	/**
	 * Reads the adapter rows back in the order the list shows them.
	 */
	private List<String> shown(FilePicker picker) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = picker.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			names.add((String) adapter.getItem(i));
		return names;
	}

	/**
	 * Returns the path header text that browse sets.
	 */
	private String browsed(FilePicker picker) {
		return ((TextView) picker.findViewById(R.id.textView1)).getText().toString();
	}

	@Test
	public void pickingADirectoryFromTheSettingsSavesAndShowsIt() throws Exception {
		File root = mFolder.getRoot();
		new File(root, "b").mkdir();
		new File(root, "a").mkdir();
		new File(root, "c.txt").createNewFile();
		FilePicker.curDir = root.getPath();

		AnimationWallPaperPreference settings = Robolectric.buildActivity(AnimationWallPaperPreference.class).setup().get();
		// Idling lets the preference list bind its rows before the click.
		shadowOf(Looper.getMainLooper()).idle();
		// The row after the category heading is pick_a_file.
		settings.getListView().performItemClick(null, 1, 0);
		Intent started = shadowOf(settings).getNextStartedActivity();
		assertEquals(FilePicker.class.getName(), started.getComponent().getClassName());
		assertSame(settings, FilePicker.callbackRunnable);

		FilePicker picker = Robolectric.buildActivity(FilePicker.class, started).setup().get();
		assertEquals(root.getPath(), browsed(picker));
		// c.txt is left out because it is a file, and ".." comes first because the temporary
		// folder has a parent.
		assertEquals(Arrays.asList("..", "a", "b"), shown(picker));

		// Position 2 is "b" in the list just checked.
		picker.getListView().performItemClick(null, 2, 0);
		assertEquals(new File(root, "b").getPath(), browsed(picker));
		// b has no subdirectories, so only ".." remains.
		assertEquals(Arrays.asList(".."), shown(picker));

		picker.getListView().performItemClick(null, 0, 0);
		assertEquals(root.getPath(), browsed(picker));

		picker.findViewById(R.id.button1).performClick();
		// Idling runs the callback the pick button posted, which the following assertions expect
		// to save the preference and update the summary.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(picker.isFinishing());
		assertEquals(root.getPath(), FilePicker.curDir);
		assertEquals(root.getPath(), PreferenceManager.getDefaultSharedPreferences(settings).getString("cur_dir", null));
		assertEquals(root.getPath(), settings.findPreference("pick_a_file").getSummary());
	}

	@Test
	public void aDirectoryThatCantBeListedShowsAnEmptyList() {
		FilePicker.curDir = new File(mFolder.getRoot(), "missing").getPath();
		FilePicker picker = Robolectric.buildActivity(FilePicker.class).setup().get();
		assertEquals(0, picker.getListAdapter().getCount());
	}
}
