package com.elvalio.itelmobiledialer.util;

/**
 * Reads app resources without a Context at hand, through the context AppConfig.initialize keeps.
 */
public class ResourceUtil {

    public static String getString(int id) {
        // Needs AppConfig.initialize to have run first.
        return AppConfig.appContext.getString(id);
    }
}
