/*
 * Shows the categories listed at AppConstants.videoCategoryListUrl as a two-column grid and starts
 * ByCatVideoActivity with the id and name of the tapped one. When AppHelper reports a network,
 * onCreateView launches LoadCategoriesTask, which fills the categories list on a worker thread and
 * then wraps it in a CategoryAdapter on the UI thread. The tap handler and the search listener
 * both depend on that adapter, which is null until the task finishes. searchView is assigned in
 * onCreateOptionsMenu, which runs because setHasOptionsMenu is enabled.
 */
package com.apps.blouse;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.apps.adapter.CategoryAdapter;
import com.apps.model.Category;
import com.apps.utils.AppConstants;
import com.apps.utils.AppHelper;
import com.apps.utils.JsonParser;
import com.apps.utils.RecyclerTapListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCategoryVideo extends Fragment {

	AppHelper network;
	/**
	 * Filled in server order by the load task; indexOfCategory returns indices into this list.
	 */
	ArrayList<Category> categories;

	RecyclerView recyclerView;
	/**
	 * Null until the load task finishes, and never assigned if the view was created offline.
	 */
	CategoryAdapter adapter;
	GridLayoutManager layoutManager;

	ProgressDialog progressDialog;
	SearchView searchView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_cat, container,
				false);

		network = new AppHelper(getActivity());
		progressDialog = new ProgressDialog(getActivity());
		// A literal message, unlike the toast below, which reads a string resource.
		progressDialog.setMessage("Loading...");
		progressDialog.setCancelable(false);
		categories = new ArrayList<Category>();
		layoutManager = new GridLayoutManager(getActivity(), 2);

		recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_cat);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);

		// No network means no task, so the grid stays empty and adapter stays null for this view.
		if (network.isNetworkAvailable()) {
			new LoadCategoriesTask().execute();
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.net_not_conn), Toast.LENGTH_SHORT)
					.show();
		}

		recyclerView.addOnItemTouchListener(new RecyclerTapListener(getActivity(),
				new RecyclerTapListener.ItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						Intent i = new Intent(getContext(), ByCatVideoActivity.class);
						// The tapped position is turned into a key by the adapter and then into an
						// index of the full list, so the extras come from the entry with that id.
						int catpos = indexOfCategory(adapter.getItemKey(position));
						i.putExtra("cid", categories.get(catpos).getCategoryId());
						i.putExtra("cname", categories.get(catpos).getCategoryName());
						startActivity(i);
					}
				}));
		// Required for onCreateOptionsMenu to be called, which is the only place searchView is
		// set.
		setHasOptionsMenu(true);

		return rootView;
	}

	SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

		@Override
		public boolean onQueryTextSubmit(String query) {
			// False lets the SearchView handle submit itself; the filter is already driven by
			// onQueryTextChange.
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			// Until a list has loaded (never, when opened offline) there is no adapter to filter.
			if (adapter == null)
				return true;
			// When the search view is iconified, the unfiltered adapter is restored;
			// otherwise the typed text drives the adapter filter.
			if (searchView.isIconified()) {
				recyclerView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				adapter.getFilter().filter(newText);
				adapter.notifyDataSetChanged();
			}
			return true;
		}
	};

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes items already in the menu before inflating menu_search, so the search item
		// appears once.
		menu.clear();
		inflater.inflate(R.menu.menu_search, menu);
		MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
				MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		// Registering the listener here means it cannot fire before searchView is assigned.
		searchView = (SearchView) menu.findItem(R.id.menu_search)
				.getActionView();
		searchView.setOnQueryTextListener(queryListener);
	}

	// Maps a category id back to its index in the full list; falls back to the first entry.
	private int indexOfCategory(String id) {
		// Compares ids in list order; for example, with ids "2", "5", "8", the key "5" returns 1.
		// A null key would throw on equals.
		for (int i = 0; i < categories.size(); i++) {
			if (id.equals(categories.get(i).getCategoryId()))
				return i;
		}
		return 0;
	}

	private class LoadCategoriesTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return loadCategories(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onCategoriesLoaded(result);
		}

		/**
		 * Ignores its arguments and fetches AppConstants.videoCategoryListUrl; the String result
		 * is always null.
		 */
		protected String loadCategories(String... urls) {
			try {
				String jsonString = JsonParser
						.fetchUrl(AppConstants.videoCategoryListUrl);
				JSONObject jsonObject = new JSONObject(jsonString);
				JSONArray jsonArray = jsonObject
						.getJSONArray("FUNDRIVE_APP");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject catObj = jsonArray.getJSONObject(i);
					// Any missing field throws, ending the loop; entries added earlier stay in the
					// list.
					String id = catObj.getString("cid");
					String name = catObj.getString("category_name");
					String image = catObj.getString("category_image");
					String thumb = catObj
							.getString("category_image_thumb");
					Category cat = new Category(id, name, image, thumb);
					categories.add(cat);
				}
			} catch (JSONException e) {
				// Only JSONException is caught here and just logged; the UI still gets the partial
				// list.
				e.printStackTrace();
			}
			return null;
		}

		protected void onCategoriesLoaded(String result) {
			super.onPostExecute(result);
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			adapter = new CategoryAdapter(getActivity(), categories);
			recyclerView.setAdapter(adapter);
		}
	}
}
