package com.elvalio.itelmobiledialer.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.i.e.b_2;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunInfo;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

import java.io.File;

/**
 * Loads the icon, background and splash images with Glide, using customised files when enabled.
 * Signature keys tie the cached results to a checksum or file timestamp.
 */
public class ThemeImageManager {
    private SharedPreferences preferences;
    Context appContext;
    private static ThemeImageManager instance;
    private Drawable placeholderDrawable;

    public void loadIcon(final Context context, final boolean enableCustomization) {
        String iconFileName = context.getString(R.string.icon_file_name);
        String op_code = preferences.getString("op_code", "");
        String networkPrefix = "S";
        String imageDownloadURL = SIPProvider.getStunInfo().imageDownloadURL;
        String imageUrl = null;
        if (imageDownloadURL != null) {
            imageUrl = imageDownloadURL + networkPrefix + op_code;
            if (!imageUrl.startsWith("http")) {
                imageUrl = "https://" + imageUrl;
            }
            imageUrl = imageUrl + ResourceUtil.getString(R.string.under_score) + iconFileName;
        }

        if (enableCustomization) {
            Log.d("GlideImageLoader-" + context.getClass().getSimpleName(),
                    "Loading icon for everyone from url: " + imageUrl + " Checksum: " + SIPProvider.getStunInfo().imageChecksum);
            com.bumptech.glide.d_2<String> requestBuilder = com.bumptech.glide.i.q(context)
                    .h(imageUrl);

            requestBuilder.l(new com.bumptech.glide.request.b_2<String, b_2>() {

                // On failure, the same method is called again with customization off, so the
                // bundled icon is loaded instead; returning false lets Glide continue its normal
                // error handling.
                @Override
                public boolean a(Exception e, String model, com.bumptech.glide.request.f.a<b_2> target, boolean isFirstResource) {

                    Log.d("GlideImageLoader-" + context.getClass().getSimpleName(), "Failed " + e.getMessage());
                    // fall back to the bundled icon
                    loadIcon(context, false);
                    return false;
                }

                @Override
                public boolean b(b_2 resource, String model, com.bumptech.glide.request.f.a<b_2> target, boolean isFromMemoryCache, boolean isFirstResource) {

                    Log.d("GlideImageLoader-" + context.getClass().getSimpleName(), "Success " + model);
                    return false;
                }
            });

            requestBuilder.w(DiskCacheStrategy.RESULT);
            // Adding "ICON" keeps this cache key different from the bundled-icon key below, which
            // uses the same checksum.
            requestBuilder.x(new com.bumptech.glide.s.c_2(String.valueOf(SIPProvider.getStunInfo().imageChecksum) + "ICON"));
            requestBuilder.p(R.drawable.icon);

            requestBuilder.k(new com.bumptech.glide.request.f.g<b_2>() {
                @Override
                public void f(b_2 resource, com.bumptech.glide.request.e.c_2<? super b_2> glideAnimation) {
                    // Whichever image loads becomes the drawable that getDefaultIcon returns.
                    setPlaceholderDrawable((b_2) resource);
                }
            });

        } else {
            Log.d("GlideImageLoader-" + context.getClass().getSimpleName(),
                    "Loading default icon for everyone. Checksum: " + SIPProvider.getStunInfo().imageChecksum);
            com.bumptech.glide.d_2<Integer> requestBuilder = com.bumptech.glide.i.q(context)
                    .g(R.drawable.icon);

            requestBuilder.w(DiskCacheStrategy.RESULT);
            requestBuilder.x(new com.bumptech.glide.s.c_2(String.valueOf(SIPProvider.getStunInfo().imageChecksum)));

            requestBuilder.k(new com.bumptech.glide.request.f.g<b_2>() {

                @Override
                public void f(b_2 resource, com.bumptech.glide.request.e.c_2<? super b_2> glideAnimation) {
                    setPlaceholderDrawable((b_2) resource);
                }
            });
        }
    }

