/*
 * Runs phone-number signup. The user picks a country and enters a number, which is checked with
 * libphonenumber; after a confirming dialog, the activity asks the dialer side to send a signup
 * SMS or place a voice call, using local broadcasts on the dialer GUI action. Replies arrive on
 * the signup action, or as an incoming SMS from the expected sender, and smsReceiver turns them
 * into a switch to PIN entry, an activation attempt, or finish() on success. One countDownTimer
 * field is shared by two flows: WaitForSmsRunnable repeats signup requests until an
 * acknowledgement arrives, and ActivateRunnable repeats pin verification until a failure reply or
 * a timeout. The number and the PIN are passed on through the "MobileDialer" preferences under
 * "username", "phone" and "TEMP_PIN".
 */
package com.elvalio.itelmobiledialer.signup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.hbb20.CountryCodePicker;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.AppConfig;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.Country;
import com.elvalio.itelmobiledialer.util.CountryRegistry;
import com.elvalio.itelmobiledialer.util.DialerStatus;
import com.elvalio.itelmobiledialer.util.TelephonyInfo;
import com.elvalio.itelmobiledialer.util.ThemeImageManager;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

import java.util.ArrayList;

public class SignupActivity extends BaseActivity {
	/**
	 * Compared with text lengths to tell whether the number or PIN field is empty.
	 */
	public static final int EMPTY_LENGTH = 0;
	private Button signupButton;
	private Button resendButton;
	private Button noSmsButton;
	private Button activateButton;
	private EditText passField;
	private EditText numberField;
	private TextView mainText;
	private TextView infoText;
	/**
	 * The single progress dialog; showProgress reuses it while it is visible, and dismissProgress
	 * sets it back to null.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Used by the SMS wait and by activation alike, so starting one flow replaces the reference to
	 * the other's timer; onDestroy cancels whichever is current.
	 */
	private CountDownTimer countDownTimer;
	SharedPreferences preferences;
	private String phoneNumber;
	private String simCountryIso;
	private Drawable arrowDrawable;
	private CountryCodePicker countryCodePicker;
	/**
	 * Matched in onActivityResult to recognise a result from the country picker screen.
	 */
	private int countryPickerRequestCode = 110;
	Country selectedCountry;
	ArrayList<String> simNumbers;
	/**
	 * Set true when activation starts and cleared by a "failed" or "unsuccessful" reply; each
	 * activation tick reads it to decide whether to keep polling.
	 */
	boolean activationInProgress;
	

	/**
	 * Set by the "success" reply and read by the activation timer to suppress the invalid-password
	 * toast.
	 */
	private boolean signupSucceeded = false;

	/**
	 * Static and taking the activity so the anonymous timers and the receiver can call it. The
	 * info text is formatted with phoneNumber, so it shows the number from the last onSignUp; the
	 * PIN field is cleared and focused on every call.
	 */
	static void showPinEntry(SignupActivity activity) {
		activity.mainText.setText(R.string.signup_text_2);
		activity.infoText.setText(String.format(activity.getString(R.string.signup_info_2), activity.phoneNumber));
		activity.numberField.setVisibility(View.GONE);
		activity.passField.setVisibility(View.VISIBLE);
		activity.passField.setText("");
		activity.passField.requestFocus();
		activity.signupButton.setVisibility(View.INVISIBLE);
		activity.countryCodePicker.setVisibility(View.GONE);
		activity.activateButton.setVisibility(View.VISIBLE);

		activity.resendButton.setVisibility(View.VISIBLE);
		activity.noSmsButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Updating the message of a dialog that is already showing keeps the SMS wait and the
	 * activation from stacking two progress dialogs.
	 */
	static void showProgress(SignupActivity activity, String msg) {
		ProgressDialog dlg = activity.progressDialog;
		if (dlg != null && dlg.isShowing())
			dlg.setMessage(msg);
		else
			dlg = ProgressDialog.show(activity, "", msg, true);
		activity.progressDialog = dlg;
	}

	/**
	 * Every request to the dialer side ("signup", "pinverification", "voicecall") goes out here as
	 * one string extra on an in-process local broadcast.
	 */
	static void sendDialerIntent(SignupActivity activity, String key, String value) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	}

