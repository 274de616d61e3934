/*
 * Resolves a picked contact uri to one phone number, querying the contacts provider a second time
 * when the uri names a whole contact instead of a phone row. The helper holds no state, so one
 * shared instance serves every caller.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Reads the phone number behind a picked contact.
 */
public class ContactNumberHelper {
    private static final ContactNumberHelper instance = new ContactNumberHelper();

    public static ContactNumberHelper getInstance() {
        return instance;
    }

    /**
     * The uri is either a phone row, whose number is returned, or a contact, whose first phone
     * number is returned. Null when there is none.
     */
    public String getNumber(Context context, Uri uri) {
        String number = null;
        // A null projection asks for every column, so whether the number column is present below
        // tells a phone row from a contact row.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int numberColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                if (numberColumn != -1) {
                    number = cursor.getString(numberColumn);
                } else {
                    // A contact row has no number column, so its _ID leads to a second query.
                    number = getFirstNumber(context, cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID)));
                }
            }
            cursor.close();
        }
        return number;
    }

    private String getFirstNumber(Context context, long contactId) {
        String number = null;
        // No sort order is given, so the first number is whichever one the provider returns first.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[]{String.valueOf(contactId)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                number = cursor.getString(0);
            }
            cursor.close();
        }
        return number;
    }
}
