/*
 * Drives playback controls for an audio player and keeps them in step with a MediaPlayerControl.
 * setup finds a play/pause button and a time label inside an anchor view and takes an optional
 * progress bar; setMediaPlayer then supplies the player that later calls use. A Handler loop on
 * message 2 refreshes the bar and label about once a second while the controller is showing and
 * the player is playing. Each play-state refresh with a play button also rebuilds a status-bar
 * notification by binding KilledNotificationService. stopPlayback rewinds, pauses, cancels
 * notifications and restores the audio view.
 */
package com.dortevel.master.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.global.KilledNotificationService;
import com.dortevel.master.util.AppUtils;

import java.util.Formatter;
import java.util.Locale;

public class FWMediaController extends RelativeLayout {

    /**
     * Null until setMediaPlayer; updateProgress and the seek listener skip their work while it is
     * null, but togglePlayPause calls it directly, so a player must be attached first.
     */
    public MediaController.MediaPlayerControl mediaPlayer;
    public View anchorView;
    ImageView playButton;
    TextView durationView;
    FWAudio audio;
    StringBuilder formatBuilder;
    Formatter formatter;
    FrameLayout bufferingView;
    String title;

    int counter = 0;
    /**
     * False until the first notification is posted. Only after that does a rebuilt notification
     * carry the play/pause status icon and text. hideNotification sets it back to false.
     */
    public boolean notificationShown = false;
    private ProgressBar progressBar;
    private View selfView;
    private Context context;
    private NotificationManager notificationManager;
    private int screenId;
    private int componentId;
    private ImageButton previousButton;
    private ImageButton nextButton;
    private CharSequence playDescription;
    private CharSequence pauseDescription;
    private boolean playerPaused;
    private boolean autoShow;
    private boolean visibleFlag;
    private boolean showing;
    private boolean dragging;
    private RemoteViews notificationViews;

    /**
     * Bar progress is on a 0–1000 scale, set in bindViews, and this listener turns it back into
     * milliseconds.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Pushes the timeout message an hour out for the length of the drag, and drops pending
            // progress ticks so updateProgress does not move the thumb while the user holds it.
            showWithTimeout(3600000);
            messageHandler.removeMessages(2);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (fromUser && mediaPlayer != null) {
                // Per-mille of the duration: with a duration of 240000 ms, progress 250 gives
                // 60000 ms. The long cast keeps duration * progress from overflowing int on long
                // tracks.
                long newPosition = (long) mediaPlayer.getDuration() * progress / 1000L;
                mediaPlayer.seekTo((int) newPosition);
                if (durationView != null)
                    durationView.setText(formatTime((int) newPosition));
                // Restarts the tick chain so the label and bar follow the seek.
                messageHandler.sendEmptyMessage(2);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Refreshes once right away. The 3 s timeout then replaces the one-hour one, and
            // message 2 resumes the periodic refresh.
            updateProgress();
            updatePlayState();
            showWithTimeout(3000);
            messageHandler.sendEmptyMessage(2);
        }
    };
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            togglePlayPause();
            showWithTimeout(3000);
        }

    };

    public FWMediaController(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        selfView = this;
        context = mContext;
        autoShow = true;
        visibleFlag = true;
    }

    public FWMediaController(Context con, boolean useFastForward) {
        super(con);
        context = con;
        autoShow = useFastForward;
    }

    public FWMediaController(Context con) {
        this(con, true);
    }

    /**
     * formatTime uses the formatter, which bindViews creates, with or without a progress bar.
     */
    public void setup(View anchor, FWAudio audio, ProgressBar progressBar, FrameLayout bufferingView, String title) {
        // FOCUS_AFTER_DESCENDANTS gives this layout focus only when none of its children take it.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        requestFocus();
        this.audio = audio;
        this.bufferingView = bufferingView;
        this.title = title;

        anchorView = anchor;

        this.progressBar = progressBar;
        // Runs last because bindViews reads the progressBar field assigned just above.
        bindViews(anchor);
    }

