/*
 * Exercises the wallpaper screens against TestServer: the latest, categories and popular tabs of
 * WallpaperActivity, the category screen, the detail screen's actions and setting a cropped
 * picture as the device wallpaper. Before each test the counters are reset and a fresh
 * WallpaperActivity is built. Its controller is kept so tests can pause and resume the grid.
 * Expected values come from direct server requests through list(), ids() and field(), and are
 * compared with the adapters' keys read by shown(). Most waits go through TestServer.idleUntil,
 * and helpers find pager pages, open a detail from a grid row, fake a tap and read heart icons.
 */
package com.apps.blouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.apps.adapter.WallpaperAdapter;
import com.apps.model.Wallpaper;
import com.apps.utils.AppConstants;
import com.apps.utils.AssetDatabaseHelper;
import com.edmodo.cropper.CropImageView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Browsing, categories, the detail screen's actions and set-as-wallpaper, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class WallpapersTest {

    /**
     * Kept so a test can pause and resume the grid screen and then check that it refreshed.
     */
    ActivityController<WallpaperActivity> controller;
    WallpaperActivity activity;

    @Before
    public void openWallpapers() throws Exception {
        TestServer.start();
        // currentPage is static, so it is reset to keep an earlier test's paging out of this one.
        AppConstants.currentPage = 0;
        controller = Robolectric.buildActivity(WallpaperActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void latestAndPopularTabsPageThroughTheServerLists() throws Exception {
        RecyclerView latest = grid(0);
        List<String> server = ids("api.php?wall_latest", null);
        TestServer.idleUntil(() -> latest.getAdapter() != null);
        // The first load shows exactly one page, which is the first pageSize ids in server order.
        assertEquals(server.subList(0, AppConstants.pageSize), shown(latest));
        TestServer.nextPageReachesTheListOnTheMainThread(latest);
        // Scrolling to the last item of the first page triggers loading the next one.
        latest.scrollToPosition(AppConstants.pageSize - 1);
        TestServer.idleUntil(() -> latest.getAdapter().getItemCount() == server.size());
        RecyclerView popular = grid(2);
        // The popular tab must end up holding as many items as the latest list.
        TestServer.idleUntil(() -> popular.getAdapter() != null && popular.getAdapter().getItemCount() == server.size());
        // Three seconds of real time pass before the lists are compared, so any late extra page
        // load would show up as duplicates or a change of order.
        long settled = System.currentTimeMillis() + 3000;
        TestServer.idleUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(server, shown(latest));
        assertEquals(ids("api.php?wall_popular", null), shown(popular));
    }

    @Test
    public void searchFiltersTheShownGridByTags() throws Exception {
        RecyclerView grid = grid(0);
        List<String> server = ids("api.php?wall_latest", null);
        TestServer.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == server.size());
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar_wallpaper)).getMenu().findItem(R.id.menu_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("BLUE", false);
        List<String> blue = ids("api.php?wall_latest", "blue");
        TestServer.idleUntil(() -> grid.getAdapter().getItemCount() == blue.size());
        assertEquals(blue, shown(grid));
        ((SearchView) search.getActionView()).setQuery("", false);
        TestServer.idleUntil(() -> grid.getAdapter().getItemCount() == server.size());
    }

    @Test
    public void categoriesTabOpensACategoryPagedAndAnEmptyOne() throws Exception {
        RecyclerView cats = grid(1);
        // Exactly three categories are expected, with "Nature" first.
        TestServer.idleUntil(() -> cats.getAdapter() != null && cats.getChildCount() == 3);
        assertEquals("Nature", ((TextView) cats.getChildAt(0).findViewById(R.id.tv_cat)).getText().toString());
        // The thumbnail counts as loaded once Picasso has replaced the placeholder with its own
        // drawable class.
        TestServer.idleUntil(() -> ((ImageView) cats.getChildAt(0).findViewById(R.id.iv_cat)).getDrawable()
                .getClass().getSimpleName().equals("PicassoDrawable"));
        // tap() sends raw touch events to the list rather than clicking the row view.
        tap(cats, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("1", open.getStringExtra("cid"));
        ByCatWallActivity nature = Robolectric.buildActivity(ByCatWallActivity.class, open).setup().get();
        assertEquals("Nature", nature.getSupportActionBar().getTitle());
        RecyclerView grid = nature.findViewById(R.id.rv_cat_wall);
        List<String> server = ids("api.php?wall_cat_id=1", null);
        TestServer.idleUntil(() -> grid.getAdapter() != null);
        // The Nature screen first shows one page of category 1, then pages through to all of it.
        assertEquals(server.subList(0, AppConstants.pageSize), shown(grid));
        TestServer.nextPageReachesTheListOnTheMainThread(grid);
        TestServer.idleUntil(() -> grid.getAdapter().getItemCount() == server.size());
        assertEquals(server, shown(grid));

        tap(cats, 2);
        // The third category, "Abstract", has no wallpapers. Its screen shows the empty text and
        // hides the grid.
        ByCatWallActivity empty = Robolectric.buildActivity(ByCatWallActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Abstract", empty.getSupportActionBar().getTitle());
        TestServer.idleUntil(() -> empty.findViewById(R.id.tv_cat_wall).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.rv_cat_wall).getVisibility());
    }

    @Test
    public void categoriesTabOpenedOfflineTakesASearch() throws Exception {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The field is replaced by an activity built after the network was removed, so grid(1)
        // below reads that offline activity's page.
        activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.vp_wall)).setCurrentItem(1);
        FragmentCategoryWall categories = (FragmentCategoryWall) VideosTest.tab(activity, R.id.vp_wall, 1);
        TestServer.idleUntil(() -> categories.searchView != null);
        categories.searchView.setIconified(false);
        categories.searchView.setQuery("nature", false);
        // Offline, nothing was fetched, and a search must not give the category grid an adapter.
        assertNull(grid(1).getAdapter());
    }

    @Test
    public void detailCountsViewsDownloadsSharesAndRates() throws Exception {
        // Write permission is granted so the download can save into external storage.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView grid = grid(0);
        TestServer.idleUntil(() -> grid.findViewHolderForAdapterPosition(1) != null);
        String id = shown(grid).get(1), next = shown(grid).get(2);
        // Counts are read from the server before the detail opens. For example, 10 views must
        // become 11 once the detail shows the wallpaper.
        int views = count(id, "total_views"), nextViews = count(next, "total_views"), downloads = count(id, "total_download");
        DetailWallpaper detail = openDetail(grid, 1);
        ViewPager pager = detail.findViewById(R.id.viewPager_wall_details);
        // The detail opens at the tapped position and has one page for each grid item.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(grid.getAdapter().getItemCount(), pager.getAdapter().getCount());
        assertEquals(field(id, "tags"), ((TextView) detail.findViewById(R.id.tv_wall_details_tags)).getText().toString());
        TestServer.idleUntil(() -> AppConstants.wallpaperList.get(1).getViews().equals(String.valueOf(views + 1)));
        assertEquals(views + 1, count(id, "total_views"));

        // download: saved under FunDrive/Wallpaper and counted, a second time neither
        TextView downloadsText = detail.findViewById(R.id.tv_wall_details_downloads);
        // The expected file is named after the last path segment of the image URL, inside the
        // wallpaper folder under external storage.
        File saved = new File(Environment.getExternalStorageDirectory(), "FunDrive/Wallpaper/"
                + Uri.parse(AppConstants.wallpaperList.get(1).getImageUrl()).getLastPathSegment());
        detail.findViewById(R.id.ll_download).performClick();
        TestServer.idleUntil(() -> downloadsText.getText().toString().equals(String.valueOf(downloads + 1)));
        assertTrue(saved.isFile());
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
        assertEquals(downloads + 1, count(id, "total_download"));
        // A second download must only show "Already downloaded", leaving the server's count at
        // downloads + 1.
        detail.findViewById(R.id.ll_download).performClick();
        TestServer.idleUntil(() -> "Already downloaded".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(downloads + 1, count(id, "total_download"));

        // the third action waits behind an interstitial and runs when it is closed: share
        detail.findViewById(R.id.ll_share).performClick();
        // The share does not start until the dialog shown here is closed.
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertNull(shadowOf(detail).peekNextStartedActivity());
        ArrayList<View> close = new ArrayList<>();
        // The close control is found by its "close" content description inside the dialog's
        // window.
        ad.getWindow().getDecorView().findViewsWithText(close, "close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        close.get(0).performClick();
        TestServer.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        // The send intent's stream must point at a JPEG file that exists on disk.
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());

        // rate: the server's new average is shown; a second rating is refused
        detail.findViewById(R.id.ll_rating).performClick();
        Dialog rating = ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.rating_wall)).setRating(4);
        rating.findViewById(R.id.button_submit_rating_wall).performClick();
        TestServer.idleUntil(() -> !rating.isShowing());
        assertEquals("Rating submitted", ShadowToast.getTextOfLatestToast());
        // The detail's bar must show the server's new rate_avg within 0.01.
        assertEquals(Float.parseFloat(field(id, "rate_avg")), ((RatingBar) detail.findViewById(R.id.rating_wall_details)).getRating(), 0.01);
        detail.findViewById(R.id.ll_rating).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // The second dialog is submitted without choosing stars and must still be refused.
        again.findViewById(R.id.button_submit_rating_wall).performClick();
        TestServer.idleUntil(() -> !again.isShowing());
        assertEquals("You have already rated this", ShadowToast.getTextOfLatestToast());

        // the arrow hides and shows the panel
        View panel = detail.findViewById(R.id.ll_hide);
        assertEquals(View.VISIBLE, panel.getVisibility());
        detail.findViewById(R.id.iv_hidesho_wall).performClick();
        // Hiding may be animated, so the test waits for GONE. Showing again is checked right away.
        TestServer.idleUntil(() -> panel.getVisibility() == View.GONE);
        detail.findViewById(R.id.iv_hidesho_wall).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        // a swipe shows and counts the next wallpaper
        pager.setCurrentItem(2);
        // pages 1 to 3 are kept, each an image and the layout added with it
        assertEquals(6, pager.getChildCount());
        // Moving to page 2 must count a view for the next wallpaper and show its tags.
        TestServer.idleUntil(() -> AppConstants.wallpaperList.get(2).getViews().equals(String.valueOf(nextViews + 1)));
        assertEquals(nextViews + 1, count(next, "total_views"));
        assertEquals(field(next, "tags"), ((TextView) detail.findViewById(R.id.tv_wall_details_tags)).getText().toString());
    }

    @Test
    public void favouriteHeartsOfGridAndDetailAgree() throws Exception {
        RecyclerView grid = grid(0);
        TestServer.idleUntil(() -> grid.findViewHolderForAdapterPosition(0) != null);
        String id = shown(grid).get(0);
        AssetDatabaseHelper db = new AssetDatabaseHelper(activity);
        // The heart in the grid row adds the wallpaper to the favourites table under the "wall"
        // type and turns the row heart to the hover icon.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_fav_latest_wall).performClick();
        assertTrue(db.isFavorite(id, "wall"));
        assertEquals(R.mipmap.heart_red_round_hover, heart(grid));

        DetailWallpaper detail = openDetail(grid, 0);
        ImageView heart = detail.findViewById(R.id.iv_wall_fav);
        assertEquals(R.mipmap.heart_red_round_hover, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // Tapping the detail's heart removes the favourite, shows a toast and swaps the icon back.
        detail.findViewById(R.id.ll_fav).performClick();
        assertFalse(db.isFavorite(id, "wall"));
        assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.heart_red_round, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // The grid's row heart changes only after the grid screen is paused and resumed.
        controller.pause().resume();
        TestServer.idleUntil(() -> heart(grid) == R.mipmap.heart_red_round);
    }

    @Test
    public void aPictureThatCannotBeFetchedIsNotReportedSaved() throws Exception {
        RecyclerView grid = grid(0);
        TestServer.idleUntil(() -> grid.findViewHolderForAdapterPosition(0) != null);
        DetailWallpaper detail = openDetail(grid, 0);
        // Same size: detail screens of earlier tests, still measured in this process, read this list too.
        AppConstants.wallpaperList.set(0, new Wallpaper("99", "1", "Admin", "Nature", System.getProperty("app.base.url") + "images/gone.png",
                "gone.png", "gone", "0", "0", "0"));
        detail.findViewById(R.id.ll_download).performClick();
        TestServer.idleUntil(() -> ShadowToast.getLatestToast() != null);
        // On failure the server_no_conn message is shown and no file is left under the expected
        // name.
        assertEquals(detail.getString(R.string.server_no_conn), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "FunDrive/Wallpaper/gone.png").exists());
    }

    @Test
    public void setAsWallpaperSetsTheCroppedPicture() throws Exception {
        RecyclerView grid = grid(0);
        TestServer.idleUntil(() -> grid.findViewHolderForAdapterPosition(0) != null);
        DetailWallpaper detail = openDetail(grid, 0);
        // The menu item is passed straight to onOptionsItemSelected instead of opening the
        // overflow menu.
        detail.onOptionsItemSelected(((Toolbar) detail.findViewById(R.id.toolbar_wall_detail)).getMenu().findItem(R.id.menu_setwallpaper));
        Intent open = shadowOf(detail).getNextStartedActivity();
        // The set-as-wallpaper screen gets the image URL of the wallpaper that was opened.
        assertEquals(AppConstants.wallpaperList.get(0).getImageUrl(), open.getStringExtra("url"));
        SetAsWallpaperActivity set = Robolectric.buildActivity(SetAsWallpaperActivity.class, open).setup().get();
        // The crop view can only produce an image after the bitmap has loaded.
        TestServer.idleUntil(() -> set.loadedBitmap != null);
        Bitmap cropped = ((CropImageView) set.findViewById(R.id.CropImageView)).getCroppedImage();
        assertNotNull(cropped);
        ArrayList<View> button = new ArrayList<>();
        set.getWindow().getDecorView().findViewsWithText(button, set.getString(R.string.set_wallpaper), View.FIND_VIEWS_WITH_TEXT);
        // Several views may carry the button's text, so the last one found is clicked.
        button.get(button.size() - 1).performClick();
        TestServer.idleUntil(set::isFinishing);
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
        // The shadow WallpaperManager keeps the bitmap it was given. Its size must equal the
        // cropped image's size, which shows the crop was used and not the full picture.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(set)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(cropped.getWidth(), wallpaper.getWidth());
        assertEquals(cropped.getHeight(), wallpaper.getHeight());
    }

    RecyclerView grid(int tab) {
        // The page is found by FragmentPagerAdapter's tag without waiting, so it must already be
        // attached. Otherwise getView() is called on null.
        View page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_wall + ":" + tab).getView();
        // Position 1 holds the category list. The other positions hold a wallpaper grid.
        return page.findViewById(tab == 1 ? R.id.rv_cat : R.id.rv_latest_wall);
    }

    DetailWallpaper openDetail(RecyclerView grid, int position) {
        // Tapping the row's image must open the detail with the same position as "pos".
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_latest_wall).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(position, open.getIntExtra("pos", -1));
        return Robolectric.buildActivity(DetailWallpaper.class, open).setup().get();
    }

    static void tap(RecyclerView list, int child) {
        View v = list.getChildAt(child);
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the child's centre, so the list sees a short
        // tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static int heart(RecyclerView grid) {
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(0);
        // Returns 0 while row 0 is not laid out, so an idleUntil poll keeps trying instead of
        // throwing.
        return holder == null ? 0 : shadowOf(((ImageView) holder.itemView.findViewById(R.id.iv_fav_latest_wall)).getDrawable()).getCreatedFromResId();
    }

    static List<String> shown(RecyclerView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // Keys come from the adapter in its own order, so they can be compared directly with
            // the server's id lists.
            out.add(((WallpaperAdapter) grid.getAdapter()).getItemKey(i));
        }
        return out;
    }

    static JSONArray list(String request) throws Exception {
        // Requests are made relative to the base URL given in the app.base.url system property.
        return TestServer.answer(System.getProperty("app.base.url") + request);
    }

    /** The server's ids in its order, those whose tags hold tag when it is given. */
    static List<String> ids(String request, String tag) throws Exception {
        JSONArray a = list(request);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            // contains() is case sensitive, so callers pass the tag in lower case. A null tag
            // keeps every id.
            if (tag == null || a.getJSONObject(i).getString("tags").contains(tag)) out.add(a.getJSONObject(i).getString("id"));
        }
        return out;
    }

    static String field(String id, String key) throws Exception {
        // Looks only in the latest list and returns null when the id is missing.
        JSONArray a = list("api.php?wall_latest");
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).getString("id").equals(id)) return a.getJSONObject(i).getString(key);
        }
        return null;
    }

    static int count(String id, String key) throws Exception {
        // Throws NumberFormatException when field() finds no such id, because parseInt(null) is
        // not allowed.
        return Integer.parseInt(field(id, key));
    }
}
