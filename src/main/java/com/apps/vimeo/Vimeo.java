package com.apps.vimeo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Plays the Vimeo video whose id comes in the "id" extra, in Vimeo's own player page.
 */
public class Vimeo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // The player page needs a chrome client to play its HTML5 video.
        webView.setWebChromeClient(new WebChromeClient());
        setContentView(webView);
        webView.loadUrl("https://player.vimeo.com/video/" + getIntent().getStringExtra("id"));
    }
}
