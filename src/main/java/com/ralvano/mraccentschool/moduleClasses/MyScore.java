/*
 * Holds one score record as parsed from JSON by Gson. Each field is filled from the key named in
 * its @SerializedName, and @Expose keeps it in when Gson is set to use only exposed fields. All
 * values, including the percentage and the date-time, are kept as raw strings, so callers must
 * parse them before doing arithmetic or date logic. Serializable lets the object be passed on as a
 * whole.
 */
package com.ralvano.mraccentschool.moduleClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MyScore implements Serializable {

    @SerializedName("result_id")
    @Expose
    private String result_id;
    @SerializedName("percentage")
    @Expose
    private String percentage;
    @SerializedName("datetime")
    @Expose
    private String datetime;
    @SerializedName("scoredesc")
    @Expose
    private String scoredesc;
    @SerializedName("scoretype")
    @Expose
    private String scoretype;

    public String getResult_id() {
        return result_id;
    }

    public void setResult_id(String result_id) {
        this.result_id = result_id;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getScoredesc() {
        return scoredesc;
    }

    public void setScoredesc(String scoredesc) {
        this.scoredesc = scoredesc;
    }

    public String getScoretype() {
        return scoretype;
    }

    public void setScoretype(String scoretype) {
        this.scoretype = scoretype;
    }
}
