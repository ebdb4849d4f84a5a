/*
 * Records SIP registration attempts and VoIP call progress as Firestore documents, one per
 * registration under registrationCollection/ivId/devices/deviceId/registrations/timestamp and one
 * per call and device under callCollection/userId/calls/callId/devices/deviceId. A lazily built
 * singleton holds the Firestore client and a Gson instance. The static lastRecordTimestamp and
 * currentCallId are the keys that tie each callback to the in-memory register log and call log
 * held by FirebaseRegisterLogRegistry and FirebaseCallLogRegistry. A push notification or app
 * start creates a register log and sets lastRecordTimestamp; later registration callbacks update
 * it until a non-Progress state removes it. Call state callbacks write field maps through
 * doTransaction or updateRecord, and Released removes the call log.
 */
package com.welravo.reachme.utils;

import android.util.Log;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Transaction;
import com.google.gson.Gson;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.reachme.VoipCallLog;
import com.welravo.reachme.service.SipEndpointRegistry;
import com.welravo.reachme.service.VoipService;
import com.welravo.reachme.voip.VoipManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.linphone.core.Call;
import org.linphone.core.CallStats;
import org.linphone.core.PayloadType;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;

/**
 * Each callback builds a map holding only the fields that changed and sends it as a partial
 * update. A full serialized log is sent when a record is new or when its last write did not
 * succeed.
 */
public class FirebaseLogManager implements LogMarker{
	private static final String TAG = FirebaseLogManager.class.getSimpleName();
	/**
	 * Key of the register log now being filled, and also the last path segment of its document.
	 * Registration callbacks set it when they create a log and set it back to null after any final
	 * state except Progress.
	 */
	private static Long lastRecordTimestamp;
	/**
	 * Key of the active call log in FirebaseCallLogRegistry. It is set by push notifications and
	 * by incoming or outgoing call setup, and cleared on Released.
	 */
	private static String currentCallId;
	/**
	 * Top-level collection names for registration and call records; initialize assigns the same
	 * values again.
	 */
	private static String registrationCollection = "reachme-registrations";
	private static String callCollection = "reachme-calls";
	private static FirebaseLogManager instance;
	private FirebaseFirestore firestore;
	public Gson gson;

	public static String getCurrentCallId () {
		return currentCallId;
	}

	public static Long getLastRecordTimestamp(){
		return lastRecordTimestamp;
	}

	/**
	 * Builds the singleton on first use. The null check is not synchronized.
	 */
	public static FirebaseLogManager getInstance () {
		if(instance == null) {
			initialize();
		}

		return instance;
	}

