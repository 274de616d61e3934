/*
 * Looks up every phone row stored for the contact id, and only when at least one number is found
 * builds an AlertDialog titled with the name, its icon read from the photo URI when there is one.
 * Picking an entry sends a local broadcast on the dial pad's action, and Cancel closes the dialog
 * with nothing sent.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * A tap on a contact row offers to call the contact: a dialog with the contact's name and photo
 * lists its numbers, and the chosen one is handed to the dial pad as "startcall".
 */
public final class CallContactClickListener implements View.OnClickListener {

    public final ContactsFragment.ContactsAdapter adapter;
    public final String name;
    public final long contactId;
    public final String photoUri;

    public CallContactClickListener(ContactsFragment.ContactsAdapter adapter, String name, long contactId, String photoUri) {
        this.adapter = adapter;
        this.name = name;
        this.contactId = contactId;
        this.photoUri = photoUri;
    }

    @Override
    public final void onClick(View v) {
        final Context context = v.getContext();
        final ArrayList<String> numbers = new ArrayList<String>();
        // The projection holds only NUMBER, so column 0 of each row is a number; a contact with
        // three numbers gives three rows, in the order the provider returns them.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[]{String.valueOf(contactId)}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                numbers.add(cursor.getString(0));
            }
            cursor.close();
        }
        // A null cursor or a contact without numbers ends here, so the tap does nothing visible.
        if (numbers.isEmpty()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(name);
        // Without a photo URI, or when opening it throws an IOException, the dialog just has no
        // icon.
        if (photoUri != null) {
            try {
                InputStream in = context.getContentResolver().openInputStream(Uri.parse(photoUri));
                builder.setIcon(Drawable.createFromStream(in, photoUri));
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // which is the position in the list shown, matching numbers because the array is built
        // from that list in the same order.
        builder.setItems(numbers.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the digits are sent, as the dial pad expects.
                Intent intent = new Intent("com.elvalio.dialer.dialpad_intent_filter");
                // For example "+1 (555) 010-2000" becomes "15550102000", so the plus sign goes
                // too.
                intent.putExtra("startcall", numbers.get(which).replaceAll("\\D", ""));
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }
}
