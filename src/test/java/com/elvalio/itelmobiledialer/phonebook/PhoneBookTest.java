/*
 * Drives PhoneBookActivity in Robolectric against the SQLite contacts provider. Each test seeds
 * contacts, opens the activity, finds a tab's ContactsFragment by its type and waits for the list
 * to render. It then checks names and letter headers, the search field and toolbar search,
 * side-index jumps, the favourites tab, the add-contact editor and the call offer. setUp registers
 * the provider and creates a SIPProvider before any activity opens. shown polls through waitFor
 * because the lists fill in later, and turns each row into a string such as "A:Alice".
 */
package com.elvalio.itelmobiledialer.phonebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.elvalio.itelmobiledialer.phonebook.PhoneBookProvider.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.google.android.material.tabs.TabLayout;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

import data.local.db.store.CallLogDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {
    /**
     * The test application that every contact insert, broadcast and started intent in these tests
     * goes through.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private PhoneBookActivity activity;

    @Before
    public void setUp() {
        // Installed before any activity opens, so the first queries already reach a fresh
        // provider.
        PhoneBookProvider.install();
        new SIPProvider(app); // as DialerService, started by RootActivity, does
    }

    private ActivityController<PhoneBookActivity> open() {
        // setup runs create, start, resume and visible, so the pages exist by the time page looks
        // them up.
        ActivityController<PhoneBookActivity> controller = Robolectric.buildActivity(PhoneBookActivity.class).setup();
        activity = controller.get();
        return controller;
    }

    /**
     * Casts every fragment to ContactsFragment, so the manager must hold only those pages; returns
     * null when no page has the type.
     */
    private ContactsFragment page(ContactsFragment.ContactType type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (((ContactsFragment) f).contactType == type)
                return (ContactsFragment) f;
        return null;
    }

    /** Waits for the page to show count rows; their names, each with its letter header when it has one. */
    private static List<String> shown(ContactsFragment page, int count) throws InterruptedException {
        // Waits on the number of laid-out child views, not on the adapter count, so count must fit
        // on screen.
        waitFor(() -> page.getListView().getChildCount() == count);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View row = page.getListView().getChildAt(i);
            // The head view is visible only on the first row of a letter; its header text then
            // prefixes the name, as in "A:Alice".
            String header = row.findViewById(R.id.head).getVisibility() == View.VISIBLE
                    ? ((TextView) row.findViewById(R.id.header)).getText() + ":" : "";
            rows.add(header + ((TextView) row.findViewById(R.id.tvName)).getText());
        }
        return rows;
    }

    @Test
    public void contactsTabListsPhoneBookNamesWithNumbersSortedUnderLetters() throws Exception {
        // Added out of order and in mixed case. The expected list sorts Alice, Bart, bob without
        // regard to case, and shows A and B headers only on the first row of each letter. No
        // Number is left out because it has no phone.
        PhoneBookProvider.add(app, "bob", 0, "+8801711000002");
        PhoneBookProvider.add(app, "Alice", 0, "+8801711000001");
        PhoneBookProvider.add(app, "No Number", 0);
        PhoneBookProvider.add(app, "Bart", 0, "+8801711000003");
        open();
        assertEquals("[A:Alice, B:Bart, bob]", shown(page(ContactsFragment.ContactType.all), 3).toString());
    }

    @Test
    public void searchFieldAndToolbarSearchNarrowTheList() throws Exception {
        PhoneBookProvider.add(app, "Alice", 0, "+8801711000001");
        PhoneBookProvider.add(app, "Bart", 0, "+8801711000003");
        PhoneBookProvider.add(app, "Bob", 0, "+8801711000002");
        open();
        ContactsFragment all = page(ContactsFragment.ContactType.all);
        // Confirms the full list first, so that the later count of 1 comes from the search.
        shown(all, 3);
        ((EditText) all.getView().findViewById(R.id.searchText)).setText("bo");
        // "bo" leaves only Bob, and he keeps a header because he is now the first B row.
        assertEquals("[B:Bob]", shown(all, 1).toString());
        ((EditText) all.getView().findViewById(R.id.searchText)).setText("");
        // Restores all three rows before the toolbar search, so that each search is checked on its
        // own.
        shown(all, 3);
        // submit false narrows the list as the query text changes, without submitting it.
        all.searchView.setQuery("ba", false);
        assertEquals("[B:Bart]", shown(all, 1).toString());
        // the side index follows the toolbar's search too
        ViewGroup index = all.getView().findViewById(R.id.side_index);
        // Idles so that the side index rebuilt for the narrowed query has been laid out.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder letters = new StringBuilder();
        // Joins the text of every index child; only "B" is expected, since Bart is the sole match.
        for (int i = 0; i < index.getChildCount(); i++) letters.append(((TextView) index.getChildAt(i)).getText());
        assertEquals("B", letters.toString());
        // and closes each cursor it read
        assertTrue(!PhoneBookProvider.indexCursors.isEmpty() && PhoneBookProvider.indexCursors.stream().allMatch(android.database.Cursor::isClosed));
    }

    @Test
    public void touchingTheSideIndexJumpsToTheLetter() throws Exception {
        // One contact per letter, named like "Aname", each with a distinct number built from the
        // letter's char code; for example, 'A' (65) gives "+8801711000065".
        for (char c = 'A'; c <= 'Z'; c++)
            PhoneBookProvider.add(app, c + "name", 0, "+88017110000" + (int) c);
        open();
        ContactsFragment all = page(ContactsFragment.ContactType.all);
        // Uses the adapter count, since 26 rows need not all fit on screen as child views.
        waitFor(() -> all.getListView().getCount() == 26);
        View index = all.getView().findViewById(R.id.side_index);
        // Touches the middle of the 13th of 26 equal bands, at (12 + 0.5) * height / 26; a 520 px
        // index gives 250, inside M's band from 240 to 260.
        float m = (12 + 0.5f) * index.getHeight() / 26;
        // Sends an ACTION_DOWN at x 5 and that y, with down and event times of 0.
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, m, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // M sits at position 12, counting A as 0, so the list brings it to the top and the scroll
        // label shows the letter.
        assertEquals(12, all.getListView().getFirstVisiblePosition());
        assertEquals("M", ((TextView) all.getView().findViewById(R.id.scroll_text)).getText().toString());
    }

    @Test
    public void favouritesTabListsTheAppsContacts() throws Exception {
        // Alice's number has spaces and a dash, yet she is expected on the tab, so it is matched
        // against the digits-only rows inserted below.
        PhoneBookProvider.add(app, "Alice", 0, "+880 1711-000001");
        PhoneBookProvider.add(app, "Bob", 1, "+8801711000002");
        // Carl has both numbers in the app's table but is expected once. Bob is starred but has no
        // row there and is not expected, so this tab follows the app's table, not starred.
        PhoneBookProvider.add(app, "Carl", 0, "+8801711000003", "+8801711000004");
        // the numbers the operator's network reported presence for
        for (String number : new String[]{"8801711000001", "8801711000003", "8801711000004"})
            CallLogDatabase.getInstance(app).getWritableDatabase().execSQL(
                    "INSERT INTO contacts (number, presencestate) VALUES (?, 1)", new Object[]{number});
        ActivityController<PhoneBookActivity> controller = open();
        // The title and tab label are compared with the English strings.
        assertEquals("Contacts", activity.getSupportActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals("Favourites", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tvTabLabel)).getText());
        // Selects the second tab; the page is then found by its type, not by its position.
        tabs.getTabAt(1).select();
        assertEquals("[A:Alice, C:Carl]", shown(page(ContactsFragment.ContactType.favorite), 2).toString());
        // recreate rebuilds the activity, so activity is reassigned before page searches its
        // fragments again.
        activity = controller.recreate().get(); // the pages keep their kind
        assertEquals("[A:Alice, C:Carl]", shown(page(ContactsFragment.ContactType.favorite), 2).toString());
    }

    @Test
    public void addContactOpensThePhoneBooksEditor() throws Exception {
        open();
        // Both the page's button and the activity's menu item are pressed, so two editor intents
        // are read back below.
        page(ContactsFragment.ContactType.all).getView().findViewById(R.id.add_contact).performClick();
        shadowOf(activity).clickMenuItem(R.id.add_contact);
        // Each started intent must be an insert on the contacts uri.
        for (int i = 0; i < 2; i++) {
            Intent editor = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_INSERT, editor.getAction());
            assertEquals(ContactsContract.Contacts.CONTENT_URI, editor.getData());
        }
    }

    @Test
    public void tappingAContactOffersToCallItsNumbers() throws Exception {
        // Two numbers, the first formatted, so the offer lists two and the chosen call goes out in
        // digits only.
        PhoneBookProvider.add(app, "Alice", 0, "+880 1711-000001", "+8801711000009");
        List<String> calls = new ArrayList<>();
        // Records the startcall extra of each dialpad broadcast; choosing one item should add
        // exactly one entry.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                calls.add(intent.getStringExtra("startcall"));
            }
        }, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
        open();
        ContactsFragment all = page(ContactsFragment.ContactType.all);
        shown(all, 1);
        // Clicking the row's content view opens an AlertDialog listing the contact's numbers.
        all.getListView().getChildAt(0).findViewById(R.id.content).performClick();
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, offer.getListView().getCount());
        shadowOf(offer).clickOnItem(0);
        // Idles so the local broadcast reaches the receiver; the expected number has lost its
        // plus, spaces and dash.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[8801711000001]", calls.toString());
    }
}
