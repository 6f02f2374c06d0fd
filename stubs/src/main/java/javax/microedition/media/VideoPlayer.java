/*
 * STAND-IN for the phone's video decoder: the MMAPI Player a handset gives for "video/..."
 * content (MicroEmulator plays audio only). It reads all the data it is given, decodes nothing
 * and draws nothing; it keeps the Player life cycle and a media time that runs with the clock for
 * the length of the data: the "dur=<seconds>" of the content server stand-in's segment header
 * ("MZSEG ... dur=60 ..."), else the duration in an ISO/3GPP "mvhd" box, else the data's size
 * at 64 kbit/s. It fires the standard PlayerListener events (started, stopped, endOfMedia,
 * volumeChanged, closed) on its own event thread, and has a VideoControl that draws nothing and
 * a VolumeControl. Made by the Manager stand-in beside it. Never in the MIDlet jar.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Spacer;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import org.microemu.MIDletBridge;

final class VideoPlayer implements Player {

    /** Bytes per second assumed when the data tells no duration (64 kbit/s). */
    private static final long BYTES_PER_SECOND = 8000;

    private final String contentType;
    private final long duration;
    private final List<PlayerListener> listeners = new ArrayList<PlayerListener>();
    private final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();
    private final Video video = new Video();
    private final Volume volume = new Volume();
    private int state = UNREALIZED;
    private int loops = 1;
    private int loopsLeft = 1;
    /** media time in microseconds at startedAt (or now, when not started) */
    private long mediaTime;
    private long startedAt;
    /** set when the end of media was posted: start plays from the beginning again */
    private boolean atEnd;
    private Thread clock;

    VideoPlayer(InputStream stream, String type) throws IOException {
        contentType = type;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = stream.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        duration = durationOf(out.toByteArray());
        Thread dispatcher = new Thread("VideoPlayer events") {
            public void run() {
                dispatch();
            }
        };
        dispatcher.setDaemon(true);
        dispatcher.start();
    }

    /** Microseconds of media in the data. */
    static long durationOf(byte[] data) {
        String head = new String(data, 0, Math.min(data.length, 256), StandardCharsets.ISO_8859_1);
        int at = head.indexOf(" dur=");
        if (head.startsWith("MZSEG") && at > 0) {
            int end = at + 5;
            while (end < head.length() && Character.isDigit(head.charAt(end))) {
                end++;
            }
            if (end > at + 5) {
                return Long.parseLong(head.substring(at + 5, end)) * 1000000L;
            }
        }
        for (int i = 4; i + 32 <= data.length; i++) {
            if (data[i] == 'm' && data[i + 1] == 'v' && data[i + 2] == 'h' && data[i + 3] == 'd') {
                int v = data[i + 4];
                int p = i + 8 + (v == 1 ? 16 : 8);
                long scale = readInt(data, p, 4);
                long units = readInt(data, p + 4, v == 1 ? 8 : 4);
                if (scale > 0) {
                    return units * 1000000L / scale;
                }
            }
        }
        return data.length * 1000000L / BYTES_PER_SECOND;
    }

    private static long readInt(byte[] data, int at, int size) {
        long value = 0;
        for (int i = 0; i < size && at + i < data.length; i++) {
            value = (value << 8) | (data[at + i] & 0xFF);
        }
        return value;
    }

    public synchronized void realize() throws MediaException {
        checkOpen();
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state == STARTED) {
            return;
        }
        if (atEnd) {
            mediaTime = 0;
            atEnd = false;
        }
        loopsLeft = loops;
        state = STARTED;
        startedAt = System.currentTimeMillis();
        clock = new Thread("VideoPlayer clock") {
            public void run() {
                tick(this);
            }
        };
        clock.setDaemon(true);
        clock.start();
        post(PlayerListener.STARTED, Long.valueOf(mediaTime));
    }

    public synchronized void stop() throws MediaException {
        checkOpen();
        if (state == STARTED) {
            mediaTime = now();
            state = PREFETCHED;
            clock = null;
            post(PlayerListener.STOPPED, Long.valueOf(mediaTime));
        }
    }

    public synchronized void deallocate() {
        checkOpen();
        if (state == STARTED) {
            try {
                stop();
            } catch (MediaException e) {
                // not reached: the player is open
            }
        }
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        if (state == CLOSED) {
            return;
        }
        state = CLOSED;
        clock = null;
        MIDletBridge.removeMediaPlayer(this);
        post(PlayerListener.CLOSED, null);
    }

    public synchronized long setMediaTime(long now) throws MediaException {
        checkOpen();
        if (state == UNREALIZED) {
            throw new IllegalStateException("Player is unrealized");
        }
        mediaTime = Math.max(0, Math.min(now, duration));
        startedAt = System.currentTimeMillis();
        atEnd = false;
        return mediaTime;
    }

    public synchronized long getMediaTime() {
        checkOpen();
        return now();
    }

    public synchronized int getState() {
        return state;
    }

    public long getDuration() {
        checkOpen();
        return duration;
    }

    public String getContentType() {
        checkOpen();
        return contentType;
    }

    public synchronized void setLoopCount(int count) {
        checkOpen();
        if (count == 0) {
            throw new IllegalArgumentException("loop count 0");
        }
        if (state == STARTED) {
            throw new IllegalStateException("Player is started");
        }
        loops = count;
    }

    public void addPlayerListener(PlayerListener listener) {
        checkOpen();
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removePlayerListener(PlayerListener listener) {
        checkOpen();
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public Control[] getControls() {
        checkRealized();
        return new Control[] {video, volume};
    }

    public Control getControl(String type) {
        checkRealized();
        if (type.equals("VideoControl") || type.equals("GUIControl") || type.equals("javax.microedition.media.control.VideoControl")
                || type.equals("javax.microedition.media.control.GUIControl")) {
            return video;
        }
        if (type.equals("VolumeControl") || type.equals("javax.microedition.media.control.VolumeControl")) {
            return volume;
        }
        return null;
    }

    /** Media time now, in microseconds. */
    private long now() {
        if (state != STARTED) {
            return mediaTime;
        }
        return Math.min(duration, mediaTime + (System.currentTimeMillis() - startedAt) * 1000L);
    }

    /** The clock thread of one start: ends the media (or loops) when the time is up. */
    private void tick(Thread self) {
        while (true) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (this) {
                if (clock != self || state != STARTED) {
                    return;
                }
                if (now() >= duration) {
                    post(PlayerListener.END_OF_MEDIA, Long.valueOf(duration));
                    if (loopsLeft == -1 || --loopsLeft > 0) {
                        mediaTime = 0;
                        startedAt = System.currentTimeMillis();
                    } else {
                        mediaTime = duration;
                        atEnd = true;
                        state = PREFETCHED;
                        clock = null;
                        return;
                    }
                }
            }
        }
    }

    private void post(String event, Object data) {
        events.add(new Object[] {event, data});
    }

    private void dispatch() {
        while (true) {
            Object[] e;
            try {
                e = events.take();
            } catch (InterruptedException ex) {
                return;
            }
            List<PlayerListener> copy;
            synchronized (listeners) {
                copy = new ArrayList<PlayerListener>(listeners);
            }
            for (PlayerListener l : copy) {
                try {
                    l.playerUpdate(this, (String) e[0], e[1]);
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }
            }
            if (e[0] == PlayerListener.CLOSED) {
                return;
            }
        }
    }

    private void checkOpen() {
        if (state == CLOSED) {
            throw new IllegalStateException("Player is closed");
        }
    }

    private void checkRealized() {
        checkOpen();
        if (state == UNREALIZED) {
            throw new IllegalStateException("Player is unrealized");
        }
    }

    /** Keeps the display settings; draws nothing. */
    private final class Video implements VideoControl {
        private boolean initialized;
        private int x;
        private int y;
        private int width = 176;
        private int height = 144;
        private boolean visible;
        private boolean fullScreen;

        public Object initDisplayMode(int mode, Object arg) {
            if (initialized) {
                throw new IllegalStateException("display mode already set");
            }
            if (mode == USE_DIRECT_VIDEO) {
                if (!(arg instanceof Canvas)) {
                    throw new IllegalArgumentException("USE_DIRECT_VIDEO needs a Canvas");
                }
                initialized = true;
                return null;
            }
            if (mode == USE_GUI_PRIMITIVE) {
                initialized = true;
                return new Spacer(width, height);
            }
            throw new IllegalArgumentException("display mode " + mode);
        }

        public void setDisplayLocation(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public int getDisplayX() {
            return x;
        }

        public int getDisplayY() {
            return y;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public void setDisplaySize(int width, int height) throws MediaException {
            if (width < 1 || height < 1) {
                throw new IllegalArgumentException("display size " + width + "x" + height);
            }
            this.width = width;
            this.height = height;
        }

        public void setDisplayFullScreen(boolean fullScreenMode) throws MediaException {
            fullScreen = fullScreenMode;
        }

        /**
         * This stub gives a fixed 176 by 144 here whatever the data holds, where a phone's
         * VideoControl reports the size of the video it decoded.
         */
        public int getSourceWidth() {
            return 176;
        }

        public int getSourceHeight() {
            return 144;
        }

        public int getDisplayWidth() {
            return width;
        }

        public int getDisplayHeight() {
            return height;
        }

        public byte[] getSnapshot(String imageType) throws MediaException {
            throw new MediaException("snapshots are not supported by the video stand-in");
        }
    }

    private final class Volume implements VolumeControl {
        private int level = 100;
        private boolean muted;

        public void setMute(boolean mute) {
            if (mute != muted) {
                muted = mute;
                post(PlayerListener.VOLUME_CHANGED, this);
            }
        }

        public boolean isMuted() {
            return muted;
        }

        public int setLevel(int newLevel) {
            newLevel = Math.max(0, Math.min(100, newLevel));
            if (newLevel != level) {
                level = newLevel;
                post(PlayerListener.VOLUME_CHANGED, this);
            }
            return level;
        }

        public int getLevel() {
            return level;
        }
    }
}
