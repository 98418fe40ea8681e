/*
 * Turns horizontal flings on a view into onSwipeLeft or onSwipeRight calls, which do nothing until
 * a subclass overrides them. Touch events go to a GestureDetector, whose listener classifies
 * flings by distance and speed.
 */
package com.raltebex.rockclock.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {

   private final GestureDetector detector;

   public SwipeTouchListener(Context context) {
      detector = new GestureDetector(context, new SwipeGestureListener());
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      // The view consumes the touch stream because onDown always returns true.
      return detector.onTouchEvent(event);
   }

   public void onSwipeRight() {
   }

   public void onSwipeLeft() {
   }

   private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

      /**
       * Without overriding this method the onFling() and onSingleTapUp() methods won't be called.
       */
      @Override
      public boolean onDown(MotionEvent e) {
         return true;
      }

      private static final int SWIPE_THRESHOLD = 100;
      private static final int SWIPE_VELOCITY_THRESHOLD = 100;

      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
         final float distanceX = e2.getX() - e1.getX();
         final float distanceY = e2.getY() - e1.getY();

         // Example: a fling 150 px right and 40 px down at 500 px/s is a right swipe. A fling of
         // 80 px horizontally fails the 100 px threshold, and a mostly vertical fling is ignored.
         if ((Math.abs(distanceX) > Math.abs(distanceY)) && (Math.abs(distanceX) > SWIPE_THRESHOLD) && (Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD)) {
            if (distanceX > 0) {
               onSwipeRight();
            } else {
               onSwipeLeft();
            }
            return true;
         }

         return false;
      }
   }

}
