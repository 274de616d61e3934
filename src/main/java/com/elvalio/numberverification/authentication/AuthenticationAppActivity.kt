/*
 * Collects a six-digit code typed into six boxes and checks it through the WhatsApp or Telegram
 * controller, chosen by the APP_NAME extra. A ten-minute CountDownTimer ticking every quarter
 * second drives the screen. It lowers the view model's limit once a second and closes the screen
 * after three attempts. When all six boxes are filled, it joins them, clears the boxes and starts
 * verification on an IO coroutine. Each callback object is built with this activity, and the
 * internal members are the ones reachable from outside the class.
 */
package com.elvalio.numberverification.authentication

import android.app.ProgressDialog
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R
import com.elvalio.numberverification.appverification.controller.TelegramController
import com.elvalio.numberverification.appverification.controller.WhatsAppController
import com.elvalio.numberverification.databinding.ActivityAuthenticationAppBinding

import java.util.concurrent.Executors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AuthenticationAppActivity : AppCompatActivity() {
    private lateinit var binding: ActivityAuthenticationAppBinding
    private lateinit var otpBoxes: Array<View>
    internal lateinit var phoneNumber: String
    private lateinit var appName: String
    private var progressDialog: ProgressDialog? = null
    /**
     * Stays "NULL" and is shown as-is when APP_NAME matches none of the three names below.
     */
    private var statusMessage = "NULL"
    /**
     * Read on every tick; once it reaches three or more, the timer closes the screen with result
     * 5.
     */
    internal var attemptCount = 0
    private var timer: CountDownTimer? = null

    private lateinit var viewModel: OTPViewModel

    companion object {
        const val ERROR_NONE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Used once, at the end of onCreate, to run AppVerificationRunnable off the main thread.
        val executor = Executors.newSingleThreadExecutor()

        binding = ActivityAuthenticationAppBinding.inflate(layoutInflater)
        setContentView(binding.root)

        viewModel = ViewModelProvider(this).get(OTPViewModel::class.java)


        // A missing extra gives the four-letter string "null" here, because toString() is called
        // on a null String?.
        phoneNumber = intent?.getStringExtra("PHONE_NUMBER").toString()

        binding.resendThroughAppButton.text = getString(R.string.send_again)
        binding.resendThroughAppButton.setOnClickListener(OpenAppLinkListener(this))

        appName = intent?.getStringExtra("APP_NAME").toString()
        // Comparisons are exact and case-sensitive. VIBER only sets the icon and message, because
        // verifyOtpViaApp has branches for WHATSAPP and TELEGRAM only.
        if (appName == "WHATSAPP") {
            binding.authAppIcon.setImageResource(R.drawable.ic_whatsapp_icon)
            statusMessage = getString(R.string.otp_sent_to_whatsapp)
        }
        if (appName == "VIBER") {
            binding.authAppIcon.setImageResource(R.drawable.ic_viber_icon)
            statusMessage = getString(R.string.otp_sent_to_viber)
        }
        if (appName == "TELEGRAM") {
            binding.authAppIcon.setImageResource(R.drawable.ic_telegram_icon)
            statusMessage = getString(R.string.otp_sent_to_telegram)
        }

        binding.messageSentView.text = statusMessage

        otpBoxes = arrayOf<View>(
            binding.otpApp0,
            binding.otpApp1,
            binding.otpApp2,
            binding.otpApp3,
            binding.otpApp4,
            binding.otpApp5
        )

        //set counter minutes
        updateTimerText()
        // Captured so the timer's Toast can take its context.
        val rootView = binding.root

        //automatically takes input and apply to boxes
        for (i in 0..4) {
            (otpBoxes[i] as EditText).addTextChangedListener(
                AppOtpTextWatcher(
                    otpBoxes[i],
                    otpBoxes[i + 1]
                )
            )
        }
        //automatically takes backspace and apply to boxes
        binding.otpApp1.setOnKeyListener(OtpBackspaceListener(binding.otpApp1, binding.otpApp0))
        // Together with the otpApp1 listener above, each of boxes 1 to 5 is paired with the box
        // before it. Box 0 gets none because nothing comes before it.
        binding.otpApp2.setOnKeyListener(OtpBackspaceListener(binding.otpApp2, binding.otpApp1))
        binding.otpApp3.setOnKeyListener(OtpBackspaceListener(binding.otpApp3, binding.otpApp2))
        binding.otpApp4.setOnKeyListener(OtpBackspaceListener(binding.otpApp4, binding.otpApp3))
        binding.otpApp5.setOnKeyListener(OtpBackspaceListener(binding.otpApp5, binding.otpApp4))


        // Counts quarter-second ticks since the timer started.
        var tickCount = 0
        // 600,000 ms in total, with a tick every 250 ms.
        timer = object : CountDownTimer(
            (1000 * 60 * 10).toLong(),  //milliseconds in ten minute
            (1000 / 4).toLong()   // milliseconds in a quarter of a second
        ) {
            override fun onFinish() {
                // Result code 4 marks that the full ten minutes ran out.
                setResult(4)
                this@AuthenticationAppActivity.finish()

            }

            override fun onTick(millisUntilFinished: Long) {
                // Checked before anything else on each tick, so a third failed attempt ends the
                // screen on the next tick.
                if (attemptCount >= 3) {
                    setResult(5)
                    intent.putExtra("FAILURE", "Too many tries")
                    this@AuthenticationAppActivity.finish()
                }

                // 1000 / (1000 / 4) = 1000 / 250 = 4, so the limit drops on ticks 4, 8, 12 and so
                // on, which is once per second.
                tickCount++
                if (tickCount % (1000 / (1000 / 4)) == 0) {
                    // The limit is held in the view model rather than in the activity.
                    --viewModel.limit
                    updateTimerText()

                    // The limit keeps falling below zero while the timer runs, so this overwrites
                    // the timer text that was just set on every later second.
                    if (viewModel.limit <= 0) {
                        binding.appCounterTextView.text = getString(R.string.times_up)
                        binding.appCounterTextView.setTextColor(Color.parseColor("#FF0000"))
                    }
                }

                //if all otp boxes input is entered then fetch the otp
                val allInput = otpBoxes.all { (it as EditText).text.toString().isNotEmpty() }
                // The boxes are emptied before the next tick, so a full code triggers a single
                // check.
                if (allInput) {
                    val otpCode = getOtpCode()
                    Toast.makeText(rootView.context, "Checking OTP", Toast.LENGTH_SHORT).show()
                    clearAndFocusOtpBoxes()
                    verifyOtpViaApp(otpCode)
                }
                // After a check the boxes are empty, so a red error background stays until the
                // user types again.
                val anyInput = otpBoxes.any { (it as EditText).text.toString().isNotEmpty() }
                if (anyInput) {
                    //reset box backgrounds once any otp box has input
                    resetBoxBackgrounds()
                }
            }
        }.start()
        //timer end
        executor.execute(AppVerificationRunnable(this))

    }


    /**
     * Cancels the timer so that no further ticks touch views or call finish after destruction.
     */
    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }

    /**
     * Internal so that code outside the class can report a rejected or failed check.
     */
    internal fun showOtpError() {
        //mark all boxes red and show the error message
        otpBoxes.forEach { it.setBackgroundResource(R.drawable.red_box) }
        binding.messageSentView.text = resources.getString(R.string.error_app)
        binding.messageSentView.setTextColor(Color.parseColor("#FF0000"))
        clearAndFocusOtpBoxes()
    }

    /**
     * Joins the boxes in order, so "1", "2", "3", "4", "5", "6" becomes "123456".
     */
    private fun getOtpCode() = otpBoxes.joinToString("") { (it as EditText).text.toString() }
    private fun resetBoxBackgrounds() {
        otpBoxes.forEach { it.setBackgroundResource(R.drawable.black_box) }
    }

    /**
     * The progress dialog is shown on the main thread before the work moves to the IO dispatcher.
     */
    private fun verifyOtpViaApp(otpCode: String) {
        if (appName == "WHATSAPP") {
            showProgress("Verifying OTP")
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    // Drops the first character, so "+8801..." becomes "8801...". A one-character
                    // number gives an empty string, and an empty number throws, which the catch
                    // below shows as a failed check.
                    val numberWithoutPlus = phoneNumber.substring(1, phoneNumber.length)
                    WhatsAppController.verifyOtp(
                        numberWithoutPlus,
                        otpCode,
                        AuthenticationAppWhatsAppCallback(this@AuthenticationAppActivity)
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.d("WHATSAPP", e.stackTrace.toString())
                    // UI changes are posted back to the main thread, because this catch runs on an
                    // IO thread.
                    runOnUiThread { showOtpError(); dismissProgress() }
                }
            }
        }
        if (appName == "TELEGRAM") {
            showProgress("Verifying OTP")
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    val numberWithoutPlus = phoneNumber.substring(1, phoneNumber.length)
                    TelegramController.verifyOtp(
                        numberWithoutPlus,
                        otpCode,
                        AuthenticationAppTelegramCallback(this@AuthenticationAppActivity)
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.d("TELEGRAM", e.stackTrace.toString())
                    runOnUiThread { showOtpError(); dismissProgress() }
                }
            }
        }
    }

    /**
     * The hint keeps the last entered digits visible as faint text while the boxes are empty for a
     * new try.
     */
    private fun clearAndFocusOtpBoxes() {
        //move the entered text into the hint and clear the box
        otpBoxes.forEach {
            val box = it as EditText
            box.hint = box.text
            box.text = null
        }
        otpBoxes[0].requestFocus()   //put cursor on the first box
    }

    /**
     * Nulling the field makes the next showProgress create a new dialog instead of updating a
     * cancelled one.
     */
    internal fun dismissProgress() {
        progressDialog?.cancel()
        progressDialog = null
    }

    internal fun dismissAndFinish() {
        dismissProgress()
        finish()
    }

    private fun showProgress(message: String) {
        // Reuses an existing dialog so that repeated checks do not stack dialogs.
        if (progressDialog == null) {
            // Indeterminate and not cancelable, so the user cannot dismiss it while a check runs.
            progressDialog = ProgressDialog.show(
                this,
                null,
                message,
                true,
                false
            )
        } else {
            progressDialog!!.setMessage(message)
        }
    }

    private fun updateTimerText() {
        //timer show convert
        val seconds = viewModel.limit % 60
        val minutes = viewModel.limit / 60
        var txt = "$minutes:$seconds"
        var secondsTemp = seconds
        // A negative limit such as -5 gives seconds -5 and minutes 0. The sign is dropped here, so
        // the text becomes "0:05".
        if (secondsTemp < 0) {
            secondsTemp = -(secondsTemp)
        }
        if (secondsTemp in 0..9) {
            txt = "$minutes:0$secondsTemp"
        }
        binding.appCounterTextView.text = txt
    }

}
