/*
 * Sign-up screen: validateForm checks five fields in a fixed order. If the network is up,
 * RegisterTask sends the name, email and phone in the URL query and the password in the POST body.
 * The reply's first "FUNDRIVE_APP" element supplies "msg" and "success". handleResult maps these
 * to an email-field error, a toast, or, on success, a move to LoginActivity. The confirm-password
 * field is only compared and never sent, and the login link simply closes this screen.
 */
package com.apps.blouse;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.utils.AppConstants;
import com.apps.utils.AppHelper;
import com.apps.utils.JsonParser;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends AppCompatActivity {

    AppCompatEditText nameField, emailField, passwordField, confirmPasswordField, phoneField;
    Button registerButton;
    TextView loginLink;

    AppHelper activityHelper;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // initiate the helper
        activityHelper = new AppHelper(this);
        activityHelper.applyStatusBarStyle(getWindow(), null);
        activityHelper.applyRtlLayout(getWindow());

        // setup progress dialog
        progressDialog = new ProgressDialog(RegisterActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // Not cancelable, so the user cannot dismiss it while the request runs; handleResult
        // dismisses it.
        progressDialog.setCancelable(false);

        // find views
        nameField = (AppCompatEditText) findViewById(R.id.et_regis_name);
        emailField = (AppCompatEditText) findViewById(R.id.et_regis_email);
        passwordField = (AppCompatEditText) findViewById(R.id.et_regis_password);
        confirmPasswordField = (AppCompatEditText) findViewById(R.id.et_regis_cpassword);
        phoneField = (AppCompatEditText) findViewById(R.id.et_regis_phone);
        registerButton = (Button) findViewById(R.id.button_register);
        loginLink = (TextView) findViewById(R.id.tv_login_regis);


        // listen for clicks on the link
        loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close the register activity
                finish();
            }
        });

        // listen for clicks on the buttons
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (validateForm()) {
                    // if network is available
                    if (activityHelper.isNetworkAvailable()) {

                        RegisterTask registerTask = new RegisterTask();
                        // The order is name, email, password, phone, and it must match the indices
                        // read in sendRegistration; the texts are passed untrimmed.
                        registerTask.execute(
                                nameField.getText().toString(),
                                emailField.getText().toString(),
                                passwordField.getText().toString(),
                                phoneField.getText().toString()
                        );

                    } else {
                        Toast.makeText(RegisterActivity.this, getResources().getString(R.string.net_not_conn), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Stops at the first failing check, in this order: name, empty email, email format, empty
     * password, empty confirmation, mismatch, empty phone. Only that field gets an error and
     * focus. Emptiness is tested on trimmed text but the match on raw text, so "abc " and "abc"
     * are rejected as different.
     */
    private Boolean validateForm() {
        Boolean valid = true;
        //  check if name is empty
        if (nameField.getText().toString().trim().isEmpty()) {
            nameField.setError(getResources().getString(R.string.enter_name));
            nameField.requestFocus();
            valid = false;
        } else if (emailField.getText().toString().trim().isEmpty()) { // check email
            emailField.setError(getResources().getString(R.string.enter_email));
            emailField.requestFocus();
            valid = false;
        } else if (!isValidEmail(emailField.getText().toString().trim())) {
            emailField.setError(getString(R.string.error_invalid_email));
            emailField.requestFocus();
            valid = false;
        } else if (passwordField.getText().toString().trim().isEmpty()) {
            passwordField.setError(getResources().getString(R.string.enter_password));
            passwordField.requestFocus();
            valid = false;
        } else if (confirmPasswordField.getText().toString().trim().isEmpty()) {
            confirmPasswordField.setError(getResources().getString(R.string.enter_cpassword));
            confirmPasswordField.requestFocus();
            valid = false;
        } else if (!passwordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
            confirmPasswordField.setError(getResources().getString(R.string.pass_nomatch));
            confirmPasswordField.requestFocus();
            valid = false;
        } else if (phoneField.getText().toString().trim().isEmpty()) {
            phoneField.setError(getResources().getString(R.string.enter_phone));
            phoneField.requestFocus();
            valid = false;
        }

        return valid;
    }

    /**
     * Only looks for "@", so "a@" passes and "ab.com" fails. Stricter checks fall to the server,
     * whose "Invalid email format" reply handleResult maps back to this field.
     */
    private boolean isValidEmail(String email) {
        return email.contains("@");
    }

    /**
     * A space becomes "%20" rather than "+", e.g. "Ann Lee" gives "Ann%20Lee". The catch is only
     * reachable if UTF-8 were unsupported, and every Java platform must support it.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    // sends a registration request and displays the response
    private class RegisterTask extends AsyncTask<String, String, String> {

        /**
         * Filled on the background thread by sendRegistration and read on the main thread in
         * handleResult.
         */
        String message = "", successCode = "";

        @Override
        protected String doInBackground(String... values) {
            return sendRegistration(values);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        @Override
        protected void onPreExecute() {
            // A failure to show the dialog is printed and ignored, so the request still starts.
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }

        // sends the request
        protected String sendRegistration(String... values) {
            // values must hold at least four entries, as passed by the register button.
            // userRegisterUrl must end with the name key and "=", because the encoded name is
            // appended directly.
            String _result = "0";
            // get passed values
            String name = values[0];
            String email = values[1];
            String password = values[2];
            String phone = values[3];

            // the url; the password goes in the POST body, out of the URL
            String url = AppConstants.userRegisterUrl + encodeParam(name) + "&email=" + encodeParam(email)
                    + "&phone=" + encodeParam(phone);
            List<NameValuePair> form = new ArrayList<>();
            // The password does not go through encodeParam; it is added as a form field for the
            // request body.
            form.add(new BasicNameValuePair("password", password));

            try {
                // grab data from the JSON in RESPONSE
                JSONObject reader = JsonParser.makeHttpRequest(url, "POST", form);
                // Expects an object whose "FUNDRIVE_APP" array has a first element with "msg" and
                // "success". A missing key or an empty array throws JSONException, and any other
                // failure lands in the second catch; both leave the result at "0".
                JSONArray jarray = reader.getJSONArray("FUNDRIVE_APP");
                JSONObject result = jarray.getJSONObject(0);
                // store the values
                message = result.getString("msg");
                successCode = result.getString("success");

                // "1" records that the reply was read, not that registration succeeded.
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
            progressDialog.dismiss();
            // The message checks come before the success code, so a msg containing "already" sets
            // the email error even if success were "1". The "already" test is a plain,
            // case-sensitive substring match.
            if (!result.equals("0")) {

                if (message.contains("already")) {
                    emailField.setError(getResources().getString(R.string.email_already_regis));
                    emailField.requestFocus();
                } else if (message.contains("Invalid email format")) {

                    emailField.setError(getResources().getString(R.string.error_invalid_email));
                    emailField.requestFocus();
                } else if (!successCode.equals("1")) {
                    Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(RegisterActivity.this, getString(R.string.register_success), Toast.LENGTH_SHORT).show();
                    // open the LoginActivity
                    Intent loginIntent = new Intent(RegisterActivity.this, LoginActivity.class);
                    // With CLEAR_TOP, an existing LoginActivity in the task is brought forward and
                    // the screens above it are removed, instead of stacking a second login screen.
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // load the login activity now
                    startActivity(loginIntent);
                    finish();


                }
            } else {
                // "0" means no readable reply and is shown as a generic server error.
                Toast.makeText(RegisterActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(result);
        }
    }// class


}
