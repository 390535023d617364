/*
 * Shows the videos of one category, whose id and title arrive as the "cid" and "cname" intent
 * extras, in a vertical list that grows as the user scrolls. The first VideoLoadTask downloads the
 * whole category response once into jsonResponse, and each later task parses that cached text
 * again and appends the next AppConstants.pageSize entries to the shared videos list. The
 * endless-scroll listener starts those later tasks until hasNoMoreData is set. The search view
 * filters whichever adapter the adapter field holds at that moment.
 */
package com.apps.blouse;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.adapter.VideoAdapter;
import com.apps.model.Video;
import com.apps.utils.AppConstants;
import com.apps.utils.AppHelper;
import com.apps.utils.EndlessScrollListener;
import com.apps.utils.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ByCatVideoActivity extends AppCompatActivity {

    Toolbar toolbar;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    VideoAdapter adapter;
    /**
     * Shared by every VideoLoadTask and every adapter built here. Its size is the paging cursor,
     * so entries are only appended and the next page always starts at index videos.size().
     */
    ArrayList<Video> videos;
    ProgressDialog progressDialog;
    /**
     * Raw text of the single network fetch, kept so later pages are parsed from it without another
     * request.
     */
    String jsonResponse;
    TextView emptyView;
    SearchView searchView;

    String categoryId = "";
    String categoryName = "";
    /**
     * Set on the last page or on any parse error. Nothing in this class clears it, so once set,
     * paging stays off for the life of the activity.
     */
    Boolean hasNoMoreData = false;
    AppHelper themeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_by_cat_video);

        themeHelper = new AppHelper(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar_videos_bycat);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        themeHelper.applyStatusBarStyle(getWindow(), toolbar);
        themeHelper.applyRtlLayout(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        // The id is appended straight to AppConstants.videoCategoryUrl when the first page is
        // fetched.
        categoryId = getIntent().getStringExtra("cid");
        categoryName = getIntent().getStringExtra("cname");
        getSupportActionBar().setTitle(categoryName);

        emptyView = (TextView) findViewById(R.id.tv_cat_videos);
        videos = new ArrayList<>();
        // This first adapter is attached only if a search event arrives before the first load
        // finishes. Otherwise onVideosLoaded attaches a new adapter over the same list.
        adapter = new VideoAdapter(this, videos);
        layoutManager = new LinearLayoutManager(this);

        recyclerView = (RecyclerView) findViewById(R.id.rv_cat_videos);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // Without a network only a toast is shown, so no task runs and no adapter is attached.
        if (themeHelper.isNetworkAvailable()) {
            new VideoLoadTask().execute();
        } else {
            Toast.makeText(this, getResources().getString(R.string.net_not_conn), Toast.LENGTH_SHORT).show();
        }


        // Each onLoadMore call schedules one more task two seconds later, through a Handler on the
        // thread that calls onLoadMore. Once hasNoMoreData is set, the call only shows the
        // no_more_data toast.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!hasNoMoreData) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new VideoLoadTask().execute();
                        }
                    }, 2000);
                } else {
                    Toast.makeText(ByCatVideoActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // searchView is assigned only here, when the menu is built. queryListener reads it, and it
        // cannot fire before it is attached on the next line.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button acts as back, and every item, home included, is still passed
        // on to the superclass.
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
     * onQueryTextSubmit returns false for every query. onQueryTextChange either reattaches the current adapter field when
     * searchView.isIconified() is true, or hands the query to that adapter's filter. In both cases it then
     * calls notifyDataSetChanged() on the adapter and returns true.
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

    private class VideoLoadTask extends AsyncTask<String, Void, String> {
        // The page is parsed here off the UI thread and added to videos in onVideosLoaded.
        ArrayList<Video> page = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // The blocking dialog appears only for the first page. Later pages load while the list
            // stays usable.
            if (videos.size() == 0) {
                progressDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            String videoId, userId, userName, catName, videoType, videoTitle, videoURL, thumbId, duration, thumbB, thumbS, tags, rateAvg, views;
            try {
                // Only the first run fetches from the network, so server changes after that appear
                // only when the activity is created again.
                if (videos.size() == 0) {
                    jsonResponse = JsonParser.fetchUrl(AppConstants.videoCategoryUrl + categoryId);
                }
                JSONObject jsonObject = new JSONObject(jsonResponse);
                JSONArray jsonArray = jsonObject.getJSONArray("FUNDRIVE_APP");

                // Example with a page size of 10: the array has 25 entries and 20 are loaded, so
                // 25 <= 30 and this is the last page. With exactly 30 entries, 30 <= 30 also ends
                // paging, because nothing would remain after this page.
                if (jsonArray.length() <= videos.size() + AppConstants.pageSize)
                    hasNoMoreData = true;

                // load the next page; the end index is fixed before items are added
                for (int i = videos.size(), end = videos.size() + AppConstants.pageSize; i < end; i++) {
                    // When the array is shorter than end, getJSONObject throws JSONException at
                    // the first missing index. The catch keeps the entries already appended, so
                    // with 25 entries and 20 loaded, indices 20 to 24 are added and index 25 ends
                    // the loop.
                    JSONObject object = jsonArray.getJSONObject(i);
                    videoId = object.getString("id");
                    // The value stored in Video's userId slot is read from the "cid" key.
                    userId = object.getString("cid");
                    userName = object.getString("user_name");
                    catName = object.getString("category_name");
                    videoType = object.getString("video_type");
                    videoTitle = object.getString("video_title");
                    videoURL = object.getString("video_url");
                    thumbId = object.getString("video_id");
                    duration = object.getString("video_duration");
                    // Only spaces in the thumbnail paths are turned into %20, and no other
                    // character is escaped.
                    thumbB = object.getString("video_thumbnail_b").replace(" ", "%20");
                    thumbS = object.getString("video_thumbnail_s").replace(" ", "%20");
                    tags = object.getString("tags");
                    rateAvg = object.getString("rate_avg");
                    // An empty rating becomes "0". A missing key would make getString throw and
                    // end paging through the catch.
                    if (rateAvg.equals("")) rateAvg = "0";
                    views = object.getString("total_views");
                    Video video = new Video(videoId, userId, userName, catName, videoType, videoTitle, videoURL, thumbId, duration, thumbB, thumbS, tags, rateAvg, views);
                    page.add(video);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A response that cannot be parsed at all also lands here and leaves the list
                // empty, which onVideosLoaded then shows as the empty view.
                hasNoMoreData = true;
            }
            // The result is always null, so onVideosLoaded decides everything from the list size
            // alone.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            onVideosLoaded(result);
        }

        protected void onVideosLoaded(String result) {
            super.onPostExecute(result);
            videos.addAll(page);

            if (progressDialog.isShowing())
                progressDialog.dismiss();

            // A size of at most pageSize means the first page, or a short single page, so a fresh
            // adapter over the same list is attached. Later pages keep it and call notifyDataSetChanged(). With a
            // page size of 10, the first load leaves 10 items (10 < 11, new adapter) and the
            // second leaves 20 (notifyDataSetChanged() only).
            if (videos.size() < AppConstants.pageSize + 1) {
                adapter = new VideoAdapter(ByCatVideoActivity.this, videos);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            // The empty view replaces the list only when nothing at all was loaded.
            if (videos.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }
}
