/*
 * Lets the signed-in user change the profile held in the shared AppConstants.userProfile and sends
 * the change to the server. onCreate fills the fields from that profile, loads a banner and an
 * interstitial ad, and wires the update button to run validateForm, then a network check, then
 * readInputs. readInputs copies the field text into string fields, which ProfileUpdateTask reads
 * on its background thread. The task posts the values and parses the reply, and handleResult on
 * the main thread copies the fields back into the shared profile and sets
 * AppConstants.profileUpdated before closing the screen. The password travels in the POST body and
 * is never stored in the profile.
 */
package com.apps.blouse;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.apps.utils.AppConstants;
import com.apps.utils.AppHelper;
import com.apps.utils.JsonParser;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ProfileEditActivity extends AppCompatActivity {

    // for Google AdMob
    private InterstitialAd interstitialAd;
    // helper class object
    AppHelper activityHelper;

    JsonParser apiClient;
    /**
     * Shown by ProfileUpdateTask before the request and dismissed in handleResult; it is not
     * cancelable, so the form stays blocked for the whole request.
     */
    ProgressDialog progressDialog;

    // toolbar
    Toolbar toolbar;

    // views
    private EditText nameField, emailField, phoneField, passwordField;
    private EditText confirmPasswordField, cityField, addressField;
    private AppCompatButton updateButton;

    // strings
    private String fullName, emailAddress, phoneNumber;
    /**
     * Filled by readInputs from the raw, untrimmed field text; ProfileUpdateTask sends all of
     * these, and saveProfile stores all of them except the password.
     */
    private String password = "", city, address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);

        // initialize the helper
        activityHelper = new AppHelper(this);
        activityHelper.applyRtlLayout(getWindow());

        // set up the ad view
        AdView adView = (AdView) findViewById(R.id.adView_profedit);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // setup progress dialog
        progressDialog = new ProgressDialog(ProfileEditActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        apiClient = new JsonParser(this);
        // configure the toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar_proedit);
        toolbar.setTitle(getResources().getString(R.string.profile_edit));
        setSupportActionBar(toolbar);
        // The up arrow arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activityHelper.applyStatusBarStyle(getWindow(), toolbar);

        // find views
        updateButton = (AppCompatButton) findViewById(R.id.button_prof_update);
        nameField = (EditText) findViewById(R.id.editText_profedit_name);
        emailField = (EditText) findViewById(R.id.editText_profedit_email);
        phoneField = (EditText) findViewById(R.id.editText_profedit_phone);
        passwordField = (EditText) findViewById(R.id.editText_profedit_password);
        confirmPasswordField = (EditText) findViewById(R.id.editText_profedit_cpassword);
        cityField = (EditText) findViewById(R.id.editText_profedit_city);
        addressField = (EditText) findViewById(R.id.editText_profedit_address);

        // display the stored user details in the fields
        loadProfile();


        // start load the ad
        AdRequest adRequest1 = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intertestial_id9));

        // Shows the interstitial as soon as it finishes loading, so it appears over the form
        // without any user action.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                interstitialAd.show();


            }
        });
        interstitialAd.loadAd(adRequest1);

        // listen for clicks on the update button
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs before the network check, so field errors still show when
                // offline.
                if (validateForm()) {
                    // proceed only if network is available
                    if (activityHelper.isNetworkAvailable()) {
                        // readInputs must run before execute(), because doInBackground takes its
                        // values only from these fields and not from execute arguments.
                        readInputs();
                        // update
                        new ProfileUpdateTask().execute();
                    } else {
                        Toast.makeText(ProfileEditActivity.this, getResources().getString(R.string.net_not_conn), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home behaves like Back; the switch then falls through to the superclass result instead
        // of returning true.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks stop at the first failure, in this order: empty name, empty email, password mismatch,
     * so only one field gets an error at a time. Two blank password fields compare equal (""
     * equals ""), so the form passes with no new password. The comparison trims both sides, so "
     * abc" and "abc" match, while readInputs keeps the untrimmed " abc".
     */
    private Boolean validateForm() {
        Boolean valid = true;
        // reset
        nameField.setError(null);
        emailField.setError(null);
        confirmPasswordField.setError(null);
        // check
        if (nameField.getText().toString().trim().isEmpty()) {
            Toast.makeText(ProfileEditActivity.this, getResources().getString(R.string.cannot_empty), Toast.LENGTH_SHORT).show();
            nameField.setError(getString(R.string.cannot_empty));
            nameField.requestFocus();
            valid = false;
        } else if (emailField.getText().toString().trim().isEmpty()) {
            Toast.makeText(ProfileEditActivity.this, getResources().getString(R.string.email_empty), Toast.LENGTH_SHORT).show();
            emailField.setError(getString(R.string.cannot_empty));
            emailField.requestFocus();
            valid = false;
        } else if (!passwordField.getText().toString().trim().equals(confirmPasswordField.getText().toString().trim())) {
            Toast.makeText(ProfileEditActivity.this, getResources().getString(R.string.pass_nomatch), Toast.LENGTH_SHORT).show();
            confirmPasswordField.setError(getString(R.string.pass_nomatch));
            confirmPasswordField.requestFocus();
            valid = false;
        }
        return valid;
    }

    /**
     * Copies the text without trimming; it runs once before the request and again in handleResult.
     */
    private void readInputs() {
        fullName = nameField.getText().toString();
        emailAddress = emailField.getText().toString();
        phoneNumber = phoneField.getText().toString();
        password = passwordField.getText().toString();
        city = cityField.getText().toString();
        address = addressField.getText().toString();

        // clear remember-me flag
        if (!password.equals("")) {
            activityHelper.setRememberMe(false);
        }
    }

    /**
     * Writes into the shared profile object, so other screens reading AppConstants.userProfile see
     * the new values; it is called only after the server reports success.
     */
    private void saveProfile() {
        AppConstants.userProfile.setName(fullName);
        AppConstants.userProfile.setEmail(emailAddress);
        AppConstants.userProfile.setPhone(phoneNumber);
        AppConstants.userProfile.setAddress(address);
        AppConstants.userProfile.setCity(city);
    }

    /**
     * URLEncoder does form encoding, which turns a space into "+". Replacing "+" with "%20" gives
     * query-style encoding, e.g. "New York" becomes "New+York" and then "New%20York". A literal
     * "+" in the input is already "%2B" by then, so it is left alone. UTF-8 is a charset every
     * Java platform must support, so the catch is not reached in practice.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * The password fields are not filled here, so they start empty and an unchanged form sends an
     * empty password.
     */
    public void loadProfile() {
        // display the stored user details in the fields
        nameField.setText(AppConstants.userProfile.getName());
        phoneField.setText(AppConstants.userProfile.getPhone());
        emailField.setText(AppConstants.userProfile.getEmail());
        cityField.setText(AppConstants.userProfile.getCity());
        addressField.setText(AppConstants.userProfile.getAddress());
    }

    // Http request for account update
    class ProfileUpdateTask extends AsyncTask<String, String, String> {

        /**
         * Written by sendUpdate on the background thread and read by handleResult after
         * onPostExecute; a successCode of "1" is the only value treated as success.
         */
        String successCode = "", message = "";

        /**
         * The varargs are empty because execute() is called with no arguments; all data come from
         * the activity's fields.
         */
        @Override
        protected String doInBackground(String... aurl) {
            return sendUpdate(aurl);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }


        // send the request
        protected String sendUpdate(String... aurl) {
            // "1" only means a reply was parsed with both keys present; whether the update itself
            // worked is carried in successCode.
            String _result = "0";

            // the url; the password goes in the POST body, out of the URL
            String url = AppConstants.userProfileUpdateUrl + AppConstants.userId + "&name=" + encodeParam(fullName)
                    + "&email=" + encodeParam(emailAddress)
                    + "&phone=" + encodeParam(phoneNumber)
                    + "&city=" + encodeParam(city) + "&address=" + encodeParam(address);
            // The password is sent as a form field named "password" in the request body.
            List<NameValuePair> form = new ArrayList<>();
            form.add(new BasicNameValuePair("password", password));

            try {
                // grab data from the JSON in RESPONSE
                JSONObject reader = JsonParser.makeHttpRequest(url, "POST", form);
                // The reply must be an object with an array under "FUNDRIVE_APP" whose first
                // element holds "success" and "msg". A missing key or an empty array throws
                // JSONException, and the result stays "0". Any other exception, including one from
                // a failed request, is caught by the second handler with the same effect.
                JSONArray jarray = reader.getJSONArray("FUNDRIVE_APP");
                JSONObject result = jarray.getJSONObject(0);
                // store the values
                successCode = result.getString("success");
                message = result.getString("msg");
                _result = "1";
            } catch (JSONException e) {
                e.printStackTrace();
                _result = "0";
            } catch (Exception e) {
                e.printStackTrace();
                _result = "0";
            }
            return _result;
        }

        // handle the result
        protected void handleResult(String result) {
            // Dismissed first so the dialog closes on every outcome. readInputs then rereads the
            // form, so saveProfile stores what is on screen now, and it turns remember-me off
            // again if a password is present.
            progressDialog.dismiss();
            // read the textfields again
            readInputs();
            // There are three outcomes. A parsed reply with success "1" saves the profile and
            // closes the screen. A parsed reply with any other success value shows the
            // email-already-registered message, whatever msg says. An unparsed reply shows the
            // generic failure toast.
            if (result.equals("1")) {
                // The success toast is shown after finish() and still appears, because a toast is
                // not part of the activity's window.
                if (successCode.equals("1")) {
                    // store the new details
                    saveProfile();
                    // set loggedin
                    AppConstants.profileUpdated = true;
                    // close
                    finish();
                    // notify success
                    Toast.makeText(ProfileEditActivity.this, getResources().getString(R.string.update_prof_succ), Toast.LENGTH_SHORT).show();
                } else {

                    Toast.makeText(ProfileEditActivity.this, getResources().getString(R.string.email_already_regis), Toast.LENGTH_SHORT).show();
                }
            } else if (result.equals("0")) {
                Toast.makeText(ProfileEditActivity.this, getResources().getString(R.string.update_prof_not_succ), Toast.LENGTH_SHORT).show();
            }
        }


    }// class
}
