package com.elvalio.itelmobiledialer.protocol.domain;

/**
 * Background lookup of the operator's domain, started by ConnectivityListener on some networks.
 * Nothing in the app reads what it would find, so it does nothing.
 */
public class DomainLookupTask implements Runnable {

    @Override
    public void run() {
    }
}
