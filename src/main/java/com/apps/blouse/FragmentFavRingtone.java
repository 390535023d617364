/*
 * Lists the favourite ringtones read from AssetDatabaseHelper in a vertical list, with a text view
 * shown instead when there are none. loadFavorites builds the RingtoneAdapter over the store's
 * list, and the search listener filters that adapter. onResume and setUserVisibleHint only ask the
 * existing adapter to redraw. searchView is assigned in onCreateOptionsMenu, enabled by
 * setHasOptionsMenu.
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

import com.apps.adapter.RingtoneAdapter;
import com.apps.model.RingtoneItem;
import com.apps.utils.AppHelper;
import com.apps.utils.AssetDatabaseHelper;

import java.util.ArrayList;

public class FragmentFavRingtone extends Fragment {

	AppHelper network;

	TextView emptyView;
	RecyclerView recyclerView;
	LinearLayoutManager layoutManager;
	RingtoneAdapter adapter;
	/**
	 * Null until onCreateView runs; then replaced by the list the store returns.
	 */
	ArrayList<RingtoneItem> favorites;
	AssetDatabaseHelper favoriteStore;
	SearchView searchView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_latest_wall,
				container, false);

		network = new AppHelper(getActivity());
		favoriteStore = new AssetDatabaseHelper(getActivity());
		// Empty-state text, shown or hidden by loadFavorites according to the list size.
		emptyView = (TextView) rootView.findViewById(R.id.tv_latest_wall);
		favorites = new ArrayList<RingtoneItem>();

		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView = (RecyclerView) rootView
				.findViewById(R.id.rv_latest_wall);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);

		// Runs once per view creation; favourites added later appear only after the view is
		// rebuilt, since onResume() and setUserVisibleHint() just refresh the current adapter.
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
			// False leaves submit to the SearchView's default handling; filtering already follows
			// each text change.
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			// When the search view is iconified, the unfiltered adapter is set back;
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
		// The adapter is built over the same list object, so the size checks here and in onResume
		// read the list the adapter was given.
		favorites = favoriteStore.getFavoriteRingtones();
		adapter = new RingtoneAdapter(getActivity(), favorites);
		recyclerView.setAdapter(adapter);
		// A count of zero shows the empty text; any other count hides it.
		if (favorites.size() == 0)
			emptyView.setVisibility(View.VISIBLE);
		else
			emptyView.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		// The adapter test comes first, so favorites, null before onCreateView, is never read
		// while adapter is null; an empty list needs no redraw.
		if (adapter != null && favorites.size() > 0)
			adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void setUserVisibleHint(boolean visible) {
		// This hint can arrive before the view exists; the null adapter check covers that case.
		if (visible)
			if (adapter != null && favorites.size() > 0)
				adapter.notifyDataSetChanged();
		super.setUserVisibleHint(visible);
	}
}
