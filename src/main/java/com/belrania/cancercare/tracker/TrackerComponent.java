/*
 * Holds one tracker component's data and carries it between Android components as a Parcelable.
 * The id is fixed at construction and the other values come through setters. writeToParcel and the
 * private Parcel constructor move the same seven values in the same order, and CREATOR calls that
 * constructor to rebuild a copy.
 */
package com.belrania.cancercare.tracker;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Something the tracker records (a diagnosis, a treatment, a symptom...), read from the raw
 * tracker_components resource by TrackerComponentFactory. Its fields come from TrackerFieldFactory.
 */
public class TrackerComponent implements Parcelable {

	/**
	 * The Parcelable contract needs this static field named CREATOR to rebuild instances and
	 * arrays.
	 */
	public static final Parcelable.Creator<TrackerComponent> CREATOR = new Parcelable.Creator<TrackerComponent>() {

		public TrackerComponent createFromParcel(Parcel in) {
			return new TrackerComponent(in);
		}

		public TrackerComponent[] newArray(int size) {
			return new TrackerComponent[size];
		}
	};

	private final int id;
	private String name;
	private int sectionId;
	private int type;
	private String source;
	private String url;
	private String description;

	/**
	 * The id has no setter, so a parcelled copy keeps the id it was made with.
	 */
	public TrackerComponent(int id) {
		this.id = id;
	}

	/**
	 * Reads must follow writeToParcel's order (int, string, int, int, three strings); changing one
	 * side alone would shift every later value.
	 */
	private TrackerComponent(Parcel in) {
		this.id = in.readInt();
		this.name = in.readString();
		this.sectionId = in.readInt();
		this.type = in.readInt();
		this.source = in.readString();
		this.url = in.readString();
		this.description = in.readString();
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The id of the component's TrackerSection.
	 */
	public int getSectionId() {
		return sectionId;
	}

	public void setSectionId(int sectionId) {
		this.sectionId = sectionId;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Who publishes the page at the url.
	 */
	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeInt(sectionId);
		dest.writeInt(type);
		dest.writeString(source);
		dest.writeString(url);
		dest.writeString(description);
	}
}
