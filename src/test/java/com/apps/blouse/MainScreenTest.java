/*
 * Drives MainActivity under Robolectric against the content server that TestServer starts,
 * building the activity fresh in each test after signIn has registered a new user. Drawer taps go
 * through tapDrawerEntry, which opens the drawer with the toolbar button, sends a down/up touch
 * pair to the centre of the cell and steps the drawer shut with settle. The tests then read the
 * started intent, the latest toast or the fragment in frame_nav. Coins are written straight into
 * the shared preferences the screen reads. Waits use TestServer.idleUntil, because network fetches
 * run on real background threads while the main looper only advances when the test runs it.
 */
package com.apps.blouse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps.model.UserProfile;
import com.apps.utils.AppConstants;
import com.apps.utils.JsonParser;
import com.google.android.gms.ads.AdView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/** MainActivity after login: its drawer, home, share app and rate app. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    static final String STORE = "http://play.google.com/store/apps/details?id=com.apps.blouse";

    @Before
    public void signIn() throws Exception {
        // Only the first call in the JVM starts the server; later calls return at once, so every
        // test can call it.
        TestServer.start();
        // nanoTime in the address keeps each registration distinct, so tests running in one JVM
        // against the same server data never reuse an address.
        String email = "main" + System.nanoTime() + "@example.com";
        // Registers by POST with the password as a form field and takes the first record of the
        // answer; its user_id becomes the signed-in user for the activity.
        JSONObject user = TestServer.answerWithPassword(AppConstants.userRegisterUrl + "Main&email=" + email + "&phone=1", "pw");
        AppConstants.userId = user.getString("user_id");
        AppConstants.userProfile = new UserProfile(AppConstants.userId, "Main", "", "", "", "");
        // Cleared so the first test can wait for this activity to load the app details itself and
        // not pass on a value left by an earlier test.
        AppConstants.appInfo = null;
    }

    @Test
    public void startShowsTheToolbarBannerAndDrawerGridAndLoadsTheAppDetails() throws Exception {
        // setup() runs create, start, resume and the first layout, so the toolbar title and the ad
        // view exist at once; the grid icons and the app details arrive later.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Blouse", main.getSupportActionBar().getTitle());
        assertEquals(1, ((AdView) main.findViewById(R.id.adView)).getChildCount());
        RecyclerView grid = main.findViewById(R.id.rv_nav);
        // The icon resource expected at each grid position, in the same order as the titles below;
        // Privacy is the only drawable, the rest are mipmaps.
        int[] icons = {R.mipmap.home_nav, R.mipmap.wallpaper, R.mipmap.ringtone, R.drawable.prry, R.mipmap.profile,
                R.mipmap.feedback, R.mipmap.about, R.mipmap.share, R.mipmap.rate};
        // Waits for both the app details and all nine icons; icon() gives 0 for a cell whose image
        // is not a bitmap yet, so an unbound cell keeps the wait going.
        TestServer.idleUntil(() -> AppConstants.appInfo != null && grid.getChildCount() == 9
                && IntStream.range(0, 9).allMatch(i -> icon(grid.getChildAt(i)) == icons[i]));
        String[] titles = {"Home", "Wallpaper", "Ringtone", "Privacy", "Profile", "Feedback", "About", "Share app", "Rate app"};
        for (int i = 0; i < 9; i++) {
            assertEquals(titles[i], ((TextView) grid.getChildAt(i).findViewById(R.id.tv_nav_title)).getText().toString());
        }
        // Fetches the same URL directly and compares its first record, so the test follows
        // whatever the server holds now.
        JSONObject app = TestServer.answer(AppConstants.appDetailsUrl).getJSONObject(0);
        assertEquals(app.getString("app_name"), AppConstants.appInfo.getAppName());
        assertEquals(app.getString("app_privacy_policy"), AppConstants.appInfo.getAppPrivacyPolicy());
    }

    @Test
    public void eachDrawerEntryOpensItsScreenAndClosesTheDrawer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment shown at start is kept so the Home tap can be shown to put a new instance
        // in its place.
        Fragment first = shownFragment(main);
        tapDrawerEntry(main, 0);
        assertTrue(shownFragment(main) instanceof FragmentHome);
        assertNotSame(first, shownFragment(main));
        assertEquals("Blouse", main.getSupportActionBar().getTitle());
        // Indexed by drawer position; null marks Home, Profile and Feedback, which show fragments
        // or depend on coins and are checked separately below.
        Class<?>[] screens = {null, WallpaperActivity.class, RingtoneActivity.class, ReviewActivity.class, null, null,
                AboutActivity.class};
        for (int i = 1; i < screens.length; i++) {
            if (screens[i] == null) continue;
            tapDrawerEntry(main, i);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the one
            // its own tap started.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // Feedback needs 11000 coins.
        coins(main, 10999);
        // 10999 is one short of the threshold, so the tap only shows the toast and Home stays in
        // frame_nav.
        tapDrawerEntry(main, 5);
        assertEquals("Requierd : 11000 coins.", ShadowToast.getTextOfLatestToast());
        assertTrue(shownFragment(main) instanceof FragmentHome);
        // The live activity picks up the new amount at tap time, with no restart; 11000 is the
        // first amount that opens the feedback fragment.
        coins(main, 11000);
        tapDrawerEntry(main, 5);
        assertTrue(shownFragment(main) instanceof FragmentFeedBack);
        assertEquals("Feedback", main.getSupportActionBar().getTitle());

        // Tapped after Feedback, so a fragment entry is shown to replace a fragment other than
        // Home too.
        tapDrawerEntry(main, 4);
        assertTrue(shownFragment(main) instanceof FragmentProfile);
    }

    @Test
    public void shareAppOffersTheTextAndStoreLinkAndRateAppOpensTheStorePage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Position 7 is Share app; its send intent carries the share description string, a dash
        // and the store URL.
        tapDrawerEntry(main, 7);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(main.getString(R.string.sharedesc) + " - " + STORE, share.getStringExtra(Intent.EXTRA_TEXT));
        tapDrawerEntry(main, 8);
        assertEquals(Uri.parse("market://details?id=com.apps.blouse"), shadowOf(main).getNextStartedActivity().getData());

        // Without a store app the page opens in the browser.
        shadowOf(main.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the http store URL resolves, to a made-up browser activity, so the fallback start
        // is the one recorded.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)), browser);
        tapDrawerEntry(main, 8);
        assertEquals(Uri.parse(STORE), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void backClosesAnOpenDrawerBeforeItLeaves() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opened through the toolbar button, so the first back has an open drawer to close.
        openDrawer(main);
        main.onBackPressed();
        // Back only starts the slide; settle steps it until the drawer is fully shut before the
        // activity is checked.
        settle(drawer, false);
        assertFalse(main.isFinishing());
        // With the drawer shut, a second back goes on to the default handling and finishes the
        // activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theStoragePermissionIsAskedForAndARefusalSaysTheAppCannotSave() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() asks for both permissions on the first start, because the test application has
        // granted none yet.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                asked.requestedPermissions);
        // Grant state and callback are set separately: denyPermissions changes what permission
        // checks report, and the result callback is called by hand with matching DENIED codes.
        shadowOf(main.getApplication()).denyPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.cannot_use_save_permission), ShadowToast.getTextOfLatestToast());

        // Once granted, it is not asked for again.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The storage permission alone decides it: the new activity records no request even though
        // phone state is still not granted.
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getLastRequestedPermission());
    }

    @Test
    public void homeShowsTheCoinsLoadsTheLatestFeedAndOpensTheTasks() throws Exception {
        // Built but not set up, so the coins below are in the preferences before onCreate reads
        // them.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        coins(controller.get(), 1234);
        MainActivity main = controller.setup().get();
        Button coins = main.findViewById(R.id.button11);
        assertEquals("1234", coins.getText().toString());
        // This class's answer() returns the whole object, unlike TestServer.answer, because the
        // home feed is an object of named arrays.
        JSONObject home = answer(AppConstants.homeUrl).getJSONObject("FUNDRIVE_APP");
        int ringtones = ids(home, "latest_ringtone").size();
        // The wait is on the ringtone list, which is static on FragmentHome; the wallpaper and
        // video lists are compared right after it.
        TestServer.idleUntil(() -> FragmentHome.ringtones.size() == ringtones);
        assertEquals(ids(home, "wallpaper_latest"), FragmentHome.wallpapers.stream().map(w -> w.getId()).collect(Collectors.toList()));
        assertEquals(ids(home, "video_latest"), FragmentHome.videos.stream().map(v -> v.getId()).collect(Collectors.toList()));
        assertEquals(ids(home, "latest_ringtone"), FragmentHome.ringtones.stream().map(r -> r.getId()).collect(Collectors.toList()));

        // The more button in this section starts RingtoneActivity.
        main.findViewById(R.id.button_more_wall).performClick();
        assertEquals(RingtoneActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Coins change while the activity is stopped, then it comes back: 1284 showing afterwards
        // shows the count is read again on return, not only in onCreate.
        controller.pause().stop();
        coins(main, 1284);
        controller.restart().start().resume();
        // The same Button reference read before is checked, so the activity updates the existing
        // view.
        assertEquals("1284", coins.getText().toString());
    }

    @Test
    public void homeSaysSoWhenTheServerCannotBeReached() throws Exception {
        // Every connection goes through a proxy on a closed local port; the previous selector is
        // restored in finally so later tests reach the server again.
        ProxySelector direct = TestServer.unreachable();
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            // The toast is the only visible sign of failure; Home's static wallpaper list stays
            // empty.
            TestServer.idleUntil(() -> ShadowToast.showedToast("Cannot reach the server"));
            assertEquals(0, FragmentHome.wallpapers.size());

            // Left before the load fails: the failure finds no screen to speak on, and nothing fails.
            CountDownLatch hold = TestServer.holdTasks();
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
            // Releases the queue, waits for the failed load to finish in the background, then
            // idles the main looper to deliver its result to the destroyed activity; the test
            // passes if no exception comes out.
            hold.countDown();
            TestServer.awaitTasks();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ProxySelector.setDefault(direct);
        }
    }

    /** The resource the cell's icon was loaded from. */
    static int icon(View cell) {
        Drawable icon = ((ImageView) cell.findViewById(R.id.iv_nav_icon)).getDrawable();
        // Robolectric's shadow keeps the resource id a bitmap was decoded from; any other
        // drawable, or none yet, gives 0, which matches no expected icon.
        return icon instanceof BitmapDrawable ? shadowOf(((BitmapDrawable) icon).getBitmap()).getCreatedFromResId() : 0;
    }

    static JSONObject answer(String url) throws Exception {
        // Parses the whole answer as an object, whereas TestServer.answer keeps only its
        // FUNDRIVE_APP array.
        return new JSONObject(JsonParser.fetchUrl(url));
    }

    static List<String> ids(JSONObject home, String key) throws Exception {
        List<String> ids = new ArrayList<>();
        // A missing key throws JSONException and fails the test; an empty array gives an empty
        // list.
        for (int i = 0; i < home.getJSONArray(key).length(); i++) {
            ids.add(home.getJSONArray(key).getJSONObject(i).getString("id"));
        }
        return ids;
    }

    static void coins(Context context, int coins) {
        // commit writes synchronously, so the count is in place before the activity next reads the
        // preferences.
        context.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).edit().putInt("idName", coins).commit();
    }

    static Fragment shownFragment(MainActivity main) {
        // frame_nav is the container drawer entries put their fragments in; null when nothing is
        // shown there.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_nav);
    }

    /** Opens the drawer with the toolbar's button, as a user does. */
    static void openDrawer(MainActivity main) throws Exception {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        ArrayList<View> found = new ArrayList<>();
        // The toggle button is found by its content description, the navigation_drawer_open
        // string; get(0) throws if no view carries it.
        toolbar.findViewsWithText(found, main.getString(R.string.navigation_drawer_open), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        settle(main.findViewById(R.id.drawer_layout), true);
    }

    /** Opens the drawer, taps the entry's cell and waits for the drawer to close. */
    static void tapDrawerEntry(MainActivity main, int position) throws Exception {
        openDrawer(main);
        RecyclerView grid = main.findViewById(R.id.rv_nav);
        // findViewByPosition returns null for a cell that is not laid out, so the requested
        // position must be on screen once the drawer is open.
        View cell = grid.getLayoutManager().findViewByPosition(position);
        int[] at = new int[2];
        // Window coordinates, because the events are sent to the activity's whole window rather
        // than to the grid.
        cell.getLocationInWindow(at);
        float x = at[0] + cell.getWidth() / 2f, y = at[1] + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Both events share a down time and the up follows 50 ms later, so the pair reads as a
        // short tap rather than a long press.
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The entry's click closes the drawer; this steps that slide to its end.
        settle(main.findViewById(R.id.drawer_layout), false);
    }

    /** Runs the drawer's slide frame by frame (the platform's drawing calls computeScroll) until it is open or shut. */
    static void settle(DrawerLayout drawer, boolean open) throws Exception {
        TestServer.idleUntil(() -> {
            // Each computeScroll advances the slide one step, which nothing else does here because
            // nothing is drawn; requiring both open and visible to match waits for the end of the
            // slide, not its start.
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START) == open && drawer.isDrawerVisible(GravityCompat.START) == open;
        });
    }
}
