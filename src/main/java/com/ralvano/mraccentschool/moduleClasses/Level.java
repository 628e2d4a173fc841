package com.ralvano.mraccentschool.moduleClasses;

/**
 * A lecture level for the level spinners; id 0 is the "Select Level" placeholder.
 */
public class Level {

    private int id;
    private String levelName;

    public Level(int id, String levelName) {
        this.id = id;
        this.levelName = levelName;
    }

    public int getId() {
        return id;
    }

    public String getLevelName() {
        return levelName;
    }

    /**
     * ArrayAdapter shows this text in the spinner.
     */
    @Override
    public String toString() {
        return levelName;
    }
}
