/*
 * Copies a finished child screen's result code onto AuthenticationSMSActivity and finishes it, so
 * the outcome passes one level further back.
 */
package com.elvalio.numberverification.authentication

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

class SmsAuthResultCallback(val activity: AuthenticationSMSActivity) :
    ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult) {
        activity.setResult(result.resultCode)
        activity.finish()
    }
}
