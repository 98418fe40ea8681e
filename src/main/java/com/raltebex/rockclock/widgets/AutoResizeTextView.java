/*
 * Measures the text with a StaticLayout at the view's inner width and steps the size down by 2
 * pixels until the laid-out height fits, each time the view's size changes.
 */
package com.raltebex.rockclock.widgets;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text shrinks until it fits the view's height.
 */
public class AutoResizeTextView extends TextView {
    /**
     * A floor in pixels that ends the loop, though the final size can dip below it: from 25 the
     * tries are 25, 23 and 21, then 19 is set without being measured.
     */
    private static final float MIN_TEXT_SIZE = 20f;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        resizeText();
    }

    /**
     * Does nothing until the view has been laid out, because only then are its bounds known.
     */
    public void resizeText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (width <= 0 || height <= 0 || getText().length() == 0) {
            return;
        }
        // A copy, so trial sizes never touch the view's own paint.
        TextPaint paint = new TextPaint(getPaint());
        float size = getTextSize();
        while (size > MIN_TEXT_SIZE) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), true);
            if (layout.getHeight() <= height) {
                break;
            }
            size -= 2f;
        }
        // Pixels, matching getTextSize; the next call starts from this size, so here the text
        // never grows back.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
