/*
 * Gson maps the comprehension-lecture reply onto this wrapper. A caller checks getError and then
 * reads getLectureData, which may be null. msg has no getter and appears only through toString.
 */
package com.ralvano.mraccentschool.moduleClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response wrapper for comprehension lectures. The list stays null when "lecture_data" is absent.
 */
public class CompLectureResultAPI {

    @SerializedName("error")
    @Expose
    private Boolean error;

    @SerializedName("msg")
    @Expose
    private String msg;

    @SerializedName("lecture_data")
    @Expose
    private List<CompLectureDetail> lectureData = null;

    /**
     * Boxed, so it is null when the reply lacks "error", and unboxing it then throws.
     */
    public Boolean getError() {
        return error;
    }

    public List<CompLectureDetail> getLectureData() {
        return lectureData;
    }

    @Override
    public String toString() {
        return "CompLectureResultAPI{" +
                "error=" + error +
                ", msg='" + msg + '\'' +
                ", lectureData=" + (lectureData != null ? lectureData.size() + " items" : "null") +
                '}';
    }
}
