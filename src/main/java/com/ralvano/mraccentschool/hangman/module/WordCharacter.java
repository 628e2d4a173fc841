/*
 * Pairs one character of a word with a flag that says whether the character is currently shown.
 */
package com.ralvano.mraccentschool.hangman.module;

public class WordCharacter {
    private char character ;
    private boolean displayed ;

    public WordCharacter(char character, boolean displayed) {
        this.character = character;
        this.displayed = displayed;
    }

    /**
     * By default the character is a '?' placeholder that is not shown.
     */
    public WordCharacter() {
        this.character = '?';
        this.displayed = false;
    }



    public char getCharacter() {
        return character;
    }

    public void setCharacter(char character) {
        this.character = character;
    }

    public boolean isDisplayed() {
        return displayed;
    }

    public void setDisplayed(boolean displayed) {
        this.displayed = displayed;
    }
}
