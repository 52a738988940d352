/*
 * Builds a tools screen with export, browse and import buttons. Export reads the database, turns
 * its tables into a JSON array, zips it through ExportFile and shows a dialog that can pass the
 * file to an email chooser. Browse opens FileBrowser for a result; onActivityResult converts the
 * chosen path to a name relative to external storage and puts it in the text field. Import reads
 * that field, parses the file into JSON objects and inserts them through ImportDataToDB, then
 * clears the field. Export and import both run synchronously inside their click handlers, with a
 * progress dialog shown and dismissed around the work.
 */
package com.belrania.cancercare.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belrania.cancercare.R;
import com.belrania.cancercare.fileexplorer.FileBrowser;
import com.belrania.cancercare.provider.DatabaseHelper;
import com.belrania.cancercare.tools.export.ExportFile;
import com.belrania.cancercare.tools.export.UserDataJSONCreator;
import com.belrania.cancercare.tools.importdata.ImportDataToDB;
import com.belrania.cancercare.tools.importdata.ImportFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.LinearLayout;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Users can export all saved local data and import data from the json file to
 * the database.
 */
public class ToolsFragment extends Fragment {

	private static final String TAG = "ToolsFragment";
	/**
	 * Request code that onActivityResult matches to recognise the browse result.
	 */
	private static final int REQUEST_PATH = 1;
	/**
	 * Written by onActivityResult; the import button reads the text field instead, so a name typed
	 * by hand works as well.
	 */
	String importFilename;
	EditText importFilenameEditText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout is placed inside a LinearLayout built here, and that wrapper is what
		// the fragment returns as its view.
		LinearLayout mLayout = new LinearLayout(getSupportActivity());
		View view = inflater.inflate(R.layout.tools_view, null);
		mLayout.addView(view);
		Button exportBtn = (Button) view.findViewById(R.id.export_data_btn);
		exportBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProgressDialog progressDialog = new ProgressDialog(
						getSupportActivity());
				progressDialog.setMessage("Exporting data...");
				progressDialog.show();
				// A null result means the JSON or zip step failed; the dialog below picks its
				// message and buttons from that.
				final File attachment = prepareAttachment();
				progressDialog.dismiss();

