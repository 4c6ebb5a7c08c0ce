/*
 * Drives on-screen playback controls through a MediaPlayerControl. setControlViews wires the
 * button and seek bar and must come before show or hide can change visibility; setMediaPlayer
 * supplies the player. A main-thread Handler carries two messages: FADE_OUT hides the panel, and
 * SHOW_PROGRESS refreshes the position and times, rescheduling itself about once per second while
 * the panel shows and the player plays. The dragging flag stops those refreshes while the user
 * moves the seek bar, whose own changes seek the player directly.
 */
package com.dortevel.master.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.instappy.riyaz.tv.R;

import java.util.Formatter;
import java.util.Locale;

/**
 * Video transport controls over views that live in the activity's own layout: a play/pause button,
 * a seek bar (0..1000 of the duration), the elapsed and total times, and the panel holding them,
 * which show(timeout) makes visible and hides again after the timeout.
 */
public class VideoMediaController extends FrameLayout {

    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;

    public MediaController.MediaPlayerControl mediaPlayer;
    private ImageView pauseButton;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView endTimeView;
    private ImageView fullScreenButton;
    private View controlsView;
    private boolean showing;
    private boolean dragging;
    /**
     * formatTime empties this builder before each use, so the Formatter does not append to earlier
     * text.
     */
    private final StringBuilder formatBuilder = new StringBuilder();
    private final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
                case SHOW_PROGRESS:
                    int pos = setProgress();
                    if (!dragging && showing && mediaPlayer != null && mediaPlayer.isPlaying()) {
                        // The delay lines the next refresh up with the next whole second of
                        // playback; at position 4300 ms it waits 700 ms.
                        sendMessageDelayed(obtainMessage(SHOW_PROGRESS), 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    };

    public VideoMediaController(Context context) {
        super(context);
    }

    public void setControlViews(ImageView pauseButton, SeekBar seekBar, TextView currentTimeView, TextView endTimeView,
                                ImageView fullScreenButton, FrameLayout controlsView) {
        this.pauseButton = pauseButton;
        this.seekBar = seekBar;
        this.currentTimeView = currentTimeView;
        this.endTimeView = endTimeView;
        this.fullScreenButton = fullScreenButton;
        this.controlsView = controlsView;
        // Starts from the panel's current visibility, so a layout that already shows it counts as
        // showing.
        showing = controlsView.getVisibility() == View.VISIBLE;
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPauseResume();
                // Each tap restarts the 3-second hide timer.
                show(3000);
            }
        });
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // An hour-long timeout keeps the panel up for the whole drag; onStopTrackingTouch
                // sets it back to 3 seconds.
                show(3600000);
                dragging = true;
                // Refreshes are stopped for the drag so the thumb follows only the finger;
                // setProgress would skip them anyway while dragging.
                handler.removeMessages(SHOW_PROGRESS);
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && mediaPlayer != null) {
                    // Maps 0..1000 onto the duration in long arithmetic. With a duration of
                    // 7,200,000 ms and progress 500, the seek goes to 3,600,000 ms.
                    long newPosition = (long) mediaPlayer.getDuration() * progress / 1000L;
                    mediaPlayer.seekTo((int) newPosition);
                    VideoMediaController.this.currentTimeView.setText(formatTime((int) newPosition));
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                // Dragging is cleared first, since setProgress does nothing while it is set.
                setProgress();
                updatePausePlay();
                show(3000);
            }
        });
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        mediaPlayer = player;
        updatePausePlay();
    }

    public ImageView getPauseButton() {
        return pauseButton;
    }

    public boolean isShowing() {
        return showing;
    }

    /** Shows the controls; with a timeout other than 0 they hide again after timeout ms. */
    public void show(int timeout) {
        if (!showing && controlsView != null) {
            controlsView.setVisibility(View.VISIBLE);
            showing = true;
        }
        setProgress();
        updatePausePlay();
        // Starts the refresh loop, which handleMessage keeps going only while the player plays.
        handler.sendEmptyMessage(SHOW_PROGRESS);
        // An earlier hide timer is cancelled so the new timeout counts from now. A timeout of 0
        // leaves the panel up until hide is called.
        handler.removeMessages(FADE_OUT);
        if (timeout != 0) {
            handler.sendMessageDelayed(handler.obtainMessage(FADE_OUT), timeout);
        }
    }

    public void hide() {
        if (showing && controlsView != null) {
            // Stopping the refresh loop here means the next show has to restart it.
            handler.removeMessages(SHOW_PROGRESS);
            controlsView.setVisibility(View.GONE);
            showing = false;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (pauseButton != null) {
            pauseButton.setEnabled(enabled);
        }
        if (seekBar != null) {
            seekBar.setEnabled(enabled);
        }
        if (fullScreenButton != null) {
            fullScreenButton.setEnabled(enabled);
        }
        // Also enables or disables the child controls passed to setControlViews, as far as they
        // are set.
        super.setEnabled(enabled);
    }

    private void doPauseResume() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }
        updatePausePlay();
    }

    private void updatePausePlay() {
        if (pauseButton == null || mediaPlayer == null) {
            return;
        }
        // The icon follows isPlaying at this moment, so it is refreshed after each start, pause,
        // seek end and show.
        pauseButton.setImageResource(mediaPlayer.isPlaying() ? R.drawable.pause_btn : R.drawable.audio_button);
    }

    private int setProgress() {
        if (mediaPlayer == null || dragging || seekBar == null) {
            return 0;
        }
        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        if (duration > 0) {
            // The check avoids dividing by zero while the duration is unknown. 1000L keeps the
            // product in long range: a 3,000,000 ms position times 1000 exceeds int.
            seekBar.setProgress((int) (1000L * position / duration));
        }
        // Buffer percentage 0..100 scaled to the bar's 0..1000 range.
        seekBar.setSecondaryProgress(mediaPlayer.getBufferPercentage() * 10);
        endTimeView.setText(formatTime(duration));
        currentTimeView.setText(formatTime(position));
        // The returned position times the next refresh in handleMessage; it is 0 when nothing was
        // updated.
        return position;
    }

    /** mm:ss, or h:mm:ss from one hour up. */
    private String formatTime(int timeMs) {
        // Example: 3,725,000 ms is 3725 s, which gives 1:02:05; 65,000 ms gives 01:05.
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }
}
