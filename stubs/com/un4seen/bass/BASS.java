/*
 * Stand-in for the BASS audio library (un4seen), a native library that no registry here serves.
 * Only the members that the app calls are here. There is no sound device, so the output is a
 * stand-in: a playing channel's position runs by android.os.SystemClock.uptimeMillis(). Files are
 * read for real through javax.sound.sampled (WAV by the JDK, MP3 by mp3spi), decoded to 16 bits.
 */
package com.un4seen.bass;

import android.os.SystemClock;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

public class BASS {
    public static final int BASS_OK = 0;
    public static final int BASS_ERROR_FILEOPEN = 2;
    public static final int BASS_ERROR_HANDLE = 5;
    public static final int BASS_ERROR_INIT = 8;
    public static final int BASS_ERROR_ALREADY = 14;
    public static final int BASS_ERROR_ILLPARAM = 20;
    public static final int BASS_ERROR_FILEFORM = 41;

    public static final int BASS_ACTIVE_STOPPED = 0;
    public static final int BASS_ACTIVE_PLAYING = 1;
    public static final int BASS_ACTIVE_PAUSED = 3;

    public static final int BASS_POS_BYTE = 0;

    /** A stream: a decoded file, or a channel made over another one by BASS_FX. */
    static class Channel {
        int handle;
        long length;
        int bytesPerSecond;
        int blockAlign;
        Channel source;
        boolean freeSource;
        boolean tempo;
        Map<Integer, Float> attributes = new HashMap<Integer, Float>();
        int state = BASS_ACTIVE_STOPPED;
        long position;
        long since;

        float rateRatio() {
            Float t = attributes.get(BASS_FX.BASS_ATTRIB_TEMPO);
            return tempo && t != null ? 1 + t / 100 : 1;
        }
    }

    static final Map<Integer, Channel> channels = new HashMap<Integer, Channel>();
    private static int nextHandle = 1;
    private static int error = BASS_OK;
    private static boolean initialized;
    private static boolean started;
    private static float volume = 1;

    static boolean ok() {
        error = BASS_OK;
        return true;
    }

    static boolean fail(int code) {
        error = code;
        return false;
    }

    /** The channel of a handle, brought up to the output's clock; null, with BASS_ERROR_HANDLE, if none. */
    static Channel channel(int handle) {
        Channel c = channels.get(handle);
        if (c == null) {
            fail(BASS_ERROR_HANDLE);
            return null;
        }
        long now = SystemClock.uptimeMillis();
        if (c.state == BASS_ACTIVE_PLAYING && started) {
            long bytes = (long) ((now - c.since) * (double) c.bytesPerSecond * c.rateRatio() / 1000);
            c.position = Math.min(c.length, c.position + bytes / c.blockAlign * c.blockAlign);
            if (c.position == c.length) {
                c.state = BASS_ACTIVE_STOPPED;
            }
        }
        c.since = now;
        ok();
        return c;
    }

    static int add(Channel c) {
        c.handle = nextHandle++;
        channels.put(c.handle, c);
        c.since = SystemClock.uptimeMillis();
        ok();
        return c.handle;
    }

    /**
     * Device, frequency and flags are ignored here, and no output device opens, unlike BASS.
     */
    public static boolean BASS_Init(int device, int freq, int flags) {
        if (initialized) {
            return fail(BASS_ERROR_ALREADY);
        }
        initialized = started = true;
        return ok();
    }

    public static int BASS_ErrorGetCode() {
        return error;
    }

    /** Brings every channel up to the clock, then starts or stops the output. */
    static boolean output(boolean start) {
        if (!initialized) {
            return fail(BASS_ERROR_INIT);
        }
        for (int handle : channels.keySet()) {
            channel(handle);
        }
        started = start;
        return ok();
    }

    public static boolean BASS_Start() {
        return output(true);
    }

    public static boolean BASS_Pause() {
        return output(false);
    }

