/*
 * Checks that the play icon on the video detail screen starts the player that matches each video's
 * type, and that phone-state broadcasts pause and resume playback. setUp fills the static
 * AppConstants.videoList from the server's latest list. play() then opens DetailVideos at the
 * first video of a given type and taps play. Its started intent can be passed to playing(), which
 * builds PlayServerVideos and waits until its MediaPlayer runs. call() broadcasts a phone state
 * and drains the main looper so the screens react before the next assertion.
 */
package com.apps.blouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.apps.model.Video;
import com.apps.utils.AppConstants;
import com.apps.vimeo.Vimeo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The play icon of the video detail opens the player of the video's type; a call pauses it. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayersTest {

    /**
     * videoList is static and shared by every test in the process. Clearing it first means the
     * index play() sends as "pos" matches this server answer and not entries left by earlier
     * tests.
     */
    @Before
    public void setUp() throws Exception {
        TestServer.start();
        AppConstants.videoList.clear();
        for (JSONObject o : VideosTest.server(AppConstants.videoLatestUrl)) {
            AppConstants.videoList.add(VideosTest.video(o));
        }
    }

    @Test
    public void playOpensThePlayerOfEachType() throws Exception {
        // With no YouTube package installed, no activity starts and a toast explains why. After
        // installPackage, the same tap starts an intent aimed at that package whose "v" query
        // parameter is the video id. After deletePackage nothing starts again, so the check
        // follows the installed packages on every tap.
        DetailVideos youtube = play("youtube");
        assertEquals(null, shadowOf(youtube).getNextStartedActivity());
        assertEquals("The YouTube app is not installed", ShadowToast.getTextOfLatestToast());
        PackageInfo app = new PackageInfo();
        app.packageName = "com.google.android.youtube";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        youtube = play("youtube");
        Intent watch = shadowOf(youtube).getNextStartedActivity();
        assertEquals("com.google.android.youtube", watch.getPackage());
        assertEquals(video("youtube").getVideoId(), watch.getData().getQueryParameter("v"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.google.android.youtube");
        assertEquals(null, shadowOf(play("youtube")).getNextStartedActivity());

        // Both the server_url and local types open PlayServerVideos with the video URL in the
        // "url" extra. playing() then confirms that a MediaPlayer really starts on that URL.
        for (String type : new String[]{"server_url", "local"}) {
            Intent player = shadowOf(play(type)).getNextStartedActivity();
            assertEquals(PlayServerVideos.class.getName(), player.getComponent().getClassName());
            assertEquals(video(type).getVideoUrl(), player.getStringExtra("url"));
            assertTrue(playing(player).isPlaying());
        }

        // A dailymotion video also opens PlayServerVideos, but playback is checked on its
        // dailymotionPlayer web view, whose last loaded URL must contain the video id.
        Intent daily = shadowOf(play("dailymotion")).getNextStartedActivity();
        PlayServerVideos dailyPlayer = Robolectric.buildActivity(PlayServerVideos.class, daily).setup().get();
        assertTrue(shadowOf(dailyPlayer.dailymotionPlayer).getLastLoadedUrl().contains(video("dailymotion").getVideoId()));

        Intent vimeo = shadowOf(play("vimeo")).getNextStartedActivity();
        assertEquals(Vimeo.class.getName(), vimeo.getComponent().getClassName());
        Vimeo vimeoPlayer = Robolectric.buildActivity(Vimeo.class, vimeo).setup().get();
        // The Vimeo screen's first child under the content frame is taken to be the WebView. Its
        // URL must end with "/" and the id, so a URL that only contains the id somewhere else
        // would fail.
        WebView page = (WebView) ((ViewGroup) vimeoPlayer.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/" + video("vimeo").getVideoId()));
    }

    @Test
    public void aPhoneCallPausesPlaybackAndItsEndResumesIt() throws Exception {
        // Ringing must stop the MediaPlayer, and going back to idle must start it again. Off-hook
        // must pause the dailymotion web view, which the shadow records through wasOnPauseCalled.
        MediaPlayer player = playing(shadowOf(play("server_url")).getNextStartedActivity());
        call(TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(player.isPlaying());
        call(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(player.isPlaying());

        PlayServerVideos daily = Robolectric.buildActivity(PlayServerVideos.class,
                shadowOf(play("dailymotion")).getNextStartedActivity()).setup().get();
        call(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertTrue(shadowOf(daily.dailymotionPlayer).wasOnPauseCalled());
    }

    /**
     * Returns the first video in the list whose type equals the argument exactly, or null when
     * there is none. In that case play() sends indexOf(null), which is -1, as "pos".
     */
    static Video video(String type) {
        for (Video v : AppConstants.videoList) if (v.getVideoType().equals(type)) return v;
        return null;
    }

    /** Opens the detail at the first video of the type and taps its play icon. */
    static DetailVideos play(String type) {
        // currentPage is static and another test may leave it non-zero, so it is reset before each
        // detail screen opens.
        AppConstants.currentPage = 0;
        Intent open = new Intent().putExtra("pos", AppConstants.videoList.indexOf(video(type)));
        // setup() runs create, start, resume and visible, so the play icon is attached and its
        // click listener is in place before performClick.
        DetailVideos detail = Robolectric.buildActivity(DetailVideos.class, open).setup().get();
        detail.findViewById(R.id.iv_play_video).performClick();
        return detail;
    }

    /** Starts the video player screen the intent names and answers its playing media player. */
    static MediaPlayer playing(Intent intent) throws Exception {
        // Records each MediaPlayer as Robolectric creates it. The first one created is the one
        // that is waited on and returned.
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // ShadowMediaPlayer can only prepare data sources that have registered media info.
        // Registering the intent's URL with a 1000 ms duration and no preparation delay lets the
        // player reach the playing state.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(intent.getStringExtra("url"))), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Robolectric.buildActivity(PlayServerVideos.class, intent).setup();
        // The isEmpty check keeps players.get(0) from throwing before the activity has created its
        // player.
        TestServer.idleUntil(() -> !players.isEmpty() && players.get(0).isPlaying());
        return players.get(0);
    }

    static void call(String state) {
        // Sends the platform PHONE_STATE action with EXTRA_STATE set, so any receiver registered
        // for that action sees the new state. Idling the main looper delivers it before the caller
        // asserts.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
