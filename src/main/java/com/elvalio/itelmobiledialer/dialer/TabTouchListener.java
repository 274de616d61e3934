package com.elvalio.itelmobiledialer.dialer;

import android.view.MotionEvent;
import android.view.View;

/**
 * Returns false, so touches pass through untouched.
 */
public final class TabTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // The action is read but the touch is never consumed.
        event.getAction();
        // Returning false lets the touch reach the view's normal handlers.
        return false;
    }


    /**
     * The activity is only stored here; onTouch never reads it, so the listener has no effect on
     * it.
     */
    public TabTouchListener(RootActivity activity) {

        this.activity = activity;
    }

    public final RootActivity activity;
}
