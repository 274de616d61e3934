package com.elvalio.itelmobiledialer.dialer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stands in for the phone's contacts provider: contacts with one number each, as the user saved them. */
public class PhoneContacts extends ContentProvider {
    private final List<Object[]> contacts = new ArrayList<>();

    static void add(long id, String name, String number) {
        PhoneContacts phone = (PhoneContacts) ShadowContentResolver.getProvider(ContactsContract.AUTHORITY_URI);
        if (phone == null) phone = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        phone.contacts.add(new Object[]{id, name, number});
    }

    /** Contacts (_id, display_name) or, for the phones' table, the numbers (of the contact ids asked for, if any). */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        boolean phones = uri.getPath().startsWith("/data/phones");
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] contact : contacts) {
            if (phones && selectionArgs != null && !Arrays.asList(selectionArgs).contains(contact[0].toString())) continue;
            Object[] row = new Object[projection.length];
            for (int i = 0; i < row.length; i++) {
                row[i] = projection[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? contact[2]
                        : projection[i].equals(ContactsContract.Contacts.DISPLAY_NAME) ? contact[1] : contact[0];
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
