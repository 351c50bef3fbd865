/*
 * Rating and review text from the JSON. The rating is a boxed Float, so it is null rather than
 * zero when its key is absent, and unboxing it then throws.
 */
package com.briteria.android.user.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RateReviewModel implements Serializable {

    @SerializedName("rating")
    private Float rating;

    @SerializedName("review")
    private String review;

    public Float getRating() {
        return rating;
    }

    public String getReview() {
        return review;
    }
}
