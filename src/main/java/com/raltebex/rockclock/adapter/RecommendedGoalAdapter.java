/*
 * Shows a list of goal names in which at most one row can be selected. A row click stores its
 * position, asks the hosting activity to hide its save overlay and redraws the list. Each row is
 * then coloured and checked according to the stored position.
 */
package com.raltebex.rockclock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltebex.rockclock.R;
import com.raltebex.rockclock.activities.RecommendedGoalsActivity;
import com.raltebex.rockclock.util.FontManager;

import java.util.ArrayList;

public class RecommendedGoalAdapter extends BaseAdapter {

	private ArrayList<String> goals;
	private Context context;

	/**
	 * -1 means no row has been selected yet.
	 */
	private int		selectedPosition = -1;
	
	public RecommendedGoalAdapter(Context context, ArrayList goals) {
		this.goals = goals;
		this.context = context;
	}
	
	/**
	 * Call only after a row has been clicked; while selectedPosition is -1, get(-1) throws
	 * IndexOutOfBoundsException.
	 */
	public String getSelectedGoal() {
		return goals.get(selectedPosition);
	}
	
	@Override
	public int getCount() {
		return goals.size();
	}

	@Override
	public Object getItem(int pos) {
		return goals.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Ids come from the string hash, so duplicate goal names share an id.
		return goals.get(pos).hashCode();
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		final String goal			= goals.get(position);
		
		LayoutInflater inflater		= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and the recycled view passed in is ignored.
		v							= inflater.inflate(R.layout.listrow_goal, null);
		
		final ImageView checkOff	= (ImageView) v.findViewById(R.id.image_check_off);
		final ImageView checkOn		= (ImageView) v.findViewById(R.id.image_check_on);
		final TextView	nameText	= (TextView) v.findViewById(R.id.text_name);
		
		nameText.setText(goal);
		nameText.setTypeface(FontManager.getInstance(context).headingTypeface);
		
		if( position == selectedPosition ) {
			nameText.setTextColor(context.getResources().getColor(R.color.rock_clock_orange));
			checkOn.setVisibility(View.VISIBLE);
			checkOff.setVisibility(View.GONE);
		}
		else {
			nameText.setTextColor(context.getResources().getColor(R.color.rock_clock_grey));
			checkOn.setVisibility(View.GONE);
			checkOff.setVisibility(View.VISIBLE);
		}
		
		
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row's position is captured as a final variable, so each listener selects its
				// own row.
				selectedPosition = position;
				
				// need to reset the overlay
				((RecommendedGoalsActivity) context).hideSaveOverlay();
				
				// Redrawing all rows lets the previously selected row return to grey with an
				// unchecked mark.
				notifyDataSetChanged();
			}
		});
		
		
		return v;
	}
	

}
