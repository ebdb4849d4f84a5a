/*
 * Gives each model a logger tag, a fair one-permit lock, and a shared routine that checks a
 * network request and routes it. requestToNetwork checks the event number and, for most events,
 * the user secure key. It then tries MQTT for events listed by MqttServiceStarter, when the
 * service is ready and the request's transport type is 0. Otherwise, or if serializing fails, it
 * sets the request's requestType by event group and hands it to the engine's sender factory.
 * Subclasses set modelName and then call initialize, which must run before acquireLock or
 * releaseLock because it creates the lock.
 */
package com.welravo.instavoice.appcore;

import android.content.Context;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.mqtt.MqttIntentService;
import com.welravo.instavoice.mqtt.MqttServiceStarter;
import com.welravo.instavoice.reqbean.RequestBean;

import java.util.concurrent.Semaphore;

import app.logging.FileLogger;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

/**
 * <p>
 * This is a base class to implement functionality of each application Model by either inheriting it or extending
 * it.
 * </p>
 * 
 */
public class BaseModel {
	
	public BaseModel(){
		
	}
	/**
	 * Shared by every model; requestToNetwork reconfigures it on each MQTT send so that null bean
	 * properties are left out of the JSON.
	 */
	private static ObjectMapper mapper = new ObjectMapper();
	/**
	 * Used as the logger tag in initialize, so a subclass must assign it before calling
	 * initialize.
	 */
	protected String modelName = "BaseModel";
	/**
	 * Stays null until initialize runs; acquireLock and releaseLock would throw
	 * NullPointerException before that.
	 */
	protected Semaphore lock = null;
	
	protected boolean initialize(Context appContext) {
		FileLogger log = WelravoApp.getAppCore();
		
		log.setTag(modelName);
		
		if(Engine.loggingEnabled)
			log.debug("initialized successfully");
		
		// One permit with fair ordering, so only one thread holds it at a time and waiting threads
		// get it in arrival order.
		lock = new Semaphore(1, true);
		return true;
	}

