/*
 * Hosts the app's five-tab main screen and coordinates startup with the background dialer service.
 * onCreate starts DialerService and CommonDataLoaderService, connects through
 * DialerServiceManager, and registers commandReceiver for local "splash_intent" broadcasts.
 * Depending on the static splashPending flag, it either shows the splash layout or builds the tabs
 * at once. When the splash is showing, the first "operator_name" broadcast clears the flag and
 * builds the tabs through initializeScreen. Broadcast keys and intent extras then drive the
 * operator-code, network and credential dialogs, badge refresh, exit and tab switching. An
 * operator-code change ends in cleanup, deletion of the cached STUN file and a relaunch scheduled
 * with AlarmManager.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.dialogues.DialogActivity;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookActivity;
import com.elvalio.itelmobiledialer.protocol.domain.GPSTracker;
import com.elvalio.itelmobiledialer.service.AccountAuthenticatorService;
import com.elvalio.itelmobiledialer.service.CommonDataLoaderService;
import com.elvalio.itelmobiledialer.service.ConnectionStateUtil;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.service.DialerServiceManager;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunInfo;
import com.elvalio.itelmobiledialer.signup.SignupActivity;
import com.elvalio.itelmobiledialer.topup.TopUpEngine;
import com.elvalio.itelmobiledialer.util.AppCleanup;
import com.elvalio.itelmobiledialer.util.AppConfig;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.ContactNameResolver;
import com.elvalio.itelmobiledialer.util.ThemeImageManager;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;
import data.local.db.store.CallLogDatabase;
import data.local.db.store.MessageEntry;

import java.util.Locale;
import java.util.Objects;

public class RootActivity extends TabActivity {

    /**
     * Set from SIPProvider in initializeScreen; its VOIP, AUTO_PROVISION, CALLTHROUGH and
     * DID_AUTHENTICATION_TYPE flags decide what the screen shows and which setup screen opens
     * first.
     */
    static StunInfo stunInfo;
    /**
     * Static, so it keeps its value for later instances in the same process. It starts true, so
     * the first launch shows the splash. The receiver clears it on "operator_name", and onCreate
     * then builds the tabs directly.
     */
    public static boolean splashPending = true;
    public static Geocoder geocoder;

    /**
     * Static and created in every onCreate; onDestroy stops its tracking.
     */
    public static GPSTracker gpsTracker;

    private Intent dialerServiceIntent;

    private OperatorDialogTask operatorDialogTask;
    private String operatorName;
    /**
     * Stays null while the splash is showing, because addTab has not run yet.
     */
    TextView notificationBadge;
    /**
     * Created on the thread that builds the activity; it defers dialog display and the delayed
     * finish in exitApp.
     */
    private Handler handler = new Handler();
    /**
     * Set in onCreate. onActivityResult and sendRefreshMessage call getService() on it without a
     * null check, so they need the service to be available at that point.
     */
    private DialerServiceManager dialerServiceManager = null;

    private TabHost tabHost;
    private ImageView registrationStatus;
    private TextView infoView;
    private SharedPreferences preferences;
    /**
     * Kept so showOperatorCodeDialog does not build a second dialog while one is already showing.
     */
    private Dialog operatorCodeDialog;

    private NetworkDialogTask networkDialogTask = new NetworkDialogTask();

    /**
     * When true, the next onResume broadcasts a SIP provider restart and resets the flag.
     */
    boolean restartPending = false;

    /**
     * Replaces the splash layout with the tab layout. It runs either from onCreate or from the
     * first "operator_name" broadcast, and relies on preferences having been set in onCreate.
     */
    private void initializeScreen() {
        setContentView(R.layout.activity_root);

        registrationStatus = findViewById(R.id.registration_status);
        // The icon is only hidden here; onResume and setRegistrationStatus keep updating its
        // background either way.
        if(!SIPProvider.getStunInfo().VOIP){
            registrationStatus.setVisibility(View.INVISIBLE);
        }

        infoView = findViewById(R.id.info);

        stunInfo = SIPProvider.getStunInfo();

        tabHost = findViewById(android.R.id.tabhost);
        tabHost.setup();

        TabHost.TabSpec recentsTabSpec = tabHost.newTabSpec("tide1");
        TabHost.TabSpec contactsTabSpec = tabHost.newTabSpec("tid2");
        TabHost.TabSpec dialerTabSpec = tabHost.newTabSpec("tid3");
        TabHost.TabSpec settingsTabSpec = tabHost.newTabSpec("tid4");
        TabHost.TabSpec moreTabSpec = tabHost.newTabSpec("tid5");

        // The order of the addTab calls fixes the tab indices used elsewhere. Index 0 is recents,
        // 1 contacts, 2 dialpad, 3 settings and 4 more. Reordering these calls breaks
        // setCurrentTab(0), setCurrentTab(2), setCurrentTab(4) and the touch listeners set on
        // specific indices below.
        addTab(recentsTabSpec, "", getResources().getDrawable(R.drawable.tab_selector_recents), new Intent(this,CallLogActivity.class));
        addTab(contactsTabSpec, "", getResources().getDrawable(R.drawable.tab_selector_contacts), new Intent(this,PhoneBookActivity.class));
        addTab(dialerTabSpec, "", getResources().getDrawable(R.drawable.tab_selector_dialpad), new Intent(this,ITelMobileDialerGUI.class));
        addTab(settingsTabSpec, "", getResources().getDrawable(R.drawable.tab_selector_settings), new Intent(this,SettingsActivity.class));
        addTab(moreTabSpec, "im", getResources().getDrawable(R.drawable.tab_selector_more), new Intent(this,MorePageActivity.class));

        // Tab 2, the dialpad, gets no TabTouchListener; only tabs 0, 1, 3 and 4 do.
        tabHost.getTabWidget().getChildTabViewAt(0).setOnTouchListener(new TabTouchListener(this));
        tabHost.getTabWidget().getChildTabViewAt(1).setOnTouchListener(new TabTouchListener(this));
        tabHost.getTabWidget().getChildTabViewAt(3).setOnTouchListener(new TabTouchListener(this));
        tabHost.getTabWidget().getChildTabViewAt(4).setOnTouchListener(new TabTouchListener(this));

        // Opens the dialpad first; if the operator code changed meanwhile, this also shows dialog
        // 100012.
        selectDialpadTab();

        String userName = preferences.getString("username", "");
        String userPassword = preferences.getString("password", "");
        String didPin = preferences.getString("PIN","");
        String didPass = preferences.getString("pass", "");

        // For example, with AUTO_PROVISION off and an empty username, settings opens for a result.
        // With AUTO_PROVISION on and empty credentials, signup opens instead. With credentials
        // present and CALLTHROUGH on, type 1 needs a PIN and type 2 needs both PIN and pass, so
        // type 2 with PIN "1234" and an empty pass opens settings. Any other type never forces
        // settings.
        boolean shouldGoSettings = false;

        if (!stunInfo.AUTO_PROVISION && (userName.length() == 0 || userPassword.length() == 0)) {
            shouldGoSettings = true;
        }
        else if (userName.length() == 0 || userPassword.length() == 0) {
            startActivity(new Intent(this, SignupActivity.class));
        }
        else if (stunInfo.CALLTHROUGH){
            if (stunInfo.DID_AUTHENTICATION_TYPE == 1 && didPin.length() == 0){
                shouldGoSettings = true;
            }
            else if (stunInfo.DID_AUTHENTICATION_TYPE == 2 && (didPin.length() == 0 || didPass.length() == 0)){
                shouldGoSettings = true;
            }
        }

        if(shouldGoSettings){
            Intent settingsIntent = new Intent(this, SettingsActivity.class);
            settingsIntent.putExtra("started_from", "root_check_for_settings");
            // The request code 100010 is matched in onActivityResult.
            startActivityForResult(settingsIntent, 100010);
        }

        updateNotificationBadge();

        // When the preference has never been stored, automatic update checks count as enabled.
        if(AppConfig.isAutoUpdateEnabled() && preferences.getBoolean("check_update_automatically", true)){
            AppConfig.checkForUpdate(this, 0);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the settings screen: if either credential is still empty, nothing
        // happens. If the operator code changed, the restart dialog 100012 appears. Otherwise a
        // message with what 11 goes to the service.
        if(requestCode == 100010){
            if(TextUtils.isEmpty(preferences.getString("username", "")) || TextUtils.isEmpty(preferences.getString("password", ""))) return;
            if(SettingsActivity.opCodeChanged) {
                showDialog(100012);
            }
            else{
                Message message = dialerServiceManager.getService().obtainHandlerMessage();
                message.what = 11;
                dialerServiceManager.getService().sendServiceMessage(message, null);
            }
        }
    }

    /**
     * Runs through the handler, so the operator-code dialog is built after the current broadcast
     * callback has returned.
     */
    private final class OperatorDialogTask implements Runnable {
        @Override
        public void run() {
            showOperatorCodeDialog(RootActivity.this);
        }
    }

    private final class NetworkDialogTask implements Runnable {
        @Override
        public void run() {
            showDialog(12);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppConfig.initialize(this);

        preferences = getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        AccountAuthenticatorService.addAccount(this, getIntent());
        // Defaults to true when "first_launch" was never stored.
        ITelMobileDialerGUI.visible = preferences.getBoolean("first_launch", true);

        dialerServiceIntent = new Intent(this, DialerService.class);
        startService(dialerServiceIntent);

        startService(new Intent(this, CommonDataLoaderService.class));

        dialerServiceManager = new DialerServiceManager(this);
        dialerServiceManager.start();
        ThemeImageManager.getInstance(this).loadIcon(this, SIPProvider.getStunInfo().enableCustomization);

        gpsTracker = new GPSTracker(RootActivity.this);
        geocoder = new Geocoder(RootActivity.this, Locale.getDefault());

        // The receiver is registered before the splash-or-tabs choice, so it is already listening
        // when either path runs.
        LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver,
                new IntentFilter("splash_intent"));

        // Seeds op_code with the build's default resource only when it is empty, so a code the
        // user entered is kept.
        if(preferences.getString("op_code", "").length() == 0){
            preferences.edit().putString("op_code", getString(R.string.opcode)).apply();
        }

        // The defaults are view ids of the "no" options. Writing the values back makes sure both
        // keys are stored from now on.
        int autostart = preferences.getInt("autostart", R.id.auto_start_no);
        int integrateWithDialer = preferences.getInt("integratewithdialer", R.id.integrate_native_no);
        preferences.edit().putInt("autostart", autostart).putInt("integratewithdialer", integrateWithDialer).apply();

        operatorDialogTask = new OperatorDialogTask();

        // In this branch no tabs exist yet. tabHost stays null until the receiver gets
        // "operator_name" and calls initializeScreen.
        if(splashPending) {
            Log.d("RootActivity", "Splash Flag == True");
            setContentView(R.layout.splash);
            final ImageView bgImageView = findViewById(R.id.splash_bg_image_view);

            boolean enableCustomization = preferences.getBoolean("enable_customization", false);
            long imageChecksum = preferences.getLong("image_checksum", 0);

            Log.i("GlideTesting", "enableCustomization: " + enableCustomization + " ImageChecksum: " + imageChecksum);

            ThemeImageManager.getInstance(this).loadSplash(this, bgImageView, imageChecksum, enableCustomization);
        }
        else{
            Log.d("RootActivity", "Splash Flag == False");
            initializeScreen();
        }

        // Asks the dialer GUI side, through a local broadcast, to report the registration status.
        Intent myIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        myIntent.putExtra("GET_REGISTRATION_STATUS", "");
        LocalBroadcastManager.getInstance(this).sendBroadcast(myIntent);

        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Log.d("RootActivity", "IntentExtra: " + key + " -> " + intent.getExtras().get(key));
            }
        }

        String title = intent.getStringExtra("title");
        String body = intent.getStringExtra("body");
        String linkToOpen = intent.getStringExtra("link");

        // A message is stored only when both title and body are non-empty. It is saved as unread
        // (status 0), with type 1 when a link came along and 0 otherwise. For example, title
        // "Promo" with body "Hi" and no link gives type 0 and a dialog without a link extra.
        if (!TextUtils.isEmpty(body) && !TextUtils.isEmpty(title)) {
            Log.i("RootActivity", "Going to create message entry!!");
            MessageEntry messageEntry = new MessageEntry();

            messageEntry.content = body;
            messageEntry.title = title;
            messageEntry.timestampInMillis = System.currentTimeMillis();
            messageEntry.status = 0;
            messageEntry.type = TextUtils.isEmpty(linkToOpen) ? (short) 0 : (short) 1;
            CallLogDatabase.getInstance(this).insert(messageEntry);

            Log.i("RootActivity", "message entry created");

            Log.i("RootActivity", "Going to create alert dialog");

            Intent dialogIntent = new Intent(RootActivity.this, DialogActivity.class);
            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            dialogIntent.putExtra("KEY_DIALOG_TYPE", DialogActivity.DialogType.MESSAGE_FROM_FCM);
            dialogIntent.putExtra("KEY_DIALOG_MESSAGE", body);
            dialogIntent.putExtra("KEY_DIALOG_TITLE", title);
            if (!TextUtils.isEmpty(linkToOpen)) {
                dialogIntent.putExtra("KEY_DIALOG_LINK", linkToOpen);
            }
            startActivity(dialogIntent);

            Log.i("RootActivity", "alert dialog created");
        }

        // Brings the call screen back to the front if a call is in progress.
        startCallFrameIfActive();

        handler.postDelayed(() -> { }, 5000);
    }


    /**
     * Text "im" is the only value that captures the notification badge view: the "more" tab, where
     * the messages are listed.
     */
    private void addTab(TabHost.TabSpec tabSpec, String text, Drawable drawable, Intent intent) {
        // Inflated against the tab widget for layout parameters but not attached; tabHost.addTab
        // attaches it.
        final LayoutInflater inflater = LayoutInflater.from(this);
        final View tabIndicator = inflater.inflate(R.layout.tab_indicator, getTabWidget(), false);
        final ImageView icon = tabIndicator.findViewById(R.id.icon);
        icon.setImageDrawable(drawable);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

        if (text.equals("im")) notificationBadge = tabIndicator.findViewById(R.id.notification);

        tabSpec.setIndicator(tabIndicator);
        tabSpec.setContent(intent);

        tabHost.addTab(tabSpec);
    }


    private void startCallFrameIfActive(){
        // The call screen reopens only when the call state is neither INITIATING nor READY and the
        // call frame's active flag is set.
        if(SIPProvider.callState != CallState.INITIATING && SIPProvider.callState != CallState.READY && CallFrameGUIActivity.callFrameActive){
            Intent intent = new Intent(RootActivity.this, CallFrameGUIActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);
        }
    }


    /**
     * Managed dialogs: showDialog calls this once per id and then reuses the result. Ids 100012
     * (operator code changed), 12 (network) and 100011 (credentials) are handled; any other id
     * returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog retVal;
        switch (id) {
            case 100012:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.opcode_changed_title);
                builder.setIcon(ThemeImageManager.getInstance(this).getDefaultIcon());
                builder.setMessage(R.string.opcode_changed_alert)
                        .setPositiveButton(R.string.ok_button, (dialog, which) -> {

                            // On OK, the handler cleans up, clears the flag and deletes the cached
                            // STUN file. For op_code "123", connection index 0 gives
                            // "STUN_INFO_123" and index 2 gives "STUN_INFO_123_2". It then
                            // finishes and schedules a relaunch.
                            AppCleanup.clean();

                            SettingsActivity.opCodeChanged = false;

                            int connectionIndex = ConnectionStateUtil.toIndex(DialerService.connectionState);

                            deleteFile("STUN_INFO_"+preferences.getString("op_code", "") + (connectionIndex!=0? "_"+connectionIndex : ""));

                            SIPProvider.getStunInfo().reset();
                            finish();

                            Intent restartIntent = new Intent(RootActivity.this, RootActivity.class);
                            int pendingIntentId = 123456;
                            // FLAG_CANCEL_CURRENT replaces any pending relaunch with the same id
                            // and intent. FLAG_IMMUTABLE declares mutability, which newer Android
                            // versions require.
                            PendingIntent pendingIntent = PendingIntent.getActivity(RootActivity.this, pendingIntentId,    restartIntent,
                                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
                            // An RTC alarm one second ahead, on wall-clock time and without waking
                            // the device, starts RootActivity again after this instance has
                            // finished.
                            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);

                            SettingsActivity.opCodeChanged = false;

                            SIPProvider.getStunInfo().reset();
                        });
                // Not cancelable, so the user can only confirm the restart.
                builder.setCancelable(false);
                retVal = builder.create();
                break;
            case 12:
                AlertDialog.Builder networkDialogBuilder = new AlertDialog.Builder(this);
                networkDialogBuilder.setIcon(ThemeImageManager.getInstance(this).getDefaultIcon());
                networkDialogBuilder.setMessage(R.string.network_dialog_content)
                        .setTitle(R.string.network_dialog_title)
                        .setPositiveButton(R.string.network_dialog_connect, new WifiSettingsClickListener(this))
                        .setNegativeButton(R.string.network_dialog_work_offlie, new EnableServiceClickListener(this))
                        .setOnCancelListener(new RootCancelListener(this));
                retVal = networkDialogBuilder.create();
                break;
            case 100011:
                AlertDialog.Builder credentialDialogBuilder = new AlertDialog.Builder(this);
                credentialDialogBuilder.setTitle(R.string.empty_credential_title);
                credentialDialogBuilder.setIcon(ThemeImageManager.getInstance(this).getDefaultIcon());
                credentialDialogBuilder.setMessage(R.string.empty_credential_alert)
                        .setPositiveButton(R.string.yes_button, new OpenSettingsClickListener(this))
                        .setNegativeButton(R.string.no_button, new FinishOnClickListener(this))
                        .setOnCancelListener(new FinishOnCancelListener(this));
                retVal = credentialDialogBuilder.create();
                break;
            default:
                retVal = null;
        }
        return retVal;
    }

    /**
     * Sends a local broadcast that asks the dialer GUI side to restart the SIP provider. It is
     * called from onResume and saveOperatorCode, and is synchronized on the activity.
     */
    final synchronized void sendRestartSipProvider() {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("restart_sip_provider", "");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(restartPending){
            sendRestartSipProvider();
            restartPending = false;
        }
        if (SettingsActivity.opCodeChanged) {
            showDialog(100012);
        }
        // Refreshed on every resume. The null check covers the time while the splash is still
        // showing.
        int resource = SIPProvider.registered ? R.drawable.active : R.drawable.inactive;
        if(registrationStatus != null)
            registrationStatus.setBackgroundResource(resource);
        // The balance shows only when it is non-empty. For example, balance "5.00" and currency
        // "USD" give the balance_colon text followed by "5.00 USD".
        if (SIPProvider.balance != null && SIPProvider.balance.length() > 0) {
            setBalance(getString(R.string.balance_colon) + SIPProvider.balance + " " + SIPProvider.currency);
        }
    }

    public void openTopUpTab() {
        selectDialpadTab();

        DialerService dialerService = dialerServiceManager.getService();
        // This runs outside the try block, so a missing service throws here before the tab
        // changes.
        Objects.requireNonNull(dialerService);
        // Any failure while reading the account or SIP socket details is only printed, and the
        // switch to tab 4 still happens.
        try {
            TopUpEngine.configure(dialerService.getAccountName(), dialerService.getPassword(),
                    SIPProvider.sipSocket.getAddress().getHostAddress(), SIPProvider.sipSocket.getPort());
        }catch (Exception e) {
            e.printStackTrace();
        }
        tabHost.setCurrentTab(4);
    }

    public void updateNotificationBadge() {
        // Shows the unread message count: with 3 unread the badge reads "3". With 0 unread, or
        // before the tabs exist, it is hidden or skipped.
        int messageCount = CallLogDatabase.getInstance(this).unreadCount();

        if (notificationBadge == null || messageCount == 0) {
            if (notificationBadge != null) notificationBadge.setVisibility(View.GONE);
        } else {
            notificationBadge.setVisibility(View.VISIBLE);
            notificationBadge.setText("" + messageCount);
        }
    }

    /**
     * Only the first key that matches, in this order, is acted on. "operator_name" takes effect
     * only while splashPending is true, so the tabs are built once. The key "newtork_unavialble"
     * must match the sender's spelling exactly.
     */
    BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();
            if(bundle != null){
                if (bundle.containsKey("operator_name")) {
                    if (splashPending) {
                        splashPending = false;
                        operatorName = intent.getExtras().getString("operator_name");
                        initializeScreen();
                    }
                } else if (bundle.containsKey("get_operator")) {
                    postOperatorDialog();
                } else if (bundle.containsKey("newtork_unavialble")) {
                    showNetworkDialogLater(RootActivity.this);
                } else if (bundle.containsKey("exit")) {
                    exitApp();
                }
                else if(bundle.containsKey("show_tab_notification")) {
                    updateNotificationBadge();
                }
                else if(bundle.containsKey("check_for_update") && preferences.getBoolean("check_update_automatically", true)){
                    AppConfig.checkForUpdate(RootActivity.this, 1);
                }
                else if(bundle.containsKey("showCredentialDialog")){
                    showDialog(100011);
                }
            }
        }
    };

    /**
     * Cleans up, releases the service connection and stops the service, then finishes one second
     * later through the handler.
     */
    public void exitApp() {
        AppCleanup.clean();

        dialerServiceManager.release();
        stopService(dialerServiceIntent);
        handler.postDelayed(this::finish, 1000);
    }

    /**
     * Posts to the activity's handler, so dialog 12 appears after the broadcast callback returns.
     */
    static void showNetworkDialogLater(RootActivity rootActivity) {
        rootActivity.handler.post(rootActivity.networkDialogTask);
    }

    public void postOperatorDialog() {
        handler.post(operatorDialogTask);
    }

    public String getOperatorName() {
        return operatorName;
    }

    static void showOperatorCodeDialog(RootActivity rootActivity) {
        // A new dialog is built only when none exists or the earlier one has been dismissed.
        if (rootActivity.operatorCodeDialog == null || !rootActivity.operatorCodeDialog.isShowing()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(rootActivity);
            builder.setTitle("Operator Code");
            builder.setMessage(R.string.opcode_message);
            LayoutInflater inflater = rootActivity.getLayoutInflater();
            View layout = inflater.inflate(R.layout.edittext_operatorcode, null);
            final EditText input = layout.findViewById(R.id.opcode);
            builder.setView(layout);
            builder.setIcon(R.drawable.icon);
            // The positive button gets no listener here; DialogShowListener receives the input
            // field once the dialog is shown.
            builder.setPositiveButton(R.string.ok, null).setOnCancelListener(new CancelDismissListener(rootActivity));
            rootActivity.operatorCodeDialog = builder.create();

            rootActivity.operatorCodeDialog.setOnShowListener(new DialogShowListener(rootActivity, input));
            rootActivity.operatorCodeDialog.show();
        }
    }

    public void saveOperatorCode(EditText input, DialogInterface dialog, View view) {
        // Whitespace-only input keeps the dialog open and shows a toast. Otherwise the untrimmed
        // text is stored, and commit writes it synchronously before the restart broadcast is sent.
        if (input.getText().toString().trim().length() > 0) {
            dialog.dismiss();
            String op_code = input.getText().toString();
            preferences.edit().putString("op_code", op_code).commit();
            sendRestartSipProvider();
        } else {
            Toast.makeText(this, "Please enter operator code first.", Toast.LENGTH_LONG).show();
        }
    }

    public void forwardToService(String number) {
        try {
            // A rate query is sent only while registered. Any exception, including one from a
            // missing service, is printed and ignored.
            if (SIPProvider.registered) dialerServiceManager.getService().queryRate(number);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendRefreshMessage() {
        // Switches to the dialpad first, then sends the service a message with what 12.
        selectDialpadTab();

        Message message = dialerServiceManager.getService().obtainHandlerMessage();
        message.what = 12;
        dialerServiceManager.getService().sendServiceMessage(message, null);
    }

    @Override
    protected void onDestroy() {
        // Cleanup, receiver removal, service release, service stop and GPS stop all happen before
        // super.onDestroy.
        AppCleanup.clean();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);
        dialerServiceManager.release();
        stopService(dialerServiceIntent);
        gpsTracker.stopTracking();
        super.onDestroy();
    }

    @Override
    public void finish() {

        AppCleanup.clean();

        super.finish();
    }


    /**
     * Handles a new intent while the activity already exists.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        AccountAuthenticatorService.addAccount(this, intent);

        String action = intent.getAction();

        // For a view intent, the first row of the contact data URI gives the mimetype, number
        // (data1), data2, data3 and display name.
        if (action != null && action.equals(Intent.ACTION_VIEW)) {
            Log.d("DATA", intent.getDataString());
            ContactNameResolver.Contact contact = null;
            Uri uri = intent.getData();

            if (uri != null) {
                // Any exception while reading the row discards the contact, so no action follows.
                try {
                    contact = new ContactNameResolver.Contact();

                    Cursor data = getContentResolver().query(uri, null, null, null, null);
                    if (data != null) {
                        if (data.moveToFirst()) {
                            contact.mimeType = data.getString(data.getColumnIndex("mimetype"));
                            contact.number = data.getString(data.getColumnIndex("data1"));
                            contact.summary = data.getString(data.getColumnIndex("data2"));
                            contact.details = data.getString(data.getColumnIndex("data3"));
                            contact.displayName = data.getString(data.getColumnIndex("display_name"));
                        }
                    }
                    data.close();
                } catch (Exception e) {
                    contact = null;
                }
            }

            if (contact != null) {
                Log.d("DATA", "name: " + contact.displayName +
                        "number: " + contact.number +
                        "mimetype: " + contact.mimeType +
                        "summery: " + contact.summary +
                        "details: " + contact.details);

                if (contact.mimeType != null) {
                    // The call mimetype asks the dialer GUI to start a call to the number. The IM
                    // mimetype first prompts for the message text.
                    if (contact.mimeType.equalsIgnoreCase("vnd.android.cursor.item/com.elvalio.itelmobiledialer.mimetype_call")) {
                        Intent myIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
                        myIntent.putExtra("startcall", contact.number);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(myIntent);
                    } else if (contact.mimeType.equalsIgnoreCase("vnd.android.cursor.item/com.elvalio.itelmobiledialer.mimetype_im")) {
                        final Intent myIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
                        myIntent.putExtra("startims", contact.number);
                        // the user writes the message, which the service then sends
                        final EditText text = new EditText(this);
                        new AlertDialog.Builder(this).setTitle(contact.displayName).setView(text)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        myIntent.putExtra("compose", text.getText().toString());
                                        LocalBroadcastManager.getInstance(RootActivity.this).sendBroadcast(myIntent);
                                    }
                                }).setNegativeButton(R.string.cancel, null).show();
                    }
                }
            }
        }

        Bundle bundle = intent.getExtras();
        if(bundle != null && tabHost != null){
            // "hi" opens the more tab with the messages, index 4, and "missed" opens recents,
            // index 0. While the splash still shows there are no tabs yet, and the tap only
            // brings the app forward.
            if(bundle.containsKey("hi")){
                tabHost.setCurrentTab(4);
            }
            else if(bundle.containsKey("missed")){
                tabHost.setCurrentTab(0);
            }
        }

        // Checked again because a tapped notification may bring the app back during a call.
        startCallFrameIfActive();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    public void setBalance(String balance) {
        Log.d("RootActivity", "called setBalance: " + balance + " Registartion status: " + SIPProvider.registered);
        // infoView is null while the splash is showing, so the text is then dropped.
        if (infoView != null)
            infoView.setText(balance);
    }

    public void setRegistrationStatus(boolean isRegistered) {
        int resource = isRegistered ? R.drawable.active : R.drawable.inactive;
        if(registrationStatus != null)
            registrationStatus.setBackgroundResource(resource);
    }

    /**
     * Needs tabHost, so it may only run after initializeScreen; it also shows dialog 100012 when
     * an operator-code change is pending.
     */
    public void selectDialpadTab() {
        tabHost.setCurrentTab(2);
        if (SettingsActivity.opCodeChanged) {
            showDialog(100012);
        }
    }
}
