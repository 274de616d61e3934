/*
 * Immutable pairing of a server-side id with the name shown for it in the top-up lists.
 */
package com.elvalio.itelmobiledialer.topup;

public class IdNamePair {
    private final int id;
    private final String name;

    public IdNamePair(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
