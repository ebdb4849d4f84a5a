package com.welravo.instavoice.analytics.model.base;

import java.util.HashMap;

/**
 * Internal structure for maintaining an analytics event.
 */
public abstract class AnalyticsEvent {
    /**
     * Subclasses assign both the name and the params map; this class sets neither.
     */
    protected String name;
    protected HashMap<String, Object> params; 
    
    /**
     * Returns the parameter list of the event.
     * @return {@link HashMap} {@link Object} The parameters.
     */
    public abstract HashMap<String, Object> getParams();
}
