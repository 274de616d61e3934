package com.elvalio.itelmobiledialer.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * A map that keeps every value put under a key, in the order they were put.
 */
public class MultiValueMap<K, V> {
    private final HashMap<K, List<V>> map = new HashMap<K, List<V>>();

    public void put(K key, V value) {
        List<V> values = map.get(key);
        if (values == null) {
            values = new ArrayList<V>();
            map.put(key, values);
        }
        // Duplicates are kept; putting the same value twice stores it twice.
        values.add(value);
    }

    /**
     * The stored list itself, or null for an unknown key.
     */
    public List<V> getValues(K key) {
        return map.get(key);
    }

    /**
     * Drops the key together with all of its values.
     */
    public void remove(K key) {
        map.remove(key);
    }

    public Set<K> getKeys() {
        // A live view: removing a key through it removes that key from the map.
        return map.keySet();
    }
}
