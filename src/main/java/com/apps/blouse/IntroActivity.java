/*
 * Shows three custom slides whose views fade by setting their alpha to the float the getBackButtonTranslationWrapper() listener
 * receives. When onFinish() runs, it records "appfirst" as false in the "login" preferences and opens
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
        enableLastSlideAlphaExitTransition(false);
        loginPrefs = getSharedPreferences("login", MODE_PRIVATE);
        loginPrefsEditor = loginPrefs.edit();

        getBackButtonTranslationWrapper().setEnterTranslation(new agency.tango.materialintroscreen.animations.IViewTranslation() {
            @Override
            public void translate(View view, float percentage) {
                view.setAlpha(percentage);
            }
        });

        addSlide(new CustomSlide());
        addSlide(new CustomSlide2());
        addSlide(new CustomSlide3());
    }

    @Override
    public void onFinish() {
        // The flag is written before navigating, so it is already stored by the time LoginActivity
        // starts.
        loginPrefsEditor.putBoolean("appfirst", false);
        loginPrefsEditor.apply();


        startActivity(new Intent(this, LoginActivity.class));
        finish();
        super.onFinish();
    }


}
