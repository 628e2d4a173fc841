// Stand-in for the Facebook SDK: app events are not logged anywhere; activateApp does nothing.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    public static void activateApp(Application application) {
    }
}
