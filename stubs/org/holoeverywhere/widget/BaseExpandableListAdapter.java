// Stand-in for HoloEverywhere's org.holoeverywhere.widget.BaseExpandableListAdapter (not served by Maven Central).
package org.holoeverywhere.widget;

/**
 * The platform BaseExpandableListAdapter.
 */
public abstract class BaseExpandableListAdapter extends android.widget.BaseExpandableListAdapter {
}
