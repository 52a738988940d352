/*
 * Shows tracker components grouped into sections in an expandable list. Each component's label
 * carries the number of stored records for the active profile. onViewCreated loads the profiles,
 * builds the static section-to-components map, and attaches the adapter and click listener.
 * onResume then uses the profile set there for the action bar subtitle. Tapping a child either
 * attaches the component to the record passed through newInstance and opens the record editor, or,
 * with no record, opens the record list for that component.
 */
package com.belrania.cancercare.tracker;

import android.content.ContentResolver;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.belrania.cancercare.HomeActivity;
import com.belrania.cancercare.R;
import com.belrania.cancercare.model.Profile;
import com.belrania.cancercare.model.ProfileCollection;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.BaseExpandableListAdapter;
import org.holoeverywhere.widget.ExpandableListView;
import org.holoeverywhere.widget.TextView;

public class TrackerListFragment extends Fragment {

	/**
	 * Shared by every instance and built only while null or empty, so it normally fills once per
	 * process. Keys are section ids; values hold the components in factory order.
	 */
	static SparseArray<List<TrackerComponent>> trackerMap;

	public interface ItemChangeListener {
		public void added();

		public void changed();

		public void deleted();

		public void saved();
	}

	/**
	 * Stores the record under the "record" argument key; a null record leads onChildClick down the
	 * browse path instead of the editor path.
	 */
	public static TrackerListFragment newInstance(TrackerRecord record) {
		TrackerListFragment fragment = new TrackerListFragment();
		Bundle args = new Bundle();
		args.putParcelable("record", record);
		fragment.setArguments(args);
		return fragment;
	}

	private boolean hasMultipleProfiles;

	private ItemChangeListener changeListener;
	private ExpandableListView mExpandableListView;
	private Profile profile;

