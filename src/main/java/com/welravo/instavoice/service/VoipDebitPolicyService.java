/*
 * Fetches the outbound-call debit policies from the server and hands them to the engine.
 * onHandleIntent serializes the debit policies request and posts it with Common.postData. The
 * success listener parses the reply into CallDebitResp. When the policy list is non-empty, it
 * wraps the list in VoipDebitRates inside a ServiceRequest and queues it as engine event 176.
 */
package com.welravo.instavoice.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.CallDebitBean;
import com.welravo.instavoice.beans.VoipDebitRates;
import com.welravo.instavoice.respbeans.CallDebitResp;
import com.welravo.instavoice.sync.SyncStatus;
import com.welravo.instavoice.utility.Common;

import app.request.payload.ApiRequests;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

public class VoipDebitPolicyService extends IntentService {
	private static final String TAG = VoipDebitPolicyService.class.getSimpleName();
    
    public VoipDebitPolicyService(){
        super(TAG);
    }
    
    
    @Override
    protected void onHandleIntent(Intent intent) {
    	// A single mapper is shared with the response listener, which is why it is declared final.
    	final ObjectMapper mapper = new ObjectMapper();
		// Null properties are left out whenever this mapper writes JSON.
		mapper.configure(SerializationConfig.Feature.WRITE_NULL_PROPERTIES, false);
    	String debitPolicyJson = ApiRequests.debitPoliciesRequest().serialize();
    	Common.postData(WelravoApp.getAppContext(), 1, ConfigurationReader.getIvServerUrl(), debitPolicyJson, new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				if(Engine.loggingEnabled)
					Log.d(TAG, "onResponse : " + response);
				// Replies that SyncStatus does not count as successful are ignored and not logged.
				if(SyncStatus.isSuccessResponse(response)){
					CallDebitResp mCallDebit;
					try {
						// Fields in the reply that CallDebitResp lacks are skipped instead of
						// failing the parse.
						mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
						mCallDebit = mapper.readValue(response, CallDebitResp.class);
						if(mCallDebit != null){
							ArrayList<CallDebitBean> debitBeans = mCallDebit.getObd_debit_policies();
							// A missing or empty policy list queues no engine event.
							if(debitBeans != null && debitBeans.size() > 0){
								VoipDebitRates voipDebitRate = new VoipDebitRates();
								voipDebitRate.setObdDebitPolicies(debitBeans);
								ServiceRequest sr = new ServiceRequest();
								sr.payload = voipDebitRate;
								Engine.getInstance().addEngineEvent(1,
										176, sr);
							}
						} else {
							Log.d(TAG, "mCallDebit instance is null");
						}
					} catch (IOException e) {
						// When parsing fails, the error is printed and nothing is queued.
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors are only logged, and no event is queued.
				Log.d(TAG, "onErrorResponse : " + error);
			}
		});
    }
}
