/*
 * Gson-mapped response that holds an error flag, a message, and a list of LectureAssignment read
 * from assignment_data. The list stays null when that key is absent.
 */
package com.ralvano.mraccentschool.moduleClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AssignmentResultAPI implements Serializable {

    @SerializedName("error")
    @Expose
    private Boolean error;

    @SerializedName("msg")
    @Expose
    private String msg;

    @SerializedName("assignment_data")
    @Expose
    private List<LectureAssignment> assignment_data = null;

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

    public List<LectureAssignment> getAssignment_data() {
        return assignment_data;
    }

    public void setAssignment_data(List<LectureAssignment> assignment_data) {
        this.assignment_data = assignment_data;
    }

    /**
     * Reports only whether the list is present, not its entries, under the label text written
     * here; the entries themselves never reach the output.
     */
    @Override
    public String toString() {
        return "AddAssignmentResultAPI{" +
                "error=" + error +
                ", msg='" + msg + '\'' +
                ", assignment_object=" + (assignment_data != null ? "not null" : "is null") +
                '}';
    }
}
