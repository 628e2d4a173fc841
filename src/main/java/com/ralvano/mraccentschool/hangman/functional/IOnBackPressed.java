/*
 * Declares one callback, onBackPressed, that takes no arguments and returns nothing; implementers
 * supply what it does.
 */
package com.ralvano.mraccentschool.hangman.functional;

public interface IOnBackPressed {
    void onBackPressed();
}
