/*
 * Runs the home screen: a sorted alarm list, a hero area, buttons for a new alarm, night mode and
 * the message of the day, and a first-run intro modal. onCreate builds the views and the infinite
 * pager, and picks the pager's starting page. Each onResume reloads the hero views and alarms,
 * shows either the message container or the pager, starts a five-second auto-scroll timer and asks
 * the data source for a fresh configuration. onPause stops that timer task and onDestroy cancels
 * the Timer itself. Dismissing the intro modal restores the menu and title, marks the intro as
 * seen and can then ask for system settings write access.
 */
package com.raltebex.rockclock.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltebex.rockclock.R;
import com.raltebex.rockclock.adapter.AlarmListAdapter;
import com.raltebex.rockclock.adapter.ContentPagerAdapter;
import com.raltebex.rockclock.d.Alarm;
import com.raltebex.rockclock.d.Config;
import com.raltebex.rockclock.d.HeroSlide;
import com.raltebex.rockclock.d.WakeUpMessage;
import com.raltebex.rockclock.util.ActionBarStyler;
import com.raltebex.rockclock.util.AnalyticsManager;
import com.raltebex.rockclock.util.BrightnessSettings;
import com.raltebex.rockclock.util.FileUtil;
import com.raltebex.rockclock.util.FontManager;
import com.raltebex.rockclock.util.InfinitePagerAdapter;
import com.raltebex.rockclock.util.InfiniteViewPager;
import com.raltebex.rockclock.util.ResultCallback;
import com.raltebex.rockclock.util.RockClockDataSource;
import com.raltebex.rockclock.util.SoundManager;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

	/**
	 * Loaded from the data source in checkSettingsAccess and set to true when the user accepts the
	 * settings prompt; nothing else in this class writes it.
	 */
	Boolean settingsWriteRequested = false;

	/** Used for performing operations on the UI thread from {@link java.util.TimerTask}s. */
	private final Handler uiHandler = new Handler();

	private AlarmListAdapter alarmAdapter;
	private Button overnightButton;
	/**
	 * Null until onCreateOptionsMenu runs, and showInfoDialog can run from onCreate before then,
	 * so every use checks it for null first.
	 */
	private Menu menu;
	private ListView listView;
	private TextView heroMessageText;
	private ImageView heroImage;
	private ImageButton newAlarmButton;
	private InfiniteViewPager pager;
	private Context context;
	private Activity activity;
	private ViewGroup motdContainer;

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both fields point at this activity. The (Activity) context casts in the listeners
		// depend on that.
		context = this;
		activity = this;

		AnalyticsManager.getInstance(context).trackPage(this, R.string.home_path);

		setContentView(R.layout.activity_main);

		// Get the ListView and set its adapter
		listView = (ListView) findViewById(R.id.listview);
		// The list is filled here and filled again on every onResume, so alarms added or changed
		// on other screens show up when the user returns.
		alarmAdapter = new AlarmListAdapter(this);
		alarmAdapter.setAlarms(getAlarmList());
		listView.setAdapter(alarmAdapter);

		newAlarmButton = (ImageButton) findViewById(R.id.button_new_alarm);
		newAlarmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsManager.getInstance(context)
					.trackEvent(
						(Activity) context,
						R.string.home_category,
						R.string.home_new_alarm_event
					);
				Intent intent = new Intent(context, AlarmTimeEditActivity.class);
				intent.putExtra("mode", 2);
				startActivity(intent);
			}
		});

		TextView newAlarmText = (TextView) findViewById(R.id.text_add_new_alarm);
		newAlarmText.setTypeface(FontManager.getInstance(this).headingTypeface);

		heroMessageText = (TextView) findViewById(R.id.hero_message_text);
		heroMessageText.setTypeface(FontManager.getInstance(this).headingTypeface);
		heroImage = (ImageView) findViewById(R.id.hero_image);

		ActionBarStyler.styleActionBar(getSupportActionBar(),
			getResources().getString(R.string.title_activity_main), this.context);

		overnightButton = (Button) findViewById(R.id.button_overnightmode);
		overnightButton.setTypeface(FontManager.getInstance(this).headingTypeface);
		overnightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsManager.getInstance(context).trackEvent(
					(Activity) context, R.string.home_category, R.string.home_night_mode_event);
				SoundManager.getInstance(context).playTapSound(context);
				Intent intent = new Intent(context, NightModeActivity.class);
				// With SINGLE_TOP and CLEAR_TOP, an existing NightModeActivity in the task is
				// brought to the front and everything above it is cleared, so no second copy is
				// stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		// Change the color of the status bar if this is lollipop.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// setStatusBarColor only takes effect while the window draws the system bar
			// backgrounds, so this flag must be added first.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.black));
		}

		invalidateOptionsMenu();

		final RockClockDataSource dataSource = RockClockDataSource.getInstance(context);

		// Show the info modal if the user has not seen the intro yet.
		if (!dataSource.hasSawRockClockIntro()) {
			// The options menu may not exist yet at this point, so onCreateOptionsMenu hides the
			// settings and goal items on its own while the intro is unseen.
			showInfoDialog();
		}

		motdContainer = (ViewGroup) findViewById(R.id.container_motd);
		motdContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null message means today's message has not been received yet; a stub message
				// is created instead, and skipDialogs is passed so the wake-up screen opens
				// without its dialogs.
				WakeUpMessage motdMessage = dataSource.getTodaysMessage();
				if (motdMessage != null) {
					// User has today's motd message on hand, open wake up interface for that
					// message.
					Intent intent = new Intent(context, WakeUpActivity.class);
					intent.putExtra("messageId", motdMessage.messageId);
					startActivity(intent);
				} else {
					// The user has not yet received today's message - we start that process here.
					WakeUpMessage rockTimeStubMessage = dataSource.createRockTimeStubMessage();

					Intent intent = new Intent(context, WakeUpActivity.class);
					intent.putExtra("messageId", rockTimeStubMessage.messageId);
					intent.putExtra("skipDialogs", true);
					startActivity(intent);
				}
			}
		});

		pager = (InfiniteViewPager) findViewById(R.id.pager);
		ContentPagerAdapter realAdapter = new ContentPagerAdapter(getSupportFragmentManager(), this);
		InfinitePagerAdapter infinitePagerAdapter = new InfinitePagerAdapter(realAdapter);
		pager.setAdapter(infinitePagerAdapter);
		// Auto scroll counts from this value: the first tick moves the pager to this offset plus
		// one.
		currentPage = pager.getOffsetAmount();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();

		System.gc();
		// Reads the stored configuration and picks either the server hero or the default text and
		// image.
		updateHeroViews();

		// Update Clock List
		alarmAdapter.setAlarms(getAlarmList());
		alarmAdapter.notifyDataSetChanged();

		// With no active heroes the message-of-the-day container replaces the carousel.
		// setOnPageChangeListener replaces any earlier listener, so setting it again on each
		// resume does not add duplicates.
		if (RockClockDataSource.getInstance(context).getConfiguration().countActiveHeroes() == 0) {
			motdContainer.setVisibility(View.VISIBLE);
			pager.setVisibility(View.GONE);
		} else {
			motdContainer.setVisibility(View.GONE);
			pager.setVisibility(View.VISIBLE);
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					// A drag sets both flags. Idle clears only userScrolling, so userScrolled
					// stays true until the next timer tick clears it and skips one advance.
					// Example: drag at 3s and release at 4s; the tick at 5s only clears the flag,
					// and the tick at 10s advances from the page the user left.
					if (state == ViewPager.SCROLL_STATE_DRAGGING) { // User is scrolling
						// update tracking if needed
						userScrolled = true;
						AnalyticsManager.getInstance(context)
							.trackEvent(
								(Activity) context,
								R.string.home_category,
								R.string.home_hero_scroll_event
							);
						// update for hero auto scroll feature
						userScrolling = true;
					} else if (state == ViewPager.SCROLL_STATE_IDLE) { // User stopped scrolling
						// update for hero auto scroll feature
						userScrolling = false;

						// Stores the page the user stopped on, so the next automatic advance goes
						// to this value plus one.
						currentPage = pager.getRealCurrentItem();
					}
				}
			});
		}

		// Auto scroll hero slides
		startAutoScroll();

		updateConfiguration();
	}

	/**
	 * Allows at most one configuration fetch at a time through the dirty flag on the shared data
	 * source. Only the two callbacks clear the flag, so every later call logs and skips until one
	 * of them has run.
	 */
	private void updateConfiguration() {
		final RockClockDataSource dataSource = RockClockDataSource.getInstance(getApplicationContext());
		if (!dataSource.dirty) {
			// dirty bit prevents more than one configuration request at a time.
			dataSource.dirty = true;

			dataSource.fetchConfiguration(new ResultCallback<Config>() {
				@Override
				public void onSuccess(Config result) {
					Log.d("RockClock:MainActivity", "success updating configuration");
					dataSource.dirty = false;
				}

				@Override
				public void onError(String errMessage, Exception e) {
					Log.d("RockClock:MainActivity", "error when getting configuration");
					dataSource.dirty = false;
				}
			});
		} else {
			Log.d("RockClock:MainActivity", "skipping config update because already loading");
		}
	}

	/**
	 * True only between a drag start and the next idle state; while it is set, timer ticks do
	 * nothing.
	 */
	private boolean userScrolling = false;

	// autoscroll hero slides
	private TimerTask autoScrollTask;
	/**
	 * One Timer, and so one background thread, per activity; every auto-scroll task runs on it
	 * until onDestroy cancels it.
	 */
	private Timer timer = new Timer();
	private int currentPage = 0;
	/**
	 * Used as both the first delay and the period of the auto-scroll task.
	 */
	private int scrollIntervalMs = 5000;
	/**
	 * Set by a drag and cleared by the next tick once the drag has ended, so manual scrolling
	 * delays the next automatic move by one interval.
	 */
	private boolean userScrolled = false;

	boolean autoScrollEnabled = true;

	/**
	 * A cancelled TimerTask cannot be scheduled again, so each start cancels the old task and
	 * builds a new one. The task runs on the Timer's thread and posts its work to uiHandler,
	 * because the pager may only be touched on the main thread.
	 */
	private void startAutoScroll() {
		if (autoScrollTask != null) {
			autoScrollTask.cancel();
			autoScrollTask = null;
		}

		autoScrollTask = new TimerTask() {
			@Override
			public void run() {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						// With one or no pages the task cancels itself and returns the pager to
						// item 0. The field keeps the cancelled task, and cancelling it again in
						// stop or start is harmless.
						if (((InfinitePagerAdapter) pager.getAdapter()).getRealCount() <= 1) {
							// stop auto scrolling
							if (autoScrollTask != null) {
								autoScrollTask.cancel();
							}

							// Reset the pager to the first slide
							pager.setCurrentItemOriginal(0, true);
							userScrolled = false;
							return;
						}

						// Advances only when no drag is in progress and none happened since the
						// last tick. Example: currentPage 7 becomes 8 and the pager animates
						// there.
						if (!userScrolling && !userScrolled) {
							int nextPage = currentPage + 1;

							pager.setCurrentItemOriginal(nextPage, true);
							currentPage = nextPage;

							userScrolled = false;
						} else if (!userScrolling) {
							userScrolled = false;
						} else {
							// do nothing
						}
					}
				});
			}
		};

		// First advance comes five seconds after the task is scheduled, then every five seconds
		// while the activity stays resumed.
		timer.schedule(autoScrollTask, scrollIntervalMs, scrollIntervalMs);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops ticks while the activity is not in the foreground; onResume schedules a new task.
		stopAutoScroll();
	}

	private void stopAutoScroll() {
		if (autoScrollTask != null) {
			autoScrollTask.cancel();
			autoScrollTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The Timer's thread ends with the activity.
		timer.cancel();
	}

	/**
	 * Server data is used only when the carousel array is non-empty, its first entry is not
	 * featured, and an active hero exists; in every other case the default text and image are
	 * used. The image file is decoded on the main thread. decodeFile returns null for a missing or
	 * undecodable file, which leaves the image view empty.
	 */
	private void updateHeroViews() {
		Config configuration = RockClockDataSource.getInstance(context).loadConfiguration();
		HeroSlide firstHero = configuration.getActiveHero();

		if (configuration.heroCarousel != null && configuration.heroCarousel.length != 0
			&& !configuration.heroCarousel[0].featured && firstHero != null) {
			Log.d("RockClock:MainActivity", "using homescreen data from server");
			// TODO: Do this asynchronously.
			heroMessageText.setText(firstHero.title);
			String heroImagePath = FileUtil.getHomescreenImagePath(firstHero.description,
				context);
			Bitmap bmp = BitmapFactory.decodeFile(new File(heroImagePath).getAbsolutePath());
			heroImage.setImageBitmap(bmp);
		} else {
			Log.d("RockClock:MainActivity", "setting default homescreen views");
			heroMessageText.setText(R.string.default_hero_text);
			heroImage.setImageResource(R.drawable.background_hero_message);
		}
	}

	/**
	 * Only on API 23 and later, where writing system settings needs a grant checked through
	 * Settings.System.canWrite. The prompt appears at most once: the request is marked right after
	 * show(), which does not block, so choosing "Not today" also counts as having asked.
	 */
	private void checkSettingsAccess() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			RockClockDataSource dataSource = RockClockDataSource.getInstance(context);

			settingsWriteRequested = dataSource.hasRequestedSettingsWrite();

			// check if we're allowed to modify system settings. If not, ask for access.
			if (!settingsWriteRequested && !Settings.System.canWrite(context)) {
				// Captured because inside the click listener this refers to the listener and not
				// the activity.
				final MainActivity mainActivity = this;

				// present an explanation to user of why we need this access.
				android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(
					context);

				dialogBuilder.setTitle("Settings Access Required")
					.setMessage("To adjust your brightness we need access to the system settings. If that is "
						+ "ok, please grant us access on the next screen.")
					.setNegativeButton("Not today", null)
					.setPositiveButton("Let's do it", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							settingsWriteRequested = true;
							BrightnessSettings.requestWriteSettingsPermission(mainActivity);
						}
					}).create().show();

				dataSource.markRequestedSettingsWrite();
			}
		}
	}

	/**
	 * Hides the settings and goal items, blanks the title and keeps the alarm list in edit mode
	 * while the modal is open. The dismiss listener undoes all of this. In this class the
	 * settings-access prompt is reached only from that listener, so it appears only after the
	 * intro is closed.
	 */
	private void showInfoDialog() {
		AnalyticsManager.getInstance(context).trackPage(this, R.string.wakeupwithdj_path);

		if (menu != null) {
			MenuItem settingsMenuItem = menu.findItem(R.id.action_settings);
			MenuItem goalMenuItem = menu.findItem(R.id.action_goal);
			settingsMenuItem.setVisible(false);
			goalMenuItem.setVisible(false);
		}
		ActionBarStyler.styleActionBar(getSupportActionBar(), "", this.context);

		// A full-screen light-theme dialog. The window setup below makes it fill the parent with
		// no dimming and a transparent background, so its layout draws over the activity.
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Light);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.modal_rock_alarm_info);

		TextView labelTextView = (TextView) dialog.findViewById(R.id.your_goal_tooltip_label);
		labelTextView.setTypeface(FontManager.getInstance(this).headingTypeface);

		TextView alarmTitleText = (TextView) dialog.findViewById(R.id.text_alarm_title);
		TextView alarmSubtitleText = (TextView) dialog.findViewById(R.id.text_alarm_subtitle);
		alarmTitleText.setTypeface(FontManager.getInstance(this).headingTypeface);
		alarmSubtitleText.setTypeface(FontManager.getInstance(this).bodyTypeface);

		TextView wakeUpCopyHeader = (TextView) dialog.findViewById(R.id.wake_up_copy_header);
		TextView wakeUpCopySub = (TextView) dialog.findViewById(R.id.wake_up_copy_sub);
		wakeUpCopyHeader.setTypeface(FontManager.getInstance(this).headingTypeface);
		wakeUpCopySub.setTypeface(FontManager.getInstance(this).bodyTypeface);

		ViewGroup closeDialogButton = (ViewGroup) dialog
			.findViewById(R.id.close_dialog_button_container);
		closeDialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsManager.getInstance(context)
					.trackEvent(
						activity,
						R.string.wakeupwithdj_category,
						R.string.wakeupwithdj_close_event
					);
				dialog.dismiss();
			}
		});
		TextView closeDialogText = (TextView) dialog.findViewById(R.id.text_close_modal);
		closeDialogText.setTypeface(FontManager.getInstance(this).headingTypeface);

		// The switch is shown forced on: it starts checked, a click re-checks it, and it is also
		// made unclickable.
		final SwitchCompat switchCompat = (SwitchCompat) dialog.findViewById(R.id.switch_alarm);
		switchCompat.setChecked(true);
		switchCompat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Prevent the user from toggling the switch.
				switchCompat.setChecked(true);
			}
		});
		switchCompat.setClickable(false);

		alarmAdapter.enterEditMode();
		alarmAdapter.notifyDataSetChanged();

		Window window = dialog.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// onDismiss fires for every dismissal, including the back button, so the intro is marked
		// as seen however the modal is closed.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (menu != null) {
					MenuItem settingsMenuItem = menu.findItem(R.id.action_settings);
					MenuItem goalMenuItem = menu.findItem(R.id.action_goal);
					settingsMenuItem.setVisible(true);
					goalMenuItem.setVisible(true);
				}
				ActionBarStyler.styleActionBar(getSupportActionBar(),
					getResources().getString(R.string.title_activity_main), context);

				RockClockDataSource.getInstance(context).markSawRockClockIntro();

				alarmAdapter.exitEditMode();
				alarmAdapter.notifyDataSetChanged();
				// Runs after the intro state is saved, so the settings prompt follows the modal
				// rather than appearing over it.
				checkSettingsAccess();
			}
		});

		dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept so that showInfoDialog and its dismiss listener can hide and show the settings and
		// goal items later.
		this.menu = menu;

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);

		// Don't show settings or goal icons if they haven't seen the intro dialog yet.
		if (!RockClockDataSource.getInstance(this).hasSawRockClockIntro()) {
			MenuItem settingsMenuItem = this.menu.findItem(R.id.action_settings);
			MenuItem goalMenuItem = this.menu.findItem(R.id.action_goal);
			settingsMenuItem.setVisible(false);
			goalMenuItem.setVisible(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			AnalyticsManager.getInstance(context)
				.trackEvent(
					(Activity) context,
					R.string.home_category,
					R.string.home_general_settings_view_event
				);

			Intent i = new Intent(context, SettingsActivity.class);
			startActivity(i);
		} else if (id == R.id.action_goal) {
			AnalyticsManager.getInstance(context)
				.trackEvent(
					(Activity) context,
					R.string.home_category,
					R.string.home_project_view_event
				);
			Intent i = new Intent(context, GoalViewActivity.class);
			startActivityForResult(i, 100);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Alarms come already sorted from the shared data source; both onCreate and onResume load the
	 * list through this method.
	 */
	private List<Alarm> getAlarmList() {
		return RockClockDataSource.getInstance(context).getSortedAlarms();
	}

}
