/*
 * Drives the booklet page of HomeActivity against the server kept running by the Pages.server
 * rule. A menu refresh must add the booklets the server lists, update known ones and delete ones
 * it no longer lists. With the server stopped, a refresh must keep the list. A tap must open the
 * booklet's url in ResourceViewerActivity. Two helpers compare what the content provider holds
 * (saved) with what the list adapter shows (shown), so each check covers both the stored rows and
 * the screen.
 */
package com.belrania.cancercare.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.belrania.cancercare.HomeActivity;
import com.belrania.cancercare.Pages;
import com.belrania.cancercare.R;
import com.belrania.cancercare.model.Resource;
import com.belrania.cancercare.model.ResourceCollection;

import canceraidserver.CancerAidServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResourceTest {
	private HomeActivity activity;
	private ListView list;

	@Rule
	public final ExternalResource server = Pages.server();

	@Before
	public void setUp() {
		activity = Pages.start();
		// JUnit applies the rule before setUp, so the page opens while the server runs and shows
		// the three booklets the database seeds.
		list = ((ResourceListFragment) Pages.open(activity, Pages.RESOURCES)).getListView();
	}

	/** Saved booklets by name, as the provider holds them now. */
	private Map<String, Resource> saved() {
		ResourceCollection collection = new ResourceCollection(activity.getContentResolver());
		collection.load();
		// A TreeMap keeps names sorted, so keySet().toString() gives a fixed alphabetical list to
		// compare against.
		Map<String, Resource> byName = new TreeMap<String, Resource>();
		for (Resource resource : collection.getResources())
			byName.put(resource.getName(), resource);
		return byName;
	}

	private void refresh() {
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		Pages.idle();
	}

	@Test
	public void refreshAddsNewUpdatesKnownAndDeletesUnlisted() throws Exception {
		assertEquals(3, list.getAdapter().getCount());
		Set<String> before = shown();
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		// The task's background work leaves the shown list alone until its result reaches the main thread.
		assertEquals(before, shown());
		Pages.idle();
		assertEquals("1 updates received", ShadowToast.getTextOfLatestToast());
		Map<String, Resource> saved = saved();
		assertEquals("[Chemotherapy and You, Facing Forward: Life After Cancer Treatment, Radiation Therapy and You]",
				saved.keySet().toString());
		// The known booklet takes the server's date (server format, in UTC).
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		long date = utc.parse("2018-06-01").getTime();
		assertEquals(date, saved.get("Chemotherapy and You").getTimestamp());
		assertEquals("For people who have finished cancer treatment",
				saved.get("Facing Forward: Life After Cancer Treatment").getDescription());
		assertEquals(saved.keySet(), shown());

		// The server drops a booklet, then lists it again.
		JSONArray all = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/canceraidserver/booklets.json")), "UTF-8"));
		// Removing the first entry takes out Chemotherapy and You, as the check after this refresh
		// shows.
		all.remove(0);
		File fewer = File.createTempFile("booklets", ".json");
		Files.write(fewer.toPath(), all.toString().getBytes("UTF-8"));
		// The server serves this file instead of the default list while the property is set. The
		// finally block clears it so that later refreshes and tests get the full file again.
		System.setProperty("canceraid.booklets", fewer.getPath());
		try {
			refresh();
		} finally {
			System.clearProperty("canceraid.booklets");
		}
		// A refresh that only removes a booklet reports no updates, yet the unlisted booklet is
		// still deleted from the provider and the list.
		assertEquals("No updates", ShadowToast.getTextOfLatestToast());
		assertFalse(saved().containsKey("Chemotherapy and You"));
		assertEquals(saved().keySet(), shown());

		// With the property cleared the full file is served again, so the dropped booklet comes
		// back and counts as one update.
		refresh();
		assertEquals("1 updates received", ShadowToast.getTextOfLatestToast());
		assertTrue(saved().containsKey("Chemotherapy and You"));
		assertEquals(saved().keySet(), shown());
	}

	/** Booklet names the page's list shows now. */
	private Set<String> shown() {
		Set<String> names = new TreeSet<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((Resource) list.getAdapter().getItem(i)).getName());
		return names;
	}

	@Test
	public void refreshWithServerDownKeepsTheList() {
		// Stopping the server makes the refresh fail. The provider keeps the seeded Eating Hints,
		// and Facing Forward, which only a successful refresh adds, stays absent.
		CancerAidServer.stop();
		refresh();
		assertEquals("Update failed. Try again later", ShadowToast.getTextOfLatestToast());
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(saved().containsKey("Eating Hints"));
		assertFalse(saved().containsKey("Facing Forward: Life After Cancer Treatment"));
	}

	@Test
	public void tappingABookletOpensItInTheViewer() {
		Resource booklet = (Resource) list.getAdapter().getItem(1);
		// performItemClick needs a row view for the position; getView builds one for row 1 with no
		// view to reuse.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ResourceViewerActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric records started activities without launching them, so the viewer is built
		// from the recorded intent.
		ResourceViewerActivity viewer = Robolectric.buildActivity(ResourceViewerActivity.class, intent).setup().get();
		assertEquals(booklet.getName(), viewer.getSupportActionBar().getSubtitle());
		// The viewer's content root must hold a WebView as its first child, and that WebView's
		// last loaded address is compared with the booklet's url.
		WebView page = (WebView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(booklet.getUrl(), shadowOf(page).getLastLoadedUrl());
	}
}
