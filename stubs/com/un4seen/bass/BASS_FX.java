/*
 * Stand-in for BASS_FX, the tempo and reverse add-on of the BASS audio library (un4seen), which
 * no registry here serves. Only the members that the app calls are here; see BASS.java.
 */
package com.un4seen.bass;

public class BASS_FX {
    public static final int BASS_FX_FREESOURCE = 0x10000;
    public static final int BASS_ATTRIB_TEMPO = 0x10000;

    /** A new stream over the channel: same length and rate, its own position and attributes. */
    static int create(int chan, int flags, boolean tempo) {
        BASS.Channel source = BASS.channel(chan);
        if (source == null) {
            return 0;
        }
        BASS.Channel c = new BASS.Channel();
        c.length = source.length;
        c.bytesPerSecond = source.bytesPerSecond;
        c.blockAlign = source.blockAlign;
        c.source = source;
        c.freeSource = (flags & BASS_FX_FREESOURCE) != 0;
        c.tempo = tempo;
        return BASS.add(c);
    }

    /**
     * This stub ignores dec_block; in BASS_FX it sets how many seconds are decoded per block when
     * playing in reverse.
     */
    public static int BASS_FX_ReverseCreate(int chan, float dec_block, int flags) {
        return create(chan, flags, false);
    }

    public static int BASS_FX_TempoCreate(int chan, int flags) {
        return create(chan, flags, true);
    }

    public static int BASS_FX_TempoGetSource(int chan) {
        BASS.Channel c = BASS.channel(chan);
        if (c == null || !c.tempo) {
            BASS.fail(BASS.BASS_ERROR_HANDLE);
            return 0;
        }
        return c.source.handle;
    }

    public static float BASS_FX_TempoGetRateRatio(int chan) {
        BASS.Channel c = BASS.channel(chan);
        if (c == null || !c.tempo) {
            BASS.fail(BASS.BASS_ERROR_HANDLE);
            return 0;
        }
        return c.rateRatio();
    }
}
