package com.raltebex.rockclock.util;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * This adapter wraps other adapter implementations and makes them infinitely
 * scrolling.
 * 
 *
 */
public class InfinitePagerAdapter extends PagerAdapter {

   private PagerAdapter wrapped;

   /**
    * @param wrapped
    *           the wrapped adapter.
    */
   public InfinitePagerAdapter(PagerAdapter wrapped) {
      this.wrapped = wrapped;
   }

   /**
    * A fixed virtual count of 3000, whatever the wrapped adapter holds.
    */
   @Override
   public int getCount() {
      return 3000;
   }

   /**
    * All position mapping divides by this, so a wrapped adapter with zero pages makes it throw
    * ArithmeticException.
    */
   public int getRealCount() {
      return wrapped.getCount();
   }

   @Override
   public Object instantiateItem(ViewGroup container, int position) {
      // Virtual positions map onto the wrapped range. With 4 real pages, 402 maps to 2, and every
      // page reappears every 4 positions.
      int wrappedPosition = position % getRealCount();
      return wrapped.instantiateItem(container, wrappedPosition);
   }

   @Override
   public void destroyItem(ViewGroup container, int position, Object object) {
      int wrappedPosition = position % getRealCount();
      wrapped.destroyItem(container, wrappedPosition, object);
      // with fewer than four real pages the page is instantiated again at once
      if (getRealCount() < 4) {
         wrapped.instantiateItem(container, wrappedPosition);
      }
   }

   @Override
   public void finishUpdate(ViewGroup container) {
      wrapped.finishUpdate(container);
   }

   @Override
   public boolean isViewFromObject(View view, Object object) {
      return wrapped.isViewFromObject(view, object);
   }

   @Override
   public void restoreState(Parcelable state, ClassLoader loader) {
      wrapped.restoreState(state, loader);
   }

   @Override
   public Parcelable saveState() {
      return wrapped.saveState();
   }

   @Override
   public void startUpdate(ViewGroup container) {
      wrapped.startUpdate(container);
   }

   /**
    * These calls forward position as is, without the modulo used in instantiateItem and destroyItem above.
    */
   @Override
   public float getPageWidth(int position) {
      return wrapped.getPageWidth(position);
   }

   @Override
   public void setPrimaryItem(ViewGroup container, int position, Object object) {
      wrapped.setPrimaryItem(container, position, object);
   }

   @Override
   public int getItemPosition(Object object) {
      return wrapped.getItemPosition(object);
   }

}
