package com.elvalio.itelmobiledialer.dialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.service.CommonDataLoaderService;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.NotificationHelper;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;
import com.karumi.dexter.DexterActivity;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import data.local.db.store.CallLogDatabase;
import operatorserver.OperatorServer;

/**
 * The start: mvn -q -B test -Dtest=Start -Dstart. Runs the launcher with the operator's server stand-in as Android and
 * a user would, and prints and saves (target/*.png) what each screen shows. Its steps are the tests' steps too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's screen
public class Start {
    /**
     * The account can be overridden with -Duser and -Dpassword.
     */
    static final String OPERATOR = "Hello Call BD", USER = System.getProperty("user", "8801712345678"), PASSWORD = System.getProperty("password", "1234");
    private static final Map<String, ServiceController<?>> services = new HashMap<>();
    /**
     * Teardown steps in a stack, so close() runs them newest first.
     */
    private static final Deque<Runnable> created = new ArrayDeque<>();

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new process: no singletons left over from an earlier run in this JVM. */
    static void newProcess() {
        // Clearing these statics makes the next getInstance build a fresh object, as a new process
        // would.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(CallLogDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(NotificationHelper.class, "instance", null);
        RootActivity.splashPending = true;
        SettingsActivity.opCodeChanged = false;
        DialerService.networkOverride = false;
        SIPProvider.getStunInfo().reset();
    }

    /** The operator's servers on 127.0.0.1, serving the app's operator code and the user's account; the app is pointed at them. */
    static OperatorServer serve() throws Exception {
        OperatorServer server = new OperatorServer();
        server.start();
        server.trustInThisJvm();
        server.provisioning.addOperator(app().getString(R.string.opcode), OPERATOR);
        server.sipSwitch.addAccount(USER, PASSWORD, "12.50", "USD");
        server.accounts.add(USER, PASSWORD, 12.50);
        server.topUp.addCountry(50, "Bangladesh", "BDT");
        server.topUp.addOperator(50, 7, "Grameenphone", 0.012, "Prepaid");
        server.mobileMoney.addCountry(50, "Bangladesh", "BDT", 0.012, 0.01, 5);
        server.mobileMoney.addBank(50, "Sonali Bank", "Savings", "Current");
        // commit() writes at once, so the launcher reads the local provisioning URL on its first
        // read.
        app().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("provisioning_url", server.provisioning.url()).commit();
        return server;
    }

    /** The services that the screens start or bind: Android creates each when a screen first starts it (see open). */
    static void services() {
        ServiceController<DialerService> dialer = Robolectric.buildService(DialerService.class);
        services.put(DialerService.class.getName(), dialer);
        services.put(CommonDataLoaderService.class.getName(), Robolectric.buildService(CommonDataLoaderService.class));
        // bindService to DialerService hands back this binder. Binding alone never runs the
        // controller's create; only a startService seen in open() does.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), DialerService.class), dialer.get().onBind(null));
    }

    /** Starts the activity that an intent names, as Android does, then the services it started. */
    static Activity open(Intent intent) throws ClassNotFoundException {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        created.push(() -> screen.pause().stop().destroy());
        // This drains every service intent started so far.
        for (Intent started; (started = shadowOf(app()).getNextStartedService()) != null; ) {
            // Removing the entry creates each service at most once. Intents for services not set
            // up in services() are ignored.
            ServiceController<?> service = services.remove(started.getComponent().getClassName());
            if (service != null) created.push(service.create()::destroy);
        }
        return screen.get();
    }

    /** Destroys what open() created, the newest first, as Android does when the app's process ends. */
    static void close() {
        // what the screens left running may already have gone with the screen that owned it
        while (!created.isEmpty()) {
            // Teardown continues past a step that fails.
            try {
                created.pop().run();
            } catch (RuntimeException alreadyGone) {
            }
        }
        // After close(), services() must run again before the next launch.
        services.clear();
    }

    static Activity openNext() throws ClassNotFoundException {
        return open(shadowOf(app()).getNextStartedActivity());
    }

    /** The home screen starts the manifest's launcher activity. */
    static Activity launch() throws ClassNotFoundException {
        return open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /** The user allows, or denies, all that the system's permission prompt (opened by Dexter) asks for. */
    static void answerPermissions(boolean allow) {
        DexterActivity prompt = Robolectric.buildActivity(DexterActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(prompt).getLastRequestedPermission();
        // Every entry starts as 0, PERMISSION_GRANTED, so only a denial needs filling in.
        int[] results = new int[request.requestedPermissions.length];
        // The permissions are also granted to the app, so later permission checks pass.
        if (allow) shadowOf(app()).grantPermissions(request.requestedPermissions);
        else Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        prompt.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    /** Lets the main thread run until the condition holds, while other threads work (at most 20 s). */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 tries, 100 ms apart: about 20 s, plus the time the idle calls take.
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(100);
        }
        return false;
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The user presses a button (DialogInterface.BUTTON_...) of the dialog on top. */
    static void press(int which) {
        Dialog dialog = dialog();
        // Only a framework or an appcompat AlertDialog is expected here. Any other dialog fails
        // the cast.
        Button button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        idle();
    }

    /** The texts of the visible views, as they show (passwords as dots). */
    static String texts(View view) {
        // A view that is not visible hides its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder texts = new StringBuilder();
        // Shown through the transformation method, so a password field gives dots rather than its
        // text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView text = (TextView) view;
            texts.append(text.getTransformationMethod() == null ? text.getText()
                    : text.getTransformationMethod().getTransformation(text.getText(), text)).append(" | ");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** Prints what a window shows and saves a picture of it to target/name.png. */
    static void show(String name, View window) throws Exception {
        idle();
        System.out.println(name + ": " + texts(window));
        // A view that is not laid out yet still gets a 1×1 picture, since createBitmap rejects a
        // zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target/ must already exist there.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        // Without -Dstart, the test is skipped, not failed.
        Assume.assumeTrue("the start runs with -Dstart", System.getProperty("start") != null);
        OperatorServer server = serve();
        services();
        launch();
        show("01-permission", dialog().getWindow().getDecorView());
        press(AlertDialog.BUTTON_POSITIVE);
        // The launcher's permission request is answered twice, once for each prompt that follows
        // the other.
        answerPermissions(true);
        answerPermissions(true);
        RootActivity root = (RootActivity) openNext();
        show("02-splash", root.getWindow().getDecorView());
        if (!waitFor(() -> !RootActivity.splashPending)) {
            System.out.println("The service has named no operator: the splash stays.");
        } else {
            // Request code 100010 is the root screen asking for the account screen. The loop
            // handles each such request in turn.
            for (ShadowActivity.IntentForResult asked; (asked = shadowOf((Activity) root).getNextStartedActivityForResult()) != null && asked.requestCode == 100010; ) {
                Activity settings = open(asked.intent);
                ((EditText) settings.findViewById(R.id.username)).setText(USER);
                ((EditText) settings.findViewById(R.id.password)).setText(PASSWORD);
                show("03-account", settings.getWindow().getDecorView());
                settings.findViewById(R.id.save).performClick();
                // The account screen's result is handed to the root screen by hand.
                shadowOf((Activity) root).receiveResult(asked.intent, shadowOf(settings).getResultCode(), null);
                if (dialog().isShowing()) { // the service, started without an account, asked for one too
                    show("03-no-account", dialog().getWindow().getDecorView());
                    press(AlertDialog.BUTTON_POSITIVE);
                }
            }
            if (!waitFor(() -> SIPProvider.registered)) System.out.println("The account is not registered.");
            String[] tabs = {"calllog", "contacts", "dialpad", "settings", "more"};
            for (int i = 0; i < tabs.length; i++) {
                // The tabs array names the tabs in the widget's order, index for index.
                root.getTabWidget().getChildTabViewAt(i).performClick();
                show("04-tab" + i + "-" + tabs[i], root.getWindow().getDecorView());
            }
            // The last tab clicked, "more", is now the current one.
            ListView items = root.getCurrentActivity().findViewById(R.id.more_list);
            for (int i = 0; i < items.getCount(); i++) {
                items.getChildAt(i).performClick();
                Activity item = openNext();
                Thread.sleep(1000); // the screen talks to the operator's server
                show("05-more" + i + "-" + item.getClass().getSimpleName(), item.getWindow().getDecorView());
            }
        }
        // Screens and services are torn down before the server they talk to stops.
        close();
        server.stop();
    }
}
