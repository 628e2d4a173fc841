/*
 * Stores unsaved exam results as one JSON array of ExamResult under the key UnsavedLessonResult in
 * the shared preferences file. Each mutator loads the full list, changes the entries whose
 * assignment id matches, and writes the whole list back with saveUnsavedResults, which commits
 * synchronously. A missing key reads as null, and most updating methods then return without
 * writing anything. The passed and submitted flags, set by passAssignment and
 * changeSubmittedStatus, decide which entries getResultToBeSubmitted returns.
 */
package com.ralvano.mraccentschool.functional;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ralvano.mraccentschool.moduleClasses.ExamResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResultsPref {

    /**
     * Set from the first context given to getInstance. The public constructor can still create
     * other instances, which read and write the same key.
     */
    private static ResultsPref mInstance;
    private static final String PREFS_NAME = "simplifiedcodingsharedprefMrAccentSchoolV36";
    private static final String FAVORITES = "UnsavedLessonResult";

    Context ctx;

    public ResultsPref(Context ctx) {
        this.ctx = ctx;

    }

    public static synchronized ResultsPref getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ResultsPref(context);
        }
        return mInstance;
    }

    /**
     * Returns null, not an empty list, when nothing has been stored yet. Otherwise it returns a
     * mutable copy, so callers can add or remove entries.
     */
    public List<ExamResult> getAllUnsavedResults() {
        SharedPreferences settings;
        List<ExamResult> sublevel;
        settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings.contains(FAVORITES)) {
            String jsonSub = settings.getString(FAVORITES, null);
            Gson gson = new Gson();
            ExamResult[] sublevelItems = gson.fromJson(jsonSub, ExamResult[].class);

            sublevel = Arrays.asList(sublevelItems);
            sublevel = new ArrayList<>(sublevel);
        } else
            return null;

        return sublevel;
    }

    /**
     * Attempts stop at zero: 2 becomes 1, and 0 stays 0. Every entry, matching or not, is copied
     * into tempList so that the rest of the list is kept on save.
     */
    public void decrementAttempts(String assignmentId) {

        List<ExamResult> lectureResults = getAllUnsavedResults();

        List<ExamResult> tempList= new ArrayList<>();
        if (lectureResults == null) {
            lectureResults = new ArrayList<>();
            return;
        }

        for (ExamResult mem : lectureResults) {
            if (mem.getAssignmentId().equals(assignmentId)) {
                if (mem.getAttempts()>0)
                mem.setAttempts(mem.getAttempts() - 1);
            }

            tempList.add(mem) ;
        }

        saveUnsavedResults(ctx, tempList);
    }

    /**
     * Sets the passed flag on every entry with this id. When none match, the list is rewritten
     * unchanged.
     */
    public void passAssignment(String assignmentId) {

        List<ExamResult> lectureResults = getAllUnsavedResults();

        List<ExamResult> tempList= new ArrayList<>();
        if (lectureResults == null) {
            lectureResults = new ArrayList<>();
            return;
        }

        for (ExamResult mem : lectureResults) {
            if (mem.getAssignmentId().equals(assignmentId)) {

                    mem.setPassedStatus(true);
            }

            tempList.add(mem) ;
        }

        saveUnsavedResults(ctx, tempList);
    }

    /**
     * Once this flag is set, the entry no longer appears in getResultToBeSubmitted.
     */
    public void changeSubmittedStatus(String assignmentId) {

        List<ExamResult> lectureResults = getAllUnsavedResults();

        List<ExamResult> tempList= new ArrayList<>();
        if (lectureResults == null) {
            lectureResults = new ArrayList<>();
            return;
        }

        for (ExamResult mem : lectureResults) {
            if (mem.getAssignmentId().equals(assignmentId)) {
                    mem.setResultSubmittedStatus(true);
            }

            tempList.add(mem) ;
        }

        saveUnsavedResults(ctx, tempList);
    }

    /**
     * Returns the first entry with a matching id, or null when no entries are stored or none
     * match.
     */
    public ExamResult getSingleAssignmentResult(String assignmentId) {

        List<ExamResult> lectureResults = getAllUnsavedResults();

        if (lectureResults == null)
            lectureResults=new ArrayList<>();

        for(ExamResult result:lectureResults)
        {
            if(result.getAssignmentId().equals(assignmentId))
            {
                return result;
            }
        }
        return null;
    }

    /**
     * The assignment id works as the key. If it is already stored, the new result is dropped and
     * the stored one keeps its values. The list is written either way, so the first call creates
     * the key with a one-element array.
     */
    public void setSingleSublevel(ExamResult result) {
        List<ExamResult> lectureResults = getAllUnsavedResults();
        if (lectureResults == null) {
            lectureResults = new ArrayList<>();
        }

        boolean exist= false;
        for(ExamResult reslt: lectureResults){
            if (reslt.getAssignmentId().equals(result.getAssignmentId())){
                exist= true;
                break;
            }
        }

        if (!exist)
        lectureResults.add(result);

        saveUnsavedResults(ctx, lectureResults);
    }

    /**
     * Keeps entries that are passed and not yet submitted. An entry that is both passed and
     * submitted is left out.
     */
    public List<ExamResult> getResultToBeSubmitted() {
        List<ExamResult> lectureResults = getAllUnsavedResults();
        if (lectureResults == null)
            lectureResults = new ArrayList<>();

        List<ExamResult> tempList= new ArrayList<>();

        for (ExamResult result :lectureResults ){
            if (result.getPassedStatus() && !result.getResultSubmittedStatus()){
                tempList.add(result);
            }
        }
        return tempList;
    }

    public void SendResultsToServer(){

        List<ExamResult> lectureResults =getResultToBeSubmitted();
        for(ExamResult result: lectureResults){



        }


    }

    /**
     * Keeps every passed entry, whether or not it has been submitted.
     */
    public List<ExamResult> getResultOfPassed() {
        List<ExamResult> lectureResults = getAllUnsavedResults();
        if (lectureResults == null)
            lectureResults = new ArrayList<>();

        List<ExamResult> tempList= new ArrayList<>();

        for (ExamResult result :lectureResults ){
            if (result.getPassedStatus() ){
                tempList.add(result);
            }
        }
        return tempList;
    }

    /**
     * Matching uses ExamResult.equals against the freshly deserialized entries. If no element is
     * equal, the list is rewritten unchanged. When nothing is stored, "[]" is written.
     */
    public void RemoveUnsavedResult(ExamResult result){
        List<ExamResult> lectureResults = getAllUnsavedResults();

        if (lectureResults == null)
            lectureResults=new ArrayList<>();


        lectureResults.remove(result);

        saveUnsavedResults(ctx, lectureResults);
    }

    /**
     * The grading fields are written only while attempts is above zero. With attempts at 0, for
     * example after decrementAttempts has run to zero, the old values stay.
     */
    public void updateGradingValues(String assignmentId, int correctWords, int wrongWords, double WordSpokenSpeed, String assignmentType) {

        List<ExamResult> lectureResults = getAllUnsavedResults();
        List<ExamResult> tempList= new ArrayList<>();
        if (lectureResults == null) {
            lectureResults = new ArrayList<>();
            return;
        }

        for (ExamResult result : lectureResults) {
            if (result.getAssignmentId().equals(assignmentId)) {
                if (result.getAttempts()>0){
                    result.setCorrectWordsSpoken(correctWords);
                    result.setAssignmentType(assignmentType);
                    result.setWrongWordsSpoken(wrongWords);
                    result.setWordSpokenSpeed(WordSpokenSpeed);

                }
            }

            tempList.add(result) ;
        }
        saveUnsavedResults(ctx,tempList );

    }


    public void setList(List<ExamResult> list) {
        saveUnsavedResults(ctx, list);
    }

    /**
     * commit writes on the calling thread before it returns.
     */
    public void saveUnsavedResults(Context context, List<ExamResult> lectureResults) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        editor = settings.edit();

        Gson gson = new Gson();
        String jsonSub = gson.toJson(lectureResults);

        editor.putString(FAVORITES, jsonSub);

        editor.commit();
    }

    /**
     * Acts only when the key exists, and then writes "[]".
     */
    public void removeFavorite() {
        List<ExamResult> books = getAllUnsavedResults();
        if (books != null) {
            books.clear();
            saveUnsavedResults(ctx, books);
        }
    }

}
