/*
 * Gson-mapped response wrapper that holds an error flag, a message, and one QuizDetail read from
 * the key quiz_object.
 */
package com.ralvano.mraccentschool.moduleClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AddQuizResultAPI implements Serializable {


    @SerializedName("error")
    @Expose
    private Boolean error;

    @SerializedName("msg")
    @Expose
    private String msg;

    /**
     * Stays null when the response carries no quiz_object key.
     */
    @SerializedName("quiz_object")
    @Expose
    private QuizDetail quiz_object = null;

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

    public QuizDetail getQuiz_object() {
        return quiz_object;
    }

    public void setQuiz_object(QuizDetail quiz_object) {
        this.quiz_object = quiz_object;
    }

    /**
     * Prints only error and msg and leaves out quiz_object.
     */
    @Override
    public String toString() {
        return "AddQuizResultAPI{" +
                "error=" + error +
                ", msg='" + msg + '\'' +
                '}';
    }
}
