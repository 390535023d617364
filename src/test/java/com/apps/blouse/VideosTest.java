/*
 * Drives the app's video screens against TestServer and compares what they show with the server's
 * own JSON answers, which server() fetches directly. setUp shrinks the static
 * AppConstants.pageSize to 2 so that lists need several pages, and tearDown restores 10 because
 * this state outlives each test. The helpers do several jobs. They turn server answers into ids or
 * Video objects and find pager fragments by the tag FragmentPagerAdapter gives them. They also
 * read favourites back from AssetDatabaseHelper, read which resource a drawable came from, drive
 * the rating dialog and fake a finger tap. VideoPlayersTest and WallpapersTest reuse tab, server
 * and video.
 */
package com.apps.blouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.apps.model.UserProfile;
import com.apps.model.Video;
import com.apps.utils.AppConstants;
import com.apps.utils.AssetDatabaseHelper;
import com.apps.utils.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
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
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Videos: the browse tabs, a category, the detail actions and the upload, against the server. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // With two entries per page, any list longer than two must be paged for the full
        // comparisons below to pass.
        AppConstants.pageSize = 2;
        AppConstants.currentPage = 0;
    }

    @After
    public void tearDown() {
        // pageSize is static, so it is put back to 10 to keep the small value from reaching later
        // test classes in the same process.
        AppConstants.pageSize = 10;
    }

    @Test
    public void tabsPageNewestAndMostViewedFirstAndSearchFilters() throws Exception {
        VideosActivity activity = Robolectric.buildActivity(VideosActivity.class).setup().get();
        // Position 0 of the pager is the latest list and position 2 the most-viewed one. Both use
        // FragmentLatestVideo.
        FragmentLatestVideo latest = (FragmentLatestVideo) tab(activity, R.id.vp_videos, 0);
        FragmentLatestVideo popular = (FragmentLatestVideo) tab(activity, R.id.vp_videos, 2);
        List<String> latestIds = ids(server(AppConstants.videoLatestUrl));
        TestServer.idleUntil(() -> latest.recyclerView.getAdapter() != null);
        TestServer.nextPageReachesTheListOnTheMainThread(latest.recyclerView);
        // Each poll scrolls far down to trigger loading the next page. The loop ends once the list
        // holds as many videos as the server has ids.
        TestServer.idleUntil(() -> {
            latest.recyclerView.scrollBy(0, 5000);
            return latest.videos.size() == latestIds.size();
        });
        // One more scroll past the end must bring up the "No more data" toast instead of another
        // request.
        latest.recyclerView.scrollBy(0, 5000);
        TestServer.idleUntil(() -> ShadowToast.showedToast("No more data"));
        assertEquals(latestIds, ids(latest.videos));
        // Ids are compared as numbers so that, for example, "12" counts as newer than "9". A
        // string comparison would put "9" first.
        assertTrue(Integer.parseInt(latestIds.get(0)) > Integer.parseInt(latestIds.get(1)));
        TestServer.idleUntil(() -> popular.recyclerView.getAdapter() != null);
        List<JSONObject> mostViewed = server(AppConstants.videoPopularUrl);
        // Only the first two entries are compared because the popular list is never scrolled and
        // has loaded only one page of pageSize 2. The next line checks that the server itself
        // orders by total_views.
        assertEquals(ids(mostViewed).subList(0, 2), ids(popular.videos).subList(0, 2));
        assertTrue(mostViewed.get(0).getInt("total_views") >= mostViewed.get(1).getInt("total_views"));

        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar_videos)).getMenu().findItem(R.id.menu_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("MUSIC", false);
        TestServer.idleUntil(() -> latest.recyclerView.getAdapter().getItemCount() < latestIds.size());
        assertEquals(count(latest.videos, "music"), latest.recyclerView.getAdapter().getItemCount());
        ((SearchView) search.getActionView()).setQuery("harbour", false);
        // "harbour" narrows the list to one video, and collapsing the search must restore the full
        // list.
        TestServer.idleUntil(() -> latest.recyclerView.getAdapter().getItemCount() == 1);
        search.collapseActionView();
        TestServer.idleUntil(() -> latest.recyclerView.getAdapter().getItemCount() == latestIds.size());
    }

    @Test
    public void categoryTabOpensACategoryPagedAndAnEmptyOneShowsItsText() throws Exception {
        VideosActivity activity = Robolectric.buildActivity(VideosActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.vp_videos)).setCurrentItem(1);
        FragmentCategoryVideo categories = (FragmentCategoryVideo) tab(activity, R.id.vp_videos, 1);
        // The test waits for a laid-out row as well as the adapter, because tap() needs a child
        // view with real bounds.
        TestServer.idleUntil(() -> categories.adapter != null && categories.recyclerView.getChildCount() > 0);
        List<JSONObject> expected = server(AppConstants.videoCategoryListUrl);
        assertEquals(expected.size(), categories.categories.size());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i).getString("category_name"), categories.categories.get(i).getCategoryName());
        }
        tap(categories.recyclerView, categories.recyclerView.getChildAt(0));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The tapped first row must send the cid of the first category in server order.
        assertEquals(expected.get(0).getString("cid"), opened.getStringExtra("cid"));

        ByCatVideoActivity category = Robolectric.buildActivity(ByCatVideoActivity.class, opened).setup().get();
        assertEquals(expected.get(0).getString("category_name"), category.getSupportActionBar().getTitle());
        List<String> inCategory = ids(server(AppConstants.videoCategoryUrl + opened.getStringExtra("cid")));
        // The chosen category must hold more than one page, or the paging loop below would prove
        // nothing.
        assertTrue(inCategory.size() > AppConstants.pageSize);
        TestServer.idleUntil(() -> category.recyclerView.getAdapter() != null);
        TestServer.nextPageReachesTheListOnTheMainThread(category.recyclerView);
        TestServer.idleUntil(() -> {
            category.recyclerView.scrollBy(0, 5000);
            // Both conditions are required: every id is loaded, and a further scroll reported the
            // end.
            return category.videos.size() == inCategory.size() && ShadowToast.showedToast("No more data");
        });
        assertEquals(inCategory, ids(category.videos));

        // Category "6" is expected to have no videos on the server. Its screen must show emptyView
        // and hide the list.
        Intent empty = new Intent().putExtra("cid", "6").putExtra("cname", "Sports");
        ByCatVideoActivity none = Robolectric.buildActivity(ByCatVideoActivity.class, empty).setup().get();
        TestServer.idleUntil(() -> none.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.recyclerView.getVisibility());
    }

    @Test
    public void categoryTabOpenedOfflineTakesASearch() throws Exception {
        // A null active network makes ConnectivityManager report no connection. It is set before
        // the activity is built so the category fragment starts offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        VideosActivity activity = Robolectric.buildActivity(VideosActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.vp_videos)).setCurrentItem(1);
        FragmentCategoryVideo categories = (FragmentCategoryVideo) tab(activity, R.id.vp_videos, 1);
        TestServer.idleUntil(() -> categories.searchView != null);
        categories.searchView.setIconified(false);
        categories.searchView.setQuery("music", false);
        // Offline, nothing was loaded, and typing a search must not give the list an adapter.
        assertEquals(null, categories.recyclerView.getAdapter());
    }

    @Test
    public void detailCountsTheViewSharesRatesAndKeepsTheHeartWithTheList() throws Exception {
        ActivityController<VideosActivity> list = Robolectric.buildActivity(VideosActivity.class).setup();
        FragmentLatestVideo latest = (FragmentLatestVideo) tab(list.get(), R.id.vp_videos, 0);
        // More than one row is needed because row 1 is used below.
        TestServer.idleUntil(() -> latest.recyclerView.getChildCount() > 1);
        View row = latest.recyclerView.getChildAt(1);
        // The heart is tapped in the list before the detail opens, so the detail must start with
        // the filled (hover) heart and the database must hold the video.
        row.findViewById(R.id.iv_fav_latest_videos).performClick();
        Video video = latest.videos.get(1);
        // The view count is read before the detail screen opens, so the expected value is this
        // plus one. For example, 41 becomes 42 in the list, on the server and in the favourites
        // table.
        int views = Integer.parseInt(video.getTotalViews());
        row.findViewById(R.id.iv_latest_video).performClick();
        Intent opened = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(1, opened.getIntExtra("pos", -1));

        DetailVideos detail = Robolectric.buildActivity(DetailVideos.class, opened).setup().get();
        assertEquals(video.getTitle(), ((TextView) detail.findViewById(R.id.tv_title_video)).getText().toString());
        TestServer.idleUntil(() -> AppConstants.videoList.get(1).getTotalViews().equals(String.valueOf(views + 1)));
        assertEquals(views + 1, find(server(AppConstants.videoLatestUrl), video.getId()).getInt("total_views"));
        assertEquals(String.valueOf(views + 1), favourite(detail, video.getId()).getTotalViews());
        assertEquals(R.mipmap.heart_red_round_hover, icon(detail.findViewById(R.id.iv_video_fav)));

        detail.findViewById(R.id.ll_fav_video).performClick();
        assertEquals(null, favourite(detail, video.getId()));
        // Pausing and resuming the list screen is what makes its row heart reflect the removal
        // made on the detail screen.
        list.pause().resume();
        TestServer.idleUntil(() -> icon(latest.recyclerView.getChildAt(1).findViewById(R.id.iv_fav_latest_videos)) == R.mipmap.heart_red_round);
        detail.findViewById(R.id.ll_fav_video).performClick();
        assertEquals(video.getTitle(), favourite(detail, video.getId()).getTitle());

        detail.findViewById(R.id.ll_share_video).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The share text must carry the title, image and video URL, wrapped in a chooser intent.
        assertTrue(text.contains(video.getTitle()) && text.contains(video.getImage()) && text.contains(video.getVideoUrl()));

        assertEquals("Rating submitted", rate(detail, 4));
        float average = (float) find(server(AppConstants.videoLatestUrl), video.getId()).getDouble("rate_avg");
        // The bar shows the server's new rate_avg, and the same value is written into videoList,
        // both within 0.01.
        assertEquals(average, ((RatingBar) detail.findViewById(R.id.rating_videos_details)).getRating(), 0.01);
        assertEquals(average, Float.parseFloat(AppConstants.videoList.get(1).getAverageRating()), 0.01);
        // A second rating of the same video by the same user is refused with a toast.
        assertEquals("You have already rated this", rate(detail, 2));
    }

    @Test
    public void viewCountIsStoredForTheVideoTheRequestWasFor() throws Exception {
        // Only the first two server videos are listed, and both are also stored in the database so
        // that favourite() can read back each one's count.
        AppConstants.videoList.clear();
        AssetDatabaseHelper db = new AssetDatabaseHelper(RuntimeEnvironment.getApplication());
        for (JSONObject o : server(AppConstants.videoLatestUrl).subList(0, 2)) {
            Video v = video(o);
            AppConstants.videoList.add(v);
            db.addVideo(v);
        }
        String first = AppConstants.videoList.get(0).getTotalViews(), second = AppConstants.videoList.get(1).getTotalViews();
        // The page changes before the first count comes back.
        ActivityController<DetailVideos> controller = Robolectric.buildActivity(DetailVideos.class, new Intent().putExtra("pos", 1)).create();
        DetailVideos detail = controller.get();
        detail.viewPager.setCurrentItem(0);
        controller.start().resume().visible();
        // Both list entries must change, meaning each response updated its own video.
        TestServer.idleUntil(() -> !AppConstants.videoList.get(0).getTotalViews().equals(first)
                && !AppConstants.videoList.get(1).getTotalViews().equals(second));
        for (Video v : AppConstants.videoList) {
            // Each stored count must match the list entry with the same id. Writing a response
            // into whichever page is current would break this.
            assertEquals(v.getTotalViews(), favourite(detail, v.getId()).getTotalViews());
        }
    }

    @Test
    public void uploadedVideoIsListedInItsCategory() throws Exception {
        // Upload is allowed only for a signed-in user (see WallpaperUploadTest), so the static
        // sign-in fields are set first.
        AppConstants.isSignedIn = true;
        AppConstants.userId = "1";
        AppConstants.userProfile = new UserProfile("1", "Video Uploader", "", "", "", "");
        UploadActivity activity = Robolectric.buildActivity(UploadActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.vp_upload)).setCurrentItem(1);
        // Page 1 of the upload pager is the video form, though it is the same FragmentUploadWall
        // class as the wallpaper page.
        FragmentUploadWall upload = (FragmentUploadWall) tab(activity, R.id.vp_upload, 1);
        Spinner spinner = upload.getView().findViewById(R.id.spinner_upload_wallcat);
        TestServer.idleUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0);
        List<JSONObject> categories = server(AppConstants.videoCategoryListUrl);
        assertEquals(categories.size(), spinner.getAdapter().getCount());

        upload.getView().findViewById(R.id.button_upload_wall_browse).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Browse starts a chooser for a result, and its inner intent must ask for any video type.
        assertEquals("video/*", ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // A real sample file, with a space in its name, is copied into the cache and returned as a
        // file URI, as a picker would return it.
        File file = new File(activity.getCacheDir(), "my clip.mp4");
        Files.copy(Paths.get("stubs/server/sample.mp4"), file.toPath());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // ids() reads a category's "cid" when there is no "id", so this finds the spinner position
        // of category "5" in server order.
        spinner.setSelection(ids(categories).indexOf("5"));
        TestServer.idleUntil(() -> "5".equals(upload.selectedCategory));
        // nanoTime makes the tag unique, so the lookup below finds this upload and not one left by
        // an earlier run.
        String tag = "clip" + System.nanoTime();
        ((TextView) upload.getView().findViewById(R.id.et_upload_wall)).setText(tag);
        upload.getView().findViewById(R.id.button_upload_wall_submit).performClick();
        // The wait ends on success (a toast and a cleared tags field) or on the error toast, so a
        // failed upload fails the next assertion instead of waiting for a timeout.
        TestServer.idleUntil(() -> ShadowToast.getLatestToast() != null && !upload.tagsInput.getText().toString().equals(tag)
                || "Error while uploading".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Uploaded", ShadowToast.getTextOfLatestToast());
        JSONObject stored = null;
        for (JSONObject o : server(AppConstants.videoCategoryUrl + "5")) {
            // If several entries carried the tag, the last one would be kept. The unique tag means
            // there should be exactly one.
            if (o.getString("tags").equals(tag)) stored = o;
        }
        assertEquals("Video Uploader", stored.getString("user_name"));
        // The stored video_url must point at a file the server actually serves.
        assertTrue(JsonParser.fetchUrl(stored.getString("video_url")).length() > 0);
    }

    static Fragment tab(android.support.v4.app.FragmentActivity activity, int pager, int tab) throws Exception {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". The helper
        // waits until that page's fragment is attached, then returns it.
        TestServer.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + tab) != null);
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + tab);
    }

    static List<JSONObject> server(String url) throws Exception {
        // Keeps the server's order, which the tests compare against the screens.
        JSONArray array = TestServer.answer(url);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.getJSONObject(i));
        return out;
    }

    static Video video(JSONObject o) throws Exception {
        // The arguments follow the Video constructor's order. getString throws JSONException if
        // the server leaves out any of these fields.
        return new Video(o.getString("id"), o.getString("cid"), o.getString("user_name"), o.getString("category_name"),
                o.getString("video_type"), o.getString("video_title"), o.getString("video_url"), o.getString("video_id"),
                o.getString("video_duration"), o.getString("video_thumbnail_b"), o.getString("video_thumbnail_s"),
                o.getString("tags"), o.getString("rate_avg"), o.getString("total_views"));
    }

    static JSONObject find(List<JSONObject> items, String id) throws Exception {
        for (JSONObject o : items) if (o.getString("id").equals(id)) return o;
        return null;
    }

    static List<String> ids(List<?> items) throws Exception {
        List<String> out = new ArrayList<>();
        // Falls back from "id" to "cid" so that category entries give their category id. When both
        // are missing the result is the empty string.
        for (Object o : items) out.add(o instanceof Video ? ((Video) o).getId() : ((JSONObject) o).optString("id", ((JSONObject) o).optString("cid")));
        return out;
    }

    static int count(List<Video> videos, String word) {
        int n = 0;
        // Lowercases title plus tags but not the word, so callers pass the word in lower case.
        for (Video v : videos) if ((v.getTitle() + v.getTags()).toLowerCase().contains(word)) n++;
        return n;
    }

    static Video favourite(Activity activity, String id) {
        // Opens a fresh helper on every call, so the result always reflects the latest database
        // writes. Returns null when the id is not a favourite.
        for (Video v : new AssetDatabaseHelper(activity).getFavoriteVideos()) if (v.getId().equals(id)) return v;
        return null;
    }

    static int icon(View view) {
        // Robolectric records which resource a drawable was inflated from. This lets a heart be
        // identified without comparing bitmaps.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** Opens the rating dialog, gives the stars and answers the toast the result shows. */
    static String rate(DetailVideos detail, float stars) throws Exception {
        // Resetting the toasts makes sure the text returned comes from this rating and not an
        // earlier one.
        AppConstants.currentPage = 0;
        ShadowToast.reset();
        detail.findViewById(R.id.ll_rating_video).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rating_wall)).setRating(stars);
        dialog.findViewById(R.id.button_submit_rating_wall).performClick();
        // The dialog must close and a toast must appear before the text is read.
        TestServer.idleUntil(() -> !dialog.isShowing() && ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** A finger's tap on a child of the list, as the list's touch listener sees it. */
    static void tap(RecyclerView list, View child) {
        long now = SystemClock.uptimeMillis();
        // The event lands at the centre of the child. For example, a child at left 0 with width
        // 200 gives x = 100.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        // Down and up share one timestamp, so the list's gesture handling sees a tap rather than a
        // long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
