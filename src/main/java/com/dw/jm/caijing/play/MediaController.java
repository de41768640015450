/*
 * Drives an on-screen playback controller for an IMediaController player. The host supplies a
 * MediaPlayerControl and may supply an anchor view and listeners, then calls show to make the
 * controller visible. While it is visible, a Handler loop refreshes the progress bar and time
 * labels about once a second, and a delayed message hides it after the timeout. Dragging the bar
 * stops that loop, mutes music audio when seeking instantly, and turns the 0 to 1000 bar position
 * into a seek target. For users below the level set through setPower, drag changes aimed at 3000
 * ms or later are dropped. Key, touch and button events toggle playback and restart the hide
 * timer.
 */
package com.dw.jm.caijing.play;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dw.jm.caijing.R;
import com.pili.pldroid.player.IMediaController;
import com.app.api._ViewInject;
import com.z.api.database.User;
import com.z.api.view.BaseLayout;

import java.util.Locale;

public class MediaController extends BaseLayout implements View.OnClickListener, IMediaController {

    /**
     * Static, so it is shared by every instance; setAnchorView(null) sets it to 0, and a timeout
     * of 0 means show schedules no hide.
     */
    private static int defaultTimeout = 5000;

    private IMediaController.MediaPlayerControl playerControl;
    private View anchorView;
    private boolean showing;
    /**
     * Last duration read in updateProgress; the seek listener uses it to turn bar progress into
     * milliseconds.
     */
    private long duration;
    /**
     * True while the user drags the bar; it pauses the progress loop and makes updateProgress
     * return 0.
     */
    private boolean seeking;
    /**
     * When true, seeks happen during the drag with a 200 ms delay; when false, a single seek
     * happens on release.
     */
    private boolean instantSeeking = true;
    /**
     * When true, setupSeekBar and setEnabled keep the progress bar disabled.
     */
    private boolean live = false;

    private AudioManager audioManager;
    /**
     * VIP level checked before a drag may move to 3000 ms or later.
     */
    private int power;

    @_ViewInject(R.id.vmc_time_current)
    private TextView currentTimeView;
    @_ViewInject(R.id.vmc_time_end)
    private TextView endTimeView;
    @_ViewInject(R.id.vmc_progress)
    private ProgressBar progressBar;
    @_ViewInject(R.id.vmc_play)
    private ImageView playButton;
    @_ViewInject(R.id.vmc_full)
    private ImageView fullScreenButton;

