/*
 * Gson fills this wrapper from a lecture's quiz reply through the @SerializedName keys; callers
 * read getError, then getQuiz_data, which may be null.
 */
package com.ralvano.mraccentschool.moduleClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response wrapper for a lecture's quizzes. The list stays null when "quiz_data" is absent.
 */
public class QuizResultAPI {

    @SerializedName("error")
    @Expose
    private Boolean error;

    @SerializedName("msg")
    @Expose
    private String msg;

    @SerializedName("quiz_data")
    @Expose
    private List<QuizDetail> quiz_data = null;

    public Boolean getError() {
        return error;
    }

    public List<QuizDetail> getQuiz_data() {
        return quiz_data;
    }

    @Override
    public String toString() {
        // Prints only the quiz count, such as "quiz_data=3 items", or "null" when the list is
        // absent.
        return "QuizResultAPI{" +
                "error=" + error +
                ", msg='" + msg + '\'' +
                ", quiz_data=" + (quiz_data != null ? quiz_data.size() + " items" : "null") +
                '}';
    }
}
