package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

import java.util.List;

import data.local.db.store.CallLogDatabase;
import data.local.db.store.MessageEntry;

/**
 * Lists the stored messages (title and text), the unread ones with a bold title, and marks them
 * read. A long press copies a message's text.
 */
public class NotificationActivity extends BaseActivity {

    static final class NotificationItemHolder {
        Activity activity;
        TextView title;
        TextView content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        // Read once here, so later messages show only when the screen is opened again.
        final List<MessageEntry> messages = CallLogDatabase.getInstance(this).getMessages();
        ((ListView) findViewById(R.id.notification_list)).setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return messages.size();
            }

            @Override
            public Object getItem(int position) {
                return messages.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView;
                NotificationItemHolder holder;
                if (row == null) {
                    row = LayoutInflater.from(NotificationActivity.this).inflate(R.layout.notification_item, parent, false);
                    holder = new NotificationItemHolder();
                    holder.activity = NotificationActivity.this;
                    holder.title = row.findViewById(R.id.notification_title);
                    holder.content = row.findViewById(R.id.notification_content);
                    row.setTag(holder);
                } else {
                    holder = (NotificationItemHolder) row.getTag();
                }
                MessageEntry message = messages.get(position);
                holder.title.setText(message.title);
                // Status 0 means unread and gives a bold title. The list was read before the
                // marking below, so unread rows stay bold on this visit.
                holder.title.setTypeface(null, message.status == 0 ? Typeface.BOLD : Typeface.NORMAL);
                holder.content.setText(message.content);
                // A new listener on every bind, so a recycled row copies its current message.
                row.setOnLongClickListener(new CopyMessageLongClickListener(holder, message.content));
                return row;
            }
        });
        // Shown is read: the unread ones keep their bold title here, and the tab badge is updated.
        CallLogDatabase.getInstance(this).markMessagesRead();
        // The extra's value is empty; its key alone is the signal.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("splash_intent").putExtra("show_tab_notification", ""));
    }
}
