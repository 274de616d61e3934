package com.elvalio.itelmobiledialer.protocol.domain;

/**
 * Background lookup of the operator's domain, started by ConnectivityListener on some networks.
 * What it looks up comes with the SIP work, so for now it does nothing.
 */
public class DomainLookupTask implements Runnable {

    @Override
    public void run() {
    }
}
