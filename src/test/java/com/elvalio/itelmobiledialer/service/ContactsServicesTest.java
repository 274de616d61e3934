/*
 * Runs the app's contacts services in Robolectric against the SQLite contacts provider. The first
 * test starts CommonDataLoaderService, waits for its loaded broadcast, checks the names
 * ContactCache holds under several spellings of a number, sees a later insert reload it, and
 * checks that destroying the service removes its observer. The second test takes an account from
 * the authenticator's addAccount intent through RootActivity, runs the sync adapter as the system,
 * and reads back the rows it wrote for a contact present in the app's table. It then opens each
 * row through RootActivity and checks the call, IM and compose broadcasts. listen appends chosen
 * extras of a local broadcast action to heard as key=value strings, in the order they arrive.
 */
package com.elvalio.itelmobiledialer.service;

import static com.elvalio.itelmobiledialer.phonebook.PhoneBookProvider.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookProvider;

import data.local.db.store.CallLogDatabase;
import dialer.core.data.cache.ContactCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by every receiver that listen registers; tests check its size and its contents in
     * order.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        // Each test starts with a fresh provider registered for the contacts authority.
        PhoneBookProvider.install();
    }

    private void listen(String action, String... keys) {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only keys present in the intent are recorded, so one intent can add several
                // entries or none.
                for (String key : keys)
                    if (intent.hasExtra(key))
                        heard.add(key + "=" + intent.getExtras().get(key));
            }
        }, new IntentFilter(action));
    }

    @Test
    public void aChangeInThePhoneBookReloadsTheContactCache() throws Exception {
        PhoneBookProvider.add(app, "Alice", 0, "+880 1711-000001");
        listen("CONTACT_LOADED_INTENT_FILTER", "TYPE_CONTACT_INFO_LOADED_SIGNAL");
        // startCommand, with flags 0 and start id 1, delivers the start after create.
        ServiceController<CommonDataLoaderService> loader = Robolectric.buildService(CommonDataLoaderService.class).create().startCommand(0, 1);
        // One loaded broadcast marks the first read of the phone book.
        waitFor(() -> heard.size() == 1);
        // Alice was added as "+880 1711-000001", yet the cache has her under "008801711000001",
        // with 00 for the plus and no spaces or dash.
        assertEquals("Alice", ContactCache.names.get("008801711000001"));
        // Inserting Bob notifies the contacts uri while the service keeps running.
        PhoneBookProvider.add(app, "Bob", 0, "01711000002");
        // Needs both a second loaded broadcast and Bob under "+01711000002", a plus added to the
        // "01711000002" he was stored with.
        waitFor(() -> "Bob".equals(ContactCache.names.get("+01711000002")) && heard.size() > 1);
        // The formatted spelling exactly as added is a key as well.
        assertEquals("Alice", ContactCache.names.get("+880 1711-000001"));
        // a stopped service no longer follows the phone book
        loader.destroy();
        // Reads the shadow resolver's observers for the contacts uri, which must be empty after
        // destroy.
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(ContactsContract.Contacts.CONTENT_URI).isEmpty());
    }

    @Test
    public void aSyncWritesTheAppsContactsWhoseRowsCallAndMessage() throws Exception {
        PhoneBookProvider.add(app, "Alice", 0, "+8801711000001");
        // A presence row for Alice's number in the app's own table marks her for the sync below.
        CallLogDatabase.getInstance(app).getWritableDatabase().execSQL(
                "INSERT INTO contacts (number, presencestate) VALUES (?, 1)", new Object[]{"8801711000001"});
        // The user adds the app's account in Settings: the system asks the authenticator and opens its LOGIN intent.
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        // Collects each result of addAccount: the first carries the login intent, and the second
        // carries the added account's name.
        List<Bundle> answers = new ArrayList<>();
        // Binds the authenticator service with the authenticator action and wraps the binder in
        // the AIDL interface, as the system would.
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(Robolectric.buildService(AccountAuthenticatorService.class)
                .create().get().onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
        authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
            public void onResult(Bundle result) { answers.add(result); }
            public void onRequestContinued() { }
            public void onError(int code, String message) { }
        }, "com.elvalio.itelmobiledialer.account", null, null, new Bundle());
        // Created and registered for bindService, so RootActivity binds to this very instance.
        ServiceController<DialerService> service = Robolectric.buildService(DialerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DialerService.class),
                service.get().onBind(null));
        // Starts RootActivity with the intent from the first answer; logging in there adds the
        // account.
        ActivityController<RootActivity> root = Robolectric.buildActivity(RootActivity.class,
                (Intent) answers.get(0).getParcelable(AccountManager.KEY_INTENT)).setup();
        Account account = AccountManager.get(app).getAccountsByType("com.elvalio.itelmobiledialer.account")[0];
        assertEquals(account.name, answers.get(1).getString(AccountManager.KEY_ACCOUNT_NAME));
        // Adding the account also turned on automatic sync for the contacts authority.
        assertTrue(ContentResolver.getSyncAutomatically(account, ContactsContract.AUTHORITY));

        // The system runs the sync adapter for the account.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // The adapter reports the end of a sync through onFinished; one result means it ran to
        // completion.
        List<SyncResult> finished = new ArrayList<>();
        // Binds the sync adapter service with its action and starts a sync for the account on the
        // contacts authority, with the system uid set as caller.
        ISyncAdapter.Stub.asInterface(Robolectric.buildService(ContactsSyncAdapterService.class).create().get()
                .onBind(new Intent("android.content.SyncAdapter"))).startSync(new ISyncContext.Stub() {
            public void sendHeartbeat() { }
            public void onFinished(SyncResult result) { finished.add(result); }
        }, ContactsContract.AUTHORITY, account, new Bundle());
        waitFor(() -> finished.size() == 1);
        // Selects data rows whose raw contact has the account's type and Alice's number in sync1,
        // and whose data3 is set; two are expected, ordered by _id.
        Cursor rows = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{"_id", "mimetype", "data1", "data3", "display_name"}, "raw_contact_id IN"
                        + " (SELECT _id FROM raw_contacts WHERE account_type = ? AND sync1 = ?) AND data3 NOT NULL",
                new String[]{account.type, "8801711000001"}, "_id");
        assertEquals(2, rows.getCount());

        // The contacts app opens each row: RootActivity takes the view and tells the service; the IM row asks for the text.
        listen("com.elvalio.itelmobiledialer.dialerguiintent", "startcall", "startims", "compose");
        // Each row is viewed as its mime type on its own data uri, which must resolve to
        // RootActivity; newIntent hands it to the running instance.
        while (rows.moveToNext()) {
            assertEquals("Alice", rows.getString(4));
            Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(
                    Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, rows.getString(0)), rows.getString(1));
            assertEquals(RootActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
            root.newIntent(view);
        }
        // Idles so both views are handled: one starts a call, the other opens a dialog for the
        // text.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ReflectionHelpers.getField(ReflectionHelpers.getField(message, "mAlert"), "mView")).setText("Hello Alice");
        // The text box is reached through AlertDialog's controller fields; the positive button
        // sends the typed text.
        message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Call, then IM, then compose, in the order the rows and the dialog produced them.
        assertEquals("[startcall=8801711000001, startims=8801711000001, compose=Hello Alice]", heard.toString());
        // The activity is destroyed before the service it binds to.
        root.destroy();
        service.destroy();
    }
}
