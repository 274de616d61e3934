/*
 * Loads the photo of the contact on the current call into the call screen's contact image view,
 * with R.drawable.person passed as the fallback image.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.net.Uri;

import com.elvalio.itelmobiledialer.util.ContactNameResolver;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

import dialer.core.data.cache.ContactCache;

public final class LoadContactImageTask implements Runnable {

    public final CallFrameGUIActivity activity;

    @Override
    public final void run() {
        Uri contactUri = ContactNameResolver.lookupContactUri(activity, activity.phoneNumber);
        String contactUriStr = contactUri != null ? contactUri.toString() : null;
        // Prefers the contact URI looked up by phone number. When the lookup returns null, it
        // falls back to the photo URI cached for that number in ContactCache.photoUris.
        ContactNameResolver.loadContactImage(activity, contactUriStr == null ? ContactCache.photoUris.get(activity.phoneNumber) : contactUriStr, activity.contactImage, R.drawable.person);
    }

    public LoadContactImageTask(CallFrameGUIActivity activity) {
        this.activity = activity;
    }
}