    // message 1 hides the controller, message 2 refreshes the progress
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    MediaController.this.hide();
                    break;
                case 2:
                    // The loop reschedules itself only while the controller is showing and no drag
                    // is under way, so hide or a drag ends it.
                    long pos = MediaController.this.updateProgress();
                    if (!MediaController.this.seeking && MediaController.this.showing) {
                        msg = this.obtainMessage(2);
                        // The delay lands the next refresh on a whole second: at position 12340 ms
                        // it waits 660 ms, so the refresh runs at 13000.
                        this.sendMessageDelayed(msg, 1000L - pos % 1000L);
                        MediaController.this.updatePlayIcon();
                    }
            }

        }
    };

    /**
     * Latest delayed seek; each drag change cancels the previous one before posting a new one.
     */
    private Runnable pendingSeek;

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (fromUser) {
                // Progress is in thousandths of the duration: with a duration of 600000 ms,
                // progress 250 gives a target of 150000 ms.
                final long target = MediaController.this.duration * (long) progress / 1000L;
                // Below the VIP level, a target of 3000 ms or later neither seeks nor updates the
                // time label, though the thumb still moves.
                if (!User.getCurrentUser().hasVipLevel(power) && target >= 3000) {
                    return;
                }
                String time = MediaController.formatTime(target);
                if (instantSeeking) {
                    // Cancelling the earlier runnable means a run of changes within 200 ms seeks
                    // only to the last position.
                    handler.removeCallbacks(pendingSeek);
                    pendingSeek = new Runnable() {
                        @Override
                        public void run() {
                            playerControl.seekTo(target);
                        }
                    };
                    handler.postDelayed(pendingSeek, 200);
                }
                if (currentTimeView != null) {
                    currentTimeView.setText(time);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            MediaController.this.seeking = true;
            // A one-hour timeout keeps the controller up during the drag, and removing message 2
            // stops the loop from moving the thumb back.
            MediaController.this.show(3600000);
            MediaController.this.handler.removeMessages(2);
            if (instantSeeking) {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            if (!MediaController.this.instantSeeking) {
                MediaController.this.playerControl.seekTo(MediaController.this.duration * (long) bar.getProgress() / 1000L);
            }
            // Restores the normal hide timer, unmutes audio in both modes, and restarts the
            // progress loop one second later.
            MediaController.this.show(MediaController.defaultTimeout);
            MediaController.this.handler.removeMessages(2);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            MediaController.this.seeking = false;
            MediaController.this.handler.sendEmptyMessageDelayed(2, 1000L);
        }
    };
    private OnShownListener shownListener;
    private OnHiddenListener hiddenListener;
    private ControlClickListener controlListener;
    private OnSpeedAdjustListener speedListener;

    public MediaController(Context context) {
        super(context);
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Splits milliseconds into hours, minutes and seconds: 3725000 ms gives 3725 s, which is 1 h,
     * 2 min, 5 s. The three-value format is chosen only when hours is above 0.
     */
    private static String formatTime(long ms) {
        int seconds = (int)(ms / 1000L);
        int minutesRemndr = seconds % 60;
        int minutes = seconds / 60 % 60;
        int hours = seconds / 3600;
        return hours > 0?String.format(Locale.US, "", new Object[]{Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(minutesRemndr)}):String.format(Locale.US, "", new Object[]{Integer.valueOf(minutes), Integer.valueOf(minutesRemndr)});
    }

    /**
     * Sets max to 1000 so progress is in thousandths, matching the conversions in seekListener and
     * updateProgress; the change listener is attached only when the bar is a SeekBar.
     */
    private void setupSeekBar() {
        playButton.requestFocus();

        if (progressBar instanceof SeekBar) {
            SeekBar seeker = (SeekBar) progressBar;
            seeker.setOnSeekBarChangeListener(seekListener);
            seeker.setThumbOffset(1);
        }

        progressBar.setMax(1000);
        progressBar.setEnabled(!live);
    }

    /**
     * Disables the play button when the player reports it cannot pause; an
     * IncompatibleClassChangeError from the call is caught and only printed.
     */
    private void updatePauseState() {
        try {
            if (playButton != null && !playerControl.canPause()) {
                playButton.setEnabled(false);
            }
        } catch (IncompatibleClassChangeError e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the current position in ms, or 0 when no player is set or a drag is under way.
     */
    private long updateProgress() {
        if (playerControl != null && !seeking) {
            long position = playerControl.getCurrentPosition();
            long duration = playerControl.getDuration();
            if (progressBar != null) {
                // Skipping a duration of 0 or less avoids dividing by zero; the time labels are
                // still updated.
                if (duration > 0) {
                    progressBar.setProgress((int) (1000L * position / duration));
                }

                // Buffer percent below 100 is raised by one, then scaled to thousandths: 49
                // becomes 50, which sets 500.
                int percent = playerControl.getBufferPercentage();
                if (percent < 100) {
                    ++percent;
                }

                progressBar.setSecondaryProgress(10 * percent);
            }

            this.duration = duration;
            if (endTimeView != null) {
                endTimeView.setText(formatTime(this.duration));
            }

            if (currentTimeView != null) {
                currentTimeView.setText(formatTime(position));
            }
            return position;
        } else {
            return 0;
        }
    }

    private void updatePlayIcon() {
        if (playButton != null) {
            // The play_stop image shows while playing and play_start while paused.
            if (playerControl.isPlaying()) {
                playButton.setImageResource(R.mipmap.play_stop);
            } else {
                playButton.setImageResource(R.mipmap.play_start);
            }
        }
    }

    private void togglePlayback() {
        if (playerControl.isPlaying()) {
            playerControl.pause();
        } else {
            playerControl.start();
        }
        updatePlayIcon();
    }

    @Override
    protected void initViews() {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        setupSeekBar();
        setOnClickListeners(this, R.id.vmc_full, R.id.vmc_play);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean handled;
        // Only the first press, with repeat count 0, of headset hook, play/pause or space toggles
        // playback. Stop only pauses. Back and menu hide the controller and consume the key. Any
        // other key extends the timeout and is passed on.
        if (event.getRepeatCount() == 0 && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE)) {
            this.togglePlayback();
            this.show(defaultTimeout);
            if (playButton != null) {
                playButton.requestFocus();
            }

            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            if (playerControl.isPlaying()) {
                playerControl.pause();
                updatePlayIcon();
            }

            handled = true;
        } else if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_MENU) {
            this.show(defaultTimeout);
            handled = super.dispatchKeyEvent(event);
        } else {
            this.hide();
            handled = true;
        }
        return handled;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_media_controller;
    }

    /**
     * Does nothing unless the controller is showing; otherwise it stops the progress loop, sets
     * GONE, clears showing and then notifies the hidden listener.
     */
    public void hide() {
        if (showing) {
            if (anchorView != null) {
            }

            try {
                handler.removeMessages(2);
                this.setVisibility(GONE);
            } catch (IllegalArgumentException e) {
                Log.d("PLMediaController", "MediaController already removed");
            }

            showing = false;

            if (hiddenListener != null) {
                hiddenListener.onHidden();
            }
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * For the play button, a control listener returning true consumes the click before the speed
     * listener and the toggle run.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vmc_play:
                if (controlListener != null) {
                    if (controlListener.onPlayClick(v)) {
                        return;
                    }
                }

                if (speedListener != null) {
                    speedListener.onSpeedAdjust();
                }
                togglePlayback();
                show(defaultTimeout);
                break;
            case R.id.vmc_full:
                if (controlListener != null) {
                    controlListener.onFullScreenClick(v);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Every touch restarts the hide timer and is consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        show(defaultTimeout);
        return true;
    }

    public boolean onTrackballEvent(MotionEvent ev) {
        show(defaultTimeout);
        return false;
    }

    /**
     * A null anchor sets the shared defaultTimeout to 0, so later default shows never auto-hide in
     * any instance.
     */
    public void setAnchorView(View view) {
        anchorView = view;
        if (anchorView == null) {
            defaultTimeout = 0;
        }
        setupSeekBar();
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (playButton != null) {
            playButton.setEnabled(enabled);
        }

        if (progressBar != null && !live) {
            progressBar.setEnabled(enabled);
        }

        updatePauseState();
        super.setEnabled(enabled);
    }

    /**
     * The full-screen button is hidden while in full screen and shown otherwise.
     */
    public void setFullScreenState(boolean isFullScreen) {
        if (isFullScreen) {
            fullScreenButton.setVisibility(GONE);
        } else {
            fullScreenButton.setVisibility(VISIBLE);
        }
    }

    public void setInstantSeeking(boolean seek) {
        instantSeeking = seek;
    }

    /**
     * Only visibility changes here; the live field used by setupSeekBar and setEnabled keeps its
     * value.
     */
    public void setLiveEnabled(boolean enabled) {
        if (enabled) {
            progressBar.setVisibility(INVISIBLE);
            endTimeView.setVisibility(INVISIBLE);
        } else {
            progressBar.setVisibility(VISIBLE);
            endTimeView.setVisibility(VISIBLE);
        }

    }

    /**
     * The player must be set before show, toggles or key handling, since updatePlayIcon and
     * togglePlayback call it without a null check.
     */
    public void setMediaPlayer(IMediaController.MediaPlayerControl player) {
        playerControl = player;
        updatePlayIcon();
    }

    public void setOnClickSpeedAdjustListener(MediaController.OnSpeedAdjustListener listener) {
        speedListener = listener;
    }

    /**
     * Wraps the given listener so that its full-screen result also sets the full-screen button's
     * visibility; with a null listener both methods return false.
     */
    public void setOnControlClickListener(MediaController.ControlClickListener listener) {
        this.controlListener = new ControlClickListener() {
            @Override
            public boolean onFullScreenClick(View v) {
                boolean isFullScreen = false;
                if (listener != null) {
                    isFullScreen = listener.onFullScreenClick(v);
                    MediaController.this.setFullScreenState(isFullScreen);
                }
                return isFullScreen;
            }

            @Override
            public boolean onPlayClick(View v) {
                return listener != null && listener.onPlayClick(v);
            }
        };
    }

    public void setOnHiddenListener(MediaController.OnHiddenListener l) {
        hiddenListener = l;
    }

    public void setOnShownListener(OnShownListener l) {
        shownListener = l;
    }

    /**
     * Sets the VIP level checked by the seek listener.
     */
    public void setPower(int power) {
        this.power = power;
    }

    /**
     * Set by the first no-argument show call.
     */
    boolean firstShowDone = false;
    // the first call is skipped, later calls show the controller
    public void show() {
        if (firstShowDone) {
            show(defaultTimeout);
        } else {
            firstShowDone = true;
        }
    }

    /**
     * Only a call made while hidden makes the controller visible and notifies the shown listener.
     * Every call updates the icon, starts a progress refresh and, for a nonzero timeout, replaces
     * the pending hide. A timeout of 0 schedules no new hide and leaves any earlier one in place.
     */
    public void show(int timeout) {
        if (!showing) {
            if (anchorView != null && anchorView.getWindowToken() != null) {
                anchorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }

            if (playButton != null) {
                playButton.requestFocus();
            }

            updatePauseState();

            setVisibility(VISIBLE);
            showing = true;

            if (shownListener != null) {
                shownListener.onShown();
            }
        }
        updatePlayIcon();
        handler.sendEmptyMessage(2);
        if (timeout != 0) {
            handler.removeMessages(1);
            handler.sendMessageDelayed(handler.obtainMessage(1), timeout);
        }
    }

    public interface OnSpeedAdjustListener {
        void onSpeedAdjust();
    }

    /**
     * onPlayClick returning true consumes the play click, and onFullScreenClick returns the new
     * full-screen state.
     */
    public interface ControlClickListener {
        boolean onFullScreenClick(View view);

        boolean onPlayClick(View view);
    }

    public interface OnHiddenListener {
        void onHidden();
    }

    public interface OnShownListener {
        void onShown();
    }
}
