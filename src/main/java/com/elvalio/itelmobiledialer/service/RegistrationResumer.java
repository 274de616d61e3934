/*
 * On each network change, resets the SIP provider's failure count and reloads saved STUN info for
 * the new network when its file exists. In state 103 it also applies the service's signalling
 * solution. It then resumes registration with the timer set to 60.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.Context;
import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunInfoLoader;
import com.elvalio.itelmobiledialer.signalling.solution.SignallingSolutionHelper;

public final class RegistrationResumer implements NetworkMonitor.Listener {
    public final DialerService.NetworkReceiver receiver;

    public RegistrationResumer(DialerService.NetworkReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onNetworkChanged(int connectionState) {
        int networkId;
        Context context;
        String fileName;

        SIPProvider provider = receiver.service.sipProvider;
        if (provider != null) {
            provider.failureCount = 0;
            networkId = NetworkMonitor.getNetworkId(connectionState);
            context = receiver.service;
            // For operator code "X", network id 2 gives "STUN_INFO_X_2", and id 0 gives
            // "STUN_INFO_X" with no suffix.
            fileName = (new StringBuilder()).append("STUN_INFO_").append(receiver.service.getOperatorCode()).append(networkId == 0?"":"_" + networkId).toString();
            // The file is looked up in the app's private files directory; without it, or without a
            // loader, no STUN info is loaded.
            if(context.getFileStreamPath(fileName).exists()) {
                StunInfoLoader stunInfoLoader = receiver.service.sipProvider.stunInfoLoader;
                if (stunInfoLoader != null) {
                    stunInfoLoader.load(NetworkMonitor.getNetworkId(connectionState));
                }
            }

            if (DialerService.connectionState == 103) {
                SignallingSolutionHelper.apply(receiver.service.getSignallingSolution());
            }
        }

        DialerService service = receiver.service;
        // Checked separately from the block above, so registration resumes only while the service
        // has a provider.
        if (service.sipProvider != null) {
            Log.w("DialerService", "resuming registration");
            service.sipProvider.resumeRegistration();
            service.sipProvider.setRegistrationTimer(60);
        }

    }
}
