/*
 * Uploads a wallpaper through the first page of UploadActivity, then checks that the server lists
 * it first in its category with the same tags and uploader, and that the category screen shows it.
 * It also checks what a submit does with no picture chosen and with the user signed out. The setup
 * method signs in through static AppConstants fields, builds the activity and waits for the
 * category spinner to fill. The two tests then share the activity and tab fields it sets.
 */
package com.apps.blouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;

import com.apps.adapter.WallpaperAdapter;
import com.apps.model.UserProfile;
import com.apps.utils.AppConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WallpaperUploadTest {

    UploadActivity activity;
    Fragment tab;

    @Before
    public void openTheWallpaperTab() throws Exception {
        TestServer.start();
        AppConstants.isSignedIn = true;
        AppConstants.userId = "1";
        AppConstants.userProfile = new UserProfile("1", "Upload tester", "", "", "", "");
        activity = Robolectric.buildActivity(UploadActivity.class).setup().get();
        // Page 0 is the current page after setup(), so its fragment exists here without the
        // waiting that VideosTest.tab does.
        tab = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_upload + ":0");
        Spinner categories = tab.getView().findViewById(R.id.spinner_upload_wallcat);
        // The server is expected to offer exactly three wallpaper categories.
        TestServer.idleUntil(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 3);
    }

    @Test
    public void uploadedWallpaperIsListedInItsCategoryWithItsTags() throws Exception {
        Spinner categories = tab.getView().findViewById(R.id.spinner_upload_wallcat);
        // Spinner position 1 is "City", which the server later lists under wall_cat_id 2.
        assertEquals("City", categories.getAdapter().getItem(1));
        categories.setSelection(1);
        // Idling the main looper lets the spinner's selection listener run before the picture is
        // chosen.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        tab.getView().findViewById(R.id.button_upload_wall_browse).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // A real 90 by 160 PNG is written, and the file name contains a space, so upload has to
        // read an actual file from a path that needs encoding.
        File picture = File.createTempFile("my picture", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // The tags contain "&" and "?" and end with nanoTime. They must reach the server unchanged
        // and make this upload unique, because they are compared exactly.
        String tags = "harbour & lights? " + System.nanoTime();
        ((EditText) tab.getView().findViewById(R.id.et_upload_wall)).setText(tags);
        tab.getView().findViewById(R.id.button_upload_wall_submit).performClick();
        TestServer.idleUntil(() -> "Uploaded".equals(ShadowToast.getTextOfLatestToast()));

        // The new upload is expected first in category 2, so the server lists newest entries
        // first.
        JSONArray city = TestServer.answer(System.getProperty("app.base.url") + "api.php?wall_cat_id=2");
        JSONObject uploaded = city.getJSONObject(0);
        assertEquals(tags, uploaded.getString("tags"));
        assertEquals("Upload tester", uploaded.getString("user_name"));

        ByCatWallActivity listed = Robolectric.buildActivity(ByCatWallActivity.class,
                new Intent().putExtra("cid", "2").putExtra("cname", "City")).setup().get();
        RecyclerView grid = listed.findViewById(R.id.rv_cat_wall);
        TestServer.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        // The category screen's first grid item must be the same id the server returned.
        assertEquals(uploaded.getString("id"), ((WallpaperAdapter) grid.getAdapter()).getItemKey(0));

        // the picture is gone when submit is tapped again: that upload fails and says so
        assertTrue(picture.delete());
        tab.getView().findViewById(R.id.button_upload_wall_submit).performClick();
        TestServer.idleUntil(() -> "Error while uploading".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void uploadNeedsAPictureAndASignedInUser() throws Exception {
        // With no picture chosen, submit stops at a toast before any other check.
        tab.getView().findViewById(R.id.button_upload_wall_submit).performClick();
        assertEquals("Please select a file", ShadowToast.getTextOfLatestToast());

        // The remembered-login flag is set to true and then the user is signed out. The submit
        // must open LoginActivity and write false, which differs from the default of true passed
        // to getBoolean, so the flag really was cleared.
        activity.getSharedPreferences("login", 0).edit().putBoolean("rem", true).commit();
        AppConstants.isSignedIn = false;
        tab.getView().findViewById(R.id.button_upload_wall_submit).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.getSharedPreferences("login", 0).getBoolean("rem", true));
    }
}
