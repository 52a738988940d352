/*
 * Lets the user view and edit one calendar event passed in the fragment arguments: its type, date
 * and subject, its photos, or a child record opened in another fragment, and then save, cancel or
 * delete it. Every part reads the event through getEvent and changes it in place, and its status
 * drives the UI. Edits turn a stored event's status to CHANGED and show the save/cancel footer,
 * while a NEW event keeps NEW. The type decides the layout: types with a child get a read-only
 * subject built from the child and no photos, and other types get a typed subject and a photo
 * grid. notifyOnDataChanged re-applies that choice after each type, date or photo change. The
 * image fetcher's cache is opened in onCreate, flushed in onPause and closed in onDestroy.
 */
package com.belrania.cancercare.calendar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belrania.cancercare.HomeActivity;
import com.belrania.cancercare.R;
import com.belrania.cancercare.blood.BloodTestRecordFragment;
import com.belrania.cancercare.fragement.TimePickerFragment;
import com.belrania.cancercare.image.ImageCache;
import com.belrania.cancercare.image.ImageDetailActivity;
import com.belrania.cancercare.image.ImageFetcher;
import com.belrania.cancercare.image.Utils;
import com.belrania.cancercare.medication.MedicationFragment;
import com.belrania.cancercare.model.BloodTest;
import com.belrania.cancercare.model.CalendarEvent;
import com.belrania.cancercare.model.CalendarEvent.Status;
import com.belrania.cancercare.model.Medication;
import com.belrania.cancercare.tracker.TrackerComponent;
import com.belrania.cancercare.tracker.TrackerListFragment;
import com.belrania.cancercare.tracker.TrackerRecord;
import com.belrania.cancercare.tracker.TrackerRecordFragment;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.ArrayAdapter;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.AdapterView;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.Spinner;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;

public class CalendarEventFragment extends Fragment {

	/**
	 * Stores the event under the "event" key that getEvent reads back.
	 */
	public static CalendarEventFragment newInstance(CalendarEvent event) {
		final CalendarEventFragment f = new CalendarEventFragment();
		final Bundle bundle = new Bundle();
		bundle.putParcelable("event", event);
		f.setArguments(bundle);
		return f;
	}

	/**
	 * Every method reads the event through this call and changes the object held by the arguments
	 * bundle, so edits made in one listener are seen by the others.
	 */
	private CalendarEvent getEvent() {
		return getArguments().getParcelable("event");
	}

	/**
	 * Draws each spinner entry as a row with the type's name and its legend icon. events and
	 * eventTypes are parallel arrays indexed by spinner position.
	 */
	public class EventSpinnerAdapter extends ArrayAdapter<String> {
		private String[] events;
		private CalendarEvent.Type[] eventTypes;

		public EventSpinnerAdapter(Context context, int textViewResourceId,
				String[] strings, CalendarEvent.Type[] eventTypes) {
			super(context, textViewResourceId, strings);
			events = strings;
			this.eventTypes = eventTypes;
		}

