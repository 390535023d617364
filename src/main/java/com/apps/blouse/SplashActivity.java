/*
 * Shows a full-screen splash for three seconds, then routes the user according to values kept in
 * the "login" preferences. With remember-me set and a network available, it signs in again in the
 * background through LoginTask. Otherwise it opens the login screen, or the intro screen on a
 * first run. The stored user id is copied into AppConstants before the delay, and a successful
 * login overwrites it and fills the profile and signed-in flag in AppConstants before MainActivity
 * opens. A failed login leaves the splash open under a dialog that cannot be cancelled.
 */
package com.apps.blouse;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.apps.model.UserProfile;
import com.apps.utils.AppConstants;
import com.apps.utils.AppHelper;
import com.apps.utils.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    AppHelper styleHelper;
    ProgressBar progressBar;

    /**
     * These defaults are replaced in onCreate; firstRun reads true when the "appfirst" key was
     * never written.
     */
    Boolean rememberMe = false;
    String username = "";
    String password = "";

    Boolean firstRun = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        styleHelper = new AppHelper(this);
        styleHelper.applyStatusBarStyle(getWindow(), null);
        setFullScreen();

        progressBar = (ProgressBar) findViewById(R.id.progressbar_login);
        prefs = getSharedPreferences("login", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        firstRun = prefs.getBoolean("appfirst",true);

        rememberMe = prefs.getBoolean("rem", false);
        username = prefs.getString("user", "");
        password = prefs.getString("pass", "");
        AppConstants.userId = prefs.getString("uid", "");

        // The Handler is created on the main thread, so the delayed Runnable also runs there and
        // can start activities and the AsyncTask directly.
        Handler splashHandler = new Handler();

        splashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Three outcomes: remembered credentials with a connection log in again;
                // remembered credentials without one show a toast and go to the login screen; no
                // remembered credentials open IntroActivity on a first run and LoginActivity after
                // that.
                if (rememberMe) {
                    if (styleHelper.isNetworkAvailable()) {
                        Log.e("username::", username);
                        new LoginTask().execute(username, password);
                    } else {
                        Toast.makeText(SplashActivity.this, getResources().getString(R.string.net_not_conn), Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(SplashActivity.this, LoginActivity.class);
                        startActivity(i);
                        finish();
                    }
                } else {

                    Intent i;
                    if(firstRun){
                        i = new Intent(SplashActivity.this, IntroActivity.class);
                    }else{
                        i = new Intent(SplashActivity.this, LoginActivity.class);
                    }
                    startActivity(i);
                    // Finishing keeps Back from returning to the splash.
                    finish();
                }
            }
        }, 3000);
    }

    /**
     * Below Jelly Bean (API 16) the window flag hides the status bar; from API 16 on, the system
     * UI visibility flag on the decor view does it.
     */
    void setFullScreen() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    class LoginTask extends AsyncTask<String, Void, String> {

        String status = "";
        String message = "";

        @Override
        protected void onPreExecute() {
            // The spinner is shown on the main thread before the request and hidden again in
            // onPostExecute, whatever the result.
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... credentials) {

            // Starts as failure, so only a parsed response whose success value is not "0" yields
            // "1".
            String result = "0";

            String username = credentials[0];
            String password = credentials[1];

            // the password goes in the POST body, out of the URL
            String requestUrl = AppConstants.userLoginUrl + Uri.encode(username);
            List<NameValuePair> form = new ArrayList<>();
            form.add(new BasicNameValuePair("password", password));
            JSONObject jsonObject;

            try {
                jsonObject = JsonParser.makeHttpRequest(requestUrl, "POST", form);
                JSONArray array = jsonObject.getJSONArray("FUNDRIVE_APP");
                // Only the first object of the response array is read; an empty array or a missing
                // key throws JSONException and ends as "0".
                JSONObject c = array.getJSONObject(0);

                status = c.getString("success");

                if (status.equals("0")) {
                    message = c.getString("msg");
                    result = "0";
                } else {
                    // Any success value other than "0" counts as signed in. The user id and name
                    // from the response replace the values loaded from preferences, and the other
                    // profile fields are left empty.
                    AppConstants.userId = c.getString("user_id");
                    AppConstants.userProfile = new UserProfile(AppConstants.userId, c.getString("name"), "", "", "", "");
                    result = "1";
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
                result = "0";
            } catch (Exception e1) {
                e1.printStackTrace();
                result = "0";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);

            if (result.equals("1")) {
                AppConstants.isSignedIn = true;
                Toast.makeText(SplashActivity.this, getResources().getString(R.string.login_success), Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                // CLEAR_TOP closes any activities above an existing MainActivity in the task, and
                // finish removes the splash from the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else if (result.equals("0")) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SplashActivity.this);

                // set title
                alertDialogBuilder.setTitle("Download New Earning Application!");

                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setMessage("Download New Earning App and Earn Fast Paytm cash.");
                alertDialogBuilder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The market: scheme needs a store app. When no activity handles it,
                            // ActivityNotFoundException switches to the web address of the same
                            // listing.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.apps.blouse2")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.apps.blouse2")));
                        }
                    }
                });

                alertDialogBuilder.show();


            }

        }
    }
}
