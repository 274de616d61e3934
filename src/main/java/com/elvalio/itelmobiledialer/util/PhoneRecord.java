package com.elvalio.itelmobiledialer.util;

/**
 * A name and number with two int values, as Utils.addEntry collects them.
 */
public class PhoneRecord {
    public final String name;
    public final String number;
    /**
     * All four fields are final, so a record never changes once it is built.
     */
    public final int a;
    public final int b;

    public PhoneRecord(String name, String number, int a, int b) {
        this.name = name;
        this.number = number;
        this.a = a;
        this.b = b;
    }
}
