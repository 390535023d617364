/*
 * Shows a vertical, paged list of videos taken from one JSON feed, either the latest or the
 * popular one depending on position. The view-building onCreateView(...) starts a VideoLoader and installs a
 * scroll listener that queues another loader after each load-more event until noMoreData is set.
 * Each loader downloads the feed only while the list is empty, then reparses the cached json text
 * and appends the next pageSize entries to the videos list the adapter was built on. The search
 * listener filters that same adapter or restores it.
 */
package com.apps.blouse;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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

public class FragmentLatestVideo extends Fragment {

    /**
     * Feed selector: 0 picks the latest-video URL and any other value the popular one; onCreateView(...)
     * overwrites it from the "pos" argument.
     */
    int position = 0;
    ArrayList<Video> videos;
    RecyclerView recyclerView;

    VideoAdapter adapter;
    SearchView searchView;
    ProgressDialog progressDialog;
    AppHelper connectivity;
    /**
     * Set when the feed has no further page or parsing fails, which ends paging until
     * onCreateView(...) resets it with the list.
     */
    Boolean noMoreData = false;
    /**
     * Full feed response as text, downloaded on the first load only and reparsed for every later
     * page, so paging never returns to the network.
     */
    String json;

    LinearLayoutManager layoutManager;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // When searchView.isIconified() is true the unfiltered adapter is attached again, otherwise the
            // query goes to the adapter's filter; both paths then call adapter.notifyDataSetChanged().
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

    public FragmentLatestVideo newInstance(int position) {
        FragmentLatestVideo fragment = new FragmentLatestVideo();
        Bundle args = new Bundle();
        args.putInt("pos", position);
        fragment.setArguments(args);
        this.position = position;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_latest_wall, container, false);

        connectivity = new AppHelper(getActivity());

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        position = getArguments().getInt("pos");

        // A new empty list per view, so each rebuilt view starts again from page one with a fresh
        // download.
        videos = new ArrayList<Video>();
        noMoreData = false;
        adapter = new VideoAdapter(getActivity(), videos);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_latest_wall);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // Only the first load checks the network; without a connection a toast is shown and the
        // list stays empty.
        if (connectivity.isNetworkAvailable()) {
            VideoLoader loader = new VideoLoader();
            loader.execute();
        } else {
            Toast.makeText(getActivity(), getResources().
                    getString(R.string.net_not_conn), Toast.LENGTH_SHORT).show();
        }

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                if (!noMoreData) {
                    // Each load-more event posts its own loader to a new Handler, run 2000 ms
                    // later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VideoLoader loader = new VideoLoader();
                            loader.execute();
                        }
                    }, 2000);
                } else {
                    Toast.makeText(getActivity(), "No more data", Toast.LENGTH_SHORT).show();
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

    private class VideoLoader extends AsyncTask<String, String, String> {
        // The page is parsed here off the UI thread and added to videos in onPostExecute.
        ArrayList<Video> page = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // The blocking dialog is shown only for the first page; later pages load without it.
            if (videos.size() == 0) {
                progressDialog.show();
            }

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            try {
                // json is fetched only while the list is empty, so position chooses the URL once
                // per view.
                if (videos.size() == 0) {
                    if (position == 0) {
                        json = JsonParser.fetchUrl(AppConstants.videoLatestUrl);
                    } else {
                        json = JsonParser.fetchUrl(AppConstants.videoPopularUrl);
                    }
                }
                JSONObject obj = new JSONObject(json);
                //get "FUNDRIVE_APP" object list
                JSONArray arr = obj.getJSONArray("FUNDRIVE_APP");

                // Flags the final page in advance: with pageSize 10 and 25 entries, the third load
                // starts at 20 and 25 <= 30, so noMoreData is set before that page is read.
                if (arr.length() <= videos.size() + AppConstants.pageSize) {
                    noMoreData = true;
                }

                // the page end is fixed before the loop
                int start = videos.size();
                int end = start + AppConstants.pageSize;
                // end is not clamped to arr.length(): in the same example i runs from 20, entries
                // 20 to 24 are added, then getJSONObject(25) throws JSONException, the catch sets
                // noMoreData, and the five added items stay.
                for (int i = start; i < end; i++) {
                    JSONObject c = arr.getJSONObject(i);
                    //Storing each json item values in variable
                    String id = c.getString("id");
                    String cid = c.getString("cid");
                    String userName = c.getString("user_name");
                    String catName = c.getString("category_name");
                    String videoType = c.getString("video_type");
                    String videoTitle = c.getString("video_title");
                    String videoUrl = c.getString("video_url");
                    String videoId = c.getString("video_id");
                    String videoDuration = c.getString("video_duration");
                    // Spaces in the thumbnail addresses become %20 so they work as URLs; no other
                    // character is escaped.
                    String videoThumb = c.getString("video_thumbnail_b").replace(" ", "%20");
                    String videoThumbSmall = c.getString("video_thumbnail_s").replace(" ", "%20");
                    String tags = c.getString("tags");
                    String rateAvg = c.getString("rate_avg");
                    if (rateAvg.equals("")) {
                        rateAvg = "0";
                    }
                    String views = c.getString("total_views");

                    Video v = new Video(id, cid, userName, catName, videoType, videoTitle, videoUrl, videoId,
                            videoDuration, videoThumb, videoThumbSmall, tags, rateAvg, views);

                    page.add(v);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                noMoreData = true;
            }


            return null;
        }

        protected void onPostExecute(String args) {
            super.onPostExecute(args);
            videos.addAll(page);

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A size of at most pageSize means this was the first page (or a failed first load),
            // so the adapter is attached now; after later pages only adapter.notifyDataSetChanged() is called. With
            // pageSize 10, size 10 attaches and size 20 does not.
            if (videos.size() < (AppConstants.pageSize + 1)) {
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

        }
    }


    @Override
    public void onResume() {
        // adapter is created only in onCreateView(...), so the null check covers calls made before the view
        // exists.
        if (adapter != null && videos.size() > 0) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Same guarded adapter.notifyDataSetChanged() call as onResume(), made only when isVisibleToUser is true.
        if (isVisibleToUser) {
            if (adapter != null && videos.size() > 0) {
                adapter.notifyDataSetChanged();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
