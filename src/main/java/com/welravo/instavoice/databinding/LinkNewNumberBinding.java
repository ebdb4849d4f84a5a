/*
 * Declares the views of the link-new-number screen that other code reads, plus a presenter slot
 * that the subclass wires to the next button's click. The constructor takes every looked-up view
 * in a fixed order but stores only eight. The two selection indicators and the login form are
 * dropped.
 */
package com.welravo.instavoice.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.welravo.instavoice.settings.LinkNewNumberActivity.LinkNewNumberPresenter;
import com.welravo.instavoice.views.PrefixEditText;

public abstract class LinkNewNumberBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final AppCompatButton nextButton;

  @NonNull
  public final PrefixEditText countryCodeEt;

  @NonNull
  public final AppCompatTextView countryNameTv;

  @NonNull
  public final LinearLayout phNumberLayout;

  @NonNull
  public final EditText phoneNumEt;

  @NonNull
  public final AppCompatTextView selectCarrier;

  @NonNull
  public final TextView userHintTv;

  /**
   * Written by the subclass's setHandler and read in its executeBindings. A value assigned here
   * directly is not applied to the button until some later binding pass runs.
   */
  protected LinkNewNumberPresenter mHandler;

  /**
   * Argument order must match the subclass's positional call. A mismatch would fail at the casts
   * there, or put a view into the wrong field.
   */
  protected LinkNewNumberBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBar, View carrierSelectionIndicator, AppCompatButton nextButton,
      PrefixEditText countryCodeEt, AppCompatTextView countryNameTv,
      View countrySelectionIndicator, LinearLayout loginForm, LinearLayout phNumberLayout,
      EditText phoneNumEt, AppCompatTextView selectCarrier, TextView userHintTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBar = appBar;
    this.nextButton = nextButton;
    this.countryCodeEt = countryCodeEt;
    this.countryNameTv = countryNameTv;
    this.phNumberLayout = phNumberLayout;
    this.phoneNumEt = phoneNumEt;
    this.selectCarrier = selectCarrier;
    this.userHintTv = userHintTv;
  }

  /**
   * Passing null leaves the next button with no click listener after the next binding pass.
   */
  public abstract void setHandler(@Nullable LinkNewNumberPresenter handler);
}
