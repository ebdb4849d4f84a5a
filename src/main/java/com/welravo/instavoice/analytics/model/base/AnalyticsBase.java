/*
 * Abstract base holding a map of named parameter values for subclasses.
 */
package com.welravo.instavoice.analytics.model.base;

import java.util.HashMap;

/**
 * Base analytics object.
 */
public abstract class AnalyticsBase {
    protected HashMap<String, Object> params; 
}
