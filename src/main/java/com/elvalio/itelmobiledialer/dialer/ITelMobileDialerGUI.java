/*
 * Runs the dial-pad screen of a SIP dialer. It builds a twelve-key keypad, lets the user type,
 * copy and paste a number in a NumberView, and turns call requests into local broadcasts on the
 * dialer GUI action. Other components drive the screen with local broadcasts on the dial-pad
 * filter, which messageReceiver maps to updates of the balance, operator, status, rate and number,
 * or to starting a call or number verification. Balance and status text are pushed up to the
 * parent RootActivity, which every getParent() cast assumes hosts this activity. The static
 * balance, the preferences store, the main-looper handler that runs the website rotator and
 * deferred startup task, and the finishing flag are shared by these handlers, and all of them are
 * set up in onCreate.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import data.local.db.store.CallLogDatabase;

import com.elvalio.itelmobiledialer.customview.CustomViewSetup;
import com.elvalio.itelmobiledialer.customview.NumberView;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunInfo;
import com.elvalio.itelmobiledialer.util.AppConfig;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.ContactNumberHelper;
import com.elvalio.itelmobiledialer.util.ThemeImageManager;
import com.elvalio.itelmobiledialer.util.TonePlayer;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

/**
 * The OnLongClickListener implementation is attached only to the delete key in onCreate, so a long
 * press there clears the whole number, while onClick dispatches on the call, add-contact and
 * delete view ids.
 */
public class ITelMobileDialerGUI extends BaseActivity implements View.OnLongClickListener
{
    /**
     * The number field. getNumber reads it and setNumber, appendDigit and the delete paths write
     * it, each of them synchronized on this activity.
     */
    public NumberView numberView;
    public static boolean visible = true;
    public SharedPreferences preferences;
    public Handler handler;
    /**
     * Formatted balance text, static so it outlives a recreated activity. resetInput rebuilds it
     * from SIPProvider, updateBalance overwrites it, and placeCall and updateInfo resend it to the
     * parent.
     */
    public static String balance;
    /**
     * Plays the DTMF tone for each digit key handled in onKeyDown.
     */
    TonePlayer tonePlayer;
    /**
     * Set once the app is exiting. websiteRotator checks it and stops rescheduling itself.
     */
    private boolean finishing;
    private View callButton;
    /**
     * Set when the user opens Wi-Fi settings from the no-network dialog. onResume then asks the
     * parent for one refresh and clears the flag.
     */
    private boolean needsReconnect = false;
    private TextView operatorView, statusView, infoView, websiteView, rateView, durationView;
    /**
     * registrationStatus is written by resetInput, updateInfo and the too-long branch of
     * placeCall, and onCreate shows it through updateStatus. statusText keeps the last text passed
     * to updateStatus.
     */
    private String operatorName, registrationStatus, statusText;

    /**
     * The popup and its buttons are rebuilt on every long press of the number field, and the
     * button listeners act on whichever popup is current.
     */
    PopupWindow popupWindow;
    Button copyButton;
    Button pasteButton;
    Button selectAllButton;
    String operatorCode;

