/*
 * Suspending helper that passes a MobileConfig to MobileConfigController.sendConfig, with a
 * callback built from the calling activity and the same config.
 */
package com.elvalio.numberverification.authentication

import com.elvalio.numberverification.config.MobileConfig
import com.elvalio.numberverification.config.MobileConfigController

suspend fun sendMobileConfigFromHere(
    mobileConfig: MobileConfig,
    callerContext: AuthenticationAppActivity
) {
    MobileConfigController.sendConfig(
        mobileConfig,
        AuthenticationAppConfigCallback(callerContext, mobileConfig)
    )
}
