// Stand-in for HoloEverywhere's org.holoeverywhere.app.ListActivity (not served by Maven Central).
package org.holoeverywhere.app;

import android.view.View;
import android.widget.ListAdapter;

import org.holoeverywhere.widget.ListView;

/**
 * A holo Activity whose content is one ListView, made when the first adapter is set.
 */
public class ListActivity extends Activity {
	private ListView mList;

	public void setListAdapter(ListAdapter adapter) {
		if (mList == null) {
			mList = new ListView(this, null);
			mList.setId(android.R.id.list);
			mList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(android.widget.AdapterView<?> parent,
						View view, int position, long id) {
					onListItemClick(mList, view, position, id);
				}
			});
			setContentView(mList);
		}
		mList.setAdapter(adapter);
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
	}
}
