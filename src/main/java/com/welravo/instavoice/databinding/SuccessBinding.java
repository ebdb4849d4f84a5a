/*
 * Declares the views of the success screen that other code reads: the app bar, the detect
 * voicemail button and two text views. Each is final and set once by the subclass's constructor
 * call.
 */
package com.welravo.instavoice.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;

public abstract class SuccessBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final AppCompatButton detectVoicemailButton;

  @NonNull
  public final AppCompatTextView successTxt;

  @NonNull
  public final AppCompatTextView vmNote;

  /**
   * The bundle message layout, divider and green check image are passed in to keep the argument
   * order, but are not kept. That leaves four stored views.
   */
  protected SuccessBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBar, LinearLayout bndlMsg, AppCompatButton detectVoicemailButton,
      LinearLayoutCompat divider, AppCompatImageView greenCheck, AppCompatTextView successTxt,
      AppCompatTextView vmNote) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBar = appBar;
    this.detectVoicemailButton = detectVoicemailButton;
    this.successTxt = successTxt;
    this.vmNote = vmNote;
  }
}
