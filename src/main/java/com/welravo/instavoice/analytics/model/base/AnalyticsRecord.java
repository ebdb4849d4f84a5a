package com.welravo.instavoice.analytics.model.base;

import java.util.HashMap;

/**
 * Base class for analytics records.
 */
public abstract class AnalyticsRecord {
    /**
     * Name of the analytics record.
     */
    protected String name;
    /**
     * Dictionary holding the data objects of the record.
     */
    protected HashMap<String, Object> data;
}