	/**
	 * Any exception is only printed. Because instance is assigned before its fields, a failure
	 * after that point leaves a partly set up object, and getInstance will not rebuild it.
	 */
	public static void initialize() {
		try {
			instance = new FirebaseLogManager();
			instance.firestore = FirebaseFirestore.getInstance();
			instance.gson=new Gson();
			registrationCollection = "reachme-registrations";
			callCollection = "reachme-calls";
			//Initialize registries
			FirebaseRegisterLogRegistry.init();
			FirebaseCallLogRegistry.init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setLastRecordTimestamp(Long lastRecordTimestamp) {
		FirebaseLogManager.lastRecordTimestamp = lastRecordTimestamp;
	}

	/**
	 * Writes updateMap to the document at path as a partial update. If that fails, it writes the
	 * same map again with set, which creates the document or replaces it with only these fields.
	 * The callback's lastTransactionSuccessful flag becomes true only when one of the two writes
	 * succeeds; it is never set to false here. Null path or map is logged as an error and nothing
	 * is written.
	 */
	public void updateRecord(String path, Map<String, Object> updateMap, LogEntryBase callback) {
		try {
			Log.d(TAG, "update() called with: path = [" + path + "], updateMap = [" + updateMap + "]");
			if (path == null || updateMap == null) {
				WelravoApp.getAppCore().logError("update(): path or update map is null");
				return;
			}
			// Firestore update fails when the document does not exist yet. For a brand-new record
			// the success path is therefore skipped, and the failure listener below performs the
			// real write.
			firestore.document(path).update(updateMap).addOnSuccessListener(new OnSuccessListener<Void>() {
				@Override
				public void onSuccess(Void aVoid) {
					Log.d(TAG, "Firebase log updated successfully for path:" + path);
					Log.d(TAG, "Payload:" + String.valueOf(updateMap));
					if (callback != null) {
						callback.setLastTransactionSuccessful(true);
					}
				}
			}).addOnCanceledListener(new OnCanceledListener() {
				@Override
				public void onCanceled() {
					Log.d(TAG, "Task cancelled for path [" + path + "]");
					Log.d(TAG, "Payload:" + String.valueOf(updateMap));
				}
			}).addOnCompleteListener(new OnCompleteListener<Void>() {
				@Override
				public void onComplete(Task<Void> task) {
					Log.d(TAG, "Task completed for path [" + path + "]");
					Log.d(TAG, "Task successful:" + task.isSuccessful());
					Log.d(TAG, "Payload:" + String.valueOf(updateMap));
				}
			}).addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					e.printStackTrace();
					Log.d(TAG, "Firebase log update failed for path:" + path);
					Log.d(TAG, "Payload:" + String.valueOf(updateMap));
					Log.d(TAG, "Trying to set record:" + path);
					// update failed, try to set the whole record instead
					firestore.document(path).set(updateMap).addOnSuccessListener(new OnSuccessListener<Void>() {
						@Override
						public void onSuccess(Void aVoid) {
							Log.d(TAG, "Fallback: Firebase log updated successfully for path:" + path);
							Log.d(TAG, "Payload:" + String.valueOf(updateMap));
							if (callback != null) {
								callback.setLastTransactionSuccessful(true);
							}
						}
					}).addOnCanceledListener(new OnCanceledListener() {
						@Override
						public void onCanceled() {
							Log.d(TAG, "Fallback:Task cancelled for path [" + path + "]");
							Log.d(TAG, "Payload:" + String.valueOf(updateMap));
						}
					}).addOnCompleteListener(new OnCompleteListener<Void>() {
						@Override
						public void onComplete(Task<Void> task) {
							Log.d(TAG, "Fallback:Task completed for path [" + path + "]");
							Log.d(TAG, "Payload:" + String.valueOf(updateMap));
							Log.d(TAG, "Fallback:Task successful:" + task.isSuccessful());
						}
					}).addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(Exception fallbackException) {
							fallbackException.printStackTrace();
							Log.d(TAG, "Fallback: Firebase log failed to update for path:" + path);
							Log.d(TAG, "Payload:" + String.valueOf(updateMap));
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			WelravoApp.getAppCore().logError("update():" + e.getMessage());
		}
	}

	public static void setCurrentCallId(String currentCallId) {
		FirebaseLogManager.currentCallId = currentCallId;
	}

	/**
	 * Marks the start of a registration on the current register log and updates it. It then flags,
	 * on the active call log, which push notification iteration led to this registration.
	 */
	public void onRegistrationStarted(ProxyConfig config, boolean isSameProxyConfigOnNetworkChange) {
		Log.d(TAG, "onRegistrationStarted() called");
		try {
			FirebaseRegisterLog2 log = FirebaseRegisterLogRegistry.getRegisterLog(lastRecordTimestamp);
			FirebaseTransaction firebaseTransaction = new FirebaseTransaction(null, null, FirebaseTransaction.FirebaseTransactionType.UPDATE);
			Map<String, Object> params = new HashMap<>();
			// No log exists under lastRecordTimestamp, so a new one is keyed by the current time.
			// It is written with SET because its document does not exist yet.
			if (log == null) {
				Log.d(TAG, "onRegistrationStarted: log with " + getLastRecordTimestamp() + " doesn't exist");
				Log.d(TAG, "onRegistrationStarted: Probably the case of re-register for error 706. Making a new record for re-register");
				Long timestamp = System.currentTimeMillis();
				log = FirebaseRegisterLogRegistry.createRegisterLog(timestamp);
				// A false isSameProxyConfigOnNetworkChange marks the record as a re-register; true
				// marks it as outbound.
				if(!isSameProxyConfigOnNetworkChange) {
					log.setSource(FirebaseRegisterLog2.LOG_SOURCE_REREGISTER);
				}else{
					log.setSource(FirebaseRegisterLog2.LOG_SOURCE_OUTBOUND);
				}
				log.setCallId(null);
				// lastRecordTimestamp must change before the path is built further down, because
				// the path ends with it.
				lastRecordTimestamp = timestamp;
				firebaseTransaction.setType(FirebaseTransaction.FirebaseTransactionType.SET);
			}

			// The user agent is filled in only once per log. It is put into params here and again
			// below, so it is always sent.
			if(log.getUserAgent() == null) {
				log.setUserAgent(VoipManager.getCore().getUserAgent());
				params.put("userAgent", log.getUserAgent());
			}
			log.setRegistrationStartTimeObj(Timestamp.now());
			//protocol of the endpoint in use
			try {
				// The endpoint is picked by VoipService.flipCount. Any failure in that lookup
				// stores "N/A" instead of aborting the record.
				log.setProtocol(SipEndpointRegistry.getInstance().getEndpointByPriority(VoipService.flipCount).getProtocol());
			} catch (Exception e){
				log.setProtocol("N/A");
			}
			log.setBatteryOptimized(ReachMeCommonUtils.isBatteryOptimized());
			log.setDozeModeEnabled(ReachMeCommonUtils.isDeviceIdle());
			log.setBatteryPercentage(ReachMeCommonUtils.getBatteryLevel(WelravoApp.getAppContext()));
			log.setStatus("i");
			params.put("registrationStartTime", log.getRegistrationStartTime());
			params.put("protocol", log.getProtocol());
			params.put("userAgent", log.getUserAgent());
			params.put("callId", log.getCallId());
			params.put("source", log.getSource());
			params.put("batteryOptimized", log.isBatteryOptimized());
			params.put("dozeModeEnabled", log.isDozeModeEnabled());
			params.put("batteryPercentage", log.getBatteryPercentage());
			params.put("status", log.getStatus());

			// For example, ivId "u1", deviceId "d1" and timestamp 1000 give
			// "reachme-registrations/u1/devices/d1/registrations/1000/".
			firebaseTransaction.setPath(buildPath(registrationCollection, log.getIvId(), "devices", log.getDeviceId(), "registrations", String.valueOf(lastRecordTimestamp)));
			firebaseTransaction.setData(params);
			doTransaction(firebaseTransaction);

			// This is skipped when no call is active, because currentCallId is then null or no
			// longer in the registry.
			FirebaseCallLog2 callLog = FirebaseCallLogRegistry.getCallLog(getCurrentCallId());
			if (callLog != null) {
				//mark which push notification was acted on
				if (isFirstIteration(callLog.getPushNotificationIteration())) {
					callLog.setPushNotification2Action(true);
				} else {
					callLog.setPushNotification1Action(true);
				}
				HashMap<String, Object> data = new HashMap<>();
				data.put("pushNotification1Action", callLog.isPushNotification1Action());
				data.put("pushNotification2Action", callLog.isPushNotification2Action());
				// The call log is passed as the callback, so its lastTransactionSuccessful
				// flag follows this call-record write.
				updateRecord(buildPath(callCollection, callLog.getUserId(), "calls", callLog.getCallId(), "devices", callLog.getDeviceId()), data, callLog);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Updates the current register log for each registration state and, on Ok, stamps the
	 * registration success time on the active call log. Progress keeps the log open. Ok, Failed
	 * and Cleared write a final status and then discard it.
	 */
	public void onRegistrationStateChanged(RegistrationState state, ProxyConfig proxyConfig) {
		Log.d(TAG, "onRegistrationStateChanged() called with: state = [" + state + "]");
		// None states return before any lookup or write.
		if (state == RegistrationState.None) return; //drop none states

		try {
			FirebaseRegisterLog2 log = FirebaseRegisterLogRegistry.getRegisterLog(getLastRecordTimestamp());
			FirebaseCallLog2 callLog = FirebaseCallLogRegistry.getCallLog(getCurrentCallId());
			Map param = new HashMap<>();

			// The success time goes to the call's device document, and the call log is the
			// callback that records whether that write succeeded.
			if (callLog != null && state == RegistrationState.Ok) {
				callLog.setRegistrationSuccessTimeObj(Timestamp.now());
				HashMap<String, Object> successTime = new HashMap<>();
				successTime.put("registrationSuccessTime", callLog.getRegistrationSuccessTime());
				updateRecord(buildPath(callCollection, callLog.getUserId(), "calls", callLog.getCallId(), "devices", callLog.getDeviceId()), successTime, callLog);
			}

			FirebaseTransaction firebaseTransaction = new FirebaseTransaction(null, null, FirebaseTransaction.FirebaseTransactionType.UPDATE);
			// A state arriving with no open register log is treated as a renewal. It gets its own
			// record keyed by the current time and written with SET.
			if (log == null) {
				Log.d(TAG, "onRegistrationStateChanged: log with " + getLastRecordTimestamp() + " doesn't exist");
				Log.d(TAG, "onRegistrationStateChanged: Probably the case of renewal. Making a new record for renewal");
				Long timestamp = System.currentTimeMillis();
				log = FirebaseRegisterLogRegistry.createRegisterLog(timestamp);
				setLastRecordTimestamp(timestamp);
				log.setSource(FirebaseRegisterLog2.LOG_SOURCE_RENEWAL);
				log.setDozeModeEnabled(ReachMeCommonUtils.isDeviceIdle());
				log.setBatteryOptimized(ReachMeCommonUtils.isBatteryOptimized());
				log.setBatteryPercentage(ReachMeCommonUtils.getBatteryLevel(WelravoApp.getAppContext()));
				firebaseTransaction.setType(FirebaseTransaction.FirebaseTransactionType.SET);
			} else {
				Log.d(TAG, "Log is not null");
			}
			// If the last write for this log did not succeed, the whole serialized log replaces
			// the empty map, so this write carries every field. The state-specific puts below add
			// to it.
			if (!log.isLastTransactionSuccessful()) {
				param = gson.fromJson(gson.toJson(log), Map.class);
			}
			if(log.getUserAgent() == null) {
				log.setUserAgent(VoipManager.getCore().getUserAgent());
				param.put("userAgent", log.getUserAgent());
			}
			Log.d(TAG, "log = [ " + gson.toJson(log) + " ]");
			// The protocol comes from the transport URI parameter of the identity address, and the
			// aor from the full identity address. For Ok, the contact address later replaces the
			// aor.
			if (proxyConfig != null && proxyConfig.getIdentityAddress() != null) {
				log.setProtocol(proxyConfig.getIdentityAddress().getUriParam("transport"));
				log.setAor(proxyConfig.getIdentityAddress().asString());
			}
			switch (state) {
				// The first Progress fixes the start time and defaults a missing source to
				// renewal. A repeated Progress leaves both unchanged.
				case Progress:
					//set the source of the register log and the registration start time on register received
					if (log.getRegistrationStartTimeObj() == null) {
						if(log.getSource() == null)
							log.setSource(FirebaseRegisterLog2.LOG_SOURCE_RENEWAL);
						log.setRegistrationStartTimeObj(Timestamp.now());

						param.put("registrationStartTime", log.getRegistrationStartTime());
						param.put("source", log.getSource());
					}

					break;

				case Cleared:
					break;

				// Ok has no break, so it also runs the Failed branch and records end time and
				// duration.
				case Ok:
					//set the aor
					if (proxyConfig != null && proxyConfig.getContact() != null)
						log.setAor(proxyConfig.getContact().asString());
					else
						log.setAor("");

				case Failed: //set the registration end time & the registration duration
					// When no Progress came first, the start time is taken now, so the recorded
					// duration is close to zero. The source is forced to renewal even if one was
					// set.
					if (log.getRegistrationStartTimeObj() == null) {//case of registration where progress isn't sent
						log.setSource(FirebaseRegisterLog2.LOG_SOURCE_RENEWAL);
						log.setRegistrationStartTimeObj(Timestamp.now());
						param.put("registrationStartTime", log.getRegistrationStartTime());
						param.put("source", log.getSource());
					}
					log.setRegistrationEndTimeObj(Timestamp.now());
					param.put("registrationEndTime", log.getRegistrationEndTime());
					param.put("registrationDuration", log.getRegistrationDuration());
					break;

				// Other states return without writing anything. A register log created above for
				// such a state stays in the registry under lastRecordTimestamp.
				default:
					//drop all others
					return;
			}
			// The stored status is the enum name, for example "Ok" or "Failed".
			// onRegistrationStarted stores "i" instead.
			log.setStatus(state.name());

			param.put("status", log.getStatus());
			param.put("aor", log.getAor());

			param.put("protocol", log.getProtocol());

			firebaseTransaction.setData(param);
			firebaseTransaction.setPath(buildPath(registrationCollection, log.getIvId(), "devices", log.getDeviceId(), "registrations", String.valueOf(lastRecordTimestamp)));
			doTransaction(firebaseTransaction);

			// After a final state the log is removed and the timestamp cleared, so the next
			// registration event starts a new record.
			if(state != RegistrationState.Progress){
				FirebaseRegisterLogRegistry.removeRegisterLog(getLastRecordTimestamp());
				setLastRecordTimestamp((Long) null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

/**
 * Opens a new register record marked as app start, keyed by the current time, and writes the whole
 * serialized log with SET.
 */
public void onAppStarted() {
	Log.d(TAG, "onAppStarted() called");
	try {
		Long timestamp = System.currentTimeMillis();
		FirebaseRegisterLog2 log = FirebaseRegisterLogRegistry.createRegisterLog(timestamp);
		log.setSource(FirebaseRegisterLog2.LOG_SOURCE_APP_START);
		log.setDozeModeEnabled(ReachMeCommonUtils.isDeviceIdle());
		// Round-tripping through Gson turns the log into a map of its serialized fields. Gson
		// reads numbers in such an untyped map back as Double.
		Map param = gson.fromJson(gson.toJson(log), Map.class);
		FirebaseTransaction transaction = new FirebaseTransaction(buildPath(registrationCollection, log.getIvId(), "devices",log.getDeviceId(), "registrations", String.valueOf(timestamp)), param, FirebaseTransaction.FirebaseTransactionType.SET);
		// The timestamp is stored before the write is started, so registration callbacks that
		// follow find this log.
		lastRecordTimestamp = timestamp;
		doTransaction(transaction);
	} catch (Exception e) {
		Log.d(TAG, "Cannot instantiate object as it already exist");
		e.printStackTrace();
	}
}


	public static void clearTimestamp(Long currentRegisterTimestampStr) {
	}

	/**
	 * Runs a Firestore transaction whose body issues each given write: SET replaces or creates the
	 * document, and UPDATE changes listed fields of an existing one. The writes go through the
	 * firestore client and log their own result, while the outer listeners report only on the
	 * transaction run. With no arguments the body does nothing.
	 */
	public void doTransaction(FirebaseTransaction... transactions) {
		Log.d(TAG, "doTransaction() called with: transactions = [" + Arrays.toString(transactions) + "]");
		try {
			firestore
					.runTransaction(
							(Transaction.Function<Void>) transaction -> {
								// Entries are started in array order. onCallStateChanged passes
								// the device document before the call document.
								for (FirebaseTransaction firebaseTransaction : transactions) {
									if (firebaseTransaction.getType() == FirebaseTransaction.FirebaseTransactionType.SET) {
										firestore
												.document(firebaseTransaction.path)
												.set(firebaseTransaction.data)
												.addOnSuccessListener(new OnSuccessListener<Void>() {
													@Override
													public void onSuccess(Void aVoid) {
														Log.d(TAG, "Firebase set/update successful for : " + firebaseTransaction.toString());
													}
												})
												.addOnFailureListener(new OnFailureListener() {
													@Override
													public void onFailure(Exception e) {
														e.printStackTrace();
														Log.d(TAG, "Firebase set/update failed for : " + firebaseTransaction.toString());
														e.printStackTrace();
													}
												});
									} else {
										firestore
												.document(firebaseTransaction.path)
												.update(firebaseTransaction.data)
												.addOnSuccessListener(new OnSuccessListener<Void>() {
													@Override
													public void onSuccess(Void aVoid) {
														Log.d(TAG, "Firebase set/update successful for : " + firebaseTransaction.toString());
													}
												})
												.addOnFailureListener(new OnFailureListener() {
													@Override
													public void onFailure(Exception e) {
														e.printStackTrace();
														Log.d(TAG, "Firebase set/update failed for : " + firebaseTransaction.toString());
														e.printStackTrace();
													}
												});
									}
								}
								return null;
							}
					).addOnSuccessListener(new OnSuccessListener<Void>() {
				@Override
				public void onSuccess(Void aVoid) {
					Log.d(TAG, "Firebase transaction was successful");
				}
			} ).addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					e.printStackTrace();
					Log.d(TAG, "Firebase transaction failed");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			WelravoApp.getAppCore().logError("doTransaction():" + e.getMessage());
		}
	}

	/**
	 * Handles a call push: it opens a register record for the device and then creates or updates
	 * the call log named by rawcallid. Each part has its own try, so a failure in the first does
	 * not stop the second.
	 */
	public void onPushNotificationReceived(Map<String, String> msgMap) {
		Log.d(TAG, "onPushNotificationReceived() called with: msgMap = [" + msgMap + "]");
		try {
			FirebaseRegisterLog2 log = null;
			Long timestamp = null;
			// A numeric "timestamp" in the push becomes the record key; without one the current
			// time is used. A non-numeric value throws, and the register part is skipped.
			if(msgMap.get("timestamp") != null)
				timestamp = Long.valueOf(msgMap.get("timestamp"));
			else
				timestamp = System.currentTimeMillis();
			log = FirebaseRegisterLogRegistry.createRegisterLog(timestamp);
			log.setPushNotificationTime(ReachMeCommonUtils.formatDate(System.currentTimeMillis(), FirebaseRegisterLog2.DATE_FORMAT));
			log.setPushNotificationInfo(msgMap.get("ipaddress"));
			log.setCallId(msgMap.get("call_id"));
			log.setSource(FirebaseRegisterLog2.LOG_SOURCE_PUSH_NOTIFICATION);
			log.setrToken(msgMap.get("rtoken"));
			log.setDozeModeEnabled(ReachMeCommonUtils.isDeviceIdle());
			log.setPushNotificationIteration(msgMap.get("piteration"));
			log.setDozeModeEnabled(ReachMeCommonUtils.isDeviceIdle());
			log.setBatteryOptimized(ReachMeCommonUtils.isBatteryOptimized());
			log.setBatteryPercentage(ReachMeCommonUtils.getBatteryLevel(WelravoApp.getAppContext()));

			Map param = gson.fromJson(gson.toJson(log), Map.class);
			// The record is new, so updateRecord's update normally fails and its set fallback
			// creates the document. The log is the callback, so its lastTransactionSuccessful flag
			// follows this write.
			updateRecord(buildPath(registrationCollection, log.getIvId(), "devices", log.getDeviceId(), "registrations", String.valueOf(timestamp)), param, log);
			// This runs only if every step above succeeded, so after a failure lastRecordTimestamp
			// keeps its earlier value.
			lastRecordTimestamp = timestamp;
		} catch (Exception e) {
			Log.d(TAG, "Cannot instantiate object as it already exist");
			e.printStackTrace();
		}
		// The call log is reused when one already exists for rawcallid, for example when a second
		// push arrives for the same call, so only its iteration changes.
		try {
			FirebaseCallLog2 callLog = null;
			if (FirebaseCallLogRegistry.hasCallLog(msgMap.get("rawcallid"))) {
				callLog = FirebaseCallLogRegistry.getCallLog(msgMap.get("rawcallid"));
			}
			if(callLog == null){
				callLog = FirebaseCallLogRegistry.createCallLog(msgMap.get("rawcallid"));
				callLog.setCallId(callLog.getCallId());
			}
			callLog.setPushNotificationIteration(msgMap.get("piteration"));
			Map param = gson.fromJson(gson.toJson(callLog), Map.class);
			updateRecord(buildPath(callCollection, callLog.getUserId(), "calls", callLog.getCallId(), "devices", callLog.getDeviceId()), param, callLog);
			// From here on, registration and call callbacks use this call log.
			setCurrentCallId(callLog.getCallId());
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * deviceFields goes to the per-device call document and callFields to the call document above it.
	 */
	public void onCallStateChanged(Call call, Call.State state) {
		// Call logs are looked up through currentCallId, so setup states (push, IncomingReceived
		// or OutgoingProgress) must come before ringing, connected and end states. A null call log
		// in a later state throws, and the exception is caught below.
		Log.d(TAG, "onCallStateChanged() called with: call = [" + call + "], state = [" + state + "]");
		try {
			FirebaseCallLog2 callLog = FirebaseCallLogRegistry.getCallLog(getCurrentCallId());
			Map deviceFields = new HashMap();
			Map callFields = new HashMap();
			switch (state) {
				// An incoming call normally has a call log from its push; one is created only when
				// none is active, and only then is callId written. The divr custom header becomes
				// the reason on the VoIP call log.
				case IncomingReceived:
					//incoming call setup
					Log.d(TAG, "Call INCOMING_RECEIVED with call Id = [" + call.getCallLog().getCallId() + "]");
					if (callLog == null) {
						callLog = FirebaseCallLogRegistry.createCallLog(call.getCallLog().getCallId());
						setCurrentCallId(call.getCallLog().getCallId());
						deviceFields.put("callId", call.getCallLog().getCallId());
					}
					callLog.setClientRingingTimeObj(Timestamp.now());
					callLog.setCallType("incoming");
					callLog.getVoipCallLog().setReason(call.getRemoteParams().getCustomHeader("divr"));
					deviceFields.put("clientRingingTime", callLog.getClientRingingTime());
					break;

				// An outgoing call always gets a new call log. Both the device and call documents
				// are written with SET, since neither exists yet.
				case OutgoingProgress:
					//outgoing call setup
					Log.d(TAG, "Call OUTGOING_PROGRESS with call Id = [" + call.getCallLog().getCallId() + "]");
					if (call.getCallLog().getCallId() == null) {
						Log.d(TAG, "Call ID is null after OUTGOING_PROGRESS. Cannot instantiate record.");
						return;
					}
					try {
						callLog = FirebaseCallLogRegistry.createCallLog(call.getCallLog().getCallId());
						callLog.setCallType("outgoing");
						callLog.setFrom(call.getCallLog().getLocalAddress().asString());
						callLog.setTo(call.getCallLog().getToAddress().asString());
						callLog.setClientInviteTimeObj(Timestamp.now());
						callLog.setPort(String.valueOf(call.getCallLog().getLocalAddress().getPort()));
						callLog.setReachmeCallType(VoipService.getInstance().getCallType());

						deviceFields.put("callType", callLog.getCallType());
						deviceFields.put("clientInviteTime", callLog.getClientInviteTime());
						deviceFields.put("port", callLog.getPort());

						callFields.put("from", callLog.getFrom());
						callFields.put("to", callLog.getTo());
						callFields.put("callId", callLog.getCallId());
						callFields.put("userId", callLog.getUserId());
						callFields.put("reachmeCallType", callLog.getReachmeCallType());

						setCurrentCallId(callLog.getCallId());
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				// Early media is recorded like ringing, and the log name says OUTGOING_RINGING for
				// both.
				case OutgoingRinging:
				case OutgoingEarlyMedia:
					//outgoing call
					Log.d(TAG, "Call OUTGOING_RINGING with call Id = [" + call.getCallLog().getCallId() + "]");
					callLog.setClientRingingTimeObj(Timestamp.now());
					deviceFields.put("clientRingingTime", callLog.getClientRingingTime());
					deviceFields.put("inviteDuration", callLog.getInviteDuration());
					break;

				case Connected:
					Log.d(TAG, "Call CONNECTED with call Id = [" + call.getCallLog().getCallId() + "]");
					callLog.setClientConnectedTimeObj(Timestamp.now());
					deviceFields.put("clientConnectedTime", callLog.getClientConnectedTime());
					deviceFields.put("ringingDuration", callLog.getRingingDuration());
					break;

				// End and Released both write end fields, so the values from Released replace
				// those from End. The poorConnectionArray collected by onCallStatsUpdated is sent
				// here.
				case End:
				case Released:
					Log.d(TAG, "Call END with call Id = [" + call.getCallLog().getCallId() + ", " + call.getCallLog().getErrorInfo().getReason().name() + ", " + call.getCallLog().getErrorInfo().getPhrase() + ", " + call.getCallLog().getErrorInfo().getProtocol() + ", " + call.getCallLog().getErrorInfo().getWarnings() + "]");

					callLog.setClientEndTimeObj(Timestamp.now());
					callLog.setCallEndReasonObj(call.getCallLog().getErrorInfo());
					callLog.updateVoipCallLog(call.getCallLog().getErrorInfo().getReason(), call);

					deviceFields.put("clientEndTime", callLog.getClientEndTime());
					deviceFields.put("callEndReason", callLog.getCallEndReason());
					deviceFields.put("connectedDuration", callLog.getConnectedDuration());
					deviceFields.put("ringingDuration", callLog.getRingingDuration());
					deviceFields.put("callEndParams", callLog.getCallEndParams());
					deviceFields.put("poorConnectionArray", callLog.getPoorConnectionArray());
					break;

				default:
					return;
			}
			// deviceFields always holds callState from here on, so the device record is written on every
			// handled state.
			callLog.setCallState(state.name());
			deviceFields.put("callState", callLog.getCallState());
			// At most two writes: the device document, which always has callState at this point,
			// and the call document, which only OutgoingProgress fills.
			List<FirebaseTransaction> transactions = new ArrayList<>();
			if (!deviceFields.isEmpty()) {
				FirebaseTransaction firebaseTransaction = new FirebaseTransaction(buildPath(callCollection, callLog.getUserId(), "calls", callLog.getCallId(), "devices", callLog.getDeviceId()), deviceFields, FirebaseTransaction.FirebaseTransactionType.UPDATE);
				if (state == Call.State.OutgoingProgress) {
					firebaseTransaction.setType(FirebaseTransaction.FirebaseTransactionType.SET);
				}
				transactions.add(firebaseTransaction);
			}
			if (!callFields.isEmpty()){
				FirebaseTransaction firebaseTransaction = new FirebaseTransaction(buildPath(callCollection, callLog.getUserId(), "calls", callLog.getCallId()), callFields, FirebaseTransaction.FirebaseTransactionType.UPDATE);
				if (state == Call.State.OutgoingProgress) {
					firebaseTransaction.setType(FirebaseTransaction.FirebaseTransactionType.SET);
				}
				transactions.add(firebaseTransaction);
			}
			doTransaction(transactions.toArray(new FirebaseTransaction[transactions.size()]));
			// Only Released drops the call log and clears currentCallId; End keeps them for the
			// Released that follows.
			if (state == Call.State.Released) {
				Log.d(TAG, "Call Released object dump: CallLog= [ " + callLog + " ]");
				FirebaseCallLogRegistry.removeCallLog(getCurrentCallId());
				currentCallId = null;
			}
		}catch(Exception e){
		e.printStackTrace();
	}
	}

	/**
	 * Refreshes codec details on the active call's VoIP log from the audio payload in use. If
	 * quality is judged poor, it adds a text entry to poorConnectionArray. Nothing is written to
	 * Firestore here; onCallStateChanged sends the array at End or Released.
	 */
	public void onCallStatsUpdated(Call call, CallStats callStats) {
		Log.d(TAG, "onCallStatsUpdated() called with: call = [" + call.getCallLog().getCallId() + "], stats = [" + callStats.toString() + "]");
		try {
			FirebaseCallLog2 callLog = FirebaseCallLogRegistry.getCallLog(getCurrentCallId());
			if (callLog != null) {
				VoipCallLog log = callLog.getVoipCallLog();
				PayloadType payloadType = call.getCurrentParams().getUsedAudioPayloadType();
				if(payloadType != null) {
					log.setBitRate(String.valueOf(payloadType.getNormalBitrate()));
					// The clock rate is kept in kHz by integer division, for example 48000 becomes
					// "48" and 8000 becomes "8".
					log.setClockRate(String.valueOf(payloadType.getClockRate() / 1000));
					log.setCodecUsed(payloadType.getMimeType());
				}
				if(ReachMeCommonUtils.isCallQualityPoor(call, callStats)) {
					// Each entry records the time, jitter buffer size, current quality, local loss
					// rate and sender loss rate.
					callLog.getPoorConnectionArray().add(Timestamp.now() + " JBS: " + callStats.getJitterBufferSizeMs() + " CQ: " + call.getCurrentQuality() + " LLR: " + callStats.getLocalLossRate() + " SLR: " + callStats.getSenderLossRate());
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Nothing is written when the raw call id is null. Empty data still calls doTransaction with
	 * no entries. The sub-user id serves as the device id in the path.
	 */
	public void onCallLogsUpdate(VoipCallLog log, HashMap<String, Object> data) {
		Log.d(TAG, "onCallLogsUpdate() called with: log = [" + log.getRawCallId() + "], updateMap = [" + data + "]");
		try {
			if (log.getRawCallId() != null) {
				List<FirebaseTransaction> transactions = new ArrayList<>();
				if (!data.isEmpty()) {
					// The user segment comes from AppConfig.getUserIdAlt rather than from a call
					// log, so this works without an active FirebaseCallLog2.
					FirebaseTransaction firebaseTransaction = new FirebaseTransaction(buildPath(callCollection, AppConfig.getUserIdAlt(), "calls", log.getRawCallId(), "devices", String.valueOf(Engine.getInstance().getConfigurationReader().getSubUserId())), data, FirebaseTransaction.FirebaseTransactionType.UPDATE);
					transactions.add(firebaseTransaction);
				}

				doTransaction(transactions.toArray(new FirebaseTransaction[transactions.size()]));
			}

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Only the exact string "1" counts as the first iteration; null or any other text returns
	 * false.
	 */
	private boolean isFirstIteration(String iteration) {
		return iteration != null && iteration.equals("1");
	}


	/**
	 * One Firestore write for doTransaction: the document path, the field map and whether to SET
	 * or UPDATE. Path and data may start as null and be filled in later through the setters.
	 */
	public static class FirebaseTransaction {
		public String path;
		public Map<String, Object> data;
		public FirebaseTransactionType type;

		public FirebaseTransactionType getType() {
			return type;
		}

		public FirebaseTransaction(String path, Map<String, Object> data, FirebaseTransactionType type) {
			this.path = path;
			this.data = data;
			this.type = type;
		}

		/**
		 * SET writes the whole map, creating or replacing the document. UPDATE changes only the
		 * listed fields and fails when the document is missing.
		 */
		public enum FirebaseTransactionType {
			SET,
			UPDATE
		}

		/**
		 * The data map is left out, so logs show only the path and the action.
		 */
		public String toString(){
			return "FirebaseTransaction{" +
					"path='" + path + '\'' +
					", action=" + type +
					'}';
		}

		public void setType(FirebaseTransactionType type) {
			this.type = type;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public void setData(Map<String, Object> data) {
			this.data = data;
		}
	}

	/**
	 * Joins segments with "/" and keeps a trailing slash, for example ("a","b") gives "a/b/". A
	 * null segment is appended as the text "null".
	 */
	public static String buildPath(String... paths){
		StringBuilder path = new StringBuilder();
		for(String segment : paths){
			path.append(segment + "/");
		}
		return path.toString();
	}
}
