/*
 * Collects the counts and settings of one exam attempt and derives scores from them, each rounded
 * through a DecimalFormat with English symbols and parsed back to a double. The correct-words
 * percentage feeds calculateAndGetFinalPercentage, which also stores it in finalPercentage. Two
 * other helpers scale the remaining attempts and the speaking speed against outOf. The fields
 * start with placeholder defaults, such as the string "null" for ids and ten attempts.
 */
package com.ralvano.mraccentschool.moduleClasses;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ExamResult implements Serializable {

    /**
     * Public, unlike the other fields, so it can be read or written directly as well as through
     * its accessors.
     */
    public double scorer_totalScore = 0;
    /**
     * The top score used by the attempts and speed helpers; it has no setter, so it stays 50.
     */
    private double outOf = 50.0;

    private String dateTime = "null";
    private String assignmentId = "null";
    private String assignmentType = "null";
    private int attempts = 10;
    private Boolean resultSubmittedStatus = false;
    private Boolean PassedStatus = false;

    private int correctWordsSpoken = 0;
    private int wrongWordsSpoken = 0;
    private double wordSpokenSpeed = 0;

    private double finalPercentage = 0;

    public int getAttempts() {
        return attempts;

    }

    public Boolean getResultSubmittedStatus() {
        return resultSubmittedStatus;
    }

    public String getAssignmentType() {
        return assignmentType;
    }

    public void setAssignmentType(String assignmentType) {
        this.assignmentType = assignmentType;
    }

    public double getScorer_totalScore() {
        return scorer_totalScore;
    }

    public void setScorer_totalScore(double scorer_totalScore) {
        this.scorer_totalScore = scorer_totalScore;
    }

    public Boolean getPassedStatus() {
        return PassedStatus;
    }

    public void setPassedStatus(Boolean passedStatus) {
        PassedStatus = passedStatus;
    }

    public void setResultSubmittedStatus(Boolean resultSubmittedStatus) {
        this.resultSubmittedStatus = resultSubmittedStatus;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public int getCorrectWordsSpoken() {
        return correctWordsSpoken;
    }

    public void setCorrectWordsSpoken(int correctWordsSpoken) {
        this.correctWordsSpoken = correctWordsSpoken;
    }

    public int getWrongWordsSpoken() {
        return wrongWordsSpoken;
    }

    public void setWrongWordsSpoken(int wrongWordsSpoken) {
        this.wrongWordsSpoken = wrongWordsSpoken;
    }

    public double getWordSpokenSpeed() {
        // Rounds to at most four decimals, so 2.123456 becomes 2.1235. The English symbols make
        // the decimal separator a '.', which Double.parseDouble needs in any locale.
        DecimalFormat df = new DecimalFormat("###.####", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        return Double.parseDouble(df.format(wordSpokenSpeed));
    }


    public void setWordSpokenSpeed(double wordSpokenSpeed) {
        this.wordSpokenSpeed = wordSpokenSpeed;
    }

    public double getFinalPercentage() {
        return finalPercentage;
    }

    public void setFinalPercentage(double finalPercentage) {
        this.finalPercentage = finalPercentage;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getAssignmentId() {
        return assignmentId;
    }

    public void setAssignmentId(String assignmentId) {
        this.assignmentId = assignmentId;
    }

    /**
     * Stores the correct-words percentage and returns it to one decimal place. A negative value,
     * which can only come from negative counts, is returned as 0, while the stored field keeps the
     * negative value.
     */
    public double calculateAndGetFinalPercentage() {
        DecimalFormat df = new DecimalFormat("###.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        this.finalPercentage = this.getCorrectWordsPercentage();
        if(this.finalPercentage < 0) {return Double.parseDouble(df.format(0));}
        return Double.parseDouble(df.format(this.finalPercentage));
    }

    public double getCorrectWordsPercentage() {
        DecimalFormat df = new DecimalFormat("###.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        // With no words counted it returns 0 instead of dividing 0 by 0. For example, 7 correct
        // and 2 wrong gives 700 / 9 = 77.77..., which is returned as 77.8.
        if (this.correctWordsSpoken == 0 && this.wrongWordsSpoken == 0){return 0;}
        return Double.parseDouble(df.format((double) this.correctWordsSpoken * 100 / (double) (this.correctWordsSpoken + this.wrongWordsSpoken)));
    }

    public double getRemainingAttemptsPercentage() {
        DecimalFormat df = new DecimalFormat("###.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        // Gives one tenth of outOf for each remaining attempt, plus one extra tenth. With outOf at
        // 50 and 3 attempts left, this is 5 * 4 = 20.0; the default of 10 attempts gives 55.0.
        double percentageWeShouldGet = this.outOf / 10;
        return Double.parseDouble(df.format(percentageWeShouldGet * ((double) this.attempts + 1)) );
    }

    /**
     * Gives full outOf marks for speeds from 2.4 to 2.6 inclusive and 0 for a speed of exactly
     * zero. Outside that band the score drops by the whole of outOf for every 2.5 units of
     * distance: a speed of 3.1 gives 50 * (100 - 0.5 * 100 / 2.5) / 100 = 40.0. The result is not
     * clamped, so a speed above 5.1 gives a negative value.
     */
    public double getWPMPercentage() {
        DecimalFormat df = new DecimalFormat("###.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        double percentageWeShouldGet = 0;
        if (this.wordSpokenSpeed == 0) {
            percentageWeShouldGet = 0;
        } else if (this.wordSpokenSpeed > 2.6) {
            percentageWeShouldGet = this.outOf * (100 - ((this.wordSpokenSpeed - 2.6) * 100 / 2.5)) / 100;
        } else if (this.wordSpokenSpeed < 2.4) {
            percentageWeShouldGet = this.outOf * (100 - ((2.4 - this.wordSpokenSpeed) * 100 / 2.5)) / 100;
        } else {
            percentageWeShouldGet = (this.outOf);
        }
        return Double.parseDouble(df.format(percentageWeShouldGet));
    }

}
