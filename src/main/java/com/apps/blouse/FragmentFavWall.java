/*
 * Shows the favourite wallpapers read from AssetDatabaseHelper in a two-column grid, or a text
 * view when there are none. loadFavorites builds the WallpaperAdapter over the store's list; the
 * search listener filters that adapter, and onResume and setUserVisibleHint only ask it to redraw.
 * searchView is set in onCreateOptionsMenu, which runs because setHasOptionsMenu is enabled.
 */
package com.apps.blouse;

import android.app.ProgressDialog;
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
import android.widget.TextView;

import com.apps.adapter.WallpaperAdapter;
import com.apps.model.Wallpaper;
import com.apps.utils.AppHelper;
import com.apps.utils.AssetDatabaseHelper;

import java.util.ArrayList;

public class FragmentFavWall extends Fragment {

	AppHelper network;

	TextView emptyView;
	RecyclerView recyclerView;
	GridLayoutManager layoutManager;
	WallpaperAdapter adapter;
	/**
	 * Null until onCreateView, then the list returned by the store.
	 */
	ArrayList<Wallpaper> favorites;
	ProgressDialog progressDialog;
	AssetDatabaseHelper favoriteStore;
	SearchView searchView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_latest_wall,
				container, false);

		network = new AppHelper(getActivity());
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getActivity().getResources().getString(R.string.loading));
		progressDialog.setCancelable(false);
		favoriteStore = new AssetDatabaseHelper(getActivity());
		// Empty-state text whose visibility loadFavorites sets from the list size.
		emptyView = (TextView) rootView.findViewById(R.id.tv_latest_wall);
		favorites = new ArrayList<Wallpaper>();

		layoutManager = new GridLayoutManager(getActivity(), 2);
		recyclerView = (RecyclerView) rootView
				.findViewById(R.id.rv_latest_wall);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);

		// The store is read only here, so onResume and setUserVisibleHint redraw the list loaded
		// at view creation rather than rereading it.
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
			// False leaves submit to the SearchView's default; each text change already filters.
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			// When the search view is iconified, the unfiltered adapter is set again;
			// otherwise the text filters it.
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
		favorites = favoriteStore.getFavoriteWallpapers();
		// The adapter gets this same list object, so the size checks below and in onResume concern
		// what it was built from.
		adapter = new WallpaperAdapter(getActivity(), favorites);
		recyclerView.setAdapter(adapter);
		// Zero wallpapers shows the empty text; any other count hides it.
		if (favorites.size() == 0)
			emptyView.setVisibility(View.VISIBLE);
		else
			emptyView.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		// Checking adapter first keeps the null favorites field from being read before
		// onCreateView; an empty list is not redrawn.
		if (adapter != null && favorites.size() > 0)
			adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void setUserVisibleHint(boolean visible) {
		// The hint may arrive before the view exists; the null adapter check skips the redraw
		// then.
		if (visible)
			if (adapter != null && favorites.size() > 0)
				adapter.notifyDataSetChanged();
		super.setUserVisibleHint(visible);
	}
}
