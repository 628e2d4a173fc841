package com.ralvano.mraccentschool.moduleClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response wrapper of api_get_student_stories.php. No screen reads it yet, so it holds only the
 * error flag and message, without accessors.
 */
public class StoryResultAPI {

    @SerializedName("error")
    @Expose
    private Boolean error;

    @SerializedName("msg")
    @Expose
    private String msg;
}
