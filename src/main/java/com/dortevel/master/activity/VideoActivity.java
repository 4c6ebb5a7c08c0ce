/*
 * Plays one media URL, taken from the launching intent's "MEDIA_URL" extra, on a full-screen
 * SurfaceView through an ExoPlayerWrapper fed by a UriRendererBuilder. loadMedia decides whether
 * the URL is a local file under external storage or a network source. setMediaSource records the
 * Uri, and initPlayer creates the player, prepares it and attaches it to the surface.
 * releasePlayer tears the player down and saves its position, which the next initPlayer seeks back
 * to. Player state and errors come back through the PlayerEventListener callbacks; these drive the
 * buffering spinner, the custom controller and a tap-to-retry error panel whose action depends on
 * errorType and needsPrepare.
 */
package com.dortevel.master.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.util.Util;
import com.instappy.riyaz.tv.R;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.util.AppUtils;
import com.dortevel.master.util.PlaybackEventHandler;
import com.dortevel.master.util.UriRendererBuilder;
import com.dortevel.master.util.VideoMediaController;
import com.dortevel.master.widget.ExoPlayerWrapper;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Formatter;
import java.util.Locale;

public class VideoActivity extends Activity
          implements SurfaceHolder.Callback, OnClickListener, AudioCapabilitiesReceiver.Listener, ExoPlayerWrapper.PlayerEventListener {

  /**
   * Shared by every instance of the activity and installed in onCreate as the process-wide default
   * CookieHandler, so cookies set by HTTP requests that use java.net's default handler are kept
   * across players.
   */
  private static final CookieManager cookieManager;

  private AspectRatioFrameLayout aspectRatioFrame;
  private SurfaceView surfaceView;
  private View shutter;
  /**
   * Holds a SeekMediaController, so media fast-forward and rewind keys seek the player.
   */
  private VideoMediaController mediaController;
  private FrameLayout errorDialogue;
  private TextView errorMessage;

  private ExoPlayerWrapper player;
  private PlaybackEventHandler playbackListener;
  /**
   * True when the next initPlayer call must call prepare(). Set when a player is created and after
   * a load or playback error, so a retry prepares again.
   */
  private boolean needsPrepare;

  /**
   * Read only by buildRendererBuilder, which runs when a new player is built.
   */
  private Uri mediaUri;
  private int mediaType;

  private String contentId;
  private String contentExtra;

  private AudioCapabilitiesReceiver capabilitiesReceiver;
  private TextView startDurationView;
  private TextView endDurationView;
  private FrameLayout backgroundView;
  private FrameLayout rootLayout;
  private ImageView playButton;
  private ProgressBar progressWheel;
  private TextView endDurationText;
  private TextView startDurationText;
  private SeekBar seekBar;
  StringBuilder formatBuilder;
  Formatter formatter;
  private FrameLayout progressContainer;
  /**
   * Saved by releasePlayer and passed to seekTo on the next player that is created, so a rebuilt
   * player resumes where the old one stopped; onNewIntent resets it to 0.
   */
  private long playerPosition;
  private ImageView cancelImage;
  private RelativeLayout controllersContainer;

  static {
    cookieManager = new CookieManager();
    // ACCEPT_ORIGINAL_SERVER keeps a cookie only when its domain matches the server that sent it.
    cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
  }

  int[] thumbColors = new int[]{Color.WHITE, Color.WHITE, Color.LTGRAY, Color.WHITE};
  /**
   * Paired index by index with thumbColors. ColorStateList uses the first state set that matches,
   * so an enabled thumb stays white even while pressed, a disabled one is light gray, and the
   * empty set at the end matches anything else.
   */
  int[][] thumbStates = new int[][]{new int[]{android.R.attr.state_enabled}, new int[]{android.R.attr.state_pressed},new int[]{-android.R.attr.state_enabled}, new int[]{}};

  /**
   * All view lookups happen here and must come before any player callback, because those callbacks
   * use the controller, the progress container and the error views.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_videoo);
    shutter = findViewById(R.id.shutter);
    rootLayout = (FrameLayout) findViewById(R.id.root);
    aspectRatioFrame = (AspectRatioFrameLayout) findViewById(R.id.video_frame);
    surfaceView = (SurfaceView) findViewById(R.id.surface_view);
    surfaceView.getHolder().addCallback(this);
    playButton = (ImageView) findViewById(R.id.button);
    backgroundView = (FrameLayout) findViewById(R.id.backgroundView);
    progressWheel = (ProgressBar) findViewById(R.id.progress_wheel);
    endDurationText = (TextView) findViewById(R.id.end_duration);
    startDurationText = (TextView) findViewById(R.id.start_duration);
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    // These two lookups return the same views as startDurationText and endDurationText; the
    // controller is given these references.
    startDurationView = (TextView) findViewById(R.id.start_duration);
    endDurationView = (TextView) findViewById(R.id.end_duration);
    cancelImage = (ImageView) findViewById(R.id.cancelImage);
    errorDialogue = (FrameLayout) findViewById(R.id.error_dialogue);
    errorMessage = (TextView) findViewById(R.id.error_msg);
    controllersContainer = (RelativeLayout) findViewById(R.id.controllers_container);
    mediaController = new SeekMediaController(this);
    mediaController
            .setControlViews(playButton, seekBar, startDurationView, endDurationView, null, backgroundView);
    progressContainer = (FrameLayout) findViewById(R.id.progress_container);
    rootLayout.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Returning true for ACTION_DOWN is what makes the later ACTION_UP arrive here. A press
        // toggles the controls, and the release is reported as a click for accessibility.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          toggleControls();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
          v.performClick();
        }
        return true;
      }
    });

    // setThumbTintList exists only from API 21, so older devices get an oval thumb filled with the
    // theme colour, while newer ones tint the existing thumb with the state list.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      GradientDrawable shapeDrawable =
              new GradientDrawable();
      shapeDrawable.setShape(GradientDrawable.OVAL);
      shapeDrawable.setSize(getResources().getDimensionPixelOffset(R.dimen.dimension_15),
              getResources().getDimensionPixelOffset(R.dimen.dimension_15));
      shapeDrawable.setColor(AppUtils.parseColor(AppGlobals.getInstance().preferences.getThemeColor()));
      seekBar.setThumb(shapeDrawable);
    } else {
      ColorStateList colorStateList = new ColorStateList(thumbStates, thumbColors);
      seekBar.setThumbTintList(colorStateList);
    }

    // SRC_IN keeps the progress drawable's shape and alpha but paints all of it white.
    seekBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
    formatBuilder = new StringBuilder();
    formatter = new Formatter(formatBuilder, Locale.getDefault());

    // Replaces the process-wide handler only when it is not already this manager, so reopening the
    // activity leaves the handler as it is.
    if (CookieHandler.getDefault() != cookieManager) {
      CookieHandler.setDefault(cookieManager);
    }

    // Reports audio output changes to onAudioCapabilitiesChanged; unregistered in onDestroy.
    capabilitiesReceiver = new AudioCapabilitiesReceiver(this, this);
    capabilitiesReceiver.register();

    cancelImage.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
          finish();
      }
    });

    errorDialogue.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        // errorType 1 means the URL could not be loaded for lack of network, so the whole load is
        // retried. 2 means a player error, so the player is prepared again. For -1 (no link) the
        // tap does nothing.
        if (errorType == 1) {
          errorDialogue.setVisibility(View.GONE);
          loadMedia();
        } else if (errorType == 2) {
          if (AppUtils.isNetworkAvailable(VideoActivity.this)) {
            errorDialogue.setVisibility(View.GONE);
            // needsPrepare is passed as playWhenReady. After onPlayerError it is true, so the
            // retry both prepares and starts playing.
            initPlayer(needsPrepare);
          } else {
            errorDialogue.setVisibility(View.VISIBLE);
            errorMessage.setText("Internet is not Available\n\nTap to retry");
          }
        }
      }
    });
  }

  /**
   * Releasing here and resetting the position means the onResume that follows finds no player and
   * loads the new intent's URL from the start. setIntent makes getIntent return the new intent.
   */
  @Override
  public void onNewIntent(Intent intent) {
    releasePlayer();
    playerPosition = 0;
    setIntent(intent);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Above API 23 the player lives from onStart to onStop, and at 23 or below from onResume to
    // onPause; the matching release happens in onStop or onPause.
    if (Util.SDK_INT > 23) {
      loadMedia();
    }
    // Stop any audio that is still playing before the video starts
    if (AppGlobals.getInstance().mediaController != null
            && AppGlobals.getInstance().mediaController.mediaPlayer.isPlaying()) {
      AppGlobals.getInstance().mediaController.mediaPlayer.pause();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // On newer APIs this still loads when there is no player, for example after onNewIntent
    // released it or when the load in onStart ended on the no-network panel.
    if (Util.SDK_INT <= 23 || player == null) {
      loadMedia();
    }
  }

  /**
   * -1 for no error or no link, 1 when loading failed for lack of network, 2 after a player error;
   * read only by the error panel's click listener.
   */
  int errorType = -1;

  /**
   * Three outcomes. A URL containing the external storage path plays as a local file without a
   * network check. Any other non-empty URL plays only when the network is up, otherwise the retry
   * panel is shown. An empty URL shows the no-link message.
   */
  private void loadMedia() {
    String url = getIntent().getStringExtra("MEDIA_URL");
    if(!url.isEmpty()) {
      if(url.contains(Environment.getExternalStorageDirectory()+"")) {
        setMediaSource(Uri.parse(url), false, url);
      } else if(AppUtils.isNetworkAvailable(VideoActivity.this)) {
        Uri uri = Uri.parse(url);
        setMediaSource(uri, false, url);
      } else {
        errorDialogue.setVisibility(View.VISIBLE);
        errorMessage.setText("Internet is not Available\n\nTap to retry");
        errorType = 1;
        // Makes sure a later retry prepares the player it creates or reuses.
        needsPrepare = true;
      }
    } else {
      errorDialogue.setVisibility(View.VISIBLE);
      errorMessage.setText("There is no link to play");
      errorType = -1;
      needsPrepare = true;
    }
  }

  /**
   * The media type is always TYPE_OTHER, which buildRendererBuilder maps to UriRendererBuilder. A player
   * that already exists keeps its current source.
   */
  private void setMediaSource(Uri uri, boolean muxerFailed, String path) {
    mediaUri = uri;
    mediaType = Util.TYPE_OTHER;
    // Uri.fromFile gives a local path a file scheme, so the renderer builder gets a proper file
    // Uri even when the path came without one.
    if(path.contains(Environment.getExternalStorageDirectory()+"")) {
      mediaUri = Uri.fromFile(new File(path));
    } else {
      mediaUri = uri;
    }
    contentId = "";
    contentExtra = "";
    if (player == null) {
      initPlayer(true);
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    if (Util.SDK_INT <= 23) {
      suspendPlayback();
    }
  }

  @Override
  public void onStop() {
    super.onStop();

    if (Util.SDK_INT > 23) {
      suspendPlayback();
    }
  }

  /**
   * The shutter covers the surface until onVideoSizeChanged hides it for the next video.
   */
  private void suspendPlayback() {
    releasePlayer();
    shutter.setVisibility(View.VISIBLE);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    capabilitiesReceiver.unregister();
    // releasePlayer checks for null, so this does nothing when onPause or onStop already released
    // the player.
    releasePlayer();
  }

  // OnClickListener methods

  @Override
  public void onClick(View view) {
    // Creates the player if there is none, prepares it when needsPrepare is set, and starts
    // playback.
    initPlayer(true);
  }

  // AudioCapabilitiesReceiver.Listener methods

  @Override
  public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
    if (player == null) {
      return;
    }
    // The player is rebuilt so its renderers are created under the new audio capabilities.
    // playWhenReady and the background flag are carried over by hand, and the position through
    // playerPosition, which releasePlayer saves and initPlayer seeks to.
    boolean backgrounded = player.getBackgrounded();
    boolean playWhenReady = player.getPlayWhenReady();
    releasePlayer();
    initPlayer(playWhenReady);
    player.setBackgrounded(backgrounded);
  }

  // Internal methods

  private ExoPlayerWrapper.RendererBuilder buildRendererBuilder() {
    String userAgent = Util.getUserAgent(this, "ExoPlayerDemo");
    // Every listed type uses the same Uri-based builder; any other value throws
    // IllegalStateException.
    switch (mediaType) {
      case Util.TYPE_DASH:
      case Util.TYPE_SS:
      case Util.TYPE_HLS:
      case Util.TYPE_OTHER:
        return new UriRendererBuilder(this, userAgent, mediaUri);
      default:
        throw new IllegalStateException("Unsupported type: " + mediaType);
    }
  }

  /**
   * Order matters for a new player: it seeks to the saved position before prepare, binds the
   * controller to its control interface, and starts a fresh analytics session. The surface is set
   * on every call; if it does not exist yet, surfaceCreated attaches it later.
   */
  private void initPlayer(boolean playWhenReady) {
    if (player == null) {
      player = new ExoPlayerWrapper(buildRendererBuilder());
      player.addListener(this);
      player.seekTo(playerPosition);
      needsPrepare = true;

      mediaController.setMediaPlayer(player.getPlayerControl());
      mediaController.setEnabled(true);

      playbackListener = new PlaybackEventHandler();
      playbackListener.startSession();
      player.addListener(playbackListener);
      player.setInfoListener(playbackListener);
      player.setInternalErrorListener(playbackListener);
    }
    if (needsPrepare) {
      player.prepare();
      // Cleared so further calls on the same player, such as onClick, do not prepare it again.
      needsPrepare = false;
    }
    player.setSurface(surfaceView.getHolder().getSurface());
    player.setPlayWhenReady(playWhenReady);
  }

  private void releasePlayer() {
    if (player != null) {
      // The position must be read before release, because the player is dropped right after.
      playerPosition = player.getCurrentPosition();
      player.release();
      player = null;
      playbackListener.endSession();
      playbackListener = null;
    }
  }

  // ExoPlayerWrapper.PlayerEventListener implementation

  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    // At the end the player is rewound to 0 and paused, the play icon is restored and the controls
    // are shown, so the next tap replays from the start.
    if (playbackState == ExoPlayer.STATE_ENDED) {
      mediaController.getPauseButton().setImageResource(R.drawable.audio_button);
      mediaController.mediaPlayer.seekTo(0);
      mediaController.mediaPlayer.pause();
      showControls();
    }
    String text = "playWhenReady=" + playWhenReady + ", playbackState=";
    switch (playbackState) {
      // The spinner is shown while buffering or idle and hidden once preparing or ready; during
      // buffering the controller is hidden as well.
      case ExoPlayer.STATE_BUFFERING:
        text += "buffering";
        if (progressContainer.getVisibility() == View.GONE)
          progressContainer.setVisibility(View.VISIBLE);
        if (mediaController.isShowing()) {
          mediaController.hide();
        }
        break;
      case ExoPlayer.STATE_ENDED:
        text += "ended";
        break;
      case ExoPlayer.STATE_IDLE:
        text += "idle";
        if (progressContainer.getVisibility() == View.GONE)
          progressContainer.setVisibility(View.VISIBLE);
        break;
      case ExoPlayer.STATE_PREPARING:
        text += "preparing";
        if (progressContainer.getVisibility() == View.VISIBLE)
          progressContainer.setVisibility(View.GONE);
        break;
      case ExoPlayer.STATE_READY:
        text += "ready";
        if (progressContainer.getVisibility() == View.VISIBLE)
          progressContainer.setVisibility(View.GONE);
        break;
      default:
        text += "unknown";
        break;
    }
    // Logged at error level under the tag "VIDEO" for every state change.
    Log.e("VIDEO", text);
  }

  /**
   * The panel text depends only on the exception's text: one containing "Response code: 403" or
   * "Unable to connect" shows a network message, and any other error leaves the panel as it was.
   * errorType and needsPrepare are set in every case, so a tap on the panel re-prepares the
   * player.
   */
  @Override
  public void onPlayerError(Exception e) {
    String errorString = null;
    if (e instanceof UnsupportedDrmException) {
      // Special case DRM failures.
      UnsupportedDrmException unsupportedDrmException = (UnsupportedDrmException) e;
      // Below API 18 DRM is reported as unsupported; from 18 on the message depends on whether the
      // reason is an unsupported scheme.
      errorString = getString(Util.SDK_INT < 18 ? R.string.error_drm_not_supported
              : unsupportedDrmException.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
              ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown);
    } else if (e instanceof ExoPlaybackException
            && e.getCause() instanceof MediaCodecTrackRenderer.DecoderInitializationException) {
      // Special case for decoder initialization failures.
      MediaCodecTrackRenderer.DecoderInitializationException decoderInitializationException =
              (MediaCodecTrackRenderer.DecoderInitializationException) e.getCause();
      // A null decoderName means no decoder was picked. Either the decoder query itself failed, or
      // no decoder (secure or not) matched the mime type.
      if (decoderInitializationException.decoderName == null) {
        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
          errorString = getString(R.string.error_querying_decoders);
        } else if (decoderInitializationException.secureDecoderRequired) {
          errorString = getString(R.string.error_no_secure_decoder,
                  decoderInitializationException.mimeType);
        } else {
          errorString = getString(R.string.error_no_decoder,
                  decoderInitializationException.mimeType);
        }
      } else {
        errorString = getString(R.string.error_instantiating_decoder,
                decoderInitializationException.decoderName);
      }
    }
    if(e.toString().contains("Response code: 403")) {
      errorMessage.setText("There was a problem with the network\n[403]\n\nTap to retry");
      errorDialogue.setVisibility(View.VISIBLE);
    } else if(e.toString().contains("Unable to connect")) {
      errorMessage.setText("There was a problem with the network\nUnable to connect\n\nTap to retry");
      errorDialogue.setBackgroundColor(AppUtils.parseColor("#50000000"));
      errorDialogue.setVisibility(View.VISIBLE);
    }
    errorType = 2;
    needsPrepare = true;
    showErrorMessage(errorString);
  }

  private void showErrorMessage(String errorString) {
  }

  @Override
  public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                 float pixelWidthHeightRatio) {
    shutter.setVisibility(View.GONE);
    // The frame's ratio is the displayed width over the height. For example 1920×1080 with pixel
    // ratio 1.0 gives 1.78. A height of 0 falls back to 1 and avoids a division by zero.
    aspectRatioFrame.setAspectRatio(height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
  }

  // User controls

  private void toggleControls() {
    // Called on every touch-down on the root layout, so each press flips the controller between
    // hidden and shown.
    if (mediaController.isShowing()) {
      mediaController.hide();
    } else {
      showControls();
    }
  }

  private void showControls() {
    mediaController.show(3000);
  }

  // SurfaceHolder.Callback implementation

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // Covers a player that was created before the surface existed, or that outlived an earlier
    // surface.
    if (player != null) {
      player.setSurface(holder.getSurface());
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    // Do nothing.
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    if (player != null) {
      // Detaches the surface from the player before the SurfaceView's surface goes away.
      player.blockingClearSurface();
    }
  }

  /**
   * Landscape makes the controllers container as tall as the screen and hides the close button;
   * portrait uses a fixed height and shows the button again.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    int orientation = newConfig.orientation;
    if(orientation == Configuration.ORIENTATION_LANDSCAPE){
      controllersContainer.getLayoutParams().height = AppUtils.getScreenHeight();
      cancelImage.setVisibility(View.GONE);
    } else {
      controllersContainer.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.dimension_250);
      cancelImage.setVisibility(View.VISIBLE);
    }
  }

  // Media controller that also handles fast-forward and rewind keys
  private static final class SeekMediaController extends VideoMediaController {

    /**
     * Kept here so dispatchKeyEvent can check seek support and seek. It is set through
     * setMediaPlayer, which initPlayer calls.
     */
    private MediaController.MediaPlayerControl playerControl;

    public SeekMediaController(Context context) {
      super(context);
    }

    @Override
    public void setMediaPlayer(MediaController.MediaPlayerControl playerControl) {
      super.setMediaPlayer(playerControl);
      this.playerControl = playerControl;
    }

    /**
     * Seeking happens on key down only, 15000 ms forward or 5000 ms back. For example, at 20000
     * fast-forward goes to 35000 and rewind to 15000. Key up for these keys is still consumed. A
     * key whose direction cannot be seeked, and any other key, goes to the superclass.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
      boolean handled = true;
      int keyCode = event.getKeyCode();
      if (playerControl.canSeekForward() && keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
          playerControl.seekTo(playerControl.getCurrentPosition() + 15000); // milliseconds
        }
      } else if (playerControl.canSeekBackward() && keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
          playerControl.seekTo(playerControl.getCurrentPosition() - 5000); // milliseconds
        }
      } else {
        handled = super.dispatchKeyEvent(event);
      }
      return handled;
    }
  }

}
