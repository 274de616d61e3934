package data.local.db.store;

/**
 * A message kept in the app's database, such as a pushed notification. Status 0 means unread;
 * type 1 marks a message that carries a link, type 0 one without.
 */
public class MessageEntry {
    public String title;
    public String content;
    /**
     * In milliseconds. getMessages sorts by this value, newest first.
     */
    public long timestampInMillis;
    public int status;
    public short type;
}
