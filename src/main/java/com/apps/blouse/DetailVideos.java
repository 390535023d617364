/*
 * Shows one video at a time from the shared AppConstants.videoList in a pager the user cannot
 * swipe, and lets the user play, share, rate or favorite it. onCreate reads the starting index
 * from the intent, records a view, binds the details and wires the listeners. Every page change
 * updates the shared position field, which the binding, playing, sharing, rating and favorite code
 * all read. Play, share and rate go through performAction, which may show an interstitial before
 * calling dispatchAction. View counts and ratings are sent by UpdateTask in the background, and
 * its result updates the in-memory list, the favorites store and the rating bar.
 */
package com.apps.blouse;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.apps.utils.AppConstants;
import com.apps.utils.AppHelper;
import com.apps.utils.AssetDatabaseHelper;
import com.apps.utils.JsonParser;
import com.apps.utils.ScrollableViewPager;
import com.apps.vimeo.Vimeo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailVideos extends AppCompatActivity {

    ScrollableViewPager viewPager;
    Toolbar toolbar;
    AppHelper helper;
    Dialog ratingDialog;
    LinearLayout container, shareLayout, rateLayout, favLayout;
    TextView categoryText, uploadByText, durationText, tagsText, titleText;
    ImageView favIcon, playIcon;
    /**
     * Caches whether the current video is stored in favorites under type "video"; it must be
     * recomputed whenever position changes, as onCreate and onPageSelected do, before
     * updateFavoriteIcon reads it.
     */
    Boolean isFavorite = false;
    AssetDatabaseHelper favorites;
    /**
     * Index into AppConstants.videoList of the shown video; most methods read it at call time, so
     * they always act on whatever page is current then.
     */
    int position;
    /**
     * Replaced by a new instance on every loadInterstitialAd call, including after each shown ad
     * is closed.
     */
    InterstitialAd interstitialAd;
    ProgressDialog progressDialog;
    RatingBar ratingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_videos);

        favorites = new AssetDatabaseHelper(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.playing));

        progressDialog.setMessage(getResources().getString(R.string.playing));
        progressDialog.setCancelable(false);

        loadInterstitialAd();

        // Falls back to 0 when the intent has no "pos" extra; an index outside the list's range
        // would make the later get calls throw.
        position = getIntent().getIntExtra("pos", 0);

        toolbar = (Toolbar) findViewById(R.id.toolbar_video_detail);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //Setting toolbar title.
        getSupportActionBar().setTitle(getString(R.string.videos));

        helper = new AppHelper(DetailVideos.this);
        helper.applyRtlLayout(getWindow());
        helper.applyStatusBarStyle(getWindow(), toolbar);

        viewPager = (ScrollableViewPager) findViewById(R.id.viewPager_video_details);
        // Swiping is disabled, so the page changes only through setCurrentItem in code; the
        // listener below still handles such changes.
        viewPager.setCanScroll(false);
        // helper must already exist here, because incrementViews asks it for network availability.
        incrementViews(position);

        isFavorite = favorites.isFavorite(AppConstants.videoList.get(position).getId(), "video");

        VideoPagerAdapter adapter = new VideoPagerAdapter(this);
        viewPager.setAdapter(adapter);
        // The page listener is added only later, so this initial selection fires no
        // onPageSelected; the view count, favorite state and binding for the first page are
        // therefore done directly in onCreate.
        viewPager.setCurrentItem(position);

        container = (LinearLayout) findViewById(R.id.ll);
        shareLayout = (LinearLayout) findViewById(R.id.ll_share_video);
        rateLayout = (LinearLayout) findViewById(R.id.ll_rating_video);

        favLayout = (LinearLayout) findViewById(R.id.ll_fav_video);

        categoryText = (TextView) findViewById(R.id.tv_video_details_cat);
        uploadByText = (TextView) findViewById(R.id.tv_video_details_uploadby);
        tagsText = (TextView) findViewById(R.id.tv_video_details_tags);

        titleText = (TextView) findViewById(R.id.tv_title_video);
        durationText = (TextView) findViewById(R.id.tv_duration_video);

        favIcon = (ImageView) findViewById(R.id.iv_video_fav);
        playIcon = (ImageView) findViewById(R.id.iv_play_video);

        ratingBar = (RatingBar) findViewById(R.id.rating_videos_details);

        updateFavoriteIcon();
        // Both calls dereference the views looked up above, so they must come after every
        // findViewById.
        bindVideoDetails();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The parameter shadows the field, hence the qualified assignment; it must run
                // first because bindVideoDetails and the favorite lookup read the field.
                DetailVideos.this.position = position;
                incrementViews(position);
                bindVideoDetails();
                isFavorite = favorites.isFavorite(AppConstants.videoList.get(DetailVideos.this.position).getId(), "video");
                updateFavoriteIcon();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performAction("share");
            }
        });

        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performAction("rate");
            }
        });

        favLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Adding stores the whole video object, while removing goes by id and the type
                // "video"; the flag is flipped locally rather than queried again.
                if (!isFavorite) {
                    favorites.addVideo(AppConstants.videoList.get(DetailVideos.this.position));
                    isFavorite = true;
                    Toast.makeText(DetailVideos.this, getString(R.string.added_fav), Toast.LENGTH_SHORT).show();
                } else {
                    favorites.removeFavorite(AppConstants.videoList.get(DetailVideos.this.position).getId(), "video");
                    isFavorite = false;
                    Toast.makeText(DetailVideos.this, getString(R.string.removed_fav), Toast.LENGTH_SHORT).show();
                }

                updateFavoriteIcon();
            }
        });

        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performAction("play");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                //Back press.
                onBackPressed();
                break;
            default:
                break;
        }
        // The superclass result is returned even after handling home, so the item is still passed
        // on.
        return super.onOptionsItemSelected(item);
    }

    private void bindVideoDetails() {
        categoryText.setText(AppConstants.videoList.get(position).getCategoryName());
        uploadByText.setText(AppConstants.videoList.get(position).getUploadBy());
        tagsText.setText(AppConstants.videoList.get(position).getTags());
        titleText.setText(AppConstants.videoList.get(position).getTitle());
        durationText.setText(AppConstants.videoList.get(position).getDuration());
        // The average rating is held as a string and parsed here; a non-numeric value makes
        // Float.parseFloat throw NumberFormatException.
        ratingBar.setRating(Float.parseFloat(AppConstants.videoList.get(position).getAverageRating()));
    }

    /**
     * Without network the request is skipped and the local count is not incremented either.
     * UpdateTask reads the array as URL, list index as a string, and action tag, in that order.
     */
    private void incrementViews(int position) {
        if (helper.isNetworkAvailable()) {
            UpdateTask updateTask = new UpdateTask();
            updateTask.execute(new String[]{AppConstants.videoUrl + AppConstants.videoList.get(position).getId(),
                    String.valueOf(position), "views"});
        }
    }

    /**
     * Example: rating 4 for a video with id 12 builds ratingUrl +
     * "12&post_type=video&rate=4.0&device_id=" + the device's ANDROID_ID, since String.valueOf on
     * a float always includes a decimal part.
     */
    private void submitRating(int position, float rating) {
        String device_id = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (helper.isNetworkAvailable()) {
            UpdateTask updateTask = new UpdateTask();
            updateTask.execute(new String[]{AppConstants.ratingUrl + AppConstants.videoList.get(position).getId() + "&post_type=video&rate=" + String.valueOf(rating) + "&device_id=" + device_id,
                    String.valueOf(position), "rating"});
        }
    }

    public void updateFavoriteIcon() {
        if (isFavorite) {
            favIcon.setImageResource(R.mipmap.heart_red_round_hover);
        } else {
            favIcon.setImageResource(R.mipmap.heart_red_round);
        }
    }

    private void showRatingDialog() {
        // Uses the Material light alert theme on API 21 and up, and the default dialog theme on
        // older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ratingDialog = new Dialog(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            ratingDialog = new Dialog(this);
        }

        ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ratingDialog.setContentView(R.layout.layout_rating);

        final RatingBar ratingWallBar = (RatingBar) ratingDialog.findViewById(R.id.rating_wall);
        // Limits the bar to five stars, so getRating returns a value from 0 to 5.
        ratingWallBar.setMax(5);
        ratingWallBar.setNumStars(5);

        AppCompatButton button = (AppCompatButton) ratingDialog.findViewById(R.id.button_submit_rating_wall);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses position as it is when the button is pressed; the dialog is dismissed in
                // UpdateTask.handleResult once the request completes.
                submitRating(position, ratingWallBar.getRating());
            }
        });

        ratingDialog.show();
        Window window = ratingDialog.getWindow();
        // Applied after show(), this widens the dialog window to the full screen width.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    private void playVideo() {
        // Chooses a player from the video type string; a type that matches no case does nothing.
        switch (AppConstants.videoList.get(position).getVideoType()) {
            case "youtube":
                // The standalone player needs the YouTube app, so its presence is checked first.
                // The intent starts at 0 ms, with autoplay on and lightbox mode off.
                if (isPackageInstalled("com.google.android.youtube", getPackageManager())) {
                    startActivity(YouTubeStandalonePlayer.createVideoIntent
                            (this, getResources().getString(R.string.youtube_app_id), AppConstants.videoList.get(position).getVideoId(),
                                    0, true, false));
                } else {
                    Toast.makeText(this, getResources().getString(R.string.no_yt_installed), Toast.LENGTH_SHORT).show();
                }
                break;
            // "server_url" and "local" both pass the URL to PlayServerVideos and differ only in
            // the "type" extra; "dailymotion" passes the video id under "vid" instead.
            case "server_url":
                Intent i = new Intent(this, PlayServerVideos.class);
                i.putExtra("url", AppConstants.videoList.get(position).getVideoUrl());
                i.putExtra("type", "server_url");
                startActivity(i);
                break;
            case "local":
                 i = new Intent(this, PlayServerVideos.class);
                i.putExtra("url", AppConstants.videoList.get(position).getVideoUrl());
                i.putExtra("type", "local");
                startActivity(i);
                break;
            case "dailymotion":
                i = new Intent(this, PlayServerVideos.class);
                i.putExtra("vid", AppConstants.videoList.get(position).getVideoId());
                i.putExtra("type", "dailymotion");
                startActivity(i);
                break;

            case "vimeo":
                Intent vimeo = new Intent(this,Vimeo.class);
                vimeo.putExtra("id",AppConstants.videoList.get(position).getVideoId());
                startActivity(vimeo);
                break;
        }
    }

    /**
     * Builds one page per list entry, each showing only that entry's image; the text details below
     * the pager are bound separately from position.
     */
    private class VideoPagerAdapter extends PagerAdapter {

        Context context;
        LayoutInflater inflater;

        private VideoPagerAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return AppConstants.videoList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the inflated view itself as the page key, so an identity
            // comparison is enough.
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching, then added explicitly below, because instantiateItem
            // must add the page to the container itself.
            View view = inflater.inflate(R.layout.layout_viewpager_video, container, false);

            ImageView video = (ImageView) view.findViewById(R.id.iv_video_detail);
            video.setScaleType(ImageView.ScaleType.FIT_XY);

            Picasso.with(DetailVideos.this).load(AppConstants.videoList.get(position).getImage()).placeholder(R.drawable.placeholder_long).into(video);

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, and that exception
     * is mapped to false.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The counter in AppConstants is incremented on every action. If visibleThreshold were 3, the
     * third, sixth and later multiples would try to show an ad first. When no ad is loaded at that
     * moment, the action runs at once and that turn is still used up.
     */
    public void performAction(final String action) {
        // Every few actions an interstitial is shown first, if one is loaded.
        AppConstants.currentPage++;
        if (AppConstants.currentPage % AppConstants.visibleThreshold == 0) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();

                // The listener is attached after show(), and the action is deferred until the ad
                // closes; a new ad then starts loading for the next turn.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        dispatchAction(action);
                        loadInterstitialAd();
                        super.onAdClosed();
                    }
                });
            } else {
                dispatchAction(action);
            }
        } else {
            dispatchAction(action);
        }
    }

    /**
     * Each call replaces the field with a new instance, so any listener set on the previous one no
     * longer applies.
     */
    public void loadInterstitialAd() {
        // Create the interstitial.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intertestial_id));

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Action strings other than these three are ignored.
     */
    private void dispatchAction(String action) {
        switch (action) {
            case "play":
                playVideo();
                break;
            case "share":
                // Shares the current entry's image, title and video URL through helper, along with
                // its index.
                helper.shareImage(position, AppConstants.videoList.get(position).getImage(),
                        AppConstants.videoList.get(position).getTitle(),
                        AppConstants.videoList.get(position).getVideoUrl());
                break;
            case "rate":
                showRatingDialog();
                break;
        }
    }

    /**
     * Raw AsyncTask taking three strings: request URL, list index and action tag ("views" or
     * "rating"). The background step returns the index string, and onPostExecute hands it to
     * handleResult on the UI thread.
     */
    private class UpdateTask extends AsyncTask {

        /**
         * Both fields are written by fetchData on the background thread and read by handleResult
         * afterwards on the UI thread; AsyncTask runs those two steps in that order.
         */
        String action = "";
        String rating = "";

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast works because callers pass a String[], which becomes the varargs array
            // itself.
            return fetchData((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String fetchData(String... params) {

            String url = params[0];
            // The response is fetched for both actions but parsed only for "rating"; for "views"
            // the request itself is the effect.
            String response = JsonParser.fetchUrl(url);
            action = params[2];

            if (action.equals("rating")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Expects a top-level object holding an array under this key, then reads
                    // "rate_avg" from its first element. On a JSONException, rating stays "",
                    // which handleResult reports as already rated.
                    JSONArray jsonArray = jsonObject.getJSONArray("FUNDRIVE_APP");
                    jsonObject = jsonArray.getJSONObject(0);

                    rating = jsonObject.getString("rate_avg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Returns the index rather than the response, so handleResult knows which list entry
            // the request was for.
            return params[1];
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            // pos is the index captured when the request was sent; the user may have changed pages
            // since.
            int pos = Integer.parseInt(result);

            switch (action) {
                case "views":
                    // The count is held as a string, so it is parsed, incremented and stored back,
                    // for example "41" becomes "42".
                    int prevTotalViews = Integer.parseInt(AppConstants.videoList.get(pos).getTotalViews());
                    int totalViews = prevTotalViews + 1;
                    AppConstants.videoList.get(pos).setTotalViews(totalViews + "");

                    // Writes the new count to the favorites store for the video the request was for.
                    favorites.updateValue(AppConstants.videoList.get(pos).getId(),
                            AppConstants.videoList.get(pos).getTotalViews(), "views", "video");
                    break;
                case "rating":

                    // An empty value means no "rate_avg" could be read, and the already-rated
                    // message is shown.
                    if (!rating.equals("")) {
                        AppConstants.videoList.get(pos).setAverageRating(rating);
                        favorites.updateValue(AppConstants.videoList.get(DetailVideos.this.position).getId(),
                                AppConstants.videoList.get(pos).getAverageRating(), "rate", "video");
                        Toast.makeText(DetailVideos.this, getResources().getString(R.string.rating_submit), Toast.LENGTH_SHORT).show();
                        // Parses the same string that was just stored in the list, so the bar
                        // matches the list entry.
                        ratingBar.setRating(Float.parseFloat(rating));
                    } else {
                        Toast.makeText(DetailVideos.this, getResources().getString(R.string.already_rated), Toast.LENGTH_SHORT).show();
                    }
                    // The dialog is dismissed in both branches, whether or not the rating was
                    // accepted.
                    ratingDialog.dismiss();
                    break;
            }

        }

    }

}
