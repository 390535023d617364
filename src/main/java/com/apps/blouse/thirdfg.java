/*
 * Builds a page of ten ad buttons and a banner, and tracks which buttons are done using ten
 * boolean keys, "intrsial1" to "intrsial10", in the private preferences file "MYPREFS". Clicking a
 * button opens WatchIntrestial with that button's own ad unit string, sets the button's key to
 * true and disables the button. Both onCreateView and onResume read all ten keys and give each
 * finished button the backs3 background, a second label and a disabled state. Once all ten read
 * true, either method removes the keys and relaunches the host activity from its own intent with
 * no transition, so the page returns with every button enabled again.
 */
package com.apps.blouse;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Holds no progress itself; the completion state lives only in "MYPREFS", so it outlasts this
 * fragment, its activity and the process, and is shared with any code that reads those ten keys.
 */
public class thirdfg extends Fragment {
/**
 * Banner view found in the inflated layout; it is loaded once in each onCreateView call and not
 * used anywhere else in this class.
 */
private AdView adView;
/**
 * Assigned in onCreateView and reused by the click listeners and onResume; button N pairs with key
 * "intrsialN" and with showInterstitialN, and nothing but these matching names links them.
 */
Button adButton1,adButton2,adButton3,adButton4,adButton5,adButton6,adButton7,adButton8,adButton9,adButton10;

    /**
     * Runs in this order: find the views and load the banner, give every button the starting
     * label, mark the buttons whose flag is stored as true, reset and relaunch if all ten are
     * true, then attach the listeners. The listeners are still attached in a pass that starts a
     * relaunch, because finish does not stop this method from returning.
     */
    @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            View view = inflater.inflate(R.layout.item_vplist3, container, false);
        adButton1 = (Button) view.findViewById(R.id.buttonad1);
        adButton2 = (Button) view.findViewById(R.id.buttonad2);
        adButton3 = (Button) view.findViewById(R.id.buttonad3);
        adButton4 = (Button) view.findViewById(R.id.buttonad4);
        adButton5 = (Button) view.findViewById(R.id.buttonad5);
        adButton6 = (Button) view.findViewById(R.id.buttonad6);
        adButton7 = (Button) view.findViewById(R.id.buttonad7);
        adButton8 = (Button) view.findViewById(R.id.buttonad8);
        adButton9 = (Button) view.findViewById(R.id.buttonad9);
        adButton10 = (Button) view.findViewById(R.id.buttonad10);

            adView = (AdView) view.findViewById(R.id.adView5);
            // A default request with no extra parameters; loadAd works asynchronously, so the
            // banner may stay empty until the request completes or fails, and the rest of this
            // method does not wait for it.
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        // Every button starts with the same label, and the checks below replace it only where a
        // flag is true, so a button whose key is absent keeps this label and stays enabled.
        adButton1.setText("सिर्फ ऐड देखो");
        adButton2.setText("सिर्फ ऐड देखो");
        adButton3.setText("सिर्फ ऐड देखो");
        adButton4.setText("सिर्फ ऐड देखो");
        adButton5.setText("सिर्फ ऐड देखो");
        adButton6.setText("सिर्फ ऐड देखो");
        adButton7.setText("सिर्फ ऐड देखो");
        adButton8.setText("सिर्फ ऐड देखो");
        adButton9.setText("सिर्फ ऐड देखो");
        adButton10.setText("सिर्फ ऐड देखो");
// Completion flags for this pass; each is filled from its own key below, and the ten values
// together decide whether the reset runs.
boolean intrsial1 = false,intrsial2 = false,intrsial3 = false,intrsial4 = false,intrsial5 = false,intrsial6 = false,intrsial7 = false,intrsial8 = false,intrsial9 = false,intrsial10 = false;
        // getSharedPreferences returns one cached instance per file name within a process, so
        // prefs and prefs2 through prefs10 below are the same object, and they see the listeners'
        // apply() writes at once.
        SharedPreferences prefs = getActivity().getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
        // A missing key reads as false, so on a fresh install, or after the reset removes the
        // keys, all ten buttons show as not done.
        intrsial1 = prefs.getBoolean("intrsial1", false);

        // Completed state is three changes: backs3, the second label and a disabled button, so
        // this ad cannot be started again from here until the flags are cleared.
        if (intrsial1) {
            adButton1.setBackgroundResource(R.drawable.backs3);
            adButton1.setText("कम्पलीटेड ");
            adButton1.setEnabled(false);

        }

        SharedPreferences prefs2 = getActivity().getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
        intrsial2 = prefs2.getBoolean("intrsial2", false);

