/*
 * Stand-in for the Dailymotion Android player SDK's PlayerWebView, written for this project: a
 * WebView that loads the Dailymotion embed page of a video; play and pause resume and pause the
 * page.
 */
package com.dailymotion.android.player.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class PlayerWebView extends WebView {

    public PlayerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setMediaPlaybackRequiresUserGesture(false);
    }

    public void load(String videoId) {
        loadUrl("https://www.dailymotion.com/embed/video/" + videoId + "?autoplay=1");
    }

    public void play() {
        onResume();
    }

    public void pause() {
        onPause();
    }
}
