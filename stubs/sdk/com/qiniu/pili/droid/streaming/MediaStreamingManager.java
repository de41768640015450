/*
 * Stand-in for PLDroidMediaStreaming's MediaStreamingManager (the SDK is served by no registry).
 * The camera, the encoders and the RTMP push are a device and a server this stand-in does not
 * drive: it sizes the preview frame to the camera's ratio, keeps the preview surface black, and
 * reports its states to the listener on the main thread: PREPARING then READY on resume,
 * STREAMING on startStreaming with a publish url, CAMERA_SWITCHED on a switch, SHUTDOWN when a
 * stream stops on pause. Nothing is captured or sent.
 */
package com.qiniu.pili.droid.streaming;

import android.content.Context;
import android.content.res.Configuration;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MediaStreamingManager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final AspectFrameLayout frame;
    private final GLSurfaceView preview;
    private CameraStreamingSetting setting;
    private StreamingProfile profile;
    private StreamingStateChangedListener listener;
    // null while the camera is closed
    private StreamingState state;

    public MediaStreamingManager(Context context, AspectFrameLayout frame, GLSurfaceView preview, AVCodecType codecType) {
        this.context = context;
        this.frame = frame;
        this.preview = preview;
        preview.setEGLContextClientVersion(2);
        preview.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                GLES20.glClearColor(0, 0, 0, 1);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                GLES20.glViewport(0, 0, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
        });
    }

    public synchronized void prepare(CameraStreamingSetting setting, StreamingProfile profile) {
        this.setting = setting;
        this.profile = profile;
        // The camera's picture is landscape; a portrait screen shows it upright.
        double ratio = setting.getCameraPrvSizeRatio().ratio;
        boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        frame.setAspectRatio(portrait ? 1 / ratio : ratio);
    }

    public synchronized void setStreamingStateListener(StreamingStateChangedListener listener) {
        this.listener = listener;
    }

    public synchronized void resume() {
        if (setting != null && state == null) {
            preview.onResume();
            state = StreamingState.READY;
            report(StreamingState.PREPARING, null);
            report(StreamingState.READY, null);
        }
    }

    public synchronized void pause() {
        if (state != null) {
            if (state == StreamingState.STREAMING) {
                report(StreamingState.SHUTDOWN, null);
            }
            preview.onPause();
            state = null;
        }
    }

    public synchronized void destroy() {
        pause();
        listener = null;
        setting = null;
        handler.removeCallbacksAndMessages(null);
    }

    // Starts the push when the camera is ready and a publish url is set.
    public synchronized boolean startStreaming() {
        if (state != StreamingState.READY || profile.getPublishUrl() == null) {
            return false;
        }
        state = StreamingState.STREAMING;
        report(StreamingState.STREAMING, null);
        return true;
    }

    public synchronized boolean switchCamera(CameraStreamingSetting.CAMERA_FACING_ID id) {
        if (state == null) {
            return false;
        }
        setting.setCameraFacingId(id);
        report(StreamingState.CAMERA_SWITCHED, id.ordinal());
        return true;
    }

    private void report(final StreamingState reported, final Object extra) {
        final StreamingStateChangedListener target = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onStateChanged(reported, extra);
                }
            }
        });
    }
}
