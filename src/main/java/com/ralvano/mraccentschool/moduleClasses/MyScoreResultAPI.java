package com.ralvano.mraccentschool.moduleClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response wrapper of the student's scores. The list stays null when "result_data" is absent.
 */
public class MyScoreResultAPI {

    @SerializedName("error")
    @Expose
    private Boolean error;

    @SerializedName("msg")
    @Expose
    private String msg;

    @SerializedName("result_data")
    @Expose
    private List<MyScore> result_data = null;

    public Boolean getError() {
        return error;
    }

    public List<MyScore> getResult_data() {
        return result_data;
    }
}
