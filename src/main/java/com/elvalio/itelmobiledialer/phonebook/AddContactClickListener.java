/*
 * Click handler that starts the contacts app's insert screen for a new contact, with no fields
 * filled in.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * The add-contact button opens the contacts app's "new contact" screen.
 */
public final class AddContactClickListener implements View.OnClickListener {

    public final ContactsFragment fragment;

    public AddContactClickListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Started through the fragment, so the fragment must be attached when the button is
        // clicked.
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        fragment.startActivity(intent);
    }
}
