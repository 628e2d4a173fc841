/*
 * Holds fixed string constants: the app's display name, the name of its shared-preferences file,
 * and three tag strings named for music, sound and vibration.
 */
package com.ralvano.mraccentschool.hangman.functional;

public class Consts {

    public static final String NAME_OF_APP = "HangMan";
    public static final String SHARED_PREF_NAME_OF_APP = "HANG_MAN_APP";
    public static final String MusicTagHG = "MusicTagHG";
    public static final String SoundTagHG = "SoundTagHG";
    public static final String VibrationTagHG = "VibrationTagHG";

}
