/*
 * Shows a play control for one component's audio and drives the single app-wide media controller
 * and ExoPlayer wrapper kept in AppGlobals. When attached, setup reads the audio url from an
 * ancestor's ComponentHolder tag, paints the button, buffering view and seek bar in the theme
 * color, and rebinds the shared controller if it already belongs to this screen and component. A
 * tap either toggles the existing player or, through startNewPlayer, replaces another component's
 * controller and player with new ones that preparePlayer creates and prepares. SoundCloud links
 * first go through ResolveTask, whose result re-enters the same decision on the main thread.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.util.Util;
import com.instappy.riyaz.tv.R;
import com.dortevel.master.ComponentLayouts;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.base.ComponentHolder;
import com.dortevel.master.util.PlaybackEventHandler;
import com.dortevel.master.util.UriRendererBuilder;
import com.dortevel.master.util.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

// Audio widget that plays a component's audio url through the shared media controller and player, resolving SoundCloud urls to stream urls first
public class FWAudio extends FrameLayout implements AudioManager.OnAudioFocusChangeListener, AudioCapabilitiesReceiver.Listener, ExoPlayerWrapper.PlayerEventListener {

    public String text = null;
    /**
     * Number of parent hops from this view to the view whose tag carries the ComponentHolder; read
     * from attribute index 1, default 0.
     */
    public int parentLevel = 0;
    /**
     * Key of the component JSON object whose audio_url is played; read from attribute index 3.
     */
    public String jsonKey = null;
    /**
     * audioUrl starts empty so the empty-url checks still work when no ComponentHolder or key is
     * found; headingText is handed to the controller's setup.
     */
    String audioUrl = "", headingText;
    AudioManager audioManager;
    ProgressBar seekBar;
    FrameLayout bufferingView;
    ComponentHolder itemData;
    View rootView;
    private View ancestorView;
    /**
     * rendererReady is set when a new player is built and cleared after prepare(), so prepare()
     * runs once per player instance.
     */
    private boolean paused = false, rendererReady;
    private String fileExtension;
    private int contentType;
    private Uri audioUri;
    private PlaybackEventHandler eventHandler;
    private ImageView playButton;
    /**
     * Guards onAudioFocusChange so a permanent focus loss pauses playback once until focus is
     * taken again.
     */
    boolean hasAudioFocus = false;
    /**
     * Paired by index with tintStates for the thumb tint; entries 0 and 1 are overwritten with the
     * theme color on Lollipop and later.
     */
    int[] tintColors = {Color.BLACK,
            Color.BLACK,
            Color.LTGRAY,
            Color.BLACK
    };

    /**
     * ColorStateList uses the first row that matches the view's state, and the empty last row
     * matches any state.
     */
    int[][] tintStates = {
            {android.R.attr.state_enabled}, // enabled
            {android.R.attr.state_pressed}, // pressed
            {-android.R.attr.state_enabled}, // disabled
            new int[]{}  // default
    };

    /**
     * Position in milliseconds applied to each newly built player; it stays 0 in this class, so
     * playback starts at the beginning.
     */
    int startPosition = 0;

    /**
     * Without attributes, parentLevel stays 0 and jsonKey stays null, so setup reads the tag of
     * this view itself.
     */
    public FWAudio(Context context) {
        super(context);
    }

    public FWAudio(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);

    }

    public FWAudio(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // setup runs on every attach, so styling and the click listener are applied again each
        // time the view returns to a window.
        setup();
    }

    /**
     * Needs the inflated children rootView, button_container, seekbar, bufferingView, playButton
     * and media_controller, since it looks each of them up by id.
     */
    private void setup() {
        ancestorView = this;
        // Climbs parentLevel parents to the view whose tag holds the ComponentHolder; with 0 the
        // tag is read from this view itself. Any JSON failure below is swallowed and leaves
        // audioUrl empty, so a tap only says the url is empty.
        for (int i = 0; i < this.parentLevel; i++) {
            ancestorView = (View) ancestorView.getParent();
        }
        try {
            itemData = (ComponentHolder) ancestorView.getTag();
            if (itemData != null) {
                // optString yields an empty string when audio_url is absent, so audioUrl stays
                // non-null for the later contains and isEmpty checks.
                audioUrl = itemData.componentJsonObject.optJSONObject(jsonKey).optString("audio_url");
                headingText = itemData.componentJsonObject.optJSONObject("heading").optString("text");
            }
        } catch (Exception e) {
        }
        rootView = findViewById(R.id.rootView);
        FrameLayout buttonContainer = (FrameLayout) findViewById(R.id.button_container);
        // One oval drawable is shared as the background of both the button container and the
        // buffering view.
        ShapeDrawable ovalBackground = new ShapeDrawable(new OvalShape());
        ovalBackground.setIntrinsicHeight(50);
        ovalBackground.setIntrinsicWidth(50);
        ovalBackground.setBounds(new Rect(0, 0, 40, 40));
        ovalBackground.getPaint().setColor(AppUtils.parseColor(AppGlobals.getInstance().preferences.getThemeColor()));
        buttonContainer.setBackground(ovalBackground);
        seekBar = (ProgressBar) findViewById(R.id.seekbar);
        bufferingView = (FrameLayout) findViewById(R.id.bufferingView);
        bufferingView.setBackground(ovalBackground);
        playButton = (ImageView) findViewById(R.id.playButton);
        // Before Lollipop a seek bar has no thumb tint list, so a theme-colored oval sized by
        // dimension_15 replaces the thumb; later releases tint the existing thumb instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setSize(getResources().getDimensionPixelOffset(R.dimen.dimension_15), getResources().getDimensionPixelOffset(R.dimen.dimension_15));
            drawable.setColor(AppUtils.parseColor(AppGlobals.getInstance().preferences.getThemeColor()));
            ((SeekBar) seekBar).setThumb(drawable);

        } else {
            tintColors[0] = AppUtils.parseColor(AppGlobals.getInstance().preferences.getThemeColor());
            tintColors[1] = AppUtils.parseColor(AppGlobals.getInstance().preferences.getThemeColor());
            tintColors[2] = Color.LTGRAY;
            ColorStateList myList = new ColorStateList(tintStates, tintColors);
            ((SeekBar) seekBar).setThumbTintList(myList);
        }
        // SRC_IN keeps the progress drawable's shape but paints it entirely in the theme color.
        seekBar.getProgressDrawable().setColorFilter(AppUtils.parseColor(AppGlobals.getInstance().preferences.getThemeColor()), android.graphics.PorterDuff.Mode.SRC_IN);
        seekBar.setFocusable(false);
        // SoundCloud links are parsed only after ResolveTask returns a stream url; other urls are
        // parsed now, and contentType ends as TYPE_OTHER, so getRendererBuilder returns a
        // UriRendererBuilder.
        if (!audioUrl.contains("soundcloud.com")) {
            audioUri = Uri.parse(audioUrl);
            contentType = inferContentType(audioUri, "");
            contentType = Util.TYPE_OTHER;
            fileExtension = "";
        }
        if (AppGlobals.getInstance().mediaController != null) {
            // Here the owner check compares against the screen currently shown by screenManager,
            // while the tap handler compares against the component's own screenId.
            if (AppGlobals.getInstance().mediaController.getScreenId() == AppGlobals.getInstance().screenManager.currentScreen.screenId && AppGlobals.getInstance().mediaController.getComponentId() == itemData.component.componentId) {
                //the shared controller already belongs to this component, so reattach it to this view
                if (audioManager == null) {
                    audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                    // This view is the focus listener, so later focus changes reach
                    // onAudioFocusChange in this class.
                    audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                    hasAudioFocus = true;
                }
                AppGlobals.getInstance().mediaController.setup(findViewById(R.id.media_controller), this, seekBar, bufferingView, headingText);
            }
        }
        //case to stop a previously created player that is playing or has progressed
        try {
            // Shows the controller with timeout 0 when the shared player is playing or has moved
            // past position 0; any exception in the check is caught and ignored.
            if ((AppGlobals.getInstance().mediaController != null && AppGlobals.getInstance().mediaController.mediaPlayer.isPlaying()) || AppGlobals.getInstance().mediaController.mediaPlayer.getCurrentPosition() > 0) {
                AppGlobals.getInstance().mediaController.showWithTimeout(0);
            }
        } catch (Exception e) {
        }
        // A tap hides the play overlay first, then needs a non-empty url and a network connection
        // before it touches the player.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.setVisibility(View.GONE);
                if (!audioUrl.isEmpty()) {
                    if (AppUtils.isNetworkAvailable(getContext())) {
                        //case where the shared controller belongs to this component
                        if (AppGlobals.getInstance().mediaController != null) {
                            if (AppGlobals.getInstance().mediaController.getScreenId() == itemData.component.screenId && AppGlobals.getInstance().mediaController.getComponentId() == itemData.component.componentId) {
                                //case when play is clicked again and again
                                if (AppGlobals.getInstance().player == null) {
                                    // Tapping again while a player exists goes to togglePlayPause
                                    // below instead of building another player.
                                    if (bufferingView.getVisibility() == View.GONE) {
                                        bufferingView.setVisibility(View.VISIBLE);
                                    }
                                    if (audioUrl.contains("soundcloud.com")) {
                                        new ResolveTask().execute(audioUrl);
                                        bufferingView.setVisibility(View.VISIBLE);
                                    } else {
                                        // preparePlayer stores a new player in AppGlobals, so the
                                        // second test below finds it non-null with a matching
                                        // controller and does not start another one.
                                        preparePlayer(true);
                                        AppGlobals.getInstance().mediaController.showWithTimeout(0);
                                    }
                                } else {
                                    //case when user is trying to resume paused player and reset timeout
                                    AppGlobals.getInstance().mediaController.togglePlayPause();
                                    // After a toggle the controller is shown with a 3000 ms
                                    // timeout instead of 0.
                                    AppGlobals.getInstance().mediaController.showWithTimeout(3000);
                                }
                            }
                        }
                        //case where no player has been started yet, or the running one belongs to another audio
                        if (AppGlobals.getInstance().player == null || AppGlobals.getInstance().mediaController.getScreenId() != itemData.component.screenId || AppGlobals.getInstance().mediaController.getComponentId() != itemData.component.componentId) {
                            // Reached when no player exists or the controller is tagged with
                            // another screen or component, so this component takes over the shared
                            // playback.
                            if (audioUrl.contains("soundcloud.com")) {
                                new ResolveTask().execute(audioUrl);
                                bufferingView.setVisibility(View.VISIBLE);
                            } else {
                                startNewPlayer();
                            }
                        }
                    } else
                        Toast.makeText(getContext(), "Can't play as internet is not available", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(getContext(), "Can't play as url is empty", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Hands the shared playback to this component: the old controller stops playback, the old
     * player is released and cleared, and a new SeekKeyController tagged with the current screen
     * and this component id is bound to this view's controls.
     */
    private void startNewPlayer() {
        //release any controller and player already initialized for some other audio
        if (AppGlobals.getInstance().mediaController != null)
            AppGlobals.getInstance().mediaController.stopPlayback();
        if (AppGlobals.getInstance().player != null) {
            AppGlobals.getInstance().player.release();
            AppGlobals.getInstance().player = null;
        }
        AppGlobals.getInstance().mediaController = null;
        //initialize new player
        AppGlobals.getInstance().mediaController = new SeekKeyController(AppGlobals.getInstance().context);
        AppGlobals.getInstance().mediaController.setScreenId(AppGlobals.getInstance().screenManager.currentScreen.screenId);
        AppGlobals.getInstance().mediaController.setComponentId(itemData.component.componentId);
        AppGlobals.getInstance().mediaController.setup(findViewById(R.id.media_controller), this, seekBar, bufferingView, headingText);
        if (AppUtils.isNetworkAvailable(getContext())) {
            // Marked before preparePlayer requests focus, so a later permanent loss pauses this
            // player.
            hasAudioFocus = true;
            if (bufferingView.getVisibility() == View.GONE) {
                bufferingView.setVisibility(View.VISIBLE);
            }
            preparePlayer(true);
            AppGlobals.getInstance().mediaController.showWithTimeout(0);
        } else
            Toast.makeText(getContext(), "Can't play as internet is not available", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the shared player only when none exists, prepares it once, then applies
     * playWhenReady; on an existing player it only changes playWhenReady and shows the controller
     * again.
     */
    private void preparePlayer(boolean playWhenReady) {
        // creates the ExoPlayer when none exists yet
        if (AppGlobals.getInstance().player == null) {
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            AppGlobals.getInstance().player = new ExoPlayerWrapper(getRendererBuilder());
            AppGlobals.getInstance().player.addListener(this);
            // Seeking happens before prepare(), so playback begins at startPosition.
            AppGlobals.getInstance().player.seekTo(startPosition);
            rendererReady = true;
            // The controller drives the player through its MediaPlayerControl, which
            // SeekKeyController also keeps for key seeking.
            AppGlobals.getInstance().mediaController.setMediaPlayer(AppGlobals.getInstance().player.getPlayerControl());
            AppGlobals.getInstance().mediaController.setEnabled(true);
            // Each new player gets a fresh PlaybackEventHandler session registered as state, info
            // and internal-error listener; onAudioCapabilitiesChanged ends that session before
            // rebuilding.
            eventHandler = new PlaybackEventHandler();
            eventHandler.startSession();
            AppGlobals.getInstance().player.addListener((ExoPlayerWrapper.PlayerEventListener) eventHandler);
            AppGlobals.getInstance().player.setInfoListener((ExoPlayerWrapper.InfoListener) eventHandler);
            AppGlobals.getInstance().player.setInternalErrorListener((ExoPlayerWrapper.InternalErrorListener) eventHandler);
        }

        if (rendererReady) {
            AppGlobals.getInstance().player.prepare();
            rendererReady = false;
        }
        AppGlobals.getInstance().player.setPlayWhenReady(playWhenReady);
        AppGlobals.getInstance().mediaController.showWithTimeout(0);
    }

    /**
     * Maps contentType to a renderer builder; the four listed types share UriRendererBuilder and
     * any other value throws IllegalStateException.
     */
    private ExoPlayerWrapper.RendererBuilder getRendererBuilder() {
        String userAgent = Util.getUserAgent(AppGlobals.getInstance().context, "ExoPlayerDemo");
        switch (contentType) {
            case Util.TYPE_SS:
            case Util.TYPE_DASH:
            case Util.TYPE_HLS:
            case Util.TYPE_OTHER:
                return new UriRendererBuilder(AppGlobals.getInstance().context, userAgent, audioUri);
            default:
                throw new IllegalStateException("Unsupported type: " + contentType);
        }
    }

    /**
     * Reads indices 0, 1 and 3 of the TextViewPlus styleable; an exception leaves the remaining
     * fields at their defaults, and the array is recycled either way.
     */
    public void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, ComponentLayouts.Styleables.TextViewPlus);
        try {
            this.text = a.getString(0);
            this.parentLevel = a.getInt(1, 0);
            jsonKey = a.getString(3);
        } catch (Exception e) {
        }
        a.recycle();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // On end the player is rewound to 0 and paused and the button shows the play image, so the
        // next tap reaches togglePlayPause and replays from the start.
        if (playbackState == ExoPlayer.STATE_ENDED) {
            AppGlobals.getInstance().mediaController.getPauseButton().setImageResource(R.drawable.audio_button);
            AppGlobals.getInstance().mediaController.mediaPlayer.seekTo(0);
            AppGlobals.getInstance().mediaController.mediaPlayer.pause();
            AppGlobals.getInstance().mediaController.updatePlayState();
            paused = true;
            if (bufferingView.getVisibility() == View.VISIBLE) {
                bufferingView.setVisibility(View.GONE);
            }
        }
        String text = "playWhenReady = " + playWhenReady + ", playBackState = ";
        switch (playbackState) {
            // Buffering and preparing show the spinner, and ready hides it again.
            case ExoPlayer.STATE_BUFFERING:
                text += "buffering";
                if (bufferingView.getVisibility() == View.GONE) {
                    bufferingView.setVisibility(View.VISIBLE);
                }
                break;
            case ExoPlayer.STATE_ENDED:
                text += "ended";
                break;
            case ExoPlayer.STATE_IDLE:
                text += "idle";
                //case to stop player if the network is lost in between
                if (!AppUtils.isNetworkAvailable(getContext())) {
                    // Same reset as on end: rewind to 0, pause and show the play image, since an
                    // idle player cannot continue without a network.
                    AppGlobals.getInstance().mediaController.getPauseButton().setImageResource(R.drawable.audio_button);
                    AppGlobals.getInstance().mediaController.mediaPlayer.seekTo(0);
                    AppGlobals.getInstance().mediaController.mediaPlayer.pause();
                    AppGlobals.getInstance().mediaController.updatePlayState();
                    paused = true;
                    if (bufferingView.getVisibility() == View.VISIBLE) {
                        bufferingView.setVisibility(View.GONE);
                    }
                }
                break;
            case ExoPlayer.STATE_PREPARING:
                text += "preparing";
                if (bufferingView.getVisibility() == View.GONE) {
                    bufferingView.setVisibility(View.VISIBLE);
                }
                break;
            case ExoPlayer.STATE_READY:
                text += "ready";
                if (bufferingView.getVisibility() == View.VISIBLE) {
                    bufferingView.setVisibility(View.GONE);
                }
                break;
            default:
                text += "unknown";
                break;
        }
    }

    /**
     * Errors are left to the PlaybackEventHandler that preparePlayer registers as a listener.
     */
    @Override
    public void onPlayerError(Exception e) {
    }

    /**
     * Ignored because this widget has no video surface.
     */
    @Override
    public void onVideoSizeChanged(int width, int height,
                                   int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    /**
     * Releases and clears the player, then preparePlayer sees it null and builds a new player with
     * a new event session, resuming playback.
     */
    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        //recreate the player when the audio capabilities change
        if (AppGlobals.getInstance().player != null) {
            AppGlobals.getInstance().player.release();
            AppGlobals.getInstance().player = null;
            eventHandler.endSession();
            eventHandler = null;
            preparePlayer(true);
        }
    }

    /**
     * Transient focus losses are ignored; only AUDIOFOCUS_LOSS pauses, and only while
     * hasAudioFocus is set.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        //Pausing the player when audio focus is lost permanently
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS && hasAudioFocus) {
            AppGlobals.getInstance().mediaController.mediaPlayer.pause();
            AppGlobals.getInstance().mediaController.setPlayerPaused(true);
            hasAudioFocus = false;
        }
    }

    /**
     * Uses the given extension with a leading dot, otherwise the uri's last path segment; for
     * example an empty extension with a uri ending in track.mp3 passes track.mp3, which Util maps
     * to TYPE_OTHER.
     */
    private static int inferContentType(Uri uri, String fileExtension) {
        String lastPathSegment = !TextUtils.isEmpty(fileExtension) ? "." + fileExtension : uri
                .getLastPathSegment();
        return Util.inferContentType(lastPathSegment);
    }

    //class for providing functionality for seeking backwards and forward using buttons
    private static final class SeekKeyController extends FWMediaController {
        /**
         * Kept so dispatchKeyEvent can seek; it is null until setMediaPlayer has been called.
         */
        private MediaController.MediaPlayerControl playerControl;

        public SeekKeyController(Context context) {
            super(context);
        }

        @Override
        public void setMediaPlayer(MediaController.MediaPlayerControl player) {
            super.setMediaPlayer(player);
            this.playerControl = player;
        }

        /**
         * Fast-forward seeks 15000 ms ahead and rewind 5000 ms back, acting only on ACTION_DOWN
         * while still consuming the key-up; for example rewind at 20000 ms seeks to 15000 ms, and
         * other keys go to the parent controller.
         */
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            int keyCode = event.getKeyCode();

            boolean isEventHandled = true;
            if (playerControl.canSeekForward() && (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    playerControl.seekTo(playerControl.getCurrentPosition() + 15000);// milliseconds
                }
            } else if (playerControl.canSeekBackward() && (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND)) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    playerControl.seekTo(playerControl.getCurrentPosition() - 5000); // milliseconds
                }
            } else {
                isEventHandled = super.dispatchKeyEvent(event);
            }
            return isEventHandled;
        }
    }

    //class for resolving SoundCloud urls
    private class ResolveTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... voids) {
            // Runs off the main thread, so the network request does not block the UI.
            return resolveStreamUrl(voids);
        }

        @Override
        protected void onPostExecute(String url) {
            // Runs on the main thread, where handleResult may change views and start the player.
            handleResult(url);
        }

        /**
         * Returns the stream url on success, an empty string when the JSON has no readable id,
         * "error" on an I/O failure and null on a malformed url.
         */
        protected String resolveStreamUrl(String... urls) {
            HttpURLConnection conn = null;
            String url = "";
            try {
                // The resolve endpoint answers with the track's JSON, whose id builds the stream
                // url below.
                conn = (HttpURLConnection) new URL("https://api.soundcloud.com/resolve.json?url=" + urls[0] + "&client_id=YOUR_SOUNDCLOUD_CLIENT_ID").openConnection();
                conn.getInputStream();
                InputStream content = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                String line = "";
                StringBuffer response = new StringBuffer();
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                    // Lines are joined with carriage returns, which JSONObject parses as
                    // whitespace.
                    response.append('\r');
                }
                reader.close();
                url = "";
                if (response.toString() != null) {
                    try {
                        JSONObject trackJson = new JSONObject(response.toString());
                        // The stream url is built from the id field of the resolved track.
                        url = "https://api.soundcloud.com/tracks/" + trackJson.getString("id") + "/stream?client_id=YOUR_SOUNDCLOUD_CLIENT_ID";

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                // This sentinel is matched case-insensitively in handleResult.
                url = "error";
                return url;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return url;
        }

        /**
         * On "error" it restores the overlay and play button hidden by the tap; otherwise it plays
         * the resolved url through the same owner checks as a tap, building a player for this
         * component or replacing another component's.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            // Shows the overlay and play image again, since the tap hid rootView before resolving.
            if (result.equalsIgnoreCase("error")) {
                Toast.makeText(AppGlobals.getInstance().mainActivity, "Cant Play track", Toast.LENGTH_SHORT).show();
                bufferingView.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                playButton.setImageResource(R.drawable.audio_button);
                rootView.setVisibility(View.VISIBLE);
            } else {
                // audioUri now points at the resolved stream, while audioUrl keeps the original
                // SoundCloud link for the empty check below.
                audioUri = Uri.parse(result);
                contentType = inferContentType(audioUri, "");
                contentType = Util.TYPE_OTHER;
                fileExtension = "";
                if (!audioUrl.isEmpty()) {
                    if (AppUtils.isNetworkAvailable(getContext())) {
                        if (AppGlobals.getInstance().mediaController != null) {
                            if (AppGlobals.getInstance().mediaController.getScreenId() == itemData.component.screenId && AppGlobals.getInstance().mediaController.getComponentId() == itemData.component.componentId) {
                                if (AppGlobals.getInstance().player == null) {
                                    if (bufferingView.getVisibility() == View.GONE) {
                                        bufferingView.setVisibility(View.VISIBLE);
                                    }
                                    preparePlayer(true);
                                    AppGlobals.getInstance().mediaController.showWithTimeout(0);
                                }
                            } else {
                                // Reached when the controller belongs to another screen or
                                // component, which startNewPlayer replaces.
                                startNewPlayer();
                            }
                        } else
                            startNewPlayer();
                    } else
                        Toast.makeText(getContext(), "Can't play as internet is not available", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(getContext(), "Can't play as url is empty", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
