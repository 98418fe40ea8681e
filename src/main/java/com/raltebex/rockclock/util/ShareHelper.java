package com.raltebex.rockclock.util;

import android.app.Activity;
import android.content.Intent;

public class ShareHelper {

    /**
     * Opens the system share chooser with the text as a plain-text message.
     */
    public static void share(String text, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
