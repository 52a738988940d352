package com.belrania.cancercare.tracker;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DecimalFormat;

public class TrackerField implements Parcelable {

	/**
	 * Shows at most one decimal. For example, 3.75 becomes "3.8" and 5.0 becomes "5".
	 */
	public static final DecimalFormat COMPONENT_VALUE_FORMAT = new DecimalFormat(
			"#.#");
	public static final Parcelable.Creator<TrackerField> CREATOR = new Parcelable.Creator<TrackerField>() {

		public TrackerField createFromParcel(Parcel in) {
			return new TrackerField(in);
		}

		public TrackerField[] newArray(int size) {
			return new TrackerField[size];
		}
	};

	private final int id;
	private int componentId;
	private String name;
	private String unit;
	private double lowValue;
	private double highValue;
	private int weight;
	private boolean preferred;
	private int type;

	public TrackerField(int id) {
		super();
		this.id = id;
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

	public String getUnit() {
		return unit;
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

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public String getFullName() {
		String fullName = name;
		// No space is inserted before the unit. For example, name "Weight" with unit "kg" gives
		// "Weight(kg)".
		if (unit != null && unit.length() > 0) {
			fullName += "(" + unit + ")";
		}
		return fullName;
	}

	public String getValueRange() {
		String range = "";
		// When both bounds are 0, the field has no range and "" is returned. For example, 4 and
		// 10.5 give "4-10.5".
		if (lowValue != 0.0 || highValue != 0.0) {
			range = COMPONENT_VALUE_FORMAT.format(lowValue) + "-"
					+ COMPONENT_VALUE_FORMAT.format(highValue);
		}
		return range;
	}

	public boolean isNormal(double value) {
		boolean normal = false;
		// A value counts as normal if it is 0, if it lies within the bounds inclusive, or if no
		// range is set. For example, with 4 to 10, the value 10 is normal and 10.1 is not.
		if (value == 0
				|| (value >= lowValue && value <= highValue)
				|| ((lowValue == 0) && (highValue == 0))) {
			normal = true;
		}
		return normal;
	}

	public boolean isBasic() {
		// A field with weight 80 or more counts as basic.
		return weight >= 80;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match the Parcel constructor below. preferred and type are not written,
	 * so an unparcelled field has false and 0.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(componentId);
		dest.writeString(name);
		dest.writeString(unit);
		dest.writeDouble(lowValue);
		dest.writeDouble(highValue);
		dest.writeInt(weight);
	}

	public TrackerField(Parcel in) {
		this.id = in.readInt();
		this.componentId = in.readInt();
		this.name = in.readString();
		this.unit = in.readString();
		this.lowValue = in.readDouble();
		this.highValue = in.readDouble();
		this.weight = in.readInt();
	}

	public int getComponentId() {
		return componentId;
	}

	public void setComponentId(int componentId) {
		this.componentId = componentId;
	}

	public void setPreferred(boolean preferred) {
		this.preferred = preferred;
	}

	public boolean isPreferred() {
		return preferred;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
