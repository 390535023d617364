/*
 * Shows ringtone details and a streaming preview for the entries in the shared
 * AppConstants.ringtoneList. A swipeable pager sets the index held in position, which nearly every
 * method reads. Swiping refreshes the text fields, favourite state and view counter, and resets
 * playback so the next play tap prepares the new item's URL. PreparePlayerTask starts asynchronous
 * preparation, and the prepared listener starts audio and a 500 ms progress loop. Download, share
 * and rate taps pass through runActionWithAd, which may show an interstitial before handleAction
 * runs. StatsUpdateTask reports counters to the server and copies the result into both the
 * in-memory list and the favourites database.
 */
package com.apps.blouse;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.apps.utils.AppConstants;
import com.apps.utils.AppHelper;
import com.apps.utils.AssetDatabaseHelper;
import com.apps.utils.ExtendedViewPager;
import com.apps.utils.JsonParser;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailRingtone extends AppCompatActivity {
    // Formats a position in milliseconds as m:ss.
    public static String formatDuration(int ms) {
        // Integer division drops the leftover milliseconds, so 9999 ms counts as 9 seconds.
        int sec = ms / 1000;
        String result = "";
        if (sec < 60) {
            // Seconds below ten get a leading zero, so 9000 ms gives "0:09" rather than "0:9".
            if (sec < 10)
                result = "0:0" + sec;
            else
                result = "0:" + sec;
        } else {
            int min = 0;
            // Repeated subtraction divides by 60. For 75500 ms, sec is 75, one pass leaves min 1
            // and sec 15, giving "1:15"; 600000 ms gives "10:00".
            while (sec >= 60) {
                sec -= 60;
                min++;
            }
            if (sec < 10)
                result = min + ":0" + sec;
            else
                result = min + ":" + sec;
        }

        return result;
    }

    /**
     * Index of the on-screen item in AppConstants.ringtoneList. It starts from the "pos" extra and
     * is rewritten by the pager callback. Parameters named position in the callback and the
     * adapter shadow it.
     */
    int position;
    InterstitialAd interstitialAd;
    MediaPlayer mediaPlayer;
    /**
     * Seeded from the favourites database for the current item and toggled by the favourite
     * button; updateFavIcon reads it to pick the heart image.
     */
    Boolean isFavorite = false;
    /**
     * Records that the user asked for playback, not the MediaPlayer's own state. It stays true
     * while audio is paused by a call or by onPause, which lets those paths restart it.
     */
    Boolean isPlaying = false;
    /**
     * True while the player has no prepared source for the current item. PreparePlayerTask clears
     * it, and completion or a page change sets it again.
     */
    Boolean needsPrepare = true;
    /**
     * Created on the main thread, so progressUpdater and the text updates it triggers run there.
     */
    Handler progressHandler = new Handler();
    AssetDatabaseHelper favoritesDb;
    Toolbar toolbar;
    AppHelper uiHelper;
    LinearLayout downloadButton;
    LinearLayout ratingButton;
    LinearLayout favButton;
    LinearLayout shareButton;
    TextView uploadByText;
    TextView downloadsText;
    TextView categoryText;
    Dialog ratingDialog;
    RatingBar ratingBar;
    TextView tagsText;
    TextView titleText;
    RelativeLayout loadingLayout;
    ImageView favIcon;
    ImageView playButton;
    ExtendedViewPager viewPager;
    TextView durationText;
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };
    /**
     * Reacts to the phone-state broadcast registered in onCreate by pausing preview audio while
     * the phone rings or a call is active.
     */
    BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // Acts only when the user has playback on. isPlaying is left unchanged, so the idle
            // state restarts the same audio.
            if (isPlaying) {
                if (state.equals(TelephonyManager.EXTRA_STATE_RINGING) ||
                        state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    mediaPlayer.pause();
                } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    mediaPlayer.start();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_ringtone);

        // Registered here and unregistered in onDestroy. This pairing must be kept, because
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        registerReceiver(phoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

        // Creates the first interstitial early so it has time to load before the first counted
        // action.
        initAds();

        favoritesDb = new AssetDatabaseHelper(this);

        // Defaults to 0 when the extra is missing, so the list must hold at least one entry.
        position = getIntent().getIntExtra("pos", 0);

        toolbar = (Toolbar) findViewById(R.id.toolbar_ring_detail);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.ringtone));
        uiHelper = new AppHelper(this);
        uiHelper.applyRtlLayout(getWindow());
        uiHelper.applyStatusBarStyle(getWindow(), toolbar);

        viewPager = (ExtendedViewPager) findViewById(R.id.viewPager_ring_details);
        // Must run before any prepare call. Its listeners refer to views found further down, but
        // they are used only in callbacks that fire after onCreate returns.
        setupPlayer();

        // Counts a view for the opening item; later items are counted in the pager callback.
        recordView(position);

        // Favourite lookup uses the "ring" type key for this item's id.
        isFavorite = favoritesDb.isFavorite(AppConstants.ringtoneList.get(position).getId(), "ring");

        RingtonePagerAdapter adapter = new RingtonePagerAdapter(this);
        viewPager.setAdapter(adapter);

        viewPager.setCurrentItem(position);

        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
        downloadButton = (LinearLayout) findViewById(R.id.ll_download);
        shareButton = (LinearLayout) findViewById(R.id.ll_share);
        ratingButton = (LinearLayout) findViewById(R.id.ll_rating);
        favButton = (LinearLayout) findViewById(R.id.ll_fav);
        categoryText = (TextView) findViewById(R.id.tv_ring_details_cat);
        uploadByText = (TextView) findViewById(R.id.tv_ring_details_uploadby);
        downloadsText = (TextView) findViewById(R.id.tv_ring_details_downloads);
        tagsText = (TextView) findViewById(R.id.tv_ring_details_tags);
        titleText = (TextView) findViewById(R.id.tv_title);
        durationText = (TextView) findViewById(R.id.tv_duration_ring);
        favIcon = (ImageView) findViewById(R.id.iv_ring_fav);
        playButton = (ImageView) findViewById(R.id.iv_play_ring);
        ratingBar = (RatingBar) findViewById(R.id.rating_ring_details);


        // Shows the stored duration text until playback starts, when updateProgress replaces it
        // with the elapsed m:ss.
        durationText.setText(AppConstants.ringtoneList.get(position).getDuration());
        updateFavIcon();
        updateDetailViews();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // The parameter shadows the field, so the outer field is written explicitly
                    // and every later read picks up the new index.
                    DetailRingtone.this.position = position;

                    recordView(position);
                    updateDetailViews();
                    isFavorite = favoritesDb.isFavorite(AppConstants.ringtoneList.get(DetailRingtone.this.position).getId(), "ring");
                    updateFavIcon();

                    // The player still holds the previous page's source. Forcing needsPrepare
                    // makes the next play tap prepare this item, and reset stops the old audio
                    // and drops a preparation still pending for it.
                    // The catch keeps a failing step from ending the callback with an uncaught
                    // exception.
                    needsPrepare = true;
                    isPlaying = false;
                    setLoading(false);

                    durationText.setText(AppConstants.ringtoneList.get(DetailRingtone.this.position).getDuration());
                    playButton.setImageDrawable(getResources().getDrawable(R.drawable.play_orange));
                    mediaPlayer.reset();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runActionWithAd("download");
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runActionWithAd("share");
            }
        });

        ratingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runActionWithAd("rate");
            }
        });

        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the favourite: the database is written first, then the flag and toast,
                // and the icon is refreshed after either branch.
                if (isFavorite == false) {
                    favoritesDb.addRingtone(AppConstants.ringtoneList.get(position));
                    isFavorite = true;
                    Toast.makeText(DetailRingtone.this, getString(R.string.added_fav), Toast.LENGTH_SHORT).show();
                } else {
                    favoritesDb.removeFavorite(AppConstants.ringtoneList.get(position).getId(), "ring");
                    isFavorite = false;
                    Toast.makeText(DetailRingtone.this, getString(R.string.removed_fav), Toast.LENGTH_SHORT).show();
                }
                updateFavIcon();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases: a first tap, or one after completion or a page change, prepares the
                // stream; a tap on a prepared but paused item resumes it; a tap while playing
                // pauses.
                if (isPlaying == false) {
                    if (needsPrepare)
                        startPreparing();
                    else
                        play();
                } else {
                    pause();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button goes back, and the item is still passed to super.
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the detail fields from the entry at position. The average rating string must parse as
     * a float, or parseFloat throws NumberFormatException.
     */
    private void updateDetailViews() {
        categoryText.setText(AppConstants.ringtoneList.get(position).getCategoryName());
        downloadsText.setText(AppConstants.ringtoneList.get(position).getTotalDownloads());
        uploadByText.setText(AppConstants.ringtoneList.get(position).getUploadedBy());
        tagsText.setText(AppConstants.ringtoneList.get(position).getTags());
        ratingBar.setRating(Float.parseFloat(AppConstants.ringtoneList.get(position).getAverageRating()));
        titleText.setText(AppConstants.ringtoneList.get(position).getTitle());
    }

    /**
     * Each stats call passes three strings: the URL, the list index as text, and an action tag
     * that StatsUpdateTask switches on. With no network nothing is sent and the local counters
     * stay as they are.
     */
    private void recordView(int pos) {
        if (uiHelper.isNetworkAvailable())
            new StatsUpdateTask().execute(AppConstants.ringtoneUrl + AppConstants.ringtoneList.get(pos).getId(), String.valueOf(pos), "views");
    }

    private void recordDownload(int pos) {
        if (uiHelper.isNetworkAvailable())
            new StatsUpdateTask().execute(AppConstants.ringtoneDownloadUrl + AppConstants.ringtoneList.get(pos).getId(), String.valueOf(pos), "downloads");
    }

    private void submitRating(int pos, float rating) {
        // The device's ANDROID_ID is sent as device_id, and the server response decides whether
        // the rating counts.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (uiHelper.isNetworkAvailable())
            new StatsUpdateTask().execute(AppConstants.ratingUrl + AppConstants.ringtoneList.get(pos).getId() + "&post_type=ringtone&rate=" + String.valueOf(rating) + "&device_id=" + deviceId, String.valueOf(pos), "rating");
    }

    public void updateFavIcon() {
        if (isFavorite == true) {
            favIcon.setImageResource(R.mipmap.heart_red_round_hover);
        } else {
            favIcon.setImageResource(R.mipmap.heart_red_round);
        }
    }

    private void showRatingDialog() {
        // API 21 and above get the Material light alert theme; older devices get the default
        // dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            ratingDialog = new Dialog(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            ratingDialog = new Dialog(this);

        ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ratingDialog.setContentView(R.layout.layout_rating);

        final RatingBar dialogRatingBar = (RatingBar) ratingDialog.findViewById(R.id.rating_wall);
        dialogRatingBar.setMax(5);
        dialogRatingBar.setNumStars(5);

        final AppCompatButton submitButton = (AppCompatButton) ratingDialog.findViewById(R.id.button_submit_rating_wall);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open until StatsUpdateTask's rating branch dismisses it, so
                // with no network nothing is sent and it remains shown.
                submitRating(position, dialogRatingBar.getRating());
            }
        });

        ratingDialog.show();
        Window window = ratingDialog.getWindow();
        // The layout is set after show so the dialog fills the screen width.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void downloadRingtone() {
        // The file below is the destination given to the DownloadManager, so the exists check
        // looks where DownloadManager writes.
        File sdCard = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/FunDrive/Ringtone/");
        if (!sdCard.exists())
            sdCard.mkdirs();
        // The file name is the title plus ".mp3".
        File file = new File(sdCard, AppConstants.ringtoneList.get(position).getTitle() + ".mp3");
        // A title holding path segments such as "../" resolves outside the folder, and the method
        // then returns without downloading.
        if (!isInsideFolder(sdCard, file))
            return;
        // An existing file counts as already downloaded: no request is made and no download is
        // recorded.
        if (!file.exists()) {
            String downloadUrl = AppConstants.ringtoneList.get(position).getRingtoneUrl();
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
            request.setDescription(getResources().getString(R.string.downloading) + " - " + AppConstants.ringtoneList.get(position).getTitle());
            request.setTitle(AppConstants.ringtoneList.get(position).getTitle());

            // Media scanning and the completion notification are requested only on API 11 and
            // above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            request.setDestinationUri(Uri.fromFile(file));

            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);

            // The download is counted when it is queued, not when it finishes.
            recordDownload(position);
        } else {
            Toast.makeText(this, getResources().getString(R.string.already_downloaded), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks before comparing. The appended separator stops a
     * sibling such as "RingtoneX" from matching "Ringtone". An IOException returns false, which
     * counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            return false;
        }
    }

    private void setupPlayer() {
        mediaPlayer = new MediaPlayer();
        // When preparation finishes, the spinner is hidden, audio starts and the progress loop is
        // kicked off. The loading layout is disabled for the duration of these steps.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                loadingLayout.setEnabled(false);
                setLoading(false);
                play();
                updateProgress();
                loadingLayout.setEnabled(true);
            }
        });
        // On completion the player returns to needing preparation, so the next tap fetches the
        // stream again, and the button shows play.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                needsPrepare = true;
                isPlaying = false;
                playButton.setImageDrawable(getResources().getDrawable(R.drawable.play_orange));
            }
        });
    }

    private void startPreparing() {
        // Preparation finishes through the prepared listener set in setupPlayer, not through this
        // task's result.
        new PreparePlayerTask().execute();
    }

    private void play() {
        isPlaying = true;
        mediaPlayer.start();
        playButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_orange));
    }

    private void pause() {
        isPlaying = false;
        mediaPlayer.pause();
        playButton.setImageDrawable(getResources().getDrawable(R.drawable.play_orange));
    }

    private void updateProgress() {
        // Text is updated only while audio is actually playing; when paused, the last elapsed
        // value stays shown.
        if (mediaPlayer.isPlaying()) {
            durationText.setText(formatDuration(mediaPlayer.getCurrentPosition()));
        }
        // The runnable reschedules itself every 500 ms whether or not audio is playing, until
        // onDestroy removes it.
        progressHandler.postDelayed(progressUpdater, 500);
    }

    @Override
    protected void onDestroy() {
        // The receiver registered in onCreate is released before the activity is torn down.
        unregisterReceiver(phoneStateReceiver);
        // The progress loop is stopped before the player it reads is released.
        progressHandler.removeCallbacks(progressUpdater);
        mediaPlayer.release();
        super.onDestroy();
    }

    // Counts actions and shows the interstitial ad on every visibleThreshold-th one.
    public void runActionWithAd(String action) {
        // The counter lives in AppConstants, so it carries across screens. With a threshold of 3,
        // counts 1 and 2 run the action at once, and count 3 gives 3 % 3 == 0 and tries the ad.
        AppConstants.currentPage++;
        if (AppConstants.currentPage % AppConstants.visibleThreshold == 0) {
            // When this check passes, show() is called and the listener's onAdClosed() runs the action, then
            // builds a fresh interstitial with initAds. Otherwise the action runs at once, so a
            // tap is never lost.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        handleAction(action);
                        initAds();
                        super.onAdClosed();
                    }
                });
            } else {
                handleAction(action);
            }
        } else {
            handleAction(action);
        }
    }

    public void initAds() {
        // Each call replaces the field, so the next runActionWithAd checks the newest instance.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intertestial_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void handleAction(String action) {
        // Unknown action strings fall to default and do nothing.
        switch (action) {
            case "download":
                downloadRingtone();
                break;
            case "share":
                // Spaces in the image URL are encoded as %20 before ShareImageTask turns it into a
                // java.net.URL.
                new ShareImageTask(this).execute(AppConstants.ringtoneList.get(position).getImageUrl().replace(" ", "%20"));
                break;
            case "rate":
                showRatingDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Swaps the spinner and the play button so exactly one of them is visible.
     */
    private void setLoading(Boolean loading) {
        if (loading) {
            loadingLayout.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
        } else {
            playButton.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        // Pauses only if the user was playing. isPlaying is kept true so onResume restarts the
        // audio.
        if (isPlaying) {
            mediaPlayer.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (isPlaying) {
            mediaPlayer.start();
        }
        super.onResume();
    }

    /**
     * Supplies one pager page per list entry, and its page indices match position.
     */
    private class RingtonePagerAdapter extends PagerAdapter {

        Context context;
        LayoutInflater inflater;

        private RingtonePagerAdapter(Context ctx) {
            context = ctx;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Page count follows the shared list's size, so page i shows ringtoneList entry i.
            return AppConstants.ringtoneList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key returned from instantiateItem is the ImageView itself, so a page matches
            // only that view.
            return (view == (object));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View itemView = inflater.inflate(R.layout.layout_viewpager_video, container, false);

            // A separate ImageView, tagged with its page index, shows the artwork at full size.
            final ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setTag(position);
            // The inflated layout carries the same tag, so destroyItem can find and remove it too.
            itemView.setTag(position);

            Picasso.with(DetailRingtone.this).load(AppConstants.ringtoneList.get(position).getImageUrl()).placeholder(R.drawable.placeholder_long).into(imageView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                }
            });
            // The image is added at full width and height, and the inflated layout is added on
            // top of it.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(itemView);

            // Only the ImageView is returned as the page key.
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            container.removeView(container.findViewWithTag(position));
        }
    }

    /**
     * params[0] is the request URL, params[1] the list index as text, and params[2] the action
     * tag. The action and averageRating fields set in the background are read in onPostExecute.
     */
    private class StatsUpdateTask extends AsyncTask<String, String, String> {
        String action = "";
        String averageRating = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The request is always made, but its response is parsed only for ratings.
            String response = JsonParser.fetchUrl(params[0]);
            action = params[2];
            if (action.equals("rating")) {
                try {
                    JSONObject mainObj = new JSONObject(response);
                    // Expects an object whose "FUNDRIVE_APP" array has a first element with
                    // "rate_avg". Any JSONException leaves averageRating empty.
                    JSONArray jsonArray = mainObj.getJSONArray("FUNDRIVE_APP");
                    JSONObject obj = jsonArray.getJSONObject(0);
                    averageRating = obj.getString("rate_avg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Returns the index the request was for, so onPostExecute updates that entry even if
            // the user has swiped since.
            return params[1];
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Integer pos = Integer.parseInt(result);
            switch (action) {
                case "downloads":
                    // Counters are stored as strings, so "41" is parsed, incremented and stored as
                    // "42", then written to the database under the action's key.
                    int downloads = Integer.parseInt(AppConstants.ringtoneList.get(pos).getTotalDownloads());
                    AppConstants.ringtoneList.get(pos).setTotalDownloads(downloads + 1 + "");
                    favoritesDb.updateValue(AppConstants.ringtoneList.get(pos).getId(), AppConstants.ringtoneList.get(pos).getTotalDownloads(), "downloads", "ring");
                    downloadsText.setText(AppConstants.ringtoneList.get(position).getTotalDownloads());
                    break;
                case "views":
                    int views = Integer.parseInt(AppConstants.ringtoneList.get(pos).getTotalViews());
                    AppConstants.ringtoneList.get(pos).setTotalViews(views + 1 + "");
                    favoritesDb.updateValue(AppConstants.ringtoneList.get(pos).getId(), AppConstants.ringtoneList.get(pos).getTotalViews(), "views", "ring");
                    break;
                case "rating":
                    // An empty averageRating, left by a failed parse, is reported as already
                    // rated.
                    if (!averageRating.equals("")) {
                        AppConstants.ringtoneList.get(pos).setAverageRating(averageRating);
                        favoritesDb.updateValue(AppConstants.ringtoneList.get(pos).getId(), AppConstants.ringtoneList.get(pos).getAverageRating(), "rate", "ring");

                        Toast.makeText(DetailRingtone.this, getResources().getString(R.string.rating_submit), Toast.LENGTH_SHORT).show();
                        ratingBar.setRating(Float.parseFloat(averageRating));
                    } else
                        Toast.makeText(DetailRingtone.this, getResources().getString(R.string.already_rated), Toast.LENGTH_SHORT).show();
                    // The rating dialog is closed in both branches.
                    ratingDialog.dismiss();
                    break;
            }
        }
    }

    class PreparePlayerTask extends AsyncTask<String, Boolean, String> {
        @Override
        protected void onPreExecute() {
            // Shows the spinner on the main thread before the background work; the prepared
            // listener hides it.
            setLoading(true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // reset returns the player to its idle state so a new source can be set after a
                // previous item.
                mediaPlayer.reset();
                String src = AppConstants.ringtoneList.get(position).getRingtoneUrl().replace(" ", "%20");
                mediaPlayer.setDataSource(DetailRingtone.this, Uri.parse(src));
                Log.e("url::", src);
                // prepareAsync returns at once and the prepared listener carries on. needsPrepare
                // is cleared only if no earlier step threw; otherwise it stays true.
                mediaPlayer.prepareAsync();
                needsPrepare = false;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    public class ShareImageTask extends AsyncTask<String, String, String> {

        Bitmap bitmap = null;
        URL imageUrl;
        File cachedFile;
        private ProgressDialog progressDialog;
        private Context context;

        public ShareImageTask(Context ctx) {
            context = ctx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable dialog stays up until shareImage dismisses it.
            progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                imageUrl = new URL(urls[0]);
                HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // The whole image is fetched and decoded into memory before anything is written.
                bitmap = BitmapFactory.decodeStream(input);
                connection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A failed fetch leaves nothing to save, so no file is made and cachedFile stays null.
            if (bitmap == null)
                return null;

            try {
                String path = imageUrl.getPath();
                // The cache file name is the last path segment of the URL, so "/images/ring.png"
                // gives "ring.png".
                String namePic = path.substring(path.lastIndexOf('/') + 1);
                File cacheDir = getExternalCacheDir();
                File sdCard = null;
                if (cacheDir != null) {
                    sdCard = new File(cacheDir.getAbsolutePath() + "/FunDrive/Ringtone/");
                }

                sdCard.mkdirs();

                cachedFile = new File(sdCard, namePic);
                FileOutputStream out = new FileOutputStream(cachedFile);
                // The image is re-encoded as JPEG at quality 100 whatever its original format,
                // matching the image/jpeg share type.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is always null; onPostExecute only passes it along.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Nothing is shared when no picture was saved; the user is told instead.
            if (cachedFile == null) {
                progressDialog.dismiss();
                Toast.makeText(context, getResources().getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
                return;
            }
            shareImage(s);
        }

        protected void shareImage(String s) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");
            String shareBody = getResources().getString(R.string.title) + " - " + AppConstants.ringtoneList.get(position).getTitle() + "\n\n" + AppConstants.ringtoneList.get(position).getRingtoneUrl();
            share.putExtra(Intent.EXTRA_TEXT, shareBody);
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + cachedFile.getAbsolutePath()));
            startActivity(Intent.createChooser(share, getResources().getString(R.string.share_ringtone)));
            progressDialog.dismiss();
        }
    }
}
