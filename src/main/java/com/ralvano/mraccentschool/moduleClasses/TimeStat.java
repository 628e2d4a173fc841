package com.ralvano.mraccentschool.moduleClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One app session kept in the prefs as Gson JSON until it is sent. check_out stays null while
 * the session is open.
 */
public class TimeStat {

    @SerializedName("check_in")
    @Expose
    private String check_in;

    @SerializedName("check_out")
    @Expose
    private String check_out;

    public TimeStat(String check_in) {
        this.check_in = check_in;
    }

    public String getCheck_in() {
        return check_in;
    }

    public String getCheck_out() {
        return check_out;
    }

    public void setCheck_out(String check_out) {
        this.check_out = check_out;
    }
}
