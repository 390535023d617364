/*
 * UploadActivity's video tab: FragmentUploadWall's pick, category, tags and upload steps, run
 * against the video upload and category addresses with a picked video file.
 */
package com.apps.blouse;

import com.apps.utils.AppConstants;

public class FragmentUploadVideo extends FragmentUploadWall {

    public FragmentUploadVideo() {
        uploadUrl = AppConstants.videoUploadUrl;
        categoryListUrl = AppConstants.videoCategoryListUrl;
        byCategoryUrl = AppConstants.videoByCategoryUrl;
        mimeType = "video/*";
        fileField = "video_file";
    }
}
