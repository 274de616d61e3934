/*
 * Opens the target of one item in the More page list when that row is clicked, using the row
 * position captured at construction.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

public final class MorePageItemClickListener implements View.OnClickListener {

    public final MorePageActivity.ItemAdapter adapter;

    public final int position;

    @Override
    public final void onClick(View view) {
        // The item is read from the adapter's list at click time, so position must still index a
        // valid entry when the click happens.
        MorePageActivity.openItem(adapter.owner, adapter.items.get(position).target);
    }

    public MorePageItemClickListener(MorePageActivity.ItemAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
}
