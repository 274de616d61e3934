/*
 * Reads per-SIM identity and network fields from the telephony system services, choosing a path by
 * API level. From API 23 on, it walks the active subscriptions. Below that, it reads the device's
 * single line from TelephonyManager. Each set of fields becomes one SimSubscription, added in the
 * order the platform returns them.
 */
package sim

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.core.content.ContextCompat
import sim.model.SimSubscription
import java.util.ArrayList

/**
 * Returns one SimSubscription per active subscription. The list is empty when the phone-state
 * permission is missing or no subscription info exists. Below API 23 it always holds a single
 * slot-0 entry.
 */
fun getSimInfos(context: Context): ArrayList<SimSubscription> {
    val simSubscriptionList = ArrayList<SimSubscription>()
    val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    // LOLLIPOP_MR1 is API 22, so this branch covers API 23 and later.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

        val subscriptionManager =
            context.applicationContext.getSystemService(
                Context.TELEPHONY_SUBSCRIPTION_SERVICE
            ) as SubscriptionManager
        // The active subscriptions need the phone-state permission; without it the list comes back
        // empty.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            return simSubscriptionList

        // This can be null, and then the loop is skipped and the list stays empty.
        val subscriptionInfos = subscriptionManager.activeSubscriptionInfoList
        var carrier_name: String?
        var mcc: String?
        var mnc: String?
        var iso: String?
        var imei: String?
        var iccId: String?
        var phone: String?
        if (subscriptionInfos != null) {
            for (subscriptionInfo in subscriptionInfos) {
                carrier_name = subscriptionInfo.carrierName.toString()
                // Above Q (API 30 and later) the string getters are used. Older builds convert the
                // Int, so an MNC of 01 becomes "1" and loses its leading zero.
                mcc = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    subscriptionInfo.mccString
                } else {
                    java.lang.String.valueOf(subscriptionInfo.mcc)
                }
                mnc = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    subscriptionInfo.mncString
                } else {
                    java.lang.String.valueOf(subscriptionInfo.mnc)
                }
                iso = subscriptionInfo.countryIso

                // The device ID is read only below API 26. From API 26 on, imei is always null.
                imei = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                    telephonyManager.getDeviceId(subscriptionInfo.simSlotIndex)
                else
                    null

                iccId = subscriptionInfo.iccId

                // When the subscription has no number, the fallback reads line1Number from the
                // TelephonyManager obtained without a subscription, so that value is not tied to
                // this slot.
                phone = subscriptionInfo.number
                if (TextUtils.isEmpty(phone))
                    phone = telephonyManager.line1Number

                simSubscriptionList.add(SimSubscription(subscriptionInfo.simSlotIndex, iso, carrier_name, mcc, mnc, imei, iccId, phone))
            }
        }
    } else {
        // networkOperator holds MCC followed by MNC, so "310260" splits into mcc "310" and mnc
        // "260". Only an empty value is skipped, so the code assumes at least three characters.
        var operator = telephonyManager.networkOperator
        val carrier_name = telephonyManager.networkOperatorName
        var mcc: String? = null
        var mnc: String? = null
        if (!TextUtils.isEmpty(operator)) {
            mcc = operator.substring(0, 3)
            mnc = operator.substring(3)
        }
        val iso = telephonyManager.networkCountryIso
        val imei = telephonyManager.deviceId
        val iccId = telephonyManager.simSerialNumber

        val phone = telephonyManager.line1Number
        simSubscriptionList.add(SimSubscription(0, iso, carrier_name, mcc, mnc, imei, iccId, phone))
    }
    return simSubscriptionList
}
