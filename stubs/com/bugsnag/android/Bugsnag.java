// Stand-in for the Bugsnag error-reporting SDK, which no registry here serves: init does nothing.
package com.bugsnag.android;

import android.content.Context;

public class Bugsnag {
    public static void init(Context androidContext) {
    }
}
