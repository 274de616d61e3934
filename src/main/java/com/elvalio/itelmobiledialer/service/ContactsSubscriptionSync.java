package com.elvalio.itelmobiledialer.service;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import com.elvalio.itelmobiledialer.util.ContactNameResolver;

import java.util.ArrayList;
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
        ArrayList<String> contacts = new ArrayList<String>();
        if (context != null && context.getContentResolver() != null) {
            // All phone rows are read.
            Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                int numberColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                while(cursor.moveToNext()) {
                    String contact = cursor.getString(numberColumn);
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

        ArrayList<String> add = new ArrayList<String>(contacts);
        Set<String> numbers = DialerService.contactMap.getKeys();
        ArrayList<String> remove = new ArrayList<String>(numbers);
        // Numbers in the map but no longer in the phone book; without a context or cursor the sync
        // has returned above, so an unread phone book removes nothing.
        remove.removeAll(add);

        int index;
        for(index = 0; index < remove.size(); ++index) {
            DialerService.contactMap.remove(remove.get(index));
            DialerService.lastContacts.remove(remove.get(index));
            // State 1 unsubscribes and state 0 subscribes; the stored subscription is dropped only
            // when the subscription store still holds it.
            this.owner.service.sipProvider.updateSubscription(remove.get(index), 1);
            if (this.owner.service.subscriptionStore.isSubscribed(remove.get(index))) {
                this.owner.service.subscriptionStore.unsubscribe(remove.get(index));
                Log.i("jdoe", "jdoe testing sending unsubsribe" + remove.get(index));
            }
        }

        // Compared against the map after removals, so only numbers new to the map are subscribed.
        add.removeAll(DialerService.contactMap.getKeys());

        for(index = 0; index < add.size(); ++index) {
            DialerService.contactMap.put(add.get(index), ContactNameResolver.getContactName(this.owner.service, add.get(index)));
            DialerService.lastContacts.add(add.get(index));
            this.owner.service.sipProvider.updateSubscription(add.get(index), 0);
            this.owner.service.subscriptionStore.subscribe(add.get(index));
            Log.i("jdoe", "jdoe testing sending subscribe" + add.get(index));
        }

        // Saved once after both passes, not per number.
        this.owner.service.subscriptionStore.save();
    }
}
