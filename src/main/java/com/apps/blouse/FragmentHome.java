/*
 * A home screen that shows the stored coin count, loads a banner ad and an interstitial ad, and
 * downloads the latest wallpapers, videos and ringtones. onCreateView swaps in three new empty
 * public static lists and then starts LoadHomeTask. The task parses a single JSON reply into those
 * lists off the UI thread and hands "1" or "0" to onHomeResult. The coin count is the "idName" int
 * in "MY_PREFS_NAME", the same key FragmentFeedBack rewrites. onResume reads it again, so the
 * button reflects changes made on other screens.
 */
package com.apps.blouse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.apps.model.RingtoneItem;
import com.apps.model.Video;
import com.apps.model.Wallpaper;
import com.apps.utils.AppConstants;
import com.apps.utils.AppHelper;
import com.apps.utils.JsonParser;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen that shows the coin count, loads ads and fetches the latest wallpapers, videos and
 * ringtones into static lists.
 */
public class FragmentHome extends Fragment {


    /**
     * Public and static, so the lists are shared by every instance and can be reached without one.
     * Each onCreateView replaces them, and a holder of an old list keeps the old items.
     */
    public static ArrayList<Wallpaper> wallpapers;
    public static ArrayList<RingtoneItem> ringtones;
    public static ArrayList<Video> videos;

