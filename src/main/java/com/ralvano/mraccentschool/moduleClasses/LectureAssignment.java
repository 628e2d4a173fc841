/*
 * Gson-mapped assignment record with an id, content, comment, the uploader's email and name, and
 * an AssignmentResult nested under my_result. It is Serializable, and the nested AssignmentResult
 * is Serializable too, so the two can be serialized together.
 */
package com.ralvano.mraccentschool.moduleClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LectureAssignment implements Serializable {


    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("content")
    @Expose
    private String content;

    @SerializedName("comment")
    @Expose
    private String comment;

    @SerializedName("uploaded_by_email")
    @Expose
    private String uploaded_by_email;

    @SerializedName("uploaded_by_name")
    @Expose
    private String uploaded_by_name;

    /**
     * Stays null when the JSON has no my_result key, unlike the defaulted fields inside
     * AssignmentResult, so callers must check it before reading from it.
     */
    @SerializedName("my_result")
    @Expose
    private AssignmentResult my_result;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getUploaded_by_email() {
        return uploaded_by_email;
    }

    public void setUploaded_by_email(String uploaded_by_email) {
        this.uploaded_by_email = uploaded_by_email;
    }

    public String getUploaded_by_name() {
        return uploaded_by_name;
    }

    public void setUploaded_by_name(String uploaded_by_name) {
        this.uploaded_by_name = uploaded_by_name;
    }

    public AssignmentResult getMy_result() {
        return my_result;
    }

    public void setMy_result(AssignmentResult my_result) {
        this.my_result = my_result;
    }

    /**
     * Prints "is null" in place of each missing string field and leaves out my_result completely.
     */
    @Override
    public String toString() {
        return "LectureAssignment{" +
                "id='" + (id != null ? id : "is null") + '\'' +
                ", content='" + (content != null ? content : "is null") + '\'' +
                ", comment='" + (comment != null ? comment : "is null") + '\'' +
                ", uploaded_by_email='" + (uploaded_by_email != null ? uploaded_by_email : "is null") + '\'' +
                ", uploaded_by_name='" + (uploaded_by_name != null ? uploaded_by_name : "is null") + '\'' +
                '}';
    }
}
