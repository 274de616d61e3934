/*
 * Result of a carried-out top-up; the screen shows only statusMessage.
 */
package com.elvalio.itelmobiledialer.topup;

public class TopUpStatus {
    public String topUpId;
    public String statusId;
    public String statusType;
    public String statusMessage;
}
