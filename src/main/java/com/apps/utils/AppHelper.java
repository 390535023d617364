package com.apps.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.apps.blouse.LoginActivity;
import com.apps.blouse.R;

import java.util.Locale;

/**
 * Small helpers the screens share: window styling, the network check, the screen width, the
 * favourite heart, sharing, the remembered login and picked-file paths.
 */
public class AppHelper {

    private Context context;

    public AppHelper(Context context) {
        this.context = context;
    }

    /**
     * Colours the status bar with colorPrimaryDark and, when a toolbar is given, the toolbar with
     * colorPrimary.
     */
    public void applyStatusBarStyle(Window window, Toolbar toolbar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        }
        if (toolbar != null) {
            toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }
    }

    /**
     * Lays the window out in the writing direction of the device's language, right to left for
     * languages such as Arabic.
     */
    public void applyRtlLayout(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            window.getDecorView().setLayoutDirection(TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()));
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Shows the filled heart for a favourite and the plain one otherwise.
     */
    public static void setFavIcon(boolean favourite, ImageView icon) {
        icon.setImageResource(favourite ? R.mipmap.heart_red_round_hover : R.mipmap.heart_red_round);
    }

    /**
     * Offers the title, the picture's address and the link to a share chooser. The position is
     * the caller's list index; the text carries everything shared.
     */
    public void shareImage(int position, String image, String title, String url) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, title);
        share.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + image + "\n\n" + url);
        context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.share_image)));
    }

    /**
     * Stores whether the login kept in the "login" preferences is used at the next start; false
     * makes the splash screen send the user to the login screen.
     */
    public void setRememberMe(boolean remember) {
        context.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putBoolean("rem", remember).apply();
    }

    /**
     * For a user who is not signed in: forgets any remembered login and opens the login screen.
     */
    public void handleLogout() {
        setRememberMe(false);
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * Returns the file path behind a picked content Uri, or the Uri's own path when the resolver
     * has none (a file Uri, for example).
     */
    public String getRealPathFromUri(Uri uri) {
        String path = uri.getPath();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
