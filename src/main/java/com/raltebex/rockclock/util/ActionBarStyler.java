/*
 * Styles a support action bar as a flat black bar with no home or up affordances, showing the
 * given text in amber and in the BebasNeue font.
 */
package com.raltebex.rockclock.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;

public class ActionBarStyler {
   public static void styleActionBar(android.support.v7.app.ActionBar actionBar, String text, Context context) {
      actionBar.setDisplayShowHomeEnabled(false);
      actionBar.setHomeButtonEnabled(false);
      actionBar.setDisplayHomeAsUpEnabled(false);
      actionBar.setElevation(0f);
      actionBar.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
      actionBar.setTitle(Html.fromHtml("<font color=\"#FFB300\">" + text + "</font>"));
      // Apply font
      SpannableString s = new SpannableString(actionBar.getTitle());
      // The title read back from Html.fromHtml already carries the colour span, and copying it
      // into a SpannableString keeps that span while the typeface span is added over the full
      // length.
      s.setSpan(new CustomTypefaceSpan(context, "BebasNeue.otf"), 0, s.length(),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      actionBar.setTitle(s);
   }
}
