package com.elvalio.numberverification.authentication

import com.elvalio.numberverification.config.MobileConfigController

/**
 * Splits the config report's outcome into success and failure.
 */
interface MobileConfigAsyncTaskCallback : MobileConfigController.MobileConfigCallback {
    fun onSuccess()

    fun onFailure()

    /**
     * Implementers supply only onSuccess and onFailure. Exactly one of them runs per result.
     */
    override fun onResult(success: Boolean) = if (success) onSuccess() else onFailure()
}