	/**
	 * Blocks until the single permit is free. If interrupted, it logs, keeps waiting for the permit
	 * and then restores the thread's interrupt status.
	 */
	protected void acquireLock() {
		
		try {
			lock.acquire();
		} catch (InterruptedException e) {
			WelravoApp.getAppCore().log("aquireLock() : aquiring lock exception " + e);
			lock.acquireUninterruptibly();
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Call only after acquireLock, since releasing a Semaphore without a prior acquire adds a
	 * second permit.
	 */
	protected void releaseLock() {
		
		lock.release();
	}

	public boolean onRequest(int eventType, ServiceRequest serviceRequest) {
		throw null;
	}

	/**
	 * Accepts event types 0 to 188 inclusive and a non-null result; for bad input it only logs,
	 * and it returns true in every case.
	 */
	public boolean callback(int eventType, ServerResult result) {

		if ((eventType < 0 || eventType > 188) || result == null) {
			if(Engine.loggingEnabled)
				WelravoApp.getAppCore().error("callback() : incorret input param");
			return true;
		}

		return true;
	}

    public void reset() {
    }
    /**
     * Returns -10003 for rejected input, 101 when the request went out over MQTT, otherwise the
     * sender factory's result, or -1 for an event type that no case handles. The caller's
     * ServiceRequest is changed in place, since requestType is set on that same object.
     */
    public int requestToNetwork(int eventType, ServiceRequest serviceRequest) {
    	FileLogger log = WelravoApp.getAppCore();
        boolean isValid = true;
        
        int event_type = eventType;
        
        // Event types 0 to 187 are valid here; a null request is also rejected.
        if(event_type < 0 || event_type >= 188 ||  serviceRequest == null )
        {
        	isValid = false;
        }
        else
        {
        	// All other events require a user secure key
        	if ( event_type != 2 &&
                 event_type != 1 &&
                 event_type != 0 &&
                 event_type != 14 &&
                 event_type != 15 &&
                 event_type != 20 &&
                 event_type != 79 &&
                 event_type != 146 &&
                 event_type != 150 &&
                 event_type != 154) {
        		RequestBean  req_bean = serviceRequest.requestBean;
                    // A missing request bean skips the key check; only a present bean with a null
                    // or empty key is refused, and this early return is not logged.
                    if(req_bean != null ) {
                    	if (TextUtils.isEmpty(req_bean.getUser_secure_key())) {
                            return -10003;
                        }
                    }
                }
        }
        
        if(!isValid)
        {
            if(Engine.loggingEnabled)
                log.error("incorrect input param");
            
            return -10003;
        }
        
		// Send the request over MQTT when possible
		if(MqttServiceStarter.eventIds.contains(eventType))	 
		{
			// The MQTT route needs the service ready and transport type 0; if either fails, the
			// request drops through to the dispatch switch below.
			if(MqttIntentService.isReady()) 
			{
				if(serviceRequest.transportType == 0) {
				RequestBean  req_bean = serviceRequest.requestBean;
				mapper.configure(SerializationConfig.Feature.WRITE_NULL_PROPERTIES, false);
				try {
					// A serialization or send failure is logged and caught, after which the same
					// request is dispatched through the sender factory instead.
					String reqJson = mapper.writeValueAsString(req_bean);
				if(Engine.loggingEnabled)
					log.info("requestToNetwork :Mqtt request for event type  :"+eventType);
					MqttServiceStarter.sendEvent(reqJson,WelravoApp.getAppContext(),eventType);
					return 101;
				} catch (Exception e) {
					if(Engine.loggingEnabled)
						log.error("requestToNetwork :Mqtt request could not be sent  :" +e.toString());
					e.printStackTrace();
				}
						 }
			}
		}

                // Stays -1 when the event reaches the default case.
                int res_code = -1;
                
                ServiceRequest service_req = serviceRequest;
                // -1 marks a type not yet chosen: the long-request group tests for it, and events
                // 6, 65, 94 and 103 are dispatched with it unchanged.
                service_req.requestType = -1;
                
                switch (event_type){
                
                    //SHORT REQUEST
	                case 0:
	                case 1:
	                case 2:
	                case 4:
	                case 8:
	                case 10:
	                case 11:
	                case 14:
	                case 15:
	                case 16:
	                case 17:
	                case 18:
	                case 19:
	                case 20:
	                case 21:
	                case 22:
	                case 23:
	                case 24:
	                case 26:
	                case 27:
	                case 28:
	                case 30:
	                case 43:
	                case 52:
	                case 56:
	                case 57:
	                case 58:
	                case 60:
	                case 61:
	                case 62:
	                case 63:
	                case 68:
	                case 71:
	                case 73:
	                case 76:
	                case 77:
	                case 79:
	                case 80:
	                case 91:
	                case 95:
	                case 109:
	                case 138:
	                case 143:
	                case 144:
	                case 146:
	                case 150:
	                case 152:
	                case 153:
	                case 154:
	                case 160:
	                case 161:
	                case 162:
	                case 166:
	                case 168:
	                case 169:
	                case 171:
	                case 172:
	                case 173:
	                case 174:
	                case 176:
	                case 177:
	                case 178:
	                case 179:
	                case 180:
	                case 183:
	                case 184:
	                case 185:
	                case 186:
                        // Every event in this group is sent with requestType 1.
                        if(Engine.loggingEnabled)
                            log.info("requestToNetwork :Short Request event type: "+event_type);
	                	 service_req.requestType = 1;	
	                     res_code = Engine.getInstance().getSenderFactory().dispatch(event_type, service_req);
	                     if(Engine.loggingEnabled)
	                         log.debug("requestToNetwork :Short Request event type: Response Code  :"+res_code);
	                     break;
                    
                	//LONG REQUEST
	                case 9:
	                case 25:
	                case 124:
	                case 125:
	                    // No break: events 9, 25, 124 and 125 fall into the next group carrying
	                    // requestType 3.
	                    service_req.requestType = 3;
	                    
	                case 3:
	                case 42:
	                case 85:
	                case 140:
	                	
	                	// Only events that entered at case 3, 42, 85 or 140 still hold -1 and get
	                	// 2; for example event 42 is sent as 2, while event 9 keeps 3.
	                	if(service_req.requestType == -1)
	                		service_req.requestType = 2; 
	
	                	if(Engine.loggingEnabled)
	                		log.info("requestToNetwork :Long Request event type: "+event_type);
	                	// Without a payload these two are sent as short requests
	                	if((event_type == 124 || event_type == 125) && service_req.payload == null)
	                		service_req.requestType = 1;
	                    // Example: event 124 goes out as type 3 with a payload and as type 1 with
	                    // a null payload.
	                    res_code = Engine.getInstance().getSenderFactory().dispatch(event_type, service_req);
	                    if(Engine.loggingEnabled)
	                        log.debug("requestToNetwork :Long Request event type: Response Code  :"+res_code);
	                    break;
	                
	                case 5:
	                case 7:
	                case 12:
	                case 13:
	                case 29:
	                case 69:
	                case 81:
	                case 98:
	                case 110:
	                case 115:
	                case 116:
	                case 130:
	                case 131:
	                case 141:
	                case 163:
	                	if(Engine.loggingEnabled)
	                		log.info("requestToNetwork :Long Request event type: "+event_type);
	                	// Unlike the group above, these are sent as type 1, and their response
	                	// code is not logged.
	                	service_req.requestType = 1;
	                    res_code = Engine.getInstance().getSenderFactory().dispatch(event_type, service_req);
	                    break;
	
	                case 59:
	                case 122:
	                case 139:
	                case 165:
	                case 170:
	                case 181:
	                	// No break: these events fall into the next case and are dispatched with
	                	// requestType 1.
	                	service_req.requestType = 1;
	                   
	                case 6:
	                case 65:
	                case 94:
	                case 103:
	                    if(Engine.loggingEnabled)
	                        log.info("requestToNetwork :preemptedReqNCObj event type: "+event_type);
	                    
	                    // Events 6, 65, 94 and 103 arrive here with requestType still -1, while
	                    // the events from the case above arrive with 1.
	                    res_code = Engine.getInstance().getSenderFactory().dispatch(event_type, service_req);
	                    
	                    break;
	
                    case 126:
                    case 127:
                    if(Engine.loggingEnabled)
                        log.info("requestToNetwork :Long Request event type: "+event_type);
                    // Events 126 and 127 are always sent as type 3, whether or not they carry a
                    // payload.
                    service_req.requestType = 3;
	                    res_code = Engine.getInstance().getSenderFactory().dispatch(event_type, service_req);
	                    if(Engine.loggingEnabled)
	                        log.debug("requestToNetwork :Long Request event type: Response Code  :"+res_code);
	                    break;
	                         
	                // Any other event in range is not sent, and the method returns -1.
	                default :
	                	
	                break;
    
                }
            
        return res_code;
    }
}
