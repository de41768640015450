/*
 * Stand-in for PLDroidPlayer 2.0.x's PLMediaPlayer (the SDK is served by no registry), with its
 * listener shapes. It fetches the url over HTTP on a background thread, reads the duration and the
 * picture size from an MP4's 'moov' box, and plays on a clock on the main looper, reporting what
 * the SDK reports: rendering start, a frame info every 100 ms with the position, buffering,
 * completion at the duration, errors. It decodes and outputs no picture or sound (no renderer is
 * rebuilt here). A source without a duration (a live stream) plays until it is stopped.
 */
package com.pili.pldroid.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;

public class PLMediaPlayer {

    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    public static final int MEDIA_INFO_CONNECTED = 200;
    public static final int MEDIA_INFO_METADATA = 340;
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int MEDIA_INFO_VIDEO_FRAME_RENDERING = 10004;

    private static final int ERROR_CODE_INVALID_URI = -1;
    private static final int ERROR_CODE_IO_ERROR = -5;
    private static final int ERROR_CODE_PREPARE_TIMEOUT = -2001;

    private static final int FRAME_INTERVAL = 100;

    private static final int LOADER_CONNECTED = 0;
    private static final int LOADER_PREPARED = 1;
    private static final int LOADER_BUFFERED = 2;
    private static final int LOADER_DONE = 3;
    private static final int LOADER_FAILED = 4;

    public interface OnPreparedListener {
        void onPrepared(PLMediaPlayer mp);
    }

    public interface OnInfoListener {
        boolean onInfo(PLMediaPlayer mp, int what, int extra);
    }

    public interface OnErrorListener {
        boolean onError(PLMediaPlayer mp, int errorCode);
    }

    public interface OnCompletionListener {
        void onCompletion(PLMediaPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(PLMediaPlayer mp, int percent);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(PLMediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(PLMediaPlayer mp, int width, int height);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int timeout;
    private final HashMap<String, String> metadata = new HashMap<>();
    private String path;
    private Loader loader;
    private long length = -1;
    private int bufferPercent;
    private boolean loaded;
    private boolean prepared;
    private boolean startOnPrepared;
    private boolean playing;
    private boolean stalled;
    private boolean rendered;
    private long openTime;
    private long duration;
    // The position at clockStart; the clock runs from there while playing.
    private long position;
    private long clockStart;
    private int speedNum = 1;
    private int speedDen = 1;

    private OnPreparedListener preparedListener;
    private OnInfoListener infoListener;
    private OnErrorListener errorListener;
    private OnCompletionListener completionListener;
    private OnBufferingUpdateListener bufferingUpdateListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnVideoSizeChangedListener videoSizeChangedListener;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            long now = getCurrentPosition();
            if (duration > 0 && now >= duration) {
                position = duration;
                playing = false;
                if (completionListener != null) {
                    completionListener.onCompletion(PLMediaPlayer.this);
                }
                return;
            }
            // The clock waits while the position is past what has arrived.
            boolean waiting = now > playable();
            if (waiting != stalled) {
                position = now;
                clockStart = SystemClock.uptimeMillis();
                stalled = waiting;
                info(waiting ? MEDIA_INFO_BUFFERING_START : MEDIA_INFO_BUFFERING_END, 0);
            }
            if (!stalled) {
                if (!rendered) {
                    rendered = true;
                    info(MEDIA_INFO_VIDEO_RENDERING_START, (int) (SystemClock.uptimeMillis() - openTime));
                }
                info(MEDIA_INFO_VIDEO_FRAME_RENDERING, (int) now);
            }
            if (playing) {
                handler.postDelayed(this, FRAME_INTERVAL);
            }
        }
    };

    private final Runnable seekDone = new Runnable() {
        @Override
        public void run() {
            if (seekCompleteListener != null) {
                seekCompleteListener.onSeekComplete(PLMediaPlayer.this);
            }
        }
    };

