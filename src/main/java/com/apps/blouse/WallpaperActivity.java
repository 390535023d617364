/*
 * Shows the wallpaper section: a banner ad, a toolbar with an up button, three tabs for latest,
 * categories and popular, and an interstitial ad. onCreate sets up the banner, styles the window
 * through AppHelper, and wires the ViewPager, TabLayout and WallpaperTabAdapter. As its last step,
 * it starts loading the interstitial. The interstitial's listener shows it the moment loading
 * finishes, so it can appear over the tabs at any time after the screen opens. Tabs 0 and 2 share
 * one fragment class and differ only in the position given to newInstance.
 */
package com.apps.blouse;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.apps.utils.AppHelper;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class WallpaperActivity extends AppCompatActivity {

    Toolbar toolbar;
    ViewPager viewPager;
    TabLayout tabLayout;
    AppHelper styleHelper;

    /**
     * Kept as a field because the load listener needs it in order to call show once the ad
     * arrives.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);

        styleHelper = new AppHelper(this);

        AdView mAdView = (AdView)findViewById(R.id.adView_wall);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        toolbar = (Toolbar) findViewById(R.id.toolbar_wallpaper);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getResources().getString(R.string.wallpaper));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        styleHelper.applyStatusBarStyle(getWindow(), toolbar);
        styleHelper.applyRtlLayout(getWindow());

        viewPager = (ViewPager) findViewById(R.id.vp_wall);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        WallpaperTabAdapter adapter = new WallpaperTabAdapter(getSupportFragmentManager());
        // A limit of 3 covers both other tabs, so all three fragments stay alive once created.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);


        AdRequest adRequest1 = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(WallpaperActivity.this);
        // The unit id comes from a string resource, and the listener is set before loadAd so the
        // onAdLoaded callback cannot be missed.
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intertestial_id5));
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                // Shown as soon as it has loaded; no other code in this activity shows it.
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(adRequest1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up acts as Back, and the superclass result is still returned.
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    class WallpaperTabAdapter extends FragmentPagerAdapter {

        WallpaperTabAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Positions 0 and 2 both use FragmentLatestWall, each given its own position
                    // through newInstance.
                    return new FragmentLatestWall().newInstance(position);
                case 1:
                    return new FragmentCategoryWall();
                case 2:
                    return new FragmentLatestWall().newInstance(position);
            }
            // Only reached for positions outside 0 to 2, and built without a position.
            return new FragmentLatestWall();
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Unlike the other tab adapters, which read string resources, this one uses fixed
            // English titles, so they do not change with the device language.
            String tabtitle = "";
            switch (position) {
                case 0:
                    tabtitle = "Latest";
                    break;
                case 1:
                    tabtitle = "Categories";
                    break;
                case 2:
                    tabtitle = "Popular";
                    break;
                default:
                    tabtitle = "Latest";
                    break;
            }
            return tabtitle;
        }

    }

}
