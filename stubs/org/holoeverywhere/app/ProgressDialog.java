// Stand-in for HoloEverywhere's org.holoeverywhere.app.ProgressDialog (not served by Maven Central).
package org.holoeverywhere.app;

import android.content.Context;

/**
 * The platform ProgressDialog.
 */
public class ProgressDialog extends android.app.ProgressDialog {
	public ProgressDialog(Context context) {
		super(context);
	}
}
