package com.ralvano.mraccentschool.functional;

import com.ralvano.mraccentschool.moduleClasses.Level;
import com.ralvano.mraccentschool.moduleClasses.Topic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Values shared across the app: the root layout size measured by SplashActivity, the topic cache,
 * the lecture levels and the ad unit ids.
 */
public class Consts {

    // Set by SplashActivity after its first layout pass; 0 until then.
    public static int PARENT_WIDTH;
    public static int PARENT_HEIGHT;

    // Filled by TutorMainFregment from the server; empty until then.
    public static final List<Topic> topicList = new ArrayList<>();

    // Level ids are 1, 2, 3 in this order: callers use id - 1 as the index and id as a spinner
    // position after a placeholder.
    public static final List<Level> LEVELARRAY = Arrays.asList(
            new Level(1, "Beginner"),
            new Level(2, "Intermediate"),
            new Level(3, "Advance"));

    // Placeholder ad unit ids; the ads stand-in never fills.
    public static final String admob_native_a_id = "native-ad-unit-a";
    public static final String admob_native_a_id2 = "native-ad-unit-a2";
    public static final String admob_banner_id3 = "banner-ad-unit-3";
}
