/*
 * Lists all profiles and opens a PersonalFragment through HomeActivity, either for the tapped
 * profile or for a new one from the add menu item. The list data is loaded in onViewCreated and
 * held by a ProfileArrayAdapter. The set-active menu item opens ActiveProfileDialog. That dialog's
 * change listener reloads the profiles and copies them into the adapter's own list, so the active
 * marker moves without building a new adapter.
 */
package com.belrania.cancercare.profile;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belrania.cancercare.HomeActivity;
import com.belrania.cancercare.R;
import com.belrania.cancercare.fragement.ListsBaseFragment;
import com.belrania.cancercare.model.Profile;
import com.belrania.cancercare.model.ProfileCollection;

import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ListView;

public class ProfileListFragment extends ListsBaseFragment {
	private ProfileArrayAdapter arrayAdapter;

	@Override
	protected CharSequence getTitle() {
		return getString(R.string.profiles);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is not called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containter,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.general_item_list, null);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.profile_list_menu, menu);
	}

	/**
	 * Each call reloads profiles from the provider and replaces the adapter field that the change
	 * listener later refills.
	 */
	protected ListAdapter onObtainData() {
		ContentResolver contentResolver = getSupportActivity()
				.getContentResolver();
		final ProfileCollection collection = new ProfileCollection(
				contentResolver);
		collection.load();
		List<Profile> profiles = collection.getProfiles();
		arrayAdapter = new ProfileArrayAdapter(getSupportActivity(), profiles);
		return arrayAdapter;
	}

	@SuppressLint("NewApi")
	protected void onPrepareList(ListView listView) {
		listView.setFastScrollAlwaysVisible(false);
		listView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);
	}

	@Override
	public void onViewCreated(View view) {
		super.onViewCreated(view);
		ListView lv = getListView();
		lv.setFastScrollEnabled(true);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// A hook for subclasses; it runs after the click listener and choice mode are set and
		// before the adapter is attached.
		onPrepareList(lv);
		AdapterView.OnItemClickListener listener = new ProfileItemClickListener(
				PersonalFragment.class);
		lv.setOnItemClickListener(listener);
		lv.setClickable(true);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The adapter is built last, after the list view is configured.
		ListAdapter adapter = onObtainData();
		setListAdapter(adapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.menu_add:
			/* New profile form */
			ContentResolver contentResolver = getSupportActivity()
					.getContentResolver();
			// A profile built with id 0 is handed to the form without being saved.
			Profile profile = new Profile(0, contentResolver);
			// The tag matches the one used for a tapped row, since both name PersonalFragment.
			PersonalFragment fragment = PersonalFragment.newInstance(profile);
			((HomeActivity) getSupportActivity()).replaceFragment(fragment,
					"fragment-" + PersonalFragment.class.getName());
			handled = true;
			break;
		case R.id.menu_active:
			ActiveProfileDialog dialog = new ActiveProfileDialog();
			dialog.setChangeListener(new ActiveProfileDialog.ItemChangeListener() {
				@Override
				public void setChanged() {
					// Reloaded from the provider rather than patched, because the dialog has just
					// saved two profiles.
					ContentResolver contentResolver = getSupportActivity()
							.getContentResolver();
					final ProfileCollection collection = new ProfileCollection(
							contentResolver);
					collection.load();

					List<Profile> profiles = collection.getProfiles();

					List<Profile> shownProfiles = arrayAdapter.getList();

					// The adapter keeps reading this same list object, so it is emptied and
					// refilled in place before notifyDataSetChanged.
					shownProfiles.clear();
					shownProfiles.addAll(profiles);
					arrayAdapter.notifyDataSetChanged();

				}
			});
			dialog.show(getSupportFragmentManager());
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Holds the fragment class only to build the tag passed to replaceFragment.
	 */
	private final class ProfileItemClickListener implements
			AdapterView.OnItemClickListener {
		private Class<PersonalFragment> mClass;

		public ProfileItemClickListener(Class<PersonalFragment> clazz) {
			mClass = clazz;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			parent.setSelection(position);
			@SuppressWarnings("unchecked")
			ListAdapter adapter = ((AdapterView<ListAdapter>) parent)
					.getAdapter();
			// The item at this position is a Profile because this fragment only ever sets a
			// ProfileArrayAdapter.
			Profile profile = (Profile) adapter.getItem(position);
			PersonalFragment fragment = PersonalFragment.newInstance(profile);
			((HomeActivity) getSupportActivity()).replaceFragment(fragment,
					"fragment-" + mClass.getName());
		}
	}
}