    /**
     * Looks up the button and label by id inside the anchor, not inside this layout. Either may be
     * missing, and later code checks both for null.
     */
    private void bindViews(View v) {
        Resources res = context.getResources();
        playDescription = res.getText(R.string.lockscreen_transport_play_description);
        pauseDescription = res.getText(R.string.lockscreen_transport_pause_description);

        playButton = (ImageView) v.findViewById(R.id.playButton);
        durationView = (TextView) v.findViewById(R.id.duration);
        if (playButton != null) {
            playButton.requestFocus();
            playButton.setOnClickListener(playClickListener);
        }
        if (progressBar != null) {
            if (progressBar instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) progressBar;
                seekBar.setOnSeekBarChangeListener(seekBarListener);
            }
            // Max 1000 is the per-mille scale shared by updateProgress and the seek listener.
            progressBar.setMax(1000);

        }
        formatBuilder = new StringBuilder();
        // The Formatter writes into formatBuilder, so formatTime can reuse one builder for every
        // call.
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    /**
     * Returns the current position in ms, or 0 with no player or while dragging. The handler uses
     * the returned value to time the next tick.
     */
    private int updateProgress() {
        if (mediaPlayer == null || dragging)
            return 0;

        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();

        if (progressBar != null) {
            // Skipped for an unknown or zero duration, which avoids dividing by zero. For example,
            // position 90000 of 360000 ms gives 250.
            if (duration > 0) {
                long pos = 1000L * position / duration;
                progressBar.setProgress((int) pos);
            }

            int percent = mediaPlayer.getBufferPercentage();
            // Buffer percentage 0–100 times 10 fits the 1000 scale, so 45% becomes 450.
            progressBar.setSecondaryProgress(percent * 10);
        }

        if (durationView != null) {
            durationView.setText(formatTime(position));
        }

        if (mediaPlayer.getCurrentPosition() == mediaPlayer.getDuration()) {
        }
        return position;
    }

    /**
     * Sets showing, which the handler needs in order to keep rescheduling ticks. It then refreshes
     * the button and sends one tick at once.
     */
    public void showWithTimeout(int timeout) {

        if (!showing && anchorView != null) {
            if (playButton != null) {
                playButton.requestFocus();
            }
            showing = true;
        }
        updatePlayState();
        messageHandler.sendEmptyMessage(2);

        Message msg = messageHandler.obtainMessage(1);
        // With a timeout of 0, any earlier message 1 stays in place. Otherwise the earlier one is
        // replaced by a new one due after timeout ms.
        if (timeout != 0) {
            messageHandler.removeMessages(1);
            messageHandler.sendMessageDelayed(msg, timeout);
        }
    }

