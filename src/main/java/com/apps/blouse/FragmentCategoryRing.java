/*
 * Shows the categories listed at AppConstants.ringtoneCategoryListUrl in a two-column grid and
 * opens ByCatRingActivity for the tapped one. onCreateView builds the grid and starts
 * LoadCategoriesTask only when a network is reported; the task parses the list off the main thread
 * and then attaches a CategoryAdapter. The categories list and the adapter field are shared by
 * that task, the tap handler and the search listener. The search view exists only after
 * onCreateOptionsMenu has run, and its text is passed to the adapter's filter.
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

public class FragmentCategoryRing extends Fragment {

	AppHelper network;
	/**
	 * Full list in server order; the tap handler turns grid positions into indices of this list.
	 */
	ArrayList<Category> categories;

	RecyclerView recyclerView;
	/**
	 * Null until onCategoriesLoaded runs, and stays null if no network was found when the view was
	 * created.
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
		progressDialog.setMessage(getResources().getString(R.string.loading));
		// Back presses cannot close the dialog; onCategoriesLoaded is where it gets dismissed.
		progressDialog.setCancelable(false);
		categories = new ArrayList<Category>();
		layoutManager = new GridLayoutManager(getActivity(), 2);
		
		recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_cat);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);

		// When offline no task starts, so the grid stays empty until the view is created again.
		if (network.isNetworkAvailable()) {
			new LoadCategoriesTask().execute();
		} else {
			Toast.makeText(getActivity(), "Internet not connected", Toast.LENGTH_SHORT)
					.show();
		}

		recyclerView.addOnItemTouchListener(new RecyclerTapListener(getActivity(),
				new RecyclerTapListener.ItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						Intent i = new Intent(getContext(), ByCatRingActivity.class);
						// The adapter's key for the tapped position is matched by id against the
						// full list, so both extras below come from that one entry.
						int catpos = indexOfCategory(adapter.getItemKey(position));
						i.putExtra("cid", categories.get(catpos).getCategoryId());
						i.putExtra("cname", categories.get(catpos).getCategoryName());
						startActivity(i);
					}
				}));
		
		// Without this, onCreateOptionsMenu is not called, searchView stays null and no query
		// listener is attached.
		setHasOptionsMenu(true);

		return rootView;
	}

	SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

		@Override
		public boolean onQueryTextSubmit(String query) {
			// Returning false leaves submit handling to the SearchView's default; filtering
			// already follows each text change.
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			// Until a list has loaded (never, when opened offline) there is no adapter to filter.
			if (adapter == null)
				return true;
			// When the search view is iconified, the full adapter is set again and
			// refreshed; otherwise the text is passed to the adapter's filter.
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
		menu.clear();
		inflater.inflate(R.menu.menu_search, menu);
		// Lets the item collapse into its icon, which is the iconified state that
		// onQueryTextChange checks to restore the full list.
		MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
				MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		searchView = (SearchView) menu.findItem(R.id.menu_search)
				.getActionView();
		searchView.setOnQueryTextListener(queryListener);
	}

	// Maps a category id back to its index in the full list; falls back to the first entry.
	private int indexOfCategory(String id) {
		// Linear scan; for example, ids "4", "7", "9" and key "9" give 2. The key must be
		// non-null, since equals is called on it.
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
		 * The varargs are ignored: the URL always comes from AppConstants, and the result is
		 * always null.
		 */
		protected String loadCategories(String... urls) {
			try {
				String jsonString = JsonParser
						.fetchUrl(AppConstants.ringtoneCategoryListUrl);
				JSONObject jsonObject = new JSONObject(jsonString);
				JSONArray jsonArray = jsonObject
						.getJSONArray("FUNDRIVE_APP");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject catObj = jsonArray.getJSONObject(i);
					// getString throws on a missing field, so one incomplete entry ends the loop
					// and keeps only the entries added before it.
					String id = catObj.getString("cid");
					String name = catObj.getString("category_name");
					String image = catObj.getString("category_image");
					String thumb = catObj
							.getString("category_image_thumb");
					Category cat = new Category(id, name, image, thumb);
					categories.add(cat);
				}
			} catch (JSONException e) {
				// Parse errors are only logged, and onCategoriesLoaded still runs with whatever
				// was added.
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
