package com.belrania.cancercare.fragement;

import android.view.View;
import android.widget.ListAdapter;

import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.ListView;

/**
 * Base of the list pages. The layout of a subclass holds a ListView with the id android.R.id.list;
 * the subtitle shows getTitle() when the page resumes.
 */
public abstract class ListsBaseFragment extends Fragment {
	private ListView listView;

	protected CharSequence getTitle() {
		return null;
	}

	@Override
	public void onViewCreated(View view) {
		super.onViewCreated(view);
		listView = (ListView) view.findViewById(android.R.id.list);
	}

	@Override
	public void onResume() {
		super.onResume();
		getSupportActionBar().setSubtitle(getTitle());
	}

	public ListView getListView() {
		return listView;
	}

	public void setListAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}
}
