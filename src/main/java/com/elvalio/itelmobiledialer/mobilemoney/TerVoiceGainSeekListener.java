package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * One country of the mobile-money country list. The name is a decompiler leftover that collides
 * with dialer.TerVoiceGainSeekListener, an unrelated class.
 */
public class TerVoiceGainSeekListener {
    public final int id;
    public final String name;

    TerVoiceGainSeekListener(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
