/*
 * Gson reads the hangman reply into this wrapper: an error flag, a message and the word groups,
 * each Group carrying its own Word list. Only error and the group list have getters; msg shows
 * only through toString.
 */
package com.ralvano.mraccentschool.hangman.module;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response wrapper for the hangman word groups. The list stays null when "hangman_data" is
 * absent.
 */
public class HangmanListResultAPI {

    /**
     * Boxed, so it is null when the reply has no "error", and unboxing it then throws.
     */
    @SerializedName("error")
    @Expose
    private Boolean error;

    @SerializedName("msg")
    @Expose
    private String msg;

    @SerializedName("hangman_data")
    @Expose
    private List<Group> hangman_data = null;

    public Boolean getError() {
        return error;
    }

    public List<Group> getHangman_data() {
        return hangman_data;
    }

    @Override
    public String toString() {
        return "HangmanListResultAPI{" +
                "error=" + error +
                ", msg='" + msg + '\'' +
                ", hangman_data=" + (hangman_data != null ? hangman_data.size() + " items" : "null") +
                '}';
    }
}
