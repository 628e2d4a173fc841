/*
 * Serializable holder for a comparison outcome: a message, a found count, a word length and an
 * empty flag. The flag starts true, so a new instance reports itself empty until
 * setResultEmpty(false) is called.
 */
package com.ralvano.mraccentschool.moduleClasses;

import java.io.Serializable;

public class ComparingStringResult implements Serializable {
    private String Msg = "";
    private int Found = 0;
    private int wordsLength = 0 ;
    private boolean isResultEmpty = true;

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public int getFound() {
        return Found;
    }

    public void setFound(int found) {
        Found = found;
    }

    public int getWordsLength() {
        return wordsLength;
    }

    public void setWordsLength(int wordsLength) {
        this.wordsLength = wordsLength;
    }

    public boolean isResultEmpty() {
        return isResultEmpty;
    }

    public void setResultEmpty(boolean resultEmpty) {
        isResultEmpty = resultEmpty;
    }
}
