package com.elvalio.itelmobiledialer.media;

/**
 * Holds the flag that keeps MediaDataPlayer from touching the audio mode and playing frames. The
 * name repeats dialer.MorePageItemClickListenerA, an unrelated class; the two are kept apart by
 * package.
 */
public final class AudioSuppression {
    public static boolean suppressAudio;

    private AudioSuppression() {
    }
}
