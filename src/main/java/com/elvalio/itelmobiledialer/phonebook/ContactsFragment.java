/*
 * Shows the device's contacts that have a phone number, or a favorites list, as a sectioned list
 * with an alphabet side index and live search. Loader 0 feeds the list adapter, from the contacts
 * provider or from ContactNameResolver.queryFavorites depending on contactType, and loader 1 fills
 * contactInfoMap from CallLogDatabase. Search text from the page's EditText or the toolbar
 * SearchView goes through applySearchText into searchQuery and restarts loader 0. Each finished
 * list load rebuilds the side index, and drags on the index are turned by IndexScrollListener and
 * scrollToIndexItem into list selections. onCreateView must run before onActivityCreated, which
 * wires every view the other methods use.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.elvalio.itelmobiledialer.customview.CursorTaskLoader;
import com.elvalio.itelmobiledialer.customview.CustomLinearLayout;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactNameResolver;
import com.elvalio.itelmobiledialer.util.ListScrollListener;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

import data.local.db.store.CallLogDatabase;
import data.local.db.store.ContactInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ContactsFragment extends ListFragment implements LoaderManager.LoaderCallbacks {
    /**
     * Chooses loader 0's source: the contacts provider for all, ContactNameResolver.queryFavorites
     * for favorite.
     */
    public enum ContactType {
        all,
        favorite
    }
    /**
     * Caches a row's child views; newView stores it as the row's tag and bindView reads it back
     * instead of searching the row again.
     */
    static class ContactViewHolder {
        TextView nameText;
        ImageView contactImage;
        TextView headerText;
        LinearLayout content;
        LinearLayout headerLayout;
        boolean showHeader;
    }

    /**
     * Application context captured in onCreateView; static, so every instance shares it, and the
     * adapter's constructor can use it.
     */
    private static Context appContext;
    private View rootView = null;
    /**
     * Set by the hosting activity before the fragment is added and restored in onCreate from saved
     * state; onCreateLoader reads it, so it must hold its final value before loader 0 is first
     * created.
     */
    public ContactType contactType = ContactType.all;
    private ListView contactList = null;
    TextView scrollText = null;
    CustomLinearLayout sideIndex = null;
    private RelativeLayout mainWindow = null;
    private ViewTreeObserver treeObserver = null;
    private EditText searchEditText = null;
    private ImageButton addContactButton = null;
    private Handler handler = null;
    /**
     * Side index entries from the last list load; scrollToIndexItem reads element 0 as the label
     * and element 1 as the list row.
     */
    private ArrayList<Object[]> indexItems = null;
    /**
     * Static, so shared by every instance: loadContactIndex runs its query only while this is true
     * and clears it, and onActivityCreated, onResume and each list load set it again.
     */
    public static boolean indexPending = true;
    private boolean firstLoad = true;
    GestureDetector gestureDetector;
    /**
     * Offsets accumulated from drags on the side index by IndexScrollListener; scrollToIndexItem
     * maps the Y offset to an index entry. Static, so shared across instances.
     */
    static float scrollOffsetX = 0, scrollOffsetY = 0;
    private static float touchX, touchY;
    private ListScrollListener scrollListener;
    SearchView searchView;
    private String[] projection;
    String searchQuery;
    /**
     * Maps a CallLogDatabase row's _id to its number; loader 1 fills it in onLoadFinished and
     * onLoaderReset clears it. Puts are synchronized on the map itself.
     */
    private HashMap<Long, ContactInfo> contactInfoMap = null;
    ContactsAdapter adapter;

    /**
     * Queries the contacts provider with a phone-number filter and searchQuery, then builds and
     * shows side index entries from the names, at most once each time indexPending is set.
     * Clearing the flag first keeps repeated calls cheap until a load, resume or new creation sets
     * it again. Returns true in every case.
     */
    public boolean loadContactIndex() {
        if (indexPending) {
            indexPending = false;
            Log.d("SideIndex", "On Pre draw drawSideIndex " + indexPending);
            // Same collated sort as loader 0's contacts query, so the names come in the order the
            // all list shows them.
            final String sortOrder = "display_name COLLATE LOCALIZED ASC";

            Cursor cursor = null;
            // No search lists all contacts; otherwise the filter URI matches names against the
            // text searched for, in the page's field or the toolbar.
            if (TextUtils.isEmpty(searchQuery)) {
                Log.d("SideIndex", "empty search text");
                cursor = appContext
                        .getContentResolver()
                        .query(
                                ContactsContract.Contacts.CONTENT_URI,
                                new String[]{
                                        ContactsContract.Contacts._ID,
                                        ContactsContract.Contacts.DISPLAY_NAME
                                },
                                ContactsContract.Contacts.HAS_PHONE_NUMBER + " = '1'",
                                null, sortOrder);
            } else {
                Log.d("SideIndex", "nonempty search text");
                cursor = appContext
                        .getContentResolver()
                        .query(
                                Uri.withAppendedPath(
                                        ContactsContract.Contacts.CONTENT_FILTER_URI,
                                        Uri.encode(searchQuery)),
                                new String[]{
                                        ContactsContract.Contacts._ID,
                                        ContactsContract.Contacts.DISPLAY_NAME
                                },
                                ContactsContract.Contacts.HAS_PHONE_NUMBER + " = '1'",
                                null, sortOrder);
            }

            // A null cursor leaves the current index as it is; the cursor is closed here because
            // no loader owns it.
            if (cursor != null) {
                sideIndex.showIndexList(sideIndex.buildIndexList(cursor, ContactsContract.Contacts.DISPLAY_NAME));
                scrollText.setVisibility(View.INVISIBLE);
                sideIndex.setBackgroundResource(R.drawable.phonebook_sideindex_normal);
                cursor.close();
            }
        }

        return true;
    }

    /**
     * Tracks touch coordinates by subtracting each scroll distance from touchX and touchY.
     */
    class ScrollOffsetListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            touchX -= distanceX;
            touchY -= distanceY;
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts with no cursor; onLoadFinished hands one in by swapCursor when loader 0 delivers.
        adapter = new ContactsAdapter(null);
        setListAdapter(adapter);

        // Forces the side index to be rebuilt after the view is recreated.
        indexPending = true;
        handler = new Handler();

        mainWindow = (RelativeLayout) rootView.findViewById(R.id.main_window);

        searchEditText = (EditText) rootView.findViewById(R.id.searchText);
        searchEditText.addTextChangedListener(new SearchTextWatcher());

        addContactButton = (ImageButton) rootView.findViewById(R.id.add_contact);
        addContactButton.requestFocus();
        addContactButton.setOnClickListener(new AddContactClickListener(this));

        scrollText = (TextView) rootView.findViewById(R.id.scroll_text);
        scrollText.setVisibility(View.INVISIBLE);

        treeObserver = mainWindow.getViewTreeObserver();
        // The pre-draw listener gets this fragment, so it can act on the side index before each
        // frame is drawn.
        treeObserver.addOnPreDrawListener(new SideIndexPreDrawListener(this));

        contactList = (ListView) rootView.findViewById(android.R.id.list);
        contactList.setOnScrollListener(scrollListener = new ListScrollListener(adapter));

        sideIndex = (CustomLinearLayout) rootView
                .findViewById(R.id.side_index);

        // Turns drags on the side index into IndexScrollListener.onScroll calls, which move the
        // list.
        gestureDetector = new GestureDetector(appContext,
                new IndexScrollListener());

        sideIndex.setOnTouchListener(new SideIndexTouchListener(this));

        new GestureDetector(appContext, new ScrollOffsetListener());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);

        // Restores the values saved by onSaveInstanceState before the loaders are created, since
        // onCreateLoader picks loader 0's source from contactType.
        if (savedInstanceState != null) {
            // The key is spelled the same way in onSaveInstanceState; both must change together or the saved value
            // is lost.
            firstLoad = savedInstanceState.getBoolean("fisrtLoad");
            contactType = (ContactType) savedInstanceState.getSerializable("contactType");
        }
        // Loader 0 feeds the list; loader 1 fills contactInfoMap.
        LoaderManager.getInstance(this).initLoader(0, null, this);
        // Created before loader 1 starts, since onLoadFinished and onLoaderReset for id 1 use it.
        contactInfoMap = new HashMap<Long, ContactInfo>();
        LoaderManager.getInstance(this).initLoader(1, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.contact, menu);

        MenuItem searchItem = menu.findItem(R.id.app_bar_search);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // Reset each time the menu is built; stays null when the menu has no search item or the
        // item has no action view, which setUserVisibleHint checks for.
        searchView = null;
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }
        if (searchView != null) {
            ImageView searchButton = (ImageView) searchView.findViewById(R.id.search_button);

            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setIconifiedByDefault(true);
            // Submit is left to default handling; each text change goes to applySearchText, like
            // edits in the page's own search field.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    applySearchText(s);
                    return true;
                }
            });
        }

    }

    /**
     * Turns empty text into null and restarts loader 0 only when the query changes, for example
     * null to "ab" or "ab" to "a"; null to "" or "ab" to "ab" does nothing. Both search inputs end
     * here, so the last one edited sets searchQuery. Returns true in every case.
     */
    public boolean applySearchText(String newText) {
        Log.i("ContactsFragment", "searchText() new text: " + newText);
        if (TextUtils.isEmpty(newText)) {
            newText = null;
        }

        if (searchQuery == null && newText == null) {
            // No update
            return true;
        }
        if (searchQuery != null && searchQuery.equals(newText)) {
            // No update
            return true;
        }
        searchQuery = newText;
        LoaderManager.getInstance(this).restartLoader(0, null, this);

        return true;
    }

    /**
     * Builds loader 0 from contactType and searchQuery, and a CallLogDatabase loader for any other
     * id. Both task loaders register an observer on CallLogDatabase.CONTENT_URI, so changes there
     * reload them.
     */
    @Override
    public Loader<Cursor> onCreateLoader(final int loaderId, Bundle b) {
        if (loaderId == 0) {
            // The favorites cursor is bound by ContactsAdapter and indexed by the side index, so
            // it needs the _id, display name and thumbnail columns they read.
            if (contactType == ContactType.favorite) {
                CursorTaskLoader loader = new CursorTaskLoader(getActivity()) {
                    @Override
                    public Object loadInBackground() {
                        Cursor favourCursor = null;
                        try {
                            favourCursor = ContactNameResolver.queryFavorites(getContext(), searchQuery);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        if (favourCursor != null) {
                            // Counting makes the cursor run its query now, on the loader's
                            // background thread, rather than later on the main thread when the
                            // list first reads it.
                            favourCursor.getCount();
                            registerContentObserver(favourCursor, CallLogDatabase.CONTENT_URI);
                        }
                        return favourCursor;
                    }
                };
                return loader;
            } else {
                projection = new String[]{
                        ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.LOOKUP_KEY,
                        ContactsContract.Contacts.PHOTO_THUMBNAIL_URI
                };
                // Drops contacts without a phone number and those whose name is null or empty, so
                // shouldShowHeader and bindView get a non-empty name from this source.
                String selection = "((" + ContactsContract.Contacts.DISPLAY_NAME + " NOT NULL) AND ("
                        + ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1) AND ("
                        + ContactsContract.Contacts.DISPLAY_NAME + " != '' ))";
                Uri baseUri;
                // With a search, the filter URI matches contacts by name against the query; the
                // same selection still applies.
                if (!TextUtils.isEmpty(searchQuery)) {
                    baseUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI,
                            Uri.encode(searchQuery));
                } else {
                    baseUri = ContactsContract.Contacts.CONTENT_URI;
                }

                final String sortOrder = "display_name COLLATE LOCALIZED ASC";
                return new CursorLoader(getActivity(),
                        baseUri, projection, selection, null,
                        sortOrder);
            }

        } else {
            CursorTaskLoader loader = new CursorTaskLoader(getActivity()) {
                @Override
                public Object loadInBackground() {
                    Cursor cursor = null;
                    try {
                        cursor = CallLogDatabase.getInstance(ContactsFragment.this.getActivity()).queryContacts();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    if (cursor != null) {
                        cursor.getCount();
                        registerContentObserver(cursor, CallLogDatabase.CONTENT_URI);
                    }
                    return cursor;
                }
            };
            return loader;
        }
    }

    @Override
    public void onLoaderReset(Loader cursorLoader) {
        // The adapter only drops the cursor here; the loader owns and closes it.
        if (cursorLoader.getId() == 0) {
            adapter.swapCursor(null);
        } else {
            contactInfoMap.clear();
        }
    }

    /**
     * For loader 0, hands the cursor to the adapter and rebuilds the side index from it. For
     * loader 1, copies each row's _id and number into contactInfoMap, replacing any entry with the
     * same id.
     */
    @Override
    public void onLoadFinished(Loader taskLoader, Object o) {
        final Cursor cursor = (Cursor) o;
        if (taskLoader.getId() == 0) {
            adapter.swapCursor(cursor);
            // Marks the index stale so the next loadContactIndex call queries again.
            indexPending = true;
            if (cursor != null) {
                indexItems = sideIndex.buildIndexList(cursor, ContactsContract.Contacts.DISPLAY_NAME);
                sideIndex.showIndexList(indexItems);
                scrollText.setVisibility(View.GONE);
            }
        } else {

            // moveToFirst fails on an empty cursor, so an empty result adds nothing to the map.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ContactInfo contactInfo = new ContactInfo();
                    // The id is read as an int and widened to long for the map key.
                    contactInfo.id = cursor.getInt(cursor.getColumnIndex("_id"));
                    contactInfo.number = cursor.getString(cursor.getColumnIndex("number"));
                    cursor.getInt(cursor.getColumnIndex("presencestate"));
                    cursor.getString(cursor.getColumnIndex("presencenote"));

                    synchronized (contactInfoMap) {
                        contactInfoMap.put((long) contactInfo.id, contactInfo);
                    }
                } while (cursor.moveToNext());
            }
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    /**
     * Maps the accumulated drag offset to an index entry and selects that entry's row in the list.
     * Example: a 520-pixel index with 26 entries gives 20 pixels per entry, so scrollOffsetY 95
     * picks entry 4, and 600 gives 30, clamped to 25. Does nothing until a list load fills
     * indexItems.
     */
    public void scrollToIndexItem() {
        if (indexItems != null && indexItems.size() > 0) {
            double oneItem = sideIndex.getHeight() / (double) indexItems.size();
            int itemPosition = (int) (scrollOffsetY / oneItem);

            Object[] current = null;
            int row = 0;

            if (itemPosition >= indexItems.size()) {
                itemPosition = indexItems.size() - 1;
                Log.d("itemPosition converted", itemPosition + "");
            }
            if (itemPosition < 0) {
                Log.d("itemPosition converted", "0");
                itemPosition = 0;
            }
            Log.d("Index Item Position", itemPosition + "");
            current = indexItems.get(itemPosition);
            final String label = (String) current[0];

            scrollText.setVisibility(View.VISIBLE);

            // Sets the label on a later main-thread pass, after the view has been made visible.
            handler.post(new Runnable() {
                public void run() {
                    scrollText.setText(label);
                }
            });

            row = Integer.parseInt(current[1].toString());
            ListView contactList = getListView();
            // A negative row selects the top of the list instead.
            if (row >= 0) {
                contactList.setSelection(row);
            } else {
                contactList.setSelection(0);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        // Stored before onActivityCreated runs, which builds the adapter and gesture detectors
        // from it.
        appContext = inflater.getContext().getApplicationContext();
        rootView = inflater.inflate(R.layout.phonebook_contacts, container, false);
        return rootView;
    }

    /**
     * When the page is hidden, clearing the toolbar query with submit also clears searchQuery
     * through onQueryTextChange and reloads the full list.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (searchView != null && !isVisibleToUser) {
            searchView.setQuery("", true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens the system contact editor for a new contact; other items fall through to return
        // false.
        if (id == R.id.add_contact) {
            Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
            startActivity(intent);
            return true;
        }

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        scrollText.setVisibility(View.INVISIBLE);
        hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets indexPending so the next loadContactIndex call rebuilds the index, and moves focus
        // to the main window, away from the search field.
        indexPending = true;
        mainWindow.requestFocus();
        scrollText.setVisibility(View.INVISIBLE);
        hideKeyboard();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("fisrtLoad", firstLoad);
        outState.putSerializable("contactType", contactType);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * List adapter for loader 0's cursor: newView builds a row and its holder, and bindView fills
     * in the name, section header, photo and click handling for each position.
     */
    class ContactsAdapter extends CursorAdapter {

        public ContactsAdapter(Cursor c) {
            // The cursor argument is ignored; the adapter always starts empty and gets its cursor
            // through swapCursor.
            super(appContext, null, false);
            new HashMap<>();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Makes the list ask isEnabled for each row instead of treating all rows as enabled.
            return false;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View listItemView = ContactsFragment.this.getLayoutInflater().inflate(
                    R.layout.phonebook_contact_row, null);
            listItemView.setBackgroundResource(R.drawable.phonebook_list_background_activated);
            ContactViewHolder viewHolder = new ContactViewHolder();
            viewHolder.nameText = (TextView) listItemView.findViewById(R.id.tvName);
            ImageView callFreeBtn = (ImageView) listItemView.findViewById(R.id.callfree);
            viewHolder.contactImage = (ImageView) listItemView.findViewById(R.id.contact_image);
            viewHolder.headerText = (TextView) listItemView.findViewById(R.id.header);
            viewHolder.content = (LinearLayout) listItemView.findViewById(R.id.content);
            viewHolder.headerLayout = (LinearLayout) listItemView.findViewById(R.id.head);
            final LinearLayout adContainer = (LinearLayout) listItemView
                    .findViewById(R.id.ad_container);
            // Overwritten in bindView, which runs for each row after newView.
            viewHolder.showHeader = shouldShowHeader(cursor);

            listItemView.setTag(viewHolder);
            return listItemView;
        }

        /**
         * Returns true when the row starts a new first letter: for the first row, or when the
         * previous name is null or empty, and otherwise only when the current name starts with a
         * letter that differs, ignoring case, from the previous name's first letter. Example:
         * "Adam" then "alice" gives false, "Alice" then "Bob" true, "Alice" then "1abc" false. The
         * cursor is moved back to its own position before returning, since bindView reads from it
         * next.
         */
        public boolean shouldShowHeader(Cursor c) {
            final int position = c.getPosition();
            final String current = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String previous = "";
            // On the first row moveToPosition(-1) fails, leaving previous empty.
            if (c.moveToPosition(position - 1)) {
                previous = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            }
            c.moveToPosition(position);

            if (previous == null) {
                previous = "";
            }

            if (!previous.equalsIgnoreCase("")) {
                // no header when the name does not start with a letter or starts like the previous one
                if (!Character.isLetter(current.toUpperCase(Locale.ENGLISH).charAt(0))
                        || current.toUpperCase(Locale.ENGLISH).substring(0, 1)
                        .equalsIgnoreCase(previous.toUpperCase(Locale.ENGLISH).substring(0, 1))) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public void bindView(View listItemView, Context context, Cursor c) {
            if (c == null)
                return;

            // Bind the contact data to the item layout
            final ContactViewHolder viewHolder = (ContactViewHolder) listItemView.getTag();
            // Recomputed on each bind because a recycled row can show any position.
            viewHolder.showHeader = shouldShowHeader(c);

            String name = c.getString(c
                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

            if (!TextUtils.isEmpty(name)) {
                if (viewHolder.showHeader) {
                    viewHolder.headerLayout.setVisibility(View.VISIBLE);
                    // A header on a name starting with a non-letter shows "#"; shouldShowHeader
                    // allows that only for the first row or after an empty previous name.
                    if (Character.isLetter(name.charAt(0))) {
                        viewHolder.headerText.setText(name.substring(0, 1)
                                .toUpperCase());
                    } else {
                        viewHolder.headerText.setText("#");
                    }
                } else {
                    viewHolder.headerLayout.setVisibility(View.GONE);
                }
            }

            viewHolder.nameText.setText(name);

            String imagePath = c
                    .getString(c
                            .getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
            long contactId = c.getLong(c
                    .getColumnIndex(ContactsContract.Contacts._ID));

            // An empty thumbnail path is passed as null.
            if (TextUtils.isEmpty(imagePath)) {
                ContactNameResolver.loadContactImage(ContactsFragment.this.getActivity(), null, viewHolder.contactImage, name);
            } else {
                ContactNameResolver.loadContactImage(ContactsFragment.this.getActivity(), imagePath, viewHolder.contactImage, name);
            }

            final int position = c.getPosition();

            // The click listener gets the contact's id, name and thumbnail path, so tapping the
            // row acts on that contact.
            viewHolder.content.setOnClickListener(new CallContactClickListener(this, name, contactId, imagePath));

            boolean enableAdMobAd = SIPProvider.getInstance().enableAdMobAd;

            listItemView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // Records where the row was touched; returning false lets the list still
                    // handle the touch.
                    touchX = event.getX();
                    touchY = event.getY();
                    return false;
                }
            });

        }
    }


    /**
     * Feeds each edit of the page's search field into applySearchText, which skips unchanged text.
     */
    private class SearchTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            applySearchText(searchEditText.getText().toString());
        }
    }

    /**
     * Accumulates drag distance on the side index and moves the list while both offsets are
     * non-negative. GestureDetector reports distance as the last position minus the current one,
     * so subtracting it grows the offset as the finger moves down or right.
     */
    class IndexScrollListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            scrollOffsetX -= distanceX;
            scrollOffsetY -= distanceY;

            if (scrollOffsetX >= 0 && scrollOffsetY >= 0) {
                scrollToIndexItem();
            }

            // Hides the letter bubble when either event is a finger lift.
            if (e1.getAction() == MotionEvent.ACTION_UP
                    || e2.getAction() == MotionEvent.ACTION_UP) {
                scrollText.setVisibility(View.INVISIBLE);
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

    }


}
