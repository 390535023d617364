/*
 * UploadActivity's ringtone tab: FragmentUploadWall's pick, category, tags and upload steps, run
 * against the ringtone upload and category addresses with a picked audio file.
 */
package com.apps.blouse;

import com.apps.utils.AppConstants;

public class FragmentUploadRingtone extends FragmentUploadWall {

    public FragmentUploadRingtone() {
        uploadUrl = AppConstants.ringtoneUploadUrl;
        categoryListUrl = AppConstants.ringtoneCategoryListUrl;
        byCategoryUrl = AppConstants.ringtoneByCategoryUrl;
        mimeType = "audio/*";
        fileField = "ringtone_file";
    }
}
