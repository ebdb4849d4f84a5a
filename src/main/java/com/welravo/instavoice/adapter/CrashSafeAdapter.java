package com.welravo.instavoice.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.utility.DrawableUtils;

/**
 * Base class for all adapters that should handle out of memory exceptions.
 *
 */
public abstract class CrashSafeAdapter extends BaseAdapter {

  /**
   * Any Throwable from createView is logged and swallowed. On OutOfMemoryError, drawable memory is
   * cleared. The convertView passed in is then returned, which is null when no recycled row
   * exists.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    try {
      return createView(position, convertView, parent);
    }
    catch (OutOfMemoryError e) {
      if (Engine.loggingEnabled) {
        Engine.getInstance().getAppLogger().log("getView(): OutOfMemoryError " + e.getMessage());
      }

      // clear the memory and let the OS do it's clean up.
      DrawableUtils.clearMemory();
    }
    catch (Throwable t) {
      t.printStackTrace();
      if (Engine.loggingEnabled) {
        Engine.getInstance().getAppLogger().log("getView(): " + t.getMessage());
      }
    }
    return convertView;
  }

  /**
   * Subclasses build or rebind the row here instead of overriding getView.
   */
  protected abstract View createView(int position, View convertView, ViewGroup parent);
}