        // Same pattern as button 1; in each block the key string and the button must match, or one
        // button would show another's progress.
        if (intrsial2) {
            adButton2.setBackgroundResource(R.drawable.backs3);
            adButton2.setText("कम्पलीटेड ");
            adButton2.setEnabled(false);

        }

        SharedPreferences prefs3 = getActivity().getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
        intrsial3 = prefs3.getBoolean("intrsial3", false);

        if (intrsial3) {
            adButton3.setBackgroundResource(R.drawable.backs3);
            adButton3.setText("कम्पलीटेड ");
            adButton3.setEnabled(false);

        }
        SharedPreferences prefs4 = getActivity().getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
        intrsial4 = prefs4.getBoolean("intrsial4", false);

        if (intrsial4) {
            adButton4.setBackgroundResource(R.drawable.backs3);
            adButton4.setText("कम्पलीटेड ");
            adButton4.setEnabled(false);

        }
        SharedPreferences prefs5 = getActivity().getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
        intrsial5 = prefs5.getBoolean("intrsial5", false);

        if (intrsial5) {
            adButton5.setBackgroundResource(R.drawable.backs3);
            adButton5.setText("कम्पलीटेड ");
            adButton5.setEnabled(false);

        }
        SharedPreferences prefs6 = getActivity().getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
        intrsial6 = prefs6.getBoolean("intrsial6", false);

        if (intrsial6) {
            adButton6.setBackgroundResource(R.drawable.backs3);
            adButton6.setText("कम्पलीटेड ");
            adButton6.setEnabled(false);

        }
        SharedPreferences prefs7 = getActivity().getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
        intrsial7 = prefs7.getBoolean("intrsial7", false);

        if (intrsial7) {
            adButton7.setBackgroundResource(R.drawable.backs3);
            adButton7.setText("कम्पलीटेड ");
            adButton7.setEnabled(false);

        }
        SharedPreferences prefs8 = getActivity().getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
        intrsial8 = prefs8.getBoolean("intrsial8", false);

        if (intrsial8) {
            adButton8.setBackgroundResource(R.drawable.backs3);
            adButton8.setText("कम्पलीटेड ");
            adButton8.setEnabled(false);

        }
        SharedPreferences prefs9 = getActivity().getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
        intrsial9 = prefs9.getBoolean("intrsial9", false);

        if (intrsial9) {
            adButton9.setBackgroundResource(R.drawable.backs3);
            adButton9.setText("कम्पलीटेड ");
            adButton9.setEnabled(false);

        }
        SharedPreferences prefs10 = getActivity().getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
        intrsial10 = prefs10.getBoolean("intrsial10", false);

        // This is the last read, so every local now holds its key's value for the combined all-ten
        // test that follows.
        if (intrsial10) {
            adButton10.setBackgroundResource(R.drawable.backs3);
            adButton10.setText("कम्पलीटेड ");
            adButton10.setEnabled(false);

        }

