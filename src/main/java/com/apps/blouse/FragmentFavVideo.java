/*
 * Lists the favourite videos read from AssetDatabaseHelper in a vertical list, showing a text view
 * instead when there are none. loadFavorites wraps the store's list in a VideoAdapter, which the
 * search listener filters by the typed text. onResume and setUserVisibleHint only notify that
 * adapter. searchView is set in onCreateOptionsMenu, which runs because setHasOptionsMenu is
 * enabled.
 */
package com.apps.blouse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.apps.adapter.VideoAdapter;
import com.apps.model.Video;
import com.apps.utils.AppHelper;
import com.apps.utils.AssetDatabaseHelper;

import java.util.ArrayList;

public class FragmentFavVideo extends Fragment {

	AppHelper network;

	TextView emptyView;
	RecyclerView recyclerView;
	LinearLayoutManager layoutManager;
	VideoAdapter adapter;
	/**
	 * Stays null until onCreateView, then holds the list the store returned.
	 */
	ArrayList<Video> favorites;
	AssetDatabaseHelper favoriteStore;
	SearchView searchView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_latest_wall,
				container, false);

		network = new AppHelper(getActivity());
		favoriteStore = new AssetDatabaseHelper(getActivity());
		// Text view used as the empty-state message, toggled by loadFavorites.
		emptyView = (TextView) rootView.findViewById(R.id.tv_latest_wall);
		favorites = new ArrayList<Video>();

		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView = (RecyclerView) rootView
				.findViewById(R.id.rv_latest_wall);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);

		// Loads once per view creation; onResume() and setUserVisibleHint() only refresh the existing adapter and do not
		// reread the store.
		loadFavorites();
		setHasOptionsMenu(true);

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.menu_search, menu);
		MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
				MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		searchView = (SearchView) menu.findItem(R.id.menu_search)
				.getActionView();
		searchView.setOnQueryTextListener(queryListener);
	}

	SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

		@Override
		public boolean onQueryTextSubmit(String query) {
			// Returning false hands submit to the SearchView; filtering already follows typing.
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			// When the search view is iconified, the full adapter is restored; otherwise the
			// text is filtered.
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

	private void loadFavorites() {
		// The adapter receives this same list object, so the later size checks look at the list it
		// was built from.
		favorites = favoriteStore.getFavoriteVideos();
		adapter = new VideoAdapter(getActivity(), favorites);
		recyclerView.setAdapter(adapter);
		// Zero favourites makes the empty text visible; any other count hides it.
		if (favorites.size() == 0)
			emptyView.setVisibility(View.VISIBLE);
		else
			emptyView.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		// The adapter is checked first, so the still-null favorites field is not read before
		// onCreateView; nothing is redrawn for an empty list.
		if (adapter != null && favorites.size() > 0)
			adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void setUserVisibleHint(boolean visible) {
		// Only becoming visible triggers a redraw; the call may come before the view is created,
		// when adapter is still null.
		if (visible)
			if (adapter != null && favorites.size() > 0)
				adapter.notifyDataSetChanged();
		super.setUserVisibleHint(visible);
	}
}
