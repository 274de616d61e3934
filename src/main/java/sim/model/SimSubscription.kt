package sim.model

/**
 * One active SIM: its slot, country, carrier, network codes, device id, card id and number.
 */
data class SimSubscription(
    val slot: Int,
    val countryIso: String?,
    val carrierName: String?,
    val mcc: String?,
    val mnc: String?,
    val imei: String?,
    val iccId: String?,
    val phone: String?
)
