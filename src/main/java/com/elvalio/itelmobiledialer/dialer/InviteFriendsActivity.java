/*
 * Lets the user pick contacts that have a phone number and sends them the invite SMS through the
 * dialer service. A CursorLoader, started from a posted runnable, feeds contact ids and names into
 * ContactsAdapter, and the check boxes record chosen ids through ContactCheckedChangeListener.
 * onInvite turns those ids into phone numbers with one query and broadcasts a "sendsms" command.
 * With nothing checked, it opens dialog 102, which onCreateDialog builds.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the contacts that have a phone number, each with a check box. Invite sends the invite SMS
 * to the checked contacts; with none checked it asks for a number or an e-mail address (dialog
 * 102).
 */
public class InviteFriendsActivity extends BaseActivity {

    /**
     * Shared by the loader callbacks, which swap its cursor, and by onInvite, which reads its
     * selection.
     */
    private ContactsAdapter adapter;

    /**
     * Caches a row's views in the row's tag so bindView can skip the lookups; contactId is the id
     * of the contact the row currently shows.
     */
    static final class ContactViewHolder {
        long contactId;
        TextView name;
        CheckBox check;
    }

    static final class ContactsAdapter extends CursorAdapter {
        /**
         * Ids of the checked contacts, kept on the adapter rather than in the rows, so a choice
         * survives row recycling as the list scrolls.
         */
        final ArrayList<Long> selectedContactIds = new ArrayList<>();
        private final ContactCheckedChangeListener checkedChangeListener = new ContactCheckedChangeListener(this);

        ContactsAdapter(Context context) {
            // Starts with no cursor, so rows appear only once the loader delivers one; flags 0
            // turn off automatic requery.
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View row = LayoutInflater.from(context).inflate(R.layout.invite_contact_row, parent, false);
            ContactViewHolder holder = new ContactViewHolder();
            holder.name = row.findViewById(R.id.contact_name);
            holder.check = row.findViewById(R.id.contact_check);
            row.setTag(holder);
            return row;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ContactViewHolder holder = (ContactViewHolder) view.getTag();
            // Column 0 is _ID and column 1 is DISPLAY_NAME, in the order of the loader's
            // projection.
            holder.contactId = cursor.getLong(0);
            holder.name.setText(cursor.getString(1));
            // The listener is detached while the recycled box is set, so only user changes count.
            holder.check.setOnCheckedChangeListener(null);
            holder.check.setChecked(selectedContactIds.contains(holder.contactId));
            holder.check.setOnCheckedChangeListener(checkedChangeListener);
        }
    }

    static final class ContactsLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        final InviteFriendsActivity activity;

        ContactsLoaderCallbacks(InviteFriendsActivity activity) {
            this.activity = activity;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Selects only contacts whose HAS_PHONE_NUMBER is 1, sorted by display name. The
            // projection puts _ID first and DISPLAY_NAME second, as bindView reads them.
            return new CursorLoader(activity, ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                    ContactsContract.Contacts.HAS_PHONE_NUMBER + " = ?", new String[]{"1"},
                    ContactsContract.Contacts.DISPLAY_NAME);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // swapCursor does not close the previous cursor; the CursorLoader closes the cursors
            // it replaces.
            activity.adapter.swapCursor(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the adapter's reference before the loader closes its cursor, so the list never
            // reads a closed cursor.
            activity.adapter.swapCursor(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);

        adapter = new ContactsAdapter(this);
        ListView list = findViewById(R.id.contacts_list);
        list.setAdapter(adapter);
        // The loader starts from a posted runnable, so it begins only after onCreate has returned.
        list.post(new LoaderStartRunnable(new ContactsLoaderCallbacks(this)));
    }

    public void onInvite(View view) {
        // With no contact checked there are no numbers to look up, so the dialog asks for an
        // address instead.
        if (adapter.selectedContactIds.isEmpty()) {
            showDialog(102);
            return;
        }
        // The ids become strings so they can serve as selection arguments.
        String[] ids = new String[adapter.selectedContactIds.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = String.valueOf(adapter.selectedContactIds.get(i));
        }
        ArrayList<String> numbers = new ArrayList<>();
        // One query covers all selected contacts, with one "?" per id; three ids give "contact_id
        // IN (?,?,?)". A contact with several numbers returns a row for each, so every one of its
        // numbers is added.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " IN (" + TextUtils.join(",", Collections.nCopies(ids.length, "?")) + ")",
                ids, null);
        // A null cursor leaves the list empty, and the broadcast still goes out with no
        // recipients.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                numbers.add(cursor.getString(0));
            }
            cursor.close();
        }
        // The "sendsms" extra marks the command, "to1" carries the numbers and "compose" carries
        // the message text.
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("sendsms", "");
        intent.putExtra("to1", numbers.toArray(new String[0]));
        intent.putExtra("compose", getString(R.string.sms_content));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 102 is built here; any other id gets no dialog.
        if (id != 102) return null;
        EditText input = new EditText(this);
        input.setHint(R.string.invite_hint);
        // The same EditText is handed to both the e-mail listener and the SMS listener.
        return new AlertDialog.Builder(this)
                .setTitle(R.string.invite_title)
                .setView(input)
                .setPositiveButton(R.string.invite_email, new EmailInviteClickListener(this, input))
                .setNeutralButton(R.string.invite_sms, new SendSmsClickListener(this, input))
                .setNegativeButton(R.string.cancel, new RemoveDialogOnClickListener(this))
                .setOnCancelListener(new RemoveDialogOnCancelListener(this))
                .create();
    }
}
