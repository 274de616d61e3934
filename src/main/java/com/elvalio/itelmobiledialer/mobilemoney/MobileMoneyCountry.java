package com.elvalio.itelmobiledialer.mobilemoney;

/** One country of the mobile-money country list. */
public class MobileMoneyCountry {
    /**
     * The id sent as tag 799 when asking for this country's banks.
     */
    public final int id;
    public final String name;

    MobileMoneyCountry(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
