/*
 * Verifies a phone number by SMS one-time code. It reads the full number and country code from the
 * launching intent and picks the Firebase provider when Google Play services report SUCCESS,
 * otherwise the Huawei provider. It then sends the code and collects it in six single-field boxes.
 * A half-second session timer polls the boxes and submits them once all six are filled, while a
 * second timer drives the visible resend countdown. OTPViewModel keeps the step (1 = code still to
 * send, 2 = input showing) and the remaining countdown across recreation. Outcomes go back through
 * setResult: 1 verified, 2 send or verify failure, 4 session timeout.
 */
package com.elvalio.numberverification.authentication

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.elvalio.itelmobiledialer.provider.FirebaseSignupProvider
import com.elvalio.itelmobiledialer.provider.HuaweiSignupProvider
import com.elvalio.itelmobiledialer.provider.OtpListener
import com.elvalio.itelmobiledialer.provider.SignupListener
import com.elvalio.itelmobiledialer.provider.SignupProvider
import com.elvalio.itelmobiledialer.provider.SignupProviderFactory.ProviderTypes
import com.elvalio.itelmobiledialer.provider.SignupResult
import com.elvalio.itelmobiledialer.provider.UserIDToken
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R
import com.elvalio.numberverification.config.MobileConfig
import com.elvalio.numberverification.config.MobileConfigController
import com.elvalio.numberverification.constants.InfoSupplier
import com.elvalio.numberverification.databinding.ActivityAuthenticationBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * State lives in fields shared by the timers and provider callbacks, so each callback reads the
 * current provider and counters at the moment it runs.
 */
class AuthenticationSMSActivity : AppCompatActivity() {

    companion object {
        /**
         * Alias for Activity.RESULT_CANCELED, which is 0, and distinct from the codes 1, 2 and 4
         * this class sets.
         */
        const val RESULT_NONE = RESULT_CANCELED
    }

    /**
     * Set when a code is reported sent or the fallback dialog opens; the watchdog in sendOtp only
     * closes the activity while this is still false.
     */
    private var fallbackShown = false
    private lateinit var phoneNumber: String
    /**
     * Becomes true only after a failed verification, and showErrorState paints the boxes red only
     * when it is set, so send errors before any verify attempt leave the boxes unchanged.
     */
    private var otpError = false

    /**
     * At most one dialog exists at a time: showProgress reuses it and dismissProgress nulls it.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * provider and authProviderType are always changed together, in onCreate and in
     * switchAuthProvider.
     */
    private lateinit var provider: SignupProvider
    private lateinit var authProviderType: ProviderTypes

    /**
     * Decremented on every failed verification; the fallback dialog appears when it reaches
     * exactly 0. For example, with 3 attempts it appears on the third failure.
     */
    private var remainingTries = InfoSupplier.getAttempts()
    /**
     * Seconds left on the visible countdown: replaced by viewModel.limit in onCreate, saved back
     * in onPause and reset to InfoSupplier.getTimeout() on resend.
     */
    private var timerSeconds = InfoSupplier.getSessionTimeout()

    /**
     * Decremented on every 500 ms tick of the session timer, so it drops by two per second.
     */
    private var backgroundSeconds = InfoSupplier.getSessionTimeout()

    /**
     * Survives configuration changes and carries stepIndex and limit into the next onCreate.
     */
    private lateinit var viewModel: OTPViewModel
    private lateinit var binding: ActivityAuthenticationBinding
    /**
     * The six boxes in order otp0 to otp5; readOtp and the text watchers rely on this order.
     */
    private lateinit var otpBoxes: Array<View>
    private lateinit var countryCode: String
    /**
     * Full number minus the country code and the character before it. For example,
     * "+8801712345678" with code "880" gives substring(4) = "1712345678".
     */
    private lateinit var phoneNumberOnly: String


