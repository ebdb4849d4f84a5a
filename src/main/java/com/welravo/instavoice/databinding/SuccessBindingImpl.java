/*
 * Creates the success screen binding from an inflated root by mapping its views into an array and
 * passing them by position to the parent. With no variables to bind, the dirty flag only records
 * that the initial pass has not yet run. markDirty in the constructor requests that pass, and
 * executeBindings clears the flag.
 */
package com.welravo.instavoice.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welravo.instavoice.R;

public class SuccessBindingImpl extends SuccessBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Ids for slots 2 to 7. Slot 0 is the root, and slot 1, the app bar, is not listed but has its
   * tag cleared after mapping. That gives an array of 8.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.green_check, 2);
    sViewsWithIds.put(R.id.success_txt, 3);
    sViewsWithIds.put(R.id.divider, 4);
    sViewsWithIds.put(R.id.bndl_msg, 5);
    sViewsWithIds.put(R.id.vm_note, 6);
    sViewsWithIds.put(R.id.detect_reachme_voicemail, 7);
  }

  /**
   * All bits are set at creation, so hasPendingBindings reports true until the first pass clears
   * it.
   */
  private long  mDirtyFlags = -1L;

  @NonNull
  private final RelativeLayout rootLayout;

  public SuccessBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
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
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  /**
   * Each cast must match the slot table; for example, the detect_reachme_voicemail id at slot 7
   * becomes detectVoicemailButton.
   */
  private SuccessBindingImpl(DataBindingComponent bindingComponent, @NonNull View root,
      @NonNull Object[] bindings) {
    super(bindingComponent, root, 0
        , (com.google.android.material.appbar.AppBarLayout) bindings[1]
        , (android.widget.LinearLayout) bindings[5]
        , (androidx.appcompat.widget.AppCompatButton) bindings[7]
        , (androidx.appcompat.widget.LinearLayoutCompat) bindings[4]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
        );
    // Tags of the app bar and root are cleared after mapping, then setRootTag links this binding
    // to root before the first pass is scheduled.
    this.appBar.setTag(null);
    this.rootLayout = (RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    markDirty();
  }
}
