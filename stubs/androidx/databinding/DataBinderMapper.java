// Stand-in for the data binding runtime (androidx.databinding:databinding-runtime), which no registry
// here serves; the served databinding-common jar gives Observable and CallbackRegistry.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/** Makes the binding for a view inflated from one of the layouts it knows, or null. */
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId);

    /** The mappers of the libraries this one's layouts rely on. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
