/*
 * Shows three swipeable upload tabs, for a wallpaper, a video and a ringtone, under a toolbar with
 * an up button. onCreate styles the status bar and layout direction through AppHelper, links the
 * TabLayout to the ViewPager and attaches an UploadTabAdapter, which creates each tab's fragment
 * and supplies its title. The cases in getItem and getPageTitle follow the same order and must
 * stay matched to the count of three.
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

public class UploadActivity extends AppCompatActivity {

    Toolbar toolbar;
    ViewPager viewPager;
    TabLayout tabLayout;
    AppHelper styleHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);

        styleHelper = new AppHelper(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar_upload);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getResources().getString(R.string.upload));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        styleHelper.applyStatusBarStyle(getWindow(), toolbar);
        styleHelper.applyRtlLayout(getWindow());

        viewPager = (ViewPager) findViewById(R.id.vp_upload);
        tabLayout = (TabLayout) findViewById(R.id.tabs_upload);
        tabLayout.setupWithViewPager(viewPager);

        UploadTabAdapter adapter = new UploadTabAdapter(getSupportFragmentManager());
        // A limit of 3 exceeds the two other tabs, so all three upload fragments stay alive once
        // built, and their state persists while the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up acts as Back, and the method still returns the superclass result.
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    class UploadTabAdapter extends FragmentPagerAdapter {

        UploadTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new FragmentUploadWall();
                case 1:
                    return new FragmentUploadVideo();
                case 2:
                    return new FragmentUploadRingtone();
            }
            // Only reached for a position outside 0 to 2, which the pager does not ask for while
            // getCount returns 3; the fallback is the wallpaper fragment, matching the default
            // title.
            return new FragmentUploadWall();
        }

        @Override
        public int getCount() {
            // Adding a tab needs cases in getItem and getPageTitle as well.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String tabTitle = "";
            switch (position) {
                case 0:
                    tabTitle = getResources().getString(R.string.wallpaper);
                    break;
                case 1:
                    tabTitle = getResources().getString(R.string.videos);
                    break;
                case 2:
                    tabTitle = getResources().getString(R.string.ringtone);
                    break;
                default:
                    tabTitle = getResources().getString(R.string.wallpaper);
                    break;
            }
            return tabTitle;
        }
    }
}
