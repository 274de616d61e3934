/*
 * Handles the top-up button. When the activity's input is valid and an operator list has arrived,
 * a background task connects the engine if needed. It then writes a type 268 message with the
 * typed amount, the selected operator's id, the selected top-up entry's id, the login id and the
 * hashed credentials. Without an operator list, only a short toast is shown. Connection or write
 * failures dismiss the shared progress dialog and post AmountNotConnectedToast.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

import java.net.Socket;
import java.util.Iterator;

class TopUpClickListener implements View.OnClickListener {

    final MobileTopUpActivity activity;


        TopUpClickListener(MobileTopUpActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {

        	if (activity.isInputValid()) {
				if (activity.topUpEngine.operatorList != null) {

					new AsyncTask<String, String, String>() {

						@Override
						protected String doInBackground(String... params) {

							if (!activity.topUpEngine.isConnected()) {
								activity.topUpEngine.connect();
							}
							if (activity.topUpEngine.isConnected()) {

							    // Counts up to the operator whose name equals the spinner text.
							    // For example, operators [A, B, C] with B selected leave index 1.
							    // With no match, the index ends equal to the list size.
							    activity.selectedOperatorIndex = 0;
								Iterator<IdNamePair> iter = activity.topUpEngine.operatorList.operators
										.iterator();
								while (iter.hasNext()) {
									IdNamePair next_value = iter.next();
									if (next_value.getName().equals(
											activity.operatorSpinner.getSelectedItem()
													.toString())) {
										break;
									}
									activity.selectedOperatorIndex++;
								}
								final Socket socket = activity.topUpEngine
										.getSocket();
								String top_up_amount = activity.amountEditText
										.getText().toString();
								int operator_id = activity.topUpEngine.operatorList.operators
										.get(activity.selectedOperatorIndex).getId();
								// TopUpEngine fills operators and topUpLists in step, so the same
								// index picks this operator's own entries. topUpSpinner's position
								// then indexes that inner list.
								int top_up_id = activity.topUpEngine.operatorList.topUpLists
										.get(activity.selectedOperatorIndex)
										.get(activity.topUpSpinner
												.getSelectedItemPosition())
										.getId();
								final String username = TopUpEngine.loginId;
								String nonce = activity.topUpEngine.countryList.nonce;
								// The nonce comes from the last country list response, so
								// countryList must be present as well.
								final String credentials = nonce
										+ TopUpEngine.loginId
										+ TopUpEngine.loginKey;
								Log.v("TopUpEngine", "sendTopupAmountRequest ");
								TopUpMessage message = new TopUpMessage(268);
								message.init();
								message.addString(774, top_up_amount);
								message.addInt(802, operator_id);
								message.addInt(803, top_up_id);
								message.addString(769, username);
								message.addString(770, TopUpUtil.hashCredentials(credentials));
								try {
									socket.getOutputStream().write(TopUpMessage.encode(message.toBytes()));
								} catch (Exception e) {
									e.printStackTrace();
									Log.e("TopUpEngine", "while writing socket closed!!");
									TopUpEngine.progressDialog.dismiss();
									activity.handler.post(new AmountNotConnectedToast(TopUpClickListener.this));
								}

							} else {
								TopUpEngine.progressDialog.dismiss();
								activity.handler
										.post(new AmountNotConnectedToast(
												TopUpClickListener.this));
							}
							return null;
						}

						@Override
						protected void onPreExecute() {

							// Runs on the UI thread first, swapping in a new cancellable
							// please-wait dialog that the failure branches or the engine later
							// dismiss.
							TopUpEngine.progressDialog.dismiss();
							TopUpEngine.progressDialog = ProgressDialog
									.show(activity, "",
											activity.getString(R.string.please_wait));
							TopUpEngine.progressDialog.setCancelable(true);

						}
					}.execute("");

				} else {

					Toast.makeText(activity, R.string.operator_not_loaded,
							Toast.LENGTH_SHORT).show();
				}
			}
        }
    }