    /**
     * Registered as a field initializer because AndroidX requires registration before the activity
     * is started; SmsAuthResultCallback handles what ChoiceActivity returns.
     */
    private val resultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(), SmsAuthResultCallback(this)
    )


    /**
     * CountDownTimer posts its ticks to the main looper, so the first tick runs after onCreate
     * returns; otpBoxes is assigned before any return path, so the polling tick can read it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAuthenticationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // This timer's length is read from backgroundSeconds here, before it is replaced below
        // with the view model's value, so the total run time is always
        // InfoSupplier.sessionTimeout.
        val timer = object : CountDownTimer(backgroundSeconds * 1000L, 500) {

            override fun onTick(millisUntilFinished: Long) {
                backgroundSeconds--
                // verify as soon as every OTP box is filled
                if (otpBoxes.all { value: View -> (value as EditText).text.toString().isNotEmpty() }) {
                    // Clearing right after submitting empties the boxes, so the next tick does not
                    // send the same code again.
                    verifyOtp(readOtp())
                    clearOtpBoxes()

                }
            }

            override fun onFinish() {
                // Ends the activity with result 4 when the session time runs out, whatever step it
                // is at.
                setResult(4)
                finish()
            }
        }
        timer.start()
        // hide the progress bar
        binding.progressBar.visibility = View.GONE
        dismissProgress()
        // The restored limit becomes the countdown length, so a rotated screen resumes its count
        // instead of restarting it.
        viewModel = ViewModelProvider(this).get(OTPViewModel::class.java)
        timerSeconds = viewModel.limit
        backgroundSeconds = viewModel.stepIndex

        otpBoxes = arrayOf(binding.otp0, binding.otp1, binding.otp2, binding.otp3, binding.otp4, binding.otp5)

        // Get the phone number from the intent:
        this.phoneNumber = this.intent.getStringExtra("PHONE_NUMBER")!!
        // The cast throws if COUNTRY_CODE is missing, and the line above throws if PHONE_NUMBER is
        // missing, so neither extra may be left out.
        this.countryCode = intent.extras?.getString("COUNTRY_CODE") as String

        // An empty or whitespace-only number or country code ends the activity with result 2
        // before any provider is created.
        if (phoneNumber.isBlank() || countryCode.isBlank()) {
            setResult(2)
            Toast.makeText(this, R.string.failedPhoneNumber, Toast.LENGTH_LONG).show()
            InfoSupplier.NONE
            finish()
            return
        }

        // phone number without the country code and the character before it
        phoneNumberOnly = phoneNumber.substring(countryCode.length + 1, phoneNumber.length)

        authProviderType = ProviderTypes.FIREBASE_AUTH
        // Any status other than SUCCESS, such as missing or outdated Play services, selects the
        // Huawei provider.
        val status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
        if (status != ConnectionResult.SUCCESS) {
            authProviderType = ProviderTypes.HUAWEI_AUTH
        }

        provider = when (authProviderType) {
            ProviderTypes.FIREBASE_AUTH -> FirebaseSignupProvider(this)
            ProviderTypes.HUAWEI_AUTH -> HuaweiSignupProvider(this)
        }

        // Step 1 means no code has been sent yet, so the input stays hidden behind a progress
        // dialog until onCodeSent.
        if (viewModel.stepIndex == 1) {
            hideInputViews()
            showProgress("Sending OTP")
            sendOtp()
        }
        // Step 2 means a code was already sent before recreation, so only the countdown restarts,
        // from the saved seconds, and the input is shown again.
        if (viewModel.stepIndex == 2) {
            object : CountDownTimer(timerSeconds * 1000L, 1000L) {

                override fun onTick(millisUntilFinished: Long) {
                    // Formats timerSeconds the same way as startTimeCounter; see the worked values
                    // there.
                    var mins = timerSeconds / 60
                    var secs = timerSeconds % 60
                    var hrs = mins / 60
                    if (hrs > 0) {
                        mins %= 60
                    }
                    // string formatting
                    var secString = secs.toString()
                    if (secs < 10) {
                        secString = "0$secString"
                    }
                    var minString = mins.toString()
                    if (mins < 10 && hrs > 0) {
                        minString = "0$minString"
                    }
                    var hrString = hrs.toString()
                    var timeString = secString
                    if (mins > 0) {
                        timeString = "$minString:$secString"
                    }
                    if (hrs > 0) {
                        timeString = "$hrString:$minString:$secString"
                    }
                    // Once timerSeconds has gone negative, the time-up text replaces the digits.
                    if (timerSeconds < 0) {
                        timeString = getString(R.string.time_up)
                    }
                    binding.countdown.text = timeString
                    timerSeconds--

                }

                override fun onFinish() {
                    binding.resendButtonReplacement.visibility = View.VISIBLE
                    binding.countdown.visibility = View.INVISIBLE
                }
            }.start()
            dismissProgress()
            showInputViews()
        }
        // Appends the full number on a new line under the existing label text.
        binding.phoneNumberInfo.text = "${binding.phoneNumberInfo.text}\n$phoneNumber"

        // Runs from 0 to 4 only, because each watcher needs a following box and otp5 has none.
        for (i in 0..4) {
            (otpBoxes[i] as EditText).addTextChangedListener(SmsOtpTextWatcher(otpBoxes[i], otpBoxes[i + 1]))
        }

        // Backspace listeners link each box to the one before it; otp0 has no earlier box and gets
        // none.
        binding.otp1.setOnKeyListener(OtpBackspaceListener(binding.otp1, binding.otp0))
        binding.otp2.setOnKeyListener(OtpBackspaceListener(binding.otp2, binding.otp1))
        binding.otp3.setOnKeyListener(OtpBackspaceListener(binding.otp3, binding.otp2))
        binding.otp4.setOnKeyListener(OtpBackspaceListener(binding.otp4, binding.otp3))
        binding.otp5.setOnKeyListener(OtpBackspaceListener(binding.otp5, binding.otp4))
        // Records the cancel message through InfoSupplier.wrap before CancelClickListener handles
        // the click.
        binding.cancelButton.setOnClickListener {
            InfoSupplier.wrap("${getString(com.elvalio.numberverification.R.string.activationCanceled)} ${getString(R.string.tempVeri)}" +
                    getString(com.elvalio.numberverification.R.string.skipActivationConsequences))
            CancelClickListener(this).onClick(it)
        }

        // Resend restarts the countdown from InfoSupplier.getTimeout(). Firebase resends with the
        // full phoneNumber, while the other provider goes through sendOtp with the split code and
        // number, which also starts a new watchdog.
        binding.resendButtonReplacement.setOnClickListener {
            showProgress("Resending OTP")
            timerSeconds = InfoSupplier.getTimeout()
            binding.countdown.text = getString(R.string.resending)
            binding.countdown.visibility = View.VISIBLE
            binding.resendButtonReplacement.visibility = View.GONE

            if (authProviderType == ProviderTypes.FIREBASE_AUTH) {
                provider.resendOtp(phoneNumber, object : OtpListener<Any> {
                    override fun onSuccess(result: SignupResult.Success<Any>) {
                        // Success goes straight to verifyOtp with an empty string rather than
                        // waiting for the boxes.
                        verifyOtp("")
                    }

                    // Logs the exception and opens the fallback dialog. Only invalid-credential
                    // and too-many-requests exceptions continue past the check, and since this
                    // branch runs only for Firebase, they switch to Huawei.
                    override fun onError(result: SignupResult.Error) {
                        //error codes:  OTP sending failure
                        showErrorState()
                        hideLoading()
                        setResult(2)
                        InfoSupplier.NONE
                        result.exception.toString()
                        timber.log.Timber.e(result.exception)
                        showFallbackDialog()
                        if (result.exception is FirebaseAuthInvalidCredentialsException) {
                            "$result" + ".exception\nInvalid Credential"
                        } else if (result.exception is FirebaseTooManyRequestsException) {
                            "$result" + ".exception\nFirebase SMS Quota Over"
                        } else {
                            return
                        }
                        if (authProviderType == ProviderTypes.FIREBASE_AUTH) {
                            switchAuthProvider()
                        } else {
                            showFallbackDialog()
                        }
                    }

                    override fun onCodeSent() {
                        // Marking fallbackShown stops the pending watchdog from closing the
                        // activity, and stepIndex 2 makes a recreated activity show input instead
                        // of sending again.
                        fallbackShown = true
                        dismissProgress()
                        showInputViews()
                        viewModel.stepIndex = 2
                        startTimeCounter()
                        binding.otp0.requestFocus()
                    }
                })
            } else {

                sendOtp()
            }
        }

    }

    /**
     * Saves the remaining countdown seconds so onCreate can resume the countdown after recreation.
     */
    override fun onPause() {
        viewModel.limit = timerSeconds
        super.onPause()
    }

    private fun dismissAndFinish() {
        dismissProgress()
        finish()
    }

    /**
     * Each call starts its own watchdog, so a resend or provider switch adds another one alongside
     * any already running.
     */
    private fun sendOtp() {
        // This watchdog closes the activity with result 2 if, after InfoSupplier.getCodeExpiry()
        // seconds, neither a sent code nor a fallback dialog has set fallbackShown.
        object : CountDownTimer(InfoSupplier.getCodeExpiry() * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                // Setting the result and closing the activity if OTP failed to be sent
                if (!fallbackShown) {
                    setResult(2)
                    Toast.makeText(applicationContext, "Failed to Send OTP to your number. Please Try again after some time", Toast.LENGTH_LONG).show()
                    this@AuthenticationSMSActivity.dismissProgress()
                    this@AuthenticationSMSActivity.hideInputViews()
                    finish()
                }
            }
        }.start()
        // Exceptions thrown synchronously by provider.sendOtp land here; failures reported later
        // arrive through onError.
        try {
            provider.sendOtp(countryCode, phoneNumberOnly, object : OtpListener<Any> {

                override fun onSuccess(result: SignupResult.Success<Any>) {
                    verifyOtp("")
                }

                override fun onError(result: SignupResult.Error) {
                    //error codes:  OTP sending failure
                    showErrorState()
                    hideLoading()
                    setResult(2)
                    InfoSupplier.NONE
                    result.exception.toString()
                    timber.log.Timber.e(result.exception)
                    // The first failure on Firebase switches to Huawei and sends again; a failure
                    // on Huawei opens the fallback dialog.
                    if (authProviderType == ProviderTypes.FIREBASE_AUTH) {
                        switchAuthProvider()
                    } else {
                        showFallbackDialog()
                    }
                    if (result.exception is FirebaseAuthInvalidCredentialsException) {
                        "$result" + ".exception\nInvalid Credential"
                    } else if (result.exception is FirebaseTooManyRequestsException) {
                        "$result" + ".exception\nFirebase SMS Quota Over"
                    } else {
                        return
                    }
                }

                override fun onCodeSent() {
                    fallbackShown = true
                    dismissProgress()
                    showInputViews()
                    viewModel.stepIndex = 2
                    startTimeCounter()
                    binding.otp0.requestFocus()
                }
            })
        } catch (e: Exception) {
            Toast.makeText(this, "Failed to initiate Verification by SMS please try other way", Toast.LENGTH_LONG).show()
            showFallbackDialog()
        }
    }

    /**
     * The timer length is read from timerSeconds once, at start, and each tick then decrements the
     * field. For example, 3725 gives mins 62, secs 5, hrs 1, then mins 2, so "1:02:05"; 65 gives
     * "1:05"; 9 gives "09".
     */
    private fun startTimeCounter() {
        object : CountDownTimer(timerSeconds * 1000L, 1000L) {

            override fun onTick(millisUntilFinished: Long) {
                var mins = timerSeconds / 60
                var secs = timerSeconds % 60
                var hrs = mins / 60
                if (hrs > 0) {
                    mins %= 60
                }
                // string formatting
                var secString = secs.toString()
                if (secs < 10) {
                    secString = "0$secString"
                }
                var minString = mins.toString()
                if (mins < 10 && hrs > 0) {
                    minString = "0$minString"
                }
                var hrString = hrs.toString()
                var timeString = secString
                if (mins > 0) {
                    timeString = "$minString:$secString"
                }
                if (hrs > 0) {
                    timeString = "$hrString:$minString:$secString"
                }
                if (timerSeconds < 0) {
                    timeString = getString(R.string.time_up)
                }
                binding.countdown.text = timeString
                timerSeconds--

            }

            /**
             * When the count ends, the countdown is hidden and the resend button takes its place.
             */
            override fun onFinish() {
                binding.resendButtonReplacement.visibility = View.VISIBLE
                binding.countdown.visibility = View.INVISIBLE
            }
        }.start()
    }

    /**
     * Switches only from Firebase to Huawei, at most once, and sends the code again; when already
     * on Huawei it opens the fallback dialog.
     */
    private fun switchAuthProvider() {
        if (authProviderType == ProviderTypes.FIREBASE_AUTH) {
            authProviderType = ProviderTypes.HUAWEI_AUTH
            provider = when (authProviderType) {
                ProviderTypes.FIREBASE_AUTH -> FirebaseSignupProvider(this)
                ProviderTypes.HUAWEI_AUTH -> HuaweiSignupProvider(this)
            }
            sendOtp()
            return
        }
        showFallbackDialog()
    }


    /**
     * Verifies the entered OTP with the current provider.
     *
     * @param otp code typed by the user
     */
    private fun verifyOtp(otp: String) {
        // Reuses the existing progress dialog if one is open, only changing its message.
        showProgress("Verifying OTP")
        // verify the response
        provider.verifyOtp(countryCode, phoneNumberOnly, otp, object : SignupListener {

            override fun onSuccess(result: SignupResult.Success<UserIDToken>) {
                dismissProgress()
                Toast.makeText(applicationContext, "Verified with: " + result.data.phone, Toast.LENGTH_SHORT).show()
                // Result 1 marks a verified number.
                setResult(1)

                // drop the first character of the phone number
                val number: String = phoneNumber.substring(1, phoneNumber.length)

                InfoSupplier.wrap(number)
                InfoSupplier.NONE
                // runOnUiThread makes dismissAndFinish run on the main thread, whichever thread
                // the provider calls back on.
                runOnUiThread {
                    this@AuthenticationSMSActivity.dismissAndFinish()
                }
            }

            override fun onError(result: SignupResult.Error) {
                //error codes:  OTP verifying failure
                dismissProgress()
                otpError = true
                showErrorState()
                // The check is for exactly 0, so failures after that only show the snackbar; the
                // snackbar appears on every failure.
                remainingTries--
                if (remainingTries == 0) {
                    setResult(2)
                    InfoSupplier.NONE
                    Toast.makeText(applicationContext, "Error!\nToo Many Tries", Toast.LENGTH_SHORT).show()
                    showFallbackDialog()
                }
                Snackbar.make(binding.root, "Failed to Confirm Phone Number", Snackbar.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * The first call creates an indeterminate, non-cancelable dialog; later calls only update its
     * text, so dialogs never stack.
     */
    private fun showProgress(message: String) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, null, message, true, false)
        } else {
            progressDialog?.setMessage(message)
        }
    }

    /**
     * Cancelling and then nulling lets the next showProgress create a fresh dialog; it does
     * nothing when no dialog is open.
     */
    private fun dismissProgress() {
        progressDialog?.let {
            it.cancel()
            progressDialog = null
        }
    }

    /**
     * INVISIBLE keeps each view's layout space, so the screen does not shift when showInputViews
     * restores it.
     */
    private fun hideInputViews() {
        binding.cancelButton.visibility = View.INVISIBLE
        binding.countdown.visibility = View.INVISIBLE
        binding.directionText.visibility = View.INVISIBLE
        binding.phoneNumberInfo.visibility = View.INVISIBLE
        binding.otp0.visibility = View.INVISIBLE
        binding.otp2.visibility = View.INVISIBLE
        binding.otp3.visibility = View.INVISIBLE
        binding.otp4.visibility = View.INVISIBLE
        binding.otp5.visibility = View.INVISIBLE
        binding.otp1.visibility = View.INVISIBLE
    }

    private fun showInputViews() {
        binding.cancelButton.visibility = View.VISIBLE
        binding.countdown.visibility = View.VISIBLE
        binding.directionText.visibility = View.VISIBLE
        binding.phoneNumberInfo.visibility = View.VISIBLE
        binding.otp0.visibility = View.VISIBLE
        binding.otp2.visibility = View.VISIBLE
        binding.otp3.visibility = View.VISIBLE
        binding.otp4.visibility = View.VISIBLE
        binding.otp5.visibility = View.VISIBLE
        binding.otp1.visibility = View.VISIBLE
        // Also hides the inline progress bar, which showInputViews never shows again.
        binding.progressBar.visibility = View.GONE
    }

    /**
     * Concatenates the boxes in order; boxes holding 1 to 6 give "123456", and empty boxes add
     * nothing.
     */
    private fun readOtp(): String {
        var otpString = ""
        for (component: View in otpBoxes) {
            otpString += (component as EditText).text
        }
        return otpString
    }

    private fun clearOtpBoxes() {
        for (component: View in otpBoxes) {
            val editText = component as EditText
            // Moves each entered character into the hint, so the last attempt stays visible
            // faintly while the box itself is empty.
            editText.hint = editText.text
            editText.text = null
        }
        otpBoxes[0].requestFocus()
    }

    private fun showFallbackDialog() {
        // Set before the dialog opens, so a running watchdog will not close the activity under it.
        fallbackShown = true
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setMessage("Verification failed!! Do you want to use some other verification method?")
        dialogBuilder.setPositiveButton(R.string.ok) { dialog: DialogInterface, _: Int ->
            openChoiceScreen()
            dialog.dismiss()
        }
        dialogBuilder.setNegativeButton(R.string.cancel) { dialog: DialogInterface?, _: Int ->
            dialog?.dismiss()
            // Declining reports MobileConfig.SMS_VERIFICATION_FAILURE in the background, and the
            // activity stays open.
            sendMobileConfigFromHere(MobileConfig.SMS_VERIFICATION_FAILURE)
        }
        dialogBuilder.create().show()
    }

    private fun openChoiceScreen() {
        val intent = Intent(this, ChoiceActivity::class.java)
        // Passes the same PHONE_NUMBER and COUNTRY_CODE extras that onCreate reads.
        intent.putExtra("PHONE_NUMBER", phoneNumber)
        intent.putExtra("COUNTRY_CODE", countryCode)
        resultLauncher.launch(intent)
    }

    private fun showErrorState() {
        // Does nothing until a verification has failed; after that it turns every box red and
        // shows the error text in red at 20sp.
        if (otpError) {
            for (component: View in otpBoxes) {
                component.setBackgroundResource(R.drawable.red_box)
            }
            binding.directionText.setText(R.string.error_otp)
            binding.directionText.setTextColor(Color.parseColor("#FF0000"))
            binding.directionText.textSize = 20f
        }
    }

    /**
     * Hides only the inline progress bar and leaves any progress dialog open.
     */
    private fun hideLoading() {
        binding.progressBar.visibility = View.GONE
    }

    /**
     * Sends the given mobile config from a coroutine.
     *
     * @param config configuration to send
     */
    private fun sendMobileConfigFromHere(config: MobileConfig) {
        // lifecycleScope cancels this coroutine when the activity is destroyed; sendConfig blocks,
        // so it runs on the IO dispatcher.
        lifecycleScope.launch(Dispatchers.IO) {
            MobileConfigController.sendConfig(config, object : MobileConfigAsyncTaskCallback {

                override fun onSuccess() {
                    // nothing to do
                }

                override fun onFailure() {
                    InfoSupplier.NONE
                    // The toast is posted to the main thread because this callback may run on the
                    // IO dispatcher.
                    runOnUiThread { Toast.makeText(this@AuthenticationSMSActivity, "MobileConfigFailure $config", Toast.LENGTH_LONG).show() }
                }
            })
        }
    }
}