    AppHelper connection;
    ProgressDialog progressDialog;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    /**
     * Shows the coin count as its text; it is set in onCreateView and again in onResume.
     */
    Button coinButton;
    AppCompatButton moreWallButton;
    SharedPreferences prefs;
    private int coinCount;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View convertView = inflater.inflate(R.layout.fragment_home, container, false);
        connection = new AppHelper(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        coinButton = (Button) convertView.findViewById(R.id.button11);
        prefs = getActivity().getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE);
        // Defaults to 0 when the key has never been written. Joining the number to "" turns it
        // into the label, so -11000 is shown as "-11000".
        coinCount = prefs.getInt("idName", 0);
        coinButton.setText("" + coinCount);

        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intertestial_id));
        AdRequest adRequestInter = new AdRequest.Builder().build();

        // Set the AdListener.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });

        interstitialAd.loadAd(adRequestInter);

        // These must be assigned before LoadHomeTask is built below, because the task's field
        // initializers copy whatever the static references hold at that moment.
        wallpapers = new ArrayList<>();
        ringtones = new ArrayList<>();
        videos = new ArrayList<>();
        //setup admob
        bannerAd = (AdView) convertView.findViewById(R.id.adView1);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
        moreWallButton = (AppCompatButton) convertView.findViewById(R.id.button_more_wall);

        // With no network, no task starts, the lists stay empty and only a toast appears.
        if (connection.isNetworkAvailable()) {
            new LoadHomeTask().execute(new String[]{AppConstants.homeUrl});
        } else
            Toast.makeText(getActivity(), getResources().getString(R.string.net_not_conn), Toast.LENGTH_SHORT).show();

        // The button opens RingtoneActivity.
        moreWallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RingtoneActivity.class);
                startActivity(intent);
            }
        });
        return convertView;

    }

    /**
     * Both menu callbacks clear the menu, which removes items the activity or other fragments have
     * already put into it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * A raw AsyncTask. It is given a String[] holding homeUrl, and its background step returns "1"
     * or "0" as an Object.
     */
    private class LoadHomeTask extends AsyncTask {
        // The lists of the view that started this task: a task still running after onCreateView
        // has replaced them fills only its own, and not the new view's lists as well.
        ArrayList<Wallpaper> wallpapers = FragmentHome.wallpapers;
        ArrayList<RingtoneItem> ringtones = FragmentHome.ringtones;
        ArrayList<Video> videos = FragmentHome.videos;

        @Override
        protected void onPreExecute() {
            // The dialog is not cancelable, so the screen is blocked until onHomeResult dismisses
            // it.
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchHomeData((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onHomeResult((String) result);
        }

        /**
         * Only urls[0] is read. The reply must contain a FUNDRIVE_APP object holding three arrays
         * under the wallpaper, video and ringtone keys. Any missing key throws, which makes the
         * result "0". Items added before the failure stay in the lists, so a "0" can come with
         * lists that are partly filled.
         */
        protected String fetchHomeData(String... urls) {
            String result = "0";
            try {
                String jsonResponse = JsonParser.fetchUrl(urls[0]);
                JSONObject jsonObject = new JSONObject(jsonResponse);
                JSONObject latestObject = jsonObject.getJSONObject("FUNDRIVE_APP");
                JSONArray wallArray = latestObject.getJSONArray(AppConstants.latestWallpaperKey);
                for (int i = 0; i < wallArray.length(); i++) {
                    JSONObject wallObject = wallArray.getJSONObject(i);
                    String wallId = wallObject.getString("id");
                    String wallCatId = wallObject.getString("cid");
                    String wallUsername = wallObject.getString("user_name");
                    String wallCategory = wallObject.getString("category_name");
                    // Spaces in the thumbnail URLs become %20, so "a b.jpg" turns into
                    // "a%20b.jpg"; no other character is changed.
                    String wallThumb = wallObject.getString("wallpaper_thumbnail_b").replace(" ", "%20");
                    String wallThumbS = wallObject.getString("wallpaper_thumbnail_s").replace(" ", "%20");
                    String wallTags = wallObject.getString("tags");
                    String wallRateAvg = wallObject.getString("rate_avg");
                    // An empty rate_avg is stored as "0", so models never get an empty rating. A
                    // missing rate_avg key still throws.
                    if (wallRateAvg.equals("")) {
                        wallRateAvg = "0";
                    }
                    String wallTotalViews = wallObject.getString("total_views");
                    String wallTotalDownload = wallObject.getString("total_download");

                    Wallpaper wallpaper = new Wallpaper(wallId, wallCatId, wallUsername, wallCategory, wallThumb, wallThumbS, wallTags, wallRateAvg, wallTotalViews, wallTotalDownload);
                    wallpapers.add(wallpaper);
                }
                JSONArray videoArray = latestObject.getJSONArray(AppConstants.latestVideoKey);

                for (int i = 0; i < videoArray.length(); i++) {
                    JSONObject videoObject = videoArray.getJSONObject(i);
                    String videoId = videoObject.getString("id");
                    String videoCatId = videoObject.getString("cid");
                    String videoUsername = videoObject.getString("user_name");
                    String videoCategory = videoObject.getString("category_name");
                    String videoType = videoObject.getString("video_type");
                    String videoTitle = videoObject.getString("video_title");
                    String videoUrl = videoObject.getString("video_url");
                    String videoVideoId = videoObject.getString("video_id");
                    String videoDuration = videoObject.getString("video_duration");
                    String videoThumb = videoObject.getString("video_thumbnail_b").replace(" ", "%20");
                    String videoThumbS = videoObject.getString("video_thumbnail_s").replace(" ", "%20");
                    String videoTags = videoObject.getString("tags");
                    String videoRateAvg = videoObject.getString("rate_avg");
                    if (videoRateAvg.equals("")) {
                        videoRateAvg = "0";
                    }
                    String videoTotalViews = videoObject.getString("total_views");
                    Video video = new Video(videoId, videoCatId, videoUsername, videoCategory, videoType, videoTitle, videoUrl, videoVideoId, videoDuration, videoThumb, videoThumbS, videoTags, videoRateAvg, videoTotalViews);
                    videos.add(video);
                }

                JSONArray ringtoneArray = latestObject.getJSONArray(AppConstants.latestRingtoneKey);

                for (int i = 0; i < ringtoneArray.length(); i++) {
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

                    // Here the category is passed before the username, the reverse of the
                    // Wallpaper and Video calls above.
                    RingtoneItem ringtoneItem = new RingtoneItem(ringtoneId, ringtoneCatId, ringtoneCategory, ringtoneUsername, ringtoneType, ringtoneTitle, ringtoneUrl, ringtoneDuration, ringtoneThumb, ringtoneThumbS, ringtoneTags, ringtoneRateAvg, ringtoneTotalViews, ringtoneTotalDownload);
                    ringtones.add(ringtoneItem);
                }
                // Reached only when all three arrays have been parsed without an exception.
                result = "1";
            } catch (JSONException e) {
                e.printStackTrace();
                result = "0";
            } catch (Exception e) {
                e.printStackTrace();
                result = "0";
            }
            return result;
        }

        protected void onHomeResult(String result) {
            // Once the user has left (its activity destroyed), the fragment has no window for the
            // dialog to leave, no resources and nowhere to show a toast.
            if (!isAdded())
                return;
            progressDialog.dismiss();
            // Only a result of "0" leads to the server-error toast.
            if (result.equals("1")) {

                if (wallpapers.size() == 0) {
                }
                if (ringtones.size() == 0) {
                }
                if (videos.size() == 0) {
                }
            } else
                Toast.makeText(getActivity(), getResources().getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
            super.onPostExecute(result);
        }
    }

    @Override
    public void onResume() {
        // Read again on every resume, so a value that FragmentFeedBack wrote while this screen was
        // hidden shows up on return.
        prefs = getActivity().getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE);
        coinCount = prefs.getInt("idName", 0);
        coinButton.setText("" + coinCount);
        super.onResume();
    }
}
