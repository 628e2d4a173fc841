/*
 * Saves one QuizResult per quiz as JSON under a key made of "Results_Q" followed by the quiz id,
 * so each quiz has its own entry rather than sharing a list. setQResultQuiz overwrites the entry,
 * getQResultQuiz reads it back, and removeQResultQuiz blanks it.
 */
package com.ralvano.mraccentschool.functional;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ralvano.mraccentschool.moduleClasses.QuizResult;

public class SharedPrefQuizResult {

    public static final String PREFS_NAME = "simplifiedcodingsharedprefMrAccentSchoolV36";
    public static final String FAVORITES_Q = "Results_Q";
    public static final String FAVORITES_COMP = "Results_COMP";

    Context ctx;

    private static SharedPrefQuizResult mInstance;

    public SharedPrefQuizResult(Context ctx) {
        this.ctx = ctx;

    }

    public static synchronized SharedPrefQuizResult getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPrefQuizResult(context);
        }
        return mInstance;
    }



    /**
     * For quiz id "12" the key is "Results_Q12". Returns null when that key is absent.
     */
    public QuizResult getQResultQuiz(String quizID) {
        QuizResult quizResult = null;
        SharedPreferences settings;
        settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String QUIZ= FAVORITES_Q+quizID;
        if (settings.contains(QUIZ)) {
            String jsonFavorites = settings.getString(QUIZ, null);
            Gson gson = new Gson();
            quizResult = gson.fromJson(jsonFavorites, QuizResult.class);
        }
        return quizResult;
    }

    /**
     * apply writes in the background, but the new value can be read from memory at once.
     */
    public void setQResultQuiz(QuizResult quizResult,String quizID) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = ctx.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        editor = settings.edit();

        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(quizResult);

        String QUIZ= FAVORITES_Q+quizID;

        editor.putString(QUIZ, jsonFavorites);

        editor.apply();

    }

    /**
     * The key is not removed; it is given the JSON literal null. Gson reads that back as null, so
     * getQResultQuiz then returns null, the same as for a missing key.
     */
    public void removeQResultQuiz(String quizID) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = ctx.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        editor = settings.edit();

        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(null);

        String QUIZ= FAVORITES_Q+quizID;

        editor.putString(QUIZ, jsonFavorites);

        editor.apply();



    }



}
