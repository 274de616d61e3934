package com.elvalio.itelmobiledialer.service;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import com.elvalio.itelmobiledialer.util.ContactNameResolver;
import com.elvalio.itelmobiledialer.util.MultiValueMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

// Unsubscribes numbers no longer in the phone book and subscribes newly added ones.
public final class ContactsSubscriptionSync implements Runnable {
    public final DialerService.ContactsObserver owner;

    public ContactsSubscriptionSync(DialerService.ContactsObserver owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Context context = DialerService.appContext;
        ArrayList contacts = new ArrayList();
        if (context != null && context.getContentResolver() != null) {
            // All phone rows are read; "data1" is the number column for phone rows.
            Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, (String[])null, (String)null, (String[])null, (String)null);
            if (cursor != null) {
                int index2 = cursor.getColumnIndex("data1");

                while(cursor.moveToNext()) {
                    String contact = cursor.getString(index2);
                    // Numbers are compared digits-only, so formatting differences do not count as
                    // a change. A row with a null number is skipped.
                    if (contact == null)
                        continue;
                    contact = contact.replaceAll("\\D", "");
                    contacts.add(contact);
                }

                cursor.close();
            } else {
                return;
            }
        } else {
            return;
        }

        ArrayList add = new ArrayList(contacts);
        Set numbers = DialerService.contactMap.getKeys();
        ArrayList remove = new ArrayList(numbers);
        // Numbers in the map but no longer in the phone book; without a context or cursor the sync
        // has returned above, so an unread phone book removes nothing.
        remove.removeAll(add);

        int index;
        for(index = 0; index < remove.size(); ++index) {
            ((MultiValueMap)DialerService.contactMap).remove(remove.get(index));
            DialerService.lastContacts.remove(remove.get(index));
            // State 1 unsubscribes and state 0 subscribes; the stored subscription is dropped only
            // when the message store still reports it.
            this.owner.service.sipProvider.updateSubscription((String)remove.get(index), 1);
            if (this.owner.service.messageStore.isSubscribed((String)remove.get(index))) {
                this.owner.service.messageStore.unsubscribe((String)remove.get(index));
                Log.i("jdoe", "jdoe testing sending unsubsribe" + (String)remove.get(index));
            }
        }

        // Compared against the map after removals, so only numbers new to the map are subscribed.
        add.removeAll(DialerService.contactMap.getKeys());

        for(index = 0; index < add.size(); ++index) {
            ((MultiValueMap)DialerService.contactMap).put(add.get(index), ContactNameResolver.getContactName(this.owner.service, (String)add.get(index)));
            ((List)DialerService.lastContacts).add(add.get(index));
            this.owner.service.sipProvider.updateSubscription((String)add.get(index), 0);
            this.owner.service.messageStore.subscribe((String)add.get(index));
            Log.i("jdoe", "jdoe testing sending subscribe" + (String)add.get(index));
        }

        // Saved once after both passes, not per number.
        this.owner.service.messageStore.save();
    }
}
