package com.ralvano.mraccentschool.functional;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the ids of the tests whose challenge was passed (the challenge trophies) as one JSON array
 * under "ChallengeTrophies", in the same preferences file the other stores in this package use.
 */
public class ChallengeTrophiesPref {

    private static ChallengeTrophiesPref mInstance;
    private static final String PREFS_NAME = "simplifiedcodingsharedprefMrAccentSchoolV36";
    private static final String TROPHIES = "ChallengeTrophies";

    Context ctx;

    public ChallengeTrophiesPref(Context ctx) {
        this.ctx = ctx;
    }

    // Only the first Context is kept; later calls ignore their argument.
    public static synchronized ChallengeTrophiesPref getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ChallengeTrophiesPref(context);
        }
        return mInstance;
    }

    /**
     * Adds a test id once; an id already stored is not added again.
     */
    public void setSingleCT(String testId) {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        List<String> trophies = new ArrayList<>();
        if (settings.contains(TROPHIES)) {
            trophies.addAll(Arrays.asList(gson.fromJson(settings.getString(TROPHIES, null), String[].class)));
        }
        if (!trophies.contains(testId)) {
            trophies.add(testId);
        }
        settings.edit().putString(TROPHIES, gson.toJson(trophies)).apply();
    }
}
