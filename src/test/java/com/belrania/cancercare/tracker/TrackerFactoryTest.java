/*
 * Checks that the component and field factories load nine tracker components from the app context,
 * each placed in a known TrackerSection and owning at least one field. The factories are used
 * through static calls: the test calls getInstance before load on each one, then reads the loaded
 * lists.
 */
package com.belrania.cancercare.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackerFactoryTest {

	@Test
	public void loadsComponentsInTheirSectionsWithTheirFields() {
		Context context = RuntimeEnvironment.getApplication();
		TrackerComponentFactory.getInstance(context);
		TrackerComponentFactory.load();
		TrackerFieldFactory.getInstance(context);
		TrackerFieldFactory.load();

		assertEquals(9, TrackerComponentFactory.getList().size());
		for (TrackerComponent component : TrackerComponentFactory.getList()) {
			assertNotNull(TrackerSection.findById(component.getSectionId()));
			assertFalse(TrackerFieldFactory.findByComponentId(component.getId()).isEmpty());
		}
	}
}
