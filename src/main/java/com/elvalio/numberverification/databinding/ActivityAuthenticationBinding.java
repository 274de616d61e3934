/*
 * Binds the views of the activity_authentication layout: a cancel button, a countdown text, a
 * direction text, six EditTexts otp0 to otp5, a phone number text, a progress bar and a
 * replacement resend button. inflate looks up all twelve by id in a fixed order. Unlike
 * ActivityAuthenticationAppBinding, it keeps every view it checks in a public field. A missing id
 * ends inflation with an exception instead of a partly filled binding.
 */
package com.elvalio.numberverification.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

public final class ActivityAuthenticationBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final TextView countdown;

  @NonNull
  public final TextView directionText;

  /**
   * otp0 to otp5 come from ids otp_0 to otp_5 in the same index order.
   */
  @NonNull
  public final EditText otp0;

  @NonNull
  public final EditText otp1;

  @NonNull
  public final EditText otp2;

  @NonNull
  public final EditText otp3;

  @NonNull
  public final EditText otp4;

  @NonNull
  public final EditText otp5;

  @NonNull
  public final TextView phoneNumberInfo;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button resendButtonReplacement;

  /**
   * Private, so instances come only from inflate, after every view has been found.
   */
  private ActivityAuthenticationBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button cancelButton, @NonNull TextView countdown, @NonNull TextView directionText,
      @NonNull EditText otp0, @NonNull EditText otp1, @NonNull EditText otp2, @NonNull EditText otp3,
      @NonNull EditText otp4, @NonNull EditText otp5, @NonNull TextView phoneNumberInfo,
      @NonNull ProgressBar progressBar, @NonNull Button resendButtonReplacement) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.countdown = countdown;
    this.directionText = directionText;
    this.otp0 = otp0;
    this.otp1 = otp1;
    this.otp2 = otp2;
    this.otp3 = otp3;
    this.otp4 = otp4;
    this.otp5 = otp5;
    this.phoneNumberInfo = phoneNumberInfo;
    this.progressBar = progressBar;
    this.resendButtonReplacement = resendButtonReplacement;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAuthenticationBinding inflate(@NonNull LayoutInflater inflater) {
    // The null parent means no parent layout params apply; the root is returned detached for the
    // caller to attach.
    View rootView = inflater.inflate(R.layout.activity_authentication, null, false);
    // Holds the id of the lookup in progress, which the error path reports once a lookup fails.
    int id;
    missingId: {
      id = R.id.cancel_button;
      Button cancelButton = rootView.findViewById(id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.countdown;
      TextView countdown = rootView.findViewById(id);
      if (countdown == null) {
        break missingId;
      }

      id = R.id.direction_text;
      TextView directionText = rootView.findViewById(id);
      if (directionText == null) {
        break missingId;
      }

      id = R.id.otp_0;
      EditText otp0 = rootView.findViewById(id);
      if (otp0 == null) {
        break missingId;
      }

      id = R.id.otp_1;
      EditText otp1 = rootView.findViewById(id);
      if (otp1 == null) {
        break missingId;
      }

      id = R.id.otp_2;
      EditText otp2 = rootView.findViewById(id);
      if (otp2 == null) {
        break missingId;
      }

      id = R.id.otp_3;
      EditText otp3 = rootView.findViewById(id);
      if (otp3 == null) {
        break missingId;
      }

      id = R.id.otp_4;
      EditText otp4 = rootView.findViewById(id);
      if (otp4 == null) {
        break missingId;
      }

      id = R.id.otp_5;
      EditText otp5 = rootView.findViewById(id);
      if (otp5 == null) {
        break missingId;
      }

      id = R.id.phone_number_info;
      TextView phoneNumberInfo = rootView.findViewById(id);
      if (phoneNumberInfo == null) {
        break missingId;
      }

      // This id is camelCase, progressBar, unlike the snake_case ids around it; a rename in the
      // layout must be matched here.
      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.resend_button_replacement;
      Button resendButtonReplacement = rootView.findViewById(id);
      if (resendButtonReplacement == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded; the cast requires a ConstraintLayout root
      // element.
      return new ActivityAuthenticationBinding((ConstraintLayout) rootView, cancelButton, countdown,
          directionText, otp0, otp1, otp2, otp3, otp4, otp5, phoneNumberInfo, progressBar,
          resendButtonReplacement);
    }
    // Turns the failing id into its full resource name, such as one ending in id/countdown when
    // that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException; the binding is never returned with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
