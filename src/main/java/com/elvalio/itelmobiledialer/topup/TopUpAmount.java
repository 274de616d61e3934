package com.elvalio.itelmobiledialer.topup;

/** The server's quote for a requested top-up. */
public class TopUpAmount {
    public String balanceStatus;
    public String statusMessage;
    /**
     * Kept as the server's text and shown as sent in the quote.
     */
    public String orgCost;
    public String topUpAmount;
    public String systemCurrency;
}
