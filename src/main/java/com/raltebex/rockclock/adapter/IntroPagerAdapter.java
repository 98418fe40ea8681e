/*
 * Builds the three pages of an intro pager, one step fragment each. Every page gets its title,
 * body, animation resource and index through an argument Bundle. Page 0 starts its animation at
 * once and only page 2 asks for a button. Created fragments are cached so that later requests for
 * a page return the same instance.
 */
package com.raltebex.rockclock.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.raltebex.rockclock.R;
import com.raltebex.rockclock.fragments.WelcomeStepFragment;

import java.util.ArrayList;

public class IntroPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Fragments are appended in creation order, so the lookup by position in getItem relies on
	 * pages being first built in ascending order.
	 */
	ArrayList<Fragment> fragments = new ArrayList<Fragment>(3);
	
	/**
	 * Overwritten by the constructor and passed unchanged to every step fragment.
	 */
	private int mode = 1;

	String[] titles;
	String[] bodies;
	
	public IntroPagerAdapter(FragmentManager fm, int mode, String[] titles, String[] bodies) {
		super(fm);
		
		this.mode = mode;
		
		this.titles	= titles;
		this.bodies	= bodies;
	}

	@Override
	public Fragment getItem(int position) {
		// reuse a fragment already created for this page

		if( fragments.size() > position && fragments.get(position) != null ) {
			return fragments.get(position);
		}
		else {
			
			
			int[] resIds = {
					R.drawable.intro_animation_one, 
					R.drawable.intro_animation_two, 
					R.drawable.intro_animation_three
			};
			
			String title = "";
			String body = "";
			
			int resId = 0;
			
			// If titles is shorter than the page index, the page gets empty text and resource 0.
			// When titles covers the index, bodies must be at least as long. resIds has three
			// entries, which matches getCount.
			if( titles.length > position  ) {
				title	= titles[position];
				body	= bodies[position];
				resId 	= resIds[position];
			}
			
			WelcomeStepFragment fragment = new WelcomeStepFragment();
			fragment.setMode(mode);
			
			Bundle args	= fragment.getArguments();
			if( args == null ) {
				args = new Bundle();
			}
			
			args.putString("title", title );
			args.putString("body", body);
			
			args.putInt("animationResourceId", resId);
			// Page 0 is also told to start its animation directly after creation, further below.
			args.putBoolean("autoStartAnimation", position == 0);
			
			args.putInt("index", position);
			
			fragment.setArguments(args);
			
			// Only the third and last page, index 2, shows a button.
			if( position == 2 ) {
				args.putBoolean("showButton", true);
			}
			else {
				args.putBoolean("showButton", false);
			}
			
			// Holds the same value as "index".
			args.putInt("pageNum", position);
			
			
			fragments.add(fragment);
			
			if( position == 0 ) {
				fragment.startDrawableAnimation();				
			}
						
			return fragment;
		}
	}

	@Override
	public int getCount() {
		return 3;
	}

}
