/*
 * One HIW entry with an image, a title and a description, plus a nested list of HIWModel steps
 * that Gson builds from the steps array.
 */
package com.briteria.android.user.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class HIWListingModel implements Serializable {

    @SerializedName("image_path")
    private String imagePath;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("steps")
    private ArrayList<HIWModel> hiwSteps;

    /**
     * Returns the list itself, which is null when the JSON has no steps key.
     */
    public ArrayList<HIWModel> getHiwSteps() {
        return hiwSteps;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getTitle() {
        return title;
    }
}
