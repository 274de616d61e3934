// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which no registry here
// serves. It sends nothing: it keeps the user id, the user properties and the logged events with their
// Bundles in memory, where tests can read them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private String userId;
    private final Map<String, String> userProperties = new HashMap<String, String>();
    private final List<Event> events = new ArrayList<Event>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }

    /**
     * This stub keeps any name; Firebase Analytics drops events whose names break its naming
     * rules.
     */
    public synchronized void logEvent(String name, Bundle params) {
        events.add(new Event(name, params));
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized Map<String, String> getUserProperties() {
        return new HashMap<String, String>(userProperties);
    }

    public synchronized List<Event> getEvents() {
        return new ArrayList<Event>(events);
    }

    /** One logged event. */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }
}
