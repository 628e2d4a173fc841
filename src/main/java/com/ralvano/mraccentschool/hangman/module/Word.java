/*
 * Data object for one hangman word: an id, the word text and a result stored as a string. Gson
 * annotations map these fields to JSON keys of the same names, and the class is Serializable.
 */
package com.ralvano.mraccentschool.hangman.module;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Word implements Serializable {

    @SerializedName("word_id")
    @Expose
    private String word_id;

    @SerializedName("word")
    @Expose
    private String word;

    @SerializedName("hangman_result")
    @Expose
    private String hangman_result;

    public String getWord_id() {
        return word_id;
    }

    public void setWord_id(String word_id) {
        this.word_id = word_id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getHangman_result() {
        return hangman_result;
    }

    public void setHangman_result(String hangman_result) {
        this.hangman_result = hangman_result;
    }

    /**
     * Parses the stored result string as a float, so "0.75" gives 0.75f; it throws
     * NullPointerException when the result is null and NumberFormatException when the text is not
     * a number.
     */
    public float getHangman_FloatResult() {
        return Float.parseFloat(this.hangman_result);
    }

    @Override
    public String toString() {
        return "Word{" +
                "word_id='" + word_id + '\'' +
                ", word='" + word + '\'' +
                ", hangman_result='" + hangman_result + '\'' +
                '}';
    }
}
