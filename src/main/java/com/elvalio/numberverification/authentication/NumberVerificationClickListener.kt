/*
 * Hides the soft keyboard when a view wired to this one shared listener is tapped.
 */
package com.elvalio.numberverification.authentication

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * A tap outside the fields hides the keyboard.
 */
object NumberVerificationClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        // The tapped view's window token names the window whose keyboard is closed.
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
