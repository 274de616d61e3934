package com.elvalio.itelmobiledialer.util;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays the dial-pad key tones on the DTMF stream.
 */
public class TonePlayer {
    /** Tone for each key index: 0-9 are the digits, 10 is '*' and 11 is '#'. */
    private static final int[] TONES = {
            ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2,
            ToneGenerator.TONE_DTMF_3, ToneGenerator.TONE_DTMF_4, ToneGenerator.TONE_DTMF_5,
            ToneGenerator.TONE_DTMF_6, ToneGenerator.TONE_DTMF_7, ToneGenerator.TONE_DTMF_8,
            ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_S, ToneGenerator.TONE_DTMF_P
    };

    /**
     * Volume 80 on ToneGenerator's 0-100 scale. Each player holds its own generator.
     */
    private final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);

    public void playTone(int key) {
        // Each tone lasts 150 ms, and a new one cuts off the previous one. A key outside 0-11
        // throws ArrayIndexOutOfBoundsException.
        toneGenerator.startTone(TONES[key], 150);
    }
}
