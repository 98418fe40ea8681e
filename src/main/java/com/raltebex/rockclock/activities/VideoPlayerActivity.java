/*
 * Plays one video full screen and closes itself when the video ends, when the user taps the close
 * button or the panel, or when the activity stops. onCreate picks the video URI, either the
 * videoPath extra or a bundled raw resource, and listens for the TextureView's surface. Once the
 * surface is available, the video size is read, the view is transformed to fit the screen, and a
 * MediaPlayer is prepared asynchronously. When preparation finishes, playback starts along with a
 * background thread that polls the position, updates the progress bar and triggers a fade-out near
 * the end. The playing, progressUpdating and fadeOutStarted flags are shared between the UI thread
 * and that polling thread.
 */
package com.raltebex.rockclock.activities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.raltebex.rockclock.R;
import com.raltebex.rockclock.util.AnalyticsManager;
import com.raltebex.rockclock.util.NavigationBarHelper;

public class VideoPlayerActivity extends Activity implements
        MediaPlayer.OnBufferingUpdateListener, 
        MediaPlayer.OnCompletionListener, 
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        TextureView.SurfaceTextureListener {

    private MediaPlayer mediaPlayer;
    private TextureView videoView;
    private ProgressBar progressBar;
    private ImageButton closeButton;
    private View clickPanel;

    /**
     * Playback position scaled to 0–10000; the polling thread writes it and a UI-thread runnable
     * reads it to set the progress bar.
     */
    private int playbackProgress = 0;
    /**
     * True from onCreate until stop, close or completion; once it is false, the polling loop ends
     * and updateProgress no longer reads the player.
     */
    private boolean playing = false;
    private boolean fadeOutStarted = false;
    private String videoPath = null;
    private boolean progressUpdating = false;
    /**
     * Raw metadata strings set in onSurfaceTextureAvailable before fitVideoToScreen reads them;
     * either may be null when the file has no such value.
     */
    private String videoWidth;
    private String videoHeight;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("videoPath")) {
            videoPath = getIntent().getExtras().getString("videoPath");
            Log.d("RCLK:VideoPlayer", "Local video path: " + videoPath);
        }
        // Without the extra, the bundled daily message video is played through an android.resource
        // URI built from the package name and the resource id.
        if (videoPath == null) {
            videoPath = "android.resource://" + getPackageName() + "/" + R.raw.rockclock_daily_message;
        }

        // requestWindowFeature inside setupFullscreen has to run before setContentView, or Android
        // throws.
        setupFullscreen();
        setContentView(R.layout.activity_video_player);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        videoView = (TextureView) findViewById(R.id.video_view);
        clickPanel = findViewById(R.id.click_panel);
        videoView.setSurfaceTextureListener(this);
        closeButton = (ImageButton) findViewById(R.id.close_button);
        closeButton.setColorFilter(Color.WHITE);
        progressBar.bringToFront();

        playing = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();
        playing = false;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        progressUpdating = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Leaving the screen ends the activity instead of pausing it, so playback does not resume;
        // the player itself is released in onDestroy.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void closePlayer() {
       AnalyticsManager.getInstance(this).trackEvent(this, R.string.dailymessage_category, R.string.dailymessage_closeout_event);
       playing = false;
       if (mediaPlayer != null && mediaPlayer.isPlaying()) {
           mediaPlayer.stop();
       }
       progressUpdating = false;
       finish();
    }

    private void setupFullscreen() {
        int uiOptions;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // SYSTEM_UI_FLAG_IMMERSIVE exists only from KitKat, so older versions get plain full
        // screen with the navigation hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
        } else {
            uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    private void startProgressUpdates() {
        progressUpdating = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop ends when closing or stopping clears a flag, or when progress reaches
                // 10000; each pass posts one progress bar update to the UI thread.
                while (progressUpdating && playbackProgress < 10000 && playing) {
                    playbackProgress = updateProgress();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(playbackProgress);
                        }
                    });
                }
            }
        }).start();
    }

    private int updateProgress() {
        if (playing && mediaPlayer != null) {
            double currentPosition = mediaPlayer.getCurrentPosition();
            double duration = mediaPlayer.getDuration();
            // The fade-out starts once less than 1000 ms remain. fadeOutStarted is set here on
            // the progress thread, so the loop starts only one fade.
            if (duration - currentPosition < 1000 && !fadeOutStarted) {
                fadeOutStarted = true;
                fadeOutVideo();
            }
            // At 15000 ms into a 60000 ms video this gives 15000 / 60000 * 10000 = 2500. When
            // nothing is playing or there is no player, the last value is returned unchanged.
            playbackProgress = (int) (currentPosition / duration * 10000.0);
        }
        return playbackProgress;
    }

    private void fadeOutVideo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The animation has to start on the UI thread, because this method is called from
                // the polling thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.exit_fade_out_anim);
                        videoView.startAnimation(anim);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The Surface wraps the texture that the TextureView renders, so the MediaPlayer draws
        // straight into the view.
        Surface s = new Surface(surface);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.entry_fade_in_anim);
        videoView.startAnimation(anim);

        try {
            Uri uri = Uri.parse(videoPath);
            // A separate retriever reads the video's width and height before the player is
            // created, and it is released right after.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(getApplicationContext(), uri);

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int viewWidth = metrics.widthPixels;
            int viewHeight = metrics.heightPixels;

            videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            retriever.release();
            // Treated as portrait unless the size is known and the height does not exceed the width.
            boolean isVideoPortraitVideo = true;
            if (videoHeight != null && videoWidth != null) {
                try {
                    isVideoPortraitVideo = Integer.parseInt(videoHeight) > Integer.parseInt(videoWidth);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (!isVideoPortraitVideo) {
                fitVideoToScreen(viewWidth, viewHeight);
            } else {
                videoView.setRotation(0);
                fitVideoToScreen(viewWidth, viewHeight);
            }

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(getApplicationContext(), uri);
            mediaPlayer.setSurface(s);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);

            // Preparation runs in the background, and onPrepared starts playback, so start is only
            // called on a prepared player.
            mediaPlayer.prepareAsync();

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closePlayer();
                }
            });

            clickPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closePlayer();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells the TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {}

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {}

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {}

    @Override
    public void onCompletion(MediaPlayer mp) {
        AnalyticsManager.getInstance(this).trackEvent(this, R.string.dailymessage_category, R.string.dailymessage_autocomplete_event);
        playing = false;
        // Sets exit_fade_in_anim as the entering animation, with no exit animation, for the
        // transition that finish starts.
        this.overridePendingTransition(R.anim.exit_fade_in_anim, 0);
        finish();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayer.start();
        startProgressUpdates();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

    }

    private void fitVideoToScreen(int viewWidth, int viewHeight) {
        int pivotY = 0;
        // Without both metadata values, the video is assumed to be 9:16 portrait.
        float width = 9.0f;
        float height = 16.0f;
        if (!TextUtils.isEmpty(videoWidth) && !TextUtils.isEmpty(videoHeight)) {
            width = Float.parseFloat(videoWidth);
            height = Float.parseFloat(videoHeight);
        }
        int navigationBarHeight = NavigationBarHelper.hasNavigationBar() ? NavigationBarHelper.getNavigationBarHeight(this) : 0;
        int pivotX = viewWidth / 2;
        int centerY = viewHeight / 2;
        float scaleX;
        float scaleY;
        float translateY;
        float rotation;
        // A video wider than it is tall is rotated 90 degrees.
        if (width > height) {
            // For a 1920x1080 video on a 1080x2160 screen: scaleX = 1080 / 2160 * (1080 / 1080) =
            // 0.5, scaleY = 1920 / 1080 * 1 = 1.78, and translateY = (1080 * 1.78 - 2160) / 2 =
            // -120.
            scaleX = height / viewHeight * (viewWidth / height);
            scaleY = width / viewWidth * (viewWidth / height);
            pivotY = centerY;
            translateY = (viewWidth * scaleY - viewHeight) / 2.0f;
            rotation = 90.0f;
        } else {
            // Only the height is scaled, with the pivot at the top edge; for example, a 720x1280
            // video on a 1080x2160 screen gets scaleY = 1280 / 720 * 1080 / 2160 = 0.89.
            scaleY = height / width * viewWidth / viewHeight;
            scaleX = 1.0f;
            rotation = 0.0f;
            translateY = 0.0f;
        }

        Matrix matrix = new Matrix();
        // The rotation about the screen centre is applied first, then the scale about the same
        // pivot, then the vertical shift, because pre- and post-concatenation order the steps this
        // way.
        if (rotation > 0) {
            matrix.preRotate(rotation, pivotX, pivotY);
        }
        matrix.postScale(scaleX, scaleY, pivotX, pivotY);
        matrix.postTranslate(0, translateY);

        videoView.setTransform(matrix);
        // The view is made as tall as the screen plus the navigation bar, when there is one, so
        // the transformed video can extend behind the bar.
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(viewWidth, navigationBarHeight + viewHeight));
        videoView.invalidate();
    }
}
