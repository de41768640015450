/*
 * Stand-in for PLDroidPlayer 2.0.x's PLVideoTextureView (the SDK is served by no registry): plays a
 * url through a PLMediaPlayer, shows the buffering indicator while it loads or waits for data,
 * hides the cover view at the first frame, hands itself to the media controller and toggles it on
 * touch. No picture is decoded, so the view shows its black background.
 */
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLMediaPlayer;

import java.util.HashMap;

public class PLVideoTextureView extends FrameLayout implements IMediaController.MediaPlayerControl {

    private static final String TAG = "PLVideoTextureView";

    private final Events events = new Events();
    private PLMediaPlayer player;
    private AVOptions options = new AVOptions();
    private View bufferingIndicator;
    private View coverView;
    private IMediaController mediaController;
    private boolean debugLogging;
    private boolean screenOnWhilePlaying;
    private boolean prepared;
    private int playSpeed = 0x10001;

    private PLMediaPlayer.OnInfoListener infoListener;
    private PLMediaPlayer.OnErrorListener errorListener;
    private PLMediaPlayer.OnCompletionListener completionListener;
    private PLMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    private PLMediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private PLMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setBufferingIndicator(View view) {
        bufferingIndicator = view;
    }

    public void setCoverView(View view) {
        coverView = view;
    }

    // Used from the next setVideoPath on.
    public void setAVOptions(AVOptions options) {
        this.options = options;
    }

    public void setDebugLoggingEnabled(boolean enabled) {
        debugLogging = enabled;
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        screenOnWhilePlaying = screenOn;
    }

    public void setMediaController(IMediaController controller) {
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        controller.setMediaPlayer(this);
        controller.setAnchorView(this);
        controller.setEnabled(prepared);
    }

    public void setOnInfoListener(PLMediaPlayer.OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnErrorListener(PLMediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnCompletionListener(PLMediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnBufferingUpdateListener(PLMediaPlayer.OnBufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(PLMediaPlayer.OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(PLMediaPlayer.OnVideoSizeChangedListener listener) {
        videoSizeChangedListener = listener;
    }

    public void setPlaySpeed(int speed) {
        playSpeed = speed;
        if (player != null) {
            player.setPlaySpeed(speed);
        }
    }

    /**
     * Drops the current source and opens this one; start() plays it once it is prepared.
     */
    public void setVideoPath(String path) {
        if (player != null) {
            player.release();
        }
        prepared = false;
        player = new PLMediaPlayer(options);
        player.setOnPreparedListener(events);
        player.setOnInfoListener(events);
        player.setOnErrorListener(events);
        player.setOnCompletionListener(events);
        player.setOnBufferingUpdateListener(events);
        player.setOnSeekCompleteListener(events);
        player.setOnVideoSizeChangedListener(events);
        player.setPlaySpeed(playSpeed);
        player.setDataSource(path);
        player.prepareAsync();
        show(bufferingIndicator, true);
        show(coverView, true);
        if (mediaController != null) {
            mediaController.setEnabled(false);
        }
        log("open " + path);
    }

    @Override
    public void start() {
        if (player != null) {
            player.start();
            setKeepScreenOn(screenOnWhilePlaying);
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.pause();
        }
        setKeepScreenOn(false);
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void stopPlayback() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        show(bufferingIndicator, false);
        setKeepScreenOn(false);
    }

    public HashMap<String, String> getMetadata() {
        return player.getMetadata();
    }

    @Override
    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(long position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    @Override
    public int getBufferPercentage() {
        return player != null ? player.getBufferPercentage() : 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    // A touch on the video shows the controller, or hides it when it shows.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (prepared && mediaController != null) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
        }
        return false;
    }

    private static void show(View view, boolean shown) {
        if (view != null) {
            view.setVisibility(shown ? VISIBLE : GONE);
        }
    }

    private void log(String message) {
        if (debugLogging) {
            Log.d(TAG, message);
        }
    }

    private class Events implements PLMediaPlayer.OnPreparedListener, PLMediaPlayer.OnInfoListener,
            PLMediaPlayer.OnErrorListener, PLMediaPlayer.OnCompletionListener,
            PLMediaPlayer.OnBufferingUpdateListener, PLMediaPlayer.OnSeekCompleteListener,
            PLMediaPlayer.OnVideoSizeChangedListener {

        @Override
        public void onPrepared(PLMediaPlayer mp) {
            prepared = true;
            show(bufferingIndicator, false);
            if (mediaController != null) {
                mediaController.setEnabled(true);
                mediaController.show();
            }
            log("prepared, duration " + mp.getDuration() + " ms");
        }

        @Override
        public boolean onInfo(PLMediaPlayer mp, int what, int extra) {
            if (what == PLMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                show(coverView, false);
            } else if (what == PLMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                show(bufferingIndicator, true);
            } else if (what == PLMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                show(bufferingIndicator, false);
            }
            return infoListener != null && infoListener.onInfo(mp, what, extra);
        }

        @Override
        public boolean onError(PLMediaPlayer mp, int errorCode) {
            show(bufferingIndicator, false);
            setKeepScreenOn(false);
            log("error " + errorCode);
            return errorListener != null && errorListener.onError(mp, errorCode);
        }

        @Override
        public void onCompletion(PLMediaPlayer mp) {
            setKeepScreenOn(false);
            if (mediaController != null) {
                mediaController.hide();
            }
            if (completionListener != null) {
                completionListener.onCompletion(mp);
            }
        }

        @Override
        public void onBufferingUpdate(PLMediaPlayer mp, int percent) {
            if (bufferingUpdateListener != null) {
                bufferingUpdateListener.onBufferingUpdate(mp, percent);
            }
        }

        @Override
        public void onSeekComplete(PLMediaPlayer mp) {
            if (seekCompleteListener != null) {
                seekCompleteListener.onSeekComplete(mp);
            }
        }

        @Override
        public void onVideoSizeChanged(PLMediaPlayer mp, int width, int height) {
            if (videoSizeChangedListener != null) {
                videoSizeChangedListener.onVideoSizeChanged(mp, width, height);
            }
        }
    }
}
