// Stand-in for HoloEverywhere's org.holoeverywhere.app.AlertDialog (not served by Maven Central).
package org.holoeverywhere.app;

import android.content.Context;
import android.view.View;

import com.android.internal.app.AlertController;

import java.lang.reflect.Field;

/**
 * A platform alert dialog; its Builder is the platform's, whose create() makes this class.
 */
public class AlertDialog extends Dialog {
	public AlertDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Takes the view as the alert's custom view (as a DialogFragment's view is given), so the
	 * alert keeps its title and buttons.
	 */
	@Override
	public void setContentView(View view) {
		setView(view);
	}

	public static class Builder extends android.app.AlertDialog.Builder {
		public Builder(Context context) {
			super(context);
		}

		/**
		 * Applies what was set on the platform builder to a new holo AlertDialog, as the platform's
		 * create() does to its own class.
		 */
		@Override
		public AlertDialog create() {
			AlertDialog dialog = new AlertDialog(getContext(), 0);
			try {
				Field params = android.app.AlertDialog.Builder.class.getDeclaredField("P");
				params.setAccessible(true);
				Field alert = android.app.AlertDialog.class.getDeclaredField("mAlert");
				alert.setAccessible(true);
				((AlertController.AlertParams) params.get(this))
						.apply((AlertController) alert.get(dialog));
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			return dialog;
		}
	}
}
