package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;

/**
 * Loads the operator's settings (SIPProvider.getStunInfo()) for the operator code in preferences
 * "MobileDialer"/"op_code", kept in the private file STUN_INFO_<op>[_<networkId>].
 */
public class StunInfoLoader {
    private final Context context;

    public StunInfoLoader(Context context) {
        this.context = context;
    }

    /**
     * Reloads the settings saved for this network. The file's format comes with the provisioning
     * work, so nothing is read yet.
     */
    public void load(int networkId) {
    }
}
