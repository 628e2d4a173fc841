package com.ralvano.mraccentschool;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** The README's start: runs the app under Robolectric, its host here (see StartRun). */
public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartRun.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // Robolectric's main thread and Glide's pools are not daemons.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
