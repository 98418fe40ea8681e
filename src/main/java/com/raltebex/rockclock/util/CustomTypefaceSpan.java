/*
 * Styles a stretch of text with a typeface read from the assets fonts folder. Each loaded typeface
 * is shared across spans through a static cache keyed by name, so repeated spans skip reloading.
 */
package com.raltebex.rockclock.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.LruCache;

/**
 * Span that applies a typeface loaded from the assets "fonts" folder.
 *
 * Loaded typefaces are cached by name.
 */

public class CustomTypefaceSpan extends MetricAffectingSpan {
    /**
     * Holds at most 12 typefaces, since LruCache counts each entry as one by default; the least
     * recently used is evicted first.
     */
    private static LruCache<String, Typeface> typefaceCache = new LruCache<String, Typeface>(12);

    private Typeface typeface;

    public CustomTypefaceSpan(final Context context, final String typefaceName) {
        typeface = typefaceCache.get(typefaceName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format("fonts/%s", typefaceName));

            typefaceCache.put(typefaceName, typeface);
        }
    }

    @Override
    public void updateMeasureState(final TextPaint p) {
        p.setTypeface(typeface);
        // Both hooks apply the same settings so that measured widths match the drawn glyphs.
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(final TextPaint tp) {
        tp.setTypeface(typeface);
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
