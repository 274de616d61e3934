package com.elvalio.numberverification.authentication

import android.view.View
import android.widget.Toast
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R

/**
 * The call option: no verification by call exists, so the user is told to pick another channel.
 */
object ChoiceClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        // Only a short toast. The tap starts nothing, so the current screen stays as it is.
        Toast.makeText(view.context, R.string.call_verification_unavailable, Toast.LENGTH_SHORT).show()
    }
}
