/*
 * Shows the stored app text in a WebView, with a button that opens this app's store page. The
 * first press also adds 1000 to the shared points counter "idName" in the "MY_PREFS_NAME"
 * preferences. A "rate" flag in the same file keeps the bonus to once until the preferences are
 * cleared. An interstitial ad shows itself as soon as it loads.
 */
package com.apps.blouse;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.apps.utils.AppConstants;
import com.apps.utils.AppHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class ReviewActivity extends AppCompatActivity  {

    Button reviewButton;
    AppHelper activityHelper;
    SharedPreferences prefs;
    private InterstitialAd interstitialAd;
    SharedPreferences.Editor editor;
    /**
     * currentId and newId hold the counter before and after the bonus in the click handler.
     */
    int savedId, currentId, newId;
    /**
     * Added once, on the first press.
     */
    int pointsBonus = 1000;
    /**
     * Loaded from "rate"; once true, presses only open the store page.
     */
    boolean rated;

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);

        reviewButton = (Button) findViewById(R.id.revw);

        activityHelper = new AppHelper(this);
        activityHelper.applyRtlLayout(getWindow());

        toolbar = (Toolbar) findViewById(R.id.toolbar_review);
        toolbar.setTitle(getString(R.string.review));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activityHelper.applyStatusBarStyle(getWindow(), toolbar);




        AdRequest adRequest2 = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intertestial_id8));

        // Shows the interstitial as soon as it loads, with no user action.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                interstitialAd.show();


            }
        });
        interstitialAd.loadAd(adRequest2);


        WebView webView = (WebView) findViewById(R.id.Wvvvredm);

        webView.getSettings().setJavaScriptEnabled(true);

        // With no appInfo the WebView stays empty.
        if (AppConstants.appInfo != null) {

            String summary = "<html><head><style> body{color: #000 !important;text-align:left}</style></head><body>" + AppConstants.appInfo.getAppPrivacyPolicy() + "</body></html>";
            // The charset in the MIME type lets non-ASCII text in the stored HTML render
            // correctly.
            webView.loadData(summary, "text/html;charset=UTF-8", "utf-8");
        }


        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);

        rated = prefs.getBoolean("rate", false);

        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        savedId = prefs.getInt("idName", 0);


        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (rated)
                {

                    try{


                        // The market: link needs a store app to handle it. Without one,
                        // startActivity throws ActivityNotFoundException and the https page is
                        // opened instead.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getPackageName())));

                    }
                    catch (ActivityNotFoundException anfe)
                    {

                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));



                    }

                }
                else {
                    // first rating: remember it and add the bonus

                    rated = true;
                    // The flag and the in-memory rated are set before the store opens, so later
                    // presses and later launches skip the bonus.
                    editor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
                    editor.putBoolean("rate", true);
                    editor.apply();
                    prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
                    // The count is read fresh instead of taken from savedId, so points added since
                    // onCreate are kept; e.g. 250 becomes 1250.
                    currentId = prefs.getInt("idName", 0);
                    editor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
                    newId = currentId + pointsBonus;
                    editor.putInt("idName", newId);
                    editor.apply();


                    try{


                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getPackageName())));

                    }
                    catch (ActivityNotFoundException anfe)
                    {

                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));



                    }


                }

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
}
