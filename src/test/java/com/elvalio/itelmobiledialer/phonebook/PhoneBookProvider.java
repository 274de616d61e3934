/*
 * Backs the contacts authority in Robolectric tests with an in-memory SQLite database, and adds
 * static helpers to register it, add contacts through the content resolver and poll for results
 * that arrive later. Inserts go to raw_contacts or data_rows depending on the uri's first segment.
 * Queries pick a table or view from the path, build a WHERE clause from the path and its last
 * segment, then add the caller's selection. Each insert and delete fires a change on the contacts
 * uri so that registered cursors and observers reload. Queries made with the side index's
 * selection are kept in a shared static list for tests to inspect.
 */
package com.elvalio.itelmobiledialer.phonebook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Stands for the phone's contacts provider (com.android.contacts), which Robolectric lacks: raw
 * contacts and their data rows in SQLite, each raw contact its own contact, with the views and
 * filters the app queries; every insert and delete (of data rows) notifies the provider's uri.
 */
public class PhoneBookProvider extends ContentProvider {
    /**
     * Quoted SQL literal of the phone mime type, spliced into the data view and into the query
     * filters.
     */
    private static final String PHONE = "'" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'";
    /**
     * Created empty in onCreate, so its rows last only as long as this provider instance.
     */
    private SQLiteDatabase db;
    /** The cursors asked for by the contacts page's side index. */
    static final List<Cursor> indexCursors = new ArrayList<>();

    /**
     * Registers a new provider under the contacts authority so that the app's resolver calls reach
     * it; tests call this before adding contacts.
     */
    public static void install() {
        Robolectric.setupContentProvider(PhoneBookProvider.class, ContactsContract.AUTHORITY);
    }

