package com.belrania.cancercare.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DecimalFormat;

/**
 * A measurable part of the blood (WBC, PLT...) with its unit and normal range, as read from the
 * raw blood_components resource by BloodComponentFactory.
 */
public class BloodComponent implements Parcelable {

	/**
	 * Shows at most one decimal, e.g. 4.25 becomes "4.2" and 210.0 becomes "210".
	 */
	public static final DecimalFormat COMPONENT_VALUE_FORMAT = new DecimalFormat("#.#");

	public static final Parcelable.Creator<BloodComponent> CREATOR = new Parcelable.Creator<BloodComponent>() {

		public BloodComponent createFromParcel(Parcel in) {
			return new BloodComponent(in);
		}

		public BloodComponent[] newArray(int size) {
			return new BloodComponent[size];
		}
	};

	private final int id;
	private String name;
	private String unit;
	private double lowValue;
	private double highValue;
	private int weight;

	public BloodComponent(int id) {
		this.id = id;
	}

	private BloodComponent(Parcel in) {
		this.id = in.readInt();
		this.name = in.readString();
		this.unit = in.readString();
		this.lowValue = in.readDouble();
		this.highValue = in.readDouble();
		this.weight = in.readInt();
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

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public double getLowValue() {
		return lowValue;
	}

	public void setLowValue(double lowValue) {
		this.lowValue = lowValue;
	}

	public double getHighValue() {
		return highValue;
	}

	public void setHighValue(double highValue) {
		this.highValue = highValue;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	/**
	 * The name with the unit in brackets, e.g. "PLT(10^9/L)".
	 */
	public String getFullName() {
		if (unit != null && unit.length() > 0) {
			return name + "(" + unit + ")";
		}
		return name;
	}

	/**
	 * "low-high", e.g. "150-400", or "" when the component has no range.
	 */
	public String getValueRange() {
		if (lowValue == 0 && highValue == 0) {
			return "";
		}
		return COMPONENT_VALUE_FORMAT.format(lowValue) + "-" + COMPONENT_VALUE_FORMAT.format(highValue);
	}

	/**
	 * A value inside the range (bounds included) is normal; so is 0 (no value) and any value of a
	 * component without a range.
	 */
	public boolean isNormal(double value) {
		return value == 0 || (value >= lowValue && value <= highValue) || (lowValue == 0 && highValue == 0);
	}

	/**
	 * Components weighing 80 or more are basic: a new blood test starts with them.
	 */
	public boolean isBasic() {
		return weight >= 80;
	}

	/**
	 * Components are the same when their ids are, so a parcelled copy equals the loaded one.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof BloodComponent && ((BloodComponent) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(unit);
		dest.writeDouble(lowValue);
		dest.writeDouble(highValue);
		dest.writeInt(weight);
	}
}