				String message;
				String buttonText;
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						getSupportActivity());
				alertDialogBuilder
						.setTitle(getString(R.string.export_data_email_alertdialog_text));
				// On success the dialog has two buttons: the positive one emails the file and the
				// negative one, labelled with the "no" string, only closes. On failure only an OK
				// button is shown.
				if (attachment != null) {
					message = "Data has been exported successfully. \n\nData file: "
							+ attachment.getParent()
							+ File.separator
							+ attachment.getName();
					buttonText = getString(R.string.no);
					alertDialogBuilder.setPositiveButton(
							getString(R.string.export_data_email_confirmation),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									sendEmail(attachment);
								}
							});
				} else {
					message = "Could not export data.";
					buttonText = "OK";
				}
				// set dialog message
				alertDialogBuilder
						.setMessage(message)
						.setNegativeButton(buttonText,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
				// show it
				alertDialog.show();
			}
		});

		importFilenameEditText = (EditText) view.findViewById(R.id.import_filename);

		Button browseBtn = (Button) view.findViewById(R.id.file_browse_btn);
		browseBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent fileBrowser = new Intent(getSupportActivity(), FileBrowser.class);
				startActivityForResult(fileBrowser, REQUEST_PATH);
			}
		});

		Button importBtn = (Button) view.findViewById(R.id.import_data_btn);
		importBtn
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The name is trimmed, so a field holding only spaces counts as empty and
						// no import is attempted.
						String filename = importFilenameEditText.getText().toString().trim();
						if(TextUtils.isEmpty(filename)){
							Toast.makeText(getSupportActivity(),
									"Please select a valid file name", Toast.LENGTH_SHORT).show();
						} else {
							ProgressDialog progressDialog = new ProgressDialog(
									getSupportActivity());
							progressDialog.setMessage("Importing data...");
							progressDialog.show();
							// Opened before the try so the finally block can close the helper
							// whichever exception occurs.
							DatabaseHelper mDbHelper = new DatabaseHelper(getSupportActivity());
							SQLiteDatabase db = mDbHelper.getWritableDatabase();
							boolean dataImported = true;
							// Stays null until construction succeeds, so cleanup runs only for a
							// file that was actually opened.
							ImportFile importFile = null;
							try {
								ImportDataToDB indb;
								// get the json data
								importFile = new ImportFile(filename);
								ArrayList<JSONObject> jsonData = importFile.getJSONObjects();
								// import to db
								indb = new ImportDataToDB(db);
								indb.insertData(jsonData);
							} catch (JSONException e) {
								Log.e(TAG,
										"Problem importing json data to database:",
										e);
								dataImported = false;
							} catch (IOException e) {
								Log.e(TAG, "Problem unzipping the import file:", e);
								dataImported = false;
							}
							finally{
								mDbHelper.close();
								if (importFile != null) {
									importFile.cleanup();
								}
								progressDialog.dismiss();
							}

							String message;
							String buttonText;
							if (dataImported) {
								message = "Data imported successfully.";
								buttonText = "OK";
							} else {
								message = "Data import failed.";
								buttonText = "OK";
							}
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
									getSupportActivity());
							alertDialogBuilder
									.setTitle(getString(R.string.import_data));
							// set dialog message
							alertDialogBuilder
									.setMessage(message)
									.setPositiveButton(
											buttonText,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.cancel();
												}
											});
							// create alert dialog
							AlertDialog alertDialog = alertDialogBuilder
									.create();
							// show it
							alertDialog.show();
							// Cleared whatever the outcome, so the next import needs a new choice.
							importFilenameEditText.setText("");
						}
					}
				});
		return mLayout;
	}

	protected void sendEmail(File attachment) {
		String subject = "Exported data from CancerAid";
		String body = "Data file: " + attachment.getName();
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("application/zip");
		email.putExtra(Intent.EXTRA_SUBJECT, subject);
		email.putExtra(Intent.EXTRA_TEXT, body);
		Uri uri = Uri.parse("file://" + attachment);
		email.putExtra(Intent.EXTRA_STREAM, uri);
		try {
			startActivity(Intent.createChooser(email, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getSupportActivity(),
					"There are no email clients installed.", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Creates a zip file containing all the data in json format.
	 * 
	 * @return - the location of the zip file, or null if the export failed
	 */
	protected File prepareAttachment() {
		// Stays null if either step throws, and null is then returned; the helper is closed in
		// finally on every path.
		File result = null;
		DatabaseHelper mDbHelper = new DatabaseHelper(getSupportActivity());
		SQLiteDatabase db = mDbHelper.getReadableDatabase();

		UserDataJSONCreator jsonCreator = new UserDataJSONCreator();
		JSONArray jsonArray;
		try {
			jsonArray = jsonCreator.tablesToJSONArray(db);
			ExportFile zipFile = new ExportFile(jsonArray);
			result = zipFile.export();
		} catch (JSONException e) {
			Log.e(TAG, "Problem creating the json file - " + e);
		} catch (IOException ie) {
			Log.e(TAG, "Problem creating the zip file - " + ie);
		}
		finally{
			mDbHelper.close();
		}
		return result;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes, and cancelled picks, leave the text field unchanged.
		if (requestCode == REQUEST_PATH) {
			if (resultCode == Activity.RESULT_OK) {
				// ImportFile takes a name relative to the external storage root
				importFilename = new File(data.getStringExtra("path"), data.getStringExtra("filename")).getPath()
						.substring(Environment.getExternalStorageDirectory().getPath().length() + 1);
				importFilenameEditText.setText(importFilename);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The subtitle is set on every resume, not only when the view is first created.
		getSupportActionBar().setSubtitle(getString(R.string.tools));
	}

}
