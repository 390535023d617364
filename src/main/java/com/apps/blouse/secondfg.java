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

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class secondfg extends Fragment {

    Button button1;
    private InterstitialAd interstitialAd;
    Button button2;
    Button button3;
    Button button4;
    Button button5;
    Button button6;
    Button button7;
    Button button8;
    Button button9;
    Button button10;
    private AdView adView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.item_vp_list2, container, false);
        button1 = (Button) v.findViewById(R.id.button1);
        button2 = (Button) v.findViewById(R.id.button2);
        button3 = (Button) v.findViewById(R.id.button3);
        button4 = (Button) v.findViewById(R.id.button4);
        button5 = (Button) v.findViewById(R.id.button5);
        button6 = (Button) v.findViewById(R.id.button6);
        button7 = (Button) v.findViewById(R.id.button7);
        button8 = (Button) v.findViewById(R.id.button8);
        button9 = (Button) v.findViewById(R.id.button9);
        button10 = (Button) v.findViewById(R.id.button10);
        button10 = (Button) v.findViewById(R.id.button10);
        
        adView = (AdView) v.findViewById(R.id.adView3);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intertestial_id2));
        AdRequest adRequestinter = new AdRequest.Builder().build();
        // Show the interstitial as soon as the listener is notified
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });

        interstitialAd.loadAd(adRequestinter);
        button1.setText("ऐड देखे और क्लिक करे");
        button2.setText("ऐड देखे और क्लिक करे");
        button3.setText("ऐड देखे और क्लिक करे");
        button4.setText("ऐड देखे और क्लिक करे");
        button5.setText("ऐड देखे और क्लिक करे");
        button6.setText("ऐड देखे और क्लिक करे");
        button7.setText("ऐड देखे और क्लिक करे");
        button8.setText("ऐड देखे और क्लिक करे");
        button9.setText("ऐड देखे और क्लिक करे");
        button10.setText("ऐड देखे और क्लिक करे");

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitial1();
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("MYPREFFS", Context.MODE_PRIVATE).edit();
                editor.putBoolean("btninterestial1", true);
                editor.apply();
                button1.setBackgroundResource(R.drawable.backs5);
                button1.setEnabled(false);

            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitial2();
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("MYPREFFS", Context.MODE_PRIVATE).edit();
                editor.putBoolean("btninterestial2",true);
                editor.apply();
                button2.setBackgroundResource(R.drawable.backs5);
                button2.setEnabled(false);
            }
        });
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitial3();
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("MYPREFFS", Context.MODE_PRIVATE).edit();
                editor.putBoolean("btninterestial3",true);
                editor.apply();
                button3.setBackgroundResource(R.drawable.backs5);
                button3.setEnabled(false);
            }
        });
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitial4();
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("MYPREFFS", Context.MODE_PRIVATE).edit();
                editor.putBoolean("btninterestial4",true);
                editor.apply();
                button4.setBackgroundResource(R.drawable.backs5);
                button4.setEnabled(false);
            }
        });
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitial5();
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("MYPREFFS", Context.MODE_PRIVATE).edit();
                editor.putBoolean("btninterestial5",true);
                editor.apply();
                button5.setBackgroundResource(R.drawable.backs5);
                button5.setEnabled(false);
            }
        });
        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitial6();
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("MYPREFFS", Context.MODE_PRIVATE).edit();
                editor.putBoolean("btninterestial6",true);
                editor.apply();
                button6.setBackgroundResource(R.drawable.backs5);
                button6.setEnabled(false);
            }
        });
        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitial7();
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("MYPREFFS", Context.MODE_PRIVATE).edit();
                editor.putBoolean("btninterestial7",true);
                editor.apply();
                button7.setBackgroundResource(R.drawable.backs5);
                button7.setEnabled(false);
            }
        });
        button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitial8();
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("MYPREFFS", Context.MODE_PRIVATE).edit();
                editor.putBoolean("btninterestial8",true);
                editor.apply();
                button8.setBackgroundResource(R.drawable.backs5);
                button8.setEnabled(false);
            }
        });
        button9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitial9();
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("MYPREFFS", Context.MODE_PRIVATE).edit();
                editor.putBoolean("btninterestial9",true);
                editor.apply();
                button9.setBackgroundResource(R.drawable.backs5);
                button9.setEnabled(false);
            }
        });
        button10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitial10();
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("MYPREFFS", Context.MODE_PRIVATE).edit();
                editor.putBoolean("btninterestial10",true);
                editor.apply();
                button10.setBackgroundResource(R.drawable.backs5);
                button10.setEnabled(false);
            }
        });

        return v;
    }
    @Override
    public void onResume() {
        super.onResume();
        final SharedPreferences prefs = getActivity().getSharedPreferences("MYPREFFS", Context.MODE_PRIVATE);

        boolean btn1_ads =   prefs.getBoolean("btninterestial1",false);
        if (btn1_ads){
            button1.setBackgroundResource(R.drawable.backs5);
           button1.setText("कम्पलीटेड " );
            button1.setEnabled(false);
       }

        boolean btn2_ads =   prefs.getBoolean("btninterestial2",false);
        if (btn2_ads){
            button2.setBackgroundResource(R.drawable.backs5);
           button2.setText("कम्पलीटेड " );
            button2.setEnabled(false);
        }

        boolean btn3_ads =   prefs.getBoolean("btninterestial3",false);
        if (btn3_ads){
            button3.setBackgroundResource(R.drawable.backs5);
            button3.setText("कम्पलीटेड " );
            button3.setEnabled(false);
        }

        boolean btn4_ads =   prefs.getBoolean("btninterestial4",false);
        if (btn4_ads){
            button4.setBackgroundResource(R.drawable.backs5);
            button4.setText("कम्पलीटेड " );
            button4.setEnabled(false);
        }

        boolean btn5_ads =   prefs.getBoolean("btninterestial5",false);
        if (btn5_ads){
            button5.setBackgroundResource(R.drawable.backs5);
            button5.setText("कम्पलीटेड " );
            button5.setEnabled(false);
        }

        boolean btn6_ads =   prefs.getBoolean("btninterestial6",false);
        if (btn6_ads){
            button6.setBackgroundResource(R.drawable.backs5);
            button6.setText("कम्पलीटेड " );
            button6.setEnabled(false);
        }

        boolean btn7_ads =   prefs.getBoolean("btninterestial7",false);
        if (btn7_ads){
            button7.setBackgroundResource(R.drawable.backs5);
           button7.setText("कम्पलीटेड " );
            button7.setEnabled(false);
        }

        boolean btn8_ads =   prefs.getBoolean("btninterestial8",false);
        if (btn8_ads){
            button8.setBackgroundResource(R.drawable.backs5);
            button8.setText("कम्पलीटेड " );
            button8.setEnabled(false);
        }

        boolean btn9_ads =   prefs.getBoolean("btninterestial9",false);
        if (btn9_ads){
            button9.setBackgroundResource(R.drawable.backs5);
            button9.setText("कम्पलीटेड " );
            button9.setEnabled(false);
        }

        boolean btn10_ads =   prefs.getBoolean("btninterestial10",false);
        if (btn10_ads){
            button10.setBackgroundResource(R.drawable.backs5);
           button10.setText("कम्पलीटेड " );
            button10.setEnabled(false);
        }

        // All ten done: clear the flags and restart the activity without animation
        if(btn10_ads&btn1_ads&btn2_ads&btn3_ads&btn4_ads&btn5_ads&btn6_ads&btn7_ads&btn8_ads&btn9_ads){
            final SharedPreferences prefs2 = getActivity().getSharedPreferences("MYPREFFS", Context.MODE_PRIVATE);
            prefs2.edit().remove("btninterestial1").apply();
            prefs2.edit().remove("btninterestial2").apply();
            prefs2.edit().remove("btninterestial3").apply();
            prefs2.edit().remove("btninterestial4").apply();
            prefs2.edit().remove("btninterestial5").apply();
            prefs2.edit().remove("btninterestial6").apply();
            prefs2.edit().remove("btninterestial7").apply();
            prefs2.edit().remove("btninterestial8").apply();
            prefs2.edit().remove("btninterestial9").apply();
            prefs2.edit().remove("btninterestial10").apply();


           Intent intent = getActivity().getIntent();
            getActivity().overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            getActivity().finish();

            getActivity().overridePendingTransition(0, 0);
            startActivity(intent);


        }
    }

    public void showInterstitial1()
    {
        Intent intent = new Intent(getActivity(), IntrestialActivity.class);
        intent.putExtra("ids",getResources().getString(R.string.admob_intertestial_id));
        startActivity(intent);

    }
    public void showInterstitial2()
    {
        Intent intent = new Intent(getActivity(), IntrestialActivity.class);
        intent.putExtra("ids",getResources().getString(R.string.admob_intertestial_id2));
        startActivity(intent);

    }
    public void showInterstitial3()
    {
        Intent intent = new Intent(getActivity(), IntrestialActivity.class);
        intent.putExtra("ids",getResources().getString(R.string.admob_intertestial_id3));
        startActivity(intent);

    }
    public void showInterstitial4()
    {
        Intent intent = new Intent(getActivity(), IntrestialActivity.class);
        intent.putExtra("ids",getResources().getString(R.string.admob_intertestial_id4));
        startActivity(intent);

    }
    public void showInterstitial5()
    {
        Intent intent = new Intent(getActivity(), IntrestialActivity.class);
        intent.putExtra("ids",getResources().getString(R.string.admob_intertestial_id5));
        startActivity(intent);

    }
    public void showInterstitial6()
    {
        Intent intent = new Intent(getActivity(), IntrestialActivity.class);
        intent.putExtra("ids",getResources().getString(R.string.admob_intertestial_id6));
        startActivity(intent);

    }
    public void showInterstitial7()
    {
        Intent intent = new Intent(getActivity(), IntrestialActivity.class);
        intent.putExtra("ids",getResources().getString(R.string.admob_intertestial_id7));
        startActivity(intent);

    }
    public void showInterstitial8()
    {
        Intent intent = new Intent(getActivity(), IntrestialActivity.class);
        intent.putExtra("ids",getResources().getString(R.string.admob_intertestial_id8));
        startActivity(intent);

    }
    public void showInterstitial9()
    {
        Intent intent = new Intent(getActivity(), IntrestialActivity.class);
        intent.putExtra("ids",getResources().getString(R.string.admob_intertestial_id9));
        startActivity(intent);

    }
    public void showInterstitial10()
    {
        Intent intent = new Intent(getActivity(), IntrestialActivity.class);
        intent.putExtra("ids",getResources().getString(R.string.admob_intertestial_id10));
        startActivity(intent);

    }

}
