/*
 * Exercises AboutActivity in three states: no cached app details with a reachable server, details
 * already held in AppConstants.appInfo, and no active network. Each test starts from a cleared
 * AppConstants.appInfo, so details fetched in one test never reach the next. The server test
 * compares every shown text with the first object of the server's own answer. The cache test
 * checks which optional rows hide when their value is empty or blank, and the last test closes the
 * activity mid-fetch and checks that the progress dialog goes with it.
 */
package com.apps.blouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps.model.AppInfo;
import com.apps.utils.AppConstants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** AboutActivity (drawer entry "About"): the app details from the cache or the server. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Runs before every test; clearing the static cache here makes AboutActivity fetch unless a
     * test fills the cache itself.
     */
    @Before
    public void startServer() throws Exception {
        TestServer.start();
        AppConstants.appInfo = null;
    }

    @Test
    public void aboutLoadsTheAppDetailsFromTheServerAndCachesThem() throws Exception {
        // The expected values are read from the server's answer at run time, so the test holds for
        // whatever details the server serves rather than for fixed strings.
        JSONObject app = TestServer.answer(AppConstants.appDetailsUrl).getJSONObject(0);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ImageView logo = about.findViewById(R.id.imageView_about_logo);
        // Both conditions are waited for: the cache is filled once the answer is parsed, while the
        // logo drawable is set by a separate image load that can end later.
        TestServer.idleUntil(() -> AppConstants.appInfo != null && logo.getDrawable() != null);
        assertEquals(app.getString("app_name"), text(about, R.id.textView_about_appname));
        assertEquals(app.getString("app_version"), text(about, R.id.textView_about_appversion));
        assertEquals(app.getString("app_description"), text(about, R.id.textView_about_desc));
        assertEquals(app.getString("app_email"), text(about, R.id.textView_about_email));
        assertEquals(app.getString("app_website"), text(about, R.id.textView_about_site));
        assertEquals(app.getString("app_author"), text(about, R.id.textView_about_company));
        assertEquals(app.getString("app_contact"), text(about, R.id.textView_about_contact));
        // With every field supplied by the server, each optional row must be shown.
        for (int row : new int[]{R.id.ll_email, R.id.ll_website, R.id.ll_company, R.id.ll_contact}) {
            assertEquals(View.VISIBLE, about.findViewById(row).getVisibility());
        }
        assertEquals(app.getString("app_name"), AppConstants.appInfo.getAppName());
        assertEquals(app.getString("app_email"), AppConstants.appInfo.getAppEmail());
    }

    @Test
    public void aboutFromTheCacheShowsOnlyTheRowsWithContent() {
        // The mix of empty strings and a single space lets the assertions below check that rows
        // without real content hide, the logo included.
        AppConstants.appInfo = new AppInfo("Cached", "", "<b>Bold</b> words", "", "Author", " ", "me@example.com", "",
                "policy", "dev");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Cached", text(about, R.id.textView_about_appname));
        // The description is HTML; the bold tags are rendered, so the view's plain text holds only
        // the words.
        assertEquals("Bold words", text(about, R.id.textView_about_desc));
        assertEquals("me@example.com", text(about, R.id.textView_about_email));
        assertEquals("Author", text(about, R.id.textView_about_company));
        assertEquals(View.VISIBLE, about.findViewById(R.id.ll_email).getVisibility());
        assertEquals(View.VISIBLE, about.findViewById(R.id.ll_company).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.ll_website).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.ll_contact).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.imageView_about_logo).getVisibility());
    }

    @Test
    public void aboutOfflineWithNothingCachedSaysSo() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the activity counts as offline; with nothing cached it shows the
        // not-connected toast and leaves appInfo null.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(about.getString(R.string.net_not_conn), ShadowToast.getTextOfLatestToast());
        assertNull(AppConstants.appInfo);
    }

    @Test
    public void aboutClosedDuringTheFetchTakesItsDialogAlong() throws Exception {
        // Only create() is called, not setup(), so the activity is destroyed right after it starts
        // its fetch while the progress dialog is still up.
        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).create();
        assertTrue(controller.get().progressDialog.isShowing());
        controller.destroy();
        assertFalse(controller.get().progressDialog.isShowing());
        // The fetch begun before destroy still ends and fills the cache; waiting for it keeps its
        // late result inside this test.
        TestServer.idleUntil(() -> AppConstants.appInfo != null);
    }

    /**
     * Reads a TextView's current text as a String; the cast fails if the id names another kind of
     * view.
     */
    static String text(AboutActivity about, int id) {
        return ((TextView) about.findViewById(id)).getText().toString();
    }
}
