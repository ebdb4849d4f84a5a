// Stand-in for the data binding runtime (androidx.databinding:databinding-runtime), which no registry
// here serves; the served databinding-common jar gives Observable and CallbackRegistry.
package androidx.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataBindingUtil {
    /**
     * The app's mapper. Data binding's code generator names it in the merged mapper it writes into
     * each app (androidx.databinding.DataBinderMapperImpl); the stand-in loads it by that name.
     */
    private static final String APP_MAPPER = "com.welravo.instavoice.LayoutBindingMapper";
    private static List<DataBinderMapper> mappers;

    private DataBindingUtil() {
    }

    /** Sets the activity's content view to the layout and returns the binding of its views. */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        int count = content.getChildCount();
        if (count == 1) return (T) bind(null, content.getChildAt(0), layoutId);
        View[] views = new View[count];
        for (int i = 0; i < count; i++) views[i] = content.getChildAt(i);
        for (DataBinderMapper m : mappers()) {
            ViewDataBinding b = m.getDataBinder(null, views, layoutId);
            if (b != null) return (T) b;
        }
        return null;
    }

    private static ViewDataBinding bind(DataBindingComponent component, View root, int layoutId) {
        for (DataBinderMapper m : mappers()) {
            ViewDataBinding b = m.getDataBinder(component, root, layoutId);
            if (b != null) return b;
        }
        return null;
    }

    /** The app's mapper and, depth first, every mapper it depends on, each once. */
    private static synchronized List<DataBinderMapper> mappers() {
        if (mappers == null) {
            List<DataBinderMapper> all = new ArrayList<>();
            try {
                add((DataBinderMapper) Class.forName(APP_MAPPER).getDeclaredConstructor().newInstance(), all, new HashSet<Class<?>>());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no data binding mapper " + APP_MAPPER, e);
            }
            mappers = all;
        }
        return mappers;
    }

    private static void add(DataBinderMapper mapper, List<DataBinderMapper> all, Set<Class<?>> seen) {
        if (!seen.add(mapper.getClass())) return;
        all.add(mapper);
        for (DataBinderMapper dependency : mapper.collectDependencies()) add(dependency, all, seen);
    }
}
