/*
 * Broadcasts "CONTACT_LOADED_INTENT_FILTER" with TYPE_CONTACT_INFO_LOADED_SIGNAL set to true
 * through LocalBroadcastManager, so only receivers in this app's process hear that a contact load
 * finished.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class ContactLoadedNotifier implements Runnable {
    public final CommonDataLoaderService service;

    public ContactLoadedNotifier(CommonDataLoaderService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        Intent i = new Intent("CONTACT_LOADED_INTENT_FILTER");
        i.putExtra("TYPE_CONTACT_INFO_LOADED_SIGNAL", true);
        LocalBroadcastManager.getInstance(service).sendBroadcast(i);
    }
}
