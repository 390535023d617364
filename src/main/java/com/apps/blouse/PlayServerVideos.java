/*
 * Plays one video chosen by the launching intent. Its "type" extra picks either the Dailymotion
 * web player, loaded with "vid", or EasyVideoPlayer, loaded from "url" for "server_url" or
 * "local"; the unused player is hidden. updatePlayback starts or pauses whichever player is
 * active. It is driven by the lifecycle and by a phone-state receiver that is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.apps.blouse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.afollestad.easyvideoplayer.EasyVideoCallback;
import com.afollestad.easyvideoplayer.EasyVideoPlayer;
import com.apps.utils.AppHelper;
import com.dailymotion.android.player.sdk.PlayerWebView;

public class PlayServerVideos extends AppCompatActivity {

    AppHelper windowHelper;
    /**
     * Depending on the type, either videoUrl or videoId is set, never both.
     */
    String videoUrl = "", videoType = "";
    PlayerWebView dailymotionPlayer;
    EasyVideoPlayer videoPlayer;
    String videoId;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_server_videos);

        windowHelper = new AppHelper(this);
        windowHelper.applyStatusBarStyle(getWindow(), null);
        windowHelper.applyRtlLayout(getWindow());

        // Phone-state broadcasts arrive only when READ_PHONE_STATE is granted; the receiver is
        // paired with unregisterReceiver in onDestroy.
        registerReceiver(phoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

        // Retrieve video data intent
        videoType = getIntent().getStringExtra("type");

        if (videoType.equals("dailymotion")) {
            videoId = getIntent().getStringExtra("vid");
        } else {
            videoUrl = getIntent().getStringExtra("url");
        }

        // Get references of video players
        dailymotionPlayer = (PlayerWebView) findViewById(R.id.player_daily);
        videoPlayer = (EasyVideoPlayer) findViewById(R.id.player);

        // check video type
        if (videoType.equals("server_url") || videoType.equals("local")) {
            dailymotionPlayer.setVisibility(View.GONE);

            // Init easy video player
            videoPlayer.setSource(Uri.parse(videoUrl));
            // Auto-play is combined with onPrepared calling start, so playback begins as soon as
            // the source is ready.
            videoPlayer.setAutoPlay(true);
            videoPlayer.setCallback(playerCallback);
            videoPlayer.setAutoFullscreen(true);
        } else if (videoType.equals("dailymotion")) {
            videoPlayer.setVisibility(View.GONE);
            dailymotionPlayer.load(videoId);
        }
    }

    EasyVideoCallback playerCallback = new EasyVideoCallback() {
        @Override public void onStarted (EasyVideoPlayer player) { }

        @Override
        public void onPaused (EasyVideoPlayer player)
        {
            player.pause();
        }

        @Override
        public void onPreparing (EasyVideoPlayer player)
        {

        }

        @Override
        public void onPrepared (EasyVideoPlayer player)
        {
            player.start();
        }

        @Override
        public void onBuffering (int progress) { }

        @Override
        public void onError (EasyVideoPlayer player, Exception e)
        {
            // Any player error is reported as a server connection problem.
            Toast.makeText(PlayServerVideos.this, getResources().getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCompletion (EasyVideoPlayer player)
        {

        }

        @Override
        public void onRetry (EasyVideoPlayer player, Uri source)
        {

        }

        @Override
        public void onSubmit (EasyVideoPlayer player, Uri source)
        {

        }
    };

    BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive (Context context, Intent intent)
        {
            String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

            // Ringing or an active call pauses playback, and returning to idle resumes it.
            if (phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING) || phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                updatePlayback(false);
            } else if (phoneState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                updatePlayback(true);
            }
        }
    };

    /**
     * true plays and false pauses; a type outside the three known ones does nothing.
     */
    private void updatePlayback (Boolean status)
    {
        if (videoType.equals("dailymotion")) {
            if (status) {
                dailymotionPlayer.play();
            } else {
                dailymotionPlayer.pause();
            }
        } else if (videoType.equals("server_url") || videoType.equals("local")) {
            if (status) {
                videoPlayer.start();
            } else {
                videoPlayer.pause();
            }
        }
    }

    void hideSystemUi ()
    {
        // Below API 16 the window fullscreen flag is set; from 16 on, the status bar is hidden
        // through the decor view's system UI flags.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onPause()
    {
        // Playback is paused before the activity loses the foreground.
        updatePlayback(false);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        // Fullscreen is re-applied and playback resumed each time the activity returns to the
        // foreground.
        hideSystemUi();
        updatePlayback(true);
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        unregisterReceiver(phoneStateReceiver);
        super.onDestroy();
    }
}
