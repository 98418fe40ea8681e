/*
 * Shows the daily wake-up screen. It picks today's message, or a stub when none is ready, and
 * shows the message image and the goal label. It draws a row of progress dots for the goal
 * countdown, and plays the message video in VideoPlayerActivity when the pulsing image or the play
 * button is tapped. onCreate wires the views and listeners and fixes currentMessage and videoPath
 * once; onResume fills in the text from the current goal and restarts the ring pulse, which
 * onPause stops. The progress dots are drawn only after the first layout pass gives their
 * container a width, and the footer button opens MainActivity directly or first shows one of two
 * full-screen dialogs.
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
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltebex.rockclock.R;
import com.raltebex.rockclock.d.WakeUpMessage;
import com.raltebex.rockclock.d.RockTimeCountdown;
import com.raltebex.rockclock.util.AnalyticsManager;
import com.raltebex.rockclock.util.CompleteProjectDialog;
import com.raltebex.rockclock.util.FileUtil;
import com.raltebex.rockclock.util.FontManager;
import com.raltebex.rockclock.util.ProgressWidthAnimation;
import com.raltebex.rockclock.util.RockClockDataSource;
import com.raltebex.rockclock.util.ShareHelper;
import com.raltebex.rockclock.util.SoundManager;
import com.raltebex.rockclock.widgets.AutoResizeTextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WakeUpActivity extends AppCompatActivity{

	/**
	 * Both refer to this activity, kept in fields so anonymous listeners can pass them to
	 * analytics, sound and intent calls.
	 */
	private Context context;
	private Activity activity;

	private TextView headerText;
	private TextView projectText;
	private TextView goalText;
	private AutoResizeTextView goalAutoResizeText;
	private TextView daysRemainingText;

	/**
	 * Message whose image, media and title this screen uses; after onCreate it is never null,
	 * because a missing or unread message is replaced by the stub message.
	 */
	private WakeUpMessage currentMessage;

	private ImageButton twitterButton;
	private ViewGroup progressContainer;
	private ViewGroup progressDots;
	private ImageView currentProgressImage;
	private ViewGroup progressDotsBlack;
	private ViewGroup progressDotsBlackContainer;

	private long lastUpdate = 0;
	private float progress = 0;
	/**
	 * Set on the first global layout that finds a nonzero container width, so the progress dots
	 * are built only once per activity instance even though the layout listener keeps firing.
	 */
	private Boolean layoutReady = false;

	private Handler autoPlayHandler;
	private Runnable autoPlayTask;
	private boolean playing = false;
	private boolean created = false;
	/**
	 * Read from the "skipDialogs" intent extra; when true the footer button goes straight to
	 * MainActivity and the play analytics event is sent during onCreate.
	 */
	private boolean skipDialogs = false;

	/**
	 * Handler that repeats the ring pulse every 2 seconds; it is created in setupAnimationHandler,
	 * which must run before the first ringAnimationTask does, since the task reposts itself
	 * through it.
	 */
	private Handler animationHandler;
	ImageView rockImage;
	ImageView playButtonImage;
	Animation buttonExpandAnim;
	Animation buttonContractAnim;
	ImageView outerRingImage;
	ImageView innerRingImage;
	Animation outerRingExpandAnim;
	Animation innerRingExpandAnim;
	Animation buttonReverseAnim;
	/**
	 * Handler used only for the first, 1-second-delayed post of the ring pulse; every later post
	 * goes through animationHandler.
	 */
	private Handler ringHandler = new Handler();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		this.activity = this;
		AnalyticsManager.getInstance(context).trackPage(this, R.string.dailymessage_path);

		// While this screen is in front, the hardware volume keys adjust the alarm stream.
		setVolumeControlStream(AudioManager.STREAM_ALARM);

		setContentView(R.layout.activity_wake_up);

		Typeface typeface = FontManager.getInstance(this).headingTypeface;

		// NOTE: setting custom fonts must happen after the content view is set
		headerText = (TextView)findViewById(R.id.text_header);
		headerText.setTypeface(typeface);

		projectText = (TextView)findViewById(R.id.text_project);
		projectText.setTypeface(typeface);

		goalText = (TextView)findViewById(R.id.text_goal);
		goalText.setTypeface(typeface);

		goalAutoResizeText = (AutoResizeTextView)findViewById(R.id.text_goal_auto_resize);
		goalAutoResizeText.setTypeface(typeface);

		Button button = (Button)findViewById(R.id.button_footer);
		button.setTypeface(typeface);

		final RockClockDataSource dataSource = RockClockDataSource.getInstance(this.context);

		dataSource.getGoal();

		// Unless skipDialogs is set, a goal whose start date has arrived shows the time's-up
		// dialog, and otherwise the bad-ass dialog is shown only while it has not been seen;
		// either dialog keeps this screen open, and in every other case MainActivity is opened and
		// this activity finishes.
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				AnalyticsManager.getInstance(context).trackEvent(activity, R.string.dailymessage_category, R.string.dailymessage_getafterit_event);
				SoundManager.getInstance(context).playTapSound(context);

				boolean shouldStayOnPage = false;
				if (!skipDialogs) {
					if (isTimeUp()) {
						shouldStayOnPage = true;
						showTimesUpDialog();
					} else {

						// show the bad-ass modal only if it hasn't been seen before
						if (!dataSource.hasSawBadAssNotification()) {
							Log.d("RCLK:WakeUpActivity", "showing badass notification");
							shouldStayOnPage = true;
							showBadAssDialog();
						}
					}
				}

				if (!shouldStayOnPage) {
					openMainScreen();
				}
			}
		});
		
		outerRingImage = (ImageView) findViewById(R.id.outer_ring_image);
		innerRingImage = (ImageView) findViewById(R.id.inner_ring_image);
		outerRingExpandAnim = AnimationUtils.loadAnimation(this, R.anim.outer_ring_expand_anim);
		innerRingExpandAnim = AnimationUtils.loadAnimation(this, R.anim.inner_ring_expand_anim);
		
		rockImage = (ImageView) findViewById(R.id.image_therock);
		buttonExpandAnim = AnimationUtils.loadAnimation(this, R.anim.button_expand_anim);
		buttonContractAnim = AnimationUtils.loadAnimation(this, R.anim.button_contract_anim);
		buttonReverseAnim = AnimationUtils.loadAnimation(this, R.anim.button_reverse_anim);
		
		//start animation for the play button
		setupAnimationHandler();
		
		// Tapping the image or the play button stops the pulse loop before launching the video, so
		// no pulse stays queued while the player is on top.
		rockImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//pause animation
				stopAndPlayVideo();
			}
		});
		
		playButtonImage = (ImageView) findViewById(R.id.image_play_button);
		playButtonImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopAndPlayVideo();
			}
		});
		
		// The extra is removed after being read, so later reads of this intent no longer carry it.
		if(getIntent()!= null && getIntent().getExtras() != null){
			if(getIntent().getExtras().containsKey("skipDialogs")){
				skipDialogs = getIntent().getBooleanExtra("skipDialogs", false);
				getIntent().removeExtra("skipDialogs");
			}
		}
				
		// The image is replaced only when the message's image file exists locally; a file that
		// exists but fails to decode falls back to the bundled logo drawable, and a missing file
		// leaves the layout's default image.
		this.currentMessage = dataSource.getTodaysMessage();
		if(currentMessage != null){
			dataSource.saveLastMessageId(currentMessage.messageId);
			if(!TextUtils.isEmpty(currentMessage.imageUrl)){
				File imageFile = null;

				if (!TextUtils.isEmpty(this.currentMessage.imageUrl)){
					imageFile = new File(FileUtil.getAlarmImagePath(this.currentMessage.imageUrl, context));
				}

				if(imageFile != null && imageFile.exists()){
					Bitmap bmp = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
					if(bmp!=null){
						rockImage.setImageBitmap(bmp);
					}else{
						rockImage.setImageDrawable(context.getResources().getDrawable(R.drawable.message_bull_logo_3));
					}
				}
			}
		}

		// A missing message, or one whose state is not STATE_READ, is swapped for the stub
		// message, and the stub's id is saved after any id saved above.
		if (currentMessage == null) {
			Log.d("RCLK:WakeUpActivity", "didn't get today's message.  using default.");
			currentMessage = dataSource.createRockTimeStubMessage();
			dataSource.saveLastMessageId(currentMessage.messageId);
		} else if (currentMessage.state != WakeUpMessage.STATE_READ) {
			Log.d("RCLK:WakeUpActivity", "not ready state for today's message.   using default.");
			currentMessage = dataSource.createRockTimeStubMessage();
			dataSource.saveLastMessageId(currentMessage.messageId);
		}

		if (isVideoMessage(currentMessage)) {
			this.videoPath = "file://" + FileUtil.getAlarmMediaPath(currentMessage.mediaUrl, context);
			Log.d("RCLK:WakeUpActivity", videoPath);
		} else {
			this.videoPath = "android.resource://" + this.getPackageName() + "/" + R.raw.rock_intro;
		}

		this.twitterButton = (ImageButton)findViewById(R.id.twitter_button);
		this.twitterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsManager.getInstance(context).trackEvent(activity, R.string.dailymessage_category, R.string.dailymessage_share_event);
				shareGoal();
			}
		});

		this.daysRemainingText = (TextView)findViewById(R.id.days_remaining);
		daysRemainingText.setTypeface(typeface);

		this.progressContainer = (ViewGroup)findViewById(R.id.progress_container);
		// onGlobalLayout fires on every layout pass; the width check waits for a measured
		// container because updateProgressDots divides that width into dots, and layoutReady stops
		// rebuilds after the first. The argument is false only when an end day is set (not -1) and
		// the goal has not started.
		progressContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (progressContainer.getWidth() > 0 && layoutReady == false) {

					layoutReady = true;

					RockTimeCountdown currentGoal = RockClockDataSource.getInstance(context).getGoal();

					if ((currentGoal.endDay != -1 && !currentGoal.hasStarted)) {
						updateProgressDots(false);
					} else {
						updateProgressDots(true);
					}
				}
			}
		});
		this.progressDots = (ViewGroup)findViewById(R.id.progress_dots);
		this.progressDotsBlack = (ViewGroup)findViewById(R.id.progress_dots_black);
		this.progressDotsBlackContainer = (ViewGroup)findViewById(R.id.progress_dots_black_container);
		this.currentProgressImage = (ImageView)findViewById(R.id.current_progress_image);

		// An analytics label is chosen only when skipDialogs is set: today's or tomorrow's message
		// is reported as "Welcome Message", and any other message by its media file name.
		int  playmediaMsgType = -1;
		if(skipDialogs){
			if(currentMessage.isTomorrowMessage() || currentMessage.isTodayMessage()){
				//if welcome or tomorrow's dailymessage
				playmediaMsgType = 0;
			}else{
				String msgMediaName = currentMessage.getMediaFileName();
				playmediaMsgType = 1;
				//log retrieved daily message file name
				AnalyticsManager.getInstance(context).trackEvent(activity,  R.string.home_category, R.string.home_hero_play_event, msgMediaName);
				Log.d("RCLK:WakeUpActivity","playing media with filename: "+msgMediaName);
			}

			if(playmediaMsgType == 0){
				//log playing welcome or default video
				AnalyticsManager.getInstance(context).trackEvent(activity,  R.string.home_category, R.string.home_hero_play_event, "Welcome Message");
				Log.d("RCLK:WakeUpActivity","playing welcome or default file from mainscreen");
			}
		}

		created = true;
	}
	
	private void setupAnimationHandler() {
		animationHandler = new Handler();
		startRingAnimation();
	}
	
	/**
	 * Queues the first pulse one second from now; ringAnimationTask then keeps itself going.
	 */
	void startRingAnimation() {
		ringHandler.postDelayed(ringAnimationTask, 1000);
	}
	
	/**
	 * The task is removed from both handlers because the first run is queued on ringHandler and
	 * every later run on animationHandler, so either one may hold the pending run.
	 */
	void stopRingAnimation() {
		animationHandler.removeCallbacks(ringAnimationTask);
		ringHandler.removeCallbacks(ringAnimationTask);
	}
	
	/**
	 * The repost sits in finally, so the 2-second loop continues even if starting an animation
	 * throws; only stopRingAnimation ends it.
	 */
	Runnable ringAnimationTask = new Runnable() {
        @Override
        public void run() {
            try{
            	startRingAnimations();
            }finally{
                //also call the same runnable to call it at regular interval
            	animationHandler.postDelayed(ringAnimationTask, 2000);
            }
        }
    };

	/**
	 * Pulses the image and both rings at the same moment, each with its own loaded animation.
	 */
	private void startRingAnimations() {
         rockImage.startAnimation(buttonExpandAnim);
         outerRingImage.startAnimation(outerRingExpandAnim);
         innerRingImage.startAnimation(innerRingExpandAnim);
	}
	
	private void stopAndPlayVideo(){
		stopRingAnimation();
		playVideo();
	}
	
	private String videoPath;
    /**
     * VideoPlayerActivity receives the chosen URI string in the "videoPath" extra; the transition
     * override gives no enter animation and fades this screen out.
     */
    private void playVideo() {
        Intent i = new Intent(this, VideoPlayerActivity.class);
        Log.d("RCLK:WakeUpActivity", "starting video: "+videoPath);
        i.putExtra("videoPath", videoPath);
        startActivity(i);
        overridePendingTransition( 0, R.anim.entry_fade_out_anim);
    }

	/**
	 * The suffix check ignores case: "Clip.MP4" counts as a video, while "clip.mov" or an empty
	 * mediaUrl does not.
	 */
	private boolean isVideoMessage(WakeUpMessage msg) {
		return (!TextUtils.isEmpty(msg.mediaUrl) && msg.mediaUrl.toLowerCase().endsWith(".mp4"));
	}

	/**
	 * Builds two equal rows of dots, white and black, and animates the width of the black row's
	 * container so it covers breakPoint dots. maxDots is the container width divided by
	 * progress_dot_calc_width in integer math; for example 600 px over 20 px gives 30 dots.
	 */
	private void updateProgressDots(boolean immediate) {

		final RockTimeCountdown currentGoal = RockClockDataSource.getInstance(context).getGoal();
		final int visibleProgressWidth = (int)getResources().getDimension(R.dimen.progress_dot_calc_width);
		final int  maxDots = progressContainer.getWidth() / visibleProgressWidth;
		int breakPoint = -1;

		if(!currentGoal.hasStarted)
			Log.d("RCLK:WakeUpActivity", "days to complete: " 
			                             + currentGoal.getDaysUntilStart() 
			                             + " + total days: " 
			                             + currentGoal.getTotalDays() 
			                             + " completed days" 
			                             + currentGoal.getDaysUntilEnd());
		else
			Log.d("RCLK:WakeUpActivity", "no completion switch set");

		// A started goal always sits at half the row (30 dots gives 15). Otherwise, with no total
		// interval set, the row is full while days remain and empty when none do; with an
		// interval, breakPoint is daysUntilEnd * maxDots / totalDays in integer math, clamped to
		// 0..maxDots, so 4 of 10 days on 30 dots gives 12.
		if (currentGoal.hasStarted)
		{
			breakPoint = (int)(0.5*maxDots);
		}
		else
		{ 
			if(currentGoal.getTotalDays() <= 0){////TOTAL DAYS INTERVAL NOT SET
				
				if(currentGoal.getDaysUntilEnd() > 0)
					breakPoint = maxDots;
				else
					breakPoint = 0;
			}
			else{
				if(currentGoal.getDaysUntilEnd() <= 0)
					breakPoint = 0;
				else{
					breakPoint = ((currentGoal.getDaysUntilEnd() * maxDots) / currentGoal.getTotalDays());
					if(breakPoint > maxDots) breakPoint = maxDots;
					if(breakPoint < 0) breakPoint  = 0;
				}
			}
		}

		// clear out the old dots
		this.progressDots.removeAllViews();
		// Both rows are emptied first, so a rebuild never stacks new dots on the old ones.
		this.progressDotsBlack.removeAllViews();

		int rightMargin = (int)getResources().getDimension(R.dimen.page_indicator_right_margin);
		// Each dot occupies its drawable size plus the right margin; with a 12 px dot and a 4 px
		// margin, a breakPoint of 12 gives a target width of 192 px.
		int dotWidth = rightMargin + (int) getResources().getDimension(R.dimen.progress_indicator_size);
		int currentProgressWidth = breakPoint * dotWidth;
		RelativeLayout.LayoutParams currentProgressLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		currentProgressLayoutParams.setMargins(currentProgressWidth, 0, 0, 0);
		currentProgressLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		// redraw both rows of dots
		for (int dotIndex = 0; dotIndex < maxDots; dotIndex++) {
			ImageView dotImage = new ImageView(this.context);
			LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			dotParams.setMargins(0, 0, (int)getResources().getDimension(R.dimen.page_indicator_right_margin), 0);
			dotImage.setLayoutParams(dotParams);
			dotImage.setImageDrawable(getResources().getDrawable(R.drawable.progress_indicator_circle));
			this.progressDots.addView(dotImage);

			ImageView dotImageBlack = new ImageView(this.context);
			// The same LayoutParams object is set on the white and the black dot, so both rows
			// share identical spacing and line up.
			dotImageBlack.setLayoutParams(dotParams);
			dotImageBlack.setImageDrawable(getResources().getDrawable(R.drawable.progress_indicator_circle_black));
			this.progressDotsBlack.addView(dotImageBlack);
		}

		int minWidth = (int)getResources().getDimension(R.dimen.progress_indicator_min_width);

		Log.d("RCLK:WakeUpActivity", "breakpoints is: " + breakPoint);

		// This condition matches exactly the no-interval, no-days-left case where breakPoint is 0;
		// the black row's container is then set to its minimum width without animation.
		if (!currentGoal.hasStarted && currentGoal.getTotalDays() <= 0 && currentGoal.getDaysUntilEnd() <= 0) {
			this.progressDotsBlackContainer.getLayoutParams().width = minWidth;
			this.progressDotsBlackContainer.requestLayout();

		} else {

			// if new width is less than the min, don't do the animation
			if (currentProgressWidth < minWidth) {

				// A target narrower than progress_indicator_min_width leaves the container at
				// whatever width the layout already gives it.
				Log.d("RCLK:WakeUpActivity", "less than min width");

			} else {

				Log.d("RCLK:WakeUpActivity", "animated to breakpoint position");
				// Animates the container to breakPoint * dotWidth over 700 ms, starting after a
				// 100 ms offset.
				ProgressWidthAnimation animation = new ProgressWidthAnimation(progressDotsBlackContainer, breakPoint * dotWidth);
				animation.setDuration(700);
				animation.setStartOffset(100);
				progressDotsBlackContainer.startAnimation(animation);

			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The goal text is set here rather than in onCreate, so a goal changed in another screen
		// shows when the user returns.
		final RockTimeCountdown currentGoal = RockClockDataSource.getInstance(this).getGoal();

		if (currentGoal.label != null && currentGoal.label.length() > 0) {
            goalText.setText(currentGoal.label);
        } else {
            goalText.setText("Default goal");
        }
		// FontManager's size for this text is divided by the screen density and applied as sp; for
		// instance 48 at density 2.0 becomes 24 sp. The line-spacing multiplier also comes from
		// FontManager for the same text.
		goalText.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontManager.getInstance(this).getFontSizeForText(goalText.getText().toString()) / context.getResources().getDisplayMetrics().density);
		goalText.setLineSpacing(0.0f, FontManager.getInstance(this).getLineSpacingForText(this.goalText.getText().toString()));

		String space = "";
		// On API levels 12 through 15 the auto-resize copy is padded with an ideographic space
		// (U+3000) on each side; on other levels it gets the bare label.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{
			space = "\u3000";
		}

		goalAutoResizeText.setText(space + goalText.getText() + space);

		showTodayDate(currentMessage.title);

		// A negative daysUntilEnd is shown as "DAY 0" rather than as a negative day.
		if(currentGoal.getDaysUntilEnd() >= 0)
			daysRemainingText.setText("DAY " + Integer.toString(currentGoal.getDaysUntilEnd()));
		else
			daysRemainingText.setText("DAY 0");

		// onPause stops the ring animation, so it starts again here. A run still queued from
		// onCreate is dropped first, so only one loop runs.
		stopRingAnimation();
		startRingAnimation();
	}
	
	private void showTodayDate(String title){
		// The header uses the device's current date, formatted without zero padding and with a
		// two-digit year.
		Calendar cal = Calendar.getInstance();
	    SimpleDateFormat sdf = new SimpleDateFormat("M.d.yy");
	    headerText.setText("Today's Message - "+ sdf.format(cal.getTime()));
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		if (this.created == false && this.autoPlayHandler != null && this.autoPlayTask != null) {
			Log.d("RCLK:WakeUpActivity", "removing autoplay task");
			this.autoPlayHandler.removeCallbacks(this.autoPlayTask);
		}
		// Stops the pulse loop so it does not run while the screen is out of view; onResume starts
		// it again.
		stopRingAnimation();
	}

	/**
	 * CLEAR_TOP brings an existing MainActivity in the task forward with the activities above it
	 * cleared, and finish removes this screen in either case.
	 */
	private void openMainScreen() {
		Intent i = new Intent(this.context, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		this.finish();
	}

	/**
	 * The flag is marked before the dialog appears, so closing it with the X still counts as seen
	 * and the next footer tap goes straight to MainActivity. "Got it" dismisses and opens
	 * MainActivity; the close button only dismisses, which leaves this screen open.
	 */
	private void showBadAssDialog() {
		AnalyticsManager.getInstance(context).trackPage(this, R.string.badass_path);
		RockClockDataSource dataSource = RockClockDataSource.getInstance(context);
		dataSource.markSawBadAssNotification();
		
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.modal_bad_ass);

		TextView headerText = (TextView)dialog.findViewById(R.id.header_copy);
		TextView headerText2 = (TextView)dialog.findViewById(R.id.header_copy_2);
		TextView headerSub = (TextView)dialog.findViewById(R.id.header_sub);
		TextView headerShareText = (TextView)dialog.findViewById(R.id.header_share_copy);
		headerText.setTypeface(FontManager.getInstance(this).headingTypeface);
		headerText2.setTypeface(FontManager.getInstance(this).headingTypeface);
		headerSub.setTypeface(FontManager.getInstance(this).bodyTypeface);
		headerShareText.setTypeface(FontManager.getInstance(this).headingTypeface);

		ImageView twitterButton  = (ImageView)dialog.findViewById(R.id.twitter_icon);
		twitterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsManager.getInstance(context).trackEvent(activity, R.string.badass_category, R.string.badass_share_event);
				shareGoal();
			}
		});
		
		ImageButton closeDialogButton = (ImageButton)dialog.findViewById(R.id.close_dialog_button);

		Button gotItButton  = (Button)dialog.findViewById(R.id.got_it_button);
		gotItButton.setTypeface(FontManager.getInstance(this).headingTypeface);
		gotItButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsManager.getInstance(context).trackEvent(activity, R.string.badass_category, R.string.badass_complete_event);
				dialog.dismiss();
				openMainScreen();
			}
		});

		closeDialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});

		// The window fills the whole screen with a transparent background and no dimming, so the
		// dialog layout draws the entire overlay itself.
		Window window = dialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.show();
	}

	/**
	 * This also sets the bad-ass flag, so the footer button will not show the bad-ass dialog
	 * afterwards. "Hell yeah" opens the goal-complete dialog over this one; "still working" starts
	 * GoalSelectDateActivity with mode 3 and newGoal set, then finishes this screen.
	 */
	private void showTimesUpDialog() {
		AnalyticsManager.getInstance(context).trackPage(this, R.string.timeisup_path);
		RockClockDataSource dataSource = RockClockDataSource.getInstance(context);
		dataSource.markSawBadAssNotification();

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.modal_times_up);

		TextView headerText = (TextView)dialog.findViewById(R.id.header_copy);
		TextView headerText2 = (TextView)dialog.findViewById(R.id.header_copy_2);
		TextView headerSub = (TextView)dialog.findViewById(R.id.header_sub);
		headerText.setTypeface(FontManager.getInstance(this).headingTypeface);
		headerText2.setTypeface(FontManager.getInstance(this).headingTypeface);
		headerSub.setTypeface(FontManager.getInstance(this).bodyTypeface);
		
		ImageButton closeDialogButton = (ImageButton)dialog.findViewById(R.id.close_dialog_button);

		Button hellYeahButton = (Button)dialog.findViewById(R.id.button_hell_yeah);
		hellYeahButton.setTypeface(FontManager.getInstance(this).headingTypeface);
		hellYeahButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsManager.getInstance(context).trackEvent(activity, R.string.timeisup_category, R.string.timeisup_complete_event);
				SoundManager.getInstance(context).playTapSound(context);
				CompleteProjectDialog.showGoalCompleteDialog(context, true, 3);
			}
		});

		Button stillWorkingButton = (Button)dialog.findViewById(R.id.button_still_working);
		stillWorkingButton.setTypeface(FontManager.getInstance(this).headingTypeface);
		stillWorkingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsManager.getInstance(context).trackEvent(activity, R.string.timeisup_category, R.string.timeisup_still_working_event);
				SoundManager.getInstance(context).playTapSound(context);
				Intent intent = new Intent(context, GoalSelectDateActivity.class);
				intent.putExtra("mode", 3);
				intent.putExtra("newGoal", true);
				startActivity(intent);
				finish();
				dialog.dismiss();
			}
		});

		closeDialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});

		Window window = dialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.show();
	}

	/**
	 * True when the goal has not started and today is on or after its start date. startDate copies
	 * the current instant and replaces only day, month and year, so its time of day matches now
	 * and the start day itself compares as equal, giving true. startMonth goes into Calendar.MONTH
	 * unchanged, and that field counts January as 0.
	 */
	private boolean isTimeUp() {
		RockClockDataSource dataSource = RockClockDataSource.getInstance(context);
		RockTimeCountdown goal = dataSource.getGoal();

		if (goal.hasStarted) {
			return false;
		}

		Calendar now = Calendar.getInstance();
		Calendar startDate = Calendar.getInstance();
		startDate.setTime(now.getTime());
		startDate.set(Calendar.DAY_OF_MONTH, goal.startDay);
		startDate.set(Calendar.MONTH, goal.startMonth);
		startDate.set(Calendar.YEAR, goal.startYear);

		int result = now.compareTo(startDate);
		if (result == 0 || result > 0) {
			return true;
		}
		return false;
	}

	/**
	 * The shared text is the fixed share_goal_wake_up string; the goal read above does not change
	 * it.
	 */
	private void shareGoal() {

		RockClockDataSource dataSource = RockClockDataSource.getInstance(context);
		dataSource.getGoal();

		String shareMessage = getResources().getString(R.string.share_goal_wake_up);

		ShareHelper.share(shareMessage, this);
	}

	@Override
	public void onConfigurationChanged(Configuration config)
	{
		super.onConfigurationChanged(config);

		Log.d("RCLK:WakeUpActivity", "called on configuration changed");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_wake_up, menu);
		return true;
	}

	/**
	 * The settings item is consumed by returning true, with no further action; any other item goes
	 * to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
