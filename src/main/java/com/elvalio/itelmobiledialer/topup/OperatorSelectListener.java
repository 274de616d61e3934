/*
 * Reacts to a selection among the received countries by requesting that country's operators from
 * the server. A background task connects the shared TopUpEngine if needed, then writes a type 267
 * message carrying the login id, the hashed nonce-plus-credentials string and the chosen country's
 * id. Any reply is read by the engine's reader thread, not here. Failures dismiss the shared
 * progress dialog and post OperatorNotConnectedToast to the activity's handler.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

import java.net.Socket;

class OperatorSelectListener implements AdapterView.OnItemSelectedListener {
        final MobileTopUpActivity activity;

        OperatorSelectListener(MobileTopUpActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, final int position, long id)
        {
        	new AsyncTask<String, String, String>() {
				
				@Override
				protected String doInBackground(String... params) {

					// connect blocks on socket setup, so it runs in doInBackground. If it fails,
					// the second isConnected check takes the toast branch.
					if (!activity.topUpEngine.isConnected()) {
						activity.topUpEngine.connect();
					}

					if (activity.topUpEngine.isConnected()) {

						final Socket socket = activity.topUpEngine.getSocket();
						// countryList must already have been received, and position must index its
						// countries list.
						String nonce = activity.topUpEngine.countryList.nonce;
						final String credentials = nonce + TopUpEngine.loginId
								+ TopUpEngine.loginKey;
						final int country_id= activity.topUpEngine.countryList.countries.get(position).getId();
						final String username = TopUpEngine.loginId;
						Log.v("TopUpEngine", "sendTopupOperatorListRequest ");
						TopUpMessage message = new TopUpMessage(267);
						message.init();
						message.addString(769, username);
						message.addString(770, TopUpUtil.hashCredentials(credentials));
						message.addInt(799, country_id);
						try {
							socket.getOutputStream().write(TopUpMessage.encode(message.toBytes()));
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("Socket closed", "while writing socket closed!!");
							TopUpEngine.progressDialog.dismiss();
							activity.handler.post(new OperatorNotConnectedToast(OperatorSelectListener.this));
						}

					} else {
						TopUpEngine.progressDialog.dismiss();
						activity.handler.post(new OperatorNotConnectedToast(OperatorSelectListener.this));
					}
					return null;
				}

				@Override
				protected void onPreExecute() {

					// Runs on the UI thread before the background work and replaces whatever
					// dialog the engine holds with a new cancellable one.
					TopUpEngine.progressDialog.dismiss();
					TopUpEngine.progressDialog = ProgressDialog.show(
							activity, "",
							activity.getString(R.string.please_wait));
					TopUpEngine.progressDialog.setCancelable(true);

				}
			}.execute("");
            
            
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }
