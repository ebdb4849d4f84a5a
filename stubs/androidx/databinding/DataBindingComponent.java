// Stand-in for the data binding runtime (androidx.databinding:databinding-runtime), which no registry
// here serves; the served databinding-common jar gives Observable and CallbackRegistry.
package androidx.databinding;

/** Holds the binding adapters a binding may use; the app's bindings use none. */
public interface DataBindingComponent {
}
