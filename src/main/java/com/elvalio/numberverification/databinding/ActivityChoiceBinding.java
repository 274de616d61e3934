/*
 * Binds the activity_choice layout, whose root is a LinearLayout, to five LinearLayouts exposed as
 * callOption, smsOption, telegramOption, viberOption and whatsappOption. inflate also requires two
 * TextViews, textView and textView2, and throws naming the first missing id.
 */
package com.elvalio.numberverification.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

public final class ActivityChoiceBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each option field is bound to the id named after its channel, such as R.id.call for
   * callOption.
   */
  @NonNull
  public final LinearLayout callOption;

  @NonNull
  public final LinearLayout smsOption;

  @NonNull
  public final LinearLayout telegramOption;

  @NonNull
  public final LinearLayout viberOption;

  @NonNull
  public final LinearLayout whatsappOption;

  /**
   * textView and textView2 are accepted so their presence is checked, but they are not stored.
   */
  private ActivityChoiceBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout callOption,
      @NonNull LinearLayout smsOption, @NonNull LinearLayout telegramOption,
      @NonNull TextView textView, @NonNull TextView textView2, @NonNull LinearLayout viberOption,
      @NonNull LinearLayout whatsappOption) {
    this.rootView = rootView;
    this.callOption = callOption;
    this.smsOption = smsOption;
    this.telegramOption = telegramOption;
    this.viberOption = viberOption;
    this.whatsappOption = whatsappOption;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChoiceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated detached, with no parent; the caller attaches getRoot.
    View rootView = inflater.inflate(R.layout.activity_choice, null, false);
    int id;
    // A failed lookup breaks out with id still naming that view, skipping the return inside the
    // block.
    missingId: {
      id = R.id.call;
      LinearLayout callOption = rootView.findViewById(id);
      if (callOption == null) {
        break missingId;
      }

      id = R.id.sms;
      LinearLayout smsOption = rootView.findViewById(id);
      if (smsOption == null) {
        break missingId;
      }

      id = R.id.telegram;
      LinearLayout telegramOption = rootView.findViewById(id);
      if (telegramOption == null) {
        break missingId;
      }

      // The two text views sit in the middle of the lookup order, so a layout missing only these
      // two reports textView, the first one looked up.
      id = R.id.textView;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = rootView.findViewById(id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.viber;
      LinearLayout viberOption = rootView.findViewById(id);
      if (viberOption == null) {
        break missingId;
      }

      id = R.id.whatsapp;
      LinearLayout whatsappOption = rootView.findViewById(id);
      if (whatsappOption == null) {
        break missingId;
      }

      // The cast expects the layout root to be a LinearLayout.
      return new ActivityChoiceBinding((LinearLayout) rootView, callOption, smsOption,
          telegramOption, textView, textView2, viberOption, whatsappOption);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
