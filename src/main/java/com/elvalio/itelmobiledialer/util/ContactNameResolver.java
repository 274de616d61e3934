package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import data.local.db.store.CallLogDatabase;
import dialer.core.data.cache.ContactCache;

/**
 * Finds phone-book names and photos for numbers, first in ContactCache and otherwise in the
 * contacts provider, and loads contact photos into image views.
 */
public class ContactNameResolver {

    /** One data row of a contact, as a contacts app hands it over. */
    public static class Contact {
        public String mimeType;
        public String number;
        public String summary;
        public String details;
        public String displayName;
    }

    /**
     * One thread, so tasks run one at a time in the order they were given.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** What each image view shows when its photo is missing, by the photo uri it was given. */
    private static final Map<String, Drawable> fallbackImages = new ConcurrentHashMap<String, Drawable>();

    /** Runs the task on the resolver's background thread. */
    public static void execute(Runnable task) {
        executor.execute(task);
    }

    /** The name of the contact with this number, or null when there is none (or no number). */
    public static String getContactName(Context context, String number) {
        // The cache is tried first. The provider is queried only on a cache miss with a non-empty
        // number.
        String name = ContactCache.names.get(number);
        if (name == null && !TextUtils.isEmpty(number)) {
            // The provider query blocks, so callers belong on a background thread such as
            // execute(). When several contacts share the number, the first row wins.
            Cursor cursor = context.getContentResolver().query(
                    Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
                cursor.close();
            }
        }
        return name;
    }

    /** The lookup uri of the contact with this number, or null when there is none. */
    public static Uri lookupContactUri(Context context, String number) {
        String lookupKey = ContactCache.lookupKeys.get(number);
        // A cached lookup key is used without checking that the contact still exists.
        if (lookupKey != null) {
            return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
        }
        Uri contactUri = null;
        Cursor cursor = context.getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.LOOKUP_KEY}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The uri carries both the id and the lookup key, so it can still resolve after
                // the contact's id changes.
                contactUri = ContactsContract.Contacts.getLookupUri(cursor.getLong(0), cursor.getString(1));
            }
            cursor.close();
        }
        return contactUri;
    }

    /** The photo of the contact with this number, or null when there is none. */
    public static Bitmap getContactPhoto(Context context, String number) {
        Uri contactUri = lookupContactUri(context, number);
        if (contactUri == null) {
            return null;
        }
        InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
        // decodeStream gives null when the bytes are not an image.
        return photo == null ? null : BitmapFactory.decodeStream(photo);
    }

    /** A round copy of the avatar, cut from its centre; null stays null. */
    public static Bitmap processAvatar(Bitmap avatar) {
        if (avatar == null) {
            return null;
        }
        // The square is cut from the middle. For a 120x80 bitmap, size is 80 and the offsets are
        // 20 and 0.
        int size = Math.min(avatar.getWidth(), avatar.getHeight());
        Bitmap square = Bitmap.createBitmap(avatar, (avatar.getWidth() - size) / 2, (avatar.getHeight() - size) / 2, size, size);
        Bitmap round = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Pixels outside the circle stay transparent, since ARGB_8888 has an alpha channel.
        new Canvas(round).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return round;
    }

    /**
     * The phone-book contacts with a number in the app's contacts table (the numbers known to the
     * operator's network) whose name matches the query, or all of them for an empty query, sorted by
     * name; columns _id, display_name and photo_thumb_uri.
     */
    public static Cursor queryFavorites(Context context, String query) {
        // Table numbers are matched against phone-book numbers reduced to digits, so "+1 (555)
        // 010-2000" must be stored as "15550102000".
        ArrayList<String> numbers = CallLogDatabase.getInstance(context).getSyncNumbers();
        Uri uri = TextUtils.isEmpty(query) ? ContactsContract.CommonDataKinds.Phone.CONTENT_URI
                : Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(query));
        Cursor phones = context.getContentResolver().query(uri,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, "display_name COLLATE LOCALIZED ASC");
        MatrixCursor favorites = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI});
        // A contact with several matching numbers is added once, from its first row in name order.
        HashSet<Long> added = new HashSet<Long>();
        while (phones != null && phones.moveToNext()) {
            if (numbers.contains(phones.getString(3).replaceAll("\\D", "")) && added.add(phones.getLong(0)))
                favorites.addRow(new Object[]{phones.getLong(0), phones.getString(1), phones.getString(2)});
        }
        if (phones != null)
            phones.close();
        return favorites;
    }

    /** Shows the photo, or the drawable fallbackRes when there is none. */
    public static void loadContactImage(Context context, String uri, ImageView imageView, int fallbackRes) {
        loadContactImage(context, uri, imageView, ContextCompat.getDrawable(context, fallbackRes));
    }

    /** Shows the photo, or a round tile with the name's first letter when there is none. */
    public static void loadContactImage(Context context, String uri, ImageView imageView, String name) {
        loadContactImage(context, uri, imageView, new BitmapDrawable(context.getResources(), letterTile(context, name)));
    }

    /**
     * The uri is a photo uri or a contact uri (whose photo is then shown). Glide loads it into an
     * ImageViewTarget, which calls setFallbackImage when the load fails.
     */
    private static void loadContactImage(Context context, String uri, ImageView imageView, Drawable fallback) {
        if (uri == null) {
            // A load still running for this view (from its previous row) must not land later.
            Glide.clear(imageView);
            // A null uri shows the fallback at once, without any load.
            imageView.setImageDrawable(fallback);
            return;
        }
        Uri photoUri = Uri.parse(uri);
        if (uri.startsWith(ContactsContract.Contacts.CONTENT_URI.toString())
                && !ContactsContract.Contacts.Photo.CONTENT_DIRECTORY.equals(photoUri.getLastPathSegment())) {
            photoUri = Uri.withAppendedPath(photoUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        }
        // Stored before the load starts, so a failure callback always finds it.
        fallbackImages.put(uri, fallback);
        // The target is given the uri as passed, not photoUri, so setFallbackImage looks up the
        // same key that put used.
        Glide.with(context).load(photoUri).asBitmap().into(new ImageViewTarget(imageView, imageView, uri));
    }

    /** Shows the fallback that was given with this photo uri. */
    public static void setFallbackImage(String uri, ImageView imageView) {
        // An uri that was never loaded gives null, which clears the view.
        imageView.setImageDrawable(fallbackImages.get(uri));
    }

    private static Bitmap letterTile(Context context, String name) {
        // A fixed 96 pixels, whatever the screen density.
        int size = 96;
        Bitmap tile = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tile);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, R.color.contact_tile_background));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Takes the first UTF-16 char, upper-cased in the default locale. A null or empty name
        // shows '#'.
        String letter = TextUtils.isEmpty(name) ? "#" : name.substring(0, 1).toUpperCase();
        // Shifts the baseline by half of ascent plus descent, so the glyph sits centred
        // vertically.
        canvas.drawText(letter, size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return tile;
    }
}
