/*
 * A video lecture is built in one of two ways: Gson fills it by the @SerializedName keys, or the
 * JSONObject constructor reads the same seven keys by hand. Either way, every field is a String.
 * Setters cover every field except id, and toString lists every field except description.
 */
package com.ralvano.mraccentschool.moduleClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * Gson model of one video lecture. Passed in Intents and Bundles as "lecture_obj", so it is
 * Serializable.
 */
public class LectureDetail implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("video_url")
    @Expose
    private String video_url;
    @SerializedName("level_id")
    @Expose
    private String level_id;
    @SerializedName("topic_id")
    @Expose
    private String topic_id;
    /**
     * "1" published, "0" not.
     */
    @SerializedName("visibility")
    @Expose
    private String visibility;

    /**
     * Builds the lecture from a "lecture_object" reply, which has the same keys as the Gson
     * fields. A missing key throws; the callers catch it.
     */
    public LectureDetail(JSONObject object) throws JSONException {
        // Each getString throws JSONException at the first missing key, so a partly filled
        // LectureDetail is never returned. A numeric value such as 5 comes back as the text "5",
        // and a JSON null comes back as "null".
        this.id = object.getString("id");
        this.title = object.getString("title");
        this.description = object.getString("description");
        this.video_url = object.getString("video_url");
        // Text such as "2". Per Consts, index id - 1 in LEVELARRAY, so "2" is parsed to 2 and
        // gives index 1, Intermediate.
        this.level_id = object.getString("level_id");
        this.topic_id = object.getString("topic_id");
        this.visibility = object.getString("visibility");
    }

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

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getLevel_id() {
        return level_id;
    }

    public void setLevel_id(String level_id) {
        this.level_id = level_id;
    }

    public String getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    @Override
    public String toString() {
        return "LectureDetail{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", video_url='" + video_url + '\'' +
                ", level_id='" + level_id + '\'' +
                ", topic_id='" + topic_id + '\'' +
                ", visibility='" + visibility + '\'' +
                '}';
    }
}
