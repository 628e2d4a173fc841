/*
 * Keeps exam results as a JSON array under Exams_Results, separate from the unsaved-results list
 * although it uses the same file. There is no singleton, but every instance reads the same stored
 * key, so they all share one list. A read returns null when nothing is stored, and adding a result
 * is skipped when an entry with the same assignment id already exists.
 */
package com.ralvano.mraccentschool.functional;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ralvano.mraccentschool.moduleClasses.ExamResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class SharedPrefResults {

    public static final String PREFS_NAME = "simplifiedcodingsharedprefMrAccentSchoolV36";
    public static final String FAVORITES = "Exams_Results";

    Context ctx;

    public SharedPrefResults(Context ctx) {
        this.ctx = ctx;

    }

    /**
     * Returns null when the key is absent, and otherwise a mutable copy of the stored array.
     */
    public List<ExamResult> getDataFromSharedPreferences() {

        SharedPreferences settings;
        List<ExamResult> favorites;
        settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings.contains(FAVORITES)) {
            String jsonFavorites = settings.getString(FAVORITES, null);
            Gson gson = new Gson();
            ExamResult[] favoriteItems = gson.fromJson(jsonFavorites, ExamResult[].class);

            favorites = Arrays.asList(favoriteItems);
            favorites = new ArrayList<>(favorites);
        } else
            return null;

        return favorites;
    }

    /**
     * Objects.equals compares ids without throwing on null, so two null ids count as a match. The
     * scan does not stop early, and an existing entry wins over the new result.
     */
    public void setDataFromSharedPreferences(ExamResult result) {
        List<ExamResult> favorites = getDataFromSharedPreferences();

        if (favorites == null) {
            favorites = new ArrayList<>();
        }

        boolean exist= false;
        for(int i=0; i< favorites.size();i++){

            if (Objects.equals(favorites.get(i).getAssignmentId(), result.getAssignmentId())){
                exist= true;
            }
        }

        if (!exist)
        favorites.add(result);
        saveFavorites(ctx, favorites);
    }

    /**
     * Replaces the stored list as a whole.
     */
    public void setList(List<ExamResult> list) {
        saveFavorites(ctx, list);
    }

    /**
     * Returns the first entry whose id equals quizId, or null when none does.
     */
    public ExamResult getSpecficResult(String quizId) {

        List<ExamResult> favorites = getDataFromSharedPreferences();

        if (favorites == null) {
            favorites = new ArrayList<>();

        }
        for(int i=0; i< favorites.size();i++){

            if (favorites.get(i).getAssignmentId().equals( quizId )){
                return favorites.get(i);
            }
        }

        return null;

    }


    /**
     * commit writes synchronously, so the data is stored when this returns.
     */
    public void saveFavorites(Context context, List<ExamResult> favorites) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        editor = settings.edit();

        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(favorites);

        editor.putString(FAVORITES, jsonFavorites);

        editor.commit();
    }

    /**
     * True both when the key is missing and when the stored array is "[]".
     */
    public boolean ifEmpty() {
        List<ExamResult> list = getDataFromSharedPreferences();
        if (list == null)
            list = new ArrayList<>();

        return list.isEmpty();
    }


    /**
     * Writes "[]" only when a list is already stored.
     */
    public void removeFavorite() {

        List<ExamResult> books = getDataFromSharedPreferences();
        if (books != null) {
            books.clear();
            saveFavorites(ctx, books);
        }
    }

}
