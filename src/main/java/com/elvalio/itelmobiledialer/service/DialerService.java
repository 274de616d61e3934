package com.elvalio.itelmobiledialer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.dialogues.OutgoingCallDialogue;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.AppConfig;
import com.elvalio.itelmobiledialer.util.NotificationHelper;
import com.elvalio.itelmobiledialer.util.MultiValueMap;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialer's background service. It owns the SIP provider, takes the screens' requests on the
 * local broadcast "com.elvalio.itelmobiledialer.dialerguiintent" and follows network and contact
 * changes. Screens bind to it through DialerServiceManager.
 */
public class DialerService extends Service {

    public enum Dialer {
        SILVER,
        PLUS
    }

    public static Dialer dialer = Dialer.SILVER;
    /** 100 to 107 for the known operators' networks (see AnalyticsTracker), 0 for any other. */
    public static int connectionState;
    public static boolean dialerActive;
    /** Set when the user chose to work without a usable network. */
    public static boolean networkOverride;
    public static Context appContext;
    /** Digits-only number to contact name, for the numbers whose presence is subscribed. */
    public static MultiValueMap<String, String> contactMap = new MultiValueMap<String, String>();
    public static List<String> lastContacts = new ArrayList<String>();

    public SIPProvider sipProvider;
    public SubscriptionStore subscriptionStore;

