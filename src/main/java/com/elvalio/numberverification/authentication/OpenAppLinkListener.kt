/*
 * Opens InfoSupplier's WhatsApp link through an ACTION_VIEW intent started from the given activity
 * whenever the attached view is clicked.
 */
package com.elvalio.numberverification.authentication

import android.content.Intent
import android.net.Uri
import android.view.View
import com.elvalio.numberverification.constants.InfoSupplier

class OpenAppLinkListener(val activity: AuthenticationAppActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(InfoSupplier.getWhatsappLink()))
        )

    }
}
