package com.raltebex.rockclock.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;

/*
 * ViewPager for an InfinitePagerAdapter. Positions are shifted by an offset of
 * 100 times the real page count, and the current item is reported modulo the
 * real page count.
 */
public class InfiniteViewPager extends ViewPager {

   /**
    * Pages are shifted by getOffsetAmount() when set and reduced modulo the real page count when
    * read. With 4 real pages, setCurrentItem(2) lands on 402 and getCurrentItem() reports 402 % 4
    * = 2.
    */
   public InfiniteViewPager(Context context) {
      super(context);
   }

   public InfiniteViewPager(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   @Override
   public void setAdapter(PagerAdapter adapter) {
      super.setAdapter(adapter);
      // Moving to 0 here applies the offset at once, so there are earlier positions to page back
      // into from the first real page.
      setCurrentItem(0);
   }

   @Override
   public void setCurrentItem(int item) {
      this.setCurrentItem(item, false);
   }

   @Override
   public void setCurrentItem(int item, boolean smoothScroll) {
      // Reduced first, then offset. With an offset of 400 and a modulus of 3000, item 6 becomes
      // 406. A zero modulus throws ArithmeticException.
      item = getOffsetAmount() + (item % getAdapter().getCount());
      super.setCurrentItem(item, smoothScroll);
   }

   /**
    * Raw position, with no offset or modulo.
    */
   public void setCurrentItemOriginal(int item, boolean smoothScroll) {
      super.setCurrentItem(item, smoothScroll);
   }
   

   @Override
   public int getCurrentItem() {
      int currentPage = super.getCurrentItem();
      if (getAdapter() instanceof InfinitePagerAdapter) {
         InfinitePagerAdapter infiniteAdapter = (InfinitePagerAdapter) getAdapter();
         return currentPage % infiniteAdapter.getRealCount();
      } else {
         return super.getCurrentItem();
      }
   }
   
   /**
    * Raw position, before the modulo applied in getCurrentItem().
    */
   public int getRealCurrentItem() {
      return super.getCurrentItem();
   }

   public int getOffsetAmount() {
      if (getAdapter() instanceof InfinitePagerAdapter) {
         InfinitePagerAdapter infiniteAdapter = (InfinitePagerAdapter) getAdapter();
         // Offset of 100 times the real count. For example, 4 real pages give 400. Any other
         // adapter gives 0.
         return infiniteAdapter.getRealCount() * 100;
      } else {
         return 0;
      }
   }
}
