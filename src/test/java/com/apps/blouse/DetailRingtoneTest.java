/*
 * Tests the ringtone detail screen opened by tapping the latest list, comparing view, download and
 * rating counts with the records the local TestServer returns. openFromList builds the list and
 * its host main screen through RingtoneListsTest, waits until the wanted row exists, taps it and
 * opens the detail from the intent the main screen started. The @After hook closes the screens
 * that were opened, so a test does not inherit the previous one's player or handlers. Tests drive
 * the screen's fields directly (viewPager, playButton, mediaPlayer and the rest) and wait with
 * TestServer.idleUntil wherever the work goes through the server. AppConstants.ringtoneList is
 * state shared by all of these: the list fills it, the detail reads it, and openFirstAs overwrites
 * its first entry.
 */
package com.apps.blouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.apps.model.RingtoneItem;
import com.apps.utils.AppConstants;
import com.apps.utils.AssetDatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

/** DetailRingtone, opened by a tap in the latest list, against the content-server replacement. */
@RunWith(RobolectricTestRunner.class)
public class DetailRingtoneTest {

    /**
     * The current test's latest list, kept so the last test can tap the heart in its first row.
     */
    FragmentLatestRing latest;

    @After
    public void closeScreens() {
        RingtoneListsTest.closeScreens();
    }

    /** Shows the latest list in the main screen and taps its row at index. */
    DetailRingtone openFromList(int index) throws Exception {
        latest = RingtoneListsTest.list(0);
        MainActivity main = RingtoneListsTest.host(latest);
        // Rows exist only after the list has loaded, so the wait is for more children than index.
        TestServer.idleUntil(() -> latest.recyclerView != null && latest.recyclerView.getChildCount() > index);
        latest.recyclerView.getChildAt(index).performClick();
        // Opening from the started intent gives the detail the same extras a real tap passes.
        DetailRingtone detail = RingtoneListsTest.open(DetailRingtone.class, shadowOf(main).getNextStartedActivity());
        // Each test's actions start a fresh count, so no interstitial comes between them.
        AppConstants.currentPage = 0;
        return detail;
    }

    /**
     * Opens the first ringtone, then gives it this title and picture. The list keeps its size:
     * detail screens of earlier tests, still measured in this process, read it too.
     */
    DetailRingtone openFirstAs(String title, String picture) throws Exception {
        DetailRingtone detail = openFromList(0);
        // The entry is replaced with set rather than added, so the list size stays the same; only
        // the title and picture differ from the fixed morning bell record, and the tests then tap
        // buttons that read this entry.
        AppConstants.ringtoneList.set(0, new RingtoneItem("1", "7", "Classic", "Admin", "local", title,
                AppConstants.imagesUrl + "ringtones/morning_bell.mp3", "0:01", AppConstants.imagesUrl + picture,
                AppConstants.imagesUrl + "thumbs/ring01.png", "bell", "0", "0", "0"));
        return detail;
    }

