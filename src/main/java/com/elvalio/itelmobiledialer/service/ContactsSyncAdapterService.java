/*
 * Performs contacts syncs for the app's account: each number from CallLogDatabase's getSyncNumbers
 * gets one raw contact owned by that account, keyed by the number in SYNC1. onBind lazily builds
 * one static SyncAdapter and returns its binder. The system calls the adapter's onPerformSync,
 * which runs syncContacts on the service instance that created the adapter. A number that already
 * has a matching raw contact is left as is. A missing one is inserted with a name, a mobile phone
 * row and two app-defined data rows; nothing is updated or deleted.
 */
package com.elvalio.itelmobiledialer.service;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.elvalio.itelmobiledialer.util.ContactNameResolver;

import data.local.db.store.CallLogDatabase;

import java.util.ArrayList;

public class ContactsSyncAdapterService extends Service {

    private static SyncAdapter syncAdapter = null;

    /**
     * For each number, the display name comes from ContactNameResolver, and a query on account
     * name, account type and SYNC1 decides whether to insert. The numbers are read through this
     * service, while queries and inserts use the passed context.
     */
    public void syncContacts(Context context, Account account) {
        Log.i("ContactsSyncAdapterService", "ContatsSyncAdapterSerice performSync");
        int rawContactId;

        for (String contactNumber : CallLogDatabase.getInstance(this).getSyncNumbers()) {

            final String accountName = account.name;
            final String accountType = account.type;

            String contactName = ContactNameResolver.getContactName(context, contactNumber);

            Log.i("ContactEngine", "Searching Contact: Name: " + contactName + " Number: " + contactNumber);
            Cursor cursor = context.getContentResolver().query(RawContacts.CONTENT_URI,
                    new String[]{RawContacts._ID,
                            RawContacts.ACCOUNT_NAME,
                            RawContacts.ACCOUNT_TYPE,
                            RawContacts.CONTACT_ID,
                            RawContacts.SYNC1,
                    },
                    RawContacts.ACCOUNT_NAME + "= ? and " + RawContacts.ACCOUNT_TYPE + "= ? and " + RawContacts.SYNC1 + "= ?",
                    new String[]{accountName, accountType, contactNumber},
                    null);
            // Reset for each number so a match from the previous number does not carry over. The
            // loop leaves the CONTACT_ID of the last matching row, but only whether any row
            // matched is used.
            rawContactId = -1;

            if (cursor != null && cursor.moveToFirst()) {
                do {

                    rawContactId = cursor.getInt(cursor.getColumnIndex(RawContacts.CONTACT_ID));

                } while (cursor.moveToNext());
            }

            if (rawContactId != -1) {
                Log.i("ContactEngine", "Contact Already exists!! RawContactID: " + rawContactId);
            } else {
                Log.i("ContactEngine", "Contact not found!! inserting new contact");
                Log.i("ContactEngine", "Adding contact: " + contactName);

                // The first operation creates the raw contact. Each data row points to it with a
                // back reference to result 0, which supplies the new raw contact id when the batch
                // is applied.
                ArrayList<ContentProviderOperation> batch = new ArrayList<>();
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newInsert(ContactsContract.RawContacts.CONTENT_URI);
                builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accountName);
                builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType);
                // The query above matches on the number as stored here, so the next sync finds
                // this raw contact and skips it.
                builder.withValue(ContactsContract.RawContacts.SYNC1, contactNumber);
                batch.add(builder.build());

                // Name
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0);
                builder.withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                builder.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contactName);
                batch.add(builder.build());

                // Preferred phone
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
                builder.withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                // The phone row gets the number with "+" in front ("123" is stored as "+123"),
                // while SYNC1 and the custom rows keep it bare.
                builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, "+" + contactNumber);
                builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                batch.add(builder.build());

                // Free Call
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
                // App-defined MIME type rows: DATA1 holds the number, DATA2 a label and DATA3 a
                // text with the number in brackets.
                builder.withValue(ContactsContract.Data.MIMETYPE,
                        "vnd.android.cursor.item/com.elvalio.itelmobiledialer.mimetype_call");
                builder.withValue(ContactsContract.Data.DATA1, contactNumber);
                builder.withValue(ContactsContract.Data.DATA2, "Free Call");
                builder.withValue(ContactsContract.Data.DATA3, "Free Call (" + contactNumber + ")");
                batch.add(builder.build());

                // Free IM
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
                builder.withValue(ContactsContract.Data.MIMETYPE,
                        "vnd.android.cursor.item/com.elvalio.itelmobiledialer.mimetype_im");
                builder.withValue(ContactsContract.Data.DATA1, contactNumber);
                builder.withValue(ContactsContract.Data.DATA2, "iTel IM");
                builder.withValue(ContactsContract.Data.DATA3, "IM (" + contactNumber + ")");
                batch.add(builder.build());

                // A failed batch is printed and skipped; no contact is added for that number in
                // this sync, and the loop moves on.
                try {
                    context.getContentResolver().applyBatch(
                            ContactsContract.AUTHORITY, batch);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Runs after both branches.
            if (cursor != null)
                cursor.close();
        }

    }

    public ContactsSyncAdapterService() {
        super();
        Log.i("ContactsSyncAdapterService", "ContactsSyncAdapterService constructor");
    }

    /**
     * An inner class, so each adapter holds the service that created it and calls syncContacts on
     * it.
     */
    public class SyncAdapter extends AbstractThreadedSyncAdapter {

        private Context context;

        public SyncAdapter(Context context,
                           boolean autoInitialize) {
            // With autoInitialize true, AbstractThreadedSyncAdapter handles initialization
            // requests itself by marking the account syncable when its state is unknown.
            super(context, autoInitialize);
            Log.i("ContactsSyncAdapterService", "Sync adapter created");
            this.context = context;
        }

        @Override
        public void onPerformSync(Account account, Bundle extras,
                                  String authority, ContentProviderClient provider, SyncResult syncResult) {

            Log.i("ContactsSyncAdapterService", "Sync adapter called");
            syncContacts(context, account);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("ContactsSyncAdapterService", "ContatsSyncAdapterSerice onBind function");
        Log.i("ContactsSyncAdapterService", "ContatsSyncAdapterSerice getSyncAdapter");
        // Built once per process and reused by later binds, even from a new service instance, so
        // syncs keep running on the first instance.
        if (syncAdapter == null) {
            syncAdapter = new SyncAdapter(this, true);
        }
        return syncAdapter.getSyncAdapterBinder();
    }
}
