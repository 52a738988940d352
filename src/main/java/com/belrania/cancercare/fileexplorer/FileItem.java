package com.belrania.cancercare.fileexplorer;

/**
 * One row of FileBrowser: the name, a detail line (size or item count), the modification date,
 * the absolute path and the name of the icon drawable ("folder", "file_icon", "android_folder").
 */
public class FileItem implements Comparable<FileItem> {
	private String name;
	private String data;
	private String date;
	private String path;
	private String image;

	public FileItem(String name, String data, String date, String path,
			String image) {
		this.name = name;
		this.data = data;
		this.date = date;
		this.path = path;
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public String getData() {
		return data;
	}

	public String getDate() {
		return date;
	}

	public String getPath() {
		return path;
	}

	public String getImage() {
		return image;
	}

	/**
	 * Sorts by name, ignoring case.
	 */
	public int compareTo(FileItem o) {
		return name.compareToIgnoreCase(o.getName());
	}
}
