/*
 * Checks that the backup agent's helpers name files the app really writes. The test first drives
 * the app so that the database and the preferences exist: it starts the app, opens the tracker,
 * picks a component and saves a record. It then attaches a CloudBackupAgent to the application by
 * reflection and calls onCreate. Finally it reads the agent's helper map from its dispatcher and
 * checks that every named database file and preference group exists on disk.
 */
package com.belrania.cancercare.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.backup.BackupHelper;
import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;

import com.belrania.cancercare.HomeActivity;
import com.belrania.cancercare.Pages;
import com.belrania.cancercare.R;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class CloudBackupAgentTest {

	@Test
	public void theHelpersNameTheDatabaseAndPreferencesTheAppWrites() {
		// The start writes the database; saving a tracker record writes the preferred fields.
		HomeActivity activity = Pages.start();
		ExpandableListView components = (ExpandableListView) Pages.open(activity, Pages.TRACKER).getView()
				.findViewById(android.R.id.list);
		// With group 0 expanded, flat position 0 is the group itself and position 1 is its first
		// child, which is the one clicked.
		components.expandGroup(0);
		components.performItemClick(null, 1, components.getItemIdAtPosition(1));
		Pages.idle();
		Pages.current(activity).getView().findViewById(R.id.add_record).performClick();
		Pages.idle();
		Pages.current(activity).getView().findViewById(R.id.save_button).performClick();
		Pages.idle();

		CloudBackupAgent agent = new CloudBackupAgent();
		// attach cannot be reached from test code. Calling it by reflection gives the agent a base
		// context, so getFilesDir and getSharedPreferencesPath resolve against the app's storage.
		ReflectionHelpers.callInstanceMethod(agent, "attach",
				ClassParameter.from(Context.class, activity.getApplication()));
		agent.onCreate();
		// The dispatcher keeps its helpers in a private map keyed by the names the agent
		// registered them under.
		Map<String, BackupHelper> helpers = ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");
		// Exactly two helpers: the one under "db_key" for files and the one under "pref_key" for
		// preferences.
		assertEquals(2, helpers.size());
		// As the helpers resolve them: files relative to getFilesDir(), preferences by their name.
		for (String name : (String[]) ReflectionHelpers.getField(helpers.get("db_key"), "mFiles"))
			assertTrue(name, new File(agent.getFilesDir(), name).isFile());
		for (String name : (String[]) ReflectionHelpers.getField(helpers.get("pref_key"), "mPrefGroups"))
			assertTrue(name, agent.getSharedPreferencesPath(name).isFile());
	}
}
