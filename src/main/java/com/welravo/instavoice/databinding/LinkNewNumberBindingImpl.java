/*
 * Wires the link-new-number layout to its presenter. setHandler stores the presenter, sets dirty
 * bit 0x1 and requests a rebind. executeBindings then puts a cached click listener on the next
 * button that forwards clicks to the presenter's onNextClick. Bit 0x2 comes from markDirty, which
 * the constructor calls to force the first pass. The dirty bits are read and cleared under this
 * object's lock.
 */
package com.welravo.instavoice.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welravo.instavoice.R;
import com.welravo.instavoice.settings.LinkNewNumberActivity.LinkNewNumberPresenter;

public class LinkNewNumberBindingImpl extends LinkNewNumberBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Ids for slots 3 to 11 of the array that mapBindings fills. Slot 0 is the root. Slots 1 and 2,
   * the app bar and next button, are not listed here and have their tags cleared after mapping.
   * That gives an array of 12.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.login_form, 3);
    sViewsWithIds.put(R.id.country_name_tv, 4);
    sViewsWithIds.put(R.id.country_selection_indicator, 5);
    sViewsWithIds.put(R.id.select_carrier, 6);
    sViewsWithIds.put(R.id.carrier_selection_indicator, 7);
    sViewsWithIds.put(R.id.ph_number_layout, 8);
    sViewsWithIds.put(R.id.country_code_et, 9);
    sViewsWithIds.put(R.id.phone_num_et, 10);
    sViewsWithIds.put(R.id.user_hint_tv, 11);
  }

  private long  mDirtyFlags = -1L;

  /**
   * Kept across passes, so rebinding with a new presenter updates the same listener object instead
   * of allocating another.
   */
  private LinkNewNumberBindingImpl.LinkNewNumberClickListener mHandlerOnClickAndroidViewViewOnClickListener;

  @NonNull
  private final RelativeLayout rootLayout;

  public LinkNewNumberBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
  }

  @Override
  public void setHandler(@Nullable LinkNewNumberPresenter Handler) {
    this.mHandler = Handler;
    synchronized (this) {
      // ORs in bit 0x1 so a pending bit from markDirty survives. For example, if the first pass
      // has not run yet, 0x2 | 0x1 gives 0x3.
      mDirtyFlags = 0x1L | mDirtyFlags;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  public void markDirty() {
    synchronized (this) {
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  private LinkNewNumberBindingImpl(DataBindingComponent bindingComponent, @NonNull View root, @NonNull Object[] bindings) {
    super(bindingComponent, root, 0
        , (com.google.android.material.appbar.AppBarLayout) bindings[1]
        , (android.view.View) bindings[7]
        , (androidx.appcompat.widget.AppCompatButton) bindings[2]
        , (com.welravo.instavoice.views.PrefixEditText) bindings[9]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
        , (android.view.View) bindings[5]
        , (android.widget.LinearLayout) bindings[3]
        , (android.widget.LinearLayout) bindings[8]
        , (android.widget.EditText) bindings[10]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
        , (android.widget.TextView) bindings[11]
        );
    this.appBar.setTag(null);
    this.nextButton.setTag(null);
    this.rootLayout = (RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    markDirty();
  }

  @Override
  protected void executeBindings() {
    // Snapshots and clears the flags under the lock. A setHandler that arrives while this runs
    // then sets a fresh bit and triggers another pass instead of being lost.
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    LinkNewNumberBindingImpl.LinkNewNumberClickListener handlerOnClickAndroidViewViewOnClickListener = null;

    com.welravo.instavoice.settings.LinkNewNumberActivity.LinkNewNumberPresenter handler = mHandler;

    // Mask 0x3 covers both the handler bit and the full-rebind bit, so either cause rebinds the
    // listener. With a null handler the local stays null, and the button's listener is cleared.
    if ((dirtyFlags & 0x3L) != 0) {
        if (handler != null) {
            // reuse the cached listener, creating it on first use
            if (this.mHandlerOnClickAndroidViewViewOnClickListener == null) {
                this.mHandlerOnClickAndroidViewViewOnClickListener = new LinkNewNumberBindingImpl.LinkNewNumberClickListener();
            }
            // setValueForOnClick returns null only for a null presenter, which the check above
            // excludes. So here it yields the cached listener.
            handlerOnClickAndroidViewViewOnClickListener = this.mHandlerOnClickAndroidViewViewOnClickListener.setValueForOnClick(handler);
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {
        this.nextButton.setOnClickListener(handlerOnClickAndroidViewViewOnClickListener);
    }
  }
  // callback impls
  public static class LinkNewNumberClickListener implements android.view.View.OnClickListener{
    /**
     * The presenter that clicks go to. It is replaced whenever a pass binds a new presenter, and
     * onClick reads it at click time.
     */
    private LinkNewNumberPresenter mValue;

    public LinkNewNumberClickListener setValueForOnClick(LinkNewNumberPresenter value) {
      this.mValue = value;
      return value == null ? null : this;
    }
    @Override
    public void onClick(android.view.View arg0) {
      // Forwards the clicked view to the presenter. mValue is non-null whenever this listener is
      // installed, because setValueForOnClick returns the listener only for a non-null value.
      mValue.onNextClick(arg0);
    }
  }
}
