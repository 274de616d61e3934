package com.elvalio.numberverification.authentication

import android.widget.Toast
import com.elvalio.numberverification.config.MobileConfig
import com.elvalio.numberverification.config.MobileConfigController

/**
 * Tells the user when the config report of the app verification could not be sent.
 */
class AuthenticationAppConfigCallback(
    private val activity: AuthenticationAppActivity,
    private val config: MobileConfig
) : MobileConfigController.MobileConfigCallback {
    override fun onResult(success: Boolean) {
        if (!success) {
            // onResult may arrive off the main thread, and the Toast must be shown on the UI
            // thread. A success shows nothing.
            activity.runOnUiThread {
                Toast.makeText(activity, "MobileConfigFailure $config", Toast.LENGTH_LONG).show()
            }
        }
    }
}
