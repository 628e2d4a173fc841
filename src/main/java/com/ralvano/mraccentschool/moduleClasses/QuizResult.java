/*
 * Holds the outcome for one quiz as Gson parses it from the my_result object of a QuizDetail:
 * whether it was attempted, the result and quiz ids, and the percentage as text. Every field is
 * plain and set only through its setter.
 */
package com.ralvano.mraccentschool.moduleClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QuizResult implements Serializable {
    /**
     * A missing attempted key leaves this primitive at false, so absent data reads as not
     * attempted. The ids and the percentage may then be null.
     */
    @SerializedName("attempted")
    @Expose
    private boolean attempted;
    @SerializedName("result_id")
    @Expose
    private String result_id;
    @SerializedName("quiz_id")
    @Expose
    private String quiz_id;
    @SerializedName("percentage")
    @Expose
    private String percentage;

    public boolean isAttempted() {
        return attempted;
    }

    public void setAttempted(boolean attempted) {
        this.attempted = attempted;
    }

    public String getResult_id() {
        return result_id;
    }

    public void setResult_id(String result_id) {
        this.result_id = result_id;
    }

    public String getQuiz_id() {
        return quiz_id;
    }

    public void setQuiz_id(String quiz_id) {
        this.quiz_id = quiz_id;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    /**
     * Prints all four fields. A null string field appears as 'null' in quotes, the same as the
     * text null would.
     */
    @Override
    public String toString() {
        return "QuizResult{" +
                "attempted=" + attempted +
                ", result_id='" + result_id + '\'' +
                ", quiz_id='" + quiz_id + '\'' +
                ", percentage='" + percentage + '\'' +
                '}';
    }
}
