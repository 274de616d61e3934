/*
 * Holds typed references to the views of the activity_authentication_app layout: a counter text,
 * an icon, a message text, the six EditTexts otpApp0 to otpApp5 and a resend button. inflate
 * builds the layout and finds each required view by id in a fixed order. It either returns a
 * binding or throws naming the first id it could not find. Callers show getRoot and work with the
 * public fields.
 */
package com.elvalio.numberverification.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

public final class ActivityAuthenticationAppBinding {
  /**
   * Root of the inflated layout; getRoot hands it out for use as the screen's content.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView appCounterTextView;

  @NonNull
  public final ImageView authAppIcon;

  @NonNull
  public final TextView messageSentView;

  @NonNull
  public final EditText otpApp0;

  @NonNull
  public final EditText otpApp1;

  @NonNull
  public final EditText otpApp2;

  @NonNull
  public final EditText otpApp3;

  @NonNull
  public final EditText otpApp4;

  @NonNull
  public final EditText otpApp5;

  @NonNull
  public final Button resendThroughAppButton;

  private ActivityAuthenticationAppBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView appCounterTextView, @NonNull ImageView authAppIcon,
      @NonNull TextView messageSentView, @NonNull EditText otpApp0, @NonNull EditText otpApp1,
      @NonNull EditText otpApp2, @NonNull EditText otpApp3, @NonNull EditText otpApp4,
      @NonNull EditText otpApp5, @NonNull ProgressBar progressBarAuthApp,
      @NonNull Button resendThroughAppButton, @NonNull TextView todoText) {
    this.rootView = rootView;
    this.appCounterTextView = appCounterTextView;
    this.authAppIcon = authAppIcon;
    this.messageSentView = messageSentView;
    this.otpApp0 = otpApp0;
    this.otpApp1 = otpApp1;
    this.otpApp2 = otpApp2;
    this.otpApp3 = otpApp3;
    this.otpApp4 = otpApp4;
    this.otpApp5 = otpApp5;
    this.resendThroughAppButton = resendThroughAppButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAuthenticationAppBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated with no parent and unattached, so the caller must attach the root, for example with
    // setContentView.
    View rootView = inflater.inflate(R.layout.activity_authentication_app, null, false);
    // Updated before every lookup so that after a break it still holds the id that failed.
    int id;
    // Every null lookup breaks out of this block, and the success path returns from inside it, so
    // code after the block runs only for a missing view.
    missingId: {
      id = R.id.app_counter_textview;
      TextView appCounterTextView = rootView.findViewById(id);
      if (appCounterTextView == null) {
        break missingId;
      }

      id = R.id.auth_app_icon;
      ImageView authAppIcon = rootView.findViewById(id);
      if (authAppIcon == null) {
        break missingId;
      }

      id = R.id.message_sent_view;
      TextView messageSentView = rootView.findViewById(id);
      if (messageSentView == null) {
        break missingId;
      }

      id = R.id.otp_app_0;
      EditText otpApp0 = rootView.findViewById(id);
      if (otpApp0 == null) {
        break missingId;
      }

      id = R.id.otp_app_1;
      EditText otpApp1 = rootView.findViewById(id);
      if (otpApp1 == null) {
        break missingId;
      }

      id = R.id.otp_app_2;
      EditText otpApp2 = rootView.findViewById(id);
      if (otpApp2 == null) {
        break missingId;
      }

      id = R.id.otp_app_3;
      EditText otpApp3 = rootView.findViewById(id);
      if (otpApp3 == null) {
        break missingId;
      }

      id = R.id.otp_app_4;
      EditText otpApp4 = rootView.findViewById(id);
      if (otpApp4 == null) {
        break missingId;
      }

      id = R.id.otp_app_5;
      EditText otpApp5 = rootView.findViewById(id);
      if (otpApp5 == null) {
        break missingId;
      }

      id = R.id.progressBarAuthApp;
      ProgressBar progressBarAuthApp = rootView.findViewById(id);
      if (progressBarAuthApp == null) {
        break missingId;
      }

      id = R.id.resendThroughAppButton;
      Button resendThroughAppButton = rootView.findViewById(id);
      if (resendThroughAppButton == null) {
        break missingId;
      }

      id = R.id.todo_text;
      TextView todoText = rootView.findViewById(id);
      if (todoText == null) {
        break missingId;
      }

      // The cast expects the layout's root element to be a ConstraintLayout; any other root type
      // throws ClassCastException here.
      return new ActivityAuthenticationAppBinding((ConstraintLayout) rootView, appCounterTextView,
          authAppIcon, messageSentView, otpApp0, otpApp1, otpApp2, otpApp3, otpApp4, otpApp5,
          progressBarAuthApp, resendThroughAppButton, todoText);
    }
    // getResourceName returns the qualified package:type/entry name, so a missing otp_app_3 is
    // reported with id/otp_app_3 in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
