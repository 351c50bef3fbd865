package com.briteria.android.user.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One step of a how-it-works topic, from the topic's "steps" array. Same keys as the topic
 * itself (HIWListingModel).
 */
public class HIWModel implements Serializable {

    @SerializedName("image_path")
    private String imagePath;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    public String getDescription() {
        return description;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getTitle() {
        return title;
    }
}
