// Stand-in for HoloEverywhere's addon base (org.holoeverywhere.addon; not served by Maven Central).
package org.holoeverywhere.addon;

import android.os.Bundle;

import org.holoeverywhere.app.Activity;

/**
 * An addon named in @Activity.Addons("Name") is the class org.holoeverywhere.addon.AddonName; it
 * attaches one Part to each activity, which the activity calls back as it is created and saved.
 */
public abstract class Addon {
	public abstract Part attach(Activity activity);

	public static class Part {
		public void onPostCreate(Bundle savedInstanceState) {
		}

		public void onSaveInstanceState(Bundle outState) {
		}
	}
}
