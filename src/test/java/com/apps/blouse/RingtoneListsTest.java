/*
 * Tests the ringtone list fragments, the category screens and the upload tab against the content
 * server. host() places a fragment into a real MainActivity, and open() records every activity it
 * starts in opened, so the @After hook can pause, stop and destroy them and put back the page size
 * that tests shrink to force paging. Lists are paged by scrolling one list height at a time until
 * the no-more-data toast appears. Waits go through TestServer.idleUntil because fetches run on
 * background threads.
 */
package com.apps.blouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.apps.model.UserProfile;
import com.apps.utils.AppConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ProxySelector;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The ringtone lists, categories and upload, run against the content-server replacement. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneListsTest {

    /**
     * Static so the helpers can add to it; emptied after each test, and mid-test when a test moves
     * on to another host.
     */
    static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Closes this test's screens, so nothing of them runs on in the next test. */
    @After
    public void closeScreensAfterEachTest() {
        // Tests lower the page size to get several pages from little data; 10 is set again for the
        // next test.
        AppConstants.pageSize = 10;
        closeScreens();
    }

    static void closeScreens() {
        for (ActivityController<?> screen : opened) screen.pause().stop().destroy();
        opened.clear();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        TestServer.start();
        // TestServer.start comes first so the activity's first fetch has a server to reach.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Shows the fragment in the main screen, as MainActivity shows its drawer's fragments. */
    static MainActivity host(Fragment fragment) throws Exception {
        // Granted first so the hosting MainActivity does not ask for the storage permission when
        // it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = open(MainActivity.class, null);
        // "Ringtones" is the title passed along with the fragment.
        main.showFragment(fragment, "Ringtones", main.getSupportFragmentManager());
        return main;
    }

    static FragmentLatestRing list(int pos) {
        FragmentLatestRing list = new FragmentLatestRing();
        Bundle args = new Bundle();
        // pos 0 gives the latest list and pos 1 the popular one, as the first test uses them.
        args.putInt("pos", pos);
        list.setArguments(args);
        return list;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void waitForToast(int text) throws InterruptedException {
        String wanted = RuntimeEnvironment.getApplication().getString(text);
        // showedToast matches any toast since the last reset, not only the newest, so an older
        // toast with this text also ends the wait.
        TestServer.idleUntil(() -> ShadowToast.showedToast(wanted));
    }

    /** Scrolls down as a user does until the list says it has no more data. */
    static void scrollToTheEnd(RecyclerView rows) throws InterruptedException {
        String noMore = RuntimeEnvironment.getApplication().getString(R.string.no_more_data);
        TestServer.idleUntil(() -> {
            // Each step scrolls one list height, which brings the end near and asks for the next
            // page; idleUntil's limit fails the test if the toast never comes.
            rows.scrollBy(0, rows.getHeight());
            return ShadowToast.showedToast(noMore);
        });
    }

    @Test
    public void latestAndPopularListsPageThroughTheRingtonesAndSearchFiltersByTitleAndTags() throws Exception {
        // Four per page makes the latest list take several pages before the no-more toast.
        AppConstants.pageSize = 4;
        FragmentLatestRing latest = list(0);
        host(latest);
        // Only the first page has loaded at this point, so exactly 4 rows are expected.
        TestServer.idleUntil(() -> latest.ringtones != null && latest.ringtones.size() == 4);
        RecyclerView rows = latest.recyclerView;
        // Checks that the next page reaches the adapter from the main thread and not from the
        // background task.
        TestServer.nextPageReachesTheListOnTheMainThread(rows);
        scrollToTheEnd(rows);
        // Back at the top so row 0 is bound again for the field checks.
        rows.scrollToPosition(0);
        TestServer.idleUntil(() -> rows.getChildAdapterPosition(rows.getChildAt(0)) == 0);
        JSONArray server = TestServer.answer(AppConstants.ringtoneLatestUrl);
        // After every page, the adapter holds as many rows as the server's full answer.
        assertEquals(server.length(), rows.getAdapter().getItemCount());
        for (int i = 1; i < latest.ringtones.size(); i++) {
            // Latest is ordered by strictly falling id, so 12 before 11 passes and two equal ids
            // fail.
            assertTrue(Integer.parseInt(latest.ringtones.get(i - 1).getId()) > Integer.parseInt(latest.ringtones.get(i).getId()));
        }
        View first = rows.getChildAt(0);
        JSONObject newest = server.getJSONObject(0);
        assertEquals(newest.getString("ringtone_title"), text(first, R.id.tv_latest_ring_title));
        assertEquals(newest.getString("category_name"), text(first, R.id.tv_latest_ring_cat));
        assertEquals(newest.getString("total_download"), text(first, R.id.tv_latest_ring_downloads));
        // rate_avg arrives as a string; the rating bar is compared within 0.01.
        assertEquals(Float.parseFloat(newest.getString("rate_avg")), ((RatingBar) first.findViewById(R.id.rating_latest_ringtone)).getRating(), 0.01);
        assertNotNull(((ImageView) first.findViewById(R.id.iv_latset_ringtone)).getDrawable());

        latest.searchView.setIconified(false);
        // "BELL" in capitals finds "Morning bell", so the search ignores case; "funny" then finds
        // two rows by title or tags.
        latest.searchView.setQuery("BELL", false);
        TestServer.idleUntil(() -> rows.getChildCount() == 1 && text(rows.getChildAt(0), R.id.tv_latest_ring_title).equals("Morning bell"));
        latest.searchView.setQuery("funny", false);
        TestServer.idleUntil(() -> rows.getAdapter().getItemCount() == 2);
        // An empty query brings back the whole loaded list.
        latest.searchView.setQuery("", false);
        TestServer.idleUntil(() -> rows.getAdapter().getItemCount() == server.length());

        // Closing the first host and clearing toasts keeps the latest list's no-more toast from
        // ending the popular list's scroll early.
        closeScreens();
        ShadowToast.reset();
        FragmentLatestRing popular = list(1);
        host(popular);
        TestServer.idleUntil(() -> popular.ringtones != null && popular.ringtones.size() == 4);
        scrollToTheEnd(popular.recyclerView);
        assertEquals(server.length(), popular.ringtones.size());
        for (int i = 1; i < popular.ringtones.size(); i++) {
            // Popular is ordered by total views, never rising, so equal counts are allowed.
            assertTrue(Integer.parseInt(popular.ringtones.get(i - 1).getTotalViews()) >= Integer.parseInt(popular.ringtones.get(i).getTotalViews()));
        }
    }

    @Test
    public void aTappedCategoryListsItsRingtonesPageByPageUnderItsName() throws Exception {
        // A page size of 3 means three categories show first.
        AppConstants.pageSize = 3;
        FragmentCategoryRing categories = new FragmentCategoryRing();
        MainActivity main = host(categories);
        TestServer.idleUntil(() -> categories.recyclerView != null && categories.recyclerView.getChildCount() == 3);
        assertEquals("Classic", text(categories.recyclerView.getChildAt(0), R.id.tv_cat));
        // The tap uses the list's own coordinates, since a row's left and top are measured within
        // it.
        tap(categories.recyclerView, categories.recyclerView.getChildAt(0));
        Intent tapped = shadowOf(main).getNextStartedActivity();
        assertEquals(ByCatRingActivity.class.getName(), tapped.getComponent().getClassName());

        // The captured intent is opened as a real activity, so its extras give the category and
        // "Classic" becomes the title.
        ByCatRingActivity classic = open(ByCatRingActivity.class, tapped);
        assertEquals("Classic", classic.getSupportActionBar().getTitle());
        TestServer.idleUntil(() -> classic.ringtones.size() == 3);
        TestServer.nextPageReachesTheListOnTheMainThread(classic.recyclerView);
        scrollToTheEnd(classic.recyclerView);
        classic.recyclerView.scrollToPosition(0);
        TestServer.idleUntil(() -> classic.recyclerView.getChildAdapterPosition(classic.recyclerView.getChildAt(0)) == 0);
        // Category 7 is the one the same test opens later with the name Classic.
        JSONArray server = TestServer.answer(AppConstants.ringtoneCategoryUrl + "7");
        assertEquals(server.length(), classic.recyclerView.getAdapter().getItemCount());
        assertEquals(server.getJSONObject(0).getString("ringtone_title"), text(classic.recyclerView.getChildAt(0), R.id.tv_latest_ring_title));
        assertEquals(View.GONE, classic.emptyView.getVisibility());

        // Category 9 has no ringtones, so the empty view shows and the list hides.
        ByCatRingActivity empty = open(ByCatRingActivity.class, new Intent().putExtra("cid", "9").putExtra("cname", "Alerts"));
        TestServer.idleUntil(() -> empty.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.recyclerView.getVisibility());
    }

    @Test
    public void categoriesOpenedOfflineTakeASearch() throws Exception {
        // With no active network info the device reads as offline before the categories load.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FragmentCategoryRing categories = new FragmentCategoryRing();
        host(categories);
        TestServer.idleUntil(() -> categories.searchView != null);
        categories.searchView.setIconified(false);
        categories.searchView.setQuery("classic", false);
        // No list was ever loaded, so the adapter is still null and searching does not throw.
        assertEquals(null, categories.recyclerView.getAdapter());
    }

    @Test
    public void aCategoryWhoseServerCannotBeReachedShowsItsEmptyText() throws Exception {
        ProxySelector direct = TestServer.unreachable();
        try {
            ByCatRingActivity classic = open(ByCatRingActivity.class, new Intent().putExtra("cid", "7").putExtra("cname", "Classic"));
            // When the fetch fails, the screen ends with its empty view shown.
            TestServer.idleUntil(() -> classic.emptyView.getVisibility() == View.VISIBLE);
        } finally {
            ProxySelector.setDefault(direct);
        }
    }

    static void tap(RecyclerView list, View row) {
        // getLeft and getTop are relative to the list, so x and y are the row's centre in the
        // list's coordinates.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void anUploadedRingtoneIsListedInTheChosenCategory() throws Exception {
        // Signed-in state is set directly, with no server login; the user name is what the stored
        // record must carry.
        AppConstants.isSignedIn = true;
        AppConstants.userId = "1";
        AppConstants.userProfile = new UserProfile("1", "Ring Uploader", "", "", "", "");
        UploadActivity screen = open(UploadActivity.class, null);
        // Tab 2 of the pager holds the ringtone upload fragment; selecting it makes the pager
        // create that fragment.
        screen.viewPager.setCurrentItem(2);
        FragmentUploadRingtone upload = (FragmentUploadRingtone) screen.getSupportFragmentManager().getFragments().stream()
                .filter(tab -> tab instanceof FragmentUploadRingtone).findFirst().get();
        // The spinner is filled with the three categories from the server.
        TestServer.idleUntil(() -> upload.categorySpinner.getCount() == 3);

        upload.browseButton.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The browse button starts a chooser whose wrapped intent asks for audio of any type.
        assertEquals("audio/*", ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        File tone = new File(screen.getCacheDir(), "knock.mp3");
        // The picked file is a small file written into the cache dir and returned as the chooser's
        // result data.
        Files.write(tone.toPath(), new byte[]{(byte) 0xFF, (byte) 0xFB, 0x10, (byte) 0xC0, 0, 0, 0, 0});
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(tone)));
        upload.categorySpinner.setSelection(upload.categoryNames.indexOf("Funny"));
        // nanoTime makes the tags unique, so this upload can be told apart from earlier ones in
        // the same category.
        String tags = "knock" + System.nanoTime();
        upload.tagsInput.setText(tags);
        upload.submitButton.performClick();
        waitForToast(R.string.wall_upload_success);

        // The upload is looked up in category 8's listing, where choosing Funny is expected to put
        // it.
        JSONArray funny = TestServer.answer(AppConstants.ringtoneCategoryUrl + "8");
        JSONObject stored = null;
        for (int i = 0; i < funny.length(); i++) {
            if (funny.getJSONObject(i).getString("tags").equals(tags)) stored = funny.getJSONObject(i);
        }
        assertNotNull("the upload is listed in its category", stored);
        // The title comes from the file name without its extension: knock.mp3 gives knock.
        assertEquals("knock", stored.getString("ringtone_title"));
        assertEquals("Ring Uploader", stored.getString("user_name"));
    }
}
