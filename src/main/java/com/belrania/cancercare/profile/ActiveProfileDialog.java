/*
 * Shows a single-choice dialog of every profile, loaded fresh from the content resolver each time
 * the dialog is built, with the active profile checked. Only the OK button acts. If the checked
 * profile is not already active, the profile first checked is saved as inactive and the checked
 * one is saved as active. The listener is then told, and a toast names the new profile.
 */
package com.belrania.cancercare.profile;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.os.Bundle;

import com.belrania.cancercare.model.Profile;
import com.belrania.cancercare.model.ProfileCollection;

import java.util.List;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.widget.Toast;

public class ActiveProfileDialog extends DialogFragment {

	/**
	 * Set by the caller on this instance; a dialog made again after a rotation has none.
	 */
	private ItemChangeListener changeListener;

	public interface ItemChangeListener {

		public void setChanged();

	}

	public ActiveProfileDialog() {
		setDialogType(DialogType.AlertDialog);
	}

	@Override
	public AlertDialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getSupportActivity());
		builder.setTitle("Set current profile");
		prepareBuilder(builder);
		return builder.create();
	}

	protected void prepareBuilder(AlertDialog.Builder builder) {
		final ContentResolver contentResolver = getSupportActivity()
				.getContentResolver();
		final ProfileCollection collection = new ProfileCollection(
				contentResolver);
		collection.load();
		final List<Profile> profiles = collection.getProfiles();
		String[] items = new String[profiles.size()];
		// Stays 0 when no profile is active, so the first row is preselected and is the one later
		// saved as inactive.
		int oldCheckedIndex = 0;
		for (int x = 0; x < profiles.size(); x++) {
			Profile profile = profiles.get(x);
			String name = profile.getDisplayName();
			items[x] = name;
			boolean active = profile.isActive();
			if (active) {
				oldCheckedIndex = x;
			}
		}
		// A row click only moves the check mark; the choice is read when OK is pressed.
		builder.setSingleChoiceItems(items, oldCheckedIndex,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		builder.setNegativeButton(android.R.string.cancel, null);
		// Copied into a final local so the click listener can read it.
		final int finalOldCheckedIndex = oldCheckedIndex;
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						AlertDialog alertDialog = (AlertDialog) dialog;
						// getCheckedItemPosition gives -1 when nothing is checked, hence the bound
						// check; picking the profile that is already active saves nothing.
						int selected = alertDialog.getListView()
								.getCheckedItemPosition();
						if (selected >= 0 && !profiles.get(selected).isActive()) {
							Profile oldProfile = profiles
									.get(finalOldCheckedIndex);
							// The old profile is saved as inactive before the new one is saved as
							// active.
							oldProfile.setStatus(Profile.Status.CHANGED);
							oldProfile.setActive(false);
							oldProfile.save();
							Profile selectedProfile = profiles.get(selected);
							selectedProfile.setStatus(Profile.Status.CHANGED);
							selectedProfile.setActive(true);
							selectedProfile.save();
							if (changeListener != null)
								changeListener.setChanged();
							Toast.makeText(
									getSupportActivity(),
									"Profile '"
											+ selectedProfile.getDisplayName()
											+ "' set to the current profile.",
									Toast.LENGTH_LONG).show();

						}

					}
				});
	}

	public void setChangeListener(ItemChangeListener changeListener) {
		this.changeListener = changeListener;
	}
}
