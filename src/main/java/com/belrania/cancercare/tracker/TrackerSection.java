package com.belrania.cancercare.tracker;

/**
 * The groups of the diagnosis and treatment tracker. A tracker component names its section by id
 * ("sid" in tracker_components); the ids run from 0 without gaps, as the tracker list uses them as
 * group positions.
 */
public enum TrackerSection {
	DIAGNOSIS(0, "Diagnosis"), TREATMENT(1, "Treatment"), SIDE_EFFECTS(2, "Side effects"), VITAL_SIGNS(3, "Vital signs");

	private final int id;
	private final String name;

	private TrackerSection(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns null when no section has the id.
	 */
	public static TrackerSection findById(int id) {
		for (TrackerSection section : values()) {
			if (section.id == id) {
				return section;
			}
		}
		return null;
	}
}
