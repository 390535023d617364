/*
 * Tests two drawer entries of MainActivity that work on the coin balance. Entry 3 opens
 * ReviewActivity, whose button credits 1000 coins on the first tap only and opens the store page
 * each time. Entry 5 costs 11000 coins and opens the redeem form, which refuses each empty field
 * and sends a complete form to the server. main() waits until the app details are cached, so each
 * test starts from a settled screen; balances are set and read through helpers of MainScreenTest
 * and CoinTasksTest.
 */
package com.apps.blouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.apps.utils.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The review bonus (drawer "Privacy") and the redeem form (drawer "Feedback") of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CoinBonusRedeemTest {

    @Before
    public void startServer() throws Exception {
        TestServer.start();
        AppConstants.appInfo = null;
    }

    /**
     * Package-private and static so other tests can use it: builds MainActivity and waits until
     * the app details are cached.
     */
    static ActivityController<MainActivity> main() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        TestServer.idleUntil(() -> AppConstants.appInfo != null);
        return c;
    }

    @Test
    public void reviewShowsTheReviewTextAndItsFirstTapAdds1000Once() throws Exception {
        MainActivity main = main().get();
        MainScreenTest.tapDrawerEntry(main, 3);
        Intent review = shadowOf(main).getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), review.getComponent().getClassName());
        ReviewActivity a = Robolectric.buildActivity(ReviewActivity.class, review).setup().get();
        WebView text = a.findViewById(R.id.Wvvvredm);
        // The text shown in the WebView comes from the data it last loaded.
        assertTrue(shadowOf(text).getLastLoadData().data.contains("Leave a review on the store page."));
        for (int tap = 0; tap < 2; tap++) {
            a.findViewById(R.id.revw).performClick();
            assertEquals(1000, CoinTasksTest.coins());
            Intent store = shadowOf(a).getNextStartedActivity();
            assertEquals("market://details?id=" + a.getPackageName(), store.getDataString());
        }
        ReviewActivity again = Robolectric.buildActivity(ReviewActivity.class, review).setup().get();
        again.findViewById(R.id.revw).performClick();
        assertEquals(1000, CoinTasksTest.coins());
        assertEquals(Intent.ACTION_VIEW, shadowOf(again).getNextStartedActivity().getAction());
    }

    @Test
    public void redeemNeeds11000Coins() throws Exception {
        // One coin below the price: a toast, no fragment, and no coins taken.
        MainScreenTest.coins(RuntimeEnvironment.getApplication(), 10999);
        MainActivity main = main().get();
        MainScreenTest.tapDrawerEntry(main, 5);
        assertEquals("Requierd : 11000 coins.", ShadowToast.getTextOfLatestToast());
        assertNull(main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.feedback)));
        assertEquals(10999, CoinTasksTest.coins());
        // At exactly 11000 the fragment opens under the feedback tag, and the balance drops to 0.
        MainScreenTest.coins(RuntimeEnvironment.getApplication(), 11000);
        MainScreenTest.tapDrawerEntry(main, 5);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.feedback))
                instanceof FragmentFeedBack);
        assertEquals(0, CoinTasksTest.coins());
    }

    @Test
    public void redeemFormNeedsEveryFieldAndSendsAFullOneToTheServer() throws Exception {
        MainScreenTest.coins(RuntimeEnvironment.getApplication(), 12000);
        ActivityController<MainActivity> controller = main();
        MainActivity main = controller.get();
        MainScreenTest.tapDrawerEntry(main, 5);
        // 12000 less the 11000 price leaves 1000.
        assertEquals(1000, CoinTasksTest.coins());
        EditText name = main.findViewById(R.id.et_fb_name);
        EditText email = main.findViewById(R.id.et_fb_email);
        EditText address = main.findViewById(R.id.et_fb_address);
        View submit = main.findViewById(R.id.button_fb_submit);
        String empty = main.getString(R.string.cannot_empty);
        EditText[] fields = {name, email, address};
        // nanoTime keeps the name and address different on each run.
        String[] values = {"Redeem " + System.nanoTime(), "redeem" + System.nanoTime() + "@example.com", "1 Main Street"};
        // Each pass clicks submit with one more field filled; the first empty one (name, then
        // e-mail, then address) gets the cannot-empty error, and the activity stays open.
        for (int i = 0; i < fields.length; i++) {
            submit.performClick();
            assertEquals(empty, String.valueOf(fields[i].getError()));
            assertFalse(main.isFinishing());
            fields[i].setText(values[i]);
        }
        // A full form starts MainActivity again and finishes the current one.
        submit.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Tearing the activity down during the send must dismiss its dialog, and the success toast
        // must still appear once the server answers.
        controller.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        String done = main.getString(R.string.feedback_success);
        TestServer.idleUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()));
    }
}
