/*
 * Listener told when text-to-speech starts, completes, or fails.
 */
package com.ralvano.mraccentschool.functional;

public interface TextToSpeechCallback {

    void onStart();

    void onCompleted();

    void onError();

}
