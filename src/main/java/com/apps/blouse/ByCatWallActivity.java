/*
 * Shows the wallpapers of one category in a two-column grid, with the category id and title taken
 * from the "cid" and "cname" intent extras. The first WallLoadTask fetches the full category
 * response once and keeps it in jsonResponse. Scroll-triggered tasks parse that same text again
 * and append the next AppConstants.pageSize entries to the shared wallpapers list, until
 * hasNoMoreData stops them. An interstitial ad is requested alongside the first load, and the
 * search view filters the adapter currently held in the adapter field.
 */
package com.apps.blouse;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.adapter.WallpaperAdapter;
import com.apps.model.Wallpaper;
import com.apps.utils.AppConstants;
import com.apps.utils.AppHelper;
import com.apps.utils.EndlessScrollListener;
import com.apps.utils.JsonParser;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ByCatWallActivity extends AppCompatActivity {

    Toolbar toolbar;
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    WallpaperAdapter adapter;
    /**
     * The one list behind every adapter built here. Because its size is the paging cursor, entries
     * are only appended and each page starts at wallpapers.size().
     */
    ArrayList<Wallpaper> wallpapers;
    ProgressDialog progressDialog;
    /**
     * Cached body of the only network request, parsed again for every later page.
     */
    String jsonResponse;
    TextView emptyView;
    SearchView searchView;

    String categoryId = "", categoryName = "";
    /**
     * Becomes true on the last page or on a parse error and is never reset here, so scrolling
     * stops loading for the rest of the activity's life.
     */
    Boolean hasNoMoreData = false;
    AppHelper themeHelper;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_by_cat_wall);

        themeHelper = new AppHelper(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar_wall_bycat);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        themeHelper.applyStatusBarStyle(getWindow(), toolbar);
        themeHelper.applyRtlLayout(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        // categoryId is appended directly to AppConstants.wallCategoryUrl for the first fetch.
        categoryId = getIntent().getStringExtra("cid");
        categoryName = getIntent().getStringExtra("cname");
        getSupportActionBar().setTitle(categoryName);

        emptyView = (TextView) findViewById(R.id.tv_cat_wall);
        wallpapers = new ArrayList<>();
        // This adapter is attached only if a search event comes before the first load ends.
        // Otherwise onWallpapersLoaded attaches its own adapter over the same list.
        adapter = new WallpaperAdapter(this, wallpapers);
        // Two columns per row. EndlessScrollListener below is given this same manager.
        layoutManager = new GridLayoutManager(this, 2);

        recyclerView = (RecyclerView) findViewById(R.id.rv_cat_wall);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // Offline, only a toast appears, so no task starts and the grid has no adapter.
        if (themeHelper.isNetworkAvailable()) {
            new WallLoadTask().execute();
        } else {
            Toast.makeText(this, getResources().getString(R.string.net_not_conn), Toast.LENGTH_SHORT).show();
        }

        AdRequest adRequest = new AdRequest.Builder().build();

        // The ad is held in a field because the listener's onAdLoaded callback calls show on this same object
        // after the request started on the next lines.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intertestial_id7));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(adRequest);

        // Each onLoadMore schedules one more WallLoadTask two seconds later on a Handler of the
        // calling thread. After hasNoMoreData is set, the call does nothing and shows no message.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!hasNoMoreData) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new WallLoadTask().execute();
                        }
                    }, 2000);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // searchView is only set here, and queryListener depends on it. The listener is attached
        // right after, so it never runs with searchView unset.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back. Every item, home included, still reaches the superclass handler.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // A first page still loading must not leave its dialog on the destroyed window.
        progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * onQueryTextSubmit returns false. onQueryTextChange reattaches the current adapter when searchView.isIconified() is true and otherwise
     * passes the query to that adapter's filter. Either way it calls notifyDataSetChanged() on the adapter and
     * returns true.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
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

    private class WallLoadTask extends AsyncTask<String, Void, String> {
        // The page is parsed here off the UI thread and added to wallpapers in onWallpapersLoaded.
        ArrayList<Wallpaper> page = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // The dialog blocks only the first page, and later pages load while the grid stays in
            // use.
            if (wallpapers.size() == 0) {
                progressDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            String wallpaperId, userId, userName, catName, thumbB, thumbS, tags, rateAvg, views, downloads;
            try {
                // The network is used only while the list is empty, so new server data shows up
                // only in a fresh activity.
                if (wallpapers.size() == 0) {
                    jsonResponse = JsonParser.fetchUrl(AppConstants.wallCategoryUrl + categoryId);
                }
                JSONObject jsonObject = new JSONObject(jsonResponse);
                JSONArray jsonArray = jsonObject.getJSONArray("FUNDRIVE_APP");

                // With a page size of 10, an array of 25 entries and 20 already loaded gives 25 <=
                // 30, so this is the final page. An array of exactly 30 gives 30 <= 30 and ends
                // paging too.
                if (jsonArray.length() <= wallpapers.size() + AppConstants.pageSize)
                    hasNoMoreData = true;

                // load the next page; the end index is fixed before items are added
                for (int i = wallpapers.size(), end = wallpapers.size() + AppConstants.pageSize; i < end; i++) {
                    // Past the end of a short array, getJSONObject throws JSONException. The catch
                    // then keeps what was already added, so with 25 entries and 20 loaded, indices
                    // 20 to 24 are appended.
                    JSONObject object = jsonArray.getJSONObject(i);
                    wallpaperId = object.getString("id");
                    // The Wallpaper's userId argument is taken from the "cid" key.
                    userId = object.getString("cid");
                    userName = object.getString("user_name");
                    catName = object.getString("category_name");
                    // Spaces in thumbnail paths become %20, and no other character is changed.
                    thumbB = object.getString("wallpaper_thumbnail_b").replace(" ", "%20");
                    thumbS = object.getString("wallpaper_thumbnail_s").replace(" ", "%20");
                    tags = object.getString("tags");
                    rateAvg = object.getString("rate_avg");
                    // An empty rating is stored as "0". A missing key throws and ends paging
                    // through the catch.
                    if (rateAvg.equals("")) rateAvg = "0";
                    views = object.getString("total_views");
                    downloads = object.getString("total_download");
                    Wallpaper wallpaper = new Wallpaper(wallpaperId, userId, userName, catName, thumbB, thumbS, tags, rateAvg, views, downloads);
                    page.add(wallpaper);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // An unparseable first response also ends here, leaving the list empty so the
                // empty view is shown.
                hasNoMoreData = true;
            }
            // Always null; onWallpapersLoaded relies only on the list size.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            onWallpapersLoaded(result);
        }

        protected void onWallpapersLoaded(String result) {
            super.onPostExecute(result);
            wallpapers.addAll(page);

            if (progressDialog.isShowing())
                progressDialog.dismiss();

            // At most pageSize items means the first or only page, so a new adapter over the same
            // list is attached. After that, notifyDataSetChanged() is called on the kept one. With a page size of 10,
            // sizes 10 and then 20 give a new adapter and then notifyDataSetChanged().
            if (wallpapers.size() < AppConstants.pageSize + 1) {
                adapter = new WallpaperAdapter(ByCatWallActivity.this, wallpapers);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            // The empty text shows instead of the grid only when no wallpaper was loaded.
            if (wallpapers.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }
}
