/*
 * Carries one network outcome back to a model's callback: the code, request and response beans, an
 * optional parsed bean and error text, status flags and loose payload slots.
 */
package com.welravo.instavoice.appcore;

import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.reqbean.RequestBean;
import com.welravo.instavoice.respbeans.ResponseBean;

public class ServerResult {
    public int responseCode;
    public ResponseBean responseBean;
    public RequestBean requestBean;
    public BaseBean baseBean;
    public String errorText;

    public boolean isFlagged;
    public boolean isLoaded;
    public boolean isSynced;
    public boolean isCompleted;
    public boolean isRetry;

    // Copied from the ServiceRequest this result answers, for the model that reads it back.
    public String requestTag;
    public Object contextData;
    public Object targetData;
    public Object extraData;
    public Object auxData;
    public Object callerData;
    public Object optionData;

    /**
     * A new result starts with code -1 and no beans or error; isLoaded and the Object slots keep
     * Java defaults.
     */
    public ServerResult() {
        responseCode = -1;
        responseBean = null;
        requestBean = null;
        baseBean = null;
        errorText = null;

        isFlagged = false;
        isSynced = false;
        isCompleted = false;
        isRetry = false;

    }
}
