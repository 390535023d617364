/*
 * Shows wallpapers in a two-column grid, paged out of one JSON feed chosen by position. It follows
 * the same cycle as the video list: the view-building onCreateView(...) starts a WallLoader, scrolling queues
 * further loaders after a delay, and each loader appends one page of Wallpaper records to the list
 * the adapter wraps. The feed text is downloaded once, while the list is empty, and reparsed for
 * every later page. Unlike the video list, reaching the end is silent.
 */
package com.apps.blouse;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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

import com.apps.adapter.WallpaperAdapter;
import com.apps.model.Wallpaper;
import com.apps.utils.AppConstants;
import com.apps.utils.AppHelper;
import com.apps.utils.EndlessScrollListener;
import com.apps.utils.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLatestWall extends Fragment {

    /**
     * 0 selects the latest-wallpaper URL, anything else the popular one; replaced in onCreateView(...) by the
     * "pos" argument.
     */
    int position = 0;
    ArrayList<Wallpaper> wallpapers;

    RecyclerView recyclerView;
    WallpaperAdapter adapter;

    SearchView searchView;

    ProgressDialog progressDialog;
    AppHelper connectivity;

    /**
     * Turns true on the last page or on any parse failure, which stops further scroll loads; it is
     * cleared only when onCreateView(...) starts the list again from page one.
     */
    Boolean noMoreData = false;
    /**
     * Cached feed text; only the first load of a view fills it, later pages read from it.
     */
    String json;

    GridLayoutManager layoutManager;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // If searchView.isIconified() returns true the full adapter is reattached; otherwise the
            // adapter's filter receives the query. adapter.notifyDataSetChanged() follows either way.
            if (searchView.isIconified()) {
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    public FragmentLatestWall newInstance(int position) {
        FragmentLatestWall fragment = new FragmentLatestWall();
        Bundle args = new Bundle();
        // Written under "pos", the key onCreateView(...) later reads.
        args.putInt("pos", position);
        fragment.setArguments(args);
        this.position = position;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_latest_wall, container, false);

        connectivity = new AppHelper(getActivity());

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        position = getArguments().getInt("pos");
        wallpapers = new ArrayList<Wallpaper>();
        noMoreData = false;
        adapter = new WallpaperAdapter(getActivity(), wallpapers);
        // Grid of 2 columns, so each page of pageSize items fills pageSize / 2 rows.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_latest_wall);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // Without a connection only a toast appears; no first page is loaded.
        if (connectivity.isNetworkAvailable()) {
            WallLoader loader = new WallLoader();
            loader.execute();
        } else {
            Toast.makeText(getActivity(), getActivity().
                    getResources().getString(R.string.net_not_conn), Toast.LENGTH_SHORT).show();
        }

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                // Once noMoreData is true, load-more events do nothing and show no message.
                if (!noMoreData) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs 2000 ms after the scroll event on a newly created Handler.
                            WallLoader loader = new WallLoader();
                            loader.execute();
                        }
                    }, 2000);
                }
            }
        });
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);

        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);


        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    private class WallLoader extends AsyncTask<String, String, String> {
        // The page is parsed here off the UI thread and added to wallpapers in onPostExecute.
        ArrayList<Wallpaper> page = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // Progress dialog only for the initial, empty-list load.
            if (wallpapers.size() == 0) {
                progressDialog.show();
            }

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            try {
                // Network access happens here only when the list is empty; position is read at
                // that moment.
                if (wallpapers.size() == 0) {
                    if (position == 0) {
                        json = JsonParser.fetchUrl(AppConstants.wallLatestUrl);
                    } else {
                        json = JsonParser.fetchUrl(AppConstants.wallPopularUrl);
                    }
                }
                JSONObject obj = new JSONObject(json);
                //get "FUNDRIVE_APP" object list
                JSONArray arr = obj.getJSONArray("FUNDRIVE_APP");

                // Example: pageSize 20 and 50 entries; the third load starts at 40 and 50 <= 60,
                // so the flag is raised before the page is read.
                if (arr.length() <= wallpapers.size() + AppConstants.pageSize) {
                    noMoreData = true;
                }

                // the page end is fixed before the loop
                int start = wallpapers.size();
                int end = start + AppConstants.pageSize;
                // The loop bound is not capped by arr.length(); continuing the example, entries 40
                // to 49 are added, then index 50 throws JSONException, the catch sets noMoreData,
                // and the ten added entries remain.
                for (int i = start; i < end; i++) {
                    JSONObject c = arr.getJSONObject(i);
                    //Storing each json item values in variable
                    String id = c.getString("id");
                    String cid = c.getString("cid");
                    String name = c.getString("user_name");
                    String catName = c.getString("category_name");
                    // Spaces are turned into %20 so the thumbnail paths can be used as URLs.
                    String thumb = c.getString("wallpaper_thumbnail_b").replace(" ", "%20");
                    String thumbSmall = c.getString("wallpaper_thumbnail_s").replace(" ", "%20");
                    String tags = c.getString("tags");
                    String rateAvg = c.getString("rate_avg");
                    // An empty rating is replaced by "0".
                    if (rateAvg.equals("")) {
                        rateAvg = "0";
                    }
                    String views = c.getString("total_views");
                    String downloads = c.getString("total_download");

                    Wallpaper w = new Wallpaper(id, cid, name, catName, thumb, thumbSmall, tags, rateAvg, views, downloads);

                    page.add(w);
                }
            } catch (JSONException e) {
                // Any parse failure ends paging, including the read past the end of the array.
                e.printStackTrace();
                noMoreData = true;
            }


            return null;
        }

        protected void onPostExecute(String args) {
            super.onPostExecute(args);
            wallpapers.addAll(page);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Up to pageSize items means the first page: attach the adapter. Past that it is
            // already attached and only adapter.notifyDataSetChanged() is called; with pageSize 20, size 20 attaches
            // and size 40 does not.
            if (wallpapers.size() < (AppConstants.pageSize + 1)) {
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onResume() {
        // Skipped before onCreateView(...) has created the adapter and while the list is empty.
        if (adapter != null && wallpapers.size() > 0) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Same check and call as onResume(), only when isVisibleToUser is true.
        if (isVisibleToUser) {
            if (adapter != null && wallpapers.size() > 0) {
                adapter.notifyDataSetChanged();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }


}
