package com.elvalio.itelmobiledialer.dialogues;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;

import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

/**
 * Shows one message as a dialog over whatever is on screen, from the extras KEY_DIALOG_TYPE,
 * KEY_DIALOG_TITLE, KEY_DIALOG_MESSAGE and the optional KEY_DIALOG_LINK. With a link, the positive
 * button opens it. Closing the dialog closes the activity.
 */
public class DialogActivity extends BaseActivity {

    /**
     * Passed as a Serializable extra under KEY_DIALOG_TYPE.
     */
    public enum DialogType {
        MESSAGE_FROM_FCM,
        UPDATE
    }

    /**
     * Ordinal of the type of the dialog shown last.
     */
    public static int dialogType;

    /**
     * Null or empty when the intent has no link. In that case there is only an OK button.
     */
    public String updateLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The type extra is required, because its ordinal is read at once.
        DialogType type = (DialogType) getIntent().getSerializableExtra("KEY_DIALOG_TYPE");
        dialogType = type.ordinal();
        updateLink = getIntent().getStringExtra("KEY_DIALOG_LINK");

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getIntent().getStringExtra("KEY_DIALOG_TITLE"))
                .setMessage(getIntent().getStringExtra("KEY_DIALOG_MESSAGE"))
                .setOnCancelListener(new CancelFinishListener(this))
                .setOnDismissListener(new FinishOnDismissListener(this));
        // An empty or missing link gives a single OK button. Otherwise the dialog offers open and
        // cancel.
        if (TextUtils.isEmpty(updateLink)) {
            builder.setPositiveButton(R.string.ok, new FinishOnClickListener(this));
        } else {
            builder.setPositiveButton(R.string.open_link, new OpenUpdateLinkListener(this))
                    .setNegativeButton(R.string.cancel, DismissClickListener.instance);
        }
        builder.show();
    }
}