    /** The ringtone's record as the server lists it now. */
    static JSONObject onServer(String id) throws Exception {
        // Fetches the whole latest list again on each call, so the record includes the counts the
        // screen has sent since.
        JSONArray all = TestServer.answer(AppConstants.ringtoneLatestUrl);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) return all.getJSONObject(i);
        }
        // An unknown id fails the test instead of returning null.
        throw new AssertionError("no ringtone " + id);
    }

    @Test
    public void aTappedRingtoneCountsItsViewPlaysPausesResumesAndTheNextPagePlaysItsOwn() throws Exception {
        TestServer.start();
        JSONObject tapped = TestServer.answer(AppConstants.ringtoneLatestUrl).getJSONObject(1);
        // Every source reports a length of 60000 ms and a preparation delay of 0 ms, so a play tap
        // reaches playing as soon as the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        DetailRingtone detail = openFromList(1);
        // Tapping row 1 opens the pager on page 1 with that row's title.
        assertEquals(1, detail.viewPager.getCurrentItem());
        assertEquals(tapped.getString("ringtone_title"), detail.titleText.getText().toString());
        // Opening counts one view: for example total_views 5 is expected to read "6" both in the
        // shared list and on the server.
        String views = String.valueOf(tapped.getInt("total_views") + 1);
        TestServer.idleUntil(() -> AppConstants.ringtoneList.get(1).getTotalViews().equals(views));
        assertEquals(views, onServer(tapped.getString("id")).getString("total_views"));

        detail.playButton.performClick();
        TestServer.idleUntil(() -> detail.mediaPlayer.isPlaying());
        // The player is given the tapped record's ringtone_url.
        assertEquals(DataSource.toDataSource(tapped.getString("ringtone_url")), shadowOf(detail.mediaPlayer).getDataSource());
        // After 1.6 s of playback the progress text reads "0:01", as formatDuration drops the
        // part-second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals("0:01", detail.durationText.getText().toString());
        // The second tap pauses and the third resumes the same player.
        detail.playButton.performClick();
        assertFalse(detail.mediaPlayer.isPlaying());
        detail.playButton.performClick();
        assertTrue(detail.mediaPlayer.isPlaying());

        // A PHONE_STATE broadcast with state RINGING must pause playback; the same intent, with
        // its state replaced by IDLE, must resume it.
        Intent call = new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        detail.sendBroadcast(call);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(detail.mediaPlayer.isPlaying());
        detail.sendBroadcast(call.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.mediaPlayer.isPlaying());

        detail.viewPager.setCurrentItem(2);
        // Swiping to page 2 stops the current ringtone.
        assertFalse(detail.mediaPlayer.isPlaying());
        // pages 1 to 3 are kept, each an image and the layout added with it
        assertEquals(6, detail.viewPager.getChildCount());
        RingtoneItem next = AppConstants.ringtoneList.get(2);
        assertEquals(next.getTitle(), detail.titleText.getText().toString());
        detail.playButton.performClick();
        TestServer.idleUntil(() -> detail.mediaPlayer.isPlaying());
        // Playing again uses the new page's own url, not the one loaded for page 1.
        assertEquals(DataSource.toDataSource(next.getRingtoneUrl()), shadowOf(detail.mediaPlayer).getDataSource());

        // leaving the screen stops the progress loop and releases the player
        closeScreens();
        // No progress update stays queued, and the player is in END state, which means it was
        // released.
        assertFalse(detail.progressHandler.hasCallbacks(detail.progressUpdater));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(detail.mediaPlayer).getState());
    }

    @Test
    public void aSwipeWhileTheRingtoneIsPreparingPlaysNothingOnTheNewPage() throws Exception {
        // A 1000 ms preparation delay leaves a window in which the page can be swiped before the
        // player is prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 1000));
        DetailRingtone detail = openFromList(0);
        detail.playButton.performClick();
        // Waits until the screen clears needsPrepare, so preparation for page 0 is under way when
        // the swipe comes.
        TestServer.idleUntil(() -> !detail.needsPrepare);
        detail.viewPager.setCurrentItem(1);
        // Two seconds run well past the preparation; the player must stay silent, since the
        // prepared ringtone belongs to the old page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(detail.mediaPlayer.isPlaying());
    }

    @Test
    public void downloadQueuesTitleMp3UnderFunDriveOnceAndCountsIt() throws Exception {
        DetailRingtone detail = openFromList(0);
        RingtoneItem shown = AppConstants.ringtoneList.get(0);
        // The expected download count is the stored total plus one, for example "3" becomes "4".
        String downloads = String.valueOf(Integer.parseInt(shown.getTotalDownloads()) + 1);
        ShadowDownloadManager manager = shadowOf((DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE));
        detail.downloadButton.performClick();
        assertEquals(1, manager.getRequestCount());
        DownloadManager.Request request = manager.getRequest(0);
        // The file is expected under FunDrive/Ringtone in external storage, named after the title
        // with ".mp3".
        File target = new File(Environment.getExternalStorageDirectory(), "FunDrive/Ringtone/" + shown.getTitle() + ".mp3");
        assertEquals(Uri.parse(shown.getRingtoneUrl()), shadowOf(request).getUri());
        assertEquals(Uri.fromFile(target), shadowOf(request).getDestination());
        assertEquals(shown.getTitle(), shadowOf(request).getTitle());
        // The new count must show on the screen, and the server must hold the same value.
        TestServer.idleUntil(() -> detail.downloadsText.getText().toString().equals(downloads));
        assertEquals(downloads, onServer(shown.getId()).getString("total_download"));

        // createNewFile also asserts the file did not exist yet; with it present, the second tap
        // shows already_downloaded and queues no second request.
        assertTrue(target.createNewFile());
        detail.downloadButton.performClick();
        assertEquals(detail.getString(R.string.already_downloaded), ShadowToast.getTextOfLatestToast());
        assertEquals(1, manager.getRequestCount());
    }

    @Test
    public void aTitleThatEscapesTheRingtoneFolderIsNotDownloaded() throws Exception {
        // The title "../x" would put the file outside the Ringtone folder, so the tap must queue
        // nothing and show no toast.
        DetailRingtone detail = openFirstAs("../x", "ring01.png");
        int toasts = ShadowToast.shownToastCount();
        detail.downloadButton.performClick();
        assertEquals(0, shadowOf((DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void shareOffersThePictureAndTheRingtoneUrlToAChooser() throws Exception {
        DetailRingtone detail = openFromList(0);
        RingtoneItem shown = AppConstants.ringtoneList.get(0);
        detail.shareButton.performClick();
        // The chooser is not started by the click itself, so the test waits until one is queued.
        TestServer.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the title, a blank line and the ringtone url; the stream is a
        // picture file with content.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(shown.getTitle() + "\n\n" + shown.getRingtoneUrl()));
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(picture.getPath()).length() > 0);
    }

    @Test
    public void aPictureThatCannotBeFetchedIsNotShared() throws Exception {
        // The picture "gone.png" is not on the server, so sharing shows server_no_conn and starts
        // nothing.
        DetailRingtone detail = openFirstAs("Bell", "gone.png");
        detail.shareButton.performClick();
        TestServer.idleUntil(() -> ShadowToast.showedToast(detail.getString(R.string.server_no_conn)));
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void ratingSendsTheStarsShowsTheNewAverageAndOnlyOnce() throws Exception {
        DetailRingtone detail = openFromList(2);
        String id = AppConstants.ringtoneList.get(2).getId();
        // Rates four stars twice, waiting each time until the dialog closes: the first round shows
        // rating_submit, the second already_rated.
        for (int time = 1; time <= 2; time++) {
            detail.ratingButton.performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((RatingBar) dialog.findViewById(R.id.rating_wall)).setRating(4);
            dialog.findViewById(R.id.button_submit_rating_wall).performClick();
            TestServer.idleUntil(() -> !dialog.isShowing());
        }
        assertTrue(ShadowToast.showedToast(detail.getString(R.string.rating_submit)));
        assertEquals(detail.getString(R.string.already_rated), ShadowToast.getTextOfLatestToast());
        String average = onServer(id).getString("rate_avg");
        // The bar shows the server's new rate_avg, allowing 0.01 for float rounding.
        assertEquals(Float.parseFloat(average), detail.ratingBar.getRating(), 0.01);
    }

    @Test
    public void theHeartsOfTheDetailAndTheListAddAndRemoveTheFavourite() throws Exception {
        DetailRingtone detail = openFromList(0);
        String id = AppConstants.ringtoneList.get(0).getId();
        // A separate helper over the same context reads the favourites the screen writes.
        AssetDatabaseHelper favourites = new AssetDatabaseHelper(detail);
        detail.favButton.performClick();
        assertTrue(favourites.isFavorite(id, "ring"));
        // The detail's heart shows the hovered red drawable while the ringtone is a favourite.
        assertEquals(R.mipmap.heart_red_round_hover, shadowOf(detail.favIcon.getDrawable()).getCreatedFromResId());
        detail.favButton.performClick();
        assertFalse(favourites.isFavorite(id, "ring"));

        ImageView heart = latest.recyclerView.getChildAt(0).findViewById(R.id.iv_fav_latest_ring);
        // The heart in the list row adds and removes the same favourite, ending on the plain red
        // drawable.
        heart.performClick();
        assertTrue(favourites.isFavorite(id, "ring"));
        heart.performClick();
        assertFalse(favourites.isFavorite(id, "ring"));
        assertEquals(R.mipmap.heart_red_round, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void formatDurationShowsMinutesAndTwoDigitSeconds() {
        // Seconds always have two digits and the part-second is dropped: 999 ms gives "0:00" and
        // 75500 ms gives "1:15"; minutes have no padding, so 600000 ms gives "10:00".
        assertEquals("0:00", DetailRingtone.formatDuration(999));
        assertEquals("0:09", DetailRingtone.formatDuration(9999));
        assertEquals("0:59", DetailRingtone.formatDuration(59000));
        assertEquals("1:05", DetailRingtone.formatDuration(65000));
        assertEquals("1:15", DetailRingtone.formatDuration(75500));
        assertEquals("10:00", DetailRingtone.formatDuration(600000));
    }
}
