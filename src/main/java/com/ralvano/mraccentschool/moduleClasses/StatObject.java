package com.ralvano.mraccentschool.moduleClasses;

import java.io.Serializable;
import java.util.List;

/**
 * The last seven days of app time (minutes) that HomeActivity hands to the Stats screen as
 * "statdataobject". Day names and values run oldest first, today last.
 */
public class StatObject implements Serializable {

    private long todayValue;
    private long yesterdayValue;
    /**
     * The sum of the seven days; HomeActivity does not divide it.
     */
    private long averageValue;
    private float max;
    private float min;
    private List<String> weekDaysFromToday;
    private List<Long> weekDaysFromTodayValues;

    public long getTodayValue() {
        return todayValue;
    }

    public void setTodayValue(long todayValue) {
        this.todayValue = todayValue;
    }

    public long getYesterdayValue() {
        return yesterdayValue;
    }

    public void setYesterdayValue(long yesterdayValue) {
        this.yesterdayValue = yesterdayValue;
    }

    public long getAverageValue() {
        return averageValue;
    }

    public void setAverageValue(long averageValue) {
        this.averageValue = averageValue;
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public List<String> getWeekDaysFromToday() {
        return weekDaysFromToday;
    }

    public void setWeekDaysFromToday(List<String> weekDaysFromToday) {
        this.weekDaysFromToday = weekDaysFromToday;
    }

    public List<Long> getWeekDaysFromTodayValues() {
        return weekDaysFromTodayValues;
    }

    public void setWeekDaysFromTodayValues(List<Long> weekDaysFromTodayValues) {
        this.weekDaysFromTodayValues = weekDaysFromTodayValues;
    }
}
