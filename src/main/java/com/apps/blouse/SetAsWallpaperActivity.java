/*
 * Downloads an image from the URL in the intent's "url" extra, shows it in a crop view and, on
 * request, sets the cropped area as the device wallpaper. onCreate starts an AsyncTask whose
 * result goes into loadedBitmap and the crop view. setAsWallpaper then runs WallpaperSetTask,
 * which shows a blocking progress dialog and applies the crop. The order matters: the crop is read
 * from the crop view, so nothing is set until the download has produced a bitmap. A failed
 * wallpaper write leaves the screen open, while success closes it.
 */
package com.apps.blouse;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.apps.utils.AppHelper;
import com.edmodo.cropper.CropImageView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class SetAsWallpaperActivity extends AppCompatActivity {

    String imageUrl = "";
    private CropImageView cropImageView;
    // Stays null until the image has arrived, and after a failed fetch.
    Bitmap loadedBitmap;
    AppHelper styleHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_as_wallpaper);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_setaswall);
        toolbar.setTitle(getResources().getString(R.string.set_wallpaper));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        styleHelper = new AppHelper(this);
        styleHelper.applyRtlLayout(getWindow());
        styleHelper.applyStatusBarStyle(getWindow(), toolbar);

        imageUrl = getIntent().getStringExtra("url");
        cropImageView = (CropImageView) findViewById(R.id.CropImageView);

        // The image is fetched off the main thread and shown once it has arrived.
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... urls) {
                return loadBitmap(urls[0]);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Stored even when null, so a failed fetch keeps setAsWallpaper from starting the
                // task.
                loadedBitmap = bitmap;
                if (bitmap == null)
                    Toast.makeText(SetAsWallpaperActivity.this, getResources().getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
                cropImageView.setImageBitmap(bitmap);
            }
        }.execute(imageUrl);
    }

    /**
     * Takes a View so it fits a click handler; the empty-string argument is ignored by
     * doInBackground.
     */
    public void setAsWallpaper(View view) {
        // There is nothing to crop before the image has arrived.
        if (loadedBitmap == null)
            return;
        WallpaperSetTask wallpaperSetTask = new WallpaperSetTask(this);
        wallpaperSetTask.execute("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up closes the screen and reports the item as handled; every other item is left to the
        // superclass.
        boolean flag = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }

        return flag;
    }

    /**
     * Does network I/O, so it is called only from doInBackground. It returns null when any
     * IOException occurs, such as no connection or a malformed URL, and also when BitmapFactory
     * cannot decode the response stream.
     */
    private Bitmap loadBitmap(String url) {
        Bitmap bm = null;

        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoInput(true);
            conn.connect();
            bm = BitmapFactory.decodeStream(conn.getInputStream());
            conn.disconnect();
        } catch (IOException e) {
            // the image stays empty when it cannot be loaded
        }

        return bm;
    }

    public class WallpaperSetTask extends AsyncTask<String, Void, String> {
        private Context context;
        /**
         * Holds the cropped image taken in setWallpaper.
         */
        Bitmap wallpaperBitmap = null;
        private ProgressDialog progressDialog;

        public WallpaperSetTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Built on the context passed in, which is this activity, so the dialog belongs to
            // this screen. It cannot be cancelled by the user, and only setWallpaper dismisses it.
            progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage(getResources().getString(R.string.setting_wallpaper));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // No work happens here; cropping and the wallpaper write run in onPostExecute on the
            // main thread, after the dialog is already showing.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // result is always null here, and setWallpaper does not use it.
            setWallpaper(result);
        }

        protected void setWallpaper(String result) {
            wallpaperBitmap = cropImageView.getCroppedImage();
            // The wallpaper service is obtained through the application context, not the activity.
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());

            try {
                wallpaperManager.setBitmap(wallpaperBitmap);
            } catch (IOException e) {
                e.printStackTrace();
                // The screen stays open, so the user can try again.
                progressDialog.dismiss();
                Toast.makeText(SetAsWallpaperActivity.this, getResources().getString(R.string.wallpaper_not_set), Toast.LENGTH_SHORT).show();
                return;
            }

            // Reached only when setBitmap succeeded; the dialog is dismissed before finish closes
            // the screen.
            progressDialog.dismiss();

            Toast.makeText(SetAsWallpaperActivity.this, getResources().getString(R.string.wallpaper_set), Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
