/*
 * Maps inflated layouts to their generated data-binding classes. A static table turns three layout
 * resource ids into local codes 1 to 3. getDataBinder looks up the code, requires the root view's
 * tag to match the expected layout tag, and builds the matching binding; layouts missing from the
 * table give null. collectDependencies adds the base-adapters library mapper so its layouts are
 * resolved as well.
 */
package com.welravo.instavoice;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.library.baseAdapters.DataBinderMapperImpl;

import com.welravo.instavoice.databinding.ActivateDialogBindingImpl;
import com.welravo.instavoice.databinding.LinkNewNumberBindingImpl;
import com.welravo.instavoice.databinding.SuccessBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class LayoutBindingMapper extends DataBinderMapper {
    /**
     * Keys are layout ids and values are local codes. SparseIntArray.get returns 0 for an absent
     * key, so the codes start at 1 and the greater-than-zero test separates known layouts from
     * unknown ones.
     */
    private static final SparseIntArray layoutIdMap =
            new SparseIntArray(3);

    static {
        layoutIdMap.put(R.layout.link_new_number_activity, 1);
        layoutIdMap.put(R.layout.link_number_message, 2);
        layoutIdMap.put(R.layout.voicemail_activated_activity, 3);

    }


    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        int localizedLayoutId = layoutIdMap.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // A registered layout whose view has no tag is treated as an error, not as a null
            // result.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case 1: {
                    // The tag must equal this exact string. A link_new_number_activity view
                    // carrying any other tag throws instead of being bound.
                    if ("layout/link_new_number_activity_0".equals(tag)) {
                        return new LinkNewNumberBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for link_new_number_activity is invalid. Received: " + tag);
                }
                case 2: {
                    if ("layout/link_number_message_0".equals(tag)) {
                        // The link_number_message layout is bound with ActivateDialogBindingImpl,
                        // a class whose name differs from the layout's.
                        return new ActivateDialogBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for link_number_message is invalid. Received: " + tag);
                }
                case 3: {
                    if ("layout/voicemail_activated_activity_0".equals(tag)) {
                        return new SuccessBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for voicemail_activated_activity is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    /**
     * For multi-view layouts only the first view's tag is checked. No binding is built here, so a
     * registered layout either throws for a missing tag or gets null.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        if (views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIdMap.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // A capacity of 1 matches the single mapper that is added.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new DataBinderMapperImpl());
        return result;
    }
}
