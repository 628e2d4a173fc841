package com.ralvano.mraccentschool.hangman.module;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One hangman word group. picture is a path relative to the server base, not a full URL.
 */
public class Group {

    @SerializedName("group_name")
    @Expose
    private String group_name;

    @SerializedName("picture")
    @Expose
    private String picture;

    @SerializedName("words_list")
    @Expose
    private List<Word> words_list = null;

    public String getGroup_name() {
        return group_name;
    }

    public String getPicture() {
        return picture;
    }

    public List<Word> getWords_list() {
        return words_list;
    }
}