	/**
	 * Null-safe; clearing the field makes the next showProgress build a new dialog.
	 */
	static void dismissProgress(SignupActivity activity) {
		ProgressDialog dlg = activity.progressDialog;
		if (dlg != null) {
			dlg.dismiss();
			activity.progressDialog = null;
		}
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data is dereferenced without a null check on an OK result from the picker request.
		if (resultCode == RESULT_OK) {
			// This local variable shadows the field, so only the picker's displayed country
			// changes; the selectedCountry field keeps its earlier value.
			Country selectedCountry;
			if (requestCode == countryPickerRequestCode) {

				selectedCountry = data.getParcelableExtra("KEY_COUNTRY");
				if (selectedCountry != null)
					countryCodePicker.setCountryForNameCode(selectedCountry.isoCode);

			}

		}

	}
	@Override
   public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Initialised before the layout and everything else that uses AppConfig.
		AppConfig.init(this);

		setContentView(R.layout.activity_signup_main);
		signupButton=findViewById(R.id.signup);
		activateButton=findViewById(R.id.signup2);
		resendButton=findViewById(R.id.resend);
		noSmsButton=findViewById(R.id.nosms);
		mainText=findViewById(R.id.text1);
		infoText=findViewById(R.id.text2);
		countryCodePicker =findViewById(R.id.text_country_code);
		numberField=findViewById(R.id.numberfield);
		passField=findViewById(R.id.passfield);
		preferences= getSharedPreferences("MobileDialer", MODE_PRIVATE);
		
		// One receiver handles two sources: replies from the dialer side arrive through the local
		// manager, and SMS_RECEIVED comes from the system, only from senders holding
		// BROADCAST_SMS. onDestroy unregisters both registrations.
		LocalBroadcastManager.getInstance(this).registerReceiver(smsReceiver, new IntentFilter("com.elvalio.itelmobiledialer.signupintent"));
		registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"), android.Manifest.permission.BROADCAST_SMS, null);
		
		arrowDrawable=getResources().getDrawable(R.drawable.arrow_down);
		arrowDrawable.setBounds(0, 0, 30, 30);

		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		 simCountryIso = tm.getSimCountryIso();
		 TelephonyInfo  telephonyInfo=TelephonyInfo.getInstance(this);

		    try {
				simNumbers = telephonyInfo.getSimNumbers();
			} catch (Exception e) {
				e.printStackTrace();
			}

		    // A SIM country missing from the registry falls back to BD; this choice is overwritten
		    // further down.
		    if (simCountryIso != null && simCountryIso.length() != 0) {
				selectedCountry = CountryRegistry.countriesByIso.get(simCountryIso);
				if(selectedCountry == null){
					countryCodePicker.setCountryForNameCode("BD");
					selectedCountry = CountryRegistry.countriesByIso.get("BD");
				}
			}


		    // If getSimNumbers throws, simNumbers stays this empty list, and the prefill step
		    // below is skipped.
		    simNumbers = new ArrayList<String>();
		    try {
				simNumbers = TelephonyInfo.getInstance(this).getSimNumbers();

			} catch (Exception e) {
				e.printStackTrace();
			}

		    // Starts the Play Services SMS Retriever; each listener gets the activity.
		    com.google.android.gms.tasks.Task<Void> smsRetrieverTask = com.google.android.gms.auth.api.phone.SmsRetriever.getClient(this).startSmsRetriever();
		    smsRetrieverTask.addOnSuccessListener(new SmsRetrieverStartListener(this));
		    smsRetrieverTask.addOnFailureListener(new SmsRetrieverFailureListener(this));

		// The static listener on SignUpSMSBroadcastReceiver is replaced with one bound to this
		// activity instance.
		SignUpSMSBroadcastReceiver.setListener(new SignupOtpListener(this));


		{
			Display display = getWindowManager().getDefaultDisplay();

			Point pt = new Point();
			display.getSize(pt);
			// On displays shorter than 480 pixels, the info bar is hidden to leave room for the
			// form.
			if(pt.y < 480)
			{
				findViewById(R.id.infobar).setVisibility(View.GONE);
			}
		}
		
