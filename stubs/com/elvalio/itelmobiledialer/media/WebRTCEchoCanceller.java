// Stand-in for the app's native WebRTC echo canceller, which no served package replaces. It takes
// the far-end audio and does nothing with it.
package com.elvalio.itelmobiledialer.media;

import android.media.AudioManager;

public class WebRTCEchoCanceller {
    private static WebRTCEchoCanceller instance;

    public static synchronized WebRTCEchoCanceller getInstance(AudioManager audioManager) {
        if (instance == null)
            instance = new WebRTCEchoCanceller();
        return instance;
    }

    /** Far-end samples, in blocks of 80. */
    public void feedPlayerDataPJ(short[] samples, int blocks) {
    }

    public void resetEchoCancellerPJ() {
    }

    private WebRTCEchoCanceller() {
    }
}
