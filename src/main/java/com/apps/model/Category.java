package com.apps.model;

/**
 * One category as the server's category lists give it: cid, category_name, category_image and
 * category_image_thumb.
 */
public class Category {

    private String categoryId, categoryName, image, thumb;

    public Category(String categoryId, String categoryName, String image, String thumb) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.image = image;
        this.thumb = thumb;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getImage() {
        return image;
    }
}
