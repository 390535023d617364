/*
 * Carries one ringtone between the server lists, the screens and the favourites table. The
 * constructor sets all fourteen fields, and afterwards only the rating, view count and download
 * count can change, through their setters, so a screen can show a new count on the same object.
 */
package com.apps.model;

/**
 * One ringtone record as the server lists it; note the category name comes before the uploader's
 * name. image is the small thumbnail the lists show and imageUrl the large picture.
 */
public class RingtoneItem {

    /**
     * All values, durations and counts included, stay strings exactly as received; a caller that
     * needs a number must parse it and handle a blank or malformed value.
     */
    private String id, categoryId, categoryName, uploadedBy, ringtoneType, title, ringtoneUrl, duration,
            imageUrl, image, tags, averageRating, totalViews, totalDownloads;

    /**
     * AssetDatabaseHelper.getFavoriteRingtones passes its columns in this same argument order, so
     * reordering parameters here means reordering that call too.
     */
    public RingtoneItem(String id, String categoryId, String categoryName, String uploadedBy, String ringtoneType,
                        String title, String ringtoneUrl, String duration, String imageUrl, String image, String tags,
                        String averageRating, String totalViews, String totalDownloads) {
        this.id = id;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.uploadedBy = uploadedBy;
        this.ringtoneType = ringtoneType;
        this.title = title;
        this.ringtoneUrl = ringtoneUrl;
        this.duration = duration;
        this.imageUrl = imageUrl;
        this.image = image;
        this.tags = tags;
        this.averageRating = averageRating;
        this.totalViews = totalViews;
        this.totalDownloads = totalDownloads;
    }

    public String getId() {
        return id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getUploadedBy() {
        return uploadedBy;
    }

    public String getRingtoneType() {
        return ringtoneType;
    }

    public String getTitle() {
        return title;
    }

    public String getRingtoneUrl() {
        return ringtoneUrl;
    }

    public String getDuration() {
        return duration;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImage() {
        return image;
    }

    public String getTags() {
        return tags;
    }

    public String getAverageRating() {
        return averageRating;
    }

    /**
     * Replaces only this object's copy; the favourites table is changed separately through
     * AssetDatabaseHelper.updateValue.
     */
    public void setAverageRating(String averageRating) {
        this.averageRating = averageRating;
    }

    public String getTotalViews() {
        return totalViews;
    }

    public void setTotalViews(String totalViews) {
        this.totalViews = totalViews;
    }

    public String getTotalDownloads() {
        return totalDownloads;
    }

    public void setTotalDownloads(String totalDownloads) {
        this.totalDownloads = totalDownloads;
    }
}
