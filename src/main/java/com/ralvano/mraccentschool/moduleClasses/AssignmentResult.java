/*
 * Gson-mapped record of one result on an assignment: an attempted flag plus the user and
 * assignment ids, the correct and wrong word counts, the speaking speed and the attempts. All of
 * these except the flag are kept as strings. Every field starts with a default of false or an
 * empty string, so a new instance, or a JSON object that lacks a key, keeps those defaults instead
 * of null.
 */
package com.ralvano.mraccentschool.moduleClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AssignmentResult implements Serializable {

    /**
     * A primitive boolean, so it can never be null and falls back to false.
     */
    @SerializedName("attempted")
    @Expose
    private boolean attempted = false;

    @SerializedName("userid")
    @Expose
    private String userid = "";

    @SerializedName("assignmentid")
    @Expose
    private String assignmentid = "";

    /**
     * Counts and speed are strings here, so a caller must parse them before doing arithmetic, and
     * an empty default will not parse as a number.
     */
    @SerializedName("correctwords")
    @Expose
    private String correctwords = "";

    @SerializedName("wrongwords")
    @Expose
    private String wrongwords = "";

    @SerializedName("speakingspeed")
    @Expose
    private String speakingspeed = "";

    @SerializedName("attempts")
    @Expose
    private String attempts = "";

    public boolean isAttempted() {
        return attempted;
    }

    public void setAttempted(boolean attempted) {
        this.attempted = attempted;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getAssignmentid() {
        return assignmentid;
    }

    public void setAssignmentid(String assignmentid) {
        this.assignmentid = assignmentid;
    }

    public String getCorrectwords() {
        return correctwords;
    }

    public void setCorrectwords(String correctwords) {
        this.correctwords = correctwords;
    }

    public String getWrongwords() {
        return wrongwords;
    }

    public void setWrongwords(String wrongwords) {
        this.wrongwords = wrongwords;
    }

    public String getSpeakingspeed() {
        return speakingspeed;
    }

    public void setSpeakingspeed(String speakingspeed) {
        this.speakingspeed = speakingspeed;
    }

    public String getAttempts() {
        return attempts;
    }

    public void setAttempts(String attempts) {
        this.attempts = attempts;
    }

    /**
     * Prints every field, and an empty string shows up as ''.
     */
    @Override
    public String toString() {
        return "AssignmentResult{" +
                "attempted=" + attempted +
                ", userid='" + userid + '\'' +
                ", assignmentid='" + assignmentid + '\'' +
                ", correctwords='" + correctwords + '\'' +
                ", wrongwords='" + wrongwords + '\'' +
                ", speakingspeed='" + speakingspeed + '\'' +
                ", attempts='" + attempts + '\'' +
                '}';
    }
}
