/*
 * Collects an email and password, checks them locally, and on success runs a background POST that
 * signs the user in. attemptLogin is the gate for LoginTask, and both the button and the keyboard
 * action reach it. The task's doInBackground parses the reply into success, msg and the shared
 * AppConstants user fields. onPostExecute then reads those back on the UI thread and takes one of
 * three paths: show a store-link dialog, save the credentials and move on, or report a server
 * error. The "login" preferences editor created in onCreate is written to only after an accepted
 * sign-in.
 */
package com.apps.blouse;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.model.UserProfile;
import com.apps.utils.AppConstants;
import com.apps.utils.AppHelper;
import com.apps.utils.JsonParser;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends AppCompatActivity {

    // UI references.
    AppCompatEditText emailInput, passwordInput;
    /**
     * Non-cancelable, so the back key cannot dismiss it while the request is running; it is shown
     * in onPreExecute and dismissed in onPostExecute.
     */
    ProgressDialog progressDialog;
    /**
     * Holds the running task and is reset to null when it completes or is cancelled.
     */
    LoginTask loginTask;
    AppHelper statusBarHelper;

    // Launched from
    private String launchedFrom = "";

    // Remember Me
    private Boolean rememberMe = true;
    /**
     * Private "login" preferences file where the email, password, flag "rem" and user id are
     * stored after an accepted sign-in.
     */
    SharedPreferences prefs;
    /**
     * Editor obtained once in onCreate and reused; nothing is written until commit is called.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Filled from the input fields only when rememberMe is set, at the moment the task completes.
     */
    String savedEmail = "", savedPassword = "";
    Button loginButton, skipButton;
    TextView signupText;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        statusBarHelper = new AppHelper(this);
        statusBarHelper.applyRtlLayout(getWindow());
        // Window styling runs before any view lookups, so it does not depend on the layout's
        // widgets.
        statusBarHelper.applyStatusBarStyle(getWindow(), null);

        // Remember Me
        prefs = getSharedPreferences("login", MODE_PRIVATE);
        // The editor is created here, and onPostExecute relies on it not being null.
        prefsEditor = prefs.edit();

        // Initialize progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);

        // Get reference of views
        loginButton = (Button) findViewById(R.id.button_login);
        skipButton = (Button) findViewById(R.id.button_skip);
        emailInput = (AppCompatEditText) findViewById(R.id.et_email);
        passwordInput = (AppCompatEditText) findViewById(R.id.et_password);
        signupText = (TextView) findViewById(R.id.tv_signup);

        // Signup activity
        signupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login screen is not finished here, so pressing back from registration
                // returns to it.
                Intent regIntent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(regIntent);
            }
        });

        // Set up the login form.
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction (TextView textView, int id, KeyEvent keyEvent) {
                // R.id.login is the keyboard's custom action id and IME_NULL covers a hardware
                // Enter key; returning true consumes the event so no other handler acts on it.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                attemptLogin();
            }
        });
    }

    /**
     * Attempts to sign in with the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin ()
    {
        // Reset errors.
        emailInput.setError(null);
        // Clearing errors first keeps messages from a previous attempt from staying next to fields
        // that are now valid.
        passwordInput.setError(null);

        // Store values at the time of the login attempt.
        String email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();

        boolean cancel = false;
        // The last check to fail sets focusView, and the email check runs after the password
        // check, so when both fail the email field gets focus.
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            // This is reached only for a non-empty password, so an empty password is not flagged
            // and is sent as entered.
            passwordInput.setError(getString(R.string.error_password_sort));
            focusView = passwordInput;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            emailInput.setError(getString(R.string.cannot_empty));
            focusView = emailInput;
            cancel = true;
        } else if (!isEmailValid(email)) {
            emailInput.setError(getString(R.string.error_invalid_email));
            focusView = emailInput;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first form field with an error.
            focusView.requestFocus();
        } else {
            loginTask = new LoginTask(AppConstants.userLoginUrl + Uri.encode(email), password);
            loginTask.execute((Void) null);
        }
    }

    private boolean isEmailValid (String email)
    {
        // The only rule is that an "@" appears, so "a@" passes and "user.example" fails.
        return email.contains("@");
    }

    private boolean isPasswordValid (String password)
    {
        return password.length() > 0;
    }

    /**
     * Inner class that reads and writes the activity's fields (progressDialog, loginTask, the
     * inputs and the prefs editor) from its UI-thread callbacks.
     */
    public class LoginTask extends AsyncTask<Void, Void, Boolean> {

        private final String url;
        // sent in the POST body, out of the URL
        private final String password;
        /**
         * Written on the worker thread and read in onPostExecute; AsyncTask makes the values from
         * doInBackground visible to onPostExecute.
         */
        private String success = "", msg = "";

        LoginTask(String url, String password)
        {
            this.url = url;
            this.password = password;
        }

        @Override
        protected void onPreExecute ()
        {
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground (Void... params)
        {
            List<NameValuePair> form = new ArrayList<>();
            form.add(new BasicNameValuePair("password", password));

            try {
                // The reply must look like {"FUNDRIVE_APP":[{...}]}, and only the first element is
                // read; a missing key or an empty array throws JSONException and the task returns
                // false.
                JSONObject jObj = JsonParser.makeHttpRequest(url, "POST", form);
                JSONArray jsonArray = jObj.getJSONArray("FUNDRIVE_APP");
                JSONObject obj = jsonArray.getJSONObject(0);

                success = obj.getString("success");

                // "0" means the server rejected the login and supplies msg; any other value, not
                // only "1", is treated as accepted.
                if (success.equals("0")) {
                    msg = obj.getString("msg");
                } else {
                    // The global user id and profile are set here, before onPostExecute stores the
                    // id in preferences.
                    AppConstants.userId = obj.getString("user_id");
                    String userName = obj.getString("name");
                    AppConstants.userProfile = new UserProfile(AppConstants.userId, userName, "", "", "", "");
                }

                // True means the reply was parsed, not that the login was accepted; onPostExecute
                // tells the two apart through success.
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute (Boolean status)
        {
            loginTask = null;
            progressDialog.dismiss();

            if (status) {
                // On a rejected login, a dialog offering another app's store listing is shown
                // instead of the form errors.
                if (success.equals("0")) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);

                    // Put the message and title in it
                    builder.setTitle("Download New Earning Application!");
                    // The dialog is not cancelable, so the Download button is the only way to
                    // close it.
                    builder.setCancelable(false);
                    builder.setMessage("Download New Earning App and Earn Fast Paytm cash.");

                    builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick (DialogInterface dialog, int which)
                        {
                            Uri uri;
                            Intent intent;

                            // The market: URI opens the store app; if no activity handles it, the
                            // web URL is opened instead.
                            try {
                                uri = Uri.parse("market://details?id=" + "com.apps.blouse2");
                                intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            } catch (ActivityNotFoundException anfe) {
                                uri = Uri.parse("http://play.google.com/store/apps/details?id=" + "com.apps.blouse2");
                                intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                        }
                    });

                    builder.show();
                } else {
                    // The email and password are read from the fields when the task finishes, not
                    // the values captured in attemptLogin.
                    if (rememberMe) {
                        savedEmail = emailInput.getText().toString();
                        savedPassword = passwordInput.getText().toString();

                        prefsEditor.putBoolean("rem", true);
                        prefsEditor.putString("user", savedEmail);
                        prefsEditor.putString("pass", savedPassword);

                        // Save User ID
                        prefsEditor.putString("uid", AppConstants.userId);

                        // commit writes synchronously on the UI thread, so the credentials are
                        // saved before this screen finishes.
                        prefsEditor.commit();
                    }

                    AppConstants.isSignedIn = true;
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_success), Toast.LENGTH_SHORT).show();

                    // "app" sets the refresh flag and returns to the caller; otherwise
                    // MainActivity is started with CLEAR_TOP and SINGLE_TOP, which reuses an
                    // existing instance and clears the activities above it.
                    if (launchedFrom.equals("app")) {
                        AppConstants.isRefreshing = true;
                        finish();
                    } else {
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    }

                    finish();
                }

            } else {
                Toast.makeText(LoginActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled ()
        {
            // Cancellation skips onPostExecute, so the reference is cleared here as well.
            loginTask = null;
        }
    }
}
