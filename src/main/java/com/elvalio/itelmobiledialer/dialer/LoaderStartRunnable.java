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
		// Restarts loader id 0 with no arguments on the activity that owns the callbacks.
		androidx.loader.app.LoaderManager.getInstance(callbacks.activity).restartLoader(0, null, callbacks);
	}
}
