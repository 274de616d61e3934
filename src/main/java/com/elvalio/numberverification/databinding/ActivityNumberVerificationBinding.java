/*
 * Binds the activity_number_verification layout under a ConstraintLayout root: an app icon, a
 * CountryCodePicker from the com.hbb20 library, a phone number EditText and a verify button.
 * inflate also requires a fifth view, VerifyPhoneTextView, and throws naming the first id it fails
 * to find.
 */
package com.elvalio.numberverification.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.hbb20.CountryCodePicker;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

public final class ActivityNumberVerificationBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView appIcon;

  /**
   * Typed as the library's picker class; a different view type at id country_code_pick throws
   * ClassCastException during inflate.
   */
  @NonNull
  public final CountryCodePicker countryCodePick;

  @NonNull
  public final EditText phoneNumberEdittext;

  @NonNull
  public final Button verifyButton;

  /**
   * The verify-phone text view is checked for but not kept, so no field exposes it.
   */
  private ActivityNumberVerificationBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView verifyPhoneTextView, @NonNull ImageView appIcon,
      @NonNull CountryCodePicker countryCodePick, @NonNull EditText phoneNumberEdittext,
      @NonNull Button verifyButton) {
    this.rootView = rootView;
    this.appIcon = appIcon;
    this.countryCodePick = countryCodePick;
    this.phoneNumberEdittext = phoneNumberEdittext;
    this.verifyButton = verifyButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNumberVerificationBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the returned root is detached until the caller attaches it.
    View rootView = inflater.inflate(R.layout.activity_number_verification, null, false);
    int id;
    missingId: {
      // This id is spelled VerifyPhoneTextView with a leading capital, and the lookup must match
      // the layout exactly.
      id = R.id.VerifyPhoneTextView;
      TextView verifyPhoneTextView = rootView.findViewById(id);
      if (verifyPhoneTextView == null) {
        break missingId;
      }

      id = R.id.app_icon;
      ImageView appIcon = rootView.findViewById(id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.country_code_pick;
      CountryCodePicker countryCodePick = rootView.findViewById(id);
      if (countryCodePick == null) {
        break missingId;
      }

      id = R.id.phone_number_edittext;
      EditText phoneNumberEdittext = rootView.findViewById(id);
      if (phoneNumberEdittext == null) {
        break missingId;
      }

      id = R.id.verify_button;
      Button verifyButton = rootView.findViewById(id);
      if (verifyButton == null) {
        break missingId;
      }

      return new ActivityNumberVerificationBinding((ConstraintLayout) rootView, verifyPhoneTextView,
          appIcon, countryCodePick, phoneNumberEdittext, verifyButton);
    }
    // Looks up the full name of the id that failed, used in the exception message below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
