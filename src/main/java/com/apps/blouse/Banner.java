/*
 * Shows six banner ads and an interstitial and grants a coin reward tied to the third banner. When
 * that banner listener's onAdOpened callback fires, toasts appear and a runnable is scheduled that sets
 * rewardReady after 10 seconds. Leaving the screen through back, or through the toolbar home
 * button, which routes to onBackPressed, then adds 50 coins to an int counter kept in private
 * SharedPreferences. No coins are added if the user leaves before the delay has run.
 */
package com.apps.blouse;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.apps.utils.AppHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Banner extends AppCompatActivity {

    private InterstitialAd interstitialAd;
    private AdView firstAdView, secondAdView, thirdAdView;
    private AdView fourthAdView, fifthAdView, sixthAdView;

    Toolbar toolbar;
    AppHelper uiHelper;

    /**
     * Working copies used only inside addCoins; the lasting value lives in SharedPreferences.
     */
    private int coins;
    private int updatedCoins;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    Runnable coinRunnable;
    Handler handler;
    /**
     * Only the delayed runnable sets this to true, and onBackPressed checks it when the user
     * leaves.
     */
    boolean rewardReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner);

        uiHelper = new AppHelper(this);
        uiHelper.applyRtlLayout(getWindow());

        toolbar = (Toolbar) findViewById(R.id.toolbar_bnr);
        toolbar.setTitle("ऐड देखे और क्लिक करे");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        uiHelper.applyStatusBarStyle(getWindow(), toolbar);

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intertestial_id3));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(adRequest);

        // Each banner gets its own request and loads on its own.
        firstAdView = (AdView) findViewById(R.id.adView22);
        AdRequest firstAdRequest = new AdRequest.Builder().build();
        firstAdView.loadAd(firstAdRequest);

        secondAdView = (AdView) findViewById(R.id.adView23);
        AdRequest secondAdRequest = new AdRequest.Builder().build();
        secondAdView.loadAd(secondAdRequest);

        thirdAdView = (AdView) findViewById(R.id.adView24);
        AdRequest thirdAdRequest = new AdRequest.Builder().build();
        thirdAdView.loadAd(thirdAdRequest);

        fourthAdView = (AdView) findViewById(R.id.adView25);
        AdRequest fourthAdRequest = new AdRequest.Builder().build();
        fourthAdView.loadAd(fourthAdRequest);

        fifthAdView = (AdView) findViewById(R.id.adView30);
        AdRequest fifthAdRequest = new AdRequest.Builder().build();
        fifthAdView.loadAd(fifthAdRequest);

        sixthAdView = (AdView) findViewById(R.id.adView31);
        AdRequest sixthAdRequest = new AdRequest.Builder().build();
        sixthAdView.loadAd(sixthAdRequest);



        // Only the third banner has this listener, so the reward depends on it alone. It is
        // attached after loadAd has been called.
        thirdAdView.setAdListener(new AdListener() {
                                     @Override
                                     public void onAdFailedToLoad(int i) {
                                         super.onAdFailedToLoad(i);
                                     }

                                     @Override
                                     public void onAdLoaded() {
                                     }

                                     @Override
                                     public void onAdOpened() {
                                         Toast.makeText(Banner.this, "प्लीज वेइट करे", Toast.LENGTH_LONG).show();
                                         Toast.makeText(Banner.this, "Please Wait", Toast.LENGTH_LONG).show();
                                         Toast.makeText(Banner.this, "प्लीज वेइट करे", Toast.LENGTH_SHORT).show();

                                         // A new Handler and runnable are created each time onAdOpened
                                         // fires. Extra runs only set the same flag again, so the
                                         // reward on exit is still 50.
                                         handler = new Handler();
                                         coinRunnable = new Runnable() {

                                             @Override
                                             public void run() {
                                                 Toast.makeText(Banner.this, "सक्सेस : योर कॉइन ऐड/Success:Add Coin", Toast.LENGTH_SHORT).show();
                                                 rewardReady = true;
                                             }
                                         };
                                         // The 10000 ms delay means rewardReady becomes true 10
                                         // seconds after onAdOpened fires; a back press before then grants
                                         // nothing.
                                         handler.postDelayed(coinRunnable, 10000);
                                     }

                                     @Override
                                     public void onAdLeftApplication() {
                                     }

                                     @Override
                                     public void onAdClosed() {

                                     }
                                 }
        );





    }



    @Override
    public void onBackPressed() {
        // The check runs before super.onBackPressed because the superclass call leaves the
        // activity.
        if (rewardReady == true) {
            addCoins(50);
        }
        super.onBackPressed();
    }


    /**
     * Read-modify-write on the key "idName" in the "MY_PREFS_NAME" file, with a default of 0. For
     * example, a stored 100 plus a value of 50 writes 150. The int sum wraps if it passes
     * Integer.MAX_VALUE.
     */
    private void addCoins(int value) {
        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        coins = prefs.getInt("idName", 0);
        Log.e("1125", "addCoins: " + coins);
        updatedCoins = coins + value;
        prefsEditor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
        prefsEditor.putInt("idName", updatedCoins);
        prefsEditor.apply();
        // apply updates the in-memory preferences at once and writes to disk later, so this
        // re-read already sees the new total.
        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        coins = prefs.getInt("idName", 0);
        Log.e("1125", "addCoins: " + coins);
    }



    /**
     * Home goes through onBackPressed, so the toolbar button grants the reward under the same rule
     * as the back key.
     */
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
}
