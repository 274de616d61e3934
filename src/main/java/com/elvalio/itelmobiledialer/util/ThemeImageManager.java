/*
 * Loads the app's themed images with Glide: the icon, the main background and the splash. For each
 * it chooses between operator images and bundled drawables, and it also downloads a festival
 * splash. One shared instance keeps the application context and the "MobileDialer" preferences.
 * updateFromStunInfo stores the server's customization flag, image checksum, image url and splash
 * duration for the load and download methods to read later, while loadIcon reads the checksum and
 * url from SIPProvider's StunInfo directly. Background and splash files are read from the Silver
 * folder under the public Pictures directory, where downloadFestivalSplash also writes, and a
 * fetched icon is kept for getDefaultIcon.
 */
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
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunInfo;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

import java.io.File;

public class ThemeImageManager {
    private SharedPreferences preferences;
    Context appContext;
    private static ThemeImageManager instance;
    /**
     * Holds the icon Glide last delivered, or the bundled icon once getDefaultIcon has loaded it.
     * It is null until one of those happens.
     */
    private Drawable iconDrawable;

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
            com.bumptech.glide.DrawableTypeRequest<String> requestBuilder = com.bumptech.glide.Glide.with(context)
                    .load(imageUrl);

            // On failure the listener starts a second load of the bundled icon. Returning false in
            // both callbacks lets Glide carry on with its normal handling and still pass a
            // successful result to the target below.
            requestBuilder.listener(new com.bumptech.glide.request.RequestListener<String, GlideDrawable>() {

                @Override
                public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFirstResource) {

                    Log.d("GlideImageLoader-" + context.getClass().getSimpleName(), "Failed " + (e == null ? null : e.getMessage()));
                    // fall back to the bundled icon
                    loadIcon(context, false);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                    Log.d("GlideImageLoader-" + context.getClass().getSimpleName(), "Success " + model);
                    return false;
                }
            });

            // RESULT caches the decoded image on disk. The signature joins the checksum with
            // "ICON", so a new checksum makes Glide fetch again instead of reusing the cached
            // icon. The suffix also keeps this cache key apart from the bundled-icon request,
            // whose signature is the bare checksum.
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.RESULT);
            requestBuilder.signature(new com.bumptech.glide.signature.StringSignature(String.valueOf(SIPProvider.getStunInfo().imageChecksum) + "ICON"));
            requestBuilder.placeholder(R.drawable.icon);

            // The loaded drawable is stored through setIconDrawable, so getDefaultIcon returns it
            // afterwards.
            requestBuilder.into(new com.bumptech.glide.request.target.SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super GlideDrawable> glideAnimation) {
                    setIconDrawable(resource);
                }
            });

        } else {
            Log.d("GlideImageLoader-" + context.getClass().getSimpleName(),
                    "Loading default icon for everyone. Checksum: " + SIPProvider.getStunInfo().imageChecksum);
            // This bundled-icon path also serves as the fallback after a failed remote load. Its
            // result replaces iconDrawable in the same way.
            com.bumptech.glide.DrawableTypeRequest<Integer> requestBuilder = com.bumptech.glide.Glide.with(context)
                    .load(R.drawable.icon);

            requestBuilder.diskCacheStrategy(DiskCacheStrategy.RESULT);
            requestBuilder.signature(new com.bumptech.glide.signature.StringSignature(String.valueOf(SIPProvider.getStunInfo().imageChecksum)));

            requestBuilder.into(new com.bumptech.glide.request.target.SimpleTarget<GlideDrawable>() {

                @Override
                public void onResourceReady(GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super GlideDrawable> glideAnimation) {
                    setIconDrawable(resource);
                }
            });
        }
    }

    /**
     * Customization needs both the caller's flag and the stored "enable_customization" value. With
     * a null view nothing is loaded.
     */
    public void loadBackground(final Context context, ImageView view, boolean enableCustomization) {
        long imageCheckSum = preferences.getLong("image_checksum", 0);
        boolean customizationAllowed = preferences.getBoolean("enable_customization", false);

        if (view != null) {
            enableCustomization = enableCustomization & customizationAllowed;
            Log.i("GlideTesting", "enableCustomization: " + enableCustomization + " ImageChecksum: " + imageCheckSum);


            if (enableCustomization) {

                // The custom background is read from Silver_BACKGROUND.png in the Silver folder
                // under Pictures. If the file is missing or cannot be decoded, background_def is
                // shown as the error drawable.
                File mediaFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Silver");
                File file = new File(mediaFolder, "Silver_BACKGROUND.png");
                Uri uri = Uri.fromFile(file);
                Log.d("GlideImageLoader-" + context.getClass().getSimpleName(), "Loading Background from File: " + uri + " Checksum: " + imageCheckSum);

                com.bumptech.glide.DrawableTypeRequest<Uri> requestBuilder = com.bumptech.glide.Glide.with(context)
                        .load(uri);
                requestBuilder.error(R.drawable.background_def);
                // The signature is the file's modification time, so replacing the file changes the
                // cache key. File.lastModified returns 0 for a missing file.
                requestBuilder.signature(new com.bumptech.glide.signature.StringSignature(String.valueOf(file.lastModified())));
                requestBuilder.diskCacheStrategy(DiskCacheStrategy.RESULT);
                // thumbnail(0.8f) first shows a copy at 80% of the target size while the full
                // image loads.
                requestBuilder.thumbnail(0.8f);
                requestBuilder.dontAnimate();
                requestBuilder.into(view);
            } else {
                Log.d("GlideImageLoader-" + context.getClass().getSimpleName(), "Loading default background Checksum: " + imageCheckSum);
                com.bumptech.glide.DrawableTypeRequest<Integer> requestBuilder = com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.background_def);
                requestBuilder.thumbnail(0.8f);
                requestBuilder.crossFade();
                requestBuilder.diskCacheStrategy(DiskCacheStrategy.RESULT);
                // The bundled background is keyed on the stored checksum, so a new checksum saved
                // by updateFromStunInfo forces a fresh cached copy.
                requestBuilder.signature(new com.bumptech.glide.signature.StringSignature(String.valueOf(imageCheckSum)));
                requestBuilder.placeholder(R.drawable.background_def);
                requestBuilder.into(view);
            }
        }
    }

    /**
     * Unlike loadBackground, only the caller's flag decides customization here. Without it, a
     * nonzero stored festival duration selects the festival GIF; otherwise the bundled splash is
     * used.
     */
    public void loadSplash(final Context context, ImageView background, long imageCheckSum, boolean enableCustomization) {

        long festival_splash_duration = preferences.getLong("festival_splash_duration", 0);
        Log.i("GlideImageLoader-" + context.getClass().getSimpleName(), "enableCustomization: " + enableCustomization
                + " ImageChecksum: " + imageCheckSum + " festivalSplashDuration: " + festival_splash_duration);

        // The custom splash comes from Silver_SPLASH.png, with splash_bg shown on error.
        if (enableCustomization) {
            File mediaFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Silver");
            File file = new File(mediaFolder, "Silver_SPLASH.png");
            Uri uri = Uri.fromFile(file);
            Log.d("GlideImageLoader-" + context.getClass().getSimpleName(), "Loading splash from File: " + uri + " Checksum: " + SIPProvider.getStunInfo().imageChecksum);

            com.bumptech.glide.DrawableTypeRequest<Uri> requestBuilder = com.bumptech.glide.Glide.with(context)
                    .load(uri);
            requestBuilder.error(R.drawable.splash_bg);
            requestBuilder.signature(new com.bumptech.glide.signature.StringSignature(String.valueOf(file.lastModified())));
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.RESULT);
            requestBuilder.thumbnail(0.8f);
            requestBuilder.dontAnimate();
            requestBuilder.into(background);
        } else {

            if (festival_splash_duration != 0) {
                String festivalSplashFileName = ResourceUtil.getString(R.string.festival_splash_file_name);
                File mediaFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Silver");
                File file = new File(mediaFolder, festivalSplashFileName);
                Uri uri = Uri.fromFile(file);
                Log.d("GlideImageLoader-" + context.getClass().getSimpleName(), "Loading special splash from File: " + uri + " Checksum: " + SIPProvider.getStunInfo().imageChecksum);

                // asGif decodes the festival file as an animated GIF. SOURCE caching keeps the
                // original bytes on disk rather than a transformed result, and the file's
                // modification time keys the cache as it does for the background. On error,
                // background_def is shown, not splash_bg.
                com.bumptech.glide.GifTypeRequest<Uri> requestBuilder = com.bumptech.glide.Glide.with(context)
                        .load(uri)
                        .asGif();
                requestBuilder.error(R.drawable.background_def);
                requestBuilder.signature(new com.bumptech.glide.signature.StringSignature(String.valueOf(file.lastModified())));
                requestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                requestBuilder.thumbnail(0.8f);
                requestBuilder.into(background);

            } else {
                Log.d("GlideImageLoader-" + context.getClass().getSimpleName(), "Loading default splash Checksum: " + SIPProvider.getStunInfo().imageChecksum);
                com.bumptech.glide.DrawableTypeRequest<Integer> requestBuilder = com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.splash_bg);
                requestBuilder.thumbnail(0.8f);
                requestBuilder.crossFade();
                requestBuilder.diskCacheStrategy(DiskCacheStrategy.RESULT);
                requestBuilder.signature(new com.bumptech.glide.signature.StringSignature(String.valueOf(SIPProvider.getStunInfo().imageChecksum)));
                requestBuilder.placeholder(R.drawable.splash_bg);
                requestBuilder.into(background);
            }
        }
    }

    /**
     * Keeps the application context rather than the caller's, so the shared instance does not hold
     * on to an Activity.
     */
    private ThemeImageManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.preferences = this.appContext.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking creates the instance once. Later calls ignore their context argument.
     */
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
     * The download url is the stored "image_url" with the festival file name appended. The local
     * name is that url's last path segment, inside the Silver folder. If the folder cannot be
     * created, nothing happens.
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
            // For example, a file modified 30 s ago gives 30,000 < 60,000 ms below, so the method
            // returns without starting a new download.
            if (file.exists()) {
                // skip files downloaded less than a minute ago
                if (System.currentTimeMillis() - file.lastModified() < 1000 * 60) {
                    return;
                } else {
                    // When the existing file is at least a minute old, every .gif in the folder is
                    // deleted before the new download, so earlier GIFs do not pile up.
                    File[] files = mediaStorageDir.listFiles();
                    for (File f : files) {
                        if (f.getName().endsWith(".gif")) {
                            Log.i("GlideImageLoader-" + appContext.getClass().getSimpleName(), downloadUrl + " Previous GIF Deleted: " + f.getAbsolutePath());
                            f.delete();
                        }
                    }
                }
            }
            // DownloadManager fetches the file in the background over mobile data or Wi-Fi, hidden
            // from notifications and the Downloads UI, and writes it to the same path the festival
            // splash loader reads. enqueue returns at once, so the log line records a queued
            // request, not a finished file. Any exception is printed and swallowed.
            try {
                DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                        | DownloadManager.Request.NETWORK_WIFI);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                request.setVisibleInDownloadsUi(false);
                request.setDestinationUri(destUri);
                DownloadManager downloadManager = (DownloadManager) appContext
                        .getSystemService(Context.DOWNLOAD_SERVICE);
                downloadManager.enqueue(request);
                Log.i("GlideImageLoader-" + appContext.getClass().getSimpleName(), downloadUrl + " GIF Written: " + file.getName());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns the stored icon, loading the bundled one only when nothing is stored yet. Once
     * loadIcon delivers a drawable, that drawable is returned instead.
     */
    public Drawable getDefaultIcon() {
        if (iconDrawable == null) {
            iconDrawable = androidx.core.content.ContextCompat.getDrawable(appContext, R.drawable.icon);
        }
        return iconDrawable;
    }

    /**
     * Each value is written with its own edit and apply, so the four writes are not applied
     * together. Then the festival splash is fetched from the stored image url.
     */
    public void updateFromStunInfo(StunInfo stunInfo) {
        Log.i("GlideImageLoader-" + appContext.getClass().getSimpleName(), "Download Reset");
        // These keys feed the other methods: loadBackground reads enable_customization and
        // image_checksum, downloadFestivalSplash reads image_url, and loadSplash reads
        // festival_splash_duration. apply updates the in-memory preferences at once, so the
        // download below already sees the new image_url.
        preferences.edit().putBoolean("enable_customization", stunInfo.enableCustomization).apply();
        preferences.edit().putLong("image_checksum", stunInfo.imageChecksum).apply();
        preferences.edit().putString("image_url", stunInfo.imageDownloadURL).apply();
        preferences.edit().putLong("festival_splash_duration", stunInfo.splashDuration).apply();
        // the festival splash lives beside the operator's images; without an image host there is none
        if (stunInfo.imageDownloadURL != null)
            downloadFestivalSplash();
    }

    /**
     * Called from loadIcon's Glide targets. A null argument makes getDefaultIcon reload the
     * bundled icon on its next call.
     */
    public void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
    }
}