    public static boolean BASS_Stop() {
        // Real BASS_Stop also stops the channels playing on the output. Here it only halts the
        // output, as BASS_Pause does, so channels keep their state and move on after BASS_Start.
        return output(false);
    }

    public static boolean BASS_SetVolume(float value) {
        if (value < 0 || value > 1) {
            return fail(BASS_ERROR_ILLPARAM);
        }
        volume = value;
        return ok();
    }

    public static float BASS_GetVolume() {
        ok();
        return volume;
    }

    /**
     * Offset, length and flags are ignored, unlike BASS. The file is only measured, as 16-bit
     * samples, and nothing is decoded.
     */
    public static int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
        if (!initialized) {
            fail(BASS_ERROR_INIT);
            return 0;
        }
        File f = new File(file);
        if (!f.canRead()) {
            fail(BASS_ERROR_FILEOPEN);
            return 0;
        }
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(f);
            float rate = format.getFormat().getSampleRate();
            int chans = format.getFormat().getChannels();
            long frames = format.getFrameLength();
            if (frames < 0) {
                frames = (long) ((Long) format.properties().get("duration") * (double) rate / 1000000);
            }
            Channel c = new Channel();
            c.blockAlign = chans * 2;
            c.length = frames * c.blockAlign;
            c.bytesPerSecond = (int) rate * c.blockAlign;
            return add(c);
        } catch (Exception e) {
            fail(BASS_ERROR_FILEFORM);
            return 0;
        }
    }

    /** Tracker modules are not supported here. */
    public static int BASS_MusicLoad(String file, long offset, long length, int flags, int freq) {
        fail(BASS_ERROR_FILEFORM);
        return 0;
    }

    public static boolean BASS_StreamFree(int handle) {
        Channel c = channels.remove(handle);
        if (c == null) {
            return fail(BASS_ERROR_HANDLE);
        }
        while (c.freeSource && c.source != null) {
            c = c.source;
            channels.values().remove(c);
        }
        return ok();
    }

    public static boolean BASS_ChannelPlay(int handle, boolean restart) {
        Channel c = channel(handle);
        if (c == null) {
            return false;
        }
        if (restart) {
            c.position = 0;
        }
        c.state = BASS_ACTIVE_PLAYING;
        return ok();
    }

    public static boolean BASS_ChannelPause(int handle) {
        Channel c = channel(handle);
        if (c == null) {
            return false;
        }
        c.state = BASS_ACTIVE_PAUSED;
        return ok();
    }

    public static int BASS_ChannelIsActive(int handle) {
        Channel c = channel(handle);
        return c == null ? BASS_ACTIVE_STOPPED : c.state;
    }

    public static boolean BASS_ChannelSetAttribute(int handle, int attrib, float value) {
        Channel c = channel(handle);
        if (c == null) {
            return false;
        }
        c.attributes.put(attrib, value);
        return true;
    }

    public static long BASS_ChannelGetLength(int handle, int mode) {
        Channel c = channel(handle);
        return c == null ? -1 : c.length;
    }

    public static long BASS_ChannelGetPosition(int handle, int mode) {
        Channel c = channel(handle);
        return c == null ? -1 : c.position;
    }

    public static boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
        Channel c = channel(handle);
        if (c == null) {
            return false;
        }
        // Real BASS rejects a position past the end with an error. This stub clamps it into
        // 0..length and reports success.
        c.position = Math.max(0, Math.min(c.length, pos));
        return true;
    }

    public static long BASS_ChannelSeconds2Bytes(int handle, double pos) {
        Channel c = channel(handle);
        return c == null ? -1 : (long) (pos * c.bytesPerSecond) / c.blockAlign * c.blockAlign;
    }

    public static double BASS_ChannelBytes2Seconds(int handle, long pos) {
        Channel c = channel(handle);
        return c == null ? -1 : (double) pos / c.bytesPerSecond;
    }
}
