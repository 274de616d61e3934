/*
 * The constructor reads the whole set once. subscribe and unsubscribe change only memory until
 * save() writes the whole set back, and every method locks the store, so threads can share one
 * instance.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;

/**
 * The numbers whose presence this user is subscribed to, kept in the private file SUBSCRIPTIONS.
 */
public class SubscriptionStore {
    private final Context context;
    private HashSet<String> numbers;

    public SubscriptionStore(Context context) {
        this.context = context;
        // No file yet, an unreadable file or content of another type all start an empty set.
        try {
            ObjectInputStream inputStream = new ObjectInputStream(context.openFileInput("SUBSCRIPTIONS"));
            // The file must hold the HashSet that save() wrote.
            numbers = (HashSet<String>) inputStream.readObject();
            inputStream.close();
        } catch (Exception e) {
            numbers = new HashSet<String>();
        }
    }

    public synchronized boolean isSubscribed(String number) {
        return numbers.contains(number);
    }

    public synchronized void subscribe(String number) {
        // Adding a number already there changes nothing.
        numbers.add(number);
    }

    public synchronized void unsubscribe(String number) {
        numbers.remove(number);
    }

    public synchronized void save() {
        try {
            // The file is replaced as a whole by the current set.
            ObjectOutputStream outputStream = new ObjectOutputStream(context.openFileOutput("SUBSCRIPTIONS", Context.MODE_PRIVATE));
            outputStream.writeObject(numbers);
            outputStream.close();
        } catch (Exception e) {
            // A failed write is only printed, and the set in memory stays as it is.
            e.printStackTrace();
        }
    }
}
