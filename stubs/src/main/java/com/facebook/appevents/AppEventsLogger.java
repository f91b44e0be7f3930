// Plain stand-in for the Facebook app events logger (its servers are not reachable here), written from
// its callers: each reported event is written to the log under the tag "FacebookAppEvents".
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    public static void activateApp(Context context) {
        // Only logs; the Facebook SDK records an app activation event.
        Log.i("FacebookAppEvents", "activateApp " + context.getPackageName());
    }
}
