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
 * Lists ten ad tasks. Buttons 1–5 open Banner, and buttons 6–10 open WatchIntrestial, each with
 * its own interstitial unit id. Completion is stored per button under
 * "bnrinterestial1".."bnrinterestial10" in "MYPREFFS".
 */
public class onefg extends Fragment {
    Button buttonOne,buttonTwo,buttonThree,buttonFour,buttonFive,buttonSix,buttonSeven,buttonEight,buttonNine,buttonTen;
    private AdView bannerAd;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.item_vp_list1, container, false);
        buttonOne = view.findViewById(R.id.bbutton1);
        buttonTwo = view.findViewById(R.id.bbutton2);
        buttonThree = view.findViewById(R.id.bbutton3);
        buttonFour = view.findViewById(R.id.bbutton4);
        buttonFive = view.findViewById(R.id.bbutton5);
        buttonSix = view.findViewById(R.id.bbutton6);
        buttonSeven= view.findViewById(R.id.bbutton7);
        buttonEight = view.findViewById(R.id.bbutton8);
        buttonNine = view.findViewById(R.id.bbutton9);
        buttonTen = view.findViewById(R.id.bbutton10);
        // Repeating the lookup leaves buttonTen bound to the same view.
        buttonTen = view.findViewById(R.id.bbutton10);
        bannerAd = view.findViewById(R.id.adView3);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest1);
        // Buttons 1–5 and 6–10 carry different labels, matching the Banner and WatchIntrestial
        // screens they open.
        buttonOne.setText("ऐड देखे और क्लिक करे");
        buttonTwo.setText("ऐड देखे और क्लिक करे");
        buttonThree.setText("ऐड देखे और क्लिक करे");
        buttonFour.setText("ऐड देखे और क्लिक करे");
        buttonFive.setText("ऐड देखे और क्लिक करे");
        buttonSix.setText("सिर्फ ऐड देखो");
        buttonSeven.setText("सिर्फ ऐड देखो");
        buttonEight.setText("सिर्फ ऐड देखो");
        buttonNine.setText("सिर्फ ऐड देखो");
        buttonTen.setText("सिर्फ ऐड देखो");
        buttonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBanner();

                // The flag is stored right after the screen is launched, so the task counts as
                // done whatever happens on the opened screen.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("MYPREFFS", Context.MODE_PRIVATE).edit();
                editor.putBoolean("bnrinterestial1", true);
                editor.apply();
                buttonOne.setBackgroundResource(R.drawable.backs5);
                buttonOne.setEnabled(false);
            }
        });
        buttonTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBanner();

                SharedPreferences.Editor editor = getActivity().getSharedPreferences("MYPREFFS", Context.MODE_PRIVATE).edit();
                editor.putBoolean("bnrinterestial2", true);
                editor.apply();
                buttonTwo.setBackgroundResource(R.drawable.backs5);
                buttonTwo.setEnabled(false);
            }
        });

        buttonThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBanner();

                SharedPreferences.Editor editor = getActivity().getSharedPreferences("MYPREFFS", Context.MODE_PRIVATE).edit();
                editor.putBoolean("bnrinterestial3", true);
                editor.apply();
                buttonThree.setBackgroundResource(R.drawable.backs5);
                buttonThree.setEnabled(false);
            }
        });
        buttonFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBanner();

                SharedPreferences.Editor editor = getActivity().getSharedPreferences("MYPREFFS", Context.MODE_PRIVATE).edit();
                editor.putBoolean("bnrinterestial4", true);
                editor.apply();
                buttonFour.setBackgroundResource(R.drawable.backs5);
                buttonFour.setEnabled(false);
            }
        });
        buttonFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBanner();

                SharedPreferences.Editor editor = getActivity().getSharedPreferences("MYPREFFS", Context.MODE_PRIVATE).edit();
                editor.putBoolean("bnrinterestial5", true);
                editor.apply();
                buttonFive.setBackgroundResource(R.drawable.backs5);
                buttonFive.setEnabled(false);
            }
        });
        buttonSix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad unit id for tasks 6–10 travels to WatchIntrestial in the "watchids"
                // extra. That screen uses it for both of its interstitial instances.
                openInterstitialSix();

                SharedPreferences.Editor editor = getActivity().getSharedPreferences("MYPREFFS", Context.MODE_PRIVATE).edit();
                editor.putBoolean("bnrinterestial6", true);
                editor.apply();
                buttonSix.setBackgroundResource(R.drawable.backs5);
                buttonSix.setEnabled(false);
            }
        });
        buttonSeven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInterstitialSeven();

                SharedPreferences.Editor editor = getActivity().getSharedPreferences("MYPREFFS", Context.MODE_PRIVATE).edit();
                editor.putBoolean("bnrinterestial7", true);
                editor.apply();
                buttonSeven.setBackgroundResource(R.drawable.backs5);
                buttonSeven.setEnabled(false);
            }
        });
        buttonEight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInterstitialEight();

                SharedPreferences.Editor editor = getActivity().getSharedPreferences("MYPREFFS", Context.MODE_PRIVATE).edit();
                editor.putBoolean("bnrinterestial8", true);
                editor.apply();
                buttonEight.setBackgroundResource(R.drawable.backs5);
                buttonEight.setEnabled(false);
            }
        });
        buttonNine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInterstitialNine();

                SharedPreferences.Editor editor = getActivity().getSharedPreferences("MYPREFFS", Context.MODE_PRIVATE).edit();
                editor.putBoolean("bnrinterestial9", true);
                editor.apply();
                buttonNine.setBackgroundResource(R.drawable.backs5);
                buttonNine.setEnabled(false);
            }
        });
        buttonTen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInterstitialTen();

                SharedPreferences.Editor editor = getActivity().getSharedPreferences("MYPREFFS", Context.MODE_PRIVATE).edit();
                editor.putBoolean("bnrinterestial10", true);
                editor.apply();
                buttonTen.setBackgroundResource(R.drawable.backs5);
                buttonTen.setEnabled(false);
            }
        });
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // This restores the completed state from "MYPREFFS" each time the method runs. Unset keys
        // default to false, so a fresh install shows every task as available.
        SharedPreferences prefs = getActivity().getSharedPreferences("MYPREFFS", Context.MODE_PRIVATE);
        boolean watched1 = prefs.getBoolean("bnrinterestial1", false);
        if (watched1) {
            buttonOne.setBackgroundResource(R.drawable.backs5);
            buttonOne.setText("कम्पलीटेड ");
            buttonOne.setEnabled(false);
        }
        boolean watched2 = prefs.getBoolean("bnrinterestial2", false);
        if (watched2) {
            buttonTwo.setBackgroundResource(R.drawable.backs5);
            buttonTwo.setText("कम्पलीटेड ");
            buttonTwo.setEnabled(false);
        }
        boolean watched3 = prefs.getBoolean("bnrinterestial3", false);
        if (watched3) {
            buttonThree.setBackgroundResource(R.drawable.backs5);
            buttonThree.setText("कम्पलीटेड ");
            buttonThree.setEnabled(false);
        }
        boolean watched4 = prefs.getBoolean("bnrinterestial4", false);
        if (watched4) {
            buttonFour.setBackgroundResource(R.drawable.backs5);
            buttonFour.setText("कम्पलीटेड ");
            buttonFour.setEnabled(false);
        }
        boolean watched5 = prefs.getBoolean("bnrinterestial5", false);
        if (watched5) {
            buttonFive.setBackgroundResource(R.drawable.backs5);
            buttonFive.setText("कम्पलीटेड ");
            buttonFive.setEnabled(false);
        }
        boolean watched6 = prefs.getBoolean("bnrinterestial6", false);
        if (watched6) {
            buttonSix.setBackgroundResource(R.drawable.backs5);
            buttonSix.setText("कम्पलीटेड ");
            buttonSix.setEnabled(false);
        }
        boolean watched7 = prefs.getBoolean("bnrinterestial7", false);
        if (watched7) {
            buttonSeven.setBackgroundResource(R.drawable.backs5);
            buttonSeven.setText("कम्पलीटेड ");
            buttonSeven.setEnabled(false);
        }
        boolean watched8 = prefs.getBoolean("bnrinterestial8", false);
        if (watched8) {
            buttonEight.setBackgroundResource(R.drawable.backs5);
            buttonEight.setText("कम्पलीटेड ");
            buttonEight.setEnabled(false);
        }
        boolean watched9 = prefs.getBoolean("bnrinterestial9", false);
        if (watched9) {
            buttonNine.setBackgroundResource(R.drawable.backs5);
            buttonNine.setText("कम्पलीटेड ");
            buttonNine.setEnabled(false);
        }
        boolean watched10 = prefs.getBoolean("bnrinterestial10", false);
        if (watched10) {
            buttonTen.setBackgroundResource(R.drawable.backs5);
            buttonTen.setText("कम्पलीटेड ");
            buttonTen.setEnabled(false);
        }

            // Once all ten flags are true, every flag is cleared and the host activity restarts,
            // so a fresh round begins with all buttons enabled. A bitwise & on booleans evaluates
            // every operand, and the result equals && here.
            if (watched1&watched2&watched3&watched4&watched5&watched6&watched7&watched8&watched9&watched10) {
                // Each remove is its own apply(). The restart below may begin before all the disk
                // writes complete, but in-memory reads already see the keys gone.
                SharedPreferences prefsNew = getActivity().getSharedPreferences("MYPREFFS", Context.MODE_PRIVATE);
                prefsNew.edit().remove("bnrinterestial1").apply();
                prefsNew.edit().remove("bnrinterestial2").apply();
                prefsNew.edit().remove("bnrinterestial3").apply();
                prefsNew.edit().remove("bnrinterestial4").apply();
                prefsNew.edit().remove("bnrinterestial5").apply();
                prefsNew.edit().remove("bnrinterestial6").apply();
                prefsNew.edit().remove("bnrinterestial7").apply();
                prefsNew.edit().remove("bnrinterestial8").apply();
                prefsNew.edit().remove("bnrinterestial9").apply();
                prefsNew.edit().remove("bnrinterestial10").apply();
                // The host activity is relaunched with its own intent. Animations are suppressed
                // by the flag and the two overridePendingTransition(0, 0) calls around finish().
                Intent intent = getActivity().getIntent();
                getActivity().overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);
                // startActivity is called on the fragment after its activity has been finished,
                // and depends on the fragment still being attached.
                startActivity(intent);
            }
    }
    /**
     * All five banner tasks open the same Banner screen with no extras, so that screen cannot tell
     * which button started it.
     */
    public void openBanner() {
        Intent intent = new Intent(getActivity(), Banner.class);
        startActivity(intent);
    }
    public void openInterstitialSix() {
        Intent intent = new Intent(getActivity(), WatchIntrestial.class);
        // Each of these methods differs only in the string resource. The extra key must stay
        // "watchids" to match the lookup in WatchIntrestial.onCreate.
        intent.putExtra("watchids", getResources().getString(R.string.admob_intertestial_id6));
        startActivity(intent);
    }
    public void openInterstitialSeven() {
        Intent intent = new Intent(getActivity(), WatchIntrestial.class);
        intent.putExtra("watchids", getResources().getString(R.string.admob_intertestial_id7));
        startActivity(intent);
    }
    public void openInterstitialEight() {
        Intent intent = new Intent(getActivity(), WatchIntrestial.class);
        intent.putExtra("watchids", getResources().getString(R.string.admob_intertestial_id8));
        startActivity(intent);
    }
    public void openInterstitialNine() {
        Intent intent = new Intent(getActivity(), WatchIntrestial.class);
        intent.putExtra("watchids", getResources().getString(R.string.admob_intertestial_id9));
        startActivity(intent);
    }
    public void openInterstitialTen() {
        Intent intent = new Intent(getActivity(), WatchIntrestial.class);
        intent.putExtra("watchids", getResources().getString(R.string.admob_intertestial_id10));
        startActivity(intent);
    }

}