		showNumberEntry();
		//default country is Bangladesh.

		lastSimCountryIso = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();

		// The country is resolved again from the SIM ISO, falling back to the registry's entry
		// named "Bangladesh"; this result decides what the picker shows and the prefill below.
		selectedCountry = CountryRegistry.countriesByIso.get(lastSimCountryIso);
		if(selectedCountry == null){
			selectedCountry = CountryRegistry.countriesByName.get("Bangladesh");
		}
		if(selectedCountry !=null) {
			countryCodePicker.setCountryForNameCode(selectedCountry.isoCode);
			if (simNumbers != null && !simNumbers.isEmpty()) {
				// The first SIM number is formatted with the dial code as an int, so dialCode must
				// hold only digits or parseInt throws. The substring then cuts as many characters
				// as the dial code has, which assumes the formatted text starts with the dial
				// code: with dialCode "880" and formatted "880123456789", the field gets
				// "123456789".
				String formattedNumber = AppConfig.formatNumber(simNumbers.get(0), Integer.parseInt(selectedCountry.dialCode));
				numberField.setText(formattedNumber.substring(selectedCountry.dialCode.length()));
				numberField.setSelection(numberField.length());
			}


		}
		// The picker's own auto-detection is enabled, and users may open it by tapping.
		countryCodePicker.setAutoDetectedCountry(true);
		countryCodePicker.setCcpClickable(true);
		//default country is Bangladesh.

