package com.raltebex.rockclock.util;

import android.app.Activity;
import android.content.res.Resources;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

public class NavigationBarHelper {

    /**
     * A device without hardware back and home keys shows the soft navigation bar.
     */
    public static boolean hasNavigationBar() {
        return !(KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
                && KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME));
    }

    /**
     * The navigation bar's height in pixels, or 0 when the system does not define it.
     */
    public static int getNavigationBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
