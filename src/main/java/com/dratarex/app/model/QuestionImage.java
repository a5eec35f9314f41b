/*
 * QuestionImage pairs an image URL with a description string, on top of BaseEntity's id and group
 * fields; Question keeps a list of these in its Images field.
 */
package com.dratarex.app.model;

public class QuestionImage extends BaseEntity {
    private String Description;
    private String ImageUrl;

    public String getDescription() {
        return Description;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }
}
