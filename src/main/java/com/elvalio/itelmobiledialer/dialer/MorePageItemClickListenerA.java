package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

/**
 * Opens the target of the item at the position fixed when the listener was made.
 */
public final class MorePageItemClickListenerA implements View.OnClickListener {

    public final MorePageActivity.ItemAdapter adapter;

    public final int position;

    @Override
    public final void onClick(View view) {
        MorePageActivity.ItemAdapter itemAdapter = this.adapter;
        MorePageActivity.openItem(itemAdapter.owner, itemAdapter.items.get(position).target);
    }

    public MorePageItemClickListenerA(MorePageActivity.ItemAdapter adapter, int n) {
        this.adapter = adapter;
        this.position = n;
    }
}
