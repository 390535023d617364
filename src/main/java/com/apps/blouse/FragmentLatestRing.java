/*
 * A ringtone list that pages through a single downloaded JSON array into a RecyclerView, with a
 * search box that filters the adapter. The first LoadLatestTask fetches either the latest or the
 * popular URL, chosen by the "pos" argument, and keeps the reply in jsonResponse. Each later task
 * reparses that same text and takes the next pageSize items, starting at the current list size.
 * EndlessScrollListener asks for more as the user scrolls, and each request runs two seconds later
 * unless endReached is set. Parsed items are collected in the task's own list and appended to
 * ringtones on the UI thread, after which the adapter is either attached or notified.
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

public class FragmentLatestRing extends Fragment {


    /**
     * 0 selects the latest URL and any other value the popular one.
     */
    int position = 0;
    AppHelper connection;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    RingtoneAdapter adapter;
    ArrayList<RingtoneItem> ringtones;
    ProgressDialog progressDialog;
    /**
     * Set to true by the background parse and read by onLoadMore on the UI thread; it goes back to
     * false only when onCreateView runs.
     */
    Boolean endReached = false;
    /**
     * Holds the whole first reply; later pages are cut from it without another request.
     */
    String jsonResponse;
    SearchView searchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View convertView = inflater.inflate(R.layout.fragment_latest_wall, container, false);
        connection = new AppHelper(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        // getArguments() must not be null, so the fragment needs an arguments Bundle; a missing
        // "pos" key reads as 0.
        position = getArguments().getInt("pos");
        ringtones = new ArrayList<>();
        endReached = false;
        adapter = new RingtoneAdapter(getActivity(), ringtones);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView = (RecyclerView) convertView.findViewById(R.id.rv_latest_wall);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);


        if (connection.isNetworkAvailable()) {
            // The list is empty here, so this task downloads and shows the dialog.
            new LoadLatestTask().execute(new String[0]);
        } else
            Toast.makeText(getActivity(), getResources().getString(R.string.net_not_conn), Toast.LENGTH_SHORT).show();

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!endReached) {
                    // The Handler is created on the UI thread, where onLoadMore runs, so the task
                    // is started from that thread 2000 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new LoadLatestTask().execute(new String[0]);
                        }
                    }, 2000);
                } else
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
            }
        });

        setHasOptionsMenu(true);

        return convertView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // queryListener is a field initializer, so it already exists by the time the menu is
        // created.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit to the SearchView's default handling; filtering is
            // done as the text changes.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // When the search view is iconified, the full adapter is reattached. Otherwise the
            // adapter is filtered by the typed text.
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

    /**
     * The null check covers a resume before onCreateView has created the adapter.
     */
    public void onResume() {
        if (adapter != null && ringtones.size() > 0) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (adapter != null && ringtones.size() > 0) {
                adapter.notifyDataSetChanged();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * A raw AsyncTask started with an empty String[]; its params are not used.
     */
    private class LoadLatestTask extends AsyncTask {
        // The page is parsed here off the UI thread and added to ringtones in onRingtonesResult.
        ArrayList<RingtoneItem> page = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // Only the first load shows the blocking dialog; later pages load without it.
            if (ringtones.size() == 0) {
                progressDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchRingtones((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onRingtonesResult((String) result);
        }

        protected String fetchRingtones(String... urls) {
            try {
                // Only a task that finds the list empty downloads. Later tasks reuse jsonResponse,
                // and a first parse that added nothing makes the next task download again.
                if (ringtones.size() == 0) {
                    if (position == 0) {
                        jsonResponse = JsonParser.fetchUrl(AppConstants.ringtoneLatestUrl);
                    } else
                        jsonResponse = JsonParser.fetchUrl(AppConstants.ringtonePopularUrl);
                }

                JSONObject object = new JSONObject(jsonResponse);
                JSONArray ringtoneArray = object.getJSONArray("FUNDRIVE_APP");
                // With 25 items and a pageSize of 10: at sizes 0 and 10 the check fails and ten
                // items load each time. At size 20, 25 <= 30, so endReached is set and items 20 to
                // 24 are read before index 25 throws.
                if (ringtoneArray.length() <= ringtones.size() + AppConstants.pageSize) {
                    endReached = true;
                }
                // start and end come from the list before this page is added, because page is
                // appended to ringtones only in onRingtonesResult.
                int start = ringtones.size();
                int end = start + AppConstants.pageSize;
                // This reads a full pageSize from start. When fewer remain, getJSONObject throws
                // JSONException after the available items are added, and the catch sets
                // endReached.
                for (int i = start; i < end; i++) {
                    JSONObject ringtoneObject = ringtoneArray.getJSONObject(i);
                    String ringtoneId = ringtoneObject.getString("id");
                    String ringtoneCatId = ringtoneObject.getString("cid");
                    String ringtoneUsername = ringtoneObject.getString("user_name");
                    String ringtoneCategory = ringtoneObject.getString("category_name");
                    String ringtoneType = ringtoneObject.getString("ringtone_type");
                    String ringtoneTitle = ringtoneObject.getString("ringtone_title");
                    String ringtoneUrl = ringtoneObject.getString("ringtone_url");
                    String ringtoneDuration = ringtoneObject.getString("ringtone_duration");
                    String ringtoneThumb = ringtoneObject.getString("ringtone_thumbnail_b").replace(" ", "%20");
                    String ringtoneThumbS = ringtoneObject.getString("ringtone_thumbnail_s").replace(" ", "%20");
                    String ringtoneTags = ringtoneObject.getString("tags");
                    String ringtoneRateAvg = ringtoneObject.getString("rate_avg");
                    if (ringtoneRateAvg.equals("")) {
                        ringtoneRateAvg = "0";
                    }
                    String ringtoneTotalViews = ringtoneObject.getString("total_views");
                    String ringtoneTotalDownload = ringtoneObject.getString("total_download");

                    RingtoneItem ringtoneItem = new RingtoneItem(ringtoneId, ringtoneCatId, ringtoneCategory, ringtoneUsername, ringtoneType, ringtoneTitle, ringtoneUrl, ringtoneDuration, ringtoneThumb, ringtoneThumbS, ringtoneTags, ringtoneRateAvg, ringtoneTotalViews, ringtoneTotalDownload);
                    page.add(ringtoneItem);
                }
            } catch (JSONException e) {
                // A malformed reply or a missing key also lands here. Items parsed before it stay
                // in page and are still added.
                e.printStackTrace();
                endReached = true;
            }
            // The return value is not used; page carries the result.
            return null;
        }

        protected void onRingtonesResult(String result) {
            super.onPostExecute(result);
            // Appending on the UI thread means the list only changes on the thread where the
            // RecyclerView reads it.
            ringtones.addAll(page);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A size of at most pageSize means only one page has loaded, so the adapter is
            // attached, even when the list is empty. With a pageSize of 10, 10 items attach the
            // adapter and 20 only notify it.
            if (ringtones.size() < AppConstants.pageSize + 1) {
                recyclerView.setAdapter(adapter);
            } else
                adapter.notifyDataSetChanged();
        }
    }
}
