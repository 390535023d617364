/*
 * Drives the account screens against the test server: the splash's choice between login, automatic
 * login and a refusal dialog, the intro slides, register and login with their field checks, the
 * profile fragment inside MainActivity, and profile editing. Accounts are made on the server
 * directly with unique e-mail addresses, so tests never share one. The remembered login lives in
 * the "login" shared preferences, which tests seed and then check. Before each test the static
 * user id, profile and update flag in AppConstants are reset. The helpers at the end build
 * screens, type into fields and collect on-screen text for dialog checks.
 */
package com.apps.blouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps.utils.AppConstants;
import com.apps.utils.JsonParser;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.junit.Before;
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
import java.util.List;

/** Accounts: splash routes, intro, register, log in, profile and profile edit against the server. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * The app's "login" preferences; the keys used here are appfirst, rem, user, pass and uid.
     */
    private SharedPreferences login;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        AppConstants.userId = "";
        AppConstants.userProfile = null;
        AppConstants.profileUpdated = false;
        // Storage permission is granted up front, so the screens run as if the user had already
        // allowed it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login = RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    @Test
    public void splashOpensLoginOrLogsInWithTheRememberedLoginOrShowsTheRefusal() throws Exception {
        String email = uniqueEmail();
        String id = registerOnServer("Splash User", email, "secret1");
        // With the intro marked as seen and no remembered login, the splash must open
        // LoginActivity.
        login.edit().putBoolean("appfirst", false).commit();
        assertEquals(LoginActivity.class.getName(), nextScreen(splash()).getComponent().getClassName());

        // A remembered, correct address and password make the splash log in by itself: it opens
        // MainActivity and fills AppConstants with the server's id and profile.
        login.edit().putBoolean("rem", true).putString("user", email).putString("pass", "secret1").commit();
        Activity splash = splash();
        TestServer.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
        assertEquals(id, AppConstants.userId);
        assertEquals("Splash User", AppConstants.userProfile.getName());

        // The same address with a wrong password: the splash shows an AlertDialog holding that
        // text and starts no screen.
        login.edit().putString("pass", "wrong").commit();
        Activity refused = splash();
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Download New Earning Application!"));
        assertNull(shadowOf(refused).getNextStartedActivity());
    }

    @Test
    public void introShowsItsSlidesAndDoneStoresTheFlagAndOpensLogin() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The button is found by its label; this same object later reads "Done" on the last slide
        // and is clicked to finish.
        Button next = button(intro.getWindow().getDecorView(), "Next");
        assertSlide(slide(intro, CustomSlide.class), R.drawable.intro_wall, "Amazing Wallpapers", "Get amazing wallpapers for your phone");
        next.performClick();
        // Each click moves one slide; idling the main looper lets the pager settle before the next
        // slide's views are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The middle slide is checked only for its title.
        assertEquals("Blouse", ((TextView) slide(intro, CustomSlide2.class).findViewById(R.id.tv_intro_title)).getText().toString());
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSlide(slide(intro, CustomSlide3.class), R.drawable.intro_video, "Amazing Videos", "Watch amazing videos every day");
        assertEquals("Done", next.getText().toString());

        // Done stores appfirst=false, so the splash skips the intro later, and opens
        // LoginActivity.
        next.performClick();
        assertFalse(login.getBoolean("appfirst", true));
        assertEquals(LoginActivity.class.getName(), nextScreen(intro).getComponent().getClassName());
    }

    @Test
    public void registerRefusesEachEmptyOrWrongFieldAndSendsNothing() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each call clicks register with the fields filled so far; the checks run in order name,
        // e-mail (empty, then malformed), password, confirmation (empty, then different), phone,
        // and the field in error must take focus.
        assertRegisterError(register, R.id.et_regis_name, "Enter your name");
        type(register, R.id.et_regis_name, "Reg User");
        assertRegisterError(register, R.id.et_regis_email, "Enter your e-mail");
        type(register, R.id.et_regis_email, "no-at-sign");
        assertRegisterError(register, R.id.et_regis_email, "This e-mail address is invalid");
        type(register, R.id.et_regis_email, uniqueEmail());
        assertRegisterError(register, R.id.et_regis_password, "Enter a password");
        type(register, R.id.et_regis_password, "secret1");
        assertRegisterError(register, R.id.et_regis_cpassword, "Confirm your password");
        type(register, R.id.et_regis_cpassword, "secret2");
        assertRegisterError(register, R.id.et_regis_cpassword, "Passwords do not match");
        type(register, R.id.et_regis_cpassword, "secret1");
        assertRegisterError(register, R.id.et_regis_phone, "Enter your phone number");
        // No dialog appeared at any step, which the test takes to mean that no request was
        // started.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void registerCreatesTheAccountAndRefusesTheSameEmailAgain() throws Exception {
        String email = uniqueEmail();
        // fillRegister submits complete valid data; success finishes the activity with a toast and
        // opens LoginActivity.
        RegisterActivity register = fillRegister(email);
        TestServer.idleUntil(register::isFinishing);
        assertEquals("Registered, please log in", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextScreen(register).getComponent().getClassName());
        // Logging in on the server with the new account shows that it was stored with its
        // password; "success" is "1".
        assertEquals("1", TestServer.answerWithPassword(AppConstants.userLoginUrl + Uri.encode(email), "secret1").getString("success"));

        // The same address a second time leaves the activity open and puts the server's refusal on
        // the e-mail field.
        RegisterActivity again = fillRegister(email);
        EditText emailField = again.findViewById(R.id.et_regis_email);
        TestServer.idleUntil(() -> emailField.getError() != null);
        assertEquals("This e-mail is already registered", emailField.getError().toString());
        assertFalse(again.isFinishing());
    }

    @Test
    public void loginRefusesBadEmailsShowsTheWrongPasswordDialogAndLogsIn() throws Exception {
        String email = uniqueEmail();
        String id = registerOnServer("Login User", email, "secret1");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText emailField = activity.findViewById(R.id.et_email);
        // The e-mail field is checked before any request is made: empty first, then without an @.
        activity.findViewById(R.id.button_login).performClick();
        assertEquals("Cannot be empty", emailField.getError().toString());
        type(activity, R.id.et_email, "no-at-sign");
        activity.findViewById(R.id.button_login).performClick();
        assertEquals("This e-mail address is invalid", emailField.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        type(activity, R.id.et_email, email);
        type(activity, R.id.et_password, "wrong");
        // A wrong password brings the same AlertDialog the splash shows, and nothing is
        // remembered.
        activity.findViewById(R.id.button_login).performClick();
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Download New Earning Application!"));
        assertFalse(login.getBoolean("rem", false));

        type(activity, R.id.et_password, "secret1");
        // The right password finishes the activity, remembers the address, the password and the
        // server's user id, and fills AppConstants before opening MainActivity.
        activity.findViewById(R.id.button_login).performClick();
        TestServer.idleUntil(activity::isFinishing);
        assertTrue(login.getBoolean("rem", false));
        assertEquals(email, login.getString("user", ""));
        assertEquals("secret1", login.getString("pass", ""));
        assertEquals(id, login.getString("uid", ""));
        assertEquals(id, AppConstants.userId);
        assertEquals("Login User", AppConstants.userProfile.getName());
        assertEquals(MainActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
    }

    @Test
    public void profileShowsTheSignedInUserAndOnlyThenOpensTheEditor() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drawer entry 4 opens the profile; with userId empty it shows the not-logged-in text, and
        // the edit menu item only shows a toast.
        MainScreenTest.tapDrawerEntry(main, 4);
        TestServer.idleUntil(() -> main.findViewById(R.id.textView_notlog) != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.textView_notlog).getVisibility());
        assertEquals("Profile", main.getSupportActionBar().getTitle().toString());
        shadowOf(main).clickMenuItem(R.id.item_profile_edit);
        assertEquals("You are not logged in", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        String email = uniqueEmail();
        // Setting the new id is enough to count as signed in; tapping the entry again loads the
        // profile and puts the name in the action bar title.
        AppConstants.userId = registerOnServer("Profile User", email, "secret1");
        MainScreenTest.tapDrawerEntry(main, 4);
        TestServer.idleUntil(() -> "Profile User".equals(main.getSupportActionBar().getTitle()));
        assertEquals("Profile User", text(main, R.id.textView_prof_fname));
        assertEquals(email, text(main, R.id.textView_prof_email));
        assertEquals("5550101", text(main, R.id.textView_prof_mobile));
        // The account was made with a phone but no city or address, so only the phone row shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_prof_phone).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_prof_city).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_prof_address).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.textView_notlog).getVisibility());
        shadowOf(main).clickMenuItem(R.id.item_profile_edit);
        assertEquals(ProfileEditActivity.class.getName(), nextScreen(main).getComponent().getClassName());
    }

    @Test
    public void profileEditRefusesBadInputStoresTheUpdateAndForgetsTheOldPassword() throws Exception {
        String email = uniqueEmail();
        AppConstants.userId = registerOnServer("Edit User", email, "secret1");
        login.edit().putBoolean("rem", true).putString("user", email).putString("pass", "secret1").commit();
        // MainActivity is kept as a controller so it can be paused while the editor runs and
        // resumed afterwards to check that it shows the update.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        MainScreenTest.tapDrawerEntry(main, 4);
        TestServer.idleUntil(() -> "Edit User".equals(main.getSupportActionBar().getTitle()));
        shadowOf(main).clickMenuItem(R.id.item_profile_edit);
        controller.pause();
        // The editor is built from the intent MainActivity started, so it starts the way the app
        // would start it.
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class, nextScreen(main)).setup().get();
        assertEquals("Edit User", text(edit, R.id.editText_profedit_name));
        assertEquals(email, text(edit, R.id.editText_profedit_email));
        assertEquals("5550101", text(edit, R.id.editText_profedit_phone));

        // A blank name, an empty e-mail and mismatched passwords each give a toast and change
        // nothing: the remembered login and the cached profile stay as they were.
        type(edit, R.id.editText_profedit_name, " ");
        edit.findViewById(R.id.button_prof_update).performClick();
        assertEquals("Cannot be empty", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.editText_profedit_name, "Edited User");
        type(edit, R.id.editText_profedit_email, "");
        edit.findViewById(R.id.button_prof_update).performClick();
        assertEquals("E-mail cannot be empty", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.editText_profedit_email, email);
        type(edit, R.id.editText_profedit_password, "secret2");
        type(edit, R.id.editText_profedit_cpassword, "secret3");
        edit.findViewById(R.id.button_prof_update).performClick();
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
        assertTrue(login.getBoolean("rem", false));
        assertEquals("Edit User", AppConstants.userProfile.getName());

        type(edit, R.id.editText_profedit_cpassword, "secret2");
        // City and address hold letters beyond ASCII to check that they reach the server intact.
        type(edit, R.id.editText_profedit_city, "Tromsø");
        type(edit, R.id.editText_profedit_address, "नई दिल्ली");
        edit.findViewById(R.id.button_prof_update).performClick();
        TestServer.idleUntil(edit::isFinishing);
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast());
        assertEquals("Edited User", AppConstants.userProfile.getName());
        assertEquals("Tromsø", AppConstants.userProfile.getCity());
        // A successful update with a new password clears "rem", so the old remembered password is
        // no longer used; the server now takes secret2.
        assertFalse(login.getBoolean("rem", true));
        assertEquals(AppConstants.userId, TestServer.answerWithPassword(AppConstants.userLoginUrl + Uri.encode(email), "secret2")
                .optString("user_id"));

        // After resuming, MainActivity shows the edited name and the now filled city row.
        controller.resume();
        assertEquals("Edited User", text(main, R.id.textView_prof_fname));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_prof_city).getVisibility());
        // Clearing the cached profile makes the next tap fetch it from the server, which shows
        // that the stored address came back unchanged.
        AppConstants.userProfile = null;
        MainScreenTest.tapDrawerEntry(main, 4);
        TestServer.idleUntil(() -> AppConstants.userProfile != null && main.findViewById(R.id.textView_prof_address) != null
                && "नई दिल्ली".equals(text(main, R.id.textView_prof_address)));
        assertEquals("Edited User", main.getSupportActionBar().getTitle().toString());
        assertEquals("Tromsø", text(main, R.id.textView_prof_city));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_prof_address).getVisibility());

        // a second edit of another field keeps the letters beyond ASCII on the server
        shadowOf(main).clickMenuItem(R.id.item_profile_edit);
        ProfileEditActivity again = Robolectric.buildActivity(ProfileEditActivity.class, nextScreen(main)).setup().get();
        assertEquals("Tromsø", text(again, R.id.editText_profedit_city));
        assertEquals("नई दिल्ली", text(again, R.id.editText_profedit_address));
        type(again, R.id.editText_profedit_phone, "5550199");
        again.findViewById(R.id.button_prof_update).performClick();
        TestServer.idleUntil(again::isFinishing);
        // Reads the stored record straight from the server: the phone has changed, and the
        // non-ASCII fields survived a second save.
        JSONObject stored = TestServer.answer(AppConstants.userProfileUrl + AppConstants.userId).getJSONObject(0);
        assertEquals("5550199", stored.getString("phone"));
        assertEquals("Tromsø", stored.getString("city"));
        assertEquals("नई दिल्ली", stored.getString("address"));
    }

    @Test
    public void aRequestThatFailsOrAnswersNoJsonGivesNullNotTheLastAnswer() throws Exception {
        String id = registerOnServer("Json User", uniqueEmail(), "secret1");
        List<NameValuePair> none = new ArrayList<>();
        // A good answer parses into an object whose "FUNDRIVE_APP" array holds the profile.
        assertEquals("Json User", JsonParser.makeHttpRequest(AppConstants.userProfileUrl + id, "GET", none)
                .getJSONArray("FUNDRIVE_APP").getJSONObject(0).getString("name"));
        // nothing listens on port 1; a picture is no JSON
        assertNull(JsonParser.makeHttpRequest("http://127.0.0.1:1/app/user_profile_api.php?id=" + id, "GET", none));
        // Both a refused connection and a PNG answer must give null rather than the object parsed
        // just before.
        assertNull(JsonParser.makeHttpRequest(System.getProperty("app.base.url") + "images/wall01.png", "GET", none));
    }

    @Test
    public void profileLoadEndingAfterTheUserLeftShowsNothing() throws Exception {
        AppConstants.userId = "999999"; // remembered, but the server has no such account
        // The profile fragment is put in directly and the activity is torn down at once, so its
        // load of an unknown account ends with no screen left.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_nav, new FragmentProfile()).commitNow();
        controller.pause().stop().destroy();
        // Waits for the background work, then drains the main looper; the late result must not
        // have shown a toast.
        TestServer.awaitTasks();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }

    /**
     * nanoTime makes each address unique within the run, so registrations from different tests
     * never clash.
     */
    private static String uniqueEmail() {
        return "user" + System.nanoTime() + "@example.com";
    }

    /** Makes an account on the server (phone 5550101) and returns its id. */
    private static String registerOnServer(String name, String email, String password) throws Exception {
        // Name and e-mail are URL-encoded (for example "Splash User" becomes "Splash%20User"); the
        // password goes separately through answerWithPassword.
        return TestServer.answerWithPassword(AppConstants.userRegisterUrl + Uri.encode(name) + "&email=" + Uri.encode(email)
                + "&phone=5550101", password).getString("user_id");
    }

    /**
     * Builds the splash and moves the main looper's clock on by 3 seconds, so steps the splash
     * posts with a delay up to that run.
     */
    private static Activity splash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    /**
     * getNextStartedActivity returns and removes the latest recorded start, so each call uses one
     * up; it gives null when nothing was started.
     */
    private static Intent nextScreen(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Fills all five fields with valid data (password and confirmation equal) and submits; the
     * caller waits for the outcome.
     */
    private RegisterActivity fillRegister(String email) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.et_regis_name, "New User");
        type(register, R.id.et_regis_email, email);
        type(register, R.id.et_regis_password, "secret1");
        type(register, R.id.et_regis_cpassword, "secret1");
        type(register, R.id.et_regis_phone, "5550102");
        register.findViewById(R.id.button_register).performClick();
        return register;
    }

    /**
     * Clicks register, then the named field must carry exactly this error and hold the focus.
     */
    private static void assertRegisterError(RegisterActivity register, int field, String error) {
        register.findViewById(R.id.button_register).performClick();
        assertEquals(error, ((EditText) register.findViewById(field)).getError().toString());
        assertTrue(register.findViewById(field).hasFocus());
    }

    /**
     * The picture is waited for because it may be set after the slide appears; the bitmap's source
     * resource id tells which drawable was loaded.
     */
    private static void assertSlide(View slide, int picture, String title, String description) throws Exception {
        ImageView image = slide.findViewById(R.id.iv_intro);
        TestServer.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable
                && shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId() == picture);
        assertEquals(title, ((TextView) slide.findViewById(R.id.tv_intro_title)).getText().toString());
        assertEquals(description, ((TextView) slide.findViewById(R.id.tv_intro_desc)).getText().toString());
    }

    /**
     * Returns the view of the first fragment of the given class, or null if the pager has not
     * created that slide.
     */
    private static View slide(IntroActivity intro, Class<?> slideClass) {
        for (android.support.v4.app.Fragment fragment : intro.getSupportFragmentManager().getFragments()) {
            if (slideClass.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search, the view itself first, then its children in order; the first match wins,
     * and contentEquals compares the label with the button's CharSequence text.
     */
    private static Button button(View view, String label) {
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Joins the text of every TextView under the view, depth first, each followed by a newline;
     * used with contains to find a message anywhere in a dialog.
     */
    private static String texts(View view) {
        StringBuilder all = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
