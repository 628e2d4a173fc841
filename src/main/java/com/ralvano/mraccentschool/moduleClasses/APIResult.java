package com.ralvano.mraccentschool.moduleClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Plain response of the calls that only report success: the error flag and a message.
 */
public class APIResult {

    @SerializedName("error")
    @Expose
    private Boolean error;

    @SerializedName("msg")
    @Expose
    private String msg;

    public Boolean getError() {
        return error;
    }

    @Override
    public String toString() {
        return "APIResult{" +
                "error=" + error +
                ", msg='" + msg + '\'' +
                '}';
    }
}