	/**
	 * Null when the fragment has no arguments or no record was stored; this is what selects the
	 * browse behaviour on a child click.
	 */
	public TrackerRecord getRecord() {
		return getArguments() == null ? null : getArguments()
				.getParcelable("record");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.expandable_list_content);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Relies on profile and hasMultipleProfiles having been set in onViewCreated. The profile
		// name is appended only when more than one profile exists.
		getSupportActionBar().setSubtitle(
				getString(R.string.trackers)
						+ (hasMultipleProfiles ? " - "
								+ profile.getDisplayName() : ""));
	}

	@Override
	public void onViewCreated(View view) {
		super.onViewCreated(view);

		ContentResolver contentResolver = getSupportActivity()
				.getContentResolver();

		ProfileCollection profileCollection = new ProfileCollection(
				contentResolver);
		profileCollection.load();
		profile = profileCollection.getActiveProfile();
		hasMultipleProfiles = profileCollection.hasMultipleProfiles();

		// The map must exist before the adapter is attached, because the adapter reads it for
		// every group and child.
		createTrackerMap();

		mExpandableListView = (ExpandableListView) view
				.findViewById(android.R.id.list);

		Adapter ada = new Adapter();
		mExpandableListView.setAdapter(ada);

		ComponentClickListener onChildClickListener = new ComponentClickListener(
				TrackerRecordListFragment.class);
		mExpandableListView.setOnChildClickListener(onChildClickListener);
	}

	/**
	 * Components whose section id does not resolve to a TrackerSection are dropped and never
	 * appear. Lists are created lazily, so a section with no components has no map entry at all.
	 */
	private void createTrackerMap() {

		if (trackerMap == null || trackerMap.size() <= 0) {
			trackerMap = new SparseArray<List<TrackerComponent>>();

			List<TrackerComponent> allComponents = TrackerComponentFactory
					.getList();

			for (TrackerComponent component : allComponents) {

				int sectionId = component.getSectionId();

				TrackerSection section = TrackerSection.findById(sectionId);
				if (section == null) {
					continue;
				}

				List<TrackerComponent> componentList = trackerMap
						.get(sectionId);
				if (componentList == null) {
					componentList = new ArrayList<TrackerComponent>();
					trackerMap.put(sectionId, componentList);
				}

				componentList.add(component);
			}
		}
	}

	public void setChangeListener(ItemChangeListener listener) {
		changeListener = listener;
	}

	private final class ComponentClickListener implements
			ExpandableListView.OnChildClickListener {
		private Class<TrackerRecordListFragment> mClass;

		public ComponentClickListener(Class<TrackerRecordListFragment> clazz) {
			mClass = clazz;
		}

		/**
		 * The group position is used directly as the trackerMap key, i.e. as a section id. With a
		 * record, the component is set on that same record before the editor opens. The editor's
		 * added callback pops back to this list, and saved is forwarded to this fragment's
		 * listener.
		 */
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {

			List<TrackerComponent> components = trackerMap.get(groupPosition);

			TrackerComponent component = components.get(childPosition);
			TrackerRecord record = getRecord();

			if (record != null) {
				record.setComponent(component);

				TrackerRecordFragment fragment = TrackerRecordFragment
						.newInstance(record);
				fragment.setChangeListener(new TrackerRecordFragment.ItemChangeListener() {
					@Override
					public void added() {
						getFragmentManager().popBackStack();
					}

					@Override
					public void changed() {
					}

					@Override
					public void deleted() {
					}

					@Override
					public void saved() {
						if (changeListener != null) {
							changeListener.saved();
						}
					}
				});
				((HomeActivity) getSupportActivity()).replaceFragment(fragment,
						"fragment-" + TrackerRecordFragment.class.getName());
			} else {
				// Without a record, the browse path opens the per-component record list, tagged
				// with the class passed into the constructor.
				TrackerRecordListFragment fragment = TrackerRecordListFragment
						.newInstance(component);
				((HomeActivity) getSupportActivity()).replaceFragment(fragment,
						"fragment-" + mClass.getName());
			}

			// Returning true marks the click as consumed.
			return true;
		}
	}

	public class Adapter extends BaseExpandableListAdapter {
		@Override
		public String getChild(int groupPosition, int childPosition) {
			List<TrackerComponent> components = trackerMap.get(groupPosition);
			TrackerComponent component = components.get(childPosition);
			String child = component.getName();

			// Each call runs a count query through TrackerRecordCollection for the active profile,
			// so labels reflect the current database. A component with 3 records reads "Name (3)";
			// one with none shows just the name.
			int recordCount = getRecordCount(component);
			if (recordCount > 0) {
				child += " (" + recordCount + ")";
			}

			return child;
		}

		private int getRecordCount(TrackerComponent component) {
			ContentResolver contentResolver = getSupportActivity()
					.getContentResolver();
			TrackerRecordCollection collection = new TrackerRecordCollection(
					profile, contentResolver, component);
			return collection.queryCount();
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions. hasStableIds reports them as stable, which holds only while
			// the static map is unchanged.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			List<TrackerComponent> components = trackerMap.get(groupPosition);
			// Sections with no components have no map entry and report 0 children.
			return components == null ? 0 : components.size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call; convertView is not reused.
			final View view = LayoutInflater.inflate(getSupportActivity(),
					R.layout.expandable_list_row_child);

			TextView textView = (TextView) view.findViewById(android.R.id.text1);
			textView.setText(getChild(groupPosition, childPosition).toString());

			return view;
		}

		@Override
		public String getGroup(int groupPosition) {
			// The group position is passed as a section id, and the label appends the child count,
			// e.g. "Name (4)".
			TrackerSection section = TrackerSection.findById(groupPosition);
			return section.getName() + " (" + getChildrenCount(groupPosition) + ")";
		}

		@Override
		public int getGroupCount() {
			// Every section value gets a group, including sections without components.
			return TrackerSection.values().length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			final View view = LayoutInflater.inflate(getSupportActivity(),
					R.layout.expandable_list_row_group);

			TextView textView = (TextView) view.findViewById(android.R.id.text1);
			textView.setText(getGroup(groupPosition).toString());
			view.setBackgroundColor(Color.LTGRAY);

			return view;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
