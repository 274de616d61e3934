/*
 * Moves focus from one app-verification code box to the next as soon as a box holds exactly one
 * character; each box gets its own instance, wired with the box that follows it.
 */
package com.elvalio.numberverification.authentication

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R

/**
 * Same forward-focus behaviour as SmsOtpTextWatcher, but keyed to the otp_app_* boxes of the app
 * verification screen.
 */
class AppOtpTextWatcher(private val currentView: View, private val nextView: View?) :
    TextWatcher {
    /**
     * Boxes otp_app_0 to otp_app_4 advance; any other id is ignored. nextView must be non-null for
     * those boxes, or the !! throws once one character is typed.
     */
    override fun afterTextChanged(editable: Editable) {
        val text = editable.toString()
        when (currentView.id) {
            R.id.otp_app_0 -> if (text.length == 1) nextView!!.requestFocus()
            R.id.otp_app_1 -> if (text.length == 1) {
                nextView!!.requestFocus()
            }
            R.id.otp_app_2 -> if (text.length == 1) {
                nextView!!.requestFocus()
            }
            R.id.otp_app_3 -> if (text.length == 1) {
                nextView!!.requestFocus()
            }
            R.id.otp_app_4 -> if (text.length == 1) {
                nextView!!.requestFocus()
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
}
