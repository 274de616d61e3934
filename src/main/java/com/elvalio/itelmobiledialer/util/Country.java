/*
 * Carries a country's ISO code and dialling code between screens as a Parcelable, written and
 * rebuilt field by field.
 */
package com.elvalio.itelmobiledialer.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A country as the sign-up screen picks it: its ISO code and its dialling code (digits only).
 */
public class Country implements Parcelable {
    public final String isoCode;
    public final String dialCode;

    public Country(String isoCode, String dialCode) {
        this.isoCode = isoCode;
        this.dialCode = dialCode;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(isoCode);
        dest.writeString(dialCode);
    }

    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so these two reads match the write order in
            // writeToParcel: ISO code, then dialling code.
            return new Country(source.readString(), source.readString());
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };
}
