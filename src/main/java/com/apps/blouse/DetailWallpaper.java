/*
 * Shows a swipeable gallery of the wallpapers in the shared AppConstants.wallpaperList, starting
 * at the index passed in the "pos" extra, with a details panel and download, share, rate and
 * favourite actions for the page on screen. The position field is the shared cursor: the page
 * listener moves it, and refreshDetails, the favourite toggle and handleAction all read the list
 * entry at it. Every action goes through performAction, which counts clicks in
 * AppConstants.currentPage and may show an interstitial ad before running the action. Network work
 * runs in AsyncTasks: two fetch and save an image, and WallpaperStatsTask reports views, downloads
 * and ratings, then copies the new values into the list item, the local database and the panel.
 */
package com.apps.blouse;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.utils.AppConstants;
import com.apps.utils.AppHelper;
import com.apps.utils.AssetDatabaseHelper;
import com.apps.utils.ExtendedViewPager;
import com.apps.utils.JsonParser;
import com.apps.utils.TouchImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailWallpaper extends AppCompatActivity {


    Toolbar toolbar;

    AppHelper uiHelper;
    AssetDatabaseHelper favDb;

    /**
     * position is the index into AppConstants.wallpaperList of the page on screen; hiddenHeight
     * holds hideLayout's height, re-measured on every toggle click so the slide distance matches
     * the panel.
     */
    int position, hiddenHeight = 0;
    ExtendedViewPager viewPager;
    /**
     * startupAd is loaded once in onCreate and shown from its own listener; interstitialAd is
     * replaced by each loadInterstitial call and is the one performAction may show.
     */
    InterstitialAd startupAd, interstitialAd;
    RatingBar ratingBar;
    TextView categoryText, uploadByText, downloadsText, tagsText;
    LinearLayout downloadLayout, ratingLayout, shareLayout, favLayout, hideShowLayout, hideLayout, playOptionLayout;
    ImageView favIcon, hideShowIcon;
    /**
     * Mirrors whether the current wallpaper is stored as a favourite; re-read from favDb on every
     * page change and flipped locally by the favourite button, so the icon updates without another
     * query.
     */
    Boolean isFavourite = false;
    /**
     * Kept as a field so WallpaperStatsTask can dismiss it when the rating response arrives.
     */
    Dialog ratingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_wallpaper);

        // Opened first because the favourite check below and every stats update use it.
        favDb = new AssetDatabaseHelper(this);

        // ads intitialisation
        loadInterstitial();//interstitial ad load

        // Index of the wallpaper the caller opened, 0 if absent; it must be a valid index of
        // wallpaperList because the list is indexed with it at once.
        position = getIntent().getIntExtra("pos", 0);

        toolbar = (Toolbar) findViewById(R.id.toolbar_wall_detail);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.wallpaper));

        uiHelper = new AppHelper(this);
        uiHelper.applyRtlLayout(getWindow());
        uiHelper.applyStatusBarStyle(getWindow(), toolbar);

        viewPager = (ExtendedViewPager) findViewById(R.id.viewPager_wall_details);
        // uiHelper must exist before this call because countView checks network availability
        // through it; the opening wallpaper is counted here, and the listener registered below
        // counts only the indices it receives later.
        countView(position);

        // Favourites for this screen are checked under the "wall" type.
        isFavourite = favDb.isFavorite(AppConstants.wallpaperList.get(position).getId(), "wall");


        AdRequest adRequest = new AdRequest.Builder().build();

        // A second interstitial, separate from interstitialAd, built with the same ad unit id.
        startupAd = new InterstitialAd(DetailWallpaper.this);
        startupAd.setAdUnitId(getResources().getString(R.string.admob_intertestial_id6));

        // The startup ad is shown from inside the listener's onAdLoaded() callback, so it appears only when
        // that callback runs, not when loadAd is called.
        startupAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                startupAd.show();
            }
        });


        startupAd.loadAd(adRequest);

        // The adapter reads the shared list directly, so the page count always equals
        // wallpaperList.size().
        WallpaperPagerAdapter adapter = new WallpaperPagerAdapter(DetailWallpaper.this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);

        hideShowLayout = (LinearLayout) findViewById(R.id.ll_hideshow);
        hideLayout = (LinearLayout) findViewById(R.id.ll_hide);
        downloadLayout = (LinearLayout) findViewById(R.id.ll_download);
        shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        ratingLayout = (LinearLayout) findViewById(R.id.ll_rating);
        favLayout = (LinearLayout) findViewById(R.id.ll_fav);
        playOptionLayout = (LinearLayout) findViewById(R.id.ll_play_option);


        categoryText = (TextView) findViewById(R.id.tv_wall_details_cat);
        uploadByText = (TextView) findViewById(R.id.tv_wall_details_uploadby);
        downloadsText = (TextView) findViewById(R.id.tv_wall_details_downloads);
        tagsText = (TextView) findViewById(R.id.tv_wall_details_tags);

        favIcon = (ImageView) findViewById(R.id.iv_wall_fav);
        hideShowIcon = (ImageView) findViewById(R.id.iv_hidesho_wall);
        ratingBar = (RatingBar) findViewById(R.id.rating_wall_details);

        // The play option row is hidden on this screen.
        playOptionLayout.setVisibility(View.GONE);

        // Needs both favIcon and isFavourite, so it must follow the lookups above.
        updateFavIcon();

        // Fills the panel for the starting position; the text views and rating bar must already be
        // bound.
        refreshDetails();


        // Only onPageSelected(int) does work: it moves position to the new index, counts a view, redraws the
        // panel and then re-reads the favourite flag before updateFavIcon, so the icon reflects
        // the new page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {

                position = i;
                countView(i);
                refreshDetails();
                isFavourite = favDb.isFavorite(AppConstants.wallpaperList.get(position).getId(), "wall");
                updateFavIcon();

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performAction("download");
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performAction("share");
            }
        });

        ratingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performAction("rate");
            }
        });

        favLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the stored favourite for the wallpaper at the current position and flips
                // the local flag to match, so a second tap undoes the first without re-querying.
                if (!isFavourite) {
                    favDb.addWallpaper(AppConstants.wallpaperList.get(position));
                    isFavourite = true;
                    Toast.makeText(DetailWallpaper.this, getString(R.string.added_fav), Toast.LENGTH_SHORT).show();
                } else {
                    favDb.removeFavorite(AppConstants.wallpaperList.get(position).getId(), "wall");
                    isFavourite = false;
                    Toast.makeText(DetailWallpaper.this, getString(R.string.removed_fav), Toast.LENGTH_SHORT).show();
                }
                updateFavIcon();

            }
        });


        hideShowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read on every click so the slide distance follows the panel's current layout;
                // for a 200 px panel the container slides in from 200 px below, or out to 200 px
                // below.
                hiddenHeight = hideLayout.getHeight();
                // Showing: the panel is made visible at once while the container animates up from
                // hiddenHeight to its resting place.
                if (hideLayout.getVisibility() == View.GONE) {
                    TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, hiddenHeight, 0.0f);
                    animation.setDuration(300);
                    animation.setInterpolator(new OvershootInterpolator(1.0f));
                    animation.setFillEnabled(true);
                    hideShowLayout.startAnimation(animation);
                    hideLayout.setVisibility(View.VISIBLE);
                    hideShowIcon.setImageDrawable(getResources().getDrawable(android.R.drawable.arrow_down_float));
                } else {

                    // Hiding: the container slides down first and hideLayout becomes GONE only in
                    // onAnimationEnd, so the panel stays drawn while it moves out.
                    TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, hiddenHeight);
                    animation.setDuration(300);
                    animation.setInterpolator(new OvershootInterpolator(1.0f));
                    animation.setFillEnabled(true);
                    hideShowLayout.startAnimation(animation);

                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            hideLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    hideShowIcon.setImageDrawable(getResources().getDrawable(android.R.drawable.arrow_up_float));


                }
            }
        });

        // Runs the toggle once during start-up, flipping the panel's initial visibility from
        // whatever the layout sets.
        hideShowIcon.performClick();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_setwall, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home item simply goes back.
            case android.R.id.home:
                onBackPressed();
                break;
            // Passes the image URL of viewPager.getCurrentItem() to SetAsWallpaperActivity under
            // the "url" extra.
            case R.id.menu_setwallpaper:
                Intent intent=new Intent(DetailWallpaper.this,SetAsWallpaperActivity.class);
                intent.putExtra("url",AppConstants.wallpaperList.get(viewPager.getCurrentItem()).getImageUrl());
                startActivity(intent);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies category, downloads, uploader, tags and average rating of the current wallpaper into
     * the panel; getRateAvg must hold a parseable number, because Float.parseFloat throws
     * otherwise, e.g. "4.5" shows four and a half stars.
     */
    private void refreshDetails() {

        categoryText.setText(AppConstants.wallpaperList.get(position).getCategory());
        downloadsText.setText(AppConstants.wallpaperList.get(position).getDownloads());
        uploadByText.setText(AppConstants.wallpaperList.get(position).getUploadBy());
        tagsText.setText(AppConstants.wallpaperList.get(position).getTags());
        ratingBar.setRating(Float.parseFloat(AppConstants.wallpaperList.get(position).getRateAvg()));

    }

    /**
     * Reports one view of the wallpaper at pos; offline nothing is sent and the local count stays
     * unchanged. The task takes the URL, the index as a string, and the action tag
     * WallpaperStatsTask switches on.
     */
    private void countView(int pos) {

        if (uiHelper.isNetworkAvailable()) {

            WallpaperStatsTask statsTask = new WallpaperStatsTask();
            statsTask.execute(AppConstants.wallUrl + AppConstants.wallpaperList.get(pos).getId(), String.valueOf(pos), "views");

        }

    }

    /**
     * Same three-argument contract as countView, with the download URL and the "downloads" tag.
     */
    private void countDownload(int pos) {

        if (uiHelper.isNetworkAvailable()) {
            WallpaperStatsTask statsTask = new WallpaperStatsTask();
            statsTask.execute(AppConstants.wallDownloadUrl + AppConstants.wallpaperList.get(pos).getId(), String.valueOf(pos), "downloads");
        }
    }

    /**
     * Builds the request from ratingUrl, the wallpaper id, the post type, the chosen rating and
     * the device's ANDROID_ID, e.g. rating 4.0 for id 12 appends
     * "12&post_type=wallpaper&rate=4.0&device_id=" and the id; offline nothing is sent and the
     * dialog stays open, since only the task's onPostExecute dismisses it.
     */
    private void submitRating(int pos, float rate) {

        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        if (uiHelper.isNetworkAvailable()) {
            WallpaperStatsTask statsTask = new WallpaperStatsTask();
            statsTask.execute(AppConstants.ratingUrl + AppConstants.wallpaperList.get(pos).getId() + "&post_type=wallpaper&rate=" + String.valueOf(rate) + "&device_id=" + androidId, String.valueOf(pos), "rating");
        }
    }

    /**
     * Callers must set isFavourite first; true picks the hover heart, false the plain one.
     */
    public void updateFavIcon() {


        if (isFavourite) {
            favIcon.setImageResource(R.mipmap.heart_red_round_hover);
        } else {
            favIcon.setImageResource(R.mipmap.heart_red_round);
        }

    }


    private void showRatingDialog() {

        // Lollipop and later get the Material light alert theme; older versions use the default
        // dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ratingDialog = new Dialog(DetailWallpaper.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            ratingDialog = new Dialog(DetailWallpaper.this);
        }

        ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ratingDialog.setContentView(R.layout.layout_rating);

        final RatingBar ratingInput = (RatingBar) ratingDialog.findViewById(R.id.rating_wall);
        // Five stars with a maximum of 5, so getRating yields a value from 0 to 5.
        ratingInput.setMax(5);
        ratingInput.setNumStars(5);

        AppCompatButton submitButton = (AppCompatButton) ratingDialog.findViewById(R.id.button_submit_rating_wall);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads position at click time, so the rating goes to whichever wallpaper is
                // showing when submit is pressed.
                submitRating(position, ratingInput.getRating());
            }
        });

        ratingDialog.show();
        // Widens the shown dialog's window to the full width while keeping its height to its
        // content.
        ratingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }


    /**
     * Every call bumps the global counter; only every visibleThreshold-th action (with 3: the 3rd,
     * 6th, 9th) tries the ad, so visibleThreshold must be non-zero or the modulo throws. When
     * interstitialAd.isLoaded() is false, or the count is not a multiple, the action runs at once.
     */
    public void performAction(final String action) {

        AppConstants.currentPage++;

        if (AppConstants.currentPage % AppConstants.visibleThreshold == 0) {

            if (interstitialAd.isLoaded()) {

                // After show(), the action is deferred to the listener's onAdClosed() callback, which runs
                // it and then loads a fresh ad for the next threshold.
                interstitialAd.show();

                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        handleAction(action);
                        loadInterstitial();//reload the ads for next shown
                        super.onAdClosed();
                    }
                });


            } else
                handleAction(action);

        } else
            handleAction(action);
    }

    /**
     * Replaces interstitialAd with a new instance and starts loading it; any earlier instance and
     * its listener are dropped from this field.
     */
    public void loadInterstitial() {
        interstitialAd = new InterstitialAd(DetailWallpaper.this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intertestial_id6));
        interstitialAd.loadAd(new AdRequest.Builder().build());


    }


    /**
     * Spaces in the image URL are escaped before the task gets it, e.g. "a b.jpg" becomes
     * "a%20b.jpg"; an unknown action string does nothing.
     */
    private void handleAction(String action) {

        switch (action) {

            case "download":
                new DownloadImageTask(DetailWallpaper.this).execute(AppConstants.wallpaperList.get(position).getImageUrl().replace(" ", "%20"));
                break;
            case "share":
                new ShareImageTask(DetailWallpaper.this).execute(AppConstants.wallpaperList.get(position).getImageUrl().replace(" ", "%20"));
                break;
            case "rate":
                showRatingDialog();
                break;


        }

    }


    /**
     * Builds one TouchImageView page per list entry, loading its image through Picasso with a
     * placeholder drawable.
     */
    private class WallpaperPagerAdapter extends PagerAdapter {


        LayoutInflater inflater;
        Context context;

        private WallpaperPagerAdapter(Context c) {
            context = c;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Follows the shared list's size on every call.
            return AppConstants.wallpaperList.size();

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity with the object returned from instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int postion) {

            //inflating viewpager layout
            View pagerView = inflater.inflate(R.layout.layout_viewpager_wall, container, false);

            TouchImageView imgDisplay = new TouchImageView(container.getContext());
            // The page index is stored as an Integer tag on the image view, and on the inflated
            // layout so that destroyItem can find and remove it too.
            imgDisplay.setTag(Integer.valueOf(postion));
            pagerView.setTag(Integer.valueOf(postion));


            Picasso.with(DetailWallpaper.this).load(AppConstants.wallpaperList.get(postion).getImageUrl())
                    .placeholder(R.drawable.placeholder_long)
                    .into(imgDisplay, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {

                        }
                    });

            // Both the image view and the inflated layout are added to the container; the image
            // view is the returned page object that isViewFromObject compares against.
            container.addView(imgDisplay, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            container.addView(pagerView);


            return imgDisplay;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view passed as the page object, then the layout added with it.
            container.removeView((View) object);
            container.removeView(container.findViewWithTag(Integer.valueOf(position)));

        }


    }

    /**
     * Downloads an image, saves it as a JPEG under a fixed subfolder of external storage named
     * after the URL's last path segment, and tells the user whether a new file was saved.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, String> {

        URL url;
        Bitmap bitmap = null;
        File file;
        /**
         * True only when a new file has been written; stays false when the file already existed or
         * an error came before the write ended.
         */
        Boolean saved = false;
        // The wallpaper on screen when the download was asked for; the download is counted for it.
        int index = position;
        private ProgressDialog progressDialog;
        private Context context;

        private DownloadImageTask(Context c) {
            context = c;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage(getResources().getString(R.string.download_image));
            progressDialog.setIndeterminate(false);
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... imagePath) {

            try {
                url = new URL(imagePath[0]);
                HttpURLConnection connection;
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();

                // Decodes the whole response into an in-memory Bitmap; an IOException is only
                // logged, and the save step below runs only if a Bitmap came.
                bitmap = BitmapFactory.decodeStream(connection.getInputStream());
                connection.disconnect();

            } catch (IOException e) {
                e.printStackTrace();
            }
            // A failed fetch leaves nothing to save, so no file is made and file stays null.
            if (bitmap == null)
                return null;


            try {
                String  filename = null;
                String path = url.getPath();
                // The name is the text after the last '/' of the URL path, e.g. path
                // "/images/sunset.jpg" gives "sunset.jpg".
                filename = path.substring(path.lastIndexOf('/') + 1);

                File dir = Environment.getExternalStorageDirectory();
                File myDir = new File(dir.getAbsolutePath() + "/FunDrive/Wallpaper");
                // Creates any missing parent folders; the result is not checked.
                myDir.mkdirs();

                file = new File(myDir, filename);

                // A file of the same name counts as already downloaded, so nothing is overwritten
                // and no download is reported.
                if (file.exists())
                    saved = false;
                else {
                    FileOutputStream out = new FileOutputStream(file);
                    // Re-encodes at JPEG quality 75 whatever the source format, while the file
                    // keeps the name taken from the URL.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
                    out.flush();
                    out.close();
                    saved = true;

                    // Asks the media scanner to index the new file so gallery apps can list it;
                    // the completion callback does nothing.
                    MediaScannerConnection.scanFile(DetailWallpaper.this,
                            new String[]{file.getAbsolutePath()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // The message depends on the saved flag, and on whether a file is there when nothing
            // was saved. Downloads are reported only for newly written files, from the main thread
            // and for the wallpaper the download was asked for.
            if (saved) {
                countDownload(index);
                Toast.makeText(DetailWallpaper.this, getResources().getString(R.string.image_save_success), Toast.LENGTH_SHORT).show();
            } else if (file == null || !file.exists())
                Toast.makeText(DetailWallpaper.this, getResources().getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(DetailWallpaper.this, getResources().getString(R.string.already_downloaded), Toast.LENGTH_SHORT).show();

            progressDialog.dismiss();

        }

    }


    /**
     * Fetches the image the same way as DownloadImageTask, writes it at JPEG quality 100 into the
     * app's external cache under a fixed subfolder, then opens a share chooser pointing at that
     * file.
     */
    public class ShareImageTask extends AsyncTask<String, Void, String> {

        URL url;
        Bitmap bitmap = null;
        File file;
        private ProgressDialog progressDialog;
        private Context context;

        public ShareImageTask(Context c) {
            context = c;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... imagePath) {

            try {
                url = new URL(imagePath[0]);
                HttpURLConnection connection;
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();

                bitmap = BitmapFactory.decodeStream(connection.getInputStream());
                connection.disconnect();

            } catch (IOException e) {

                e.printStackTrace();
            }
            // A failed fetch leaves nothing to save, so no file is made and file stays null.
            if (bitmap == null)
                return null;

            try {
                String filename =null;
                String path = url.getPath();
                filename = path.substring(path.lastIndexOf('/') + 1);
                File cacheDir = getExternalCacheDir();
                File myDir = new File(cacheDir.getAbsolutePath() + "/FunDrive/Wallpaper");
                myDir.mkdirs();
                file = new File(myDir, filename);
                // No exists check here: the file is rewritten on every share, so repeated shares
                // of one image reuse the same name.
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Nothing is shared when no picture was saved; the user is told instead.
            if (file == null) {
                progressDialog.dismiss();
                Toast.makeText(DetailWallpaper.this, getResources().getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
                return;
            }
            // result is always null because doInBackground returns null; shareImage works from the
            // file field instead.
            shareImage(result);
        }

        protected void shareImage(String result) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/jpeg");
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_image)));
            progressDialog.dismiss();
        }

    }

    /* send view, download or rating to server */

    private class WallpaperStatsTask extends AsyncTask<String, Object, String> {

        /**
         * rateAvg stays empty unless a rating response yields rate_avg, and onPostExecute treats
         * empty as already rated; action is set from param[2] in the background and read in
         * onPostExecute.
         */
        String rateAvg = "";
        String action = "";

        @Override
        protected String doInBackground(String... param) {


            // param holds the URL, the index as a string and the action tag; the response is
            // parsed only for "rating", while views and downloads ignore it.
            String jsonString = JsonParser.fetchUrl(param[0]);
            action = param[2];

            if (action.equals("rating")) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonString);
                    // rate_avg is read from the first object of the response array; a
                    // JSONException leaves rateAvg empty.
                    JSONArray responseArray = jsonObj.getJSONArray("FUNDRIVE_APP");
                    for (int i = 0; i < responseArray.length(); i++) {

                        JSONObject jo = responseArray.getJSONObject(0);
                        rateAvg = jo.getString("rate_avg");
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            // Returns the index string unchanged so onPostExecute updates the entry the request
            // was for, even if position has since moved.
            return param[1];
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected void onPostExecute(String param) {

            super.onPostExecute(param);
            // Index parsed back from the string given as param[1].
            int index = Integer.parseInt(param);

            switch (action) {

                case "downloads":
                    // The local count grows by one whatever the server answered, e.g. "41" becomes
                    // "42", stored in both the list item and favDb; the stored value must parse as
                    // an int.
                    int downloadCount = Integer.parseInt(AppConstants.wallpaperList.get(index).getDownloads());
                    AppConstants.wallpaperList.get(index).setDownloads(String.valueOf(downloadCount + 1));
                    favDb.updateValue(AppConstants.wallpaperList.get(index).getId(), AppConstants.wallpaperList.get(index).getDownloads(), "downloads", "wall");
                    // The panel shows the count at position, which equals index unless the user
                    // has swiped away meanwhile.
                    downloadsText.setText(AppConstants.wallpaperList.get(position).getDownloads());
                    break;
                case "views":
                    int viewCount = Integer.parseInt(AppConstants.wallpaperList.get(index).getViews());
                    AppConstants.wallpaperList.get(index).setViews(String.valueOf(viewCount + 1));
                    favDb.updateValue(AppConstants.wallpaperList.get(index).getId(), AppConstants.wallpaperList.get(index).getViews(), "views", "wall");
                    // Views are not shown in the panel, so only the list item and the database
                    // change.
                    break;
                case "rating":
                    // An empty rateAvg means no rate_avg came back and is shown as already rated;
                    // the dialog is dismissed in both cases.
                    if (!rateAvg.equals("")) {
                        AppConstants.wallpaperList.get(index).setRateAvg(rateAvg);
                        favDb.updateValue(AppConstants.wallpaperList.get(index).getId(), AppConstants.wallpaperList.get(index).getRateAvg(), "rate", "wall");
                        Toast.makeText(DetailWallpaper.this, getResources().getString(R.string.rating_submit), Toast.LENGTH_SHORT).show();
                        ratingBar.setRating(Float.parseFloat(rateAvg));
                    } else {
                        Toast.makeText(DetailWallpaper.this, getResources().getString(R.string.already_rated), Toast.LENGTH_SHORT).show();
                    }
                    ratingDialog.dismiss();
                    break;
            }


        }
    }

}
