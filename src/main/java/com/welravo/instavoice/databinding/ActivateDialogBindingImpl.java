/*
 * Builds the activate dialog binding from an inflated root by mapping its views into one array and
 * passing them by position to the parent constructor. No data variables are bound here, so the
 * dirty flag only records whether the initial pass has run. The constructor marks it dirty and
 * requests a rebind, and executeBindings just clears it.
 */
package com.welravo.instavoice.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welravo.instavoice.R;

public class ActivateDialogBindingImpl extends ActivateDialogBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps view ids to slots in the array that mapBindings fills. Slot 0 is the root, so nine ids
   * here need an array of 10.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.top_container, 1);
    sViewsWithIds.put(R.id.ic_int_draw, 2);
    sViewsWithIds.put(R.id.title, 3);
    sViewsWithIds.put(R.id.middle_container, 4);
    sViewsWithIds.put(R.id.msg_first, 5);
    sViewsWithIds.put(R.id.msg_scnd, 6);
    sViewsWithIds.put(R.id.note_txt, 7);
    sViewsWithIds.put(R.id.activate_later, 8);
    sViewsWithIds.put(R.id.activate_now, 9);
  }

  /**
   * Starts with every bit set, so hasPendingBindings reports true before the first pass. It is
   * read and written only under this object's lock.
   */
  private long  mDirtyFlags = -1L;

  @NonNull
  private final RelativeLayout rootLayout;

  public ActivateDialogBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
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
   * Each cast picks a fixed slot from the table above; for example, slot 8 holds the
   * activate_later button. Changing the table means changing these indexes too.
   */
  private ActivateDialogBindingImpl(DataBindingComponent bindingComponent, @NonNull View root,
      @NonNull Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.appcompat.widget.AppCompatButton) bindings[8]
        , (androidx.appcompat.widget.AppCompatButton) bindings[9]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
        , (android.widget.LinearLayout) bindings[4]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
        , (android.widget.LinearLayout) bindings[1]
        );
    this.rootLayout = (RelativeLayout) bindings[0];
    // Clears the root's tag once mapping is done. setRootTag then ties this binding to root before
    // markDirty schedules the first pass.
    this.rootLayout.setTag(null);
    setRootTag(root);
    markDirty();
  }
}
