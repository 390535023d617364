/*
 * Exercises the coin-earning task screens under Robolectric: the task list in RingtoneActivity,
 * the interstitial and watch tasks, the banner task and the rewarded video. The static helpers
 * move the main looper's clock in milliseconds, read the coin balance and the task flags back from
 * SharedPreferences, and find views inside the latest dialog by content description. open starts a
 * screen with the extra its task button passes, waits for the ad shown on opening and closes it.
 * showAd then taps the task button and waits for the next ad, so timing in each test is counted
 * from the moment that ad appears.
 */
package com.apps.blouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** The coin tasks: the task screen, the interstitial, watch and banner tasks, the rewarded video. */
@RunWith(RobolectricTestRunner.class)
public class CoinTasksTest {

    /**
     * Advances the main looper's clock by ms and runs everything due by then; idle(0) runs only
     * what is already queued.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static int coins() {
        // The coin balance stored as the "idName" int in "MY_PREFS_NAME"; with no key written it
        // reads 0, which the "earns nothing" tests depend on.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE)
                .getInt("idName", 0);
    }

    /**
     * Missing keys read false, so a task whose flag was never written counts as not done.
     */
    static boolean flag(String file, String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE)
                .getBoolean(key, false);
    }

    /** Taps the view of the latest dialog (the ad placeholder) with this content description. */
    static void tapAd(String what) {
        Dialog ad = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_CONTENT_DESCRIPTION matches the content description rather than visible
        // text, so "close" and "ad" select the placeholder's own views.
        ad.getWindow().getDecorView().findViewsWithText(found, what, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Takes the first match; if the latest dialog has no such view the list is empty and
        // get(0) throws, which fails the test.
        found.get(0).performClick();
        // Lets the work the click posted run before the caller asserts.
        idle(0);
    }

    /**
     * Runs the clock in small steps until a dialog other than the latest one shows (an ad). A step
     * may run a few frames past the showing, so "sooner" below is 9.5 s.
     */
    static void untilAdShows() {
        Dialog before = ShadowDialog.getLatestDialog();
        // Stops as soon as any dialog other than the one seen at the start becomes the latest; the
        // 1000-step cap limits the wait to about one simulated second when no ad comes.
        for (int i = 0; i < 1000 && ShadowDialog.getLatestDialog() == before; i++) {
            // One-millisecond steps keep the overshoot past the ad's showing small, which keeps a
            // 9.5 s wait in the "sooner" tests below ten seconds.
            idle(1);
        }
    }

    /** Taps a task button (which shows its loading dialog) and waits until its ad shows. */
    static void showAd(View button) {
        button.performClick();
        untilAdShows();
    }

    /** Opens a screen the way its task button does and closes the ad it shows on opening. */
    static <T extends Activity> ActivityController<T> open(Class<T> screen, String extra, String unit) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Banner passes null, so its intent carries no extra.
        if (extra != null) {
            intent.putExtra(extra, unit);
        }
        ActivityController<T> c = Robolectric.buildActivity(screen, intent);
        Dialog before = ShadowDialog.getLatestDialog();
        c.setup();
        // If setup already showed a new dialog, that dialog is the ad; calling untilAdShows then
        // would wait for yet another dialog and run the clock for up to the full 1000 ms.
        if (ShadowDialog.getLatestDialog() == before) {
            untilAdShows();
        }
        // Closing the opening ad leaves the task button as the next thing a test taps.
        tapAd("close");
        return c;
    }

    @Test
    public void taskScreenMarksATappedButtonDoneAndKeepsIt() {
        ActivityController<RingtoneActivity> screen = Robolectric.buildActivity(RingtoneActivity.class).setup();
        // Lets the work posted during setup run before the buttons are read.
        idle(100);
        RingtoneActivity a = screen.get();
        // The four arrays are parallel: index i pairs a button with the drawable it gets once
        // done, the string resource expected as its ad unit (0 meaning no extra) and the screen it
        // starts.
        int[] ids = {R.id.button1, R.id.buttonad1, R.id.bbutton1, R.id.bbutton6};
        int[] done = {R.drawable.backs5, R.drawable.backs3, R.drawable.backs5, R.drawable.backs5};
        int[] unit = {R.string.admob_intertestial_id, R.string.admob_intertestial_id, 0, R.string.admob_intertestial_id6};
        Class<?>[] next = {IntrestialActivity.class, WatchIntrestial.class, Banner.class, WatchIntrestial.class};
        for (int i = 0; i < ids.length; i++) {
            Button b = a.findViewById(ids[i]);
            b.performClick();
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(next[i].getName(), started.getComponent().getClassName());
            // Only the first button passes its unit under "ids" and the rest use "watchids"; for i
            // = 2 the unit is 0, so the banner intent is expected to carry no extra at all.
            assertEquals(unit[i] == 0 ? null : a.getString(unit[i]), started.getStringExtra(i == 0 ? "ids" : "watchids"));
            assertFalse(b.isEnabled());
            // getCreatedFromResId tells which drawable resource the background was inflated from.
            assertEquals(done[i], shadowOf(b.getBackground()).getCreatedFromResId());
        }
        // The first button's done state is checked in two files, "MYPREFFS" and "MYPREFS".
        assertTrue(flag("MYPREFFS", "btninterestial1") && flag("MYPREFS", "intrsial1"));
        assertTrue(flag("MYPREFFS", "bnrinterestial1") && flag("MYPREFFS", "bnrinterestial6"));
        // A full pause-to-resume cycle checks that the done labels come from the stored flags and
        // are applied again when the screen returns.
        screen.pause().stop().restart().start().resume();
        for (int id : ids) {
            assertEquals("कम्पलीटेड ", ((Button) a.findViewById(id)).getText().toString());
        }
        // A brand-new instance reads the same preferences, so the done state outlives the screen.
        RingtoneActivity again = Robolectric.buildActivity(RingtoneActivity.class).setup().get();
        idle(100);
        for (int i = 0; i < ids.length; i++) {
            Button b = again.findViewById(ids[i]);
            assertFalse(b.isEnabled());
            assertEquals("कम्पलीटेड ", b.getText().toString());
            assertEquals(done[i], shadowOf(b.getBackground()).getCreatedFromResId());
        }
        // button2 was never tapped, so marking is per button.
        assertTrue(((Button) again.findViewById(R.id.button2)).isEnabled());
    }

    @Test
    public void taskScreenStartsAfreshWhenAllTenOfATabAreDone() {
        ActivityController<RingtoneActivity> screen = Robolectric.buildActivity(RingtoneActivity.class).setup();
        idle(100);
        RingtoneActivity a = screen.get();
        String[] prefixes = {"button", "buttonad", "bbutton"};
        for (String prefix : prefixes) {
            for (int n = 1; n <= 10; n++) {
                // Ids are looked up by name, prefix plus 1 to 10, which taps all thirty buttons of
                // the three tabs.
                a.findViewById(a.getResources().getIdentifier(prefix + n, "id", a.getPackageName())).performClick();
            }
        }
        // The screen is expected to notice the finished tabs during this cycle.
        screen.pause().stop().restart().start().resume();
        for (int n = 1; n <= 10; n++) {
            // Every one of the three flag families must be cleared for all ten numbers.
            assertFalse(flag("MYPREFFS", "btninterestial" + n) || flag("MYPREFS", "intrsial" + n)
                    || flag("MYPREFFS", "bnrinterestial" + n));
        }
        // The screen finishes itself and starts a fresh copy of itself; building that copy from
        // the captured intent shows every button enabled again.
        assertTrue(a.isFinishing());
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(RingtoneActivity.class.getName(), restart.getComponent().getClassName());
        RingtoneActivity fresh = Robolectric.buildActivity(RingtoneActivity.class, restart).setup().get();
        idle(100);
        for (String prefix : prefixes) {
            for (int n = 1; n <= 10; n++) {
                assertTrue(fresh.findViewById(fresh.getResources().getIdentifier(prefix + n, "id", a.getPackageName())).isEnabled());
            }
        }
    }

    @Test
    public void interstitialTappedThroughAfterTenSecondsEarns200AndMarksOnlyItsScreen() {
        IntrestialActivity a = open(IntrestialActivity.class, "ids", "unit").get();
        showAd(a.findViewById(R.id.btnintrestial));
        // Ten simulated seconds pass with the ad showing before its "ad" view is tapped, enough
        // for the 200 coins.
        idle(10000);
        tapAd("ad");
        assertEquals(200, coins());
        assertTrue(flag("MYPREFS", "btnintero"));
        // Only the interstitial's "btnintero" flag is set; "shwinTer1" stays unset, and the watch
        // screen opened below keeps its button enabled and does not finish.
        assertFalse(flag("MYPREFS", "shwinTer1"));
        IntrestialActivity again = open(IntrestialActivity.class, "ids", "unit").get();
        // Reopening the finished interstitial screen finds its button disabled and the screen
        // finishing at once.
        assertFalse(again.findViewById(R.id.btnintrestial).isEnabled());
        assertTrue(again.isFinishing());
        WatchIntrestial watch = open(WatchIntrestial.class, "watchids", "unit").get();
        assertTrue(watch.findViewById(R.id.watchintrestial).isEnabled());
        assertFalse(watch.isFinishing());
    }

    @Test
    public void interstitialTappedThroughSoonerEarnsNothing() {
        IntrestialActivity a = open(IntrestialActivity.class, "ids", "unit").get();
        showAd(a.findViewById(R.id.btnintrestial));
        // 9.5 s plus the small overshoot of untilAdShows stays under ten seconds; the second tap
        // five seconds later shows that the extra time does not earn the coins afterwards.
        idle(9500);
        tapAd("ad");
        idle(5000);
        tapAd("ad");
        assertEquals(0, coins());
    }

    @Test
    public void watchTaskLeftAfterTenSecondsEarns50() {
        WatchIntrestial a = open(WatchIntrestial.class, "watchids", "unit").get();
        showAd(a.findViewById(R.id.watchintrestial));
        idle(10000);
        // The ad is closed after ten seconds and the screen is left with back, which pays 50 coins
        // and finishes the screen.
        tapAd("close");
        a.onBackPressed();
        assertEquals(50, coins());
        assertTrue(a.isFinishing());
    }

    @Test
    public void watchTaskLeftSoonerEarnsNothing() {
        WatchIntrestial a = open(WatchIntrestial.class, "watchids", "unit").get();
        showAd(a.findViewById(R.id.watchintrestial));
        idle(9500);
        // The ad is closed at 9.5 s; the five further seconds on the screen before back add
        // nothing, so only the time while the ad shows counts.
        tapAd("close");
        idle(5000);
        a.onBackPressed();
        assertEquals(0, coins());
    }

    @Test
    public void bannerTaskEarns50OnlyWhenLeftTenSecondsAfterTheThirdBannerOpened() {
        Banner soon = open(Banner.class, null, null).get();
        // Each open counts one banner; this first visit is left at 9.5 s and the second at ten
        // seconds, and neither pays.
        soon.findViewById(R.id.adView24).performClick();
        idle(9500);
        soon.onBackPressed();
        assertEquals(0, coins());
        Banner a = open(Banner.class, null, null).get();
        a.findViewById(R.id.adView22).performClick();
        idle(10000);
        a.onBackPressed();
        assertEquals(0, coins());
        Banner third = open(Banner.class, null, null).get();
        // Only this third banner, left after ten seconds, pays 50, so the count carries across the
        // three screens.
        third.findViewById(R.id.adView24).performClick();
        idle(10000);
        third.onBackPressed();
        assertEquals(50, coins());
    }

    @Test
    public void rewardedVideoAdds50Once() {
        RewardActivity a = open(RewardActivity.class, "rewardids", "unit").get();
        a.findViewById(R.id.rewardbtnclick).performClick();
        // One tap and 100 ms give exactly 50 coins, and the loading dialog is no longer showing.
        idle(100);
        assertEquals(50, coins());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rewardedVideoThatFailsToLoadSaysSo() {
        RewardActivity a = open(RewardActivity.class, "rewardids", "unit").get();
        // With no active network the ad load fails: the screen shows the "Ad load Failed" toast
        // and the balance stays 0.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a.findViewById(R.id.rewardbtnclick).performClick();
        idle(100);
        assertEquals("Ad load Failed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, coins());
    }
}
