package com.elvalio.itelmobiledialer.dialer;

import android.view.MotionEvent;
import android.view.View;

/**
 * Returns false, so touches pass through untouched.
 */
public final class SettingsTabTouchListener implements View.OnTouchListener {

    public final RootActivity activity;

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        motionEvent.getAction();
        return false;
    }

    public SettingsTabTouchListener(RootActivity rootActivity) {
        this.activity = rootActivity;
    }
}
