// Stand-in for the app's native G.729 codec library, which no served package replaces. It decodes
// every frame to silence of the right length.
package com.elvalio.itelmobiledialer.media;

public class AudioInterface {
    private static AudioInterface instance;

    public static synchronized AudioInterface getInstance() {
        if (instance == null)
            instance = new AudioInterface();
        return instance;
    }

    /**
     * Decodes len bytes of G.729 (10 bytes, or a 2-byte SID frame, per 10 ms frame of 80 samples)
     * into out from sample frameIndex * 80, and returns the number of samples written.
     */
    public int decode(byte[] in, int offset, int len, short[] out, int frameIndex) {
        int samples = (len + 9) / 10 * 80;
        int from = frameIndex * 80;
        int to = Math.min(out.length, from + samples);
        for (int i = from; i < to; i++)
            out[i] = 0;
        return Math.max(0, to - from);
    }

    private AudioInterface() {
    }
}