    public PLMediaPlayer(AVOptions options) {
        timeout = options.getInteger(AVOptions.KEY_PREPARE_TIMEOUT, 10000);
    }

    public void setDataSource(String path) {
        this.path = path;
    }

    public void prepareAsync() {
        openTime = SystemClock.uptimeMillis();
        loader = new Loader(path);
        loader.start();
    }

    public void start() {
        if (!prepared) {
            startOnPrepared = true;
            return;
        }
        if (playing) {
            return;
        }
        if (duration > 0 && position >= duration) {
            position = 0;
        }
        playing = true;
        stalled = false;
        clockStart = SystemClock.uptimeMillis();
        handler.post(frame);
    }

    public void pause() {
        startOnPrepared = false;
        if (playing) {
            position = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(frame);
        }
    }

    public void stop() {
        pause();
        position = 0;
    }

    public void release() {
        pause();
        handler.removeCallbacksAndMessages(null);
        if (loader != null) {
            loader.cancelled = true;
            loader = null;
        }
    }

    public void seekTo(long ms) {
        position = duration > 0 ? Math.min(ms, duration) : ms;
        clockStart = SystemClock.uptimeMillis();
        handler.post(seekDone);
    }

    /**
     * The speed is a ratio: its numerator in the high 16 bits, its denominator in the low 16 bits
     * (0x10001 = 1/1).
     */
    public void setPlaySpeed(int speed) {
        position = getCurrentPosition();
        clockStart = SystemClock.uptimeMillis();
        speedNum = speed >>> 16;
        speedDen = speed & 0xffff;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getCurrentPosition() {
        if (!playing || stalled) {
            return position;
        }
        long now = position + (SystemClock.uptimeMillis() - clockStart) * speedNum / speedDen;
        return duration > 0 ? Math.min(now, duration) : now;
    }

    public long getDuration() {
        return duration;
    }

    public int getBufferPercentage() {
        return bufferPercent;
    }

    public HashMap<String, String> getMetadata() {
        return metadata;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        videoSizeChangedListener = listener;
    }

    // How far the clock may run: the share of the duration that has arrived, all of it once the
    // whole source is in or when its length is unknown.
    private long playable() {
        return loaded || length <= 0 ? Long.MAX_VALUE : duration * bufferPercent / 100;
    }

    private void info(int what, int extra) {
        if (infoListener != null) {
            infoListener.onInfo(this, what, extra);
        }
    }

    // Runs on the main looper; reports of a loader that was replaced or released are dropped.
    private void onLoaderEvent(Loader source, int event, int value) {
        if (source != loader) {
            return;
        }
        switch (event) {
            case LOADER_CONNECTED:
                length = source.total;
                info(MEDIA_INFO_CONNECTED, 0);
                break;
            case LOADER_PREPARED:
                prepared = true;
                duration = source.mp4Duration;
                if (source.brand != null) {
                    metadata.put("major_brand", source.brand);
                }
                if (preparedListener != null) {
                    preparedListener.onPrepared(this);
                }
                if (source.width > 0 && videoSizeChangedListener != null) {
                    videoSizeChangedListener.onVideoSizeChanged(this, source.width, source.height);
                }
                info(MEDIA_INFO_METADATA, 0);
                if (startOnPrepared) {
                    start();
                }
                break;
            case LOADER_BUFFERED:
                bufferPercent = value;
                if (bufferingUpdateListener != null) {
                    bufferingUpdateListener.onBufferingUpdate(this, value);
                }
                break;
            case LOADER_DONE:
                loaded = true;
                break;
            case LOADER_FAILED:
                loader = null;
                pause();
                if (errorListener != null) {
                    errorListener.onError(this, value);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the source: reads the MP4 header up to the end of 'moov', reports the player
     * prepared, then reads on to the end (or, for a live stream, until released) for the buffering
     * percentage.
     */
    private class Loader extends Thread {

        private final String url;
        private volatile boolean cancelled;
        private long total = -1;
        private long read;
        private int percent = -1;
        private long mp4Duration;
        private int width;
        private int height;
        private String brand;

        Loader(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            try {
                // Only sources that java.net.URL can open are fetched here, so an rtmp url, which
                // the SDK plays, fails at once with ERROR_CODE_INVALID_URI.
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code);
                }
                total = connection.getContentLengthLong();
                deliver(LOADER_CONNECTED, 0);
                DataInputStream in = new DataInputStream(new Counter(connection.getInputStream()));
                readHeader(in);
                deliver(LOADER_PREPARED, 0);
                byte[] buffer = new byte[8192];
                while (!cancelled && in.read(buffer) >= 0) {
                }
                deliver(LOADER_DONE, 0);
            } catch (IOException e) {
                deliver(LOADER_FAILED, e instanceof SocketTimeoutException ? ERROR_CODE_PREPARE_TIMEOUT
                        : e instanceof MalformedURLException ? ERROR_CODE_INVALID_URI : ERROR_CODE_IO_ERROR);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * Walks the MP4 boxes to the end of 'moov' (its 'trak' boxes included): 'ftyp' gives the
         * brand, 'mvhd' the duration (timescale units), the first 'tkhd' with a picture its size.
         * A source that does not start with 'ftyp' is no MP4 and has no duration.
         */
        private void readHeader(DataInputStream in) throws IOException {
            long moovEnd = -1;
            try {
                while (!cancelled && (moovEnd < 0 || read < moovEnd)) {
                    long start = read;
                    long size = in.readInt() & 0xffffffffL;
                    String type = readType(in);
                    // A source that is not MP4, such as an HLS playlist that the SDK would play
                    // with its real duration, stops the header walk here, so it keeps duration 0
                    // and plays like a live stream until stopped.
                    if (start == 0 && !type.equals("ftyp")) {
                        return;
                    }
                    if (size == 1) {
                        size = in.readLong();
                    } else if (size == 0) {
                        size = Long.MAX_VALUE - start;
                    }
                    if (type.equals("moov")) {
                        moovEnd = start + size;
                    } else if (!type.equals("trak")) {
                        if (type.equals("ftyp")) {
                            brand = readType(in);
                        } else if (type.equals("mvhd")) {
                            int version = in.readInt() >>> 24;
                            skip(in, version == 1 ? 16 : 8);
                            long timescale = in.readInt() & 0xffffffffL;
                            long units = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                            mp4Duration = units * 1000 / timescale;
                        } else if (type.equals("tkhd") && width == 0) {
                            int version = in.readInt() >>> 24;
                            skip(in, (version == 1 ? 32 : 20) + 52);
                            width = in.readInt() >> 16;
                            height = in.readInt() >> 16;
                        }
                        skip(in, start + size - read);
                    }
                }
            } catch (EOFException e) {
                // The source ends inside the header: what was read stands.
            }
        }

        private String readType(DataInputStream in) throws IOException {
            byte[] type = new byte[4];
            in.readFully(type);
            return new String(type, "ISO-8859-1");
        }

        private void skip(DataInputStream in, long count) throws IOException {
            byte[] buffer = new byte[8192];
            while (count > 0 && !cancelled) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                if (n < 0) {
                    throw new EOFException();
                }
                count -= n;
            }
        }

        private void deliver(final int event, final int value) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onLoaderEvent(Loader.this, event, value);
                }
            });
        }

        // Counts the bytes read and reports each new whole percent of a known length.
        private class Counter extends FilterInputStream {

            Counter(InputStream in) {
                super(in);
            }

            @Override
            public int read() throws IOException {
                int b = super.read();
                if (b >= 0) {
                    count(1);
                }
                return b;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int n = super.read(b, off, len);
                if (n > 0) {
                    count(n);
                }
                return n;
            }

            private void count(int n) {
                read += n;
                if (total > 0 && read * 100 / total != percent) {
                    percent = (int) (read * 100 / total);
                    deliver(LOADER_BUFFERED, percent);
                }
            }
        }
    }
}
