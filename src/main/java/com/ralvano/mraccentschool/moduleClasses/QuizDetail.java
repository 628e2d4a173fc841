/*
 * Carries one quiz as Gson parses it from JSON: its ids, title and uploader, the result for it and
 * its list of questions. Each field takes the JSON key in its @SerializedName, and the two nested
 * values are built from the QuizResult and Question classes. Fields change only through the plain
 * setters, which do no checks.
 */
package com.ralvano.mraccentschool.moduleClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class QuizDetail implements Serializable {

    @SerializedName("quiz_id")
    @Expose
    private String quiz_id;
    @SerializedName("lectureid")
    @Expose
    private String lectureid;
    @SerializedName("quiz_title")
    @Expose
    private String quiz_title;
    @SerializedName("uploaded_by_email")
    @Expose
    private String uploaded_by_email;
    @SerializedName("uploaded_by_name")
    @Expose
    private String uploaded_by_name;

    /**
     * Starts null and stays null when the JSON lacks the key, so callers must check it before
     * reading the attempt status.
     */
    @SerializedName("my_result")
    @Expose
    private QuizResult my_result = null;
    /**
     * A missing questions key also leaves null, not an empty list. The getter hands back this same
     * list, so changes made to it show up here.
     */
    @SerializedName("questions")
    @Expose
    private List<Question> questions = null;

    public String getQuiz_id() {
        return quiz_id;
    }

    public void setQuiz_id(String quiz_id) {
        this.quiz_id = quiz_id;
    }

    public String getLectureid() {
        return lectureid;
    }

    public void setLectureid(String lectureid) {
        this.lectureid = lectureid;
    }

    public String getQuiz_title() {
        return quiz_title;
    }

    public void setQuiz_title(String quiz_title) {
        this.quiz_title = quiz_title;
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

    public QuizResult getMy_result() {
        return my_result;
    }

    public void setMy_result(QuizResult my_result) {
        this.my_result = my_result;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }


    /**
     * Lists only the five scalar fields and leaves out the result and the questions.
     */
    @Override
    public String toString() {
        return "QuizDetail{" +
                "quiz_id='" + quiz_id + '\'' +
                ", lectureid='" + lectureid + '\'' +
                ", quiz_title='" + quiz_title + '\'' +
                ", uploaded_by_email='" + uploaded_by_email + '\'' +
                ", uploaded_by_name='" + uploaded_by_name + '\'' +
                '}';
    }
}
