/*
 * Shows the messaging channels a number can be verified through and starts the chosen one.
 * onCreate reads PHONE_NUMBER and COUNTRY_CODE, hides each option the channel list omits, and
 * wires the buttons. The Viber, Telegram and WhatsApp handlers launch AuthenticationAppActivity
 * through authResultLauncher and then open the messaging app on top, or open the Play Store page
 * when that app is missing. Results of the launched activity go to ChoiceResultCallback.
 */
package com.elvalio.numberverification.authentication

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R
import com.elvalio.numberverification.constants.InfoSupplier
import com.elvalio.numberverification.databinding.ActivityChoiceBinding

class ChoiceActivity : AppCompatActivity() {

    /**
     * Backs every view access; set in onCreate before any listener can fire.
     */
    private lateinit var binding: ActivityChoiceBinding

    /**
     * Registered as a field initializer, so it exists before the activity starts, as
     * registerForActivityResult requires.
     */
    private val authResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), ChoiceResultCallback(this)
    )

    /**
     * Passes the number and country code on to AuthenticationSMSActivity, whose result comes back
     * through authResultLauncher.
     */
    private fun startSmsAuth(phoneNumber: String?, countryCode: String?, appIcon: View) {
        val smsIntent = Intent(this, AuthenticationSMSActivity::class.java).putExtra(
            "PHONE_NUMBER", phoneNumber
        )
        smsIntent.putExtra("COUNTRY_CODE", countryCode)
        authResultLauncher.launch(smsIntent, null)
    }

    private fun launchViber(phoneNumber: String?, icon: View) {
        val pm = packageManager
        val appName = "viber"
        try {
            // Throws NameNotFoundException when Viber is not installed, which skips straight to
            // the Play Store branch before anything is launched.
            pm.getPackageInfo("com.viber.voip", PackageManager.GET_ACTIVITIES)

            val verifyWithApp = Intent(this, AuthenticationAppActivity::class.java).putExtra(
                "PHONE_NUMBER", phoneNumber
            )
            verifyWithApp.putExtra("APP_NAME", appName.uppercase())
            // The verification screen is launched first and the Viber link opened after it, so
            // Viber ends up in front while AuthenticationAppActivity waits underneath.
            authResultLauncher.launch(verifyWithApp, null)

            val openApp = InfoSupplier.getViberLink()


            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(openApp)))

        } catch (ex: Exception) {
            val store = "market://details?id=com.viber.voip"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(store))
            startActivity(intent)
        }
        // Reached on both paths, so the choice screen goes blank either way.
        binding.root.visibility = View.GONE
    }


    private fun launchTelegram(phoneNumber: String?, icon: View) {
        val pm = packageManager
        val appName = "telegram"
        try {
            pm.getPackageInfo("org.telegram.messenger", PackageManager.GET_ACTIVITIES)

            val verifyWithApp = Intent(this, AuthenticationAppActivity::class.java).putExtra(
                "PHONE_NUMBER", phoneNumber
            )
            // APP_NAME is sent upper case, here "TELEGRAM".
            verifyWithApp.putExtra("APP_NAME", appName.uppercase())
            authResultLauncher.launch(verifyWithApp, null)

            val openApp = InfoSupplier.getTelegramLink()

            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(openApp)))

        } catch (ex: Exception) {
            val store = "market://details?id=org.telegram.messenger"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(store))
            startActivity(intent)
        }
        binding.root.visibility = View.GONE
    }

    private fun launchWhatsapp(phoneNumber: String?, appIcon: View) {
        val pm = packageManager
        val appName = "whatsapp"
        try {
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)

            val verifyWithApp = Intent(this, AuthenticationAppActivity::class.java).putExtra(
                "PHONE_NUMBER", phoneNumber
            )
            verifyWithApp.putExtra("APP_NAME", appName.uppercase())
            authResultLauncher.launch(verifyWithApp, null)

            val openApp = InfoSupplier.getWhatsappLink()
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(openApp)))

        } catch (ex: Exception) {
            Toast.makeText(applicationContext, "Whatsapp Not Installed", Toast.LENGTH_SHORT).show()
            val store = "market://details?id=com.whatsapp"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(store))
            startActivity(intent)
            // Unlike the Viber and Telegram handlers, this return keeps the choice screen visible
            // when WhatsApp is missing.
            return
        }
        binding.root.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityChoiceBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Either extra may be null when the starting intent lacks it.
        val phoneNumber = intent.extras?.getString("PHONE_NUMBER")
        val countryCode: String? = intent.extras?.getString("COUNTRY_CODE")

        // A null or blank extra sets result 2 and requests finishing.
        if (phoneNumber.isNullOrBlank() || countryCode.isNullOrBlank()) {
            setResult(2)
            Toast.makeText(this, R.string.failedPhoneNumber, Toast.LENGTH_LONG).show()
            finish()
        }

        // A channel's option is shown only when InfoSupplier.getChannels() names it in upper case.
        if (!InfoSupplier.getChannels().contains("WHATSAPP")) {
            binding.whatsappOption.visibility = View.GONE
        }

        if (!InfoSupplier.getChannels().contains("TELEGRAM")) {
            binding.telegramOption.visibility = View.GONE
        }

        if (!InfoSupplier.getChannels().contains("VIBER")) {
            binding.viberOption.visibility = View.GONE
        }

        if (!InfoSupplier.getChannels().contains("CALL")) {
            binding.callOption.visibility = View.GONE
        }

        // The SMS option is hidden whatever the channel list says.
        binding.smsOption.visibility = View.GONE

        binding.smsOption.setOnClickListener { startSmsAuth(phoneNumber, countryCode, it) }
        binding.whatsappOption.setOnClickListener { launchWhatsapp(phoneNumber, it) }
        // Call verification goes to the ChoiceClickListener instance, which receives no phone
        // number here.
        binding.callOption.setOnClickListener(ChoiceClickListener)
        binding.viberOption.setOnClickListener { launchViber(phoneNumber, it) }
        binding.telegramOption.setOnClickListener { launchTelegram(phoneNumber, it) }
    }

    companion object {
        /**
         * Equal to RESULT_CANCELED (0).
         */
        const val RESULT_NONE = RESULT_CANCELED
    }
}
