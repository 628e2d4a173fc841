/*
 * Keeps a list of check-in and check-out TimeStat records as one Gson JSON array in a private
 * SharedPreferences entry. Each operation reads the whole list, changes it in memory and writes it
 * all back, so nothing is cached between calls. addCheckin appends a record, setCheckout stamps
 * open records, and removeFavorite drops finished ones.
 */
package com.ralvano.mraccentschool.functional;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ralvano.mraccentschool.moduleClasses.TimeStat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class TimeStatObjs {

    /**
     * Created on first use and keeps the Context from that first call.
     */
    private static TimeStatObjs mInstance;
    Context ctx;

    public TimeStatObjs(Context context) {
        ctx = context;
    }

    /**
     * Synchronized so concurrent first calls build one instance; later context arguments are
     * ignored.
     */
    public static synchronized TimeStatObjs getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new TimeStatObjs(context);
        }
        return mInstance;
    }

    /**
     * Returns null when the key was never written; callers must check for it.
     */
    public List<TimeStat> getAllUnsavedResults() {

        SharedPreferences mPrefs = ctx.getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", Context.MODE_PRIVATE);
        if (mPrefs.contains("TimeStatPref")) {
            String jsonFavorites = mPrefs.getString("TimeStatPref", null);
            Gson gson = new Gson();
            TimeStat[] favoriteItems = gson.fromJson(jsonFavorites, TimeStat[].class);
            // Copied because Arrays.asList is fixed-size and callers add or remove items.
            return new ArrayList<>(Arrays.asList(favoriteItems));
        } else {
            return null;
        }

    }

    public void addCheckin(String date) {

        List<TimeStat> tmpList = getAllUnsavedResults();

        if (tmpList == null) {
            tmpList = new ArrayList<>();
        }

        TimeStat one = new TimeStat(date);
        tmpList.add(one);
        saveUnsavedResults(ctx, tmpList);

    }

    public void setCheckout(String date) {
        List<TimeStat> tmpList = getAllUnsavedResults();
        List<TimeStat> finalList = new ArrayList<>();

        // Nothing stored yet, so there is no open check-in to close
        if (tmpList == null) {
            return;
        }

        // Every record lacking a check-out gets the same date, so several open check-ins close
        // together.
        for (TimeStat item : tmpList) {
            if (item.getCheck_out() == null) {
                item.setCheck_out(date);
            }
            finalList.add(item);
        }
        saveUnsavedResults(ctx, finalList);

    }

    public void setList(List<TimeStat> list) {
        saveUnsavedResults(ctx, list);
    }

    /**
     * Replaces the stored JSON; commit writes synchronously, blocking the caller.
     */
    public void saveUnsavedResults(Context context, List<TimeStat> list) {

        SharedPreferences mPrefs = context.getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        prefsEditor.putString("TimeStatPref", json);
        prefsEditor.commit();
    }

    /**
     * Keeps only records missing a check-in or check-out; does nothing when no list is stored.
     */
    public void removeFavorite() {

        List<TimeStat> favorites = getAllUnsavedResults();
        if (favorites != null) {
            Iterator<TimeStat> iter = favorites.iterator();
            while (iter.hasNext()) {
                TimeStat one = iter.next();

                if ((one.getCheck_in() != null && one.getCheck_out() != null)) {
                    // Iterator.remove avoids ConcurrentModificationException while deleting
                    // mid-loop.
                    iter.remove();
                }
            }
            saveUnsavedResults(ctx, favorites);
        }
    }

}
