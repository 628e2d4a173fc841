/*
 * Gson-mapped response with an error flag, a message and a list of LectureDetail. The list is read
 * from the JSON key lecture_data into the field lectureData, whose name differs from the key, and
 * stays null when that key is absent.
 */
package com.ralvano.mraccentschool.moduleClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LectureResultAPI implements Serializable {


    @SerializedName("error")
    @Expose
    private Boolean error;

    @SerializedName("msg")
    @Expose
    private String msg;

    @SerializedName("lecture_data")
    @Expose
    private List<LectureDetail> lectureData = null;

    public Boolean getError() {
        return error;
    }

    public void setError(Boolean error) {
        this.error = error;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<LectureDetail> getLectureData() {
        return lectureData;
    }

    public void setLectureData(List<LectureDetail> lectureData) {
        this.lectureData = lectureData;
    }

    /**
     * Unlike the assignment list response, this one prints the list itself through its own
     * toString, so the output grows with the number of entries.
     */
    @Override
    public String toString() {
        return "LectureResultAPI{" +
                "error=" + error +
                ", msg='" + msg + '\'' +
                ", lectureData=" + lectureData +
                '}';
    }
}
