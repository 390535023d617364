package com.apps.blouse;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.j;
import android.support.v4.app.m;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.apps.utils.AppHelper;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.c;
import com.google.android.gms.ads.f;

public class WallpaperActivity extends AppCompatActivity {

    Toolbar toolbar;
    ViewPager viewPager;
    TabLayout tabLayout;
    AppHelper styleHelper;

    private f interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);

        styleHelper = new AppHelper(this);

        AdView mAdView = (AdView)findViewById(R.id.adView_wall);
        c adRequest = new c.a_2().a();
        mAdView.a(adRequest);

        toolbar = (Toolbar) findViewById(R.id.toolbar_wallpaper);
        a(toolbar);

        k().a(getResources().getString(R.string.wallpaper));
        k().b(true);

        styleHelper.applyStatusBarStyle(getWindow(), toolbar);
        styleHelper.applyRtlLayout(getWindow());

        viewPager = (ViewPager) findViewById(R.id.vp_wall);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        WallpaperTabAdapter adapter = new WallpaperTabAdapter(j());
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);


        c adRequest1 = new c.a_2().a();
        interstitialAd = new f(WallpaperActivity.this);
        interstitialAd.a(getResources().getString(R.string.admob_intertestial_id5));
        interstitialAd.a(new com.google.android.gms.ads.a_2() {
            @Override
            public void a() {
                interstitialAd.b();
            }
        });
        interstitialAd.a(adRequest1);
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

    class WallpaperTabAdapter extends m {

        WallpaperTabAdapter(j fm) {
            super(fm);
        }


        @Override
        public Fragment e(int position) {
            switch (position) {
                case 0:
                    return new FragmentLatestWall().newInstance(position);
                case 1:
                    return new FragmentCategoryWall();
                case 2:
                    return new FragmentLatestWall().newInstance(position);
            }
            return new FragmentLatestWall();
        }

        @Override
        public int a() {
            return 3;
        }

        @Override
        public CharSequence f(int position) {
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
