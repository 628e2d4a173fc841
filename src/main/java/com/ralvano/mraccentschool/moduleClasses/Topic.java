package com.ralvano.mraccentschool.moduleClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A lecture topic. Passed in Bundles as "topic_obj", so it is Serializable. Topic id "9" is the
 * comprehension topic.
 */
public class Topic implements Serializable {

    @SerializedName("topic_id")
    @Expose
    private String topicId;

    @SerializedName("topic_name")
    @Expose
    private String topicName;

    /**
     * The placeholder topics are built with "NA" here.
     */
    @SerializedName("topic_description")
    @Expose
    private String topicDescription;

    public Topic(String topicId, String topicName, String topicDescription) {
        this.topicId = topicId;
        this.topicName = topicName;
        this.topicDescription = topicDescription;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    /**
     * ArrayAdapter shows this text in the topic spinner.
     */
    @Override
    public String toString() {
        return topicName;
    }
}
