/*
 * Lists alarm tones by key, showing each tone's looked-up value and a check mark on the row whose
 * label equals selectedTone. Tapping a row makes its label the selection. It then previews that
 * tone's raw resource through a single shared MediaPlayer on the music stream, raising a muted
 * music volume first, and redraws the list so the check mark moves. The player is released and
 * nulled when playback completes or when releasePlayer runs, and it is rebuilt on the next tap.
 */
package com.raltebex.rockclock.adapter;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltebex.rockclock.R;
import com.raltebex.rockclock.d.LabelValue;
import com.raltebex.rockclock.util.FontManager;
import com.raltebex.rockclock.util.RockClockDataSource;

import java.io.IOException;
import java.util.ArrayList;

public class AlarmToneListAdapter extends BaseAdapter{

	private ArrayList<String> tones;
	/**
	 * Holds a tone label, compared against each row's LabelValue.label. It keeps this initial
	 * value until setSelectedTone or a row tap changes it.
	 */
	private String selectedTone = "default";
	private Context context;
	MediaPlayer player = new MediaPlayer();
	
	/**
	 * aTones is a raw ArrayList whose entries are treated as String tone keys for getToneByKey.
	 */
	public AlarmToneListAdapter(Context aContext, ArrayList aTones){
		this.tones = aTones;
		context = aContext;
	}
	
	public void setSelectedTone(String aTone){
		selectedTone = aTone;
	}
	
	public String getSelectedTone(){
		return selectedTone;
	}
	
	@Override
	public int getCount() {
		return tones.size();
	}

	@Override
	public Object getItem(int position) {
		return tones.get(position);
	}

	@Override
	public long getItemId(int position) {
		return tones.get(position).hashCode();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RockClockDataSource dataSource = RockClockDataSource.getInstance(context);
		final LabelValue tone = dataSource.getToneByKey(tones.get(position));
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.listrow_alarm_tone, null);
		
		ImageView checkOff = (ImageView) rowView.findViewById(R.id.image_check_off);
		ImageView checkOn = (ImageView) rowView.findViewById(R.id.image_check_on);
		
		TextView nameText = (TextView) rowView.findViewById(R.id.text_name);		
		nameText.setText(dataSource.getToneByKey(tones.get(position)).value);
		nameText.setTypeface(FontManager.getInstance(context).headingTypeface);
		
		// Rows are indexed by key and display the value, but the selection is matched and stored
		// by label, so setSelectedTone must receive a label.
		if(selectedTone.equals(tone.label)){
			nameText.setTextColor(context.getResources().getColor(R.color.rock_clock_orange));
			checkOn.setVisibility(View.VISIBLE);
			checkOff.setVisibility(View.GONE);
		}else{
			nameText.setTextColor(context.getResources().getColor(R.color.rock_clock_grey));
			checkOn.setVisibility(View.GONE);
			checkOff.setVisibility(View.VISIBLE);
		}
		
		rowView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				selectedTone = tone.label;					
				
				// The completion listener releases and nulls the player, so a tap after a preview
				// has finished must build a new one.
				if(player == null){
					player = new MediaPlayer();
				}
				try {
					
					// A preview that is still playing is stopped and reset to idle, so
					// setDataSource below is legal on the same player.
					if(player.isPlaying())
					{
						player.stop();
						player.reset();
					} 
					
					// The listener reads the player field when playback completes, so it releases
					// whichever player the field holds at that moment.
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							Log.d("TEST::::","Called on completion");
							player.release();
							player = null;
						}
					});
					
					AlarmToneListAdapter.this.ensureAudibleVolume();
					player.setAudioStreamType(AudioManager.STREAM_MUSIC);
					// tone.resourceId names the raw resource in the android.resource URI.
					player.setDataSource(context, Uri.parse("android.resource://com.raltebex.rockclock/" + tone.resourceId));
					// prepare is synchronous, so the tap handler blocks until the resource is
					// loaded and only then starts playback.
					player.prepare();
					player.start();
				} catch (IOException e) {
					e.printStackTrace();
					// back to idle, so the next tap can set a data source again
					player.reset();
				} catch (IllegalStateException e){
					e.printStackTrace();
				}
				
				// Redraws even when playback failed, so the check mark and orange text still move
				// to the newly selected label.
				AlarmToneListAdapter.this.notifyDataSetChanged();
			}
		});
		
		return rowView;
	}
	
	/**
	 * Checks if the music volume is at 0, and sets to 2 if it is.
	 */
	public void ensureAudibleVolume(){
		AudioManager amanager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		
		int currentVolume = amanager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		if(currentVolume == 0){
			// Flags 0 changes the level without showing the system volume panel or playing a
			// sound.
			amanager.setStreamVolume(AudioManager.STREAM_MUSIC,2,0);
		}
		Log.d("RockClock:AlarmToneListAdapter","the music volume is: " + currentVolume);					
	}

	/**
	 * A player that is currently playing is stopped first; any player is released and nulled here.
	 */
	public void releasePlayer(){
		if(player != null){
			try {
				if(player.isPlaying())
				{
					player.stop();
				} 
				player.reset();
				player.release();
				// Nulling the field lets the next tap create a fresh player through the click
				// handler's null check. If stop or reset throws, the field stays set.
				player = null;
			} catch(IllegalStateException e){
				e.printStackTrace();
			}
		}
	}
	
}
