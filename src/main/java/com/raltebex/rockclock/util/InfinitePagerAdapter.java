package com.raltebex.rockclock.util;

import android.os.Parcelable;
import android.support.v4.view.ac;
import android.view.View;
import android.view.ViewGroup;

/**
 * This adapter wraps other adapter implementations and makes them infinitely
 * scrolling.
 * 
 *
 */
public class InfinitePagerAdapter extends ac {

   private ac wrapped;

   /**
    * @param wrapped
    *           the wrapped ac adapter.
    */
   public InfinitePagerAdapter(ac wrapped) {
      this.wrapped = wrapped;
   }

   /**
    * A fixed virtual count of 3000, whatever the wrapped adapter holds.
    */
   @Override
   public int b() {
      return 3000;
   }

   /**
    * All position mapping divides by this, so a wrapped adapter with zero pages makes it throw
    * ArithmeticException.
    */
   public int getRealCount() {
      return wrapped.b();
   }

   @Override
   public Object a(ViewGroup container, int position) {
      // Virtual positions map onto the wrapped range. With 4 real pages, 402 maps to 2, and every
      // page reappears every 4 positions.
      int virtualPosition = position % getRealCount();
      return wrapped.a(container, virtualPosition);
   }

   @Override
   public void a(ViewGroup container, int position, Object object) {
      int virtualPosition = position % getRealCount();
      wrapped.a(container, virtualPosition, object);
      // with fewer than four real pages the page is instantiated again at once
      if (getRealCount() < 4) {
         wrapped.a(container, virtualPosition);
      }
   }

   @Override
   public void b(ViewGroup container) {
      wrapped.b(container);
   }

   @Override
   public boolean a(View view, Object object) {
      return wrapped.a(view, object);
   }

   @Override
   public void a(Parcelable state, ClassLoader loader) {
      wrapped.a(state, loader);
   }

   @Override
   public Parcelable a() {
      return wrapped.a();
   }

   @Override
   public void a(ViewGroup container) {
      wrapped.a(container);
   }

   /**
    * These calls forward position as is, without the modulo used in the a(...) calls above.
    */
   @Override
   public float c(int position) {
      return wrapped.c(position);
   }

   @Override
   public void b(ViewGroup container, int position, Object object) {
      wrapped.b(container, position, object);
   }

   @Override
   public int a(Object object) {
      return wrapped.a(object);
   }

}
