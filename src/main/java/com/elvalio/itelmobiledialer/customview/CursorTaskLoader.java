package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.AsyncTaskLoader;

/**
 * A loader for cursors that do not come from a ContentProvider query. Subclasses return the cursor
 * from loadInBackground; it is raw so they can be handed out as Loader&lt;Cursor&gt;. Like
 * CursorLoader it reloads when the cursor's data changes and closes every cursor it replaces or
 * drops.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class CursorTaskLoader extends AsyncTaskLoader {
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private Cursor cursor;

    public CursorTaskLoader(Context context) {
        super(context);
    }

    /**
     * Makes a change notified on uri reload this loader. Called from loadInBackground with the
     * cursor just loaded.
     */
    public void registerContentObserver(Cursor cursor, Uri uri) {
        // Once set, a change notified on uri fires observer, which marks the content changed and
        // reloads while started.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        cursor.registerContentObserver(observer);
    }

    @Override
    public void deliverResult(Object data) {
        Cursor newCursor = (Cursor) data;
        // After a reset no one takes results, so a late cursor is closed here instead of kept.
        if (isReset()) {
            if (newCursor != null) {
                newCursor.close();
            }
            return;
        }
        // The new cursor is delivered before the old one is closed, so the consumer never holds a
        // closed cursor.
        Cursor oldCursor = cursor;
        cursor = newCursor;
        if (isStarted()) {
            super.deliverResult(newCursor);
        }
        // Redelivering the same cursor from onStartLoading must not close it.
        if (oldCursor != null && oldCursor != newCursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        // Reload when data changed while stopped, or when nothing has loaded yet.
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Object data) {
        // A load cancelled by onStopLoading may still have produced a cursor that nobody will
        // receive.
        Cursor canceled = (Cursor) data;
        if (canceled != null && !canceled.isClosed()) {
            canceled.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Cancel any running load before the held cursor is closed.
        onStopLoading();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
