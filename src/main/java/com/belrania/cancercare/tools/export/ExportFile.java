/*
 * Writes each table object in a JSONArray to its own .json file in a timestamped directory on
 * external storage, packs those files into a zip of the same name at the storage root, then
 * deletes the directory. export() must run first, because it sets the directory name and the
 * directory that zip() and writeJSONToFile() read. Control runs from export() to zip(), which has
 * getJSONFilenames() write one file per table through writeJSONToFile() before streaming them into
 * the archive.
 */
package com.belrania.cancercare.tools.export;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExportFile {
	private static final String TAG = "ExportFile";
	private static final String PREFIX = "canceraid-";
	private static final int BUFFER = 2048;
	private JSONArray tableData;
	private String[] jsonFilenames;
	private File cancerAidDirectory;
	private String cancerAidDirName;

	
	public ExportFile(JSONArray tableData) {
		this.tableData = tableData;
	}
	
	public File export() throws IOException {
		long timestamp = System.currentTimeMillis();
		// The yyyyMMddHHmm pattern gives twelve digits at minute precision, so names change only
		// once per minute.
		String timestampFormat = new SimpleDateFormat("yyyyMMddHHmm").format(timestamp);
		// The same name serves the working directory and, with ".zip" appended, the archive.
		cancerAidDirName = PREFIX + timestampFormat;
		cancerAidDirectory = getExternalCancerAidFilesDir();
		return zip();
	}
	
	private File zip() throws IOException {
		jsonFilenames = getJSONFilenames();
		String zipFilename = cancerAidDirName + ".zip";
		File zipFile = new File(getExternalFilesDir(), zipFilename);
	    FileOutputStream dest = new FileOutputStream(zipFile);
	    BufferedOutputStream bos = new BufferedOutputStream(dest);
	    ZipOutputStream out = new ZipOutputStream(bos);

	    byte data[] = new byte[BUFFER];

	    for (int i = 0; i < jsonFilenames.length; i++) {
	    	Log.d(TAG, "Zipping: " + jsonFilenames[i]);
	    	FileInputStream fi = new FileInputStream(jsonFilenames[i]);
	    	BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);
	    	  
	    	// Only the text after the last "/" is kept, so an absolute path ending in "/t.json"
	    	// becomes the entry "t.json" and the archive is flat.
	    	ZipEntry entry = new ZipEntry(jsonFilenames[i].substring(jsonFilenames[i].lastIndexOf("/") + 1));
	    	out.putNextEntry(entry);
	    	int count;

	    	while ((count = origin.read(data, 0, BUFFER)) != -1) {
	    		out.write(data, 0, count);
	    	}
	    	origin.close();
	    }
	    // Closing the zip stream also finishes the archive and closes the buffered and file
	    // streams beneath it.
	    out.close();
	    
	    // The JSON files are removed only after the archive is closed; an IOException thrown
	    // earlier leaves the directory in place.
	    deleteExternalCancerAidFilesDir();
	    
	    return zipFile;
	}
	
	private String[] getJSONFilenames() throws IOException {
		int numberOfTables = tableData.length();
		String[] jsonFiles = new String[numberOfTables];
		for (int i = 0; i < numberOfTables; i++) {
			String jsonFilename = null;
			try {
				JSONObject jsonObject = tableData.getJSONObject(i);
				jsonFilename = writeJSONToFile(jsonObject.getString("tablename"), jsonObject);
			} catch (JSONException e) {
				Log.e(TAG, "Problem reading JSON object - " + e);
			}
			// When the object or its "tablename" cannot be read, the slot stays null.
			jsonFiles[i] = jsonFilename;
		}
		return jsonFiles;
	}
	
	/**
	 * Overwrites any existing file of that name and returns its absolute path, which zip() reopens
	 * for reading.
	 */
	public String writeJSONToFile(String tablename, JSONObject jsonobject) throws IOException {
		File file;
		FileOutputStream fos = null;
		BufferedOutputStream bos;
		String jsonFilename = tablename + ".json";
		file = new File(cancerAidDirectory, jsonFilename);
		
		try {
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			// getBytes() encodes with the platform default charset.
			bos.write(jsonobject.toString().getBytes());
			bos.close();
			Log.d(TAG, "Created file: " + jsonFilename);
		} catch (IOException e) {
			Log.e(TAG, "Problem writing JSON object to file - " + e);
			throw e;
		} finally {
			// Closing fos here also covers the case where writing through bos throws before
			// bos.close() is reached.
			if (fos != null) fos.close();
		}
		return file.getAbsolutePath();
	}
	
	public boolean isExternalStorageWritable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}
	
	private File getExternalCancerAidFilesDir() {
		File cancerAidDir = new File(Environment.getExternalStorageDirectory(), cancerAidDirName);
		cancerAidDir.mkdir();
		return cancerAidDir;
	}
	
	private File getExternalFilesDir() {
		return Environment.getExternalStorageDirectory();
	}
	
	private void deleteExternalStoragePrivateFile(String filename) {
	    File file = new File(getExternalFilesDir(), filename);
	    if (file != null) {
	        file.delete();
	    }
	}
	
	private void deleteExternalCancerAidFilesDir() {
		// listFiles() covers one level only, and the directory delete succeeds only once it is
		// empty.
		File[] filesToDelete = cancerAidDirectory.listFiles();
		for (File file : filesToDelete) {
			file.delete();
		}
		cancerAidDirectory.delete();
	}
	
}
