package com.elvalio.itelmobiledialer.media;

/**
 * Holds the flag that keeps MediaDataPlayer from touching the audio mode and playing frames.
 */
public final class AudioSuppression {
    /**
     * One static flag shared by all callers. It is false until something sets it.
     */
    public static boolean suppressAudio;

    private AudioSuppression() {
    }
}
