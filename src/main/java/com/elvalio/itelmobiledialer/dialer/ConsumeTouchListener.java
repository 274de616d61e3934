/*
 * Touch listener that consumes every touch on the views it is set on; one shared INSTANCE serves
 * all of them.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumeTouchListener implements View.OnTouchListener {

    public static final ConsumeTouchListener INSTANCE = new ConsumeTouchListener();

    private ConsumeTouchListener() {
    }

    @Override
    public final boolean onTouch(View v, MotionEvent motionEvent) {
        // Returning true marks the event handled, so the view's own touch handling never runs.
        return true;
    }
}
