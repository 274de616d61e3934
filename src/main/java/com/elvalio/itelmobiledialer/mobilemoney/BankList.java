package com.elvalio.itelmobiledialer.mobilemoney;

import java.util.ArrayList;

/** The banks of a country; bankSubTypes holds, at the same index, each bank's account types. */
public class BankList {
    public ArrayList<String> bankNames = new ArrayList<String>();
    public ArrayList<ArrayList<String>> bankSubTypes = new ArrayList<ArrayList<String>>();
    /**
     * The currency shown after the costs in the quote.
     */
    public String currency;
}
