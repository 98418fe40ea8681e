package com.raltebex.rockclock.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;

public class ActionBarStyler {
   public static void styleActionBar(android.support.v7.a.a_2 actionBar, String text, Context context) {
      actionBar.a(false);
      actionBar.c(false);
      actionBar.b(false);
      actionBar.a(0f);
      actionBar.a(new ColorDrawable(Color.BLACK));
      // text is inserted into the HTML unescaped, so any "<" or "&" in it is parsed as markup.
      actionBar.a(Html.fromHtml("<font color=\"#FFB300\">" + text + "</font>"));
      // Apply font
      SpannableString s = new SpannableString(actionBar.a());
      // The span runs from 0 to the full length, so the typeface covers every character.
      s.setSpan(new CustomTypefaceSpan(context, "BebasNeue.otf"), 0, s.length(),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      actionBar.a(s);
   }
}
