/*
 * Keeps a list of email strings as one JSON array under the key RefEmailsFromServer in the
 * preferences file that the other classes in this package also use. Every change reads the whole
 * list through getAllEmails, edits that copy in memory, and writes the whole list back through
 * saveEmails. getEmailsJSON reads the same list and reshapes it into an array of objects that each
 * hold an email field.
 */
package com.ralvano.mraccentschool.functional;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefEmailsPref {

 /**
  * Created by getInstance from the first context passed in, and later contexts are ignored. The
  * constructor is also public, so separate instances can exist, but they all share state through
  * the same stored key.
  */
 private static RefEmailsPref mInstance;
    private static final String PREFS_NAME = "simplifiedcodingsharedprefMrAccentSchoolV36";
    private static final String FAVORITES = "RefEmailsFromServer";

    Context ctx;

    public RefEmailsPref(Context ctx) {
        this.ctx = ctx;

    }

    // mInstance is needed as there is a Singleton pattern
    public static synchronized RefEmailsPref getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RefEmailsPref(context);
        }
        return mInstance;
    }

    /**
     * Returns an empty list when the key is missing, so it never returns null. Arrays.asList gives
     * a fixed-size view, so it is copied into an ArrayList so that the add and remove calls in the
     * other methods work.
     */
    public List<String> getAllEmails() {
        SharedPreferences settings;
        List<String> sublevel;
        settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings.contains(FAVORITES)) {
            String jsonSub = settings.getString(FAVORITES, null);
            Gson gson = new Gson();
            String[] sublevelItems = gson.fromJson(jsonSub, String[].class);

            sublevel = Arrays.asList(sublevelItems);
            sublevel = new ArrayList<>(sublevel);
        } else
            return new ArrayList<>();

        return sublevel;
    }

    /**
     * Stored ["a@x","b@y"] becomes [{"email":"a@x"},{"email":"b@y"}], and an empty list becomes
     * "[]".
     */
    public String getEmailsJSON() {
        List<String> sublevelItems = getAllEmails();
        if (sublevelItems == null)
            sublevelItems = new ArrayList<>();

        JSONArray jsonArrayRef = new JSONArray();
        for (String i : sublevelItems) {

            try {
                JSONObject lectureJSON = new JSONObject();
                lectureJSON.put("email", i);
                jsonArrayRef.put(lectureJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonArrayRef.toString();
    }

    /**
     * Appends without checking for duplicates, so the same address can be stored more than once.
     */
    public void setSingleSublevel(String result) {
        List<String> sublevelItems = getAllEmails();
        if (sublevelItems == null) {
            sublevelItems = new ArrayList<>();
        }
        sublevelItems.add(result);
        saveEmails(ctx, sublevelItems);
    }

    /**
     * Removes every copy that matches, through the iterator, because removing inside a for-each
     * loop would throw ConcurrentModificationException. The list is written back even when nothing
     * matched.
     */
    public void RemoveOneEmail(String emailToRemove) {

        List<String> sublevelItems = getAllEmails();
        if (sublevelItems == null) {
            sublevelItems = new ArrayList<>();
            return;
        }
        Iterator<String> itr = sublevelItems.iterator();
        while (itr.hasNext()) {
            String email = itr.next();
            if (email.equals(emailToRemove)) {
                itr.remove();
            }

        }
        saveEmails(ctx, sublevelItems);
    }

    public void appendList(List<String> list) {
        List<String> sublevelItems = getAllEmails();
        sublevelItems.addAll(list);
        saveEmails(ctx, sublevelItems);
    }

    /**
     * Replaces the stored list as a whole with the given one.
     */
    public void setList(List<String> list) {
        saveEmails(ctx, list);
    }


    private void saveEmails(Context context, List<String> emails) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        editor = settings.edit();

        Gson gson = new Gson();
        String jsonSub = gson.toJson(emails);

        editor.putString(FAVORITES, jsonSub);

        editor.apply();
        editor.commit();

    }

    /**
     * Because getAllEmails never returns null, this always writes "[]", and the key stays present.
     */
    public void removeFavorite() {

        List<String> books = getAllEmails();
        if (books != null) {
            books.clear();
            saveEmails(ctx, books);
        }
    }

}
