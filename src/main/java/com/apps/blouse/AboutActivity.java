/*
 * Displays an about screen filled from one app-info record, read either from the shared
 * AppConstants.appInfo cache or from JSON fetched over the network when that cache is still null.
 * onCreate sets up the toolbar, an interstitial ad and the views, then takes one of the two paths.
 * Both paths end in updateViews, which reads all the string fields, so the fields must be set
 * before it runs. The background task parses the response and stores the record back into
 * AppConstants.appInfo, so later openings of this screen skip the network. A response whose
 * array is empty sets no fields, so that path then skips updateViews.
 */
package com.apps.blouse;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.apps.model.AppInfo;
import com.apps.utils.AppConstants;
import com.apps.utils.AppHelper;
import com.apps.utils.JsonParser;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends AppCompatActivity {

    AppHelper uiHelper;
    Toolbar toolbar;

    ProgressDialog progressDialog;

    TextView emailView, siteView, companyView, contactView, appVersionView, descriptionView, appNameView;
    ImageView logoView;
    LinearLayout emailLayout, websiteLayout, companyLayout, contactLayout;

    /**
     * Fields of the app-info record, filled from the cache or from the JSON response; updateViews
     * trims most of them, so they must be non-null when it is called.
     */
    String appName, logoUrl, appDescription, appVersion, appAuthor, appContact, emailAddress, website, privacyPolicy, developedBy;

    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        uiHelper = new AppHelper(this);
        uiHelper.applyRtlLayout(getWindow());

        toolbar = (Toolbar) findViewById(R.id.toolbar_about);
        toolbar.setTitle(getString(R.string.about));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

//        Admob Interstitial Ad
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intertestial_id10));
        // The listener is attached before loadAd, so it is registered before any callback the load
        // can trigger.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(adRequest);

        uiHelper.applyStatusBarStyle(getWindow(), toolbar);

        // The dialog is not cancelable, so it stays up for the whole fetch; only onPostExecute
        // dismisses it, or onDestroy when the screen closes first.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        appNameView = (TextView) findViewById(R.id.textView_about_appname);
        emailView = (TextView) findViewById(R.id.textView_about_email);
        siteView = (TextView) findViewById(R.id.textView_about_site);
        companyView = (TextView) findViewById(R.id.textView_about_company);
        contactView = (TextView) findViewById(R.id.textView_about_contact);
        appVersionView = (TextView) findViewById(R.id.textView_about_appversion);
        descriptionView = (TextView) findViewById(R.id.textView_about_desc);
        logoView = (ImageView) findViewById(R.id.imageView_about_logo);
        emailLayout = (LinearLayout) findViewById(R.id.ll_email);
        websiteLayout = (LinearLayout) findViewById(R.id.ll_website);
        contactLayout = (LinearLayout) findViewById(R.id.ll_contact);
        companyLayout = (LinearLayout) findViewById(R.id.ll_company);

//         load the app info only when it isn't cached yet
        if (AppConstants.appInfo == null) {
            if (uiHelper.isNetworkAvailable()) {
                new FetchAppInfoTask().execute(AppConstants.appDetailsUrl);
            } else {
                // When offline and nothing is cached, only a toast is shown and the views keep
                // their layout defaults.
                Toast.makeText(this, getResources().getString(R.string.net_not_conn), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Copy the cached record into the fields so updateViews works the same on both paths.
            appName = AppConstants.appInfo.getAppName();
            logoUrl = AppConstants.appInfo.getAppLogo();
            appDescription = AppConstants.appInfo.getAppDescription();
            appVersion = AppConstants.appInfo.getAppVersion();
            appAuthor = AppConstants.appInfo.getAppAuthor();
            appContact = AppConstants.appInfo.getAppContact();
            emailAddress = AppConstants.appInfo.getAppEmail();
            website = AppConstants.appInfo.getAppWebsite();
            privacyPolicy = AppConstants.appInfo.getAppPrivacyPolicy();
            developedBy = AppConstants.appInfo.getAppDevelopedBy();

            updateViews();
        }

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

    @Override
    protected void onDestroy() {
        progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Each optional row (email, website, author, contact) is made visible only when its value is
     * non-blank after trimming; for example, an email of "  " leaves that row at its layout
     * visibility. A blank version keeps the layout's text, and the description is rendered as
     * HTML.
     */
    public void updateViews() {
        appNameView.setText(appName);
        if (!emailAddress.trim().isEmpty()) {
            emailLayout.setVisibility(View.VISIBLE);
            emailView.setText(emailAddress);
        }
        if (!website.trim().isEmpty()) {
            websiteLayout.setVisibility(View.VISIBLE);
            siteView.setText(website);
        }
        if (!appAuthor.trim().isEmpty()) {
            companyLayout.setVisibility(View.VISIBLE);
            companyView.setText(appAuthor);
        }
        if (!appContact.trim().isEmpty()) {
            contactLayout.setVisibility(View.VISIBLE);
            contactView.setText(appContact);
        }
        if (!appVersion.trim().isEmpty()) {
            appVersionView.setText(appVersion);
        }
        descriptionView.setText(Html.fromHtml(appDescription));
        // A blank logo path hides the image; otherwise the full address is built by appending
        // logoUrl to AppConstants.imagesUrl.
        if (logoUrl.trim().isEmpty()) {
            logoView.setVisibility(View.GONE);
        } else {
            Picasso.with(this).load(AppConstants.imagesUrl + logoUrl).into(logoView);
        }
    }

    /**
     * Takes the URL as its first parameter. onPreExecute and onPostExecute run on the UI thread
     * around the network call made in doInBackground.
     */
    private class FetchAppInfoTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... theUrl) {
            return JsonParser.fetchUrl(theUrl[0]);
        }

        protected void onPostExecute(String jsonResponse) {
            super.onPostExecute(jsonResponse);
            progressDialog.dismiss();

            // A null or empty response shows a toast and parses nothing, so the cache stays null
            // and the next opening tries the network again.
            if (jsonResponse == null || jsonResponse.length() == 0) {
                Toast.makeText(AboutActivity.this, getResources().getString(R.string.no_data_found), Toast.LENGTH_SHORT).show();
            } else {

                try {
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    // The response must be an object holding an array under this key. Each element
                    // overwrites the fields and the cache, so with several elements the last one
                    // wins.
                    JSONArray jsonArray = jsonObject.getJSONArray("FUNDRIVE_APP");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjectChild = jsonArray.getJSONObject(i);

                        appName = jsonObjectChild.getString("app_name");
                        logoUrl = jsonObjectChild.getString("app_logo");
                        appDescription = jsonObjectChild.getString("app_description");
                        appVersion = jsonObjectChild.getString("app_version");
                        appAuthor = jsonObjectChild.getString("app_author");
                        appContact = jsonObjectChild.getString("app_contact");
                        emailAddress = jsonObjectChild.getString("app_email");
                        website = jsonObjectChild.getString("app_website");
                        privacyPolicy = jsonObjectChild.getString("app_privacy_policy");
                        developedBy = jsonObjectChild.getString("app_developed_by");

                        AppConstants.appInfo = new AppInfo(appName, logoUrl, appDescription, appVersion, appAuthor, appContact, emailAddress, website, privacyPolicy, developedBy);

                    }
                    // The views are rendered once, after the loop, from whatever the fields hold
                    // at the end; an empty array leaves them unset, so the layout stays as it is.
                    if (jsonArray.length() > 0) {
                        updateViews();
                    }
                } catch (JSONException er) {
                    er.printStackTrace();
                    Toast.makeText(AboutActivity.this, getResources().getString(R.string.no_data_found), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
