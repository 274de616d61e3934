package com.elvalio.itelmobiledialer.mobilemoney;

/** The result or status of one transfer. */
public class TransactionStatus {
    /**
     * Each field keeps the server's text as received; nothing is converted here.
     */
    public String transactionId;
    public String statusId;
    public String statusMessage;
}
