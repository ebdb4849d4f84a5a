// Stand-in for the data binding runtime (androidx.databinding:databinding-runtime), which no registry
// here serves; the served databinding-common jar gives Observable and CallbackRegistry.
package androidx.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The base of the app's generated-style bindings: it finds the layout's views for them
 * (mapBindings), runs their executeBindings when a rebind is requested, and tells observers of
 * property changes.
 */
public abstract class ViewDataBinding implements Observable {
    private static final String BINDING_TAG_PREFIX = "binding_";
    /** The binding of each root view (setRootTag). */
    private static final Map<View, WeakReference<ViewDataBinding>> ROOTS = new WeakHashMap<>();

    private final View root;
    private boolean pendingRebind;
    private CallbackRegistry<OnPropertyChangedCallback, Observable, Void> callbacks;

    /** The layout's included bindings; the app's layouts include none. */
    public static class IncludedLayouts {
    }

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    protected void setRootTag(View view) {
        synchronized (ROOTS) {
            ROOTS.put(view, new WeakReference<>(this));
        }
    }

    protected abstract void executeBindings();

    public abstract boolean hasPendingBindings();

    /** Runs executeBindings once, on the main thread, after the root view is attached. */
    protected void requestRebind() {
        synchronized (this) {
            if (pendingRebind) return;
            pendingRebind = true;
        }
        Runnable rebind = () -> {
            synchronized (this) {
                pendingRebind = false;
            }
            if (hasPendingBindings()) executeBindings();
        };
        root.post(rebind);
    }

    @Override
    public synchronized void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        if (callbacks == null) {
            callbacks = new CallbackRegistry<>(new CallbackRegistry.NotifierCallback<OnPropertyChangedCallback, Observable, Void>() {
                @Override
                public void onNotifyCallback(OnPropertyChangedCallback cb, Observable sender, int fieldId, Void unused) {
                    cb.onPropertyChanged(sender, fieldId);
                }
            });
        }
        callbacks.add(callback);
    }

    @Override
    public synchronized void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        if (callbacks != null) callbacks.remove(callback);
    }

    public void notifyPropertyChanged(int fieldId) {
        CallbackRegistry<OnPropertyChangedCallback, Observable, Void> registry;
        synchronized (this) {
            registry = callbacks;
        }
        if (registry != null) registry.notifyCallbacks(this, fieldId, null);
    }

    /**
     * Finds the layout's bound views under root: the root itself (tag "layout/&lt;name&gt;_0") at
     * 0, each view tagged "binding_N" at N, and each view whose id viewsWithIds maps to an index
     * at that index (the first such view found).
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
                                          IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        map(root, true, bindings, viewsWithIds);
        return bindings;
    }

    private static void map(View view, boolean isRoot, Object[] bindings, SparseIntArray viewsWithIds) {
        Object tag = view.getTag();
        int index = -1;
        if (tag instanceof String) {
            String s = (String) tag;
            if (isRoot && s.startsWith("layout")) {
                int underscore = s.lastIndexOf('_');
                index = underscore >= 0 ? parse(s.substring(underscore + 1)) : -1;
            } else if (s.startsWith(BINDING_TAG_PREFIX)) {
                index = parse(s.substring(BINDING_TAG_PREFIX.length()));
            }
        }
        if (index < 0 && view.getId() != View.NO_ID && viewsWithIds != null) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && index < bindings.length && bindings[index] == null) bindings[index] = view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) map(group.getChildAt(i), false, bindings, viewsWithIds);
        }
    }

    private static int parse(String digits) {
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
