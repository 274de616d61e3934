package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * The result or status of one transfer. The name is a decompiler leftover that collides with
 * dialer.OrgVoiceGainSeekListener, an unrelated class.
 */
public class OrgVoiceGainSeekListener {
    public String transactionId;
    public String statusId;
    public String statusMessage;
}
