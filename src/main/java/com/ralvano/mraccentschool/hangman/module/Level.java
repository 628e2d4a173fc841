/*
 * Plain data holder for one level's progress: its number, a star rating kept as a double so that
 * fractional values fit, an attempt count and a passed flag. Each has a getter and a setter, and
 * no value is checked.
 */
package com.ralvano.mraccentschool.hangman.module;

public class Level {
    private int levelNumber;
    private double levelStars;
    private int levelAttempts;
    private boolean levelPassed;

    public Level(int levelNumber, double levelStars, int levelAttempts, boolean levelPassed) {
        this.levelNumber = levelNumber;
        this.levelStars = levelStars;
        this.levelAttempts = levelAttempts;
        this.levelPassed = levelPassed;
    }

    /**
     * The no-argument constructor starts a level at number zero, with no stars, no attempts, and
     * not passed.
     */
    public Level() {
        this.levelNumber = 0;
        this.levelStars = 0;
        this.levelAttempts = 0;
        this.levelPassed = false;
    }

    public boolean isLevelPassed() {
        return levelPassed;
    }

    public void setLevelPassed(boolean levelPassed) {
        this.levelPassed = levelPassed;
    }

    public int getLevelNumber() {
        return levelNumber;
    }

    public void setLevelNumber(int levelNumber) {
        this.levelNumber = levelNumber;
    }

    public double getLevelStars() {
        return levelStars;
    }

    public void setLevelStars(double levelStars) {
        this.levelStars = levelStars;
    }

    public int getLevelAttempts() {
        return levelAttempts;
    }

    public void setLevelAttempts(int levelAttempts) {
        this.levelAttempts = levelAttempts;
    }
}
