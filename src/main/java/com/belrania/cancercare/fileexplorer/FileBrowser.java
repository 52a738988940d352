/*
 * Lets the user walk folders, starting at external storage, and returns a chosen file to the
 * activity that started it. populateDirectory builds the list for one folder and installs a new
 * adapter. onListItemClick reads the tapped item from that adapter. A folder or ".." entry
 * repopulates the list. A file goes to onFileClick, which sets the result and finishes.
 * currentDirectory is the shared state: it changes on each folder tap and supplies the path extra
 * in the result.
 */
package com.belrania.cancercare.fileexplorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.belrania.cancercare.R;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.holoeverywhere.app.ListActivity;
import org.holoeverywhere.widget.ListView;

public class FileBrowser extends ListActivity {
	private static final String TAG = "FileBrowser";
	/**
	 * The folder on screen; onFileClick reports it as the chosen file's directory.
	 */
	private File currentDirectory;
	private FileArrayAdapter adapter;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentDirectory = new File(Environment.getExternalStorageDirectory().getPath());
		populateDirectory(currentDirectory);
	}

	private void populateDirectory(File file) {
		// When listFiles returns null, the loop below throws and the catch logs it, so the list
		// can end up holding only the ".." entry. An error partway through keeps the entries
		// already added.
		File[] files = file.listFiles();
		this.setTitle("Folder: " + file.getName());
		List<FileItem> directories = new ArrayList<FileItem>();
		List<FileItem> filesList = new ArrayList<FileItem>();
		try {
			for (File f : files) {

				Date lastModDate = new Date(f.lastModified());
				// Formatted with the default locale's date and time style.
				String date_modify = DateFormat.getDateTimeInstance().format(
						lastModDate);
				if (f.isDirectory()) {
					// Gets the number of items in the particular folder
					File[] contents = f.listFiles();
					int count;
					if (contents != null) {
						count = contents.length;
					} else
						count = 0;
					String num_item = String.valueOf(count);
					// A count of 1 gives "1 item"; 0 or 3 give "0 items" or "3 items".
					if (count == 1)
						num_item = num_item + " item";
					else
						num_item = num_item + " items";
					directories.add(new FileItem(f.getName(), num_item,
							date_modify, f.getAbsolutePath(), "folder"));
				} else {
					// Files show their raw length, for example 2048 becomes "2048 Byte".
					filesList.add(new FileItem(f.getName(), f.length() + " Byte",
							date_modify, f.getAbsolutePath(), "file_icon"));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Problem listing the files - " + e);
		}
		Collections.sort(directories);
		Collections.sort(filesList);
		// Each group is sorted by FileItem's own ordering, then the files are appended so that all
		// folders come before all files.
		directories.addAll(filesList);
		// The ".." entry is dropped when the folder is named "sdcard", ignoring case, or has no
		// parent.
		if (!file.getName().equalsIgnoreCase("sdcard") && file.getParent() != null)
			directories.add(0, new FileItem("..", "Parent Directory", "",
					file.getParent(), "android_folder"));
		// A new adapter replaces the old one on every call, so positions in onListItemClick match
		// the list now shown.
		adapter = new FileArrayAdapter(FileBrowser.this, R.layout.file_view, directories);
		this.setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		FileItem item = adapter.getItem(position);

		// Both image tags mean navigation: "folder" for subfolders and "android_folder" for the
		// ".." entry.
		if (item.getImage().equalsIgnoreCase("folder")
				|| item.getImage().equalsIgnoreCase("android_folder")) {
			currentDirectory = new File(item.getPath());
			populateDirectory(currentDirectory);
		} else {
			onFileClick(item);
		}
	}

	private void onFileClick(FileItem item) {
		Intent intent = new Intent();
		intent.putExtra("path", currentDirectory.toString());
        // The caller gets the directory and the file name as separate extras and must join them
        // itself.
        intent.putExtra("filename", item.getName());
		this.setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
