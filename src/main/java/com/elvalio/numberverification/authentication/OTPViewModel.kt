package com.elvalio.numberverification.authentication

import androidx.lifecycle.ViewModel
import com.elvalio.numberverification.constants.InfoSupplier

/**
 * Survives recreation of the code screens: the seconds left on the visible countdown, and the
 * step (1 = no code sent yet, 2 = a code was sent).
 */
class OTPViewModel : ViewModel() {
    /**
     * Each new model starts from the configured timeout. A recreated screen keeps the old value.
     */
    var limit: Int = InfoSupplier.getTimeout()
    var stepIndex: Int = 1
}
