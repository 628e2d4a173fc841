package com.ralvano.mraccentschool.moduleClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One quiz question. question_type_id "1" is multiple choice (option1..option4), "2" is fill in
 * the blank (options empty, right_answer holds the word). Serializable because QuizDetail is and
 * because it is passed as "question_obj".
 */
public class Question implements Serializable {

    @SerializedName("question_id")
    @Expose
    private String questionId;
    @SerializedName("question")
    @Expose
    private String question;
    @SerializedName("option1")
    @Expose
    private String option1;
    @SerializedName("option2")
    @Expose
    private String option2;
    @SerializedName("option3")
    @Expose
    private String option3;
    @SerializedName("option4")
    @Expose
    private String option4;
    @SerializedName("right_answer")
    @Expose
    private String rightAnswer;
    @SerializedName("question_type_id")
    @Expose
    private String question_type_id;

    /**
     * New questions are built with id "0" until the server returns their real id.
     */
    public Question(String questionId, String question, String option1, String option2, String option3,
                    String option4, String rightAnswer, String question_type_id) {
        this.questionId = questionId;
        this.question = question;
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        this.option4 = option4;
        this.rightAnswer = rightAnswer;
        this.question_type_id = question_type_id;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getOption1() {
        return option1;
    }

    public void setOption1(String option1) {
        this.option1 = option1;
    }

    public String getOption2() {
        return option2;
    }

    public void setOption2(String option2) {
        this.option2 = option2;
    }

    public String getOption3() {
        return option3;
    }

    public void setOption3(String option3) {
        this.option3 = option3;
    }

    public String getOption4() {
        return option4;
    }

    public void setOption4(String option4) {
        this.option4 = option4;
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    public void setRightAnswer(String rightAnswer) {
        this.rightAnswer = rightAnswer;
    }

    public String getQuestion_type_id() {
        return question_type_id;
    }

    /**
     * The text of the tutor's question row and of its delete confirmation: the question, the
     * options of a multiple-choice one, and the right answer.
     */
    @Override
    public String toString() {
        String text = question;
        if ("1".equals(question_type_id)) {
            text += "\n1) " + option1 + "  2) " + option2 + "  3) " + option3 + "  4) " + option4;
        }
        return text + "\nAnswer: " + rightAnswer;
    }
}
