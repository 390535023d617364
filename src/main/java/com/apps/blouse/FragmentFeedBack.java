/*
 * A feedback form that sends a name, an email and a message from three text fields to a server as
 * URL query parameters. Each time its view is created it also rewrites the "idName" int in the
 * "MY_PREFS_NAME" preferences, which FragmentHome shows as its coin count. On a tap, the click
 * handler checks the network and the form, starts SubmitFeedbackTask, then opens MainActivity and
 * finishes the current activity without waiting for the reply. The task reads the field texts on
 * the UI thread, does the request and the JSON parse in the background, and reports the outcome
 * with a toast.
 */
package com.apps.blouse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.apps.utils.AppConstants;
import com.apps.utils.AppHelper;
import com.apps.utils.JsonParser;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentFeedBack extends Fragment {

    /**
     * Not cancelable; shown in the task's onPreExecute and dismissed either in onFeedbackResult or
     * in onDestroyView, whichever comes first.
     */
    ProgressDialog progressDialog;
    AppHelper connection;
    AppCompatButton submitButton;
    AppCompatEditText nameField, emailField, addressField;
    View focusedView;
    int newCoins;
    private int storedCoins;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        submitButton = (AppCompatButton) view.findViewById(R.id.button_fb_submit);
        addressField = (AppCompatEditText) view.findViewById(R.id.et_fb_address);
        emailField = (AppCompatEditText) view.findViewById(R.id.et_fb_email);
        nameField = (AppCompatEditText) view.findViewById(R.id.et_fb_name);
        connection = new AppHelper(getActivity());

        SharedPreferences prefs = getActivity().getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE);
        // When the key is absent, storedCoins is 0, so the first visit stores -11000.
        storedCoins = prefs.getInt("idName", 0); //0 is the default value.

        SharedPreferences.Editor editor = getActivity().getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).edit();
        // This runs on every onCreateView, so a stored 5000 becomes -6000 on the first view
        // creation and -17000 on the next.
        newCoins = storedCoins - 11000;
        editor.putInt("idName", newCoins);
        // apply updates the shared in-memory preferences at once and writes to disk later, so
        // FragmentHome.onResume reads the new value straight away.
        editor.apply();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, a tap only shows a toast; the form is neither validated nor sent.
                if (connection.isNetworkAvailable()) {
                    if (validateForm()) {
                        // The task starts before this activity is finished. onPostExecute may then
                        // run after the fragment is detached, so it toasts with the dialog's context.
                        new SubmitFeedbackTask().execute(new String[0]);
                        // MainActivity starts straight after the task is queued, so the reply
                        // arrives while this screen is being closed.
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                } else
                    Toast.makeText(getActivity(), getResources().getString(R.string.net_not_conn), Toast.LENGTH_SHORT).show();
            }
        });
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The activity is finished right after submitting, so the dialog goes with its window.
        progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Checks name, then email, then address, and stops at the first empty one, so one tap marks at
     * most one field. Text is trimmed first, so a field holding only spaces counts as empty.
     */
    private Boolean validateForm() {
        Boolean result = true;
        if (nameField.getText().toString().trim().isEmpty()) {
            nameField.setError(getString(R.string.cannot_empty));
            focusedView = nameField;
            result = false;
        } else if (emailField.getText().toString().trim().isEmpty()) {
            emailField.setError(getString(R.string.cannot_empty));
            focusedView = emailField;
            result = false;
        } else if (addressField.getText().toString().trim().isEmpty()) {
            addressField.setError(getString(R.string.cannot_empty));
            focusedView = addressField;
            result = false;
        }
        return result;
    }

    /**
     * A raw AsyncTask, so params and result are plain Objects that doInBackground and
     * onPostExecute cast to String[] and String.
     */
    private class SubmitFeedbackTask extends AsyncTask {

        String name;
        String email;
        String message;
        String responseMessage;


        @Override
        protected void onPreExecute() {
            // The texts are read here on the UI thread before the background step, so edits made
            // after the tap are not sent. The address field supplies the message text.
            name = nameField.getText().toString();
            email = emailField.getText().toString();
            message = addressField.getText().toString();
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because execute was given a String[], and Java passes that array as
            // the varargs array itself.
            return sendFeedback((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onFeedbackResult((String) result);
        }

        /**
         * The urls argument is not read; the URL is built from the captured fields. It always
         * returns null, and the server text is passed on through responseMessage. Any encoding,
         * network or parse exception is printed, and responseMessage stays null.
         */
        protected String sendFeedback(String... feedbackUrls) {
            try {
                // Each value is UTF-8 URL-encoded, so "a b&c" becomes "a+b%26c" and cannot split
                // the query. The name follows feedbackUrl directly, with no separator added here.
                String encodedUrl = AppConstants.feedbackUrl + URLEncoder.encode(name, "UTF-8")
                        + "&feed_email=" + URLEncoder.encode(email, "UTF-8")
                        + "&feed_msg=" + URLEncoder.encode(message, "UTF-8");
                String jsonResponse = JsonParser.fetchUrl(encodedUrl);
                JSONObject jsonObject = new JSONObject(jsonResponse);
                JSONArray jsonArray = jsonObject.getJSONArray("FUNDRIVE_APP");
                // When the array holds several objects, the MSG of the last one is kept.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject statusObject = jsonArray.getJSONObject(i);
                    responseMessage = statusObject.getString("MSG");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The result argument is always null; the outcome is read from responseMessage.
         */
        protected void onFeedbackResult(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Success is detected by matching this exact server text, spelling included. Any other
            // reply, or none, gets the server error message.
            if (responseMessage != null && responseMessage.contains("Feedback succesfully submit")) {
                Toast.makeText(progressDialog.getContext(), R.string.feedback_success, Toast.LENGTH_SHORT).show();
                addressField.setText("");
                emailField.setText("");
                nameField.setText("");
            } else {
                Toast.makeText(progressDialog.getContext(), R.string.error_server, Toast.LENGTH_SHORT).show();
            }
        }
    }


}
