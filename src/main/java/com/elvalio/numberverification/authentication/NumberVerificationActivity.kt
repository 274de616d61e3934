/*
 * Collects a country code and phone number, checks them with libphonenumber, and forwards the
 * number to the SMS or app verification screen. onVerifyClicked builds the full number into
 * phoneNumber and either proceeds or shows a continue-anyway dialog; proceedToVerification picks
 * the screen from InfoSupplier's channels. Whatever result comes back is copied into this
 * activity's own result, with PHONE_NUMBER attached, and the activity finishes.
 */
package com.elvalio.numberverification.authentication

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R
import com.elvalio.numberverification.constants.InfoSupplier
import com.elvalio.numberverification.databinding.ActivityNumberVerificationBinding

class NumberVerificationActivity : AppCompatActivity() {

    private lateinit var binding: ActivityNumberVerificationBinding
    private lateinit var codeSentIntent: Intent
    /**
     * Holds "INVALID" until onVerifyClicked writes the "+"-prefixed number; onAuthResult returns
     * whatever is here.
     */
    var phoneNumber = "INVALID"


    private val authResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                onAuthResult(it)
            }

    /**
     * Relays the child screen's result code unchanged and attaches the number so the caller learns
     * which one was checked.
     */
    private fun onAuthResult(result: ActivityResult) {
        setResult(result.resultCode, Intent().putExtra("PHONE_NUMBER", phoneNumber))
        finish()
    }

    private fun onCancelClicked(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        // Returns focus to the number field so the user can correct it.
        binding.phoneNumberEdittext.requestFocus()
    }

    private fun onVerifyClicked(view: View) {
        binding.countryCodePick.setNumberAutoFormattingEnabled(true)
        // Whitespace is stripped, so code 44 and "7700 900 123" give "+447700900123".
        phoneNumber = "+${binding.countryCodePick.selectedCountryCode}" +
                binding.phoneNumberEdittext.text.toString().replace("""\s""".toRegex(), "")

        val phone = binding.phoneNumberEdittext.text.toString().replace("""\s""".toRegex(), "")
        val countryCode = binding.countryCodePick.selectedCountryCode.toString()
        // here i used Google/libphonenumber to  check if number is correct

        var isPhone = false

        try {
            // Numbers shorter than 6 or longer than 22 characters skip parsing and stay invalid.
            if (phone.length <= 22 && phone.length >= 6) {
                val util = PhoneNumberUtil.getInstance()
                // The region comes from the picked code, so parsing and validity follow that
                // country's rules; a parse failure or non-numeric code throws and is swallowed
                // below, leaving isPhone false.
                val parsedNumber = util.parse(phone, util.getRegionCodeForCountryCode(countryCode.toInt()))
                isPhone = PhoneNumberUtil.getInstance().isValidNumber(parsedNumber)
            }
        } catch (e: java.lang.Exception) {
        }
        if (isPhone) {
            Snackbar.make(binding.root, "Phone Number $phoneNumber is Correct", Snackbar.LENGTH_SHORT)
                .show()
            proceedToVerification(phoneNumber)

        } else {

            // An invalid number is not rejected outright: the dialog lets the user continue anyway
            // or cancel.
            val alert: AlertDialog.Builder = AlertDialog.Builder(this)
            alert.setMessage(getString(R.string.invalid_number))
            alert.setPositiveButton(R.string.continue_anyway, this::onContinueAnywayClicked)
            alert.setNegativeButton(R.string.cancel, this::onCancelClicked)
            alert.create().show()
        }
    }

    private fun onContinueAnywayClicked(dialog: DialogInterface, which: Int) {
        // Uses the phoneNumber field set by the click that opened this dialog.
        proceedToVerification(phoneNumber)
        dialog.dismiss()
    }

    @Suppress("SameParameterValue")
    private fun proceedToVerification(phone: String) {
        FirebaseAuth.getInstance()
        // SMS is preferred whenever available; ChoiceActivity is used only without SMS, and with
        // neither channel the user just sees a toast and stays here.
        if (InfoSupplier.hasSmsChannel()) {
            codeSentIntent =
                Intent(this, AuthenticationSMSActivity::class.java).putExtra("PHONE_NUMBER", phone)
            codeSentIntent.putExtra(
                    "COUNTRY_CODE",
                    binding.countryCodePick.selectedCountryCode.toString()
            )
            authResultLauncher.launch(codeSentIntent, null)
        } else if (InfoSupplier.hasAppChannel()) {
            codeSentIntent =
                    Intent(this, ChoiceActivity::class.java).putExtra("PHONE_NUMBER", phone)
            codeSentIntent.putExtra(
                    "COUNTRY_CODE",
                    binding.countryCodePick.selectedCountryCode.toString()
            )
            authResultLauncher.launch(codeSentIntent, null)
        } else {
            Toast.makeText(
                    applicationContext,
                    "Failed To verify. No Methods Provided",
                    Toast.LENGTH_LONG
            ).show()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityNumberVerificationBinding.inflate(layoutInflater)

        setContentView(binding.root)

        binding.root.setOnClickListener(NumberVerificationClickListener)
        // Lets the picker preselect a country it detects.
        binding.countryCodePick.setAutoDetectedCountry(true)

        //Auto request focus to phone number
        binding.phoneNumberEdittext.requestFocus()
        // Load App Icon
        binding.appIcon.setImageResource(InfoSupplier.getIcon())
        // Load Verify Button Click Listener
        binding.verifyButton.setOnClickListener(this::onVerifyClicked)
    }

    companion object {
        const val RESULT_NONE = RESULT_CANCELED
    }
}
