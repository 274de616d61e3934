package data.local.db.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own database. Table messages keeps received messages; table calls keeps the calls
 * made and received (type as in android.provider.CallLog.Calls); table contacts keeps the numbers
 * known to the operator's network with their presence. Writes notify CONTENT_URI.
 */
public class CallLogDatabase extends SQLiteOpenHelper {
    /**
     * Observers of this uri are told after inserts into messages and calls and after presence
     * updates. markMessagesRead sends no notification.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.elvalio.itelmobiledialer.calllog");

    private static CallLogDatabase instance;
    private final Context context;

    private CallLogDatabase(Context context) {
        // Version 1, and onUpgrade is empty, so raising the version changes no table.
        super(context, "calllog.db", null, 1);
        this.context = context;
    }

    /**
     * Synchronized, so two threads cannot each build a helper.
     */
    public static synchronized CallLogDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the static instance holds no activity.
            instance = new CallLogDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, content TEXT, "
                + "timestamp INTEGER, status INTEGER, type INTEGER)");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT, "
                + "time INTEGER, type INTEGER, duration INTEGER)");
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, "
                + "presencestate INTEGER, presencenote TEXT)");
    }

    /**
     * Nothing runs on a version change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(MessageEntry messageEntry) {
        ContentValues values = new ContentValues();
        values.put("title", messageEntry.title);
        values.put("content", messageEntry.content);
        values.put("timestamp", messageEntry.timestampInMillis);
        values.put("status", messageEntry.status);
        values.put("type", messageEntry.type);
        // The result of insert is not checked, so observers are notified even when no row was
        // added.
        getWritableDatabase().insert("messages", null, values);
        context.getContentResolver().notifyChange(CONTENT_URI, null);
    }

    /** Every stored message, the newest first. */
    public List<MessageEntry> getMessages() {
        List<MessageEntry> messages = new ArrayList<MessageEntry>();
        // The column order fixes the indices read below: 0 title, 1 content, 2 timestamp, 3
        // status, 4 type.
        Cursor cursor = getReadableDatabase().query("messages", new String[]{"title", "content", "timestamp", "status", "type"},
                null, null, null, null, "timestamp DESC");
        while (cursor.moveToNext()) {
            MessageEntry messageEntry = new MessageEntry();
            messageEntry.title = cursor.getString(0);
            messageEntry.content = cursor.getString(1);
            messageEntry.timestampInMillis = cursor.getLong(2);
            messageEntry.status = cursor.getInt(3);
            // Read as a short to match MessageEntry.type.
            messageEntry.type = cursor.getShort(4);
            messages.add(messageEntry);
        }
        cursor.close();
        return messages;
    }

    /** Marks every unread message (status 0) read (status 1). */
    public void markMessagesRead() {
        ContentValues values = new ContentValues();
        values.put("status", 1);
        // Only rows with status 0 change. Rows already read are left alone.
        getWritableDatabase().update("messages", values, "status = ?", new String[]{"0"});
    }

    /** The calls table, the newest first: _id, number and name. */
    public Cursor queryCalls() {
        // The caller owns the returned cursor and must close it.
        return getReadableDatabase().query("calls", new String[]{"_id", "number", "name"}, null, null, null, null, "time DESC");
    }

    /** The number of messages still unread (status 0). */
    public int unreadCount() {
        // queryNumEntries returns a long, and it is narrowed to int here.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "messages", "status = ?", new String[]{"0"});
    }

    /** Keeps a call: its number, contact name (or null), start time, type and length in seconds. */
    public void insertCall(String number, String name, long time, int type, long duration) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("name", name);
        values.put("time", time);
        values.put("type", type);
        values.put("duration", duration);
        getWritableDatabase().insert("calls", null, values);
        context.getContentResolver().notifyChange(CONTENT_URI, null);
    }

    /** Keeps a number known to the operator's network with its presence. */
    public void updatePresence(String number, int state, String note) {
        ContentValues values = new ContentValues();
        values.put("presencestate", state);
        values.put("presencenote", note);
        // Update first, and insert only when no row matched, so one number keeps one row while all
        // writes go through here.
        if (getWritableDatabase().update("contacts", values, "number = ?", new String[]{number}) == 0) {
            // number is set only for the insert. An update leaves the stored number as it is.
            values.put("number", number);
            getWritableDatabase().insert("contacts", null, values);
        }
        context.getContentResolver().notifyChange(CONTENT_URI, null);
    }

    /** The number of the latest outgoing call, or "" when there is none. */
    public String getLastDialedNumber() {
        String number = "";
        // With time DESC and a limit of 1, only the latest outgoing call is read.
        Cursor cursor = getReadableDatabase().query("calls", new String[]{"number"}, "type = ?",
                new String[]{String.valueOf(CallLog.Calls.OUTGOING_TYPE)}, null, null, "time DESC", "1");
        if (cursor.moveToFirst()) {
            // A stored null number comes back as null, not as "".
            number = cursor.getString(0);
        }
        cursor.close();
        return number;
    }

    /** Every number in the contacts table. */
    public ArrayList<String> getSyncNumbers() {
        ArrayList<String> numbers = new ArrayList<String>();
        // No order is given, so the order of the list is not defined.
        Cursor cursor = getReadableDatabase().query("contacts", new String[]{"number"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            numbers.add(cursor.getString(0));
        }
        cursor.close();
        return numbers;
    }

    /** The contacts table: _id, number, presencestate and presencenote. */
    public Cursor queryContacts() {
        // The caller owns the returned cursor and must close it.
        return getReadableDatabase().query("contacts", new String[]{"_id", "number", "presencestate", "presencenote"},
                null, null, null, null, null);
    }
}
