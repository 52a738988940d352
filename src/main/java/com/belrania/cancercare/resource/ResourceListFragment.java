/*
 * Shows stored resources in a list and refreshes them from a server on demand. When the view is
 * created, onObtainData loads the saved collection through the content resolver into the resources
 * field and gives the adapter a copy. The refresh menu action starts RefreshTask, which fetches a
 * JSON array off the main thread, merges it into resources by name, saves each entry and drops
 * deleted ones. Back on the main thread it replaces the adapter contents with a snapshot and
 * toasts the result. Tapping a row opens a viewer activity with that resource as an extra.
 */
package com.belrania.cancercare.resource;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belrania.cancercare.CancerCareApplication;
import com.belrania.cancercare.R;
import com.belrania.cancercare.fragement.ListsBaseFragment;
import com.belrania.cancercare.model.Resource;
import com.belrania.cancercare.model.Resource.Status;
import com.belrania.cancercare.model.ResourceCollection;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.Toast;
import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceListFragment extends ListsBaseFragment {

	/**
	 * Created in onObtainData and refilled by RefreshTask.onPostExecute.
	 */
	private ResourceArrayAdapter arrayAdapter;
	/**
	 * Master list that the refresh task merges into and saves from; the adapter only ever receives
	 * copies of it.
	 */
	private List<Resource> resources;
	
	
	@Override
	protected CharSequence getTitle() {
		return getString(R.string.resources);
	}
	
	/*
	 * Enables the ActionBar data refresh menu action
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.general_item_list, null);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh, menu);
    }
	
	protected ListAdapter onObtainData() {
		ContentResolver cr = getSupportActivity().getContentResolver();
		ResourceCollection resourceCollection = new ResourceCollection(cr);
		resourceCollection.load();
		resources = resourceCollection.getResources();
		// The list shown is a copy: the refresh task changes resources in the background.
		arrayAdapter = new ResourceArrayAdapter(getSupportActivity(), new ArrayList<Resource>(resources));
		return arrayAdapter;
	}

	/**
	 * Lint's NewApi check is suppressed for these two list calls, which set fast-scroll visibility
	 * and the scrollbar side.
	 */
	@SuppressLint("NewApi")
	protected void onPrepareList(ListView list) {
		list.setFastScrollAlwaysVisible(false);
		list.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);
	}
	
	@Override
	public void onViewCreated(View view) {
		super.onViewCreated(view);
		ListView list = getListView();
		list.setFastScrollEnabled(true);
		onPrepareList(list);
		ResourceItemClickListener listener = new ResourceItemClickListener();
		list.setOnItemClickListener(listener);
		list.setClickable(true);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		ListAdapter adapter = onObtainData();
		setListAdapter(adapter);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.menu_refresh:
	        	Toast.makeText(getSupportActivity(), "Checking updates",
				Toast.LENGTH_LONG).show();
	        	// Each tap starts a new task; tasks are not kept or cancelled here.
	        	new RefreshTask().execute();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	private class RefreshTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * Snapshot of resources taken on the worker thread, so onPostExecute fills the adapter
		 * from a list the worker no longer changes.
		 */
		private List<Resource> refreshed;

		protected Integer doInBackground(Void... unused) {
			int updateCount = loadResources();
			refreshed = new ArrayList<Resource>(resources);
			return updateCount;
		}
		
		/**
		 * Runs on the main thread. The adapter is refilled even after a failed update, so it then
		 * shows whatever resources held when the merge stopped.
		 */
		protected void onPostExecute(Integer updateCount) {
			arrayAdapter.clear();
			arrayAdapter.addAll(refreshed);
			arrayAdapter.notifyDataSetChanged();
			// updateCount is the number of newly added resources, -1 after any exception, and 0
			// when nothing new arrived; entries that only changed are not counted.
			if(updateCount > 0){
				Toast.makeText(getSupportActivity(), updateCount + " updates received",
						Toast.LENGTH_LONG).show();
			} else if(updateCount < 0){
				Toast.makeText(getSupportActivity(), "Update failed. Try again later",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getSupportActivity(), "No updates",
						Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Merges the server array into resources and saves every entry. Example: local A and B,
		 * server A and C. A is marked CHANGED, C is created and, reporting NEW, added (count 1);
		 * then B, if still SAVED, becomes DELETED, is saved and removed from the list. Returns 1.
		 */
		private int loadResources() {
			int updateCount = 0;
			try {
				String data = loadDataFromServer();
				JSONArray jsonArray = new JSONArray(data);
				for(int i = 0; i < jsonArray.length(); i++){
					JSONObject json = jsonArray.getJSONObject(i);
					String name = json.getString("name");
					Resource resource = findByName(name);
					// Matching is by exact name; an unmatched entry is created with id 0 and is
					// added to the list only if its status reports NEW.
					if(resource == null){
						resource = new Resource(0, getSupportActivity().getContentResolver());
						resource.setName(name);
					} else {
						resource.setStatus(Resource.Status.CHANGED);
					}
					resource.setServerDate(json.getString("date"));
					resource.setDescription(json.getString("description"));
					resource.setPublisher(json.getString("publisher"));
					resource.setUrl(json.getString("url"));
					resource.setScore(json.getInt("score"));
					// Found entries were set to CHANGED above, so only created entries pass this
					// check and count as updates.
					if(resource.status() == Resource.Status.NEW){
						resources.add(resource);
						updateCount ++;
					}
				}
				// An explicit iterator lets deleted entries be removed during the loop. Each entry
				// is saved first, so a DELETED status is saved before the entry leaves the list.
				for (Iterator<Resource> iterator = resources.iterator(); iterator.hasNext();) {
					Resource resource = iterator.next();
					if(resource.status() == Resource.Status.SAVED){
						// If a booklet does not appear in the server iteration, then set it as deleted. 
						resource.setStatus(Resource.Status.DELETED);
					}
					resource.save();
					if(resource.status() == Resource.Status.DELETED){
						iterator.remove();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				updateCount = -1;
			}
			return updateCount;
		}
		
		/**
		 * Returns the response body with its lines joined without line breaks. On a non-200 status
		 * it logs and returns an empty string, which the JSONArray constructor rejects, so
		 * loadResources reports -1.
		 */
		private String loadDataFromServer() throws Exception{
			StringBuilder builder = new StringBuilder();
	        HttpClient client = new DefaultHttpClient();
	        HttpGet httpGet = new HttpGet(CancerCareApplication.SERVER_URL + "/booklets");
	        httpGet.setHeader("Accept", "application/json");
	        httpGet.setHeader("Content-type", "application/json");
	        httpGet.setHeader("Authorization", CancerCareApplication.AUTH_KEY);
	        HttpResponse response = client.execute(httpGet);
	        StatusLine statusLine = response.getStatusLine();
	        int statusCode = statusLine.getStatusCode();
	        if (statusCode == 200) {
	            HttpEntity entity = response.getEntity();
	            InputStream content = entity.getContent();
	            BufferedReader reader = new BufferedReader(new InputStreamReader(content));
	            String line;
	            while ((line = reader.readLine()) != null) {
	                builder.append(line);
	            }
	        } else {
	            Log.e(ResourceListFragment.class.toString(), "Failed to load data from the server");
	        }
	        // Releases the connections held by this client instance.
	        client.getConnectionManager().shutdown();
	        return builder.toString();
		}
	}
	
	/**
	 * Linear scan that returns the first resource whose name equals the given one, or null when
	 * none matches.
	 */
	private Resource findByName(final String name) {
		Resource resource = null;
		for (Resource eachResource : resources) {
			if(eachResource.getName().equals(name)){
				resource = eachResource;
				break;
			}
		}
		return resource;
	}
	
	private final class ResourceItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Marks the tapped row as selected, then sends the adapter's item, taken from the
			// adapter's copy rather than from resources, as the "resource" extra.
			parent.setSelection(position);
			final Resource item = (Resource) parent.getAdapter().getItem(
					position);
			Intent intent = new Intent(getSupportActivity(),
					ResourceViewerActivity.class);
			intent.putExtra("resource", item);
			startActivity(intent);
		}
	}
}