    /**
     * Registered as a field initializer, so registration happens during construction, before the
     * activity starts, as registerForActivityResult requires.
     */
    ActivityResultLauncher verificationLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback() {
        @Override
        public void onActivityResult(Object result) {
            // Cleared before the result code is checked, so any outcome, including a code other
            // than 1, 2 or 3, lets showVerificationDialog prompt again.
            verificationPending = false;
            ActivityResult activityResult = (ActivityResult) result;
            // result codes: 1 verified, 3 cancelled, 2 failed
            if (activityResult.getResultCode() == 1) {
                // After a success the registered flag is reset and the number from PHONE_NUMBER is
                // saved under verified_number_o, which showVerificationDialog checks before
                // prompting. If a success carries no data, nothing is stored and a later
                // verifyNumber message prompts again.
                SIPProvider.registered = false;
                Toast.makeText(ITelMobileDialerGUI.this, "Number verified successfully!!", Toast.LENGTH_LONG).show();
                if (activityResult.getData() != null) {
                    String number = activityResult.getData().getStringExtra("PHONE_NUMBER");
                    preferences.edit().putString("verified_number_o", number).apply();
                }
            } else if (activityResult.getResultCode() == 3){
                Toast.makeText(ITelMobileDialerGUI.this, "You have cancelled verification process!!", Toast.LENGTH_LONG).show();
            } else if (activityResult.getResultCode() == 2) {
                Toast.makeText(ITelMobileDialerGUI.this, "Number verification failed!!", Toast.LENGTH_LONG).show();
            }
        }
    });

    /**
     * Tests the extras' keys in a fixed order and acts only on the first key present. For example,
     * a bundle carrying both reset_text and update_balance only resets the input.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Broadcasts without extras are ignored.
            Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                if (bundle.containsKey("com.elvalio.itelmobiledialer.message.reset_text"))
                {
                    // Recomputes balance and status from SIPProvider and empties the number field.
                    resetInput();
                }
                else if (bundle.containsKey("com.elvalio.itelmobiledialer.message.update_balance"))
                {
                    // Stores the text in the static balance, shows it in the info view and
                    // forwards it to the parent.
                    updateBalance(bundle.getString("com.elvalio.itelmobiledialer.message.update_balance"));

                    Log.d("iTelMobileDialerGUI", "called update blance: " + bundle.getString("com.elvalio.itelmobiledialer.message.update_balance"));
                }
                else if (bundle.containsKey("com.elvalio.itelmobiledialer.message.update_number"))
                {
                    // Replaces the whole field and moves the cursor to the end. setNumber reads
                    // the length of the string, so this extra must hold a non-null string.
                    setNumber(bundle.getString("com.elvalio.itelmobiledialer.message.update_number"));
                }
                else if (bundle.containsKey("com.elvalio.itelmobiledialer.message.update_info"))
                {
                    // The text is stored as registrationStatus, but the parent is refreshed with
                    // the current balance.
                    updateInfo(bundle.getString("com.elvalio.itelmobiledialer.message.update_info"));
                }
                else if (bundle.containsKey("com.elvalio.itelmobiledialer.message.update_operator_name"))
                {
                    updateOperatorName(bundle.getString("com.elvalio.itelmobiledialer.message.update_operator_name"));
                }
                else if (bundle.containsKey("com.elvalio.itelmobiledialer.message.update_operator_website"))
                {
                    // The website list is read from StunInfo, not from the broadcast's value.
                    updateWebsite();
                }
                else if (bundle.containsKey("com.elvalio.itelmobiledialer.message.update_number"))
                {
                    setNumber("");
                }
                else if (bundle.containsKey("com.elvalio.itelmobiledialer.message.update_display_status"))
                {
                    updateStatus(bundle.getString("com.elvalio.itelmobiledialer.message.update_display_status"));
                }
                else if (bundle.containsKey("com.elvalio.itelmobiledialer.message.update_registration_image"))
                {
                    ((RootActivity) getParent()).setRegistrationStatus(bundle.getBoolean("com.elvalio.itelmobiledialer.message.update_registration_image"));
                }
                else if (bundle.containsKey("com.elvalio.itelmobiledialer.message.enable_call_button"))
                {
                    // Enables or disables the call button only. Other call paths such as the
                    // hardware call key do not check it.
                    setCallEnabled(bundle.getBoolean("com.elvalio.itelmobiledialer.message.enable_call_button"));
                }
                else if (bundle.containsKey("rate_duration"))
                {
                    // The value is a per-minute rate, which updateRate divides into
                    // SIPProvider.balance to estimate talk time.
                    updateRate(bundle.getString("rate_duration"));
                }
                else if (bundle.containsKey("startcall"))
                {
                    String numberString = bundle.getString("startcall");
                    // An external start request goes through placeCall with type 1, so the length
                    // limit, the redial-on-empty rule and the routing-dialog preference all apply
                    // as for a tapped call.
                    placeCall(numberString, 1);
                } else if (bundle.containsKey("verifyNumber")) {
                    // Shows the prompt only when every condition in showVerificationDialog holds.
                    showVerificationDialog(ITelMobileDialerGUI.this);
                }
            }
        }
    };

    /**
     * Cycles the website view through StunInfo.operatorWebsite every 3000 ms on the main handler.
     * index persists between runs, so with three sites the view shows entries 0, 1, 2, 0 and so
     * on. The chain stops when finishing is set or the list is empty.
     */
    Runnable websiteRotator = new Runnable()
    {
        int index = 0;

        @Override
        public void run()
        {
            // Re-read on each run, so changes to the list take effect on the next tick.
            StunInfo info = SIPProvider.getStunInfo();
            if (!finishing)
            {
                int count = info.operatorWebsite.size();

                if (count == 0)
                    return;

                // If the list has shrunk, for example from four entries to two while index is 3,
                // the rotation restarts at 0 instead of reading past the end.
                if (count <= index)
                    index = 0;

                if (websiteView != null)
                {
                    String website = info.operatorWebsite.get(index);
                    websiteView.setText(website);
                }

                // Wraps the index, so with count 3 an index of 2 becomes 0.
                index = (index + 1) % count;
                // Removing before posting keeps a single pending copy, even when updateWebsite has
                // also posted the rotator.
                handler.removeCallbacks(websiteRotator);
                handler.postDelayed(websiteRotator, 3000);
            }
        }
    };
    /**
     * True while a verification prompt or verification activity is outstanding.
     * showVerificationDialog then skips further prompts, and the launcher callback or the dialog's
     * cancel listener clears it.
     */
    private boolean verificationPending = false;

    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.call:
                // With an empty field, placeCall only fills in the last dialed number, so a second
                // tap is needed to call it.
                placeCall(getNumber(), 1);

                break;

            case R.id.add_contact:

                // INSERT_OR_EDIT lets the contacts app choose between a new and an existing
                // contact, prefilled with the current number.
                Intent addIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                addIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                addIntent.putExtra(ContactsContract.Intents.Insert.PHONE, getNumber());
                startActivity(addIntent);


                break;

            case R.id.delete:

                synchronized (this)
                {

                    // Locked on the activity like the other edits of the number field.
                    numberView.deleteChar();

                }
                break;
        }

        // Focus returns to the number field after every click, including on ids not listed above.
        numberView.requestFocus();
    }

    @Override
    public boolean onLongClick(android.view.View v)
    {
        // Clears the whole number. Returning true consumes the long press, so no click follows it.
        setNumber("");

        return true;
    }

    @Override
    public void onCreate(Bundle icycle)
    {
        super.onCreate(icycle);

        // AppConfig is initialized before the handler, tone player and views are created.
        AppConfig.initialize(this);

        // Bound to the main looper, so the rotator, the rate display and the startup task all run
        // on the UI thread and can touch views.
        handler = new Handler(this.getMainLooper());
        tonePlayer = new TonePlayer();
        CustomViewSetup.init(this, androidx.loader.app.LoaderManager.getInstance(this));

        // Renames the thread that runs onCreate, which is the main thread.
        Thread.currentThread().setName("GUI Thread");

        {
            // The "MobileDialer" preferences hold the alwaysask choice read by placeCall and the
            // verified number read by showVerificationDialog.
            preferences = getApplicationContext().getSharedPreferences("MobileDialer", MODE_PRIVATE);
        }

        // Registered before the views are looked up. LocalBroadcastManager.sendBroadcast delivers
        // later on the main thread, so handlers run only after onCreate has returned and the view
        // fields are set.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));


        setContentView(R.layout.activity_mobile_dialer_gui);

        StunInfo stunInfo = SIPProvider.getStunInfo();
        // The icon theme depends on the customization flag of the current StunInfo.
        ThemeImageManager.getInstance(this).loadIcon(this, stunInfo.enableCustomization);

        findViewById(R.id.delete).setOnLongClickListener(this);

        Configuration configuration = getResources().getConfiguration();

        // With a hardware keyboard in landscape, the on-screen keypad is hidden and keys arrive
        // through onKeyDown.
        if (configuration.keyboard != Configuration.KEYBOARD_NOKEYS && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            findViewById(R.id.keypad).setVisibility(View.GONE);
        }

        this.callButton = findViewById(R.id.call);
        operatorView = findViewById(R.id.operator);
        statusView = findViewById(R.id.status);
        infoView = findViewById(R.id.info);
        numberView = findViewById(R.id.number);

        // Every child of tableLayout must be a LinearLayout row, and every cell must contain
        // textNumber and textLetter views, or the cast or the setText calls fail.
        LinearLayout layout = findViewById(R.id.tableLayout);
        LinearLayout rowLayout;
        View view;
        TextView textNumber;
        TextView textLetters;

        // key counts cells in row-major order across all rows, starting at 1. With four rows of
        // three, row 0 gets 1, 2, 3 and row 3 gets *, 0, #. Any cell after the twelfth gets no
        // label but still gets listeners.
        for (int i = 0, key = 1; i < layout.getChildCount(); ++i)
        {
            rowLayout = (LinearLayout) layout.getChildAt(i);

            for (int j = 0; j < rowLayout.getChildCount(); ++j)
            {
                view = rowLayout.getChildAt(j);
                textNumber = view.findViewById(R.id.textNumber);
                textLetters = view.findViewById(R.id.textLetter);

                switch (key)
                {
                    case 1:
                        textNumber.setText("1");
                        textLetters.setText("");
                        break;
                    case 2:
                        textNumber.setText("2");
                        textLetters.setText("ABC");
                        break;
                    case 3:
                        textNumber.setText("3");
                        textLetters.setText("DEF");
                        break;
                    case 4:
                        textNumber.setText("4");
                        textLetters.setText("GHI");
                        break;
                    case 5:
                        textNumber.setText("5");
                        textLetters.setText("JKL");
                        break;
                    case 6:
                        textNumber.setText("6");
                        textLetters.setText("MNO");
                        break;
                    case 7:
                        textNumber.setText("7");
                        textLetters.setText("PQRS");
                        break;
                    case 8:
                        textNumber.setText("8");
                        textLetters.setText("TUV");
                        break;
                    case 9:
                        textNumber.setText("9");
                        textLetters.setText("WXYZ");
                        break;
                    case 10:
                        textNumber.setText("*");
                        textLetters.setText("");
                        break;
                    case 11:
                        textNumber.setText("0");
                        textLetters.setText("+");
                        break;
                    case 12:
                        textNumber.setText("#");
                        textLetters.setText("");
                        break;
                }

                // Each cell gets its own click and long-click listener instances, both bound to
                // this activity.
                view.setOnClickListener(new DialPadClickListener(this));
                view.setOnLongClickListener(new DialPadLongClickListener(this));
                ++key;
            }
        }

        // Returning false from onCreateActionMode stops the system selection toolbar from
        // appearing, so the long-press popup below is the only copy and paste menu.
        numberView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });


        // Each long press builds and shows a new focusable popup with copy, paste and select-all
        // buttons.
        numberView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                popupWindow = new PopupWindow(getApplicationContext());
                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View tooltipView = inflater.inflate(R.layout.tooltip_layout, null);
                popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setFocusable(true);
                popupWindow.setContentView(tooltipView);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // The field's bounds in screen coordinates, used to place the popup.
                Rect anchorRect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
                // Measured before it is shown, so its size can be used to center it.
                tooltipView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int tooltipHeight = tooltipView.getMeasuredHeight();
                int tooltipWidth = tooltipView.getMeasuredWidth();
                // Centers the popup on the field and puts its top 20 px below the field's vertical
                // middle. For a field at x 0 to 600 and y 100 to 180 with a 200 px wide popup:
                // xPos = 300 - 100 = 200 and yPos = 180 - (40 - 20) = 160.
                int xPos = anchorRect.centerX() - tooltipWidth / 2;
                int yPos = anchorRect.bottom - (anchorRect.height() / 2 - 20);
                popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, xPos, yPos);

                copyButton = tooltipView.findViewById(R.id.copy_button);
                copyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Copies only when a range is selected. With a bare cursor nothing is
                        // copied, but the popup still closes.
                        int start = numberView.getSelectionStart();
                        int end = numberView.getSelectionEnd();

                        if(start!=end){
                            String number = numberView.getText().toString();
                            String selectedText = number.substring(start, end);
                            try{
                                ClipboardManager clipboardManager =(ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                                ClipData clipData = ClipData.newPlainText("Copied Text", selectedText);
                                clipboardManager.setPrimaryClip(clipData);
                                Toast.makeText(getApplicationContext(), R.string.text_copied_to_clipboard, Toast.LENGTH_SHORT).show();

                            }catch (Exception  e){
                                e.printStackTrace();
                            }
                        }
                        popupWindow.dismiss();
                    }
                });

                pasteButton = tooltipView.findViewById(R.id.paste_button);
                pasteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String text = "";
                        try {
                            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData clipData = clipboardManager.getPrimaryClip();
                            // With no primary clip the popup closes and nothing changes. A clip
                            // whose item has no text throws inside the try, and nothing changes
                            // either.
                            if(clipData == null){
                                popupWindow.dismiss();
                                return;
                            }
                            ClipData.Item item = clipData.getItemAt(0);
                            text = item.getText().toString();

                        } catch (Exception e) {

                            e.printStackTrace();
                            popupWindow.dismiss();
                            return;
                        }

                        // If the selection covers the whole text, including the empty-field case
                        // where start, end and length are all 0, the pasted text replaces
                        // everything and the cursor goes to the end. Otherwise it is spliced
                        // between start and end.
                        int start = numberView.getSelectionStart();
                        int end = numberView.getSelectionEnd();

                        if(end - start == numberView.getText().length()) {
                            numberView.setText(text);
                            numberView.setSelection(numberView.getText().length());
                        } else {

                            // For example, "12345" with the cursor at 2 and "99" on the clipboard
                            // becomes "1299345" with the cursor at 4. With "234" selected, it
                            // becomes "1995" with the cursor at 3.
                            int length = numberView.getText().length();
                            CharSequence currentText = numberView.getText().subSequence(0, length);

                            final StringBuilder newComposingText = new StringBuilder("");
                            newComposingText.append(currentText, 0, start)
                                    .append(text)
                                    .append(currentText, end, length);

                            numberView.setText(newComposingText);
                            // The cursor is placed right after the pasted text.
                            numberView.setSelection(start + text.length());
                        }
                        popupWindow.dismiss();
                        Toast.makeText(getApplicationContext(), R.string.text_pasted, Toast.LENGTH_SHORT).show();

                    }
                });

                selectAllButton = tooltipView.findViewById(R.id.select_all_button);
                selectAllButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Leaves the popup open, so Copy can follow the selection.
                        numberView.selectAll();

                    }
                });

                return true;
            }
        });

        rateView = findViewById(R.id.rate);
        durationView = findViewById(R.id.duration);

        websiteView = findViewById(R.id.website);

        // After every change, including setText from resetInput and setNumber, an empty field
        // blanks rate and duration, and a non-empty one hands the full current number to the
        // parent.
        numberView.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if(getNumber().length()==0){
                    rateView.setText("");
                    durationView.setText("");
                }
                else {
                    ((RootActivity) getParent()).forwardToService(getNumber());
                }
            }
        });

        // The final steps depend on the views found above. resetInput recomputes the static
        // balance and registrationStatus that the two update calls then display.
        numberView.requestFocus();

        resetInput();

        // The operator name comes from the parent, not from StunInfo.
        operatorName = ((RootActivity) getParent()).getOperatorName();

        if (operatorView != null)
            operatorView.setText(operatorName);

        updateWebsite();

        updateBalance(balance);
        updateStatus(registrationStatus);
        // Runs DelayedStartupTask 10 s after creation. onDestroy's
        // removeCallbacksAndMessages(null) drops it if the activity is destroyed first.
        handler.postDelayed(new DelayedStartupTask(this), 10000);
    }

    /**
     * Sets finishing before anything else so the website rotator stops, then asks the parent to
     * exit and finishes this child activity.
     */
    static void exitApplication(ITelMobileDialerGUI gui)
    {
        gui.finishing = true;
        ((RootActivity) gui.getParent()).exitApp();
        gui.finish();
    }

    /**
     * Builds managed dialogs for showDialog. The framework caches each one per id, so a builder
     * runs only on the first show of its id. Ids with no case return null.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch (id)
        {
            // Exit confirmation, shown by the back key in onKeyDown.
            case 7:
            {
                dialog = new AlertDialog.Builder(ITelMobileDialerGUI.this).setIcon(ThemeImageManager.getInstance(this).getDefaultIcon()).setMessage(R.string.exit_confirmation).setTitle(R.string.exit_title).setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        exitApplication(ITelMobileDialerGUI.this);
                    }
                }).setNegativeButton(R.string.no_button, null).create();
                break;
            }

            case 12:
            {
                // The no-network dialog cannot be cancelled. Connect opens Wi-Fi settings and
                // marks needsReconnect, so onResume refreshes once on return, and Exit leaves the
                // app.
                dialog = new AlertDialog.Builder(ITelMobileDialerGUI.this).setIcon(ThemeImageManager.getInstance(this).getDefaultIcon()).setMessage(R.string.no_network_alert).setTitle(R.string.no_network_title).setCancelable(false).setPositiveButton(R.string.connect_button, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        needsReconnect = true;
                    }
                }).setNegativeButton(R.string.exit_button, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        exitApplication(ITelMobileDialerGUI.this);
                    }
                }).create();

                break;
            }

            case 13:
            {
                // Missing-credentials prompt. Yes opens SettingsActivity with request code 1,
                // which onActivityResult's default case ignores. No or a cancel closes this
                // activity.
                dialog = new AlertDialog.Builder(ITelMobileDialerGUI.this).setTitle(R.string.empty_credential_title).setIcon(ThemeImageManager.getInstance(this).getDefaultIcon()).setMessage(R.string.empty_credential_alert).setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent = new Intent(ITelMobileDialerGUI.this, SettingsActivity.class);
                        intent.putExtra("started_from", "mobilediaelrGui");
                        startActivityForResult(intent, 1);
                    }
                }).setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener()
                {

                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        finish();

                    }
                }).create();
                break;
            }

            case 3: {
                // Numeric operator-code prompt. OK is handled by OpCodeDialogClickListener with
                // the input field, and a cancel by GuiCancelListener, both bound to this activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(ThemeImageManager.getInstance(this).getDefaultIcon()).setTitle(R.string.operator_code);
                EditText input = new EditText(this);

                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setHint(R.string.operator_code_hint);
                builder.setPositiveButton(android.R.string.ok, new OpCodeDialogClickListener(this, input));
                builder.setOnCancelListener(new GuiCancelListener(this));
                AlertDialog alertDialog = builder.create();
                alertDialog.setView(input, 10, 10, 10, 10);
                dialog = alertDialog;
            }
            break;

            case 4:
                throw new NullPointerException();

            case 14:
            {
                // Routing choice. Both buttons dial the field's current content, as type 13 or 14,
                // and dispatchCall broadcasts both as startcall. A cancel dismisses the managed
                // dialog.
                dialog = new AlertDialog.Builder(this).setTitle(R.string.call_routing_title).setIcon(ThemeImageManager.getInstance(this).getDefaultIcon()).setMessage(R.string.call_routing_message).setPositiveButton(R.string.call_routing_voip, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dispatchCall(getNumber(), 13);
                    }
                }).setNegativeButton(R.string.call_routing_callthrough, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dispatchCall(getNumber(), 14);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        dismissDialog(14);
                    }
                }).create();
            }

        }

        return dialog;
    }


    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event)
    {
        // getNumber gives the digit, '*' or '#' that the device's key map assigns to the key, and
        // the null character for keys without one, which sends them to the last branch.
        char digit = KeyCharacterMap.load(event.getDeviceId()).getNumber(keyCode);
        int dtmf;

        // Maps to a tone index: '0' to '9' give 0 to 9, '*' gives 10 and '#' gives 11. For
        // example, '7' plays tone 7 and appends "7".
        if (digit >= '0' && digit <= '9')
        {
            dtmf = digit - '0';
        }
        else if (digit == '*')
        {
            dtmf = 10;
        }
        else if (digit == '#')
        {
            dtmf = 11;
        }
        else
        {
            // Non-digit keys: delete removes a character, call places a call, end-call broadcasts
            // rejectcall with an empty value and back asks to exit. Returning false for any other
            // key leaves it to default handling.
            if (keyCode == KeyEvent.KEYCODE_DEL)
            {
                synchronized (this)
                {

                    numberView.deleteChar();
                }
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_CALL)
            {
                placeCall(getNumber(), 1);
                return true;
            }

            else if (keyCode == KeyEvent.KEYCODE_ENDCALL)
            {
                broadcastDialerIntent("rejectcall", "");
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                showDialog(7);
                return true;

            }
            return false;
        }

        tonePlayer.playTone(dtmf);
        // digit + "" makes the char a one-character string for insertText.
        appendDigit(digit + "");
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Refreshes once after returning from the Wi-Fi settings opened by the no-network dialog.
        if (needsReconnect)
        {
            synchronized (this)
            {
                ((RootActivity) getParent()).sendRefreshMessage();
            }
            needsReconnect = false;
        }

        // On every resume the parent's registration indicator and the status line are synced to
        // SIPProvider.registered.
        boolean registered = SIPProvider.registered;
        ((RootActivity) getParent()).setRegistrationStatus(registered);
        updateStatus(getString(registered ? R.string.registered : R.string.registering));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        String numberString;

        // Only RESULT_OK results are handled. Cancelled or failed returns change nothing.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode)
        {
            case 0: // The request code used to get number from the contact list
                Uri uri = data.getData();
                String numberToAdd = ContactNumberHelper.getInstance().getNumber(getApplicationContext(), uri);
                if (numberToAdd == null)
                {
                    Toast.makeText(this, R.string.no_number_found, Toast.LENGTH_LONG).show();
                    return;
                }
                // Every non-digit is removed, the leading plus included, so "(123) 456-78" becomes
                // "12345678".
                numberString = numberToAdd.replaceAll("\\D", "");

                break;

            case 2:

                Bundle bundle = data.getExtras();
                // Any extra type is accepted and turned into text with toString.
                Object value = bundle.get("number");

                if (value == null)
                    return;

                numberString = value.toString();
                break;

            case 15:
                // The same exit steps as exitApplication.
                finishing = true;
                ((RootActivity) getParent()).exitApp();
                finish();

                return;

            default:
                return;
        }

            // Only fills the field. The call is placed by a later call action.
            setNumber(numberString);
        }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    public void updateBalance(String balanceText)
    {
        // Also recorded in the static field, so a recreated activity can show it again from
        // onCreate.
        balance = balanceText;
        if (infoView != null )
            infoView.setText(balanceText);
        ((RootActivity) getParent()).setBalance(balanceText);
        Log.d("iTelMobileDialerGUI", "called updateBalanceTitle: " + balanceText);
    }

    public void updateOperatorName(String name)
    {
        operatorName = name;

        if (operatorView != null)
            operatorView.setText(name);
    }

    public void updateStatus(String status)
    {
        statusText = status;
        if (statusView != null )
            statusView.setText(status);
    }

    public void updateInfo(String info)
    {
        // Stored as registrationStatus. The parent is then refreshed with the current balance.
        registrationStatus = info;
        ((RootActivity) getParent()).setBalance(balance);
    }

    /**
     * One website is shown as fixed text. More than one starts the rotator, which resumes from its
     * saved index. An empty list leaves the view unchanged.
     */
    public void updateWebsite()
    {
        StunInfo info = SIPProvider.getStunInfo();

        if (info.operatorWebsite.size() == 1)
        {
            if (websiteView != null)
            {
                websiteView.setText(info.operatorWebsite.get(0));
            }
        }
        else if (info.operatorWebsite.size() > 1)
        {
            // Removing first prevents two rotator chains from running and doubling the switch
            // rate.
            handler.removeCallbacks(websiteRotator);
            handler.post(websiteRotator);
        }
    }

    /**
     * Synchronized with the other number-field edits.
     */
    final synchronized void appendDigit(String digit)
    {
        numberView.insertText(digit);

    }


    /**
     * Types 1 (voice) and 13/14 (the routing dialog's choices) broadcast a call, 15 a video call.
     * The field is cleared in every case.
     */
    private void dispatchCall(String number, int callType)
    {
        // Any other type broadcasts nothing.
        String intentName = null;

        if (callType == 1 || callType == 13 || callType == 14)
        {
            intentName = "startcall";
            broadcastDialerIntent(intentName, number);
        } else if (callType == 15) {
            intentName = "startvideocall";
            broadcastDialerIntent(intentName, number);
        }

        setNumber("");
    }

    /**
     * Sends a single extra whose key names the action, so ("startcall", "123") sends an intent
     * with extra startcall = "123".
     */
    private void broadcastDialerIntent(String key, String value)
    {
        String intentName = "com.elvalio.itelmobiledialer.dialerguiintent";

        Intent localIntent = new Intent(intentName);

        localIntent.putExtra(key, value);

        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

    private void placeCall(String number, int callType)
    {
        // Numbers longer than 22 characters are not dialed. A 23-character number only puts the
        // too-long message in registrationStatus and resends the balance to the parent.
        if (number.length() > 22)
        {
            registrationStatus = getString(R.string.dialed_number_too_long);

            ((RootActivity) getParent()).setBalance(balance);
        }
        else
        {
            // An empty field fills in the last dialed number from the call log, if there is one,
            // without calling it.
            if (number.length() == 0)
            {
                String lastDialedNumber = CallLogDatabase.getInstance(this).getLastDialedNumber();

                if (lastDialedNumber.length() != 0)
                    setNumber(lastDialedNumber);
            }
            else
            {
                // alwaysask stores a radio-button id. Only always_ask_yes shows the routing
                // dialog, which dials the field's current content rather than the number argument.
                if (preferences.getInt("alwaysask", R.id.always_ask_no) == R.id.always_ask_yes)
                    showDialog(14);
                else
                    dispatchCall(number, callType);
            }
        }
    }

    public synchronized String getNumber()
    {
        return numberView.getText().toString();
    }

    public void resetInput()
    {
        try
        {
            // Builds the balance label plus amount and currency. For example, balance "5.00" and
            // currency "USD" give the balance label followed by "5.00 USD". A null or empty
            // balance gives "".
            StringBuilder stringBuffer = new StringBuilder();
            String string;

            if (SIPProvider.balance != null && SIPProvider.balance.length() > 0)
            {

                stringBuffer.append(getString(R.string.balance_colon)).append(SIPProvider.balance).append(" ").append(SIPProvider.currency);
                balance = stringBuffer.toString();
            }
            else
            {
                balance = "";
            }

            // Status shows the registered text when registered and is empty otherwise.
            if (SIPProvider.registered)
            {
                string = getString(R.string.registered);
            }
            else
            {
                string = "";
            }
            registrationStatus = string;

            rateView.setText("");
            durationView.setText("");
            numberView.setText("");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public void setCallEnabled(boolean enabled)
    {
        callButton.setEnabled(enabled);
    }

    public void updateRate(String rateText)
    {
        final String rate, duration;

        // A rate equal to the undefined string, ignoring case, blanks both views.
        if (rateText.equalsIgnoreCase(getString(R.string.undefined)))
        {
            rateView.setText("");
            durationView.setText("");
            return;
        }

        // Stays 0 if parsing fails, giving "0:00 min".
        float min = 0;
        float sec = 0;

        try
        {
            // SIPProvider.balance may be null or non-numeric; Float.parseFloat then throws
            // NullPointerException or NumberFormatException, and both are caught below.
            float balanceFloat = Float.parseFloat(SIPProvider.balance);
            float rateFloat = Float.parseFloat(rateText);
            float totalMinutes = balanceFloat / rateFloat;

            Log.i("Rate", "Balance: " + SIPProvider.balance + " Rate: " + rateText + " Duration: " + totalMinutes);

            // Splits total minutes into whole minutes and seconds. Balance "10" at rate "0.3"
            // gives 33.33 minutes, so min is 33 and sec about 19.99.
            min = (int) totalMinutes;
            sec = (totalMinutes - min) * 60;

            Log.i("Rate", "Duration: " + totalMinutes + " Min: " + min + " Sec: " + sec);
        }
        catch (NumberFormatException | NullPointerException e)
        {
        }

        // Seconds are truncated and zero-padded below 10, so the example above shows "33:19 min"
        // and 5 seconds would show as "05".
        duration = (int) min + ":" + (sec < 10 ? "0" : "") + (int) sec + " min";

        Log.i("Rate", "Duration: " + duration);

        rate = rateText;
        // Skipped when the field is empty, so a rate arriving after the field was cleared does not
        // come back. The update is posted and runs after the current message.
        if (numberView.getText().length() != 0)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // rate comes from rateText, which was already dereferenced above, and duration is
                    // always the built "m:ss min" string. So neither is empty here, and the else
                    // branch is the one that runs.
                    if (TextUtils.isEmpty(duration) && TextUtils.isEmpty(rate))
                    {
                        rateView.setText("");
                        durationView.setText("");
                    }
                    else
                    {
                        rateView.setText(getString(R.string.rate) + rate);
                        durationView.setText(getString(R.string.duration)+duration);
                    }
                }
            });
        }
    }

    /**
     * The cursor goes to the end of the new text. number must not be null.
     */
    public synchronized void setNumber(String number)
    {
        numberView.setText(number);
        numberView.setSelection(number.length());
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate and drops the website rotator and the
        // other posts, so none outlives the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        handler.removeCallbacksAndMessages(null);

    }

    /**
     * Clears the field only when the selection spans all of a non-empty text. For "123" with 0 to
     * 3 selected it empties the field, while a partial selection or a bare cursor leaves it
     * unchanged.
     */
    static void clearSelection(ITelMobileDialerGUI gui)
    {
        String text = gui.numberView.getText().toString();
        int textLength = text.length();
        int start = gui.numberView.getSelectionStart();
        int end = gui.numberView.getSelectionEnd();
        if(start==0 && end==textLength ){
                if(start!=end){
                gui.numberView.setText("");

            }
        }
    }

    /**
     * Prompts only when StunInfo requires verification, at least one verification method is
     * listed, no prompt is pending and no verified number is stored.
     */
    static void showVerificationDialog(ITelMobileDialerGUI gui) {
        boolean verificationNeeded = SIPProvider.getStunInfo().isNumberVerificationNeeded();

        if (verificationNeeded) {
            if (!SIPProvider.getStunInfo().verificationMethods.isEmpty()) {

                if (!gui.verificationPending) {
                    String verifiedNumber = gui.preferences.getString("verified_number_o", "");

                    if (TextUtils.isEmpty(verifiedNumber)) {
                        // Set before the dialog is shown, so repeated verifyNumber broadcasts do
                        // not stack dialogs. The launcher callback or the cancel listener clears
                        // it.
                        gui.verificationPending = true;
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(gui);
                        builder.setTitle(R.string.number_verification_alert_title);
                        builder.setMessage(R.string.number_verification_alert_message);
                        builder.setCancelable(false);
                        builder.setPositiveButton(R.string.verify_me, new VerificationClickListener(gui));
                        builder.setOnCancelListener(given -> gui.verificationPending = false);
                        androidx.appcompat.app.AlertDialog alert = builder.create();
                        alert.show();

                    }
                }
            }
        }
    }
}
