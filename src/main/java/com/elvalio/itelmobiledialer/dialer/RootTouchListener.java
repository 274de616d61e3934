package com.elvalio.itelmobiledialer.dialer;

import android.view.MotionEvent;
import android.view.View;

public final class RootTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // The action is read but the touch is never consumed.
        event.getAction();
        // Returning false lets the touch reach the view's normal handlers.
        return false;
    }


    public RootTouchListener(RootActivity activity) {

        this.activity = activity;
    }

    public final RootActivity activity;
}
