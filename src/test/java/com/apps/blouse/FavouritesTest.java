/*
 * Tests the favourites screen and AssetDatabaseHelper, the store it reads. The builders make
 * wallpapers, videos and ringtones whose media and picture urls sit in the images folder under the
 * "app.base.url" system property, with the id forming part of each file name. The screen tests add
 * items through the helper, open FavouriteActivity, switch its three-tab pager and find each tab's
 * list through the fragment tag the pager assigns. Searching expands the toolbar's search item,
 * types into its field and waits until the list holds the expected number of items. The last test
 * uses the database alone: kinds kept apart, persistence across new helpers, and updates that
 * apply to one kind only.
 */
package com.apps.blouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.apps.model.RingtoneItem;
import com.apps.model.Video;
import com.apps.model.Wallpaper;
import com.apps.utils.AppConstants;
import com.apps.utils.AssetDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    private static String img(String name) {
        // For example "wall01.png" becomes the base url followed by "images/wall01.png".
        return System.getProperty("app.base.url") + "images/" + name;
    }

    private static Wallpaper wall(String id, String tags) {
        // The same picture serves as both image fields; id "6" gives "wall06.png".
        return new Wallpaper(id, "1", "Admin", "Nature", img("wall0" + id + ".png"), img("wall0" + id + ".png"),
                tags, "", "10", "1");
    }

    private static Video video(String id, String title, String tags) {
        // Id "2" gives the media "videos/v2.mp4" and the picture "vid02.png".
        return new Video(id, "4", "Admin", "Travel", "local", title, img("videos/v" + id + ".mp4"), "", "0:01",
                img("vid0" + id + ".png"), img("vid0" + id + ".png"), tags, "", "20");
    }

    private static RingtoneItem ring(String id, String title, String tags) {
        // Id "4" gives "ringtones/r4.mp3"; the closing "30" and "3" are the view and download
        // counts the storage test reads back.
        return new RingtoneItem(id, "7", "Classic", "Admin", "local", title, img("ringtones/r" + id + ".mp3"), "0:01",
                img("ring0" + id + ".png"), img("ring0" + id + ".png"), tags, "", "30", "3");
    }

    private static FavouriteActivity openFavourites() throws Exception {
        FavouriteActivity activity = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        // Lets the pager and its first pages be set up before the test reads them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /** The list of the shown tab, after a swipe to it. */
    private static RecyclerView showTab(FavouriteActivity activity, int tab) throws Exception {
        ViewPager pager = activity.findViewById(R.id.viewpager_fav);
        // Switching without animation lets the page take effect on the next idle.
        pager.setCurrentItem(tab, false);
        // The tab's own search menu replaces the last one on the next frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>"; every
        // tab's layout reuses the rv_latest_wall id.
        View page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager_fav + ":" + tab).getView();
        return page.findViewById(R.id.rv_latest_wall);
    }

    private static View emptyText(RecyclerView list) {
        // The empty text is a sibling of the list, so it is looked up in the list's parent.
        return ((View) list.getParent()).findViewById(R.id.tv_latest_wall);
    }

    /** Opens the toolbar's search item, types the text and waits for the list to hold count items. */
    private static void search(FavouriteActivity activity, RecyclerView list, String text, int count)
            throws Exception {
        Toolbar toolbar = activity.findViewById(R.id.toolbar_fav);
        MenuItem item = toolbar.getMenu().findItem(R.id.menu_search);
        // The search field exists in the action view only after the item is expanded, so the
        // typing comes after this.
        item.expandActionView();
        ((EditText) item.getActionView().findViewById(R.id.search_src_text)).setText(text);
        TestServer.idleUntil(() -> list.getAdapter().getItemCount() == count);
    }

    /** Taps the view of the item at position and returns the screen it opened. */
    private static Intent tap(FavouriteActivity activity, RecyclerView list, int position, int viewId)
            throws Exception {
        // Rows are bound after layout, so the wait is for a holder at that position.
        TestServer.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
        // Null when the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachTabListsItsFavouritesSearchesAndOpensTheTappedItem() throws Exception {
        TestServer.start();
        AssetDatabaseHelper db = new AssetDatabaseHelper(RuntimeEnvironment.getApplication());
        db.createDatabase();
        db.addWallpaper(wall("1", "forest,green"));
        db.addWallpaper(wall("2", "lake,blue"));
        db.addWallpaper(wall("6", "sea,blue"));
        db.addVideo(video("1", "Coast road", "coast,road"));
        db.addVideo(video("2", "Harbour lights", "harbour,night"));
        db.addRingtone(ring("1", "Morning bell", "bell,morning"));
        db.addRingtone(ring("2", "Old phone", "phone,classic"));
        FavouriteActivity activity = openFavourites();
        ViewPager pager = activity.findViewById(R.id.viewpager_fav);
        // The pager always has three tabs, in the order wallpaper, videos, ringtone.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Wallpaper", pager.getAdapter().getPageTitle(0));
        assertEquals("Videos", pager.getAdapter().getPageTitle(1));
        assertEquals("Ringtone", pager.getAdapter().getPageTitle(2));

        RecyclerView walls = showTab(activity, 0);
        assertEquals(3, walls.getAdapter().getItemCount());
        assertEquals(View.GONE, emptyText(walls).getVisibility());
        // "blue" matches the tags of wallpapers 2 and 6, so position 1 of the filtered list is
        // wallpaper 6.
        search(activity, walls, "blue", 2);
        Intent detail = tap(activity, walls, 1, R.id.iv_latest_wall);
        assertEquals(DetailWallpaper.class.getName(), detail.getComponent().getClassName());
        // pos indexes AppConstants.wallpaperList, which holds only the two search results, so the
        // detail pages through the filtered list.
        assertEquals("6", AppConstants.wallpaperList.get(detail.getIntExtra("pos", -1)).getId());
        assertEquals(2, AppConstants.wallpaperList.size());
        ((Toolbar) activity.findViewById(R.id.toolbar_fav)).getMenu().findItem(R.id.menu_search).collapseActionView();
        TestServer.idleUntil(() -> walls.getAdapter().getItemCount() == 3);

        RecyclerView videos = showTab(activity, 1);
        assertEquals(2, videos.getAdapter().getItemCount());
        // "harbour" leaves one video, so position 0 is "Harbour lights".
        search(activity, videos, "harbour", 1);
        detail = tap(activity, videos, 0, R.id.iv_latest_video);
        assertEquals(DetailVideos.class.getName(), detail.getComponent().getClassName());
        assertEquals("Harbour lights", AppConstants.videoList.get(detail.getIntExtra("pos", -1)).getTitle());

        RecyclerView rings = showTab(activity, 2);
        assertEquals(2, rings.getAdapter().getItemCount());
        detail = tap(activity, rings, 1, R.id.ll_latest_ring);
        assertEquals(DetailRingtone.class.getName(), detail.getComponent().getClassName());
        // The ringtone detail gets pos 1 into ringtoneList, which holds both favourites in the
        // order they were added.
        assertEquals(1, detail.getIntExtra("pos", -1));
        assertEquals("Old phone", AppConstants.ringtoneList.get(1).getTitle());
    }

    @Test
    public void aTabWithoutFavouritesShowsTheEmptyText() throws Exception {
        TestServer.start();
        // Only one video is added, so the wallpaper and ringtone tabs have nothing to list.
        new AssetDatabaseHelper(RuntimeEnvironment.getApplication()).addVideo(video("3", "Hill walk", "hill"));
        FavouriteActivity activity = openFavourites();
        RecyclerView walls = showTab(activity, 0);
        assertEquals(View.VISIBLE, emptyText(walls).getVisibility());
        // The empty text shows the no_data_found string.
        assertEquals(activity.getString(R.string.no_data_found), ((android.widget.TextView) emptyText(walls)).getText());
        RecyclerView videos = showTab(activity, 1);
        assertEquals(View.GONE, emptyText(videos).getVisibility());
        assertEquals(1, videos.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, emptyText(showTab(activity, 2)).getVisibility());
    }

    @Test
    public void theDatabaseKeepsEachKindApartAcrossReopening() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AssetDatabaseHelper db = new AssetDatabaseHelper(context);
        db.createDatabase();
        db.addWallpaper(wall("1", "forest,green"));
        db.addVideo(video("1", "Coast road", "coast,road"));
        db.addRingtone(ring("1", "Morning bell", "bell,morning"));
        db.addRingtone(ring("4", "Chimes", "chimes,soft"));
        // Closing and making a new helper checks that the rows were written to storage, not only
        // kept in memory.
        db.close();

        // A new helper, as after the app was closed, reads the same favourites.
        db = new AssetDatabaseHelper(context);
        // isFavorite matches on both id and kind: "1" is stored for all three kinds, "4" only as a
        // ring.
        assertTrue(db.isFavorite("1", "wall"));
        assertTrue(db.isFavorite("1", "video"));
        assertTrue(db.isFavorite("4", "ring"));
        assertFalse(db.isFavorite("4", "wall"));
        assertFalse(db.isFavorite("4", "video"));
        // Index 1 is "Chimes", the second ringtone added.
        RingtoneItem stored = db.getFavoriteRingtones().get(1);
        // Every stored field except the id and the two pictures, joined with "|", must come back
        // as written.
        assertEquals("Chimes|7|Classic|Admin|local|" + img("ringtones/r4.mp3") + "|0:01|chimes,soft|30|3",
                String.join("|", stored.getTitle(), stored.getCategoryId(), stored.getCategoryName(),
                        stored.getUploadedBy(), stored.getRingtoneType(), stored.getRingtoneUrl(),
                        stored.getDuration(), stored.getTags(), stored.getTotalViews(), stored.getTotalDownloads()));

        // Removing the wallpaper leaves the video and ringtone with the same id.
        db.removeFavorite("1", "wall");
        assertFalse(db.isFavorite("1", "wall"));
        // Removing wallpaper 1 empties the wallpaper list but keeps video 1 and both ringtones.
        assertTrue(db.getFavoriteWallpapers().isEmpty());
        assertTrue(db.isFavorite("1", "video"));
        assertEquals(2, db.getFavoriteRingtones().size());

        // A count or rating is stored for the favourite of that kind only.
        db.addWallpaper(wall("1", "forest,green"));
        // updateValue takes the id, the new value, the field and the kind; ring "5" is not a
        // favourite, so its update adds no row.
        db.updateValue("1", "11", "views", "wall");
        db.updateValue("1", "2", "downloads", "wall");
        db.updateValue("1", "4.5", "rate", "video");
        db.updateValue("1", "31", "views", "ring");
        db.updateValue("5", "99", "views", "ring");
        db.close();
        db = new AssetDatabaseHelper(context);
        Wallpaper w = db.getFavoriteWallpapers().get(0);
        // Views and downloads take the new values, while the third field stays empty because it
        // was never updated.
        assertEquals("11|2|", w.getViews() + "|" + w.getDownloads() + "|" + w.getRateAvg());
        Video v = db.getFavoriteVideos().get(0);
        // The video's rating changes to 4.5 while its views keep the built value of 20.
        assertEquals("4.5|20", v.getAverageRating() + "|" + v.getTotalViews());
        List<RingtoneItem> rings = db.getFavoriteRingtones();
        // Ring 1 now has 31 views, while ring 4 keeps its built 30.
        assertEquals("31|30", rings.get(0).getTotalViews() + "|" + rings.get(1).getTotalViews());
        assertFalse(db.isFavorite("5", "ring"));
    }
}
