package com.elvalio.itelmobiledialer.util;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Every country that libphonenumber knows, by ISO code (in either case, so a SIM's "bd" finds
 * "BD") and by English name.
 */
public class CountryRegistry {
    public static final Map<String, Country> countriesByIso = new TreeMap<String, Country>(String.CASE_INSENSITIVE_ORDER);
    public static final Map<String, Country> countriesByName = new HashMap<String, Country>();

    static {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        for (String isoCode : phoneNumberUtil.getSupportedRegions()) {
            // The calling code is kept as a decimal string without '+', for example "1" for US.
            Country country = new Country(isoCode, String.valueOf(phoneNumberUtil.getCountryCodeForRegion(isoCode)));
            countriesByIso.put(isoCode, country);
            // Name lookups are case-sensitive, unlike ISO lookups. If two regions share an English
            // name, the later one wins.
            countriesByName.put(new Locale("", isoCode).getDisplayCountry(Locale.ENGLISH), country);
        }
    }
}
