/*
 * Shows the signed-in user's profile, loading it from the server when AppConstants.userId is
 * non-empty and storing it in the shared AppConstants.userProfile. ProfileLoader fetches and parses the
 * profile in the background, then refreshViews copies userProfile into the text views and reveals the
 * phone, city and address rows that have content. An onResume() call redraws the views once after
 * AppConstants.profileUpdated was set, consuming that flag. The same view build also requests an
 * interstitial ad and shows it as soon as it loads. The menu offers an edit action that opens
 * ProfileEditActivity for signed-in users only.
 */
package com.apps.blouse;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.model.UserProfile;
import com.apps.utils.AppConstants;
import com.apps.utils.AppHelper;
import com.apps.utils.JsonParser;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentProfile extends Fragment {
    /**
     * Icons, dividers and rows for the profile; the dividers and rows are only ever switched to
     * visible, in refreshViews.
     */
    ImageView nameIcon, emailIcon, phoneIcon;
    View phoneDivider, cityDivider, addressDivider;
    LinearLayout phoneRow, cityRow, addressRow;
    TextView nameView, emailView, phoneView, notLoggedView, cityView, addressView;

    AppHelper connectivity;
    ProgressDialog progressDialog;
    /**
     * Created and loaded on every view build; its listener shows it the moment loading succeeds.
     */
    private InterstitialAd interstitialAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        connectivity = new AppHelper(getActivity());

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        nameView = (TextView) view.findViewById(R.id.textView_prof_fname);
        emailView = (TextView) view.findViewById(R.id.textView_prof_email);
        phoneView = (TextView) view.findViewById(R.id.textView_prof_mobile);
        notLoggedView = (TextView) view.findViewById(R.id.textView_notlog);
        cityView = (TextView) view.findViewById(R.id.textView_prof_city);
        addressView = (TextView) view.findViewById(R.id.textView_prof_address);

        phoneRow = (LinearLayout) view.findViewById(R.id.ll_prof_phone);
        cityRow = (LinearLayout) view.findViewById(R.id.ll_prof_city);
        addressRow = (LinearLayout) view.findViewById(R.id.ll_prof_address);

        nameIcon = (ImageView) view.findViewById(R.id.imageView_prof_name);
        emailIcon = (ImageView) view.findViewById(R.id.imageView_prof_email);
        phoneIcon = (ImageView) view.findViewById(R.id.imageView_prof_mobile);

        phoneDivider = view.findViewById(R.id.view_prof_phone);
        cityDivider = view.findViewById(R.id.view_prof_city);
        addressDivider = view.findViewById(R.id.view_prof_address);

        AdRequest adRequest = new AdRequest.Builder().build();

        // Create an ad.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intertestial_id9));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(adRequest);

        // An empty userId is taken as signed out: no request is made, the not-logged-in text is
        // shown and the profile string resource is passed to getSupportActionBar().setTitle(...).
        if (!AppConstants.userId.equals("")) {
            if (connectivity.isNetworkAvailable()) {
                ProfileLoader loader = new ProfileLoader();
                loader.execute();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.net_not_conn), Toast.LENGTH_SHORT).show();
            }
        } else {
            notLoggedView.setVisibility(View.VISIBLE);
            ((MainActivity) getContext()).getSupportActionBar().setTitle(getResources().getString(R.string.profile));
        }
        setHasOptionsMenu(true);
        return view;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The existing menu is cleared first, so only the profile menu's items remain while this
        // fragment adds its menu.
        menu.clear();
        inflater.inflate(R.menu.menu_profile, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_profile_edit:
                // Editing requires a non-empty userId; otherwise a not-logged-in toast is shown
                // and nothing opens.
                if (!AppConstants.userId.equals("")) {
                    startActivity(new Intent(getActivity(), ProfileEditActivity.class));
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.not_log), Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }

        // The superclass result is returned for every item, including the handled edit item.
        return super.onOptionsItemSelected(item);
    }

    class ProfileLoader extends AsyncTask<String, String, String> {
        /**
         * Server flag for the profile; stays "" unless parsing reaches the "success" key, so a
         * failed load never equals "1".
         */
        String success = "";

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            // getting JSON Object from URL
            ArrayList params = new ArrayList<>();

            // The profile URL is built by appending userId to userProfileUrl; the parameter list
            // is empty.
            JSONObject json = JsonParser.makeHttpRequest(AppConstants.userProfileUrl + AppConstants.userId,
                    "GET", params);
            String result;
            try {
                //get "FUNDRIVE_APP" object list
                JSONArray arr = json.getJSONArray("FUNDRIVE_APP");
                // Only the first record of the array is used; an empty array throws JSONException,
                // giving "0".
                JSONObject c = arr.getJSONObject(0);
                //Storing each json item values in variable
                String name = c.getString("name");
                String email = c.getString("email");

                String phone = c.getString("phone");
                String city = c.getString("city");
                String address = c.getString("address");

                // "success" is read after the other fields, so a missing field leaves success as
                // "" and result as "0".
                success = c.getString("success");

                // The parsed profile replaces the shared AppConstants.userProfile, which refreshViews
                // and onResume() read later.
                AppConstants.userProfile = new UserProfile(AppConstants.userId, name, email, phone, city, address);

                // "1" only tells onPostExecute that parsing finished; whether the user exists is
                // judged from success.
                result = "1";

            } catch (JSONException e) {
                e.printStackTrace();
                result = "0";
            } catch (Exception e) {
                e.printStackTrace();
                result = "0";
            }

            return result;
        }

        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            // The user may have left the screen while the request ran: nothing is left to show on.
            if (!isAdded()) {
                return;
            }

            // "0" shows the server-error toast; a parsed reply whose success is not "1" shows
            // no-user-found instead.
            if (result.equals("0")) {
                Toast.makeText(getActivity(), getActivity().getResources().
                        getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            } else {
                if (!success.equals("1")) {
                    Toast.makeText(getActivity(), getResources().
                            getString(R.string.no_user_found), Toast.LENGTH_SHORT).show();
                }


            }
            // Runs whatever the result, so views show whatever AppConstants.userProfile holds; any
            // exception from refreshViews is printed and dropped.
            try {
                refreshViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Fills the views from AppConstants.userProfile, reveals each optional row and its divider when the
     * trimmed value is non-empty, hides the not-logged-in text and passes the user's name to
     * getSupportActionBar().setTitle(...). A row shown once stays visible, since nothing here hides it again.
     */
    public void refreshViews() {
        nameView.setText(AppConstants.userProfile.getName());
        phoneView.setText(AppConstants.userProfile.getPhone());
        emailView.setText(AppConstants.userProfile.getEmail());
        cityView.setText(AppConstants.userProfile.getCity());
        addressView.setText(AppConstants.userProfile.getAddress());

        if (!AppConstants.userProfile.getPhone().trim().isEmpty()) {
            phoneRow.setVisibility(View.VISIBLE);
            phoneDivider.setVisibility(View.VISIBLE);
        }

        if (!AppConstants.userProfile.getCity().trim().isEmpty()) {
            cityRow.setVisibility(View.VISIBLE);
            cityDivider.setVisibility(View.VISIBLE);
        }

        if (!AppConstants.userProfile.getAddress().trim().isEmpty()) {
            addressRow.setVisibility(View.VISIBLE);
            addressDivider.setVisibility(View.VISIBLE);
        }

        notLoggedView.setVisibility(View.GONE);
        ((MainActivity) getContext()).getSupportActionBar().setTitle(AppConstants.userProfile.getName());
    }

    @Override
    public void onDestroyView() {
        // The loading dialog belongs to this view's window; it closes with the view.
        progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // The flag is cleared before refreshing, so each login causes exactly one redraw here.
        if (AppConstants.profileUpdated) {
            AppConstants.profileUpdated = false;
            refreshViews();
        }
        super.onResume();
    }
}
