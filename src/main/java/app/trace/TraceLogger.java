package app.trace;

import android.util.Log;

import java.util.List;

/**
 * Writes a trace line for a list read: what was read, which field, and the list.
 */
public class TraceLogger {

    /**
     * Verbose level under the tag "TraceLogger"; the list is printed through its toString.
     */
    public static void log(String name, int field, List<?> list) {
        Log.v("TraceLogger", name + " field " + field + ": " + list);
    }
}