    /** Lets the loaders' threads and the main looper run until the condition holds (at most 5 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 10 ms so background threads can progress, then advances the paused
        // main looper by 10 ms so that posted deliveries run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Checks once more after the loop, so a timeout fails the test instead of returning
        // quietly.
        assertTrue(condition.getAsBoolean());
    }

    /** Adds a contact with a name and numbers, as a contacts app would. */
    public static void add(Context context, String name, int starred, String... numbers) {
        // The raw contact gets only starred; the trigger then sets its contact_id to its own _id.
        ContentValues raw = new ContentValues();
        raw.put("starred", starred);
        // insert returns the uri with the new row id appended, so its last segment is the raw
        // contact id that the data rows link to.
        String id = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, raw).getLastPathSegment();
        // With no numbers given, only this name row exists, so the contacts view reports
        // has_phone_number 0 for that contact.
        insertData(context, id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name);
        for (String number : numbers)
            insertData(context, id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, number);
    }

    /**
     * Fills only data1; data2 and data3 stay null for rows added here.
     */
    private static void insertData(Context context, String rawId, String mimeType, String data1) {
        ContentValues data = new ContentValues();
        data.put("raw_contact_id", rawId);
        data.put("mimetype", mimeType);
        data.put("data1", data1);
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, data);
    }

    @Override
    public boolean onCreate() {
        // SQLiteDatabase.create makes an in-memory database; null selects the default cursor
        // factory.
        db = SQLiteDatabase.create(null);
        // starred defaults to 0, so a raw contact inserted without it counts as not starred.
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, account_name TEXT,"
                + " account_type TEXT, sync1 TEXT, starred INTEGER DEFAULT 0, photo_thumb_uri TEXT)");
        // Fires only when an insert leaves contact_id null: it copies the new _id into contact_id,
        // so each such raw contact groups as its own contact, while an insert that supplies
        // contact_id keeps it.
        db.execSQL("CREATE TRIGGER own_contact AFTER INSERT ON raw_contacts WHEN new.contact_id IS NULL"
                + " BEGIN UPDATE raw_contacts SET contact_id = new._id WHERE _id = new._id; END");
        db.execSQL("CREATE TABLE data_rows (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT, data2 TEXT, data3 TEXT)");
        // Adds the column names the queries use: number aliases data1, lookup aliases contact_id,
        // photo_uri reuses the thumbnail, has_phone_number is 1 only on phone rows, and
        // display_name is data1 of the raw contact's name row (null if it has none).
        db.execSQL("CREATE VIEW data AS SELECT d.*, r.contact_id, r.starred, r.photo_thumb_uri, r.photo_thumb_uri AS photo_uri,"
                + " r.contact_id AS lookup, d.data1 AS number, CAST(d.mimetype = " + PHONE + " AS INTEGER) AS has_phone_number,"
                + " (SELECT n.data1 FROM data_rows n WHERE n.raw_contact_id = d.raw_contact_id AND n.mimetype = '"
                + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "') AS display_name"
                + " FROM data_rows d JOIN raw_contacts r ON r._id = d.raw_contact_id");
        // One row per contact_id, where max makes has_phone_number 1 if any row is a phone; for
        // example, a name row (0) plus a phone row (1) gives 1, while a contact with only a name
        // row gives 0.
        db.execSQL("CREATE VIEW contacts AS SELECT contact_id AS _id, display_name, lookup, photo_thumb_uri, starred,"
                + " CAST(max(has_phone_number) AS INTEGER) AS has_phone_number FROM data GROUP BY contact_id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments();
        // Decodes the last segment and doubles its quotes so it fits inside a SQL string literal;
        // for example, O'Neil becomes O''Neil.
        String last = Uri.decode(uri.getLastPathSegment()).replace("'", "''");
        // contacts and raw_contacts read their own view or table; any other first segment, such as
        // data or phone_lookup, reads the data view.
        String table = path.get(0).equals("contacts") || path.get(0).equals("raw_contacts") ? path.get(0) : "data";
        // An always-true start, so that each later clause can be appended with AND.
        String where = "1";
        // Phone uris such as data/phones, and phone_lookup, see only phone rows.
        if (path.contains("phones") || path.get(0).equals("phone_lookup"))
            where = "mimetype = " + PHONE;
        // A filter uri matches names by prefix with LIKE, which SQLite compares without ASCII
        // case, so "bo" matches both Bob and bob. phone_lookup compares through
        // PHONE_NUMBERS_EQUAL rather than plain equality. A two-segment data uri such as data/5
        // picks row 5, and parseLong throws on a segment that is not numeric.
        if (path.contains("filter"))
            where += " AND display_name LIKE '" + last + "%'";
        else if (path.get(0).equals("phone_lookup"))
            where += " AND PHONE_NUMBERS_EQUAL(number, '" + last + "')";
        else if (path.get(0).equals("data") && path.size() == 2 && !path.contains("phones"))
            where += " AND _id = " + Long.parseLong(last);
        // The caller's selection is parenthesized, so an OR inside it stays bound to the path's
        // clauses.
        if (selection != null)
            where += " AND (" + selection + ")";
        // args bind only placeholders in the caller's selection; the clauses built from the path
        // hold literals.
        Cursor cursor = db.query(table, projection, where, args, null, null, sortOrder);
        // The cursor watches the authority root and its descendants, so the change that insert and
        // delete notify on the contacts uri reaches cursors from every table and view.
        cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
        // Only cursors whose selection is exactly this string are recorded; the static list keeps
        // growing with each such query.
        if ("has_phone_number = '1'".equals(selection)) indexCursors.add(cursor);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Any uri whose first segment is not raw_contacts, including the Data uri, inserts into
        // data_rows.
        long id = db.insert(uri.getPathSegments().get(0).equals("raw_contacts") ? "raw_contacts" : "data_rows", null, values);
        // Robolectric reaches only observers at or above the notified uri, so the contacts uri stands for the authority's.
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        // add reads this appended id back as the raw contact id.
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Removes from data_rows whatever the uri is, and a null selection removes every data row.
        // Raw contacts stay, but a contact left with no data rows drops out of the data and
        // contacts views.
        int deleted = db.delete("data_rows", selection, args);
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        return deleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
