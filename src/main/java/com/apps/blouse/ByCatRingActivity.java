/*
 * Lists the ringtones of one category, whose id and name arrive as the intent extras "cid" and
 * "cname". The full category JSON is fetched once, while the list is empty, and kept in
 * jsonResponse. Each later task parses that same response and appends the next
 * AppConstants.pageSize items, giving client-side paging driven by EndlessScrollListener.
 * noMoreData stops further loads, and the search view filters the adapter.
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

import com.apps.adapter.RingtoneAdapter;
import com.apps.model.RingtoneItem;
import com.apps.utils.AppConstants;
import com.apps.utils.AppHelper;
import com.apps.utils.EndlessScrollListener;
import com.apps.utils.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ByCatRingActivity extends AppCompatActivity {

    AppHelper uiHelper;
    Toolbar toolbar;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    RingtoneAdapter adapter;
    ArrayList<RingtoneItem> ringtones;
    ProgressDialog progressDialog;
    /**
     * jsonResponse holds the whole category response from the first load; later pages reuse it
     * without going back to the network.
     */
    String jsonResponse, categoryId = "", categoryName = "";
    TextView emptyView;
    SearchView searchView;
    /**
     * Becomes true when the array holds no more than the items loaded after the current page, or
     * on a JSON error. After that, scrolling only shows a toast.
     */
    Boolean noMoreData = false;

    /**
     * Only the second callback does any work. When searchView.isIconified() is true it re-attaches the
     * adapter; otherwise it filters the adapter by the new text. It then calls notifyDataSetChanged on the adapter.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_by_cat_ring);

        uiHelper = new AppHelper(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar_ring_bycat);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        uiHelper.applyStatusBarStyle(getWindow(), toolbar);
        uiHelper.applyRtlLayout(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        categoryId = getIntent().getStringExtra("cid");
        categoryName = getIntent().getStringExtra("cname");

        getSupportActionBar().setTitle(categoryName);

        emptyView = (TextView) findViewById(R.id.tv_cat_ringwall);

//        define RecyclerView
        ringtones = new ArrayList<>();
        adapter = new RingtoneAdapter(this, ringtones);
        layoutManager = new LinearLayoutManager(this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_cat_ring);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

//        load the first page only when the network is available
        if (uiHelper.isNetworkAvailable()) {
            new LoadRingtonesTask().execute();
        } else {
            Toast.makeText(this, getResources().getString(R.string.net_not_conn), Toast.LENGTH_SHORT).show();
        }

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Each further page is loaded 2000 ms after the scroll listener asks for more.
                if (!noMoreData) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new LoadRingtonesTask().execute();
                        }
                    }, 2000);
                } else {
                    Toast.makeText(ByCatRingActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem item = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // After onBackPressed, the home case still falls through to the superclass call.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // A first page still loading must not leave its dialog on the destroyed window.
        progressDialog.dismiss();
        super.onDestroy();
    }

    private class LoadRingtonesTask extends AsyncTask<String, Void, String> {
        // The page is parsed here off the UI thread and added to ringtones in onPostExecute.
        ArrayList<RingtoneItem> page = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // The dialog is shown only for the first page; later pages load without it.
            if (ringtones.size() == 0) {
                progressDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... theUrl) {
            try {
                // The network is hit only while the list is empty. Later pages parse the stored
                // jsonResponse.
                if (ringtones.size() == 0) {
                    jsonResponse = JsonParser.fetchUrl(AppConstants.ringtoneCategoryUrl + categoryId);
                }
                JSONObject jsonObject = new JSONObject(jsonResponse);
                JSONArray jsonArray = jsonObject.getJSONArray("FUNDRIVE_APP");
                // Example with pageSize 10 and 25 elements. Call 1 loads 0..9, since 25 <= 10 is
                // false. Call 2 loads 10..19, since 25 <= 20 is false. Call 3 sets noMoreData
                // because 25 <= 30, and its loop adds 20..24 before getJSONObject(25) throws.
                if ((jsonArray.length() <= ringtones.size() + AppConstants.pageSize))
                    noMoreData = true;

                for (int i = ringtones.size(), end = ringtones.size() + AppConstants.pageSize; i < end; i++) {

                    JSONObject jsonObjectChild = jsonArray.getJSONObject(i);

                    String id = jsonObjectChild.getString("id");
                    String cid = jsonObjectChild.getString("cid");
                    String userName = jsonObjectChild.getString("user_name");
                    String categoryName = jsonObjectChild.getString("category_name");
                    String ringtoneType = jsonObjectChild.getString("ringtone_type");
                    String ringtoneTitle = jsonObjectChild.getString("ringtone_title");
                    String ringtoneUrl = jsonObjectChild.getString("ringtone_url");
                    String ringtoneDuration = jsonObjectChild.getString("ringtone_duration");
                    // Spaces in the thumbnail paths are encoded as %20 before they are stored.
                    String ringtoneThumbB = jsonObjectChild.getString("ringtone_thumbnail_b").replace(" ", "%20");
                    String ringtoneThumbS = jsonObjectChild.getString("ringtone_thumbnail_s").replace(" ", "%20");
                    String tags = jsonObjectChild.getString("tags");
                    String rateAvg = jsonObjectChild.getString("rate_avg");
                    // An empty rating becomes "0", so rateAvg is never empty in the item.
                    if (rateAvg.equals(""))
                        rateAvg = "0";
                    String totalViews = jsonObjectChild.getString("total_views");
                    String totalDownloads = jsonObjectChild.getString("total_download");

                    final RingtoneItem ring = new RingtoneItem(id, cid, categoryName, userName, ringtoneType, ringtoneTitle, ringtoneUrl, ringtoneDuration, ringtoneThumbB, ringtoneThumbS, tags, rateAvg, totalViews, totalDownloads);

                    page.add(ring);
                }
            } catch (JSONException er) {
                er.printStackTrace();
                noMoreData = true;
            }
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ringtones.addAll(page);
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            // A list holding at most one page, such as after the first load, gets a new adapter.
            // With pageSize 10, a size of 10 is below 11 and creates one, while a size of 20 calls
            // notifyDataSetChanged on the existing adapter.
            if (ringtones.size() < AppConstants.pageSize + 1) {
                adapter = new RingtoneAdapter(ByCatRingActivity.this, ringtones);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            // The empty view replaces the list only when no item was loaded at all.
            if (ringtones.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }
}
