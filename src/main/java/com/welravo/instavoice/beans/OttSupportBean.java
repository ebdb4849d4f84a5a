/*
 * Collects properties in a map that the @JsonAnyGetter getter hands to Jackson, which writes each
 * entry as a top-level JSON property when serializing.
 */
package com.welravo.instavoice.beans;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;

public class OttSupportBean {


    /**
     * Starts empty, never null. The getter returns this same map, so callers add entries through
     * it.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The additionalProperties
     */
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

}
