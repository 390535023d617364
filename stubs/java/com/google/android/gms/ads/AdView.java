/*
 * Stand-in for the Google Mobile Ads library's banner AdView, written for this project. Offline:
 * loadAd puts a plain "Ad" strip in the view and reports it loaded on the main thread; a tap on
 * the loaded banner reports it opened.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private AdListener listener = new AdListener() {
    };

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (getChildCount() == 0) {
                    TextView strip = new TextView(getContext());
                    strip.setText("Ad");
                    strip.setGravity(Gravity.CENTER);
                    strip.setTextColor(Color.BLACK);
                    strip.setBackgroundColor(0xFFFFC107);
                    addView(strip, LayoutParams.MATCH_PARENT,
                            (int) (50 * getResources().getDisplayMetrics().density));
                    setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onAdOpened();
                        }
                    });
                }
                listener.onAdLoaded();
            }
        });
    }
}
