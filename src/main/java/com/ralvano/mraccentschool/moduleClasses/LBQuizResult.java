package com.ralvano.mraccentschool.moduleClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One leaderboard row: the student's name, picture and score.
 */
public class LBQuizResult {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("imageurl")
    @Expose
    private String imageurl;
    /**
     * Whole-number text such as "75"; QuizResults parses it with Integer.parseInt.
     */
    @SerializedName("percentage")
    @Expose
    private String percentage;

    public String getName() {
        return name;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getPercentage() {
        return percentage;
    }
}
