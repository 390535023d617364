package com.apps.blouse;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.apps.utils.AppHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Screen that shows an interstitial ad for the ad unit id passed in the "watchids" extra, and
 * credits 50 coins on back if the 10-second timer set after showing has run.
 */
public class WatchIntrestial extends AppCompatActivity {
    private InterstitialAd rewardAd;
    public String watchId;
    Button watchButton;
    AppHelper helper;
    private SharedPreferences prefs;
    private int newCoinTotal;
    private int coinCount;
    private SharedPreferences.Editor prefsEditor;
    Toolbar toolbar;
    private int timeStamp;
    private InterstitialAd interstitialAd;
    AdRequest adRequest;
    private AdView adViewTop;
    private AdView adViewMiddle;
    private AdView adViewBottom;
    private AdView adViewFooter;
    /**
     * Stays false until a 10-second delayed task sets it. onBackPressed reads it to decide whether
     * to credit coins.
     */
    boolean canEarnCoins = false;
    ProgressDialog loadingDialog;
    Handler handler;
    Runnable timeoutTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_intrestial);
        helper = new AppHelper(this);
        helper.applyRtlLayout(getWindow());
        watchButton= findViewById(R.id.watchintrestial);
        watchId=getIntent().getStringExtra("watchids");
        toolbar = findViewById(R.id.toolbar_watch);
        toolbar.setTitle("सिर्फ ऐड देखे ");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        helper.applyStatusBarStyle(getWindow(), toolbar);
        adViewTop = findViewById(R.id.adView15);
        AdRequest adRequestNew = new AdRequest.Builder().build();
        adViewTop.loadAd(adRequestNew);
        adViewMiddle = findViewById(R.id.adView16);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        adViewMiddle.loadAd(adRequest1);
        adViewFooter = findViewById(R.id.adView17);
        AdRequest adRequest2 = new AdRequest.Builder().build();
        adViewFooter.loadAd(adRequest2);
        adViewBottom = findViewById(R.id.adView14);
        AdRequest adRequest3 = new AdRequest.Builder().build();
        adViewBottom.loadAd(adRequest3);
        // This first interstitial loads with its own listener as soon as the screen opens. The
        // rewarded flow below uses a separate instance with the same unit id.
        AdRequest adRequest4 = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(watchId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(adRequest4);
        adRequest = new AdRequest.Builder().build();
        rewardAd = new InterstitialAd(this);
        rewardAd.setAdUnitId(watchId);
        SharedPreferences prefsNew = getSharedPreferences("MYPREFS", MODE_PRIVATE);
        boolean buttonPressed = prefsNew.getBoolean("shwinTer1", false);
        // A stored "shwinTer1" flag greys out and disables the button before the restart below
        // runs.
        if(buttonPressed)
        {
            watchButton.setBackgroundResource(R.drawable.backs2);
            watchButton.setEnabled(false);
        }
        // The "shwinTer1" flag set by the button tap is consumed here. It is removed and the
        // activity restarts with the same intent and no animation, so the next instance sees the
        // flag cleared and the button enabled.
        if(buttonPressed) {
            // Removing the flag before restarting keeps the restarted instance from restarting
            // again.
            getSharedPreferences("MYPREFS", MODE_PRIVATE).edit().remove("shwinTer1").apply();
            Intent intent = getIntent();
            // Calling overridePendingTransition(0, 0) on both sides of finish() and
            // startActivity() suppresses the exit and enter animations of the restart.
            overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            overridePendingTransition(0, 0);
            startActivity(intent);
        }
        watchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoadingDialog();
                // The load is started before the listener is attached, so any callback that fires
                // before setAdListener returns goes to no listener.
                rewardAd.loadAd(adRequest);
                rewardAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // The ad is shown only when this check passes. The 10-second earning timer
                        // also starts only on that branch.
                        if (rewardAd.isLoaded()) {
                            rewardAd.show();
                            loadingDialog.dismiss();
                            if (handler == null) handler = new Handler();
                            timeoutTask = new Runnable() {
                                @Override
                                public void run() {
                                    canEarnCoins = true; // coins are earned once 10 seconds have passed
                                }
                            };
                            // 10000 ms equals 10 seconds. Backing out before then leaves
                            // canEarnCoins false, so no coins are added.
                            handler.postDelayed(timeoutTask, 10000);
                        }
                    }

                        @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        loadingDialog.dismiss();
                        watchButton.setEnabled(true);
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        Toast.makeText(WatchIntrestial.this, "प्लीज वेइट करे", Toast.LENGTH_LONG).show();
                        Toast.makeText(WatchIntrestial.this, "Please Wait", Toast.LENGTH_LONG).show();
                        Toast.makeText(WatchIntrestial.this, "प्लीज वेइट करे", Toast.LENGTH_SHORT).show();
                        // A fresh Runnable replaces the field here. A task posted by the other
                        // branch stays on the same handler, so both are removed together.
                        if (handler == null) handler = new Handler();
                        timeoutTask = new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(WatchIntrestial.this, "सक्सेस : योर कॉइन ऐड/Success:Add Coin", Toast.LENGTH_SHORT).show();
                                canEarnCoins = true; // coins are earned once 10 seconds have passed
                            }
                        };
                        handler.postDelayed(timeoutTask, 10000);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        // This cancels every task pending on handler. If the 10-second delay has
                        // not yet elapsed, canEarnCoins stays false.
                        handler.removeCallbacksAndMessages(null);
                        Date date = new Date();
                        // "hhmmss" is a 12-hour clock with no AM/PM, so 3:04:05 AM and PM both
                        // give 30405. parseInt drops leading zeros, so "010203" becomes 10203.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hhmmss");
                        String dateString = simpleDateFormat.format(date);
                        timeStamp = Integer.parseInt(dateString);
                        int timeDelay1 = 5000;
                        // Two empty tasks are posted at 5000 ms and then 10000 ms. They have no
                        // effect.
                        for (int i = 0; i < 2; i++) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                }
                            }, timeDelay1);
                            timeDelay1 += 5000;
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        // Closing the ad before 10 seconds earns nothing either.
                        handler.removeCallbacksAndMessages(null);
                    }
                });



                // The flag is written on every tap, whatever the ad outcome. The next onCreate of
                // this activity then disables the button and restarts.
                SharedPreferences.Editor editorTwo = getSharedPreferences("MYPREFS", MODE_PRIVATE).edit();
                editorTwo.putBoolean("shwinTer1",true);
                editorTwo.apply();
                watchButton.setBackgroundResource(R.drawable.thumb);
                watchButton.setEnabled(false);
            }
        });

    }
    @Override
    public void onBackPressed() {
        // Coins are added at most once per back press and only after the timer has fired. Repeated
        // back presses cannot occur because super.onBackPressed finishes the screen.
        if (canEarnCoins) {
            addCoins(50);

        }

        super.onBackPressed();
    }
    /**
     * Reads the stored total from "MY_PREFS_NAME"/"idName", defaulting to 0, and writes back the
     * total plus coins. For example, 120 + 50 is stored as 170. The int sum wraps past
     * Integer.MAX_VALUE.
     */
    private void addCoins(int coins) {
        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        coinCount = prefs.getInt("idName", 0);
        Log.e("1125", "addCoins: "+coinCount);
        newCoinTotal = coinCount +coins ;
        prefsEditor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
        prefsEditor.putInt("idName", newCoinTotal);
        prefsEditor.apply();
        // The second read may return the new value right away, because apply() updates the
        // in-memory map before the disk write finishes.
        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        coinCount = prefs.getInt("idName", 0);
        Log.e("1125", "addCoins: "+coinCount);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home/up button follows the same path as back, so coins can also be
            // credited there.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Method to show the loading dialog
    public void showLoadingDialog() {
        // The dialog cannot be cancelled. It is dismissed on the branch that shows the ad, or when
        // the load fails.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Please Wait . . .");
        loadingDialog.setTitle("Ads getting Loaded !");
        loadingDialog.setCancelable(false);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setMax(100);
        loadingDialog.show();
    }
}
