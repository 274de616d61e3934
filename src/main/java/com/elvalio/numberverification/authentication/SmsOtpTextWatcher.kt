/*
 * Advances focus through the SMS code boxes otp_0 to otp_4: when a box ends up holding exactly one
 * character, its nextView is focused, so digits can be typed without tapping each box.
 */
package com.elvalio.numberverification.authentication

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R

class SmsOtpTextWatcher(private val currentView: View, private val nextView: View?) :
    TextWatcher {
    /**
     * Length must be exactly 1, so clearing a box or leaving two characters in it keeps focus;
     * nextView must be non-null for otp_0 to otp_4.
     */
    override fun afterTextChanged(editable: Editable) {
        val text = editable.toString()
        when (currentView.id) {
            R.id.otp_0 -> if (text.length == 1) nextView!!.requestFocus()
            R.id.otp_1 -> if (text.length == 1) {
                nextView!!.requestFocus()
            }
            R.id.otp_2 -> if (text.length == 1) {
                nextView!!.requestFocus()
            }
            R.id.otp_3 -> if (text.length == 1) {
                nextView!!.requestFocus()
            }
            R.id.otp_4 -> if (text.length == 1) {
                nextView!!.requestFocus()
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
}
