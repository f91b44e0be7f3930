// Plain stand-in for the Facebook SDK (its servers are not reachable here), written from its callers:
// initialisation is written to the log under the tag "FacebookSdk".
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {

    private static boolean initialized;

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void sdkInitialize(Context context) {
        // Only the flag is set and a line logged; the Facebook SDK really initialises itself here.
        initialized = true;
        Log.i("FacebookSdk", "sdkInitialize " + context.getPackageName());
    }
}