        // All ads watched: reset the flags and restart the activity without animation
        if(intrsial1&intrsial2&intrsial3&intrsial4&intrsial5&intrsial6&intrsial7&intrsial8&intrsial9&intrsial10){

            // Runs only when all ten values are true; the non-short-circuit & joins flags that are
            // already computed, so a single false skips the whole reset.
            SharedPreferences preferences5 = getActivity().getSharedPreferences("MYPREFS",
                    Context.MODE_PRIVATE);
            // Each remove is its own apply(), which updates the in-memory preferences at once and
            // writes to disk later, so the restarted activity already reads every key as false. If
            // removal happened after the restart, the new instance could see all ten true and
            // restart again.
            preferences5.edit().remove("intrsial1").apply();
            preferences5.edit().remove("intrsial2").apply();
            preferences5.edit().remove("intrsial3").apply();
            preferences5.edit().remove("intrsial4").apply();
            preferences5.edit().remove("intrsial5").apply();
            preferences5.edit().remove("intrsial6").apply();
            preferences5.edit().remove("intrsial7").apply();
            preferences5.edit().remove("intrsial8").apply();
            preferences5.edit().remove("intrsial9").apply();
            preferences5.edit().remove("intrsial10").apply();

            // Reuses the intent that started the host activity, so the relaunch targets the same
            // activity with the same extras, and the new instance runs this method again with
            // every key gone.
            Intent intnt = getActivity().getIntent();
            // Zero for both the enter and the exit animation turns off the transition; the call is
            // repeated after finish below.
            getActivity().overridePendingTransition(0, 0);
            // Adds to whatever flags the reused intent already carries, and asks the system not to
            // animate the launch of the new instance.
            intnt.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // finish only schedules the teardown, so the fragment stays attached, and
            // getActivity() and startActivity below still work within this call.
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);
            // Fragment.startActivity goes through the host activity, starting a fresh instance
            // that reads the now-empty preferences.
            startActivity(intnt);

        }
        // Each listener first launches the ad activity, then stores the flag and marks the button.
        // The flag is written on the click itself, because startActivity asks for no result and
        // nothing comes back from WatchIntrestial.
        adButton1.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {showInterstitial1();
                SharedPreferences prefs = getActivity().getSharedPreferences(
                        "MYPREFS", Context.MODE_PRIVATE);
                SharedPreferences.Editor eds = prefs.edit();
                // This is the same key that the checks above and onResume read for button 1.
                // apply() changes the in-memory map at once and writes the file in the background,
                // so onResume sees true when the user comes back.
                eds.putBoolean("intrsial1", true);
                eds.apply();
                // The click changes only the background and the enabled state and keeps the first
                // label; the second label appears when onResume repeats the checks after the ad
                // activity closes.
                adButton1.setBackgroundResource(R.drawable.backs3);
                // Disabling also stops a second tap from launching another ad activity before this
                // screen is covered.
                adButton1.setEnabled(false);}
        });
        // Same sequence for button 2 and each listener after it; each uses its own index for the
        // showInterstitial method and the key.
        adButton2.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {showInterstitial2();
                SharedPreferences prefs = getActivity().getSharedPreferences(
                        "MYPREFS", Context.MODE_PRIVATE);
                SharedPreferences.Editor eds = prefs.edit();
                eds.putBoolean("intrsial2", true);
                eds.apply();
                adButton2.setBackgroundResource(R.drawable.backs3);
                adButton2.setEnabled(false);}
        });
        adButton3.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {showInterstitial3();
                SharedPreferences prefs = getActivity().getSharedPreferences(
                        "MYPREFS", Context.MODE_PRIVATE);
                SharedPreferences.Editor eds = prefs.edit();
                eds.putBoolean("intrsial3", true);
                eds.apply();
                adButton3.setBackgroundResource(R.drawable.backs3);
                adButton3.setEnabled(false);}
        });
        adButton4.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {showInterstitial4();
                SharedPreferences prefs = getActivity().getSharedPreferences(
                        "MYPREFS", Context.MODE_PRIVATE);
                SharedPreferences.Editor eds = prefs.edit();
                eds.putBoolean("intrsial4", true);
                eds.apply();
                adButton4.setBackgroundResource(R.drawable.backs3);
                adButton4.setEnabled(false);}
        });
        adButton5.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {showInterstitial5();
                SharedPreferences prefs = getActivity().getSharedPreferences(
                        "MYPREFS", Context.MODE_PRIVATE);
                SharedPreferences.Editor eds = prefs.edit();
                eds.putBoolean("intrsial5", true);
                eds.apply();
                adButton5.setBackgroundResource(R.drawable.backs3);
                adButton5.setEnabled(false);}
        });
        adButton6.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {showInterstitial6();
                SharedPreferences prefs = getActivity().getSharedPreferences(
                        "MYPREFS", Context.MODE_PRIVATE);
                SharedPreferences.Editor eds = prefs.edit();
                eds.putBoolean("intrsial6", true);
                eds.apply();
                adButton6.setBackgroundResource(R.drawable.backs3);
                adButton6.setEnabled(false);}
        });
        adButton7.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {showInterstitial7();
                SharedPreferences prefs = getActivity().getSharedPreferences(
                        "MYPREFS", Context.MODE_PRIVATE);
                SharedPreferences.Editor eds = prefs.edit();
                eds.putBoolean("intrsial7", true);
                eds.apply();
                adButton7.setBackgroundResource(R.drawable.backs3);
                adButton7.setEnabled(false);}
        });
        adButton8.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {showInterstitial8();
                SharedPreferences prefs = getActivity().getSharedPreferences(
                        "MYPREFS", Context.MODE_PRIVATE);
                SharedPreferences.Editor eds = prefs.edit();
                eds.putBoolean("intrsial8", true);
                eds.apply();
                adButton8.setBackgroundResource(R.drawable.backs3);
                adButton8.setEnabled(false);}
        });
        adButton9.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {showInterstitial9();
                SharedPreferences prefs = getActivity().getSharedPreferences(
                        "MYPREFS", Context.MODE_PRIVATE);
                SharedPreferences.Editor eds = prefs.edit();
                eds.putBoolean("intrsial9", true);
                eds.apply();
                adButton9.setBackgroundResource(R.drawable.backs3);
                adButton9.setEnabled(false);}
        });
        // If the other nine flags are already set, the next onResume after this click finds all
        // ten true and runs the reset and relaunch.
        adButton10.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {showInterstitial10();
                SharedPreferences prefs = getActivity().getSharedPreferences(
                        "MYPREFS", Context.MODE_PRIVATE);
                SharedPreferences.Editor eds = prefs.edit();
                eds.putBoolean("intrsial10", true);
                eds.apply();
                adButton10.setBackgroundResource(R.drawable.backs3);
                adButton10.setEnabled(false);}
        });

        // Returns the inflated layout with all ten listeners attached, including in a pass that
        // began a relaunch.
        return view;}

    /**
     * Repeats the onCreateView checks whenever the fragment resumes, including on return from
     * WatchIntrestial. This is where a click's stored flag becomes the second label, and where the
     * tenth completed click triggers the reset. It depends on onCreateView having set the button
     * fields, which the lifecycle does first.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Read again from preferences instead of kept in fields, so a value written by a listener
        // between the two callbacks is picked up.
        boolean intrsial1 = false,intrsial2 = false,intrsial3 = false,intrsial4 = false,intrsial5 = false,intrsial6 = false,intrsial7 = false,intrsial8 = false,intrsial9 = false,intrsial10 = false;
        // Same cached instance as in onCreateView and the listeners, so the keys those listeners
        // wrote are visible here without waiting for the disk write.
        SharedPreferences prefs = getActivity().getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
        intrsial1 = prefs.getBoolean("intrsial1", false);

        if (intrsial1) {
            adButton1.setBackgroundResource(R.drawable.backs3);
            adButton1.setText("कम्पलीटेड ");
            adButton1.setEnabled(false);

        }

        SharedPreferences prefs2 = getActivity().getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
        intrsial2 = prefs2.getBoolean("intrsial2", false);

        if (intrsial2) {
            adButton2.setBackgroundResource(R.drawable.backs3);
            adButton2.setText("कम्पलीटेड ");
            adButton2.setEnabled(false);

        }

        SharedPreferences prefs3 = getActivity().getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
        intrsial3 = prefs3.getBoolean("intrsial3", false);

        if (intrsial3) {
            adButton3.setBackgroundResource(R.drawable.backs3);
            adButton3.setText("कम्पलीटेड ");
            adButton3.setEnabled(false);

        }
        SharedPreferences prefs4 = getActivity().getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
        intrsial4 = prefs4.getBoolean("intrsial4", false);

        if (intrsial4) {
            adButton4.setBackgroundResource(R.drawable.backs3);
            adButton4.setText("कम्पलीटेड ");
            adButton4.setEnabled(false);

        }
        SharedPreferences prefs5 = getActivity().getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
        intrsial5 = prefs5.getBoolean("intrsial5", false);

        if (intrsial5) {
            adButton5.setBackgroundResource(R.drawable.backs3);
            adButton5.setText("कम्पलीटेड ");
            adButton5.setEnabled(false);

        }
        SharedPreferences prefs6 = getActivity().getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
        intrsial6 = prefs6.getBoolean("intrsial6", false);

        if (intrsial6) {
            adButton6.setBackgroundResource(R.drawable.backs3);
            adButton6.setText("कम्पलीटेड ");
            adButton6.setEnabled(false);

        }
        SharedPreferences prefs7 = getActivity().getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
        intrsial7 = prefs7.getBoolean("intrsial7", false);

        if (intrsial7) {
            adButton7.setBackgroundResource(R.drawable.backs3);
            adButton7.setText("कम्पलीटेड ");
            adButton7.setEnabled(false);

        }
        SharedPreferences prefs8 = getActivity().getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
        intrsial8 = prefs8.getBoolean("intrsial8", false);

        if (intrsial8) {
            adButton8.setBackgroundResource(R.drawable.backs3);
            adButton8.setText("कम्पलीटेड ");
            adButton8.setEnabled(false);

        }
        SharedPreferences prefs9 = getActivity().getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
        intrsial9 = prefs9.getBoolean("intrsial9", false);

        if (intrsial9) {
            adButton9.setBackgroundResource(R.drawable.backs3);
            adButton9.setText("कम्पलीटेड ");
            adButton9.setEnabled(false);

        }
        SharedPreferences prefs10 = getActivity().getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
        intrsial10 = prefs10.getBoolean("intrsial10", false);

        if (intrsial10) {
            adButton10.setBackgroundResource(R.drawable.backs3);
            adButton10.setText("कम्पलीटेड ");
            adButton10.setEnabled(false);

        }      if(intrsial1&intrsial2&intrsial3&intrsial4&intrsial5&intrsial6&intrsial7&intrsial8&intrsial9&intrsial10){


            // Same reset as in onCreateView: the keys are removed before the relaunch, so the new
            // instance starts with all ten buttons enabled.
            SharedPreferences preferences5 = getActivity().getSharedPreferences("MYPREFS",
                    Context.MODE_PRIVATE);
            preferences5.edit().remove("intrsial1").apply();
            preferences5.edit().remove("intrsial2").apply();
            preferences5.edit().remove("intrsial3").apply();
            preferences5.edit().remove("intrsial4").apply();
            preferences5.edit().remove("intrsial5").apply();
            preferences5.edit().remove("intrsial6").apply();
            preferences5.edit().remove("intrsial7").apply();
            preferences5.edit().remove("intrsial8").apply();
            preferences5.edit().remove("intrsial9").apply();
            preferences5.edit().remove("intrsial10").apply();

            // This relaunch starts from onResume, so the screen just shown is replaced at once;
            // the zero animations and the no-animation flag keep that switch without a transition.
            Intent intnt = getActivity().getIntent();
            getActivity().overridePendingTransition(0, 0);
            intnt.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);
            // Runs from inside onResume while the finishing activity is still attached, so
            // startActivity can still reach the host.
            startActivity(intnt);

        }

    }
    /**
     * The showInterstitial methods differ only in the string resource they send; the ad unit text
     * comes from app resources, so changing a unit means editing that resource, not this code.
     */
    public void showInterstitial1() {
        Intent intent = new Intent(getActivity(), WatchIntrestial.class);
        // The resource is resolved at click time through getResources(). WatchIntrestial receives the text
        // under "watchids", so that key has to stay in step with what the activity reads.
        intent.putExtra("watchids",getResources().getString(R.string.admob_intertestial_id));

        // Started without asking for a result, so this fragment gets no report on whether an ad
        // was shown; the caller's listener sets the flag in any case.
        startActivity(intent);
    }
    /**
     * Button 2's variant; it passes its own resource string under the same "watchids" key.
     */
    public void showInterstitial2() {
        Intent intent = new Intent(getActivity(), WatchIntrestial.class);
        intent.putExtra("watchids",getResources().getString(R.string.admob_intertestial_id2));

        startActivity(intent);
    }
    public void showInterstitial3() {
        Intent intent = new Intent(getActivity(), WatchIntrestial.class);
        intent.putExtra("watchids",getResources().getString(R.string.admob_intertestial_id3));

        startActivity(intent);
    }
    public void showInterstitial4() {
        Intent intent = new Intent(getActivity(), WatchIntrestial.class);
        intent.putExtra("watchids",getResources().getString(R.string.admob_intertestial_id4));

        startActivity(intent);
    }
    public void showInterstitial5() {
        Intent intent = new Intent(getActivity(), WatchIntrestial.class);
        intent.putExtra("watchids",getResources().getString(R.string.admob_intertestial_id5));

        startActivity(intent);
    }
    public void showInterstitial6() {
        Intent intent = new Intent(getActivity(), WatchIntrestial.class);
        intent.putExtra("watchids",getResources().getString(R.string.admob_intertestial_id6));

        startActivity(intent);
    }
    public void showInterstitial7() {
        Intent intent = new Intent(getActivity(), WatchIntrestial.class);
        intent.putExtra("watchids",getResources().getString(R.string.admob_intertestial_id7));

        startActivity(intent);
    }
    public void showInterstitial8() {
        Intent intent = new Intent(getActivity(), WatchIntrestial.class);
        intent.putExtra("watchids",getResources().getString(R.string.admob_intertestial_id8));

        startActivity(intent);
    }
    public void showInterstitial9() {
        Intent intent = new Intent(getActivity(), WatchIntrestial.class);
        intent.putExtra("watchids",getResources().getString(R.string.admob_intertestial_id9));

        startActivity(intent);
    }
    /**
     * Last variant, called only from adButton10's listener; its resource string travels under the
     * same "watchids" key.
     */
    public void showInterstitial10() {
        Intent intent = new Intent(getActivity(), WatchIntrestial.class);
        intent.putExtra("watchids",getResources().getString(R.string.admob_intertestial_id10));

        // Control returns to the listener, which then writes "intrsial10" while WatchIntrestial is
        // starting.
        startActivity(intent);
    }
}
