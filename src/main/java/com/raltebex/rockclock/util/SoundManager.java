/*
 * Plays the app's voice clips and effects along two paths. Short, often repeated sounds are
 * preloaded into two SoundPools at construction. Encouragement, celebration, motivation and chant
 * clips each get a fresh MediaPlayer that releases itself after finishing. One shared instance is
 * kept. Each clip list plays in round-robin order with its own cursor, and pooled sounds play at
 * the music stream's current volume fraction.
 */
package com.raltebex.rockclock.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.raltebex.rockclock.R;

import java.util.ArrayList;
import java.util.Hashtable;

public class SoundManager {

		int playCount = 0;
		MediaPlayer mediaPlayer = null;
		
		
		private ArrayList<Integer> encouragementSounds;
		private ArrayList<Integer> celebrationSounds;
		private ArrayList<Integer> motivationSounds;
		
		/**
		 * Cursors into the matching lists; each points at the next clip to play and wraps to 0
		 * after the last.
		 */
		private int encouragementIndex = 0;
		private int celebrationIndex = 0;
		private int motivationIndex = 0;
		
		private static SoundManager instance;
		
		private SoundPool tapPool;
		/**
		 * Set by the tap pool's load callback; until then, tap requests are dropped rather than
		 * queued.
		 */
		private boolean tapSoundLoaded = false;
		private int tapSoundId = 0;
		
		private SoundPool ambiencePool;
		private int nightAmbienceId = 0;
		private int introSoundId = 0;
		private int introScreenSoundId = 0;
		
		
		/**
		 * Sample ids from ambiencePool whose load callback has fired; an absent id has not
		 * finished loading.
		 */
		private Hashtable<Integer, Boolean> loadedSounds = new Hashtable<Integer, Boolean>();
		
		private Context appContext;
		
		public static SoundManager getInstance(final Context context){
			if (instance == null)
				instance = new SoundManager(context);
			
			return instance;
		}
		
		public SoundManager(final Context context){
			// Keeps the application context, so the shared instance does not hold on to whichever
			// activity created it.
			appContext = context.getApplicationContext();
			
			loadSounds();
		}
		
