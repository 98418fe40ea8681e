/*
 * Supplies the pages of a fragment pager from the current configuration. Page 0 is always a
 * default message page, and each later page shows one active hero slide. With exactly one active
 * hero, the count is padded to four and the pages alternate between default and hero. Both
 * getCount and getItem re-read the configuration from the data source singleton on every call, so
 * they stay consistent only while that configuration is unchanged.
 */
package com.raltebex.rockclock.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.raltebex.rockclock.fragments.CustomMessageFragment;
import com.raltebex.rockclock.fragments.DefaultMessageFragment;
import com.raltebex.rockclock.d.Config;
import com.raltebex.rockclock.d.HeroSlide;
import com.raltebex.rockclock.util.RockClockDataSource;

public class ContentPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Used only to reach the data source singleton; getItem and getCount both need it.
	 */
	private Context									context;

	/**
	 * Both fragment fields hold only the most recently created page of their kind and are
	 * overwritten on every matching getItem call.
	 */
	private DefaultMessageFragment					firstFragment = null;
	private CustomMessageFragment					messageFragment = null;
	
	
	public ContentPagerAdapter(FragmentManager fm, Context context) {
		super(fm);

		this.context	= context;
	}

	@Override
	public Fragment getItem(int position) {

		Config data		= RockClockDataSource.getInstance(context)
										.getConfiguration();
		
		// This default page is returned for a non-zero position when the carousel is null or
		// empty.
		Fragment f				= new DefaultMessageFragment();
		
		// with a single active hero message the pages alternate between the default and the hero page
		if( data.countActiveHeroes() == 1 ) {
			// getCount reports 4 in this case, so positions 0..3 map to 0,1,0,1: default, hero,
			// default, hero.
			position %= 2;
		}
		
		if( position == 0 ) {
			firstFragment = new DefaultMessageFragment();
			f = firstFragment;
		}
		else if( data.heroCarousel != null && data.heroCarousel.length > 0 ) {
			messageFragment = new CustomMessageFragment();
			
			Bundle args = new Bundle();
			// Page 0 is the default page, so the active hero messages start at page 1.
			int page = 0;
			// Inactive slides never advance page because && short-circuits. For example, with
			// slides [active, inactive, active] and position 2, the first slide makes page 1, the
			// second is skipped, and the third makes page 2 and is stored.
			for( HeroSlide slide : data.heroCarousel ) {
				if( slide.active && ++page == position ) {
					args.putSerializable("message", slide);
				}
			}
			// If no active slide matches the position, the fragment still gets an empty Bundle
			// with no "message" entry.
			messageFragment.setArguments(args);
			
			f = messageFragment;
		}
		
		return (f);
	}

	@Override
	public int getCount() {
		Config config = RockClockDataSource.getInstance(context).getConfiguration();
		// One active hero gives 4 pages for the alternating layout; otherwise the default page is
		// added to the active heroes, so 0 active gives 1 page and 3 active give 4.
		return config.countActiveHeroes() == 1 ? 4 : config.countActiveHeroes()+1;		
	}


}
