package com.ralvano.mraccentschool.moduleClasses;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One dictionary entry of the word look-up reply.
 */
public class DictModel {

    private String word;
    private String meaning;
    private String type;

    /**
     * Reads the keys "word", "meaning" and "type"; a missing key throws, which the callers catch.
     */
    public DictModel(JSONObject object) throws JSONException {
        this.word = object.getString("word");
        this.meaning = object.getString("meaning");
        this.type = object.getString("type");
    }

    public String getWord() {
        return word;
    }

    public String getMeaning() {
        return meaning;
    }

    public String getType() {
        return type;
    }
}
