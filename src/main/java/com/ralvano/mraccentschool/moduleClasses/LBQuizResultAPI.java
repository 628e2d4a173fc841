/*
 * Gson maps the leaderboard reply onto this wrapper, and each LBQuizResult row holds a name, a
 * picture and the score as text. msg has no getter and appears only in toString.
 */
package com.ralvano.mraccentschool.moduleClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response wrapper for a quiz leaderboard, best result first. The list stays null when
 * "result_data" is absent.
 */
public class LBQuizResultAPI {

    @SerializedName("error")
    @Expose
    private Boolean error;

    @SerializedName("msg")
    @Expose
    private String msg;

    @SerializedName("result_data")
    @Expose
    private List<LBQuizResult> result_data = null;

    public Boolean getError() {
        return error;
    }

    public List<LBQuizResult> getResult_data() {
        return result_data;
    }

    @Override
    public String toString() {
        // Prints only the row count, e.g. "result_data=5 items", so names and scores stay out of
        // the output.
        return "LBQuizResultAPI{" +
                "error=" + error +
                ", msg='" + msg + '\'' +
                ", result_data=" + (result_data != null ? result_data.size() + " items" : "null") +
                '}';
    }
}
