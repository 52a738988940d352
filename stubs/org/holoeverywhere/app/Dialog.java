// Stand-in for HoloEverywhere's org.holoeverywhere.app.Dialog (not served by Maven Central).
package org.holoeverywhere.app;

import android.content.Context;

/**
 * Built on the platform AlertDialog, so that the holo AlertDialog and the picker dialogs, which
 * the app also treats as Dialogs, are platform alert dialogs.
 */
public class Dialog extends android.app.AlertDialog {
	public Dialog(Context context, int theme) {
		super(context, theme);
	}
}