		/**
		 * The open list uses the same row as the closed spinner, so the legend icons show there
		 * too.
		 */
		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return getView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused.
			View view = getLayoutInflater().inflate(R.layout.event_spinner_row,
					parent, false);
			TextView label = (TextView) view.findViewById(R.id.event);
			label.setText(events[position]);
			ImageView legend = (ImageView) view.findViewById(R.id.legend);
			legend.setImageResource(eventTypes[position].getImage());
			return view;
		}
	}

	/**
	 * The two request codes let onActivityResult tell a camera result from a gallery pick.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	private static final int SELECT_IMAGE_ACTIVITY_REQUEST_CODE = 101;
	private static final String IMAGE_CACHE_DIR = "thumbs";

	/**
	 * The uri that a successful capture result adds to the event's image list.
	 */
	private Uri imageUri;
	private int imageThumbSize;
	private int imageThumbSpacing;
	private ImageFetcher imageFetcher;
	private CalendarEventPhotoAdapter photoAdapter;
	/**
	 * Set by changeSubject when a child save rewrites the subject, so that onResume puts the new
	 * text into the edit box.
	 */
	private boolean subjectChanged;
	private EditText subjectEdit;
	private TextWatcher subjectTextWathcher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// Thumbnail size and spacing feed the column math in the grid's layout listener.
		imageThumbSize = getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_size);
		imageThumbSpacing = getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_spacing);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(),
				IMAGE_CACHE_DIR);
		// The memory cache for thumbnails gets a quarter of the available memory.
		cacheParams.setMemCacheSizePercent(0.25f);

		imageFetcher = new ImageFetcher(getSupportActivity(), imageThumbSize);
		imageFetcher.setLoadingImage(R.drawable.empty_photo);
		imageFetcher.addImageCache(getActivity()
				.getSupportFragmentManager(), cacheParams);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		CalendarEvent event = getEvent();
		// Delete is offered only for events that are already stored, not for NEW ones.
		if (event.status() != Status.NEW) {
			inflater.inflate(R.menu.calendar_event_menu, menu);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The sections are built in this order because createSubject sets subjectEdit, which the
		// later sections and onResume use.
		View view = inflater.inflate(R.layout.calendar_event_view);
		createEventSpinner(view);

		CalendarEvent event = getEvent();
		CalendarEvent.Type type = event.getType();
		TextView dateText = (TextView) view.findViewById(R.id.date);
		dateText.setText(CalendarEvent.formatDateTime(event.getDate()));

		createTimePicker(view);
		createSubject(event, view);
		createChildSection(event, view);
		createFooterSection(view);
		// Types with a child get no photo section, so photoAdapter stays null until a switch to a
		// childless type makes it. onResume checks the type before touching it. A null type counts
		// as childless.
		if (type != null && type.hasChild()) {
			disablePhoteSection(view);
		} else {
			createPhoteSection(view);
		}

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Capture and pick results both add the image uri to the event's list and redraw the grid.
		// Only a cancelled capture shows a toast saying no picture was taken.
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				CalendarEvent event = getEvent();
				List<Uri> imageUris = event.getImageUris();
				imageUris.add(imageUri);
				photoAdapter.notifyDataSetChanged();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(getSupportActivity(),
						getString(R.string.picture_not_taken),
						android.widget.Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getSupportActivity(),
						getString(R.string.picture_taken),
						android.widget.Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == SELECT_IMAGE_ACTIVITY_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// For ACTION_PICK the chosen image's content uri comes back as the intent data.
				Uri selectedImageUri = data.getData();
				CalendarEvent event = getEvent();
				List<Uri> imageUris = event.getImageUris();
				imageUris.add(selectedImageUri);
				photoAdapter.notifyDataSetChanged();
			}
		}
	}

	private void createEventSpinner(final View view) {
		final CalendarEvent event = getEvent();
		// Names are resolved from each type's string resource in enum order, so position i in the
		// spinner is Type.values()[i].
		final String[] events = new String[CalendarEvent.Type.values().length];
		final CalendarEvent.Type[] eventTypes = CalendarEvent.Type.values();
		for (int i = 0; i < eventTypes.length; i++) {
			events[i] = getString(CalendarEvent.Type.values()[i].getName());
		}

		final ArrayAdapter<?> adapter = new EventSpinnerAdapter(
				getSupportActivity(), R.layout.event_spinner_row, events,
				eventTypes);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		Spinner eventSpinner = (Spinner) view.findViewById(R.id.event_spinner);
		eventSpinner.setAdapter(adapter);
		CalendarEvent.Type type = event.getType();
		// A new event with no type starts with FEELING selected.
		if (type != null) {
			eventSpinner.setSelection(type.getIndex());
		} else {
			eventSpinner.setSelection(CalendarEvent.Type.FEELING.getIndex());
		}

		eventSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {
						CalendarEvent.Type type = event.getType();
						// A real change of type updates the event, and it marks a stored event
						// CHANGED. When the type is still null, any reported position fills it in
						// without touching the status. The same position as the current type does
						// nothing.
						if (type != null && type.getIndex() != position) {
							event.setType(CalendarEvent.Type.typeOf(position));
							if (event.status() != Status.NEW) {
								event.setStatus(CalendarEvent.Status.CHANGED);
							}
							postUpdate(view);
						} else if (type == null) {
							event.setType(CalendarEvent.Type.typeOf(position));
							postUpdate(view);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
					}

				});
	}

	/**
	 * Queues notifyOnDataChanged on this thread's handler instead of running it inside the spinner
	 * callback.
	 */
	private void postUpdate(final View view) {
		final Handler handler = new Handler();
		handler.postAtTime(new Runnable() {
			@Override
			public void run() {
				notifyOnDataChanged(view);
			}
		}, 1000);
	}

	private void createTimePicker(final View view) {
		final CalendarEvent event = getEvent();
		ImageButton button = (ImageButton) view.findViewById(R.id.change_date);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The picker opens at the event's current date, and its callback sends the chosen
				// time to notifyOnDateChanged.
				final TimePickerFragment timeFragment = TimePickerFragment
						.newInstance(event.getDate());
				timeFragment
						.setTimeChangeListener(new TimePickerFragment.TimeChangeListener() {
							public void setTimeChange(long time) {
								notifyOnDateChanged(view, time);
							}
						});
				timeFragment.show(getSupportActivity());
			}

		});
	}

	/**
	 * Stores the new time, marks a stored event CHANGED, refreshes the sections and then rewrites
	 * the date label from the event.
	 */
	private void notifyOnDateChanged(View view, long time) {
		CalendarEvent event = getEvent();
		event.setDate(time);

		if (event.status() != Status.NEW) {
			event.setStatus(CalendarEvent.Status.CHANGED);
		}

		notifyOnDataChanged(view);
		TextView dateText = (TextView) view.findViewById(R.id.date);
		dateText.setText(CalendarEvent.formatDateTime(event.getDate()));
	}

	/**
	 * Any status other than NEW or CHANGED becomes CHANGED. The subject, the detail button, the
	 * photo section and the footer are refreshed to match the current type.
	 */
	private void notifyOnDataChanged(View view) {
		CalendarEvent event = getEvent();
		CalendarEvent.Type type = event.getType();
		CalendarEvent.Status status = event.status();
		if (status != Status.NEW && status != Status.CHANGED) {
			event.setStatus(CalendarEvent.Status.CHANGED);
		}
		changeSubjectSection(event, view);
		createChildSection(event, view);
		// disablePhoteSection only makes the section INVISIBLE, so the visibility test below
		// rebuilds the grid when the user switches back to a childless type.
		if (type != null && type.hasChild()) {
			disablePhoteSection(view);
		} else if (view.findViewById(R.id.photo_section).getVisibility() != View.VISIBLE) {
			createPhoteSection(view);
		}

		LinearLayout footer = (LinearLayout) view.findViewById(R.id.footer);
		footer.setVisibility(View.VISIBLE);
	}

	private enum ChangeType {DATE, TYPE, SUBJECT};

	/**
	 * original is the subject when the watcher is made. Each edit is compared with that value, not
	 * the previous keystroke. Equal text marks nothing changed, and with a null value any text counts
	 * as a change. Only SUBJECT writes the text into the event, equal text included. Other kinds only
	 * mark it changed and show the footer.
	 */
	private TextWatcher createTextWatcher(final View view, final ChangeType type, final Object original) {

		final CalendarEvent event = getEvent();
		return new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				boolean changed = false;
				String old = (String) original;
				if (type == ChangeType.SUBJECT)
					event.setSubject(s.toString());
				if (old == null || !old.equals(s.toString())) {
					switch (type) {

					case SUBJECT:
						event.setSubject(s.toString());
						break;

					default:
						break;
					}
					changed = true;
				}
				if(changed) {
					CalendarEvent event = getEvent();
					CalendarEvent.Status status = event.status();
					if (status != Status.NEW && status != Status.CHANGED) {
						event.setStatus(CalendarEvent.Status.CHANGED);
					}
	
					LinearLayout footer = (LinearLayout) view.findViewById(R.id.footer);
					footer.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		};
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;

		switch (item.getItemId()) {
		// On confirm, the event is marked DELETED, saved and the screen closed. On No, only the
		// dialog closes.
		case R.id.menu_delete:
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					getSupportActivity());
			alertDialogBuilder.setTitle(getString(R.string.delete_confirmation));

			alertDialogBuilder.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							CalendarEvent event = getEvent();
							event.setStatus(CalendarEvent.Status.DELETED);
							event.save();
							dialog.cancel();
							getFragmentManager().popBackStack();
						}
					});

			alertDialogBuilder.setNegativeButton(getString(R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();
			retVal = true;
			break;

		default:
			retVal = super.onOptionsItemSelected(item);
		}

		return retVal;
	}

	private void createFooterSection(View view) {
		final CalendarEvent event = getEvent();
		LinearLayout footer = (LinearLayout) view.findViewById(R.id.footer);
		CalendarEvent.Status status = event.status();
		// The footer shows only for a CHANGED event or a NEW event that already has a type. A NEW
		// event with no type, or a SAVED one, starts with it hidden.
		if (status != Status.CHANGED && (status != Status.NEW || event.getType() == null)) {
			footer.setVisibility(View.GONE);
		} else {
			footer.setVisibility(View.VISIBLE);
		}

		Button cancelButton = (Button) view.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Leaving without saving calls load() on a CHANGED event before popping the
				// screen.
				if (event.status() == Status.CHANGED) {
					event.load();
				}
				getFragmentManager().popBackStack();
			}

		});

		Button saveButton = (Button) view.findViewById(R.id.save_button);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A SAVED event has no pending edits, so Save just closes the screen.
				if (event.status() != Status.SAVED) {
					saveEvent(event);
				}
				getFragmentManager().popBackStack();
			}
		});
	}

	private void saveEvent(final CalendarEvent event) {
		// The status is read before save() so the toast below reports the state the event had when
		// saving began.
		CalendarEvent.Status status = event.status();
		event.save();
		// Only events dated after now offer to be copied into the device calendar.
		if (event.getDate() > System.currentTimeMillis()) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					getSupportActivity());
			alertDialogBuilder.setTitle(R.string.future_event_title);
			alertDialogBuilder
				.setMessage(R.string.future_event)
				.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The screen has closed before the answer comes, so the dialog's context
						// starts the device calendar.
						pushToDeviceCalendar(((AlertDialog) dialog).getContext());
					}
				})
				.setNegativeButton("No",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
 
				AlertDialog alertDialog = alertDialogBuilder.create();
 
				// show it
				alertDialog.show();
		}
		String toastMsg = null;
		// NEW maps to "record added" and CHANGED to "record updated". The toast also adds the
		// type's name.
		switch (status) {
		case NEW:
			toastMsg = getString(R.string.record_added);
			break;
		case CHANGED:
			toastMsg = getString(R.string.record_updated);
			break;
		default:
			break;
		}

		Toast.makeText(
				getSupportActivity(),
				toastMsg + ": " + getString(event.getType().getName()) + ".",
				android.widget.Toast.LENGTH_LONG).show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets the fetcher run its loads again after onPause told it to exit early.
		imageFetcher.setExitTasksEarly(false);

		CalendarEvent event = getEvent();
		CalendarEvent.Type type = event.getType();
		// Mirrors the condition under which onCreateView or notifyOnDataChanged created photoAdapter.
		if (type == null || !type.hasChild()) {
			photoAdapter.notifyDataSetChanged();
		}
		if (subjectChanged) {
			subjectEdit.setText(getEvent().getSubject());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clears any fling pause so work is not left stalled, stops pending loads and writes the
		// cache to disk before the screen goes away.
		imageFetcher.setPauseWork(false);
		imageFetcher.setExitTasksEarly(true);
		imageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closed only here, after the flush in onPause.
		imageFetcher.closeCache();
	}

	@SuppressLint("InlinedApi")
	private void pushToDeviceCalendar(Context context) {
		CalendarEvent event = getEvent();
		// Opens the device calendar's editor with the subject as title and a description tagged
		// with the app name. Begin and end are both the event's date, so it makes a zero-length,
		// timed event.
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");

		intent.putExtra(Events.TITLE, event.getSubject());

		intent.putExtra(
				android.provider.CalendarContract.Events.DESCRIPTION,
				event.getSubject() + " ("
						+ context.getString(R.string.app_name)
						+ ")");

		intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
				event.getDate());
		intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
				event.getDate());
		intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
		context.startActivity(intent);
	}

	private void createChildSection(final CalendarEvent event, final View view) {
		final Button detailButton = (Button) view.findViewById(R.id.detail);
		final CalendarEvent.Type type = event.getType();
		// type is captured when the section is built. A type change runs notifyOnDataChanged,
		// which calls this again and sets a fresh listener.
		if (type != null && type.hasChild()) {
			detailButton.setVisibility(View.VISIBLE);
			detailButton.setText(getString(type.getName()) + " "
					+ getString(R.string.detail));
			detailButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (type == CalendarEvent.Type.BLOOD_TEST) {
						BloodTest bloodTest = (BloodTest) event.getChild();
						BloodTestRecordFragment fragment = BloodTestRecordFragment
								.newInstance(bloodTest);
						fragment.setChangeListener(new BloodTestRecordFragment.ItemChangeListener() {
							public void added() {
							}

							public void changed() {
							}

							public void deleted() {
							}

							public void saved() {
								autoSaveEvent(event, view);
							}
						});
						((HomeActivity) getSupportActivity())
								.replaceFragment(
										fragment,
										"fragment-"
												+ BloodTestRecordFragment.class
														.getName());
					} else if (type == CalendarEvent.Type.MEDICATION) {
						Medication medication = (Medication) event.getChild();
						MedicationFragment fragment = MedicationFragment
								.newInstance(medication);
						fragment.setChangeListener(new MedicationFragment.ItemChangeListener() {
							public void added() {
							}

							public void changed() {
							}

							public void deleted() {
							}

							public void saved() {
								autoSaveEvent(event, view);
							}
						});
						((HomeActivity) getSupportActivity())
								.replaceFragment(
										fragment,
										"fragment-"
												+ MedicationFragment.class
														.getName());
					} else if (type == CalendarEvent.Type.TRACKER) {
						TrackerRecord record = (TrackerRecord) event.getChild();
						// A tracker record with id 0 opens the tracker list. Any other id opens
						// that record's editor.
						if (record.getId() != 0) {
							TrackerRecordFragment fragment = TrackerRecordFragment
									.newInstance(record);
							fragment.setChangeListener(new TrackerRecordFragment.ItemChangeListener() {
								public void added() {
								}

								public void changed() {
								}

								public void deleted() {
								}

								public void saved() {
									autoSaveEvent(event, view);
								}
							});
							((HomeActivity) getSupportActivity())
									.replaceFragment(
											fragment,
											"fragment-"
													+ TrackerRecordFragment.class
															.getName());
						} else {
							TrackerListFragment fragment = TrackerListFragment
									.newInstance(record);
							fragment.setChangeListener(new TrackerListFragment.ItemChangeListener() {
								public void added() {
								}

								public void changed() {
								}

								public void deleted() {
								}

								public void saved() {
									autoSaveEvent(event, view);
								}
							});
							((HomeActivity) getSupportActivity())
									.replaceFragment(
											fragment,
											"fragment-"
													+ TrackerListFragment.class
															.getName());
						}
					}
				}
			});
		} else {
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			detailButton.setVisibility(View.INVISIBLE);
		}
	}

	private void createSubject(CalendarEvent event, View view) {
		// Keeps the edit box in a field for changeSubjectSection and onResume.
		subjectEdit = (EditText) view.findViewById(R.id.subject);
		if (event.getSubject() != null) {
			subjectEdit.setText(event.getSubject());
		}
		changeSubjectSection(event, view);
	}

	private void changeSubjectSection(CalendarEvent event, View view) {
		// Does nothing while the type is null. Types with a child lock the box and drop the
		// watcher. Other types replace the watcher with one based on the current subject, so
		// repeated calls never stack watchers, and show the type's sample as an "e.g." hint.
		if (event != null && event.getType() != null) {
			String sampleSubject = "";
			if (event.getType().hasChild()) {
				subjectEdit.setEnabled(false);
				if (subjectTextWathcher != null) {
					subjectEdit.removeTextChangedListener(subjectTextWathcher);
				}
			} else {
				subjectEdit.setEnabled(true);
				subjectEdit.removeTextChangedListener(subjectTextWathcher);
				subjectTextWathcher = createTextWatcher(view, ChangeType.SUBJECT, event.getSubject());
				subjectEdit.addTextChangedListener(subjectTextWathcher);
				sampleSubject = event.getType().getSampleSubject();
				if (sampleSubject.length() > 0) {
					sampleSubject = "e.g. " + sampleSubject; 
				} else {
					sampleSubject = "";
				}
			}
	
			TextView sampleSubjectText = (TextView) view.findViewById(R.id.sample_subject);
			sampleSubjectText.setText(sampleSubject);
		}
	}

	/**
	 * Builds the subject from the child record: the blood count string, the medication name, or
	 * the tracker component name with its note in parentheses, for example "Pain" and "mild" give
	 * "Pain(mild)". The event and subjectChanged are updated only when this differs from the text
	 * in the box.
	 */
	private void changeSubject(View view) {
		subjectChanged = false;
		CalendarEvent event = getEvent();
		CalendarEvent.Type type = event.getType();
		if (type != null && type.hasChild()) {
			EditText subjectEdit = (EditText) view.findViewById(R.id.subject);
			String subjectText = subjectEdit.getText().toString();
			String oldSubjectText = subjectText;
			if (type == CalendarEvent.Type.BLOOD_TEST) {
				BloodTest bloodTest = (BloodTest) event.getChild();
				if (bloodTest != null) {
					subjectText = bloodTest.getBloodCountString();
				}
			} else if (type == CalendarEvent.Type.MEDICATION) {
				Medication medication = (Medication) event.getChild();
				if (medication != null) {
					subjectText = medication.getName();
				}
			} else if (type == CalendarEvent.Type.TRACKER) {
				TrackerRecord record = (TrackerRecord) event.getChild();
				if (record != null) {
					TrackerComponent component = record.getComponent();
					if (component != null) {
						subjectText = component.getName();
						String note = record.getDetail();
						if (note != null && note.length() > 0) {
							subjectText += "(" + note + ")";
						}
					}
				}
			}
			if (!subjectText.equals(oldSubjectText)) {
				event.setSubject(subjectText);
				subjectChanged = true;
			}
		}
	}

	/**
	 * The subject is derived before saving so that it is stored with the event. A SAVED event is
	 * moved to CHANGED so that saveEvent saves it and its toast says "updated".
	 */
	private void autoSaveEvent(CalendarEvent event, View view) {
		changeSubject(view);
		if (event.status() == Status.SAVED) {
			event.setStatus(CalendarEvent.Status.CHANGED);
		}
		saveEvent(event);
	}

	private void createPhoteSection(final View view) {
		final CalendarEvent event = getEvent();

		LinearLayout sectionTitleView = (LinearLayout) view
				.findViewById(R.id.photo_section);
		sectionTitleView.setVisibility(View.VISIBLE);
		TextView titleText = (TextView) sectionTitleView
				.findViewById(R.id.title);
		titleText.setText(getString(R.string.photo));

		ImageButton button = (ImageButton) sectionTitleView
				.findViewById(R.id.add);
		button.setVisibility(View.VISIBLE);
		// Opens the image picker, whose result comes back with SELECT_IMAGE_ACTIVITY_REQUEST_CODE.
		// The section is refreshed at once, which marks the event changed and shows the footer.
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(
						intent,
						SELECT_IMAGE_ACTIVITY_REQUEST_CODE);

				notifyOnDataChanged(view);
			}

		});

		final ArrayList<Uri> imageUris = (ArrayList<Uri>) event.getImageUris();
		final ExpandableHeightGridView photoGrid = (ExpandableHeightGridView) view
				.findViewById(R.id.photos);
		photoGrid.setExpanded(true);

		photoAdapter = new CalendarEventPhotoAdapter(getSupportActivity(),
				imageFetcher, imageUris);
		photoGrid.setAdapter(photoAdapter);
		photoGrid
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onItemClick(
							android.widget.AdapterView<?> parent, View v,
							int position, long id) {
						// The detail screen gets the tapped item's id as the start index along
						// with the whole uri list. On Jelly Bean and later it scales up from the
						// tapped thumbnail.
						final Intent i = new Intent(getActivity(),
								ImageDetailActivity.class);
						i.putExtra("extra_image", (int) id);
						i.putParcelableArrayListExtra(
								"extra_image_uri_list",
								imageUris);
						if (Utils.hasJellyBean()) {
							ActivityOptions options = ActivityOptions
									.makeScaleUpAnimation(v, 0, 0, v.getWidth(),
											v.getHeight());
							getActivity().startActivity(i, options.toBundle());
						} else {
							startActivity(i);
						}
					}
				});
		photoGrid
				.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView absListView,
							int scrollState) {
						// Pause fetcher to ensure smoother scrolling when
						// flinging
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
							imageFetcher.setPauseWork(true);
						} else {
							imageFetcher.setPauseWork(false);
						}
					}

					@Override
					public void onScroll(AbsListView absListView,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}
				});

		// This listener is used to get the final width of the GridView and then
		// calculate the
		// number of columns and the width of each column. The width of each
		// column is variable
		// as the GridView has stretchMode=columnWidth. The column width is used
		// to set the height
		// of each view so we get nice square thumbnails.
		photoGrid
				.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								// The width is divided as ints before floor, for example a 480px
								// grid with 100px thumbs and 10px spacing gives 480/110 = 4
								// columns and a height of 480/4 - 10 = 110px. A width of 0 before
								// layout gives 0 columns and is skipped.
								final int numColumns = (int) Math
										.floor(photoGrid.getWidth()
												/ (imageThumbSize + imageThumbSpacing));
								if (numColumns > 0) {
									final int columnWidth = (photoGrid
											.getWidth() / numColumns)
											- imageThumbSpacing;
									photoAdapter.setItemHeight(columnWidth);
								}
							}
						});
	}

	private void disablePhoteSection(final View view) {
		LinearLayout photoSection = (LinearLayout) view
				.findViewById(R.id.photo_section);
		// INVISIBLE keeps the grid, its adapter and the space it takes, and marks the section for
		// notifyOnDataChanged to rebuild.
		photoSection.setVisibility(View.INVISIBLE);
	}
}
