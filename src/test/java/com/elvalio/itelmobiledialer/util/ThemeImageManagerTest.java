/*
 * Checks where ThemeImageManager gets the operator icon and splash image: from the theme image
 * host of a local OperatorServer, else from bundled resources. Each step writes an op code to
 * preferences, fills the shared StunInfo, passes it to updateFromStunInfo, opens RootActivity, and
 * polls until Glide has placed the expected image. Test images are blank PNG or GIF files whose
 * widths set them apart from the bundled icon, which is 48 wide. setUp clears the manager's
 * singleton and Glide, creates DialerService and answers bind requests with its binder; tearDown
 * destroys what was created, newest first.
 */
package com.elvalio.itelmobiledialer.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunInfo;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import operatorserver.OperatorServer;

@RunWith(RobolectricTestRunner.class)
public class ThemeImageManagerTest {
    private final OperatorServer server = new OperatorServer();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Teardown actions are pushed as things are created; push adds at the head and forEach runs
     * from the head, so activities close before the service they bind to.
     */
    private final Deque<Runnable> created = new ArrayDeque<>();

    @Before
    public void setUp() throws Exception {
        server.start();
        AppConfig.initialize(app);
        ReflectionHelpers.setStaticField(ThemeImageManager.class, "instance", null);
        // Glide keeps process-wide state; its static tearDown, called by reflection, drops it so
        // images cached in an earlier test cannot answer this one.
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
        ServiceController<DialerService> service = Robolectric.buildService(DialerService.class).create();
        created.push(service::destroy);
        // bindService for DialerService gets this running service's binder, so activities that
        // bind to it reach this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DialerService.class), service.get().onBind(null));
    }

    @After
    public void tearDown() {
        created.forEach(Runnable::run);
        server.stop();
        // StunInfo lives statically in SIPProvider, so the fields the test changed are reset for
        // later tests.
        SIPProvider.getStunInfo().reset();
    }

    @Test
    public void operatorImagesComeFromTheServerElseTheDefaults() throws Exception {
        // The file name carries op code 12, which start() stores below.
        server.theme.images.put("S12_icon.png", image("png", 7));
        byte[] festivalSplash = image("gif", 9);
        server.theme.images.put("festival_splash.gif", festivalSplash);
        ThemeImageManager manager = ThemeImageManager.getInstance(app);

        // Customisation on: the operator's icon comes from the server; no customised splash file is there.
        ImageView splash = start(true, "12").findViewById(R.id.splash_bg_image_view);
        // Width 7 shows the server's icon was loaded rather than the bundled one.
        idleUntil(() -> manager.getDefaultIcon().getIntrinsicWidth() == 7 && splash.getDrawable() != null);
        assertEquals(R.drawable.splash_bg, shadowOf(splash.getDrawable()).getCreatedFromResId());

        // Android's download service fetches the festival splash that updateFromStunInfo queued.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0));
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, new File(request.getDestination().getPath()).toPath());
        }

        // The server has no icon for operator 13: the bundled icon replaces the operator's.
        start(true, "13");
        // Width 48 means the bundled icon took the operator's place.
        idleUntil(() -> manager.getDefaultIcon().getIntrinsicWidth() == 48);

        // Customisation off: the festival splash from the server shows.
        ImageView festival = start(false, "12").findViewById(R.id.splash_bg_image_view);
        idleUntil(() -> shown(festival) instanceof GifDrawable);
        // The GIF on screen holds exactly the bytes the server served.
        assertArrayEquals(festivalSplash, ((GifDrawable) shown(festival)).getData());

        // An operator without an image host: Glide fails on the missing address, the bundled icon stays.
        SIPProvider.getStunInfo().imageDownloadURL = null;
        manager.loadIcon(app, true);
        idleUntil(() -> manager.getDefaultIcon().getIntrinsicWidth() == 48);
    }

    /** Loads the operator's settings as the StunInfo loader does, then opens the app. */
    private RootActivity start(boolean customise, String opCode) {
        // Committed at once, so the manager and the activity read the new op code.
        app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("op_code", opCode).commit();
        StunInfo info = SIPProvider.getStunInfo();
        info.enableCustomization = customise;
        info.imageDownloadURL = server.theme.url() + "/images/";
        info.splashDuration = 5000;
        ThemeImageManager.getInstance(app).updateFromStunInfo(info);
        // setup runs create, start and resume; the teardown pushed next runs pause, stop and
        // destroy.
        ActivityController<RootActivity> root = Robolectric.buildActivity(RootActivity.class).setup();
        created.push(() -> root.pause().stop().destroy());
        return root.get();
    }

    /** What the view shows, also while Glide cross-fades to it from the thumbnail. */
    private static Drawable shown(ImageView view) {
        Drawable drawable = view.getDrawable();
        // During the cross-fade, layer 1 of the TransitionDrawable is the image being faded in.
        return drawable instanceof TransitionDrawable ? ((TransitionDrawable) drawable).getDrawable(1) : drawable;
    }

    private static void idleUntil(BooleanSupplier shown) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds, draining the main looper each round.
        for (int i = 0; i < 250 && !shown.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shown.getAsBoolean());
    }

    private static byte[] image(String format, int width) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A width × 4 image left at its initial pixels, encoded by ImageIO; the tests tell images
        // apart only by width or exact bytes.
        ImageIO.write(new BufferedImage(width, 4, BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }
}
