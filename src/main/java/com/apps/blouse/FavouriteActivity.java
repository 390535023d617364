/*
 * Hosts three favourites tabs, wallpapers, videos and ringtones, in a ViewPager fed by
 * FavouritePagerAdapter, under a toolbar whose home item goes back. The adapter maps pages 0, 1
 * and 2 to a fragment and matching title, falling back to the wallpaper fragment and title for any
 * other index.
 */
package com.apps.blouse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.apps.utils.AppHelper;

public class FavouriteActivity extends AppCompatActivity {

    /**
     * The pager of this instance; an instance field, so no finished activity is kept alive
     * through it.
     */
    public ViewPager viewPager;
    Toolbar toolbar;
    AppHelper uiHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);

        uiHelper = new AppHelper(FavouriteActivity.this);

        toolbar = (Toolbar) findViewById(R.id.toolbar_fav);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.favourite));

        uiHelper.applyStatusBarStyle(getWindow(), toolbar);
        uiHelper.applyRtlLayout(getWindow());

        viewPager = (ViewPager) findViewById(R.id.viewpager_fav);

        FavouritePagerAdapter adapter = new FavouritePagerAdapter(getSupportFragmentManager());
        // With three pages and a limit of 2, all three fragments stay alive while any page is
        // shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);


    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(item);
    }


    class FavouritePagerAdapter extends FragmentPagerAdapter {

        public FavouritePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {


            // Returns a new fragment on each call: 0 wallpapers, 1 videos, 2 ringtones.
            if (position == 0)
                return new FragmentFavWall();
            else if (position == 1)
                return new FragmentFavVideo();
           else if (position == 2)
                return new FragmentFavRingtone();

            return new FragmentFavWall();

        }

        @Override
        public int getCount() {
            // Fixed at three, matching the branches in getItem and getPageTitle.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            if (position == 0)
                return getResources().getString(R.string.wallpaper);
            else if (position == 1)
                return getResources().getString(R.string.videos);
            else if (position == 2)
                return getResources().getString(R.string.ringtone);

            return getResources().getString(R.string.wallpaper);

        }
    }
}
