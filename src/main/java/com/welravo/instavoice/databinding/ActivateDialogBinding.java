/*
 * Holds the views of the activate dialog layout that other code reads: two buttons and three text
 * views. Each is a final public field, set once when the subclass calls the constructor with the
 * views it looked up.
 */
package com.welravo.instavoice.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class ActivateDialogBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton activateLaterButton;

  @NonNull
  public final AppCompatButton activateNowButton;

  @NonNull
  public final AppCompatTextView msgFirst;

  @NonNull
  public final AppCompatTextView noteTxt;

  @NonNull
  public final AppCompatTextView title;

  /**
   * Parameters must arrive in this exact order from the subclass's positional call. icIntDraw,
   * middleContainer, msgScnd and topContainer are accepted but not stored, so only the five fields
   * above stay reachable.
   */
  protected ActivateDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton activateLaterButton, AppCompatButton activateNowButton,
      AppCompatImageView icIntDraw, LinearLayout middleContainer, AppCompatTextView msgFirst,
      AppCompatTextView msgScnd, AppCompatTextView noteTxt, AppCompatTextView title,
      LinearLayout topContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activateLaterButton = activateLaterButton;
    this.activateNowButton = activateNowButton;
    this.msgFirst = msgFirst;
    this.noteTxt = noteTxt;
    this.title = title;
  }
}
