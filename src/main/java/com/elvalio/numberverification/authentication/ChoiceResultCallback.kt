/*
 * Passes a launched activity's result code through as ChoiceActivity's own result, then finishes
 * it for its caller.
 */
package com.elvalio.numberverification.authentication

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

class ChoiceResultCallback(private val activity: ChoiceActivity): ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        activity.setResult(result.resultCode)
        activity.finish()
    }
}
