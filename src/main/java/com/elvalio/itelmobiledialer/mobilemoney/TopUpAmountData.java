package com.elvalio.itelmobiledialer.mobilemoney;

/** The server's quote for a requested transfer. */
public class TopUpAmountData {
    /**
     * All four fields keep the server's text as received; nothing is parsed here.
     */
    public String balanceStatus;
    public String statusMessage;
    public String orgCost;
    public String smsCost;
}
