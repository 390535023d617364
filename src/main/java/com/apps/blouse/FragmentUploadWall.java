/*
 * Lets a user pick an image from the device, choose a server-supplied category, enter tags and
 * upload the image. When the view is built, a CategoryLoadTask fills the parallel name and id
 * lists and the spinner, but only if the network is up. The browse button opens an image chooser,
 * and its result stores a file path and shows a preview. The submit button runs UploadTask, whose
 * background step calls uploadFile, which posts the file as multipart and then sends a GET that
 * registers the stored name with the category, user and tags. The server's final success flag
 * lands in uploadResult, which decides the toast.
 */
package com.apps.blouse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.apps.utils.AppConstants;
import com.apps.utils.AppHelper;
import com.apps.utils.JsonParser;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentUploadWall extends Fragment {
    ProgressDialog uploadDialog;
    ProgressDialog loadingDialog;

    AppCompatButton browseButton;
    AppCompatButton submitButton;
    ImageView previewImage;

    /**
     * categoryNames and categoryIds are filled in the same order, one entry each per JSON item, so
     * a spinner position taken from the names indexes straight into the ids.
     */
    ArrayList<String> categoryNames;
    ArrayList<String> categoryIds;

    EditText tagsInput;
    Spinner categorySpinner;

    /**
     * Holds the cid of the current spinner choice. It is set to the first id after loading and
     * again on each selection, and it stays null if no categories arrived.
     */
    String selectedCategory;

    HttpURLConnection connection;
    AppHelper helper;

    Bitmap selectedBitmap;
    /**
     * Ties the chooser started by the browse button to the check in the result handler.
     */
    private int pickRequestCode = 1;
    String emptyText = "";

    /**
     * Cleared when each upload starts and written only when both server replies parse and the
     * first reports "1". showResult treats exactly "1" as success.
     */
    String uploadResult = "";
    /**
     * Stays empty until an image is picked, and submit refuses to upload while it is "".
     */
    String imagePath = "";

    /**
     * What this tab uploads. These are the wallpaper values; FragmentUploadVideo and
     * FragmentUploadRingtone set their own in their constructors. The file goes up as the part
     * named fileField, and the server answers its stored name under fileField + "_name".
     */
    String uploadUrl = AppConstants.wallpaperApiUrl;
    String categoryListUrl = AppConstants.wallCategoryListUrl;
    String byCategoryUrl = AppConstants.wallpaperByCategoryUrl;
    String mimeType = "image/*";
    String fileField = "wallpaper_image";

    /**
     * HTTP status of the last upload, returned by uploadFile; it stays 0 if no response was ever
     * read.
     */
    private int responseCode = 0;

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_upload_wall, viewGroup, false);
        helper = new AppHelper(getActivity());

        uploadDialog = new ProgressDialog(getActivity());
        uploadDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        uploadDialog.setCancelable(false);

        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        loadingDialog.setCancelable(false);

        browseButton = (AppCompatButton) view.findViewById(R.id.button_upload_wall_browse);
        submitButton = (AppCompatButton) view.findViewById(R.id.button_upload_wall_submit);
        previewImage = (ImageView) view.findViewById(R.id.iv_upload_wall_submit);

        categoryNames = new ArrayList<>();
        categoryIds = new ArrayList<>();

        tagsInput = (EditText) view.findViewById(R.id.et_upload_wall);
        categorySpinner = (Spinner) view.findViewById(R.id.spinner_upload_wallcat);

        // Categories are fetched only when a connection exists; otherwise the spinner stays empty
        // and selectedCategory stays null.
        if (helper.isNetworkAvailable()) {
            new CategoryLoadTask().execute();
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.net_not_conn), Toast.LENGTH_SHORT).show();
        }

        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Accepts any type under mimeType, and the chooser lets the user pick which app
                // provides it.
                intent.setType(mimeType);
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), pickRequestCode);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uploading is gated on AppConstants.isSignedIn. When that flag is false, the
                // helper's handleLogout runs instead of any network check or upload.
                if (AppConstants.isSignedIn) {
                    if (helper.isNetworkAvailable()) {
                        if (imagePath.equals("")) {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.select_wallpaper), Toast.LENGTH_SHORT).show();
                        } else {
                            // The empty Bitmap array is never used, because the task reads
                            // imagePath from the fragment.
                            new UploadTask().execute(new Bitmap[]{});
                        }
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.net_not_conn), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    helper.handleLogout();
                }

            }
        });

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // This lookup is correct only because categoryIds has the same order as the names
                // the adapter shows.
                selectedCategory = categoryIds.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for pickRequestCode that carries a Uri is handled; a cancelled
        // pick leaves imagePath and the preview unchanged.
        if (requestCode == pickRequestCode && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // uploadFile reads from this path; the bitmap decoded below serves only the preview.
            imagePath = helper.getRealPathFromUri(uri);
            try {
                selectedBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                previewImage.setImageBitmap(selectedBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs uploadFile off the main thread and reports the outcome on it. The String it passes
     * along is always "" and is ignored.
     */
    private class UploadTask extends AsyncTask<Bitmap, Void, String> {
        ProgressDialog progress;
        String tags;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The tags are captured on the main thread before the background step starts.
            tags = tagsInput.getText().toString();
            // An earlier upload's success must not count for this one.
            uploadResult = "";
            progress = ProgressDialog.show(getActivity(), getResources().getString(R.string.upload_image), "Please wait...", true, true);
            progress.show();
        }

        protected String performUpload(Bitmap... bitmaps) {
            uploadFile(imagePath);
            return "";
        }

        protected void showResult(String result) {
            super.onPostExecute(result);
            progress.dismiss();
            // Success is judged from uploadResult, not from the task's result. On success the tags
            // and preview are cleared, but imagePath keeps the old path.
            if (uploadResult.equals("1")) {
                Toast.makeText(getActivity(), getResources().getString(R.string.wall_upload_success), Toast.LENGTH_LONG).show();
                tagsInput.setText("");
                previewImage.setImageBitmap(null);
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.error_uploading), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected String doInBackground(Bitmap[] params) {
            return performUpload(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }
    }

    /**
     * Fetches the category list in the background and binds it to the spinner afterwards, with
     * loadingDialog shown for the duration.
     */
    private class CategoryLoadTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            loadingDialog.show();
            super.onPreExecute();
        }

        protected String fetchCategories(String... urls) {

            try {
                // The urls argument is ignored, and the address always comes from categoryListUrl.
                String json = JsonParser.fetchUrl(categoryListUrl);
                JSONObject object = new JSONObject(json);
                // Expects an object whose "FUNDRIVE_APP" array holds items with category_name and
                // cid. For example, {"FUNDRIVE_APP":[{"category_name":"A","cid":"3"}]} yields
                // names ["A"] and ids ["3"].
                JSONArray array = object.getJSONArray("FUNDRIVE_APP");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject category = array.getJSONObject(i);
                    String name = category.getString("category_name");
                    String id = category.getString("cid");
                    // Both adds come after both reads, so an item that is missing either key adds
                    // to neither list and the lists stay aligned.
                    categoryNames.add(name);
                    categoryIds.add(id);

                }

            } catch (Exception e) {
                // Any fetch or parse failure ends the loop early; items already added stay in
                // place and are still shown.
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected String doInBackground(String[] params) {

            return fetchCategories(params);

        }

        protected void populateSpinner(String result) {
            super.onPostExecute(result);
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // The adapter wraps categoryNames directly, so the spinner shows exactly what the
            // background step collected.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                    R.layout.layout_spinner, categoryNames);
            categorySpinner.setAdapter(adapter);

            // Defaults to the first id, so an upload works without touching the spinner. With no
            // items, the value stays as it was.
            if (categoryIds.size() > 0) {
                selectedCategory = categoryIds.get(0);
            }

        }

        @Override
        protected void onPostExecute(String s) {
            populateSpinner(s);
        }
    }

    /**
     * Sends the file at selectedFilePath as a single multipart part to uploadUrl, then
     * registers it with a second request. Returns the HTTP status, or 0 when the path is not a
     * regular file.
     */
    public int uploadFile(final String selectedFilePath) {
        String tags = tagsInput.getText().toString();

        File sourceFile = new File(selectedFilePath);

        // A missing path or a directory is logged and returns 0 without contacting the server,
        // leaving uploadResult unchanged.
        if (!sourceFile.isFile()) {
            Log.e("uploadFile", getResources().getString(R.string.source_file_not_found));
            uploadDialog.dismiss();
            return 0;
        } else {
            try {

                FileInputStream inputStream = new FileInputStream(sourceFile);
                URL url = new URL(uploadUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("ENCTYPE", "multipart/form-data");
                // The boundary "*****" must match the delimiters written into the body below:
                // "--*****" opens the part and "--*****--" closes it.
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");
                connection.setRequestProperty(fileField, sourceFile.getAbsolutePath());

                DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                dos.writeBytes("--" + "*****" + "\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"" + fileField + "\";filename=\"" + sourceFile.getAbsolutePath() + "\"\r\n");
                dos.writeBytes("\r\n");

                // Copies the file in chunks no larger than 1 MiB, each sized from available(). For
                // example, 2,621,440 bytes with everything available go out as 1,048,576,
                // 1,048,576 and then 524,288 bytes. The loop ends once a read returns 0 or -1.
                int bytesAvailable = inputStream.available();

                int maxBufferSize = 1024 * 1024;
                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] buffer = new byte[bufferSize];
                int bytesRead = inputStream.read(buffer, 0, bufferSize);

                while (bytesRead > 0) {
                    dos.write(buffer, 0, bytesRead);
                    bytesAvailable = inputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = inputStream.read(buffer, 0, bufferSize);
                }
                inputStream.close();

                dos.writeBytes("\r\n");
                dos.writeBytes("--" + "*****" + "--" + "\r\n");
                dos.close();

                // Asking for the response code sends the request; the body is then read line by
                // line into one string.
                responseCode = connection.getResponseCode();
                connection.getResponseMessage();

                BufferedReader br = new BufferedReader(new InputStreamReader((connection.getInputStream())));
                StringBuilder finalOutput = new StringBuilder();
                String output;
                while ((output = br.readLine()) != null) {
                    finalOutput.append(output + "\n");
                }
                br.close();

                String json = finalOutput.toString();
                Log.e("json", json);

                JSONObject object = new JSONObject(json);
                try {

                    // The upload reply uses the same FUNDRIVE_APP wrapper, and its first item
                    // gives the stored file name and a success flag.
                    JSONArray array = object.getJSONArray("FUNDRIVE_APP");
                    JSONObject uploadReply = array.getJSONObject(0);

                    String storedName = uploadReply.getString(fileField + "_name");
                    String res = uploadReply.getString("success");
                    // The registering request is made only when the flag is "1". A JSONException
                    // in either reply is caught just below and leaves uploadResult untouched.
                    if ( res.equals("1")) {
                        // Each query value is URL-encoded as UTF-8, so spaces or "&" in the tags
                        // or the user name cannot split the query. The category id is appended
                        // directly after the base URL.
                        String registerUrl = byCategoryUrl+URLEncoder.encode(selectedCategory, "UTF-8")+"&user_id="+URLEncoder.encode(String.valueOf(AppConstants.userId), "UTF-8")+"&user_name="+URLEncoder.encode(AppConstants.userProfile.getName(), "UTF-8")+"&"+fileField+"_name="+URLEncoder.encode(storedName, "UTF-8")+"&tags="+URLEncoder.encode(tags, "UTF-8");
                        ArrayList nameValuePairs = new ArrayList<>();
                        JSONObject jsonObject = JsonParser.makeHttpRequest(registerUrl, "GET", nameValuePairs);
                        JSONArray registerArray = jsonObject.getJSONArray("FUNDRIVE_APP");
                        JSONObject registerReply = registerArray.getJSONObject(0);
                        uploadResult = registerReply.getString("success");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                // Network, stream and top-level parse failures land here. Since this runs on a
                // background thread, the message is also logged and posted as a toast on the main
                // looper.
                uploadDialog.dismiss();
                e.printStackTrace();
                final String message = "Exception : " + e.getMessage();
                // This runs on a background thread, so the toast is posted to the main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                });
                Log.e("Upload file to server", "Exception : " + e.getMessage(), e);
            }
            uploadDialog.dismiss();
            // Reached both after success and after a caught exception, so the caller always gets
            // the last stored status.
            return responseCode;

        }
    }
}
