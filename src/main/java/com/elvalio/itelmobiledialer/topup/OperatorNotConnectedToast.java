/*
 * Shows a long toast saying the server is not connected, on the activity held by the given
 * OperatorSelectListener.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

class OperatorNotConnectedToast implements Runnable
        {
            final OperatorSelectListener listener;

            OperatorNotConnectedToast(OperatorSelectListener listener) {
                this.listener = listener;
            }

            @Override
            public void run() {
                // Posted through the activity's handler by the listener's background task, so the
                // toast is made on that handler's thread.
                Toast.makeText(listener.activity, R.string.not_connected_to_server, Toast.LENGTH_LONG).show();
            }
        }
