/*
 * Builds the list from Item records, each holding a title string, an icon drawable and a target
 * activity class, and shows them through ItemAdapter. The row, its icon and its title each get a
 * MorePageItemClickListener for that row's position. openItem starts the target activity, and when
 * the target is MobileTopUpActivity it first switches RootActivity to its top-up tab. That case
 * casts getParent(), so it relies on this activity being hosted inside RootActivity.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.itelmobiledialer.recharge.RechargeActivity;
import com.elvalio.itelmobiledialer.topup.MobileTopUpActivity;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The "more" tab: a list of further screens. Tapping a row, its icon or its title opens the row's
 * target.
 */
public class MorePageActivity extends BaseActivity {

    /**
     * Title and icon are resource ids; target is the activity class to start.
     */
    static final class Item {
        final int title;
        final int icon;
        final Class<?> target;

        Item(int title, int icon, Class<?> target) {
            this.title = title;
            this.icon = icon;
            this.target = target;
        }
    }

    static final class ItemAdapter extends BaseAdapter {
        final MorePageActivity owner;
        final List<Item> items;

        ItemAdapter(MorePageActivity owner, List<Item> items) {
            this.owner = owner;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id because the item list is fixed once onCreate builds
            // it.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when one is given, so only new rows are inflated; its child
            // views are still looked up on every call.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(owner).inflate(R.layout.more_item, parent, false);
            ImageView icon = row.findViewById(R.id.more_item_icon);
            TextView title = row.findViewById(R.id.more_item_title);
            icon.setImageResource(items.get(position).icon);
            title.setText(items.get(position).title);
            // Fresh listeners are made on every bind, so a recycled row always carries its current
            // position rather than an old one. The icon and title get their own listeners because
            // a child with a click listener takes the click itself instead of passing it to the
            // row.
            row.setOnClickListener(new MorePageItemClickListener(this, position));
            icon.setOnClickListener(new MorePageItemClickListener(this, position));
            title.setOnClickListener(new MorePageItemClickListener(this, position));
            return row;
        }
    }

    static void openItem(MorePageActivity owner, Class<?> target) {
        // Only the top-up target switches RootActivity's tab first. Every target, including
        // top-up, is then started as its own activity.
        if (target == MobileTopUpActivity.class) ((RootActivity) owner.getParent()).openTopUpTab();
        owner.startActivity(new Intent(owner, target));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        List<Item> items = new ArrayList<>();
        items.add(new Item(R.string.more_invite_friends, R.drawable.more_invite, InviteFriendsActivity.class));
        items.add(new Item(R.string.more_notifications, R.drawable.more_notifications, NotificationActivity.class));
        items.add(new Item(R.string.more_top_up, R.drawable.more_top_up, MobileTopUpActivity.class));
        items.add(new Item(R.string.more_money_transfer, R.drawable.more_money_transfer, MoneyTransferActivity.class));
        // Recharge reuses the top-up icon. The order of these adds is the order of the rows.
        items.add(new Item(R.string.more_recharge, R.drawable.more_top_up, RechargeActivity.class));
        ((ListView) findViewById(R.id.more_list)).setAdapter(new ItemAdapter(this, items));
    }
}
