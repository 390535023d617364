/*
 * Shows three custom slides whose views fade by setting their alpha to the float the c() listener
 * receives. When d() runs, it records "appfirst" as false in the "login" preferences and opens
 * LoginActivity in place of this screen.
 */
package com.apps.blouse;

import agency.tango.materialintroscreen.MaterialIntroActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

public class IntroActivity extends MaterialIntroActivity {
    SharedPreferences loginPrefs;
    SharedPreferences.Editor loginPrefsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(false);
        loginPrefs = getSharedPreferences("login", 0);
        loginPrefsEditor = loginPrefs.edit();

        c().a(new agency.tango.materialintroscreen.b.a() {
            @Override
            public void a(View view, float v) {
                view.setAlpha(v);
            }
        });

        a(new CustomSlide());
        a(new CustomSlide2());
        a(new CustomSlide3());
    }

    @Override
    public void d() {
        // The flag is written before navigating, so it is already stored by the time LoginActivity
        // starts.
        loginPrefsEditor.putBoolean("appfirst", false);
        loginPrefsEditor.apply();


        startActivity(new Intent(this, LoginActivity.class));
        finish();
        super.d();
    }


}
