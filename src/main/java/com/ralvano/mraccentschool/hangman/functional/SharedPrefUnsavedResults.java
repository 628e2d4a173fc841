/*
 * Keeps a list of Word results as one JSON string under a single key in a private
 * SharedPreferences file, and uses Gson to convert in both directions. No list is cached between
 * calls: each operation reads the whole list back, changes it in memory, and writes the whole list
 * again through saveFavorites. addObject merges results by word id and keeps the higher numeric
 * result, while the other methods look up, remove or clear entries by the same id. getInstance
 * hands out one shared instance, which holds the first Context it was given.
 */
package com.ralvano.mraccentschool.hangman.functional;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ralvano.mraccentschool.hangman.module.Word;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SharedPrefUnsavedResults {

    /**
     * Both reading and saving use this file name, so changing it leaves results saved under the
     * old name unread.
     */
    public static final String PREFS_NAME = "simplifiedcodingsharedprefMrAccentSchoolV36";
    public static final String FAVORITES = "HP_UNSAVED_RESULTS";
    private static SharedPrefUnsavedResults mInstance;
    Context ctx;

    public SharedPrefUnsavedResults(Context context) {
        this.ctx = context;
    }


    /**
     * Creates the shared instance lazily, and is synchronized so that concurrent first calls build
     * only one. Later calls ignore their context argument and reuse the first one stored.
     */
    public static synchronized SharedPrefUnsavedResults getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPrefUnsavedResults(context);
        }
        return mInstance;
    }

    /**
     * Returns a new mutable list decoded from the stored JSON, or null when the key has never been
     * written; a stored empty list is the JSON array [] and comes back as an empty list, not null.
     */
    public List<Word> getDataFromSharedPreferences() {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences.contains(FAVORITES)) {

            String jsonFavorites = sharedPreferences.getString(FAVORITES, null);
            return new ArrayList<Word>(Arrays.asList(new Gson().fromJson(jsonFavorites, Word[].class)));

        } else return null;
    }

    /**
     * Merges one result into the stored list. For a known word id, the stored result is replaced
     * only when the new one parses to a larger float: with "0.5" stored, a new "0.8" replaces it
     * and a new "0.3" is ignored. An unknown id is appended. A result that is not numeric makes
     * the parse throw.
     */
    public void addObject(Word word) {

        List<Word> mListForUnsavedResults = getDataFromSharedPreferences();
        if (mListForUnsavedResults == null)
            mListForUnsavedResults = new ArrayList<Word>();

        boolean found = false;

        // The loop does not stop at the first match, so if the list already holds several entries
        // with this id, each one is compared and may be updated.
        for (int i = 0 ; i < mListForUnsavedResults.size() ; i++){
            if ( mListForUnsavedResults.get(i).getWord_id().equals(word.getWord_id())){
                if (word.getHangman_FloatResult() > mListForUnsavedResults.get(i).getHangman_FloatResult() ){
                    mListForUnsavedResults.get(i).setHangman_result(word.getHangman_result());
                }
                found = true;
            }
        }

        if ( ! found ) { mListForUnsavedResults.add(word); }

        saveFavorites(ctx, mListForUnsavedResults);
    }

    /**
     * Overwrites the stored list with the given one, with no merging by id.
     */
    public void setList(List<Word> mListForUnsavedResults ) {
        saveFavorites(ctx, mListForUnsavedResults);
    }

    /**
     * Returns the first stored entry with the given id, or null when nothing matches or nothing is
     * stored.
     */
    public Word getSpecficResult(String mWordID){
        List<Word> mListForUnsavedResults = getDataFromSharedPreferences();
        if (mListForUnsavedResults == null)
            mListForUnsavedResults = new ArrayList<Word>();

        for (int i = 0 ; i < mListForUnsavedResults.size() ; i++){
            if ( mListForUnsavedResults.get(i).getWord_id().equals(mWordID)){
                return mListForUnsavedResults.get(i);
            }
        }
        return null;
    }

    /**
     * Serializes the whole list and stores it under FAVORITES; apply writes to disk in the
     * background, but later reads in the same process already see the new value.
     */
    public void saveFavorites(Context mContext, List<Word> mListWords) {

        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;

        editor = settings.edit();

        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(mListWords);

        editor.putString(FAVORITES, jsonFavorites);

        editor.apply();
    }

    /**
     * A missing key and an empty stored list both count as empty.
     */
    public boolean ifEmpty(){

        List<Word> mListForUnsavedResults = getDataFromSharedPreferences();
        if (mListForUnsavedResults == null)
            mListForUnsavedResults = new ArrayList<Word>();

        return mListForUnsavedResults.isEmpty();
    }

    /**
     * When nothing has been stored yet, nothing is written; otherwise an empty list is saved, so
     * the key stays present.
     */
    public void removeAll(){
        List<Word> mListForUnsavedResults = getDataFromSharedPreferences();
        if (mListForUnsavedResults != null) {
            mListForUnsavedResults.clear();
            saveFavorites(ctx, mListForUnsavedResults);
        }

    }

    /**
     * Drops every entry with the given id, using the iterator's own remove so the list can change
     * while it is walked, then saves. If nothing was stored, an empty list gets written.
     */
    public void removeUnsavedResult(String WordID){

        List<Word> mListForUnsavedResults = getDataFromSharedPreferences();
        if (mListForUnsavedResults == null)
            mListForUnsavedResults = new ArrayList<Word>();

        Iterator<Word> i = mListForUnsavedResults.iterator();
        while (i.hasNext()) {
            Word s = i.next();
            if (s.getWord_id().equals(WordID) ) {
                i.remove();
            }
        }

        saveFavorites(ctx, mListForUnsavedResults);
    }
}
