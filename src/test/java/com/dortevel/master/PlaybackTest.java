/*
 * Drives the app's audio, video and YouTube playback under Robolectric, with ShadowMediaPlayer
 * supplying a duration for each media URL registered before a player opens it. The static helpers
 * are shared by the tests. media registers a file, and player and playing read the ExoPlayer
 * wrapper kept in AppGlobals. openAudio clears the player state and wires up the notification
 * service binding before navigating to the Audio screen, and follow launches whatever activity the
 * app last asked to start. Each test then acts on views or listeners directly and polls with
 * waitFor until the asynchronous player reaches the expected state.
 */
package com.dortevel.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dortevel.master.activity.VideoActivity;
import com.dortevel.master.activity.YoutubeVideoActivity;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.global.KilledNotificationService;
import com.dortevel.master.widget.ExoPlayerWrapper;
import com.dortevel.master.widget.FWAudio;
import com.dortevel.master.widget.FWImageView;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.instappy.riyaz.tv.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The audio component with its notification, the video player, the YouTube player. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    static void media(String url, int durationMs) {
        // Registers the URL so a player given that source reports durationMs; the second MediaInfo
        // argument is a zero preparation delay. It has to run before the app sets the data source,
        // or the shadow has nothing to play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    static ExoPlayerWrapper player() {
        return AppGlobals.getInstance().player;
    }

    static boolean playing() {
        // The null check comes first because openAudio sets the player to null, and calling
        // getPlaybackState on it would then throw. READY alone is not enough, since a paused
        // player is also ready, so isPlaying is checked too.
        return player() != null && player().getPlaybackState() == ExoPlayer.STATE_READY && player().getPlayerControl().isPlaying();
    }

    /** Opens the Audio screen; the notification service binds as the system binds it. */
    static AppDriver openAudio() throws Exception {
        // Called only for its effect, ahead of the media URLs that MediaTest.media builds.
        TestServer.get();
        AppGlobals.getInstance().player = null; // a new app process has no player yet
        // Cleared with the player so a controller left over from an earlier test cannot satisfy
        // the later component id check.
        AppGlobals.getInstance().mediaController = null;
        // Durations of 120000 ms and 90000 ms; the first test's seek and duration assertions are
        // worked from these.
        media(MediaTest.media() + "morning.mp3", 120000);
        media(MediaTest.media() + "evening.mp3", 90000);
        Application context = RuntimeEnvironment.getApplication();
        // The service is built here and its binder is registered under its ComponentName, so any
        // bindService call the app makes for KilledNotificationService connects to this instance.
        KilledNotificationService service = Robolectric.buildService(KilledNotificationService.class).create().get();
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, KilledNotificationService.class), service.onBind(null));
        AppDriver app = AppDriver.start();
        app.scrollTap("Images and media");
        app.tap("Audio");
        // Waits for exactly two FWAudio views, so the tests can index 0 and 1.
        app.waitFor("two audio items", () -> MediaTest.views(app.shown().getView(), FWAudio.class).size() == 2);
        return app;
    }

    /** Starts the activity the app asked for, with the app's intent. */
    static <T extends Activity> T follow(AppDriver app, Class<T> type) {
        // getNextStartedActivity removes the recorded intent from the shadow's queue; the
        // assertion fails if the app started a different class.
        Intent intent = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume with the app's own intent, so
        // the extras the app put there reach it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void audioItemPlaysPausesSeeksAndAnotherItemTakesOver() throws Exception {
        AppDriver app = openAudio();
        List<FWAudio> audios = MediaTest.views(app.shown().getView(), FWAudio.class);
        FWAudio first = audios.get(0);
        first.findViewById(R.id.rootView).performClick();
        // Clicking the item's root view starts playback; the duration label then counts up, and
        // the second wait holds until it reads 00:03, three seconds into the track.
        app.waitFor("the first audio playing", PlaybackTest::playing);
        app.waitFor("three seconds played", () -> "00:03".equals(((TextView) first.findViewById(R.id.duration)).getText().toString()));

        first.findViewById(R.id.playButton).performClick();
        // Checked without waiting, so the pause from the play button must take effect
        // synchronously.
        assertFalse(player().getPlayerControl().isPlaying());
        SeekBar bar = (SeekBar) first.findViewById(R.id.seekbar);
        // The listener is called directly with fromUser true, as a drag would call it. Progress
        // 500 should land at 60000 ms, half of the 120000 ms registered for morning.mp3, so the
        // test treats 500 as the bar's midpoint.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 500, true);
        app.waitFor("the seek to the middle", () -> player().getCurrentPosition() == 60000);

        audios.get(1).findViewById(R.id.rootView).performClick();
        // playing alone could also be met by the first item resuming, so the controller's
        // component id must equal 20502 as well.
        app.waitFor("the second audio playing", () -> playing() && AppGlobals.getInstance().mediaController.getComponentId() == 20502);
        // 90000 is the duration registered for evening.mp3, which shows the shared player switched
        // source.
        assertEquals(90000, player().getDuration());
        assertEquals(View.VISIBLE, first.findViewById(R.id.rootView).getVisibility());
    }

    @Test
    public void losingAudioFocusPausesTheAudio() throws Exception {
        AppDriver app = openAudio();
        MediaTest.views(app.shown().getView(), FWAudio.class).get(0).findViewById(R.id.rootView).performClick();
        app.waitFor("the audio playing", PlaybackTest::playing);
        AudioManager audio = (AudioManager) app.activity.getSystemService(Context.AUDIO_SERVICE);
        // Takes the listener from the app's last focus request and reports a permanent loss to it
        // directly; the pause is asserted at once, without waiting.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(player().getPlayerControl().isPlaying());
    }

    @Test
    public void notificationTogglesPlaybackLeadsBackToTheScreenAndGoesWithTheApp() throws Exception {
        AppDriver app = openAudio();
        MediaTest.views(app.shown().getView(), FWAudio.class).get(0).findViewById(R.id.rootView).performClick();
        app.waitFor("the audio playing", PlaybackTest::playing);
        NotificationManager notifications = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted asynchronously once playback starts, so it is polled by its
        // id.
        app.waitFor("the notification", () -> shadowOf(notifications).getNotification(KilledNotificationService.NOTIFICATION_ID) != null);

        // The action is the package name plus .ACTION_PLAY; sent while the audio is playing, it
        // toggles playback to paused.
        app.activity.sendBroadcast(new Intent(app.activity.getPackageName() + ".ACTION_PLAY"));
        app.waitFor("the audio paused", () -> !player().getPlayerControl().isPlaying());
        // each post of the notification lets its binding to the service go again
        app.waitFor("the bindings released", () -> shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());

        // Read after the toggle so the content intent comes from the notification as it is now
        // posted.
        Notification shown = shadowOf(notifications).getNotification(KilledNotificationService.NOTIFICATION_ID);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // Going back first means the later newIntent has to navigate, rather than finding the
        // Audio screen already shown. The two waits compare screenManager's current screenId with
        // 200 and then with 205.
        app.activity.onBackPressed();
        app.waitFor("the media list", () -> AppGlobals.getInstance().screenManager.currentScreen.screenId == 200);
        app.controller.newIntent(tap);
        app.waitFor("the audio screen again", () -> AppGlobals.getInstance().screenManager.currentScreen.screenId == 205);

        // A freshly built instance, not the bound one, receives onTaskRemoved, and the
        // notification must still be gone, so the test expects removal to work from any instance.
        Robolectric.buildService(KilledNotificationService.class).create().get().onTaskRemoved(null);
        assertNull(shadowOf(notifications).getNotification(KilledNotificationService.NOTIFICATION_ID));
    }

    @Test
    public void videoPlayerPlaysTheItemsMp4WithItsControls() throws Exception {
        // 125000 ms is 2 min 5 s, the 02:05 checked below as the end time.
        media(MediaTest.media() + "concert.mp4", 125000);
        AppDriver app = MediaTest.open("Videos");
        app.waitFor("the video items", () -> MediaTest.views(app.shown().getView(), FWImageView.class).size() == 2);
        MediaTest.views(app.shown().getView(), FWImageView.class).get(0).performClick();
        VideoActivity video = follow(app, VideoActivity.class);

        // progress_container turning GONE is taken as the sign that the video has prepared.
        app.waitFor("the video ready", () -> video.findViewById(R.id.progress_container).getVisibility() == View.GONE);
        // A single ACTION_DOWN at (5, 5) on the root is expected to bring up the controls overlay.
        video.findViewById(R.id.root).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, video.findViewById(R.id.backgroundView).getVisibility());
        assertEquals("02:05", ((TextView) video.findViewById(R.id.end_duration)).getText().toString());
        video.findViewById(R.id.button).performClick();
        SeekBar bar = (SeekBar) video.findViewById(R.id.seekbar);
        // Progress 200 should give 00:25: 25 s is a fifth of 125 s, so the bar is read as 200 of
        // 1000. The start label is checked at once.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 200, true);
        assertEquals("00:25", ((TextView) video.findViewById(R.id.start_duration)).getText().toString());
    }

    @Test
    public void videoPlayerShowsTheErrorWhenTheConnectionIsLost() throws Exception {
        TestServer.get();
        String url = MediaTest.media() + "gone.mp4";
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
        // Schedules an IO error one second into playback, which the activity is expected to report
        // as a connection failure.
        info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        // The activity is built directly with a MEDIA_URL extra, without going through the list
        // screen.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("MEDIA_URL", url)).setup().get();
        TextView error = (TextView) video.findViewById(R.id.error_msg);
        // Idles the main looper in 100 ms steps, at most 50 times (5 s of simulated time), and
        // stops as soon as the error is shown; the error is due at 1 s.
        for (int i = 0; i < 50 && !error.isShown(); i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertTrue(error.isShown());
        assertTrue(error.getText().toString().contains("Unable to connect"));
    }

    @Test
    public void youtubeItemOpensTheVideoOnTheYoutubePlayer() throws Exception {
        AppDriver app = MediaTest.open("Videos");
        app.waitFor("the video items", () -> MediaTest.views(app.shown().getView(), FWImageView.class).size() == 2);
        MediaTest.views(app.shown().getView(), FWImageView.class).get(1).performClick();
        YoutubeVideoActivity youtube = follow(app, YoutubeVideoActivity.class);
        // The first TextView inside youtube_view carries the loaded video's label.
        TextView label = MediaTest.views(youtube.findViewById(R.id.youtube_view), TextView.class).get(0);
        app.waitFor("the video loaded", () -> "YouTube video raagLesson1".equals(label.getText().toString()));

        // Called directly with a null provider to drive the failure path; the toast text ends with
        // the result's enum name.
        youtube.onInitializationFailure(null, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
        assertEquals("There was an error initializing the YouTube player (DEVELOPER_KEY_INVALID)", ShadowToast.getTextOfLatestToast());
    }
}
