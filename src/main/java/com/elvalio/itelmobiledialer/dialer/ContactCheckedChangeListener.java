/*
 * Keeps the adapter's set of selected contact ids in step with each contact's checkbox.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Listens to the check changes for each individual Contact.
 *
 * @see {@link InviteFriendsActivity}
 */
class ContactCheckedChangeListener implements
        CompoundButton.OnCheckedChangeListener {

    final InviteFriendsActivity.ContactsAdapter adapter;

    ContactCheckedChangeListener(InviteFriendsActivity.ContactsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The holder is read from the tag of the button's grandparent view. The row layout must
        // keep the button exactly two levels below the view tagged with a ContactViewHolder, or
        // this cast fails.
        InviteFriendsActivity.ContactViewHolder holder = (InviteFriendsActivity.ContactViewHolder) ((View) buttonView
                .getParent().getParent()).getTag();
        // The id set changes only when it disagrees with the new check state, so an id is never
        // added twice and a repeated uncheck does nothing.
        if (adapter.selectedContactIds.contains(holder.contactId) == true && isChecked == false) {
            // Boxing to Long makes this a removal by value.
            adapter.selectedContactIds.remove(Long.valueOf(holder.contactId));
        } else if (adapter.selectedContactIds.contains(holder.contactId) == false && isChecked == true) {
            adapter.selectedContactIds.add(Long.valueOf(holder.contactId));
        }
    }
}
