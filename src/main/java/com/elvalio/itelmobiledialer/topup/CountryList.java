package com.elvalio.itelmobiledialer.topup;

import java.util.ArrayList;

/** The top-up country list with the nonce that came with it. */
public class CountryList {
    public String nonce;
    /**
     * Starts empty, never null, so an adapter built from it before the list arrives shows nothing.
     */
    public ArrayList<IdNamePair> countries = new ArrayList<IdNamePair>();
}
