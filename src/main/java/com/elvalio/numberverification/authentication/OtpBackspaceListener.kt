package com.elvalio.numberverification.authentication

import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R

/**
 * Handles backspace across OTP boxes. previousView is the box to step back to, and it must be non-null
 * for every box except otp_0.
 */
class OtpBackspaceListener(private val currentView: EditText, private val previousView: EditText?) :
    View.OnKeyListener {
    override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
        Log.d("SMS_AUTH_UI", "onKey $keyCode \nEvent $event  ")
        // Only key-down is handled, so one press is not acted on twice. event must not be null.
        if (event!!.action == KeyEvent.ACTION_DOWN) {
            // Only a delete in an empty box steps back. In a box that still holds a digit, the
            // delete runs as usual.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                // otp_0 is the first box and has no earlier box to clear.
                if (currentView.id != R.id.otp_0 && currentView.text.isEmpty()) {
                    //If current is empty then previous EditText's number will also be deleted
                    previousView!!.setText(null)
                    // Focus moves only after the clear, so the cursor lands in an already emptied
                    // box.
                    previousView.requestFocus()
                    // Returning true consumes the delete, so the now-focused box does not also
                    // lose a character.
                    return true
                }
            }
        }
        // Returning false lets the EditText handle every other key, and a delete in a non-empty
        // box, itself.
        return false
    }

}
