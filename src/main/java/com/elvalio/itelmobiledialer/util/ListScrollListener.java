package com.elvalio.itelmobiledialer.util;

import android.widget.AbsListView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.bumptech.glide.Glide;

/**
 * Holds back the photo loads that the adapter's rows start (through Glide) while the list flings,
 * and lets them go on once the list slows down or stops.
 */
public class ListScrollListener implements AbsListView.OnScrollListener {

    public ListScrollListener(CursorAdapter adapter) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Pauses every Glide request for this context, not only this list's. Touch scrolling and
        // idle both resume.
        if (scrollState == SCROLL_STATE_FLING) {
            Glide.with(view.getContext()).pauseRequests();
        } else {
            Glide.with(view.getContext()).resumeRequests();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
