/*
 * Shows a screen with a banner ad, a toolbar with an up button and three swipeable tabs of
 * ringtone content. onCreate loads the ad, styles the status bar and layout direction through
 * AppHelper, then links the TabLayout to the ViewPager and gives the pager a RingtoneTabAdapter.
 * The adapter builds each tab's fragment when asked and supplies its title from string resources,
 * so its two switch statements must stay in step with the count of three.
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

public class RingtoneActivity extends AppCompatActivity {

    Toolbar toolbar;
    ViewPager viewPager;
    TabLayout tabLayout;
    AppHelper styleHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone);

        styleHelper = new AppHelper(this);

        AdView mAdView = (AdView)findViewById(R.id.adView_ring);
        // The banner request is built with no options, so it carries no targeting.
        AdRequest adRequest = new AdRequest.Builder().build();
               mAdView.loadAd(adRequest);

        toolbar = (Toolbar) findViewById(R.id.toolbar_ringtone);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getResources().getString(R.string.ringtone));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        styleHelper.applyStatusBarStyle(getWindow(), toolbar);
        styleHelper.applyRtlLayout(getWindow());

        viewPager = (ViewPager) findViewById(R.id.vp_ringtone);
        tabLayout = (TabLayout) findViewById(R.id.tabs_ringtone);
        tabLayout.setupWithViewPager(viewPager);

        RingtoneTabAdapter adapter = new RingtoneTabAdapter(getSupportFragmentManager());
        // A limit of 3 pages on each side covers both other tabs, so all three fragments stay
        // alive once created and are not rebuilt as the user swipes.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves like Back, and the method still returns the superclass result below.
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    class RingtoneTabAdapter extends FragmentPagerAdapter {

        RingtoneTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0, 1 and 2 map to secondfg, thirdfg and onefg in that order, which is the
            // order getPageTitle uses for the titles latest, categories and popular.
            switch (position) {
                case 0:
                    return new secondfg();
                case 1:
                    return new thirdfg();
                case 2:
                    return new onefg();
            }
            // Only reached for a position outside 0 to 2, which the pager does not ask for while
            // getCount returns 3.
            return new FragmentLatestRing();
        }

        @Override
        public int getCount() {
            // Adding or removing a tab needs matching cases in getItem and getPageTitle.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String tabTitle = "";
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
