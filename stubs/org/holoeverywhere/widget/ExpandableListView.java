// Stand-in for HoloEverywhere's org.holoeverywhere.widget.ExpandableListView (not served by Maven Central).
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The platform ExpandableListView; the holo LayoutInflater makes it for <ExpandableListView> tags.
 * It also takes a child click listener that is given this holo list.
 */
public class ExpandableListView extends android.widget.ExpandableListView {
	public interface OnChildClickListener {
		boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
				int childPosition, long id);
	}

	public ExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnChildClickListener(final OnChildClickListener listener) {
		super.setOnChildClickListener(new android.widget.ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(android.widget.ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				return listener.onChildClick(ExpandableListView.this, v, groupPosition,
						childPosition, id);
			}
		});
	}
}
