/*
 * Checked exception carrying a fixed message that reports speech recognition as unavailable.
 */
package com.ralvano.mraccentschool.functional;

public class SpeechRecognitionNotAvailable extends Exception {

    public SpeechRecognitionNotAvailable() {
        super("Speech recognition not available");
    }

}
