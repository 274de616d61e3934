package com.elvalio.itelmobiledialer.dialer;

/**
 * Runnable to start loading the contact list.
 * 
 * @see {@link InviteFriendsActivity}
 */
class LoaderStartRunnable implements Runnable {
	final InviteFriendsActivity.ContactsLoaderCallbacks callbacks;

	LoaderStartRunnable(InviteFriendsActivity.ContactsLoaderCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	@Override
	public void run() {
		// Starts loader id 0 with no arguments, using the same callbacks object for both calls.
		c.m.a.a.c(callbacks).f(0, null, callbacks);
	}
}
