package com.raltebex.rockclock.activities;

import static com.raltebex.rockclock.activities.IntroTest.open;
import static com.raltebex.rockclock.activities.IntroTest.started;
import static com.raltebex.rockclock.activities.IntroTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.view.TextureView;
import android.view.animation.Animation;

import com.raltebex.rockclock.R;
import com.raltebex.rockclock.RockClockTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The video player, opened from the wake-up screen's play button. */
public class VideoPlayerActivityTest extends RockClockTestCase {

    @Test
    public void playsTheVideoItIsGivenAndClosesAtTheEnd() throws Exception {
        WakeUpActivity wake = open(WakeUpActivity.class, new Intent());
        tap(wake.findViewById(R.id.image_play_button));
        Intent intent = started(wake, VideoPlayerActivity.class);
        Uri video = Uri.parse(intent.getStringExtra("videoPath"));
        assertEquals(Uri.parse("android.resource://" + wake.getPackageName() + "/" + R.raw.rock_intro), video);

        // The video is a 30 s clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        VideoPlayerActivity player = open(VideoPlayerActivity.class, intent);
        ShadowMediaPlayer shadow = surfaceUp(player);
        TextureView view = player.findViewById(R.id.video_view);
        Animation fadeIn = view.getAnimation();

        assertEquals(DataSource.toDataSource(wake, video), shadow.getDataSource());
        // The 30 s pass in one step: the clip is at its end when the player starts it, so the
        // player's progress thread ends at once instead of spinning against the paused clock.
        shadow.setCurrentPosition(30000);
        assertFalse(player.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadow.getState());
        assertTrue(player.isFinishing());
        // Its last second fades out; the fade comes from the player's own threads.
        idleUntil(() -> view.getAnimation() != fadeIn);
    }

    /** Brings up the player's surface, as a drawn window does, and returns the media player it makes. */
    private static ShadowMediaPlayer surfaceUp(VideoPlayerActivity player) {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
        TextureView view = player.findViewById(R.id.video_view);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 470);
        return players.get(0);
    }

    @Test
    public void closingWhileTheVideoLoadsReleasesThePlayer() {
        // A 30 s clip that is still loading.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, -1));
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class).setup();
        ShadowMediaPlayer shadow = surfaceUp(controller.get());
        tap(controller.get().findViewById(R.id.close_button));
        assertTrue(controller.get().isFinishing());

        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
    }

    @Test
    public void theLastSecondFadesOutOnce() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, -1));
        VideoPlayerActivity player = open(VideoPlayerActivity.class, new Intent());
        ShadowMediaPlayer shadow = surfaceUp(player);
        TextureView view = player.findViewById(R.id.video_view);
        Animation fadeIn = view.getAnimation();

        // The clip is ready half a second before its end; the progress thread spins through that
        // half second while the looper's clock stands still, then the clock moves past the end.
        shadow.setCurrentPosition(29500);
        shadow.invokePreparedListener();
        Thread.sleep(50);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        idleUntil(() -> player.isFinishing() && view.getAnimation() != fadeIn);
        // One fade in, one fade out.
        assertEquals(2, shadowOf(view).getAnimations().size());
    }
}
