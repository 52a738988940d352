/*
 * Shows one tracker component's records for the active profile and keeps each record's calendar
 * event in step with edits. onCreateView fills the header from the component; onViewCreated sets
 * up the list and calls onObtainData, which loads the active profile and its records into the
 * profile and records fields and builds the adapter. The add button, the add menu item and a row
 * tap each open a TrackerRecordFragment through HomeActivity with a change listener attached. The
 * chart menu item hands the loaded records to TrackerRecordChartBuilder. profile and records stay
 * null until onObtainData has run.
 */
package com.belrania.cancercare.tracker;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belrania.cancercare.HomeActivity;
import com.belrania.cancercare.R;
import com.belrania.cancercare.fragement.ListsBaseFragment;
import com.belrania.cancercare.model.CalendarEvent;
import com.belrania.cancercare.model.CalendarEventCollection;
import com.belrania.cancercare.model.Profile;
import com.belrania.cancercare.model.ProfileCollection;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.Toast;

public class TrackerRecordListFragment extends ListsBaseFragment {
	/**
	 * Filled by onObtainData; the chart action checks its size and sends it as an extra.
	 */
	private List<TrackerRecord> records;
	/**
	 * Active profile captured in onObtainData, used for the title, new records and events, and
	 * event lookups.
	 */
	private Profile profile;
	private boolean hasMultipleProfiles;
	
	@Override
	protected CharSequence getTitle() {
		// Builds section name, slash, component name, plus " - " and the profile display name when
		// several profiles exist; e.g. section "A", component "B", profile "C" gives "A/B - C".
		TrackerComponent component = getComponent();
		return TrackerSection.findById(component.getSectionId())
				.getName()
				+ "/"
				+ component.getName()
				+ (hasMultipleProfiles? (" - " + profile.getDisplayName()): "");
	}

	public static TrackerRecordListFragment newInstance(
			TrackerComponent component) {	
		// The component goes into the argument bundle under "component", which getComponent reads
		// back, so it survives fragment re-creation.
		TrackerRecordListFragment f = new TrackerRecordListFragment();

		Bundle args = new Bundle();
		args.putParcelable("component", component);
		f.setArguments(args);

		return f;
	}

	public TrackerComponent getComponent() {
		return getArguments().getParcelable("component");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the add and chart menu from onCreateOptionsMenu would not be shown.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tracker_record_list, null);
		
