package com.belrania.cancercare.tools.importdata;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportFile {
	private static final String TAG = "ImportFile";
	private static final int BUFFER = 2048;
	File root = Environment.getExternalStorageDirectory();
	File inputFile;
	File outputDirectory;
	private List<File> jsonFiles = new ArrayList<File>(); 
	String outputDirectoryName;
	
	public ImportFile(String zipfile) throws IOException {
		this.inputFile = new File(root, zipfile);
		this.outputDirectoryName = removeFileExtension(zipfile);
		this.outputDirectory = createWorkingDirectory();
	}
	
	/**
	 * Create a working directory to unzip the input file. The JSON files will be
	 * extracted and placed here
	 * 
	 * @return The directory designated as the output directory
	 * @throws IOException when unzipping fails; the directory is removed then
	 */
	private File createWorkingDirectory() throws IOException {
	    File outputDirectory = new File(root, outputDirectoryName);
	    if(!outputDirectory.isDirectory()) {
	    	outputDirectory.mkdirs();
	    }

	    try {
	        FileInputStream fis = new FileInputStream(inputFile);
	        ZipInputStream zis = new ZipInputStream(fis);
	        ZipEntry ze = null;

	        while ((ze = zis.getNextEntry()) != null) {
	            Log.d(TAG, "Unzipping file - " + ze.getName());
                File outputFile = new File(outputDirectory.getPath() + File.separator + ze.getName());
	            // Skip entries that would be written outside the output directory
	            if (!outputFile.getCanonicalPath().startsWith(outputDirectory.getCanonicalPath() + File.separator)) {
	                Log.e(TAG, "Skipping entry outside of output directory - " + ze.getName());
	                zis.closeEntry();
	                continue;
	            }
	            FileOutputStream fos = new FileOutputStream(outputFile.getPath());
	            byte[] buffer = new byte[BUFFER];
	            int length = 0;
	            while ((length = zis.read(buffer)) != -1) {
	                fos.write(buffer, 0, length);
	            }
	            fos.close();
	            zis.closeEntry();
	            jsonFiles.add(outputFile);
	        }
	        zis.close();
	    } catch (Exception e) {
	    	Log.e(TAG, "Problem unzipping - " + e);
	    	this.outputDirectory = outputDirectory;
	    	cleanup();
	    	throw new IOException(e);
	    }
	    return outputDirectory;
	}
	
	/**
	 * 
	 * @return A list of files after input file has been unzipped
	 */
	public List<File> getJsonFiles() {
		return this.jsonFiles;
	}
	
	/**
	 * @return json data packaged in a JSONObject
	 */
	public ArrayList<JSONObject> getJSONObjects() {
		ArrayList<JSONObject> jsonObjects = new ArrayList<JSONObject>();
		for (File file : jsonFiles) {
			try {
				StringBuilder sb = new StringBuilder();
				FileReader fileReader = new FileReader(file);
				BufferedReader bufferedReader = new BufferedReader(fileReader);
				String line;
				while ((line = bufferedReader.readLine()) != null) {
					sb.append(line);
				}

				// parse jsontext into the JSONObject
				JSONObject jsonObject = new JSONObject(sb.toString());

				// store the json into the list
				jsonObjects.add(jsonObject);
				//closing streams
				bufferedReader.close();
				fileReader.close();
			} catch (FileNotFoundException e) {
				Log.e(TAG, "File " + file + " could not be found", e);
			} catch (IOException e) {
				Log.e(TAG, "Problem opening " + file, e);
			} catch (JSONException e) {
				Log.e(TAG, "Problem creating JSON Object ", e);
			}
		}
		return jsonObjects;
	}

	private String removeFileExtension(String zipfile) {
		String result;
		int position = zipfile.lastIndexOf(".");
		if (position != -1) {
			result = zipfile.substring(0, position);
		}
		else {
			result = zipfile;
		}
		return result;
	}

	/**
	 * Delete files created during import
	 */
	public void cleanup() {
		File[] filesToDelete = outputDirectory.listFiles();
		for (File file : filesToDelete) {
			file.delete();
		}
		outputDirectory.delete();
	}
}
