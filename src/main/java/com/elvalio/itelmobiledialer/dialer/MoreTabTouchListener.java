package com.elvalio.itelmobiledialer.dialer;

import android.view.MotionEvent;
import android.view.View;

/**
 * Returns false, so touches pass through untouched.
 */
public final class MoreTabTouchListener implements View.OnTouchListener {

    public final RootActivity activity;

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        event.getAction();
        return false;
    }

    public MoreTabTouchListener(RootActivity rootActivity) {
        this.activity = rootActivity;
    }
}
