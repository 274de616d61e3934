package com.elvalio.itelmobiledialer.phonebook;

import android.view.ViewTreeObserver;

/**
 * Builds the side index before a draw while it is pending; never cancels the draw.
 */
public final class SideIndexPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    public final ContactsFragment fragment;

    public SideIndexPreDrawListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreDraw() {
        // Whatever loadContactIndex returns decides whether this frame draws; false skips it.
        return fragment.loadContactIndex();
    }
}