		if (selectedCountry == null)
		{ countryCodePicker.setCountryForNameCode("BD");
			selectedCountry = CountryRegistry.countriesByIso.get("BD");
		}
		if(selectedCountry !=null)
		{
			countryCodePicker.setCountryForNameCode(selectedCountry.isoCode);
		}

    }

	/**
	 * The full number is the picker's country code followed by the typed digits. If libphonenumber
	 * cannot parse it, it counts as invalid. A non-empty invalid number gets a warning dialog that
	 * can still continue to dialog 4; an empty field gets a toast.
	 */
	public void onSignUp(View view) {
		 boolean valid;
		 showNumberEntry();
		 {
			 phoneNumber = countryCodePicker.getSelectedCountryCode() + numberField.getText().toString();
			 String countryCode=countryCodePicker.getSelectedCountryCode();

			// Non-digits are stripped before parseInt, so a code such as "+880" becomes 880 when
			// looking up the region.
			Log.d("Alex", "Number: " + phoneNumber + " CC: " + PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(Integer.parseInt(countryCode.replaceAll("\\D", ""))));
			 try {
				 String inputString;
				 // A plus is added only for parsing; phoneNumber itself keeps the picker's form.
				 if (phoneNumber.startsWith("+")) {
					 inputString = phoneNumber;
				 } else {
					 inputString = "+" + phoneNumber;
				 }

				 PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
				 Phonenumber.PhoneNumber numberProto = phoneUtil.parse(inputString, PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(Integer.parseInt(countryCode.replaceAll("\\D", ""))));

				 valid = phoneUtil.isValidNumber(numberProto);
			 } catch (Exception e) {
				 System.err.println("NumberParseException was thrown: " + e.toString());
				 valid = false;
			 }

			 // The empty check keeps an empty field from opening the invalid-number dialog, so it
			 // reaches the empty-number toast below instead.
			 if (!valid && numberField.getText().length() != EMPTY_LENGTH) {
				 String msg = getString(R.string.entered_number_not_valid);
				 DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int which) {
						 // removeDialog before showDialog makes onCreateDialog rebuild the dialog,
						 // so its message shows the current phoneNumber rather than a cached one.
						 removeDialog(4);
						 showDialog(4);
					 }
				 };
				 AlertDialog.Builder alert = new AlertDialog.Builder(SignupActivity.this).setMessage(msg).setPositiveButton(R.string.continue_button, onClickListener).setNegativeButton(R.string.cancel,
                         new SignupCancelListener(this));
				 alert.show();
			 } else {


				 // An empty field skips the validity dialog; dialer readiness is checked only after
				 // the number has passed validation.
				 if (numberField.getText().length() == EMPTY_LENGTH) {
					 Toast.makeText(this, R.string.empty_number_alert, Toast.LENGTH_LONG).show();
					 return;
				 } else if (!DialerStatus.isReady()) {
					 Toast.makeText(this, R.string.dialer_not_ready, Toast.LENGTH_LONG).show();
					 return;
				 }
				 // dialog 5 lets the device send the signup SMS itself, dialog 4 waits for the server's SMS
				 int id = SIPProvider.signupByOutgoingSms ? 5 : 4;
				 removeDialog(id);
				 showDialog(id);
			 }

		}


	}

	/**
	 * Clearing smsAcknowledged makes the next SMS wait send signup requests again.
	 */
	public void onResend(View view) {
		showNumberEntry();
		smsAcknowledged = false;
		numberField.setText("");

	}

	/**
	 * Restores the number-entry step: picker, number field and signup button visible; PIN field
	 * and PIN-step buttons hidden.
	 */
	private void showNumberEntry() {
		signupButton.setVisibility(View.VISIBLE);
		countryCodePicker.setVisibility(View.VISIBLE);
		activateButton.setVisibility(View.INVISIBLE);
		resendButton.setVisibility(View.INVISIBLE);
		noSmsButton.setVisibility(View.INVISIBLE);
		
		numberField.setVisibility(View.VISIBLE);
		passField.setVisibility(View.GONE);
		mainText.setText(R.string.signup_text_1);
		infoText.setText(R.string.signup_info_1);
		
	}

	/**
	 * The PIN is saved under "TEMP_PIN" with commit(), which writes synchronously, so it is stored
	 * before any pin verification request goes out.
	 */
	public void onActivate(View view) {
		
		if(passField.getText().length() == EMPTY_LENGTH) {
			Toast.makeText(this, R.string.empty_password_alert,
					Toast.LENGTH_LONG).show();
			return;
		}

		preferences.edit().putString("TEMP_PIN", passField.getText().toString()).commit();
		// Posted to the main looper, so activation starts after this click handler returns.
		new Handler().post(new ActivateRunnable());
	}

	/**
	 * Runs on the main thread, started by the Activate button, by an SMS from the expected sender,
	 * or by a "pin_received" reply.
	 */
	class ActivateRunnable implements Runnable {

		@Override
		public void run() {
			activationInProgress = true;

			Log.d("Signup", "OnActivateRunnable");

			showProgress(SignupActivity.this, getString(R.string.singup_in_progress));
			{
				// Ticks every 2 s for 20 s, so about ten more pin verification requests follow the
				// one sent at the end of run(). A "failed" or "unsuccessful" broadcast clears
				// activationInProgress, and the next tick then stops the timer and returns to PIN
				// entry. A running SMS wait or earlier activation is cancelled first.
				if (countDownTimer != null)
					countDownTimer.cancel();
				countDownTimer = new CountDownTimer(20000, 2000) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (activationInProgress) {
							sendDialerIntent(SignupActivity.this, "requesttype", "pinverification");
							Log.d("Signup", "Sending intent mesage to Service for pinverification");

						} else {
							countDownTimer.cancel();
							if (!signupSucceeded) {
								Toast.makeText(SignupActivity.this, R.string.invalid_password, Toast.LENGTH_LONG).show();
								showPinEntry(SignupActivity.this);
								dismissProgress(SignupActivity.this);
								signupSucceeded = false;
							}
						}
					}

					@Override
					public void onFinish() {
						// The 20 s have run out: the PIN step and the dismissed progress dialog
						// are shown whether or not a reply arrived.
						showPinEntry(SignupActivity.this);
						dismissProgress(SignupActivity.this);
						if (!signupSucceeded) {
							Toast.makeText(SignupActivity.this, R.string.invalid_password, Toast.LENGTH_LONG).show();
							signupSucceeded = false;
						}
					}

				}.start();
			}

			sendDialerIntent(SignupActivity.this, "requesttype", "pinverification");
		}
	}
	
	/**
	 * Runs after the user confirms dialog 4, or after the device has sent the signup SMS from
	 * dialog 5.
	 */
	private class WaitForSmsRunnable implements Runnable {
		
		 public void run() {
			// Only digits are stored, so "+880 123" is saved as "880123" for both keys.
			preferences.edit().putString("username", phoneNumber.replaceAll("\\D", "")).putString("phone", phoneNumber.replaceAll("\\D", "")).commit();

			showProgress(SignupActivity.this,getString(R.string.waiting_for_sms));

			// Every 3 s for 30 s, a signup request is sent until a "sms_ack" reply sets
			// smsAcknowledged. When the time runs out, the screen always moves to PIN entry so the
			// user can type a PIN received later.
			countDownTimer = new CountDownTimer(30000, 3000)
				{
					@Override
					public void onTick(long millisUntilFinished)
					{
						if(!smsAcknowledged)
							sendDialerIntent(SignupActivity.this, "requesttype","signup");
					}
					
					@Override
					public void onFinish()
					{
						showPinEntry(SignupActivity.this);
						dismissProgress(SignupActivity.this);
					}
					
				}.start();

			}
	}

	/**
	 * Volatile because the receiver writes it and the timer ticks read it.
	 */
	private volatile boolean smsAcknowledged = false;

	private BroadcastReceiver smsReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			Intent dialerIntent;
			if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED"))
			{

				Bundle bundle = intent.getExtras();
				if (bundle == null)
				{
					return;
				}
				Object[] pdus = (Object[]) bundle.get("pdus");
				// Only the first PDU is read, so a multi-part message contributes just its first
				// part's body.
				SmsMessage msg = SmsMessage.createFromPdu((byte[])pdus[0]);

                    String body = msg.getMessageBody();
                    String number = msg.getOriginatingAddress();

				// Any SMS whose sender does not match the signup_sms_token resource, ignoring
				// case, is ignored.
				if (!number.equalsIgnoreCase(getString(R.string.signup_sms_token))) {
					return;
				}
				Toast.makeText(SignupActivity.this, number+":"+body, Toast.LENGTH_LONG).show();
				// The whole message body is taken as the PIN and activation starts at once, as if
				// the user had typed it.
				preferences.edit().putString("TEMP_PIN", body).commit();

				new Handler().post(new ActivateRunnable());
				dismissProgress(SignupActivity.this);
				return;
			} else if (intent.getAction() != "com.elvalio.itelmobiledialer.signupintent") {
				return;
			}
			Bundle bundle = intent.getExtras();
			if(bundle==null)
				return;
			String requesttype = bundle.getString("requesttype");
			// Replies are matched ignoring case. "success" restarts the SIP provider and closes
			// signup; "sms_ack" moves to PIN entry; "pin_received" starts activation; "failed" and
			// "unsuccessful" stop it at the next timer tick. Any other value is ignored.
			if(requesttype.equalsIgnoreCase("success"))
			{
				dismissProgress(SignupActivity.this);
				Toast.makeText(SignupActivity.this, R.string.signup_success, Toast.LENGTH_LONG).show();
				signupSucceeded = true;
				synchronized (SignupActivity.this) {
					dialerIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
					dialerIntent.putExtra("restart_sip_provider", "");
					LocalBroadcastManager.getInstance(SignupActivity.this).sendBroadcast(dialerIntent);
				}
				finish();
				return;
			} 
			else if (requesttype.equalsIgnoreCase("sms_ack")) 
			{
				smsAcknowledged = true;
				showPinEntry(SignupActivity.this);
				return;
			} 
			else if (requesttype.equalsIgnoreCase("pin_received"))
			{
				new Handler().post(new ActivateRunnable());
				dismissProgress(SignupActivity.this);
				return;
			}else {
				if (requesttype.equalsIgnoreCase("failed") || requesttype.equalsIgnoreCase("unsuccessful")) {
					activationInProgress = false;
					signupSucceeded = false;
				}
				return;
			}
		}
	};

	/**
	 * Shows dialog 1, which asks the dialer side to deliver the password by voice call.
	 */
	public void onVoice(View view) {
		removeDialog(1);
		showDialog(1);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if(id == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 builder.setIcon(ThemeImageManager.getInstance(this).getDefaultIcon());
			builder.setTitle(R.string.continue_button);
			// The resource's placeholders take the phone number first and the app name second;
			// dialog 4's message below uses the opposite order.
			builder.setMessage(String.format(getString(R.string.signup_message_send_pass_by_ivr), phoneNumber, getString(R.string.app_name)));
			builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sendDialerIntent(SignupActivity.this, "requesttype", "voicecall");
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					numberField.setText("");
				}
			});
			dialog = builder.create();
		}
		else if(id == 3) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(ThemeImageManager.getInstance(this).getDefaultIcon()).setMessage(R.string.exit_confirmation).setTitle(R.string.exit_title);
			builder.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Asks the splash screen to exit before this activity finishes.
					Intent intent = new Intent("splash_intent");
					intent.putExtra("exit", "");
					LocalBroadcastManager.getInstance(SignupActivity.this).sendBroadcast(intent);
					finish();
				}
			});
			builder.setNegativeButton(R.string.no_button, null);

			dialog = builder.create();
		}
		 else if (id == 4) {
             AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(ThemeImageManager.getInstance(this).getDefaultIcon()).setTitle(R.string.continue_button);
			 String msg = String.format(getString(R.string.signup_message_send_pass_by_sms), getString(R.string.app_name), phoneNumber);
			 builder.setMessage(msg);
             builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {

                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                     new Handler().post(new WaitForSmsRunnable());
                 }
             });
             builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                     numberField.setText("");
                     SignupActivity.this.dismissDialog(4);
                 }
             });
             dialog = builder.create();
         } else if (id == 5) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(ThemeImageManager.getInstance(this).getDefaultIcon()).setTitle(R.string.continue_button);
			builder.setMessage(R.string.signup_message_want_to_send_sms);
			builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					new Handler().post(new Runnable() {
						@Override
						public void run() {

							// sendTextMessage gets no sent or delivery intents, so the success
							// toast only means the call did not throw. Errors such as a missing
							// SEND_SMS permission end in the failure toast, and no SMS wait is
							// started.
							String message = "IMEI:" + AppConfig.getImei(SignupActivity.this);
							try {
							String signupSmsNumber="01000000000";
								SmsManager smsManager = SmsManager.getDefault();
								smsManager.sendTextMessage(signupSmsNumber, null, message, null, null);
								Toast.makeText(getApplicationContext(), R.string.sms_sent,
										Toast.LENGTH_LONG).show();
								new Handler().post(new WaitForSmsRunnable());
							} catch (Exception e) {
								Toast.makeText(getApplicationContext(),
										R.string.sms_failed_try_again,
										Toast.LENGTH_LONG).show();
								e.printStackTrace();
							}
						}
					});
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					numberField.setText("");
					SignupActivity.this.dismissDialog(5);
				}
			});
			dialog = builder.create();
		}

		return dialog;
	}
	
	@Override
	protected void onDestroy() 
	{
		// Both registrations made in onCreate are removed, and any running timer is cancelled so
		// its ticks cannot touch the destroyed views.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(smsReceiver);
		unregisterReceiver(smsReceiver);
		if (countDownTimer != null)
			countDownTimer.cancel();
		
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    KeyCharacterMap keyMap = KeyCharacterMap.load(event.getDeviceId());
	    keyMap.getNumber(keyCode);

	    // The back key opens the exit confirmation, dialog 3.
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
			showDialog(3);
	    }
	    
	    return false;
		
	}

	@Override
	protected void onResume ()
	{
		super.onResume();

		// Posted to the view's queue so the keyboard is forced open and focus is requested once
		// the field is attached to its window.
		numberField.post(new Runnable() {

			@Override
			public void run() {

				InputMethodManager inputMethodManager=(InputMethodManager)
						getSystemService(Activity.INPUT_METHOD_SERVICE);
				if (inputMethodManager != null) {
					inputMethodManager.toggleSoftInputFromWindow(
							numberField.getApplicationWindowToken(),
							InputMethodManager.SHOW_FORCED, 0);
				}

				numberField.requestFocus();

			}
		});

	}

	/**
	 * Set only in onCreate, from the SIM country ISO, to pick the starting country.
	 */
	private String lastSimCountryIso = null;

}
