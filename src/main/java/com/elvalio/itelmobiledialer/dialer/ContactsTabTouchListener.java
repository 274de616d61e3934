package com.elvalio.itelmobiledialer.dialer;

import android.view.MotionEvent;
import android.view.View;

/**
 * Returns false, so touches pass through untouched.
 */
public final class ContactsTabTouchListener implements View.OnTouchListener {

    public final RootActivity activity;

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        motionEvent.getAction();
        return false;
    }

    public ContactsTabTouchListener(RootActivity rootActivity) {
        this.activity = rootActivity;
    }
}
