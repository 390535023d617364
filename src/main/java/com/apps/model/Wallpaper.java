package com.apps.model;

/**
 * One wallpaper record as the server lists it. Counts and the rating are kept as the strings the
 * server sends; image is the small thumbnail the grids show and imageUrl the full picture.
 */
public class Wallpaper {

    private String id, categoryId, uploadBy, category, imageUrl, image, tags, rateAvg, views, downloads;

    public Wallpaper(String id, String categoryId, String uploadBy, String category, String imageUrl, String image,
                     String tags, String rateAvg, String views, String downloads) {
        this.id = id;
        this.categoryId = categoryId;
        this.uploadBy = uploadBy;
        this.category = category;
        this.imageUrl = imageUrl;
        this.image = image;
        this.tags = tags;
        this.rateAvg = rateAvg;
        this.views = views;
        this.downloads = downloads;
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

    public String getCategory() {
        return category;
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

    public String getRateAvg() {
        return rateAvg;
    }

    public void setRateAvg(String rateAvg) {
        this.rateAvg = rateAvg;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getDownloads() {
        return downloads;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }
}