    /**
     * Customization applies only when both the caller and the stored enable_customization flag
     * allow it. Nothing happens when view is null.
     */
    public void loadBackground(final Context context, ImageView view, boolean enableCustomization) {
        long imageCheckSum = preferences.getLong("image_checksum", 0);
        boolean enableCustomization_ = preferences.getBoolean("enable_customization", false);

        if (view != null) {
            enableCustomization = enableCustomization & enableCustomization_;
            Log.i("GlideTesting", "enableCustomization: " + enableCustomization + " ImageChecksum: " + imageCheckSum);


            if (enableCustomization) {

                File mediaFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Silver");
                File file = new File(mediaFolder, "Silver_BACKGROUND.png");
                Uri uri = Uri.fromFile(file);
                Log.d("GlideImageLoader-" + context.getClass().getSimpleName(), "Loading Background from File: " + uri + " Checksum: " + imageCheckSum);

                com.bumptech.glide.d_2<Uri> requestBuilder = com.bumptech.glide.i.q(context)
                        .f(uri);
                requestBuilder.h(R.drawable.background_def);
                // Keying on the file's lastModified makes a replaced file bypass the old cached
                // result. A missing file gives 0.
                requestBuilder.x(new com.bumptech.glide.s.c_2(String.valueOf(file.lastModified())));
                requestBuilder.w(DiskCacheStrategy.RESULT);
                requestBuilder.t(0.8f);
                requestBuilder.a(com.bumptech.glide.request.e.e_2.d());
                requestBuilder.j(view);
            } else {
                Log.d("GlideImageLoader-" + context.getClass().getSimpleName(), "Loading default background Checksum: " + imageCheckSum);
                com.bumptech.glide.d_2<Integer> requestBuilder = com.bumptech.glide.i.q(context)
                        .g(R.drawable.background_def);
                requestBuilder.t(0.8f);
                requestBuilder.v();
                requestBuilder.w(DiskCacheStrategy.RESULT);
                requestBuilder.x(new com.bumptech.glide.s.c_2(String.valueOf(imageCheckSum)));
                requestBuilder.p(R.drawable.background_def);
                requestBuilder.j(view);
            }
        }
    }

    /**
     * Priority: the custom splash file, then the festival file when a festival duration is stored,
     * then the bundled splash.
     */
    public void loadSplash(final Context context, ImageView background, long imageCheckSum, boolean enableCustomization) {

        long festival_splash_duration = preferences.getLong("festival_splash_duration", 0);
        Log.i("GlideImageLoader-" + context.getClass().getSimpleName(), "enableCustomization: " + enableCustomization
                + " ImageChecksum: " + imageCheckSum + " festivalSplashDuration: " + festival_splash_duration);

        if (enableCustomization) {
            File mediaFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Silver");
            File file = new File(mediaFolder, "Silver_SPLASH.png");
            Uri uri = Uri.fromFile(file);
            Log.d("GlideImageLoader-" + context.getClass().getSimpleName(), "Loading splash from File: " + uri + " Checksum: " + SIPProvider.getStunInfo().imageChecksum);

            com.bumptech.glide.d_2<Uri> requestBuilder = com.bumptech.glide.i.q(context)
                    .f(uri);
            requestBuilder.h(R.drawable.splash_bg);
            requestBuilder.x(new com.bumptech.glide.s.c_2(String.valueOf(file.lastModified())));
            requestBuilder.w(DiskCacheStrategy.RESULT);
            requestBuilder.t(0.8f);
            requestBuilder.a(com.bumptech.glide.request.e.e_2.d());
            requestBuilder.j(background);
        } else {

            if (festival_splash_duration != 0) {
                String festivalSplashFileName = ResourceUtil.getString(R.string.festival_splash_file_name);
                File mediaFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Silver");
                File file = new File(mediaFolder, festivalSplashFileName);
                Uri uri = Uri.fromFile(file);
                Log.d("GlideImageLoader-" + context.getClass().getSimpleName(), "Loading special splash from File: " + uri + " Checksum: " + SIPProvider.getStunInfo().imageChecksum);

                com.bumptech.glide.h<Uri> requestBuilder = com.bumptech.glide.i.q(context)
                        .f(uri)
                        .z();
                requestBuilder.h(R.drawable.background_def);
                requestBuilder.x(new com.bumptech.glide.s.c_2(String.valueOf(file.lastModified())));
                // The festival file is cached as SOURCE, not RESULT as elsewhere in this class.
                requestBuilder.w(DiskCacheStrategy.SOURCE);
                requestBuilder.t(0.8f);
                requestBuilder.j(background);

            } else {
                Log.d("GlideImageLoader-" + context.getClass().getSimpleName(), "Loading default splash Checksum: " + SIPProvider.getStunInfo().imageChecksum);
                com.bumptech.glide.d_2<Integer> requestBuilder = com.bumptech.glide.i.q(context)
                        .g(R.drawable.splash_bg);
                requestBuilder.t(0.8f);
                requestBuilder.v();
                requestBuilder.w(DiskCacheStrategy.RESULT);
                requestBuilder.x(new com.bumptech.glide.s.c_2(String.valueOf(SIPProvider.getStunInfo().imageChecksum)));
                requestBuilder.p(R.drawable.splash_bg);
                requestBuilder.j(background);
            }
        }
    }