		public void loadSounds(){
			encouragementSounds = new ArrayList<Integer>();
			encouragementSounds.add(R.raw.rockclock_settingaproject_yougotthis);
			encouragementSounds.add(R.raw.rockclock_settingaproject_youcandoit);
			encouragementSounds.add(R.raw.rockclock_settingaproject_itson);
			encouragementSounds.add(R.raw.rockclock_settingaproject_goforit);
			encouragementSounds.add(R.raw.rockclock_settingaproject_itsallyou);

			celebrationSounds = new ArrayList<Integer>();
			celebrationSounds.add(R.raw.rockclock_projectcrushed_greatjob);
			celebrationSounds.add(R.raw.rockclock_settings_snooze_yes);
			celebrationSounds.add(R.raw.rockclock_projectcrushed_nice);
			celebrationSounds.add(R.raw.rockclock_projectcrushed_alright);
			celebrationSounds.add(R.raw.rockclock_projectcrushed_boom);
			celebrationSounds.add(R.raw.rockclock_projectcrushed_finally);
			celebrationSounds.add(R.raw.rockclock_projectcrushed_goodjob);
		
			motivationSounds = new ArrayList<Integer>();
			motivationSounds.add(R.raw.rockclock_settingaproject_youcandoit);
			motivationSounds.add(R.raw.rockclock_settingaproject_itson);
			motivationSounds.add(R.raw.rockclock_settingaproject_goforit);
			motivationSounds.add(R.raw.rockclock_settingaproject_itsallyou);
			motivationSounds.add(R.raw.rockclock_settingaproject_yougotthis);
			
			
			
			//this is the soundpool that will play the short tap sound
			tapPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
			tapPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

					Log.d("RockClock:SoundManager", "tap sound loaded");

						tapSoundLoaded = true;
				}
			});
			
			// Loading is asynchronous: the id is returned at once, but the sample is only usable
			// after onLoadComplete, which is why playTapSound checks tapSoundLoaded.
			tapSoundId = tapPool.load(appContext, R.raw.rockclock_mainbuttontap, 1);
			
			
			//soundpool for the night ambience and the intro sounds, which records which samples finished loading
			ambiencePool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
			ambiencePool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

					Log.d("RockClock:SoundManager", "night sound loaded");

					// Keyed by the same ids that load returns below, so the intro methods can look
					// them up.
					loadedSounds.put(sampleId, true);
				}
			});
			
			nightAmbienceId = ambiencePool.load(appContext, R.raw.rockclock_night_ambience, 1);
			introSoundId = ambiencePool.load(appContext, R.raw.rockclock_intro, 1);
			introScreenSoundId = ambiencePool.load(appContext, R.raw.rockclock_introscreen_letsdothis, 1);
			
		}
		
		public void playTapSound(final Context context){

			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			
			float curVolume =  audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		    float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		    // Scales playback to the user's media volume: at level 5 of 15, the sample plays at
		    // 0.33 on both channels.
		    float finalVolume = curVolume / maxVolume;
		    
		    //now play the tap sound
		    if (tapSoundLoaded){
		    	tapPool.play(tapSoundId, finalVolume, finalVolume, 1, 0, 1f);
		    	Log.e("Test", "Played sound");
		    }
		}
		
		public void playEncouragement(){
			playSound(appContext, encouragementSounds.get(encouragementIndex),AudioManager.STREAM_MUSIC);
			// Advances after playing; with five clips, index 4 plays itsallyou and the cursor then
			// wraps to 0, so the list repeats in order.
			encouragementIndex++;
			
			if (encouragementIndex >= encouragementSounds.size())
				encouragementIndex = 0;
		}

		public void playCelebration(){
			playSound(appContext, celebrationSounds.get(celebrationIndex),AudioManager.STREAM_MUSIC);
			celebrationIndex++;
			
			if (celebrationIndex >= celebrationSounds.size())
				celebrationIndex = 0;
		}
		
		public void playMotivation(){
			// Same clips as encouragement but rotated by one, so the sequence starts with
			// youcandoit.
			playSound(appContext, motivationSounds.get(motivationIndex),AudioManager.STREAM_MUSIC);
			motivationIndex++;
			
			if (motivationIndex >= motivationSounds.size())
				motivationIndex = 0;
		}
		
		public void playNightAmbience(){
			// Unlike the intro sounds, plays without checking loadedSounds.
			playPooledSound(nightAmbienceId);
		}
		
		public void playIntroScreenSound(){
			// Plays only once the load callback has recorded this id; calls made earlier are
			// silently skipped.
			if (loadedSounds.get(introScreenSoundId) != null && loadedSounds.get(introScreenSoundId) == true)
			playPooledSound(introScreenSoundId);
		}
		
		 public void playIntroSound(){
			if (loadedSounds.get(introSoundId) != null && loadedSounds.get(introSoundId) == true)
				playPooledSound(introSoundId);
		}
		 
		 public void playRockTimeChant(){
			 playSound(appContext, R.raw.rockclock_rocktime_chant, AudioManager.STREAM_MUSIC);
		 }
		 
		 /**
		  * Plays a sample from ambiencePool once (loop 0, rate 1, priority 1) at the music
		  * stream's current volume fraction, using the same formula as playTapSound.
		  */
		 public void playPooledSound(int soundId){
			 
					AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
					
					float curVolume =  audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				    float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				    float finalVolume = curVolume / maxVolume;
				    
				    //now play the pooled sound
				    	ambiencePool.play(soundId, finalVolume, finalVolume, 1, 0, 1f);
				    	
		 }
		
		/**
		 * Creates a new MediaPlayer on each call, so overlapping calls can play clips on top of
		 * each other; each player frees itself after completion.
		 */
		private void playSound(final Context context, int soundId, int streamType){
			final MediaPlayer sound = MediaPlayer.create(context.getApplicationContext(), soundId);

			sound.setAudioStreamType(streamType);
			
			// The no-argument Handler binds to the calling thread's Looper, so playSound must run
			// on a thread that has one, such as the main thread.
			Handler handler = new Handler(){
				@Override
				public void handleMessage(final Message msg) {
					if (msg.what == 0){
						
						Log.d("RockClock:SoundManager", "released");
								sound.release();
					}
				};
			};
	
			sound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
					@Override
					public void onCompletion(MediaPlayer mp) {
							Log.d("RockClock:SoundManager", "sound completed");
							// Message 0 is the only one the handler acts on; the 310 ms delay
							// moves the release past the completion callback.
							handler.sendEmptyMessageDelayed(0, 310); //release the player shortly after it completes
					}
			});
	
			sound.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
							Log.d("RockClock:SoundManager", "Therew as an error" + what + " extra: " + extra);
							// Returning false makes MediaPlayer call the completion listener, so a
							// failed clip still goes through the delayed release.
							return false;
					}
			});
	
		
			Log.d("RockClock:SoundManager", "playing audio");
			sound.setLooping(false);
	
				
				
			sound.start();
		}
	
}
