/*
 * Shows the video section: a banner ad, a toolbar with an up button and three tabs for latest,
 * categories and popular. onCreate loads the ad, styles the window through AppHelper, and wires
 * the ViewPager to the TabLayout and a VideosTabAdapter. Tabs 0 and 2 come from one fragment class
 * built through newInstance with the tab position, and tab 1 comes from a category fragment.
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

public class VideosActivity extends AppCompatActivity {

    Toolbar toolbar;
    ViewPager viewPager;
    TabLayout tabLayout;
    AppHelper styleHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos);
        styleHelper = new AppHelper(this);

        AdView mAdView = (AdView)findViewById(R.id.adView_video);
        // The banner request is built with no options, so it carries no targeting.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        toolbar = (Toolbar) findViewById(R.id.toolbar_videos);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getResources().getString(R.string.videos));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        styleHelper.applyStatusBarStyle(getWindow(), toolbar);
        styleHelper.applyRtlLayout(getWindow());

        viewPager = (ViewPager) findViewById(R.id.vp_videos);
        tabLayout = (TabLayout) findViewById(R.id.tabs_videos);
        tabLayout.setupWithViewPager(viewPager);

        VideosTabAdapter adapter = new VideosTabAdapter(getSupportFragmentManager());
        // A limit of 3 covers both other tabs, so none of the three fragments is rebuilt when the
        // user swipes.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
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

    class VideosTabAdapter extends FragmentPagerAdapter {

        VideosTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // newInstance is called on a new instance and receives the position, 0 here
                    // and 2 for the popular tab; that argument is the only difference between the
                    // two tabs' fragments.
                    return new FragmentLatestVideo().newInstance(position);
                case 1:
                    return new FragmentCategoryVideo();
                case 2:
                    return new FragmentLatestVideo().newInstance(position);
            }
            // Only reached for positions outside 0 to 2, and unlike the cases above, no position
            // is passed in.
            return new FragmentLatestVideo();
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String tabTitle = "";
            // Titles come from string resources, in the same order as the fragments in getItem.
            switch (position) {
                case 0:
                    tabTitle = getResources().getString(R.string.latest);
                    break;
                case 1:
                    tabTitle = getResources().getString(R.string.categories);
                    break;
                case 2:
                    tabTitle = getResources().getString(R.string.popular);
                    break;
                default:
                    tabTitle = getResources().getString(R.string.latest);
                    break;
            }
            return tabTitle;
        }
    }
}
