package com.elvalio.itelmobiledialer.phonebook;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the side index starts the offsets at the touch point and jumps to the letter there;
 * the gesture detector then moves them along as the finger drags.
 */
public final class SideIndexTouchListener implements View.OnTouchListener {

    public final ContactsFragment fragment;

    public SideIndexTouchListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Only the down event resets the offsets. Moves are left to the gesture detector.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ContactsFragment.scrollOffsetX = event.getX();
            ContactsFragment.scrollOffsetY = event.getY();
            fragment.scrollToIndexItem();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // the finger lifts: the letter bubble hides
            fragment.scrollText.setVisibility(View.INVISIBLE);
        }
        // Every event, down and up included, reaches the detector, and its result decides whether
        // the touch is consumed.
        return fragment.gestureDetector.onTouchEvent(event);
    }
}
