/*
 * Animates a view's layout width from its width at construction to a target width, and skips
 * frames that fall at or below a minimum width taken from resources.
 */
package com.raltebex.rockclock.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.raltebex.rockclock.R;

public class ProgressWidthAnimation extends Animation {
   int minWidth = 0;
   View target;
   final int startWidth ;
   final int endWidth;

   public ProgressWidthAnimation(View view, int endWidthFinal) {
      this.minWidth = (int)view.getContext().getApplicationContext().getResources().getDimension(R.dimen.progress_indicator_min_width);
      target = view;
      endWidth = endWidthFinal;
      // The start width is captured here, so the view must already be laid out, because an
      // unmeasured view reports 0.
      startWidth = target.getWidth();
   }


   @Override
   protected void applyTransformation(float interpolatedTime, Transformation t) {
      int newWidth = (int)(startWidth + (endWidth - startWidth)*interpolatedTime); 
      // Example: start 0, end 300 and minimum 20 give 15 at interpolatedTime 0.05, which is not
      // applied, so the width stays as it was.
      if (newWidth > minWidth) {
         target.getLayoutParams().width = newWidth;
         target.requestLayout();
      }
 
   }

   @Override
   public void initialize(int width, int height, int parentWidth, int parentHeight) {
      super.initialize(width, height, parentWidth, parentHeight);
   }

   @Override
   public boolean willChangeBounds() {
     return true;
   }

}
