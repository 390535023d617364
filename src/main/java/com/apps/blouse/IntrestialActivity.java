/*
 * Shows four banner ads and an interstitial when it opens, and offers a button that loads a second
 * interstitial using the unit id from the "ids" extra. When that ad's listener fires onAdLoaded() and
 * interstitialAd.isLoaded() is true, show() is called, the loading dialog closes and a 10-second timer
 * starts that sets rewardReady. The listener's onAdLeftApplication() adds 200 coins to a stored count only if the
 * timer has already fired. A stored "btnintero" flag makes the activity disable its button and
 * relaunch itself once, consuming the flag.
 */
package com.apps.blouse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.apps.utils.AppHelper;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IntrestialActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Taken from the clock formatted as "hhmmss", so 03:07:09 becomes 30709. Because the hour is
     * 12-hour, morning and afternoon times give the same values.
     */
    private int lastClickTime;
    private AdView bannerAdOne;
    private AdView bannerAdTwo;
    AdRequest adRequest;
    private InterstitialAd interstitialAd;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private int coinCount;
    private AdView bannerAdThree;
    private AdView bannerAdFour;
    private InterstitialAd introAd;
    /**
     * The unit id from the launching intent's "ids" extra, used by both InterstitialAd instances.
     */
    public String adIds;
    Button showAdButton;
    /**
     * Stays false until 10 seconds after the button's ad is shown and gates the coin reward.
     * Nothing in this class sets it back to false.
     */
    boolean rewardReady = false;
    /**
     * Created only inside the load listener, so the handler and timer exist only once an ad has
     * been shown.
     */
    Handler rewardHandler;
    Runnable rewardTimer;

    AppHelper utils;
    Toolbar toolbar;
    ProgressDialog adProgressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intrestial);

        showAdButton = (Button) findViewById(R.id.btnintrestial);

        adIds = getIntent().getStringExtra("ids");

        bannerAdOne = (AdView) findViewById(R.id.adView18);
        AdRequest requestOne = new AdRequest.Builder().build();
        bannerAdOne.loadAd(requestOne);

        bannerAdThree = (AdView) findViewById(R.id.adView19);
        AdRequest requestThree = new AdRequest.Builder().build();
        bannerAdThree.loadAd(requestThree);

        bannerAdFour = (AdView) findViewById(R.id.adView20);
        AdRequest requestFour = new AdRequest.Builder().build();
        bannerAdFour.loadAd(requestFour);


        bannerAdTwo = (AdView) findViewById(R.id.adView12);
        AdRequest request = new AdRequest.Builder().build();
        bannerAdTwo.loadAd(request);

        utils = new AppHelper(IntrestialActivity.this);
        utils.applyRtlLayout(getWindow());
        toolbar = (Toolbar) findViewById(R.id.toolbar_intresial);
        toolbar.setTitle("ऐड देखे और क्लिक करे");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        utils.applyStatusBarStyle(getWindow(), toolbar);

        // introAd is loaded immediately with its own request, and its listener calls show() as soon
        // as onAdLoaded() fires.
        AdRequest introRequest = new AdRequest.Builder().build();
        introAd = new InterstitialAd(this);
        introAd.setAdUnitId(adIds);
        introAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                introAd.show();
            }

        });
        introAd.loadAd(introRequest);

        adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(adIds);
        // "btnintero" in MYPREFS decides whether the button starts disabled and whether the
        // activity restarts.
        boolean buttonPressed = getSharedPreferences("MYPREFS", MODE_PRIVATE).getBoolean("btnintero", false);

        if (buttonPressed) {
            showAdButton.setBackgroundResource(R.drawable.backs2);
            showAdButton.setEnabled(false);
        }
        if (buttonPressed) {
            // The flag is removed before restarting, so the relaunched instance takes the normal
            // path and the restart happens only once. The zero transitions and the NO_ANIMATION
            // flag make the swap invisible.
            getSharedPreferences("MYPREFS", MODE_PRIVATE).edit().remove("btnintero").apply();
            Intent i = getIntent();
            overridePendingTransition(0, 0);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            overridePendingTransition(0, 0);
            startActivity(i);
        }
        showAdButton.setOnClickListener(IntrestialActivity.this);
    }

    @Override
    public void onClick(final View v) {


        // The dialog is not cancelable and closes only in the load listener, once
        // interstitialAd.isLoaded() is true or the load fails.
        showLoadingDialog();

        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    adProgressDialog.dismiss();

                    rewardHandler = new Handler();
                    rewardTimer = new Runnable() {
                        @Override
                        public void run() {
                            rewardReady = true;
                        }
                    };

                    // 10000 ms is the minimum time the ad must stay up before clicking it can earn
                    // coins.
                    rewardHandler.postDelayed(rewardTimer, 10000);
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adProgressDialog.dismiss();
                showAdButton.setEnabled(true);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();


                Toast.makeText(IntrestialActivity.this, "प्लीज वेइट ", Toast.LENGTH_LONG).show();
                Toast.makeText(IntrestialActivity.this, "Please Wait", Toast.LENGTH_LONG).show();

                Toast.makeText(IntrestialActivity.this, "प्लीज वेइट ", Toast.LENGTH_SHORT).show();


                final Handler handler = new Handler();
                // A reminder toast follows 7000 ms after the toasts above, which are queued one
                // after another.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(IntrestialActivity.this, "ऐड पर क्लिक करे और पाए 200 कॉइन.", Toast.LENGTH_SHORT).show();
                    }
                }, 7000);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();

                // The reward is granted only when the 10-second timer has fired, for example when
                // onAdLeftApplication() runs 12 s after the ad was shown, but not at 8 s.
                if (rewardReady) {
                    addCoins(200);
                }

                // Cancels a pending timer, so leaving early cannot set rewardReady later.
                rewardHandler.removeCallbacks(rewardTimer);

                int enableTime = 5000;
                Date d = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("hhmmss");
                String currentTime = sdf.format(d);
                lastClickTime = Integer.parseInt(currentTime);
                int i;

                for (i = 0; i < 2; i++) {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, enableTime);
                    enableTime = enableTime + 5000;
                }

            }

            @Override
            public void onAdClosed() {
            }

        });

        SharedPreferences.Editor editor = getSharedPreferences("MYPREFS", Context.MODE_PRIVATE).edit();
        // "btnintero" is stored on every press, before the ad has even loaded.
        editor.putBoolean("btnintero", true);
        editor.apply();

        showAdButton.setBackgroundResource(R.drawable.thumb);
        // The button stays disabled for the rest of this activity instance, unless the ad fails to load.
        showAdButton.setEnabled(false);

    }

    /**
     * Adds amount to the int "idName" in MY_PREFS_NAME, which defaults to 0, so a stored 400 plus
     * 200 becomes 600. The success toast appears 10 s later regardless of the write.
     */
    private void addCoins(int amount) {
        Toast.makeText(IntrestialActivity.this, "प्लीज वेइट 10 सेकंड....", Toast.LENGTH_LONG).show();

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(IntrestialActivity.this, "सक्सेस : योर कॉइन ऐड/Success :Add Coin", Toast.LENGTH_SHORT).show();
            }
        }, 10000);

        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        coinCount = prefs.getInt("idName", 0);

        prefsEditor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
        prefsEditor.putInt("idName", coinCount + amount);
        prefsEditor.apply();

        // Re-reading after the write refreshes coinCount with the value that was just stored.
        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        coinCount = prefs.getInt("idName", 0);


    }

    /**
     * Builds a new non-cancelable spinner dialog on each call and replaces the reference the load
     * listener later dismisses.
     */
    public void showLoadingDialog() {
        adProgressDialog = new ProgressDialog(IntrestialActivity.this);
        adProgressDialog.setMessage("Please Wait . . .");
        adProgressDialog.setTitle("Ads getting Loaded !");
        adProgressDialog.setCancelable(false);
        adProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        adProgressDialog.setMax(100);
        adProgressDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's home arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