		TrackerComponent component = getComponent();
		String description = component.getDescription();
		// The description view is only set when the text is non-empty.
		if (description.length() > 0) {
			TextView vw = (TextView) view.findViewById(R.id.description);
			vw.setText(description);
		}
		Button btn = (Button) view.findViewById(R.id.read_more);
		final String url = component.getUrl();
		// The read-more button appears only for a non-empty URL; its label adds the source in
		// brackets, and a tap opens the URL with ACTION_VIEW.
		if (url.length() > 0) {
			btn.setVisibility(View.VISIBLE);
			btn.setText(getString(R.string.read_more) + " [" + component.getSource() + "]");
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}
			});
		} else
			btn.setVisibility(View.GONE);

		// btn is reused for the add button, which opens the same editor as the add menu item.
		btn = (Button) view.findViewById(R.id.add_record);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addRecord();
			}
		});
		
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.general_list_menu_add_chart, menu);
	}

	@Override
	public void onViewCreated(View view) {
		super.onViewCreated(view);

		ListView listView = getListView();
		listView.setFastScrollEnabled(true);
		onPrepareList(listView);

		// The class passed in is used only to build the fragment tag for the replacement.
		AdapterView.OnItemClickListener listener = new RecordClickListener(TrackerRecordFragment.class);
		listView.setOnItemClickListener(listener);

		listView.setClickable(true);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Loading here also sets profile and records, which the menu and click handlers read
		// later.
		ListAdapter adapter = onObtainData();
		setListAdapter(adapter);
	}

	protected ListAdapter onObtainData() {
		ContentResolver contentResolver = getSupportActivity().getContentResolver();
		TrackerComponent component = getComponent();
		
		// load data
		ProfileCollection pc = new ProfileCollection(contentResolver);
    	pc.load();
    	profile = pc.getActiveProfile(); // keep local copy
    	hasMultipleProfiles = pc.hasMultipleProfiles();
    	
		// Records are loaded for this profile and this component only.
		TrackerRecordCollection collection = new TrackerRecordCollection(profile, contentResolver, component);
		collection.load();
		records = collection.getList();
		
		// create and return adapter
		return new TrackerRecordListAdapter(getSupportActivity(), records);
	}

	/**
	 * The annotation suppresses lint's API-level check for the two ListView calls below.
	 */
	@SuppressLint("NewApi")
	protected void onPrepareList(ListView listView) {
		listView.setFastScrollAlwaysVisible(false);
		listView.setVerticalScrollbarPosition(ListView.SCROLLBAR_POSITION_RIGHT);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.menu_add:
			addRecord();
			break;
		case R.id.menu_chart:
			// The chart opens only when records exist; an empty list gives a toast instead.
			if (records.size() > 0) {
				Intent intent = new Intent(getSupportActivity(), TrackerRecordChartBuilder.class);
				intent.putParcelableArrayListExtra("tracker_records", (ArrayList<? extends Parcelable>) records);
				startActivity(intent);
			}
			else {
				Toast.makeText(getSupportActivity(), "No records to show. Add new records first.", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			// Unknown item ids go to the superclass, whose result is returned.
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	private void addRecord() {
		final TrackerComponent component = getComponent();
		final ContentResolver contentResolver = getSupportActivity().getContentResolver();
		// A new record gets id 0, the active profile and this component before the editor opens.
		final TrackerRecord record = new TrackerRecord(0, profile, contentResolver);
		record.setComponent(component);

		TrackerRecordFragment fragment = TrackerRecordFragment.newInstance(record);
		fragment.setChangeListener(new TrackerRecordFragment.ItemChangeListener() {
			
			@Override
			public void added() {
				// On add, a TRACKER calendar event is created for the record, dated by its
				// timestamp, with subject component name plus detail in parentheses when present;
				// e.g. component "B", detail "x" gives "B(x)".
				CalendarEvent event = new CalendarEvent(0, profile, contentResolver);
				event.setType(CalendarEvent.Type.TRACKER);
				event.setDate(record.getTimestamp());
				event.setChild(record);
				String subject = component.getName();
				String note = record.getDetail();
				if (note != null && note.length() > 0)
					subject += "(" + note + ")";
				event.setSubject(subject);
				event.save();			
			}
			
			// Change, delete and save need no event work for a record that was just being added.
			@Override
			public void changed() {
			}
			
			@Override
			public void deleted() {
			}
			
			@Override
			public void saved() {
			}
		});
		
		((HomeActivity) getSupportActivity()).replaceFragment(fragment,	"fragment-" + TrackerRecordFragment.class.getName());
	}

	
	/**
	 * Opens the editor for a tapped record and updates that record's linked calendar event after a
	 * change or delete.
	 */
	private final class RecordClickListener implements AdapterView.OnItemClickListener {
		private Class<TrackerRecordFragment> mClass;

		public RecordClickListener(Class<TrackerRecordFragment> clazz) {
			mClass = clazz;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Marks the tapped row, matching the single choice mode set on the list.
			parent.setSelection(position);

			final TrackerRecord record = (TrackerRecord) parent.getAdapter().getItem(position);
			TrackerRecordFragment fragment = TrackerRecordFragment.newInstance(record);
			fragment.setChangeListener(new TrackerRecordFragment.ItemChangeListener() {
				
				@Override
				public void saved() {
				}
				
				@Override
				public void deleted() {
					// An event id of 0 means no linked event; otherwise the event is kept but
					// given DELETED status.
					int eventId = record.getEventId();
					if (eventId != 0) {
						// look for associated event
						CalendarEventCollection ec = new CalendarEventCollection(profile, getSupportActivity().getContentResolver());
				    	CalendarEvent event = ec.load(eventId);
				    	if (event != null) {
				    		// deactivate it
				    		event.setStatus(CalendarEvent.Status.DELETED);
							event.save();
				    	}
					}
				}
				
				@Override
				public void changed() {
					// After an edit the linked event is rebuilt with the same date and subject
					// format used on add, and marked CHANGED.
					int eventId = record.getEventId();
					if (eventId != 0) {
						// look for associated event
						CalendarEventCollection ec = new CalendarEventCollection(profile, getSupportActivity().getContentResolver());
				    	CalendarEvent event = ec.load(eventId);
				    	if (event != null) {
				    		// update it
				    		event.setDate(record.getTimestamp());
				    		String note = record.getDetail();
				    		event.setSubject(record.getComponent().getName() + (note.length() > 0 ? "(" + note + ")" : ""));
				    		event.setStatus(CalendarEvent.Status.CHANGED);
							event.save();
				    	}
					}
				}
				
				@Override
				public void added() {
				}
			});

			((HomeActivity) getSupportActivity()).replaceFragment(fragment,	"fragment-" + mClass.getName());
		}
	};
}
