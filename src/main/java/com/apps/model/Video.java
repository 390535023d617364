/*
 * Carries one video between the server lists, the screens and the favourites table. The
 * constructor sets all fourteen fields, and afterwards only the rating and view count change,
 * through their setters.
 */
package com.apps.model;

/**
 * One video record as the server lists it. videoType picks the player ("youtube", "server_url",
 * "local", "dailymotion", "vimeo"); videoId is that player's id and videoUrl the file's address.
 */
public class Video {

    /**
     * There is no download count, matching the video favourites table, which has no total_download
     * column; image and imageSmall are stored there as image_b and image_s.
     */
    private String id, categoryId, uploadBy, categoryName, videoType, title, videoUrl, videoId, duration,
            image, imageSmall, tags, averageRating, totalViews;

    /**
     * AssetDatabaseHelper.getFavoriteVideos passes its columns in this argument order, with the
     * uploader before the category name, the reverse of RingtoneItem.
     */
    public Video(String id, String categoryId, String uploadBy, String categoryName, String videoType, String title,
                 String videoUrl, String videoId, String duration, String image, String imageSmall, String tags,
                 String averageRating, String totalViews) {
        this.id = id;
        this.categoryId = categoryId;
        this.uploadBy = uploadBy;
        this.categoryName = categoryName;
        this.videoType = videoType;
        this.title = title;
        this.videoUrl = videoUrl;
        this.videoId = videoId;
        this.duration = duration;
        this.image = image;
        this.imageSmall = imageSmall;
        this.tags = tags;
        this.averageRating = averageRating;
        this.totalViews = totalViews;
    }

    public String getId() {
        return id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getUploadBy() {
        return uploadBy;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getVideoType() {
        return videoType;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getDuration() {
        return duration;
    }

    public String getImage() {
        return image;
    }

    public String getImageSmall() {
        return imageSmall;
    }

    public String getTags() {
        return tags;
    }

    public String getAverageRating() {
        return averageRating;
    }

    /**
     * Changes only this object; the stored favourite follows only when updateValue is called with
     * field "rate".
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
}
