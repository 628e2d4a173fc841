/*
 * Callback contract for a speech session: recognition start, input level changes, partial and
 * final recognized text, and text-to-speech progress.
 */
package com.ralvano.mraccentschool.functional;

import java.util.List;

public interface SpeechDelegate {

    void onStartOfSpeech();

    void onTTSChangeListener(boolean onChange);

    void onSpeechRmsChanged(float value);

    void onTTSRangeStart(String utteranceId, int start, int end, int frame);

    void onSpeechPartialResults(List<String> results);

    void onSpeechResult(List<String> result);

}
