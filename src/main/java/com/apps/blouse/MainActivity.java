/*
 * Hosts the main screen: a toolbar, a banner ad, and a navigation drawer whose grid items either
 * swap fragments in the content frame or open other screens. onCreate wires these up in order:
 * window styling, asset database creation, the coin count from preferences, the drawer and its
 * menu, the home fragment and the tap listener, then the network fetch and the permission request.
 * coinCount is read from "MY_PREFS_NAME" key "idName" at creation, on restart and again at tap
 * time, and it gates the feedback screen at 11000 coins. LoadAppInfoTask parses app details from
 * the server into AppConstants.appInfo for other screens to use.
 */
package com.apps.blouse;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.apps.adapter.NavAdapter;
import com.apps.model.AppInfo;
import com.apps.utils.AppConstants;
import com.apps.utils.AppHelper;
import com.apps.utils.AssetDatabaseHelper;
import com.apps.utils.JsonParser;
import com.apps.utils.RecyclerTapListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    GridLayoutManager gridLayout;
    NavAdapter menuAdapter;
    RecyclerView navRecycler;
    FragmentManager fragmentManager;
    /**
     * Cached copy of the stored coin total; it is re-read before the feedback gate so that coins
     * changed by other screens count.
     */
    private int coinCount;
    AppHelper windowHelper;
    SharedPreferences prefs;

    // Database helper
    AssetDatabaseHelper databaseHelper;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialize the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        AdView mAdView;
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // A banner request with default options is loaded once per creation of the activity.
        mAdView.loadAd(adRequest);

        // Initialize the helper class
        windowHelper = new AppHelper(this);
        windowHelper.applyStatusBarStyle(getWindow(), toolbar);
        windowHelper.applyRtlLayout(getWindow());

        // Initialize fragment manager
        fragmentManager = getSupportFragmentManager();

        // Database handler
        databaseHelper = new AssetDatabaseHelper(this);

        try {
            // A failure here is only logged, and onCreate carries on with the remaining setup.
            databaseHelper.createDatabase();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        // The value is 0 when the key has never been written.
        coinCount = prefs.getInt("idName", 0);

        // Initialize navigation drawer
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's drawer icon to the drawer; syncState sets the icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(
            this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
        );
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        // The drawer menu is laid out as a grid three items wide.
        gridLayout = new GridLayoutManager(this, 3);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navRecycler = (RecyclerView) navigationView.findViewById(R.id.rv_nav);
        // This tells the RecyclerView that changes to the adapter's contents do not change its own
        // size, so it can skip re-measuring.
        navRecycler.setHasFixedSize(true);
        navRecycler.setLayoutManager(gridLayout);
        menuAdapter = new NavAdapter(this);

        navRecycler.setAdapter(menuAdapter);

        // Load Home Fragment on launch
        FragmentHome fragmentHome = new FragmentHome();
        // The home fragment is shown at launch; its title doubles as the fragment tag.
        showFragment(fragmentHome, getResources().getString(R.string.app_name), fragmentManager);

        // Handling click events
        navRecycler.addOnItemTouchListener(
            new RecyclerTapListener(this, new RecyclerTapListener.ItemClickListener() {
                @Override
                public void onItemClick (View view, int position)
                {
                    // Positions must match NavAdapter's item order: 0, 4 and 5 replace the content
                    // fragment, 1, 2, 3 and 6 start activities, 7 shares and 8 opens the store
                    // page. Any other position only closes the drawer.
                    switch (position) {
                        case 0:
                            FragmentHome fragmentHome = new FragmentHome();
                            showFragment(fragmentHome, getResources().getString(R.string.app_name), fragmentManager);
                            break;
                        case 1:
                            Intent intent1 = new Intent(MainActivity.this, WallpaperActivity.class);
                            startActivity(intent1);
                            break;
                        case 2:
                            Intent intent2 = new Intent(MainActivity.this, RingtoneActivity.class);
                            startActivity(intent2);
                            break;
                        case 3:
                            Intent intent4 = new Intent(MainActivity.this, ReviewActivity.class);
                            startActivity(intent4);
                            break;
                        case 4:
                            FragmentProfile fragment2 = new FragmentProfile();
                            showFragment(fragment2, getResources().getString(R.string.profile), fragmentManager);
                            break;
                        case 5:
                            prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
                            coinCount = prefs.getInt("idName", 0);
                            // Example: a stored 10999 shows the toast, while 11000 or more opens
                            // the feedback fragment.
                            if (coinCount >= 11000)
                            {
                                FragmentFeedBack fragment3 = new FragmentFeedBack();
                                showFragment(fragment3, getResources().getString(R.string.feedback), fragmentManager);
                            }
                            else
                            {
                                Toast.makeText(MainActivity.this,"Requierd : 11000 coins.", Toast.LENGTH_SHORT).show();  }
                            break;
                        case 6:
                            Intent intent5 = new Intent(MainActivity.this, AboutActivity.class);
                            startActivity(intent5);
                            break;
                        case 7:
                            shareApp();
                            break;
                        case 8:
                            openAppPage();
                            break;
                    }
                    // The drawer closes after every tap, including the one that only shows the
                    // coin toast.
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
            })
        );

        // When the device is offline the fetch is skipped, and AppConstants.appInfo is left as it
        // was.
        if (windowHelper.isNetworkAvailable()) {
            new LoadAppInfoTask().execute(AppConstants.appDetailsUrl);
        }

        // Check for permissions
        checkPermissions();

    }

    /**
     * replace removes whatever fragment occupies frame_nav, and the transaction is not added to
     * the back stack, so back leaves the activity instead of returning to the previous fragment.
     */
    public void showFragment (Fragment fragment, String title, FragmentManager fm)
    {
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.replace(R.id.frame_nav, fragment, title);
        fragmentTransaction.commit();
        // commit is applied asynchronously, but the toolbar title changes right away.
        getSupportActionBar().setTitle(title);
    }

    /**
     * Opens this app's own listing, trying the store app first and falling back to the web URL
     * when no store activity exists.
     */
    public void openAppPage ()
    {
        Uri uri;
        Intent intent;
        String packName = getPackageName();

        try {
            uri = Uri.parse("market://details?id=" + packName);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            uri = Uri.parse("http://play.google.com/store/apps/details?id=" + packName);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    public void shareApp ()
    {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.sharedesc) + " - http://play.google.com/store/apps/details?id=" + getPackageName());
        // The share intent is started directly, without a chooser wrapped around it.
        startActivity(shareIntent);
    }

    /**
     * Request code matched in onRequestPermissionsResult to recognise this request.
     */
    final int permissionRequestCode = 101;

    public void checkPermissions ()
    {
        // Becomes false only when storage write access is missing on API 23 or higher; below that
        // level, permissions are granted at install time.
        boolean permissionAdded = true;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissionAdded = false;
            }
        }

        if (!permissionAdded) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Phone-state access is requested alongside storage, but only when storage access
                // is missing.
                requestPermissions(
                    new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE
                    },
                    permissionRequestCode
                );
            }
        }
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode) {

            case permissionRequestCode: {
                boolean permissionGranted = false;

                // Only grantResults[0] is checked, which belongs to WRITE_EXTERNAL_STORAGE as the
                // first permission requested; an empty result array counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                }

                if (!permissionGranted) {
                    Toast.makeText(this, getResources().getString(R.string.cannot_use_save_permission), Toast.LENGTH_SHORT).show();
                }
            }
            break;

        }
    }


    @Override
    protected void onRestart() {

        // Reloads the coin total when the user returns to this activity from another screen.
        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        coinCount = prefs.getInt("idName", 0);

        super.onRestart();
    }

    @Override
    public void onBackPressed ()
    {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    private class LoadAppInfoTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute ()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground (String... args)
        {
            return fetchAppData(args);
        }

        @Override
        protected void onPostExecute (String result)
        {
            parseAppData(result);
        }

        protected String fetchAppData (String... args)
        {
            // Only the first argument is used as the URL; the raw response body, or null, is
            // passed on to onPostExecute.
            return JsonParser.fetchUrl(args[0]);
        }

        protected void parseAppData (String result)
        {
            // This calls AsyncTask's own onPostExecute through super, which does nothing by
            // default.
            super.onPostExecute(result);

            // A null or empty body, for example after a failed request, shows "no data" and leaves
            // appInfo unchanged.
            if (result == null || result.length() == 0) {
                Toast.makeText(MainActivity.this, getString(R.string.no_data_found), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jObj = new JSONObject(result);
                    JSONArray jsonArray = jObj.getJSONArray("FUNDRIVE_APP");

                    // Each element overwrites AppConstants.appInfo, so with two elements the
                    // second one is kept.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Single JSONObject inside the JSONArray
                        JSONObject obj = jsonArray.getJSONObject(i);

                        // Retrieve data
                        String appName = obj.getString("app_name");
                        String appLogo = obj.getString("app_logo");
                        String appDescription = obj.getString("app_description");
                        String appVersion = obj.getString("app_version");
                        String appAuthor = obj.getString("app_author");
                        String appContact = obj.getString("app_contact");
                        String appEmail = obj.getString("app_email");
                        String appWebsite = obj.getString("app_website");
                        String appPrivacyPolicy = obj.getString("app_privacy_policy");
                        String appDevelopedBy = obj.getString("app_developed_by");

                        // Set app_instance
                        AppConstants.appInfo = new AppInfo(
                            appName,
                            appLogo,
                            appDescription,
                            appVersion,
                            appAuthor,
                            appContact,
                            appEmail,
                            appWebsite,
                            appPrivacyPolicy,
                            appDevelopedBy
                        );
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }
    }
}
