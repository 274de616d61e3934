/*
 * Keeps ContactCache's three number-keyed maps of names, lookup keys and photo URIs filled from
 * the phone's contacts, and signals when each refill ends. onCreate registers a contacts observer
 * and posts a ReloadTask on a main-looper handler. That task, any later contact change, and a
 * start command carrying "RELOAD_CONTACT_DATA" each lead to loadContacts, which clears and refills
 * the maps and then posts a ContactLoadedNotifier 100 ms later. The observer has no handler, so
 * its onChange runs on whichever thread delivers the change, not through the main handler.
 */
package com.elvalio.itelmobiledialer.service;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;

import com.elvalio.itelmobiledialer.util.AppConfig;

import dialer.core.data.cache.ContactCache;

public class CommonDataLoaderService extends Service {

    public static final int loaderId = 0;

    /**
     * Static entry point for ReloadTask and the observer, since loadContacts is private.
     */
    public static void reload(CommonDataLoaderService service) {
        service.loadContacts();
    }

    /**
     * Created in onCreate; the posts in onStartCommand and loadContacts rely on onCreate having
     * run first, which the service lifecycle ensures.
     */
    Handler handler;

    private final ContentObserver contactObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            // Errors from a reload are printed and dropped so they do not escape the change
            // callback.
            try {
                super.onChange(selfChange);
                reload(CommonDataLoaderService.this);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(getMainLooper());
        // Descendant URIs count too, so a change to any single contact triggers a reload.
        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true,
                contactObserver);

        try {

            // Posted rather than run here, so onCreate returns before the first load begins.
            handler.post(new ReloadTask(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadContacts()

    {
        try {

            // The maps are emptied before the query. Until the loop ends, readers see partial
            // data, and a load that throws leaves the maps empty or partial.
            ContactCache.photoUris.clear();
            ContactCache.lookupKeys.clear();
            ContactCache.names.clear();

            String[] projection = {ContactsContract.CommonDataKinds.Phone
                    ._ID,   ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone
                    .NUMBER, ContactsContract.CommonDataKinds.Phone.STARRED, ContactsContract.CommonDataKinds.Phone
                    .LOOKUP_KEY, ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone
                    .PHOTO_URI};
            Uri contactsUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

            Cursor cursor = getContentResolver().query(contactsUri, projection, ContactsContract.CommonDataKinds
                    .Phone.HAS_PHONE_NUMBER + "=1", null, null);
            String lookup,  name,  number, photoUri;

            if (cursor != null && cursor.moveToFirst()) {
                do {

                    number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                    lookup = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
                    photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));

                    if (number == null || number.isEmpty())
                        continue;

                    ContactCache.photoUris.put(number, photoUri);
                    ContactCache.lookupKeys.put(number, lookup);
                    ContactCache.names.put(number, name);


                    // Digits-only key. For "(012) 345-6789" this stores "0123456789", the next
                    // block "+0123456789" and the "00" block "000123456789", besides the raw
                    // string above. Equal keys from later rows overwrite earlier ones.
                    ContactCache.photoUris.put(number.replaceAll("\\D", ""), photoUri);
                    ContactCache.lookupKeys.put(number.replaceAll("\\D", ""), lookup);
                    ContactCache.names.put(number.replaceAll("\\D", ""), name);


                    ContactCache.photoUris.put("+"+number.replaceAll("\\D", ""), photoUri);
                    ContactCache.lookupKeys.put("+"+number.replaceAll("\\D", ""), lookup);
                    ContactCache.names.put("+"+number.replaceAll("\\D", ""), name);

                    String prefixedNumber = "00" + number;

                    ContactCache.photoUris.put(prefixedNumber.replaceAll("\\D", ""), photoUri);
                    ContactCache.lookupKeys.put(prefixedNumber.replaceAll("\\D", ""), lookup);
                    ContactCache.names.put(prefixedNumber.replaceAll("\\D", ""), name);

                    try {
                        // AppConfig.formatNumber gives one more digits-only key. A null or empty
                        // result, or an exception, skips only this key, because the other keys are
                        // already stored.
                        String formattedNumber = AppConfig.formatNumber(number);
                        if (formattedNumber == null || formattedNumber.isEmpty()) {
                            continue;
                        }

                        ContactCache.photoUris.put(formattedNumber.replaceAll("\\D", ""), photoUri);
                        ContactCache.lookupKeys.put(formattedNumber.replaceAll("\\D", ""), lookup);
                        ContactCache.names.put(formattedNumber.replaceAll("\\D", ""), name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }

            // Reached only when the whole load succeeded; on any failure the catch below skips the
            // broadcast.
            handler.postDelayed(new ContactLoadedNotifier(this), 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(contactObserver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Only the key's presence counts, not its value. The reload is posted so it runs on the
        // main thread. A null intent, as in a sticky restart, does nothing.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey
                ("RELOAD_CONTACT_DATA")) {
            handler.post(this::loadContacts);
        }

        return START_STICKY;
    }
}
