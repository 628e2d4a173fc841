/*
 * Builds the statistics page from a StatObject passed in the arguments. It shows three totals in
 * minutes, then inflates one row per day, each with a label, a minute count and a bar. The days
 * list and the values list are read by the same index, so they must have the same length.
 */
package com.ralvano.mraccentschool.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.hangman.fragment.BaseFragment;
import com.ralvano.mraccentschool.moduleClasses.StatObject;

import java.util.List;

/**
 * Student statistics page: minutes of practice today, yesterday and over the last seven days,
 * and one bar per day, oldest first. HomeActivity computes them and passes them as
 * "statdataobject".
 */
public class Stats extends BaseFragment {

    public Stats() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_stats, container, false);
        rootView.findViewById(R.id.backPress).setOnClickListener(view -> onBackPressed());

        // Requires arguments that hold the StatObject, which is read without a null check.
        StatObject stat = (StatObject) getArguments().getSerializable("statdataobject");

        ((TextView) rootView.findViewById(R.id.todayValue)).setText(getString(R.string.scr_minutes, stat.getTodayValue()));
        ((TextView) rootView.findViewById(R.id.yesterdayValue)).setText(getString(R.string.scr_minutes, stat.getYesterdayValue()));
        // averageValue holds the sum of the seven days.
        ((TextView) rootView.findViewById(R.id.weekValue)).setText(getString(R.string.scr_minutes, stat.getAverageValue()));

        LinearLayout weekLayout = rootView.findViewById(R.id.weekLayout);
        List<String> days = stat.getWeekDaysFromToday();
        List<Long> values = stat.getWeekDaysFromTodayValues();
        for (int i = 0; i < days.size(); i++) {
            // attachToRoot is false so the row takes weekLayout's layout params without being
            // added yet; addView below appends it, which keeps the rows in list order.
            View row = inflater.inflate(R.layout.row_stat_day, weekLayout, false);
            ((TextView) row.findViewById(R.id.dayName)).setText(days.get(i));
            ((TextView) row.findViewById(R.id.dayValue)).setText(getString(R.string.scr_minutes, values.get(i)));
            // Bars are scaled to the busiest day.
            ProgressBar bar = row.findViewById(R.id.dayBar);
            // The long values are cast to int for the ProgressBar. For example, with a maximum of
            // 40 minutes, a day with 10 minutes fills a quarter of its bar.
            bar.setMax((int) stat.getMax());
            bar.setProgress(values.get(i).intValue());
            weekLayout.addView(row);
        }
        return rootView;
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }
}
