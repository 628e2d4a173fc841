package com.ralvano.mraccentschool.functional;

/**
 * Thrown by Speech.startListening when the recognition service refuses the request, as it does
 * while Google voice typing is disabled.
 */
public class GoogleVoiceTypingDisabledException extends Exception {
}