    public void togglePlayPause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }
        // Refreshes the icon and the notification to match the new state.
        updatePlayState();
    }

    public void updatePlayState() {
        if (playButton != null) {

            // Any exception, including one from a null mediaPlayer, is swallowed. In that case
            // neither the icon nor the notification changes.
            try {
                if (mediaPlayer.isPlaying()) {
                    playButton.setImageResource(R.drawable.pause_btn);
                    playButton.setContentDescription(pauseDescription);
                } else {
                    playButton.setImageResource(R.drawable.audio_button);
                    playButton.setContentDescription(playDescription);
                }
                showNotification();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Attaching a player immediately refreshes the button, posts the notification and starts the
     * progress ticks.
     */
    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        mediaPlayer = player;
        updatePlayState();
        showWithTimeout(3000);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (playButton != null) {
            playButton.setEnabled(enabled);
        }
        if (previousButton != null) {
            previousButton.setEnabled(enabled);
        }
        if (nextButton != null) {
            nextButton.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    public void setScreenId(int screenId) {
        this.screenId = screenId;
    }

    public int getScreenId() {
        return screenId;
    }

    public void setComponentId(int componentId) {
        this.componentId = componentId;
    }

    public int getComponentId() {
        return componentId;
    }

    private String formatTime(int timeMs) {
        // Truncates to whole seconds and shows hours only from one hour up. For example, 3725000
        // ms gives 1:02:05 and 65000 ms gives 01:05.
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The Formatter appends to the shared builder, so it must be cleared first or each result
        // would hold every earlier one.
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * The no-argument Handler uses the looper of the thread that creates the view, so ticks run on
     * that thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 2:
                    int pos = updateProgress();
                    // The loop ends on its own when there is no player, the controller is not
                    // showing or playback is paused. Callers restart it by sending message 2.
                    if (mediaPlayer != null && showing && mediaPlayer.isPlaying()) {
                        msg = obtainMessage(2);
                        // Aligns the next tick to the next whole second of playback. At pos 12340
                        // the delay is 660 ms, so the tick lands at 13000 and the label changes on
                        // the second.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }

                    break;
            }
        }
    };

    public ImageView getPauseButton() {
        return playButton;
    }

    public TextView getCurrentTime() {
        return durationView;
    }

    /**
     * Needs setup to have run, because playButton, audio and bufferingView are used without null
     * checks.
     */
    public void stopPlayback() {
        playButton.setImageResource(R.drawable.audio_button);

        if (mediaPlayer != null) {
            mediaPlayer.seekTo(0);
            mediaPlayer.pause();

        }
        hideNotification();

        // Shows audio's rootView again and hides the buffering overlay if it is up.
        audio.findViewById(R.id.rootView).setVisibility(View.VISIBLE);
        if (bufferingView.getVisibility() == View.VISIBLE) {
            bufferingView.setVisibility(View.GONE);
        }
    }

    public void setPlayerPaused(boolean paused) {
        playerPaused = paused;
    }

    public boolean isPlayerPaused() {
        return playerPaused;
    }

    /**
     * Each call binds KilledNotificationService with a new connection, released once the
     * notification is built and posted on connecting.
     */
    public void showNotification() {
        ServiceConnection conn;

        conn = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder binder) {
                // Reads the service straight from its ServiceBinder, so the service has to run in
                // this process.
                KilledNotificationService service =
                        ((KilledNotificationService.ServiceBinder) binder).service;
                service.startService(new Intent(AppGlobals.getInstance().context, KilledNotificationService.class));
                notificationManager = (NotificationManager) AppGlobals.getInstance().context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notification = new Notification(R.drawable.audio_noti, null, System.currentTimeMillis());


                notificationViews = new RemoteViews(AppGlobals.getInstance().context.getPackageName(), R.layout.small_notification_layout);
                notificationViews.setTextViewText(R.id.audio_player_heading, title);
                // For one specific package name, the subtitle reads "App Preview" and the content
                // intent carries no action extras. Any other package shows the app name and points
                // the intent at the current screen.
                if (AppGlobals.getInstance().context.getPackageName().equalsIgnoreCase("com.dortevel.wizard")) {

                    notificationViews.setTextViewText(R.id.audio_player_subheading, "App Preview");
                } else {

                        notificationViews.setTextViewText(R.id.audio_player_subheading, getResources().getString(R.string.GRADLE_APP_NAME));
                }


                Intent intent = new Intent(AppGlobals.getInstance().mainActivity, MainActivity.class);
                if (!AppGlobals.getInstance().context.getPackageName().equalsIgnoreCase("com.dortevel.wizard")) {
                    intent.putExtra("ACTION_TAG", "1");
                    // Sends the current screen's id as a string, read from the global screen
                    // manager when the notification is built.
                    intent.putExtra("ACTION_DATA", "" + AppGlobals.getInstance().screenManager.currentScreen.screenId);
                }
                // SINGLE_TOP reuses MainActivity when it is already on top instead of stacking
                // another.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingIntent
                        = PendingIntent.getActivity(AppGlobals.getInstance().context, 0, intent, 0);
                notificationViews.setImageViewBitmap(R.id.audio_player_background, createNotificationIcon());


                // On the first post notificationShown is still false, so the status button keeps
                // its layout defaults. Later posts show Pause with FLAG_NO_CLEAR while playing, or
                // Play with FLAG_AUTO_CANCEL otherwise.
                if (notificationShown) {
                    if (mediaPlayer.isPlaying()) {
                        notificationViews.setImageViewResource(R.id.audio_status_button, R.drawable.notification_pause);
                        notificationViews.setTextViewText(R.id.audio_status_heading, "Pause");
                        notification.flags |= Notification.FLAG_NO_CLEAR;
                    } else {
                        notificationViews.setImageViewResource(R.id.audio_status_button, R.drawable.play_button);
                        notificationViews.setTextViewText(R.id.audio_status_heading, "Play");
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    }
                }


                notification.contentView = notificationViews;
                notification.contentIntent = pendingIntent;
                notification.priority = Notification.PRIORITY_HIGH;

                // The notification's play control broadcasts "<package>.ACTION_PLAY" to this app
                // alone, through an immutable PendingIntent. Request code 100 keeps it apart from
                // the content intent, which uses code 0.
                Intent playIntent = new Intent(AppGlobals.getInstance().context.getPackageName() + ".ACTION_PLAY")
                        .setPackage(AppGlobals.getInstance().context.getPackageName());
                PendingIntent playPendingIntent = PendingIntent.getBroadcast(AppGlobals.getInstance().mainActivity, 100, playIntent,
                        android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

                notificationViews.setOnClickPendingIntent(R.id.audio_press_play, playPendingIntent);

                // A fixed id, so each call replaces the same notification instead of adding
                // another.
                notificationManager.notify(45678, notification);
                notificationShown = true;
                // The service was started above, so it keeps running once this binding goes.
                AppGlobals.getInstance().context.unbindService(this);


            }
        };

        AppGlobals.getInstance().context.bindService(new Intent(AppGlobals.getInstance().context, KilledNotificationService.class), conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Fills a square of 150 dp with the preferred primary color. At density 2.0 that is (int)
     * 300.5 = 300 px a side; the +0.5 rounds to the nearest pixel.
     */
    private Bitmap createNotificationIcon() {
        float scale = getContext().getResources().getDisplayMetrics().density;
        int dimensionPixelSize = (int) (150.0f * scale + 0.5f);
        Bitmap bitmap = Bitmap.createBitmap(dimensionPixelSize, dimensionPixelSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();


        paint.setColor(AppUtils.parseColor(AppGlobals.getInstance().preferences.getPrimaryColor()));

        canvas.drawRect(0, 0, dimensionPixelSize, dimensionPixelSize, paint);
        return bitmap;
    }

    /**
     * cancelAll removes every notification of this app, not just this one. Nothing happens if no
     * notification was ever built, because notificationManager is only set in onServiceConnected.
     */
    public void hideNotification() {

        if (notificationManager != null) {
            notificationManager.cancelAll();
            notificationShown = false;
        }
    }

}
