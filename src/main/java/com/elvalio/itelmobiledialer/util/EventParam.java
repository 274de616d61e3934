package com.elvalio.itelmobiledialer.util;

/**
 * One key/value pair attached to an analytics event.
 */
public class EventParam {
    /**
     * Both fields start null, and nothing here checks that they are set.
     */
    public String key;
    public String value;
}
