package com.raltebex.rockclock.g;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Simple transition that scrolls the page content along with the page position.
 */
public class ScrollPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {

        // Both branches set scrollX to width × position: at width 1080, position -0.5 gives -540
        // and position 0.5 gives 540.
        if (position < 0) {
            page.setScrollX((int) (page.getWidth() * position));
        } else if (position > 0) {
            page.setScrollX(-(int) (page.getWidth() * -position));
        } else {
            page.setScrollX(0);
        }
    }
}
