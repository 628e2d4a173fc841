package com.ralvano.mraccentschool.moduleClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response wrapper of the topic list; T is the list type (List<Topic>), which Retrofit's Gson
 * converter fills from the declared return type. topics_data stays null when absent.
 */
public class TopicResult<T> {

    @SerializedName("error")
    @Expose
    private Boolean error;

    @SerializedName("msg")
    @Expose
    private String msg;

    @SerializedName("topics_data")
    @Expose
    private T topicsData;

    public T getTopicsData() {
        return topicsData;
    }
}
