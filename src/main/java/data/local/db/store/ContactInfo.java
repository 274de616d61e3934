package data.local.db.store;

/**
 * A row of the app's contacts table: its id and number.
 */
public class ContactInfo {
    /**
     * Plain fields with no checks. id is the row's _id.
     */
    public int id;
    public String number;
}
