// Stand-in for the app's native G.729 codec library, which no served package replaces. It keeps the
// frame's shape (80 samples in 10 bytes, 2-byte silence frames) but not its sound: each byte is the
// high byte of every eighth sample.
package com.elvalio.itelmobiledialer.media;

public class AudioInterface {
    private static AudioInterface instance;

    public static synchronized AudioInterface getInstance() {
        if (instance == null)
            instance = new AudioInterface();
        return instance;
    }

    /** Encodes the 80 samples from in[offset] into 10 bytes at out[outOffset]. */
    public void encode(short[] in, int offset, byte[] out, int outOffset) {
        for (int i = 0; i < 10; i++)
            out[outOffset + i] = (byte) (in[offset + i * 8] >> 8);
    }

    /**
     * Decodes len bytes (10 per 10 ms frame of 80 samples, 2 for a silence frame) into out from
     * sample frameIndex * 80, and returns the number of samples written.
     */
    public int decode(byte[] in, int offset, int len, short[] out, int frameIndex) {
        int samples = (len + 9) / 10 * 80;
        int from = frameIndex * 80;
        int to = Math.min(out.length, from + samples);
        for (int i = from; i < to; i++)
            out[i] = len < 10 ? 0 : (short) (in[offset + (i - from) / 8 % len] << 8);
        return Math.max(0, to - from);
    }

    private AudioInterface() {
    }
}