    private ThemeImageManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.preferences = this.appContext.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
    }

    public static ThemeImageManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ThemeImageManager.class) {
                if (instance == null) {
                    instance = new ThemeImageManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Downloads the festival splash into Pictures/Silver, named after the URL's last path segment.
     * The base URL comes from what updateFromStunInfo stored.
     */
    public void downloadFestivalSplash() {
        String imageUrl = preferences.getString("image_url", "");
        String downloadUrl = imageUrl + ResourceUtil.getString(R.string.festival_splash_file_name);
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Silver");

        boolean success = true;
        if (!mediaStorageDir.exists()) {
            success = mediaStorageDir.mkdirs();
        }
        if (success) {
            Uri downloadUri = Uri.parse(downloadUrl);
            String fileName = downloadUri.getLastPathSegment();
            File file = new File(mediaStorageDir, fileName);
            Uri destUri = Uri.fromFile(file);
            if (file.exists()) {
                // skip files downloaded less than a minute ago
                if (System.currentTimeMillis() - file.lastModified() < 1000 * 60) {
                    return;
                } else {
                    // Before downloading again, every .gif in the folder is deleted. listFiles
                    // returns null if the folder cannot be read.
                    File[] files = mediaStorageDir.listFiles();
                    for (File f : files) {
                        if (f.getName().endsWith(".gif")) {
                            Log.i("GlideImageLoader-" + appContext.getClass().getSimpleName(), downloadUrl + " Previous GIF Deleted: " + f.getAbsolutePath());
                            f.delete();
                        }
                    }
                }
            }
            try {
                DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                        | DownloadManager.Request.NETWORK_WIFI);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                request.setVisibleInDownloadsUi(false);
                request.setDestinationUri(destUri);
                DownloadManager downloadManager = (DownloadManager) appContext
                        .getSystemService(Context.DOWNLOAD_SERVICE);
                // enqueue only queues the download, so the "Written" log line does not mean the
                // file exists yet.
                downloadManager.enqueue(request);
                Log.i("GlideImageLoader-" + appContext.getClass().getSimpleName(), downloadUrl + " GIF Written: " + file.getName());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns the drawable set by loadIcon if one exists, otherwise the bundled icon, which is
     * cached on first use.
     */
    public Drawable getDefaultIcon() {
        if (placeholderDrawable == null) {
            placeholderDrawable = androidx.core.content.a.d(appContext, R.drawable.icon);
        }
        return placeholderDrawable;
    }

    /**
     * Each value is written with its own edit and apply, so the four writes are not applied
     * together.
     */
    public void updateFromStunInfo(StunInfo stunInfo) {
        Log.i("GlideImageLoader-" + appContext.getClass().getSimpleName(), "Download Reset");
        preferences.edit().putBoolean("enable_customization", stunInfo.enableCustomization).apply();
        preferences.edit().putLong("image_checksum", stunInfo.imageChecksum).apply();
        preferences.edit().putString("image_url", stunInfo.imageDownloadURL).apply();
        preferences.edit().putLong("festival_splash_duration", stunInfo.splashDuration).apply();
    }

    public void setPlaceholderDrawable(Drawable placeholderDrawable) {
        this.placeholderDrawable = placeholderDrawable;
    }
}