    Handler handler;
    private int signallingSolution;
    private NetworkReceiver networkReceiver;
    private CommandReceiver commandReceiver;
    private ContactsObserver contactsObserver;
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public DialerService getService() {
            return DialerService.this;
        }
    }

    /** Follows connectivity: another kind of network restarts the provider, the same kind resumes registration. */
    public static final class NetworkReceiver extends BroadcastReceiver {
        public final DialerService service;
        private int lastType = -1;

        NetworkReceiver(DialerService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // Disconnects are ignored and leave lastType as it was, so dropping and regaining the
            // same kind of network only resumes registration.
            if (info == null || !info.isConnected())
                return;
            // The first connected broadcast has no earlier type to compare, so it resumes
            // registration rather than restarting the provider.
            NetworkMonitor.Listener listener = (lastType != -1 && info.getType() != lastType)
                    ? new ConnectivityListener(service) : new RegistrationResumer(this);
            // This is set after the comparison above, so the comparison always sees the type from
            // the previous connected broadcast.
            lastType = info.getType();
            listener.onNetworkChanged(connectionState);
        }
    }

    /** Handles the screens' requests. */
    public static final class CommandReceiver extends BroadcastReceiver {
        public final DialerService service;

        CommandReceiver(DialerService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras == null)
                return;
            // Only the first key found in this order is handled, so an intent carrying several
            // requests acts on one.
            if (extras.containsKey("GET_REGISTRATION_STATUS")) {
                service.sipProvider.reportStatus();
            } else if (extras.containsKey("restart_sip_provider")) {
                service.restartSipProvider();
            } else if (extras.containsKey("start_registration")) {
                // Posted rather than run here, so it runs on the main looper after this receiver
                // has returned.
                service.handler.post(new TimeoutReset(this));
            } else if (extras.containsKey("send_subscription")) {
                service.handler.post(new SubscriptionSender(this, extras));
            } else if (extras.containsKey("requesttype")) {
                service.sipProvider.signup(extras.getString("requesttype"));
            } else if (extras.containsKey("startcall")) {
                service.sipProvider.call(extras.getString("startcall"));
            } else if (extras.containsKey("acceptcall")) {
                service.sipProvider.acceptCall();
            } else if (extras.containsKey("rejectcall")) {
                service.sipProvider.hangUp();
            } else if (extras.containsKey("startims") && extras.containsKey("compose")) {
                service.sipProvider.messageQueue.sendText(extras.getString("startims"), extras.getString("compose"), System.currentTimeMillis(), false);
            } else if (extras.containsKey("sendsms")) {
                // invitations go out as messages through the switch
                for (String number : extras.getStringArray("to1"))
                    service.sipProvider.messageQueue.sendText(number, extras.getString("compose"), System.currentTimeMillis(), false);
            }
        }
    }

    /**
     * A call placed from the phone's own dialer: with "integrate with dialer" on, it is held back and
     * the user is offered this app for it. One the user hands back (dialerActive cleared) goes through.
     */
    public static final class OutgoingCallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An unset preference counts as "no", so no call is intercepted until the user turns
            // integration on.
            if (context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getInt("integratewithdialer", R.id.integrate_native_no) != R.id.integrate_native_yes)
                return;
            // A cleared flag lets this one call through and sets the flag again, so the next call
            // is held back.
            if (!dialerActive) {
                dialerActive = true;
                return;
            }
            // Clearing the result data of the outgoing-call broadcast stops the system from
            // placing the call.
            setResultData(null);
            // A receiver context is not an activity, so the new activity needs its own task.
            context.startActivity(new Intent(context, OutgoingCallDialogue.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("phonenumber", intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER)));
        }
    }

    /** When the phone has started, starts the service if the user chose "start when the phone starts" in Settings. */
    public static final class BootReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An unset preference counts as "no", so the service does not start at boot until the
            // user chooses it.
            if (context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getInt("autostart", R.id.auto_start_no) == R.id.auto_start_yes)
                context.startService(new Intent(context, DialerService.class));
        }
    }

    /** Brings the presence subscriptions in line with the phone book whenever contacts change. */
    public static final class ContactsObserver extends ContentObserver {
        public final DialerService service;

        ContactsObserver(DialerService service) {
            // The handler must already exist, so onCreate creates it before it builds this
            // observer.
            super(service.handler);
            this.service = service;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Changes arrive on the main looper, and the sync runs on its own thread to keep that
            // looper free.
            new Thread(() -> {
                // one sync at a time: two at once subscribed a number twice
                synchronized (contactMap) {
                    new ContactsSubscriptionSync(this).run();
                }
            }).start();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // appContext and AppConfig are set up before the provider is created below.
        appContext = getApplicationContext();
        AppConfig.initialize(this);
        NotificationHelper.getInstance(this).startForegroundNotification(this);
        dialerActive = true;
        // The handler is created before the store, the provider and the receivers, which all reach
        // it through this service.
        handler = new Handler(Looper.getMainLooper(), this::handleServiceMessage);
        subscriptionStore = new SubscriptionStore(this);
        // The flag is set before the first provider exists; onDestroy clears it before closing the
        // provider.
        SIPProvider.active = true;
        restartSipProvider();

        commandReceiver = new CommandReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver,
                new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));

        networkReceiver = new NetworkReceiver(this);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The flag argument exists only from API 33; not exported means other apps cannot send to
        // this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(networkReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(networkReceiver, filter);

        contactsObserver = new ContactsObserver(this);
        // With descendants set to true, a change under any contact URI is reported, not only the
        // top-level URI.
        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system recreates the service after killing it, possibly with a null intent, which is
        // not read here.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);
        unregisterReceiver(networkReceiver);
        getContentResolver().unregisterContentObserver(contactsObserver);
        SIPProvider.active = false;
        // restartSipProvider always assigns a provider in onCreate, so one is always present here.
        sipProvider.close();
        super.onDestroy();
    }

    /** Replaces the provider with a new one for the current settings. */
    public void restartSipProvider() {
        // The old provider is closed before the new one is made, so only one is open at a time.
        if (sipProvider != null)
            sipProvider.close();
        sipProvider = new SIPProvider(this);
    }

    /** Brings the presence subscriptions in line with the phone book, as a change to it does. */
    public void syncContacts() {
        // This has the same effect as a contacts change: the sync runs on a new thread under the
        // same lock.
        contactsObserver.onChange(false);
    }

    public String getOperatorCode() {
        // These preference getters return an empty string when the value is unset.
        return getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("op_code", "");
    }

    public String getAccountName() {
        return getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("username", "");
    }

    public String getPassword() {
        return getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("password", "");
    }

    /** The signalling solution for the current network; 0 is none. */
    public int getSignallingSolution() {
        return signallingSolution;
    }

    public void queryRate(String number) {
        if (sipProvider != null)
            sipProvider.queryRate(number);
    }

    public Message obtainHandlerMessage() {
        return handler.obtainMessage();
    }

    public void sendServiceMessage(Message message, Bundle data) {
        // With null data, the message keeps whatever data it already carries.
        if (data != null)
            message.setData(data);
        handler.sendMessage(message);
    }

    /** 11: the account was changed in settings; 12: refresh the registration. */
    private boolean handleServiceMessage(Message message) {
        if (message.what == 11) {
            restartSipProvider();
        } else if (message.what == 12) {
            new ProviderRefreshTask(networkReceiver).run();
        }
        // Returning true for every message means Handler.handleMessage is never called as well.
        return true;
    }
}
