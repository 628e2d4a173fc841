/*
 * Gson fills these fields from the lecture JSON by their @SerializedName keys, and every value,
 * ids included, stays a String as the server sent it. Setters let a caller change title,
 * description, type, level and visibility before passing the object on; id has only a getter, so
 * it keeps the server's value.
 */
package com.ralvano.mraccentschool.moduleClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of one comprehension lecture with its quiz. Passed in Bundles as "lecture_obj", so it
 * and the QuizDetail it holds are Serializable.
 */
public class CompLectureDetail implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * "listening" or "reading".
     */
    @SerializedName("type")
    @Expose
    private String type;
    /**
     * Text such as "2". The Level objects use int ids, so matching one needs Integer.parseInt,
     * which throws on null or non-numeric text.
     */
    @SerializedName("level_id")
    @Expose
    private String level_id;
    /**
     * "1" published, "0" not.
     */
    @SerializedName("visibility")
    @Expose
    private String visibility;
    /**
     * Nested object; Gson leaves it null when the reply has no "quiz" key.
     */
    @SerializedName("quiz")
    @Expose
    private QuizDetail quiz;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLevel_id() {
        return level_id;
    }

    public void setLevel_id(String level_id) {
        this.level_id = level_id;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public QuizDetail getQuiz() {
        return quiz;
    }

    public void setQuiz(QuizDetail quiz) {
        this.quiz = quiz;
    }
}
