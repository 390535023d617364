/*
 * Rewarded-video screen that adds points to the same "idName" counter in "MY_PREFS_NAME" that
 * ReviewActivity uses. On open it loads four banners and an interstitial that shows itself once
 * loaded. Pressing the button shows a wait dialog, creates the rewarded video with this activity
 * as listener and loads it under the ad unit id from the "rewardids" extra. The press is recorded
 * as "rewardbtnclick" in the separate "MYPREFS" file. The listener shows the video once loaded and
 * adds 50 points both on reward and on leaving the app, and a new instance that finds the press
 * recorded clears it and restarts itself without animation.
 */
package com.apps.blouse;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.apps.utils.AppHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Implements the listener so the rewarded video's callbacks arrive in this activity.
 */
public class RewardActivity extends AppCompatActivity  implements RewardedVideoAdListener {
    /**
     * Holds the last total written by addPoints.
     */
    private int points;
    Button rewardButton;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    int savedId;
    AppHelper activityHelper;
    Toolbar toolbar;
    ProgressDialog progressDialog;
    private InterstitialAd interstitialAd;
    private AdView banner1, banner2, banner3, banner4;
    private RewardedVideoAd rewardedAd;
    /**
     * Ad unit id taken from the "rewardids" extra and passed to every rewarded load.
     */
    public String rewardIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);

        rewardButton=(Button) findViewById(R.id.rewardbtnclick);
        activityHelper=new AppHelper(this);
        activityHelper.applyRtlLayout(getWindow());
        toolbar = (Toolbar) findViewById(R.id.toolbar_reward);
        // The title is a fixed Unicode-escaped literal, not a string resource.
        toolbar.setTitle("\u0935\u093f\u0921\u093f\u092f\u094b \u0926\u0947\u0916\u0947 \u0914\u0930 \u0915\u094d\u0932\u093f\u0915 \u0915\u0930\u0947");
        rewardIds = getIntent().getStringExtra("rewardids");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activityHelper.applyStatusBarStyle(getWindow(), toolbar);

        banner1 = (AdView)findViewById(R.id.adView26);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        banner1.loadAd(adRequest1);

        banner2 = (AdView)findViewById(R.id.adView27);
        AdRequest adRequest2 = new AdRequest.Builder().build();
        banner2.loadAd(adRequest2);

        banner3 = (AdView)findViewById(R.id.adView28);
        AdRequest adRequest3 = new AdRequest.Builder().build();
        banner3.loadAd(adRequest3);

        banner4 = (AdView)findViewById(R.id.adView29);
        AdRequest adRequest4 = new AdRequest.Builder().build();
        banner4.loadAd(adRequest4);

        AdRequest adRequest5 = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intertestial_id4));


        // Shows the interstitial as soon as it loads, with no user action.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                interstitialAd.show();


            }
        });
        interstitialAd.loadAd(adRequest5);


        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        savedId = prefs.getInt("idName", 0);

        // Read from "MYPREFS", a different file from the points counter's "MY_PREFS_NAME".
        boolean buttonPressed = getSharedPreferences("MYPREFS", MODE_PRIVATE).getBoolean("rewardbtnclick", false);


        if (buttonPressed) {

            rewardButton.setBackgroundResource(R.drawable.backs2);

            rewardButton.setEnabled(false);

        }

        // clear the flag and restart the activity without animation
        if (buttonPressed) {
            // The flag is removed before restarting; otherwise each new instance would find it set
            // and restart again without end. The restarted instance reads false and shows an
            // enabled button.
            getSharedPreferences("MYPREFS", MODE_PRIVATE).edit().remove("rewardbtnclick").apply();
            final Intent intent = getIntent();
            // Zero transitions before and after finish(), plus NO_ANIMATION on the intent,
            // suppress both the closing and the opening animation.
            overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            overridePendingTransition(0, 0);

            // Reuses getIntent(), so the "rewardids" extra carries over to the new instance.
            startActivity(intent);

        }

        rewardButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // Order matters: showProgress creates the dialog that the load callbacks dismiss,
                // and setUpRewardedAd must set rewardedAd before loadRewardedAd uses it.
                showProgress();

                setUpRewardedAd();


                loadRewardedAd();

                // This local editor shadows the field; the flag makes the next onCreate restart
                // the screen.
                SharedPreferences.Editor editor = getSharedPreferences("MYPREFS", MODE_PRIVATE).edit();
                editor.putBoolean("rewardbtnclick", true);
                editor.apply();


                rewardButton.setBackgroundResource(R.drawable.thumb);

                rewardButton.setEnabled(false);

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Rereads the counter instead of trusting savedId, so points written elsewhere are kept, then
     * adds the amount and writes it back; e.g. 1250 plus 50 stores 1300. The final reread leaves
     * savedId equal to the new total, since apply() updates the in-memory preferences at once.
     */
    private void addPoints(int additionalPoints){

        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        savedId = prefs.getInt("idName", 0);
        points = savedId + additionalPoints;
        editor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
        editor.putInt("idName", points);
        editor.apply();
        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        savedId = prefs.getInt("idName", 0);
    }


    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Each reward callback adds 50 points.
        addPoints(50);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Toast.makeText(this, "\u092a\u094d\u0932\u0940\u091c \u0935\u0947\u0907\u091f 10 \u0938\u0947\u0915\u0902\u0921 \u092c\u093e\u0926 \u092e\u0947\u0902 \u092c\u0947\u0915 \u0915\u0930\u094b", Toast.LENGTH_LONG).show();
        // Leaving the app also adds 50, so if both this and onRewarded fire for one video the
        // counter rises by 100.
        addPoints(50);



    }

    /**
     * Nothing happens on close; the button stays disabled until the screen is recreated.
     */
    @Override
    public void onRewardedVideoAdClosed() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Toast.makeText(this, "Ad load Failed", Toast.LENGTH_LONG).show();
        // progressDialog was created by showProgress before the load, so it is set by the time
        // this runs.
        progressDialog.dismiss();

    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Toast.makeText(this, "\u092b\u0949\u0932\u094b \u0913\u0932 \u0907\u0902\u0938\u094d\u091f\u094d\u0930\u0915\u094d\u0936\u0928 ", Toast.LENGTH_LONG).show();
        // The dialog is dismissed only when the video is actually shown.
        if (rewardedAd.isLoaded()) {
            rewardedAd.show();
            progressDialog.dismiss();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Toast.makeText(this, "\u0910\u0921 \u092a\u0930 \u0915\u094d\u0932\u093f\u0915 \u0915\u0930\u0947 \u0914\u0930 \u092a\u093e\u090f 100 \u0915\u0949\u0907\u0928.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRewardedVideoStarted() {
        Toast.makeText(this, "\u0910\u0921 \u0915\u094d\u0932\u093f\u0915 \u0915\u0930\u0928\u0947 \u0915\u0947 \u092c\u093e\u0926 10 \u0938\u0947\u0915\u0902\u0921 \u0935\u0947\u0907\u091f \u0915\u0930\u0947", Toast.LENGTH_LONG).show();
    }

    /**
     * Runs on each press, fetching the rewarded instance for this activity and registering this
     * activity as its listener.
     */
    private void setUpRewardedAd() {


        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(this);
    }


    private void loadRewardedAd() {


        // Needs setUpRewardedAd to run first, since rewardedAd is null until then.
        rewardedAd.loadAd(rewardIds, new AdRequest.Builder().build());

    }

    /**
     * Builds a new non-cancelable dialog on each call and replaces the field; only the loaded and
     * failed callbacks dismiss it.
     */
    public void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait . . .");
        progressDialog.setTitle("Ads getting Loaded !");
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMax(100);
        progressDialog.show();
    }


}
