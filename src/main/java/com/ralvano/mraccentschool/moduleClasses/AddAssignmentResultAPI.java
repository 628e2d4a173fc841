/*
 * Gson-mapped response wrapper that holds an error flag, a message, and one LectureAssignment read
 * from the key assignment_object.
 */
package com.ralvano.mraccentschool.moduleClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AddAssignmentResultAPI implements Serializable {

    @SerializedName("error")
    @Expose
    private Boolean error;

    @SerializedName("msg")
    @Expose
    private String msg;

    /**
     * Stays null when the response has no assignment_object key.
     */
    @SerializedName("assignment_object")
    @Expose
    private LectureAssignment assignment_object = null;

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

    public LectureAssignment getAssignment_object() {
        return assignment_object;
    }

    public void setAssignment_object(LectureAssignment assignment_object) {
        this.assignment_object = assignment_object;
    }

    /**
     * Prints only error and msg and leaves out the nested assignment.
     */
    @Override
    public String toString() {
        return "AddAssignmentResultAPI{" +
                "error=" + error +
                ", msg='" + msg + '\'' +
                '}';
    }
}
