package dialer.core.data.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The phone book by number: contact name, lookup key and photo uri. CommonDataLoaderService fills
 * it under several spellings of each number; the maps are synchronized because it is written and
 * read from several threads, and they take null for a contact without a photo.
 */
public class ContactCache {
    /**
     * Each map locks only single calls. Iterating over one still needs a synchronized block on
     * that map.
     */
    public static final Map<String, String> names = Collections.synchronizedMap(new HashMap<String, String>());
    public static final Map<String, String> lookupKeys = Collections.synchronizedMap(new HashMap<String, String>());
    public static final Map<String, String> photoUris = Collections.synchronizedMap(new HashMap<String, String>());
}
