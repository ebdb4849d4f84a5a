/*
 * Queues network requests, turns each request bean into JSON, sends it to the configured server
 * through a one-at-a-time message loop, and maps the reply to a typed response bean that is passed
 * to the engine through notifyResult. addEvent appends each request to eventQueue and posts it to
 * the base loop only when no other request is pending. handleEvent then runs on the loop and picks
 * either a plain Volley post or a multipart upload. The async callbacks end in handleResult, which
 * calls manageEvent to drop the finished head entry and post the next one, and then calls
 * parseNetResponse and jsonToBean to build the ServerResult. eventQueue and pendingEvent are
 * shared between callers and callbacks, and every change to them happens while holding the lock on
 * eventQueue. httpGet, httpPost and fetchAppVersion are separate synchronous helpers that use
 * HttpURLConnection directly with their own holder codes.
 */
package com.welravo.instavoice.async;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.ServerResult;
import com.welravo.instavoice.beans.ImageSenderBean;
import com.welravo.instavoice.beans.ImageSenderJsonBean;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.constants.HttpConstants;
import com.welravo.instavoice.constants.ResultHolder;
import com.welravo.instavoice.reqbean.RequestBean;
import com.welravo.instavoice.respbeans.BundleStatusResp;
import com.welravo.instavoice.respbeans.CallFrwdStatusResp;
import com.welravo.instavoice.respbeans.CelebrityListResponse;
import com.welravo.instavoice.respbeans.CreateGroupResponse;
import com.welravo.instavoice.respbeans.DebitInfoResp;
import com.welravo.instavoice.respbeans.DeleteMsgResponse;
import com.welravo.instavoice.respbeans.DisconnectResponse;
import com.welravo.instavoice.respbeans.EnquirePhonesResponse;
import com.welravo.instavoice.respbeans.FavouriteRespBean;
import com.welravo.instavoice.respbeans.FetchBlockedUserRespBean;
import com.welravo.instavoice.respbeans.FetchBundleListResp;
import com.welravo.instavoice.respbeans.FetchCallRatesRespBean;
import com.welravo.instavoice.respbeans.FetchContactsResponse;
import com.welravo.instavoice.respbeans.FetchFollowingResponse;
import com.welravo.instavoice.respbeans.FetchIvUserVobolosResponse;
import com.welravo.instavoice.respbeans.FetchMsgActivityResp;
import com.welravo.instavoice.respbeans.FetchMsgsResponse;
import com.welravo.instavoice.respbeans.FetchPurchaseProductsRespBean;
import com.welravo.instavoice.respbeans.FetchStatesResp;
import com.welravo.instavoice.respbeans.FetchSystemInfoResponse;
import com.welravo.instavoice.respbeans.FetchUserContactsResponse;
import com.welravo.instavoice.respbeans.FetchUserSettingResponse;
import com.welravo.instavoice.respbeans.FetchVobolosResponse;
import com.welravo.instavoice.respbeans.FollowUnfollowResponse;
import com.welravo.instavoice.respbeans.ForwardMsgResponse;
import com.welravo.instavoice.respbeans.GeneratePwdResponse;
import com.welravo.instavoice.respbeans.GenerateVeriCodeResponse;
import com.welravo.instavoice.respbeans.GetProfileInfoResponse;
import com.welravo.instavoice.respbeans.ImportContactResponse;
import com.welravo.instavoice.respbeans.InitPurchaseRespBean;
import com.welravo.instavoice.respbeans.ListCarrierResp;
import com.welravo.instavoice.respbeans.ListCountriesResponse;
import com.welravo.instavoice.respbeans.LockVirtualNumbRespBean;
import com.welravo.instavoice.respbeans.ManageUserContactsResponse;
import com.welravo.instavoice.respbeans.MinEnquireRes;
import com.welravo.instavoice.respbeans.NewSignInResponse;
import com.welravo.instavoice.respbeans.OttActScheduleBundleResp;
import com.welravo.instavoice.respbeans.PostOnWallResponse;
import com.welravo.instavoice.respbeans.PurchaseCreditsRespBean;
import com.welravo.instavoice.respbeans.PurchaseHistoryRespBean;
import com.welravo.instavoice.respbeans.PurchasedBundlesResp;
import com.welravo.instavoice.respbeans.RMCallSummRespBean;
import com.welravo.instavoice.respbeans.RateTransRespBean;
import com.welravo.instavoice.respbeans.ReadMsgsResponse;
import com.welravo.instavoice.respbeans.RegisterUserResponse;
import com.welravo.instavoice.respbeans.ResponseBean;
import com.welravo.instavoice.respbeans.SendMessageResponse;
import com.welravo.instavoice.respbeans.SetDeviceInfoResponse;
import com.welravo.instavoice.respbeans.SignInResponse;
import com.welravo.instavoice.respbeans.SignOutResponse;
import com.welravo.instavoice.respbeans.TestCallServiceRespBean;
import com.welravo.instavoice.respbeans.TranscribeMsgRespBean;
import com.welravo.instavoice.respbeans.UpdateContactRespBean;
import com.welravo.instavoice.respbeans.UpdateGroupResponse;
import com.welravo.instavoice.respbeans.UpdateProfileResponse;
import com.welravo.instavoice.respbeans.UpdateUserSettingsResp;
import com.welravo.instavoice.respbeans.UploadPicResponse;
import com.welravo.instavoice.respbeans.ValidateCouponRespBean;
import com.welravo.instavoice.respbeans.VerifyPwdResponse;
import com.welravo.instavoice.respbeans.VerifyUserResponse;
import com.welravo.instavoice.respbeans.VirtualNumberSubsResp;
import com.welravo.instavoice.respbeans.VirtualNumbersListResp;
import com.welravo.instavoice.respbeans.VnSubsValidateResp;
import com.welravo.instavoice.respbeans.VoiceMailSettingResp;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.DrawableUtils;
import com.welravo.instavoice.utility.FileNameUtil;
import com.welravo.instavoice.utility.PushNotificationHandler;

import app.audio.AudioConverter;
import app.logging.FileLogger;
import app.logging.MessageLoop;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Base controller that queues network events, sends them to the server and hands the parsed results to the engine.
 * </p>
 *
 * @see MessageLoop
 */
public abstract class NetworkController extends MessageLoop {

    /**
     * Tag applied to the logger in init; the other methods set the literal "NetworkController" tag
     * instead of reading this field.
     */
    protected String logTag = "NetworkController";
    /**
     * FIFO of every accepted request. Index 0 is the request in flight, or the next one to run.
     * addEvent, handleEvent, manageEvent and clearQueue each read or change it only while
     * synchronized on the list itself.
     */
    protected ArrayList<QueuedEvent> eventQueue = new ArrayList<QueuedEvent>();
    /**
     * The entry that has been posted to the base message loop and has not finished yet, or null
     * when there is none. addEvent and manageEvent post a new event only while this is null, which
     * keeps at most one queued request in the loop at a time.
     */
    protected QueuedEvent pendingEvent = null;
    /**
     * <p>Jackson Object Mapper class.</p>
     */
    ObjectMapper mapper = new ObjectMapper();

    /**
     * This abstract method is used to showing the progress message
     *
     * @param messageId message text to show, or null to hide it
     */
    public abstract void showMessage(String messageId);

    /**
     * Runs on the message loop for each posted event. It validates the event, checks connectivity,
     * serialises the request bean and hands it to the Volley post or multipart path; the reply
     * arrives later in a callback that calls handleResult. Every failure here reports through
     * engine.notifyResult with category 2 and a negative responseCode.
     */
    @Override
    public boolean handleEvent(int event, int arg1, Object obj) {
        FileLogger log = WelravoApp.getAppCore();
        log.setTag("NetworkController");

        Engine engine = Engine.getInstance();

        if (Engine.DEBUG) {
            log.debug("NetworkController handleEvent() : Entry");
        }

        ServiceRequest serviceRequest = null;
        if (obj != null) {
            serviceRequest = (ServiceRequest) obj;
        }

        boolean makeCall = false;

        try {
            // Event codes from 0 to 188 pass this check, while addEvent accepts only up to 187; a
            // null obj is rejected too. Example: event 189 is answered with responseCode -10003
            // and the queue is not touched.
            if (event < 0
                    || event > 188 || obj == null) {

                if (Engine.DEBUG) {
                    log.error("handleEvent() : incorrect parameter");
                }

                // This early failure carries no request bean or tag, because the request may be
                // missing.
                ServerResult result = new ServerResult();
                result.responseCode = -10003;
                Engine.getInstance().notifyResult(2, event, result);

                return false;
            }
            // This method is used to check network before any event.
            if (!Common.isDeviceOnline(WelravoApp.getAppContext())) {
                if (Engine.DEBUG) {
                    log.error("handleEvent() : network not available");
                }

                // Going offline drops every queued request, not just this one, and resets
                // pendingEvent so that a later addEvent can post straight to the loop. Only the
                // current event gets a -10006 result.
                synchronized (eventQueue) {
                    eventQueue.clear();
                    pendingEvent = null;

                }
                ServerResult result = new ServerResult();
                result.responseCode = -10006;
                // The request bean is attached so the engine can tell which call failed.
                result.requestBean = serviceRequest.requestBean;
                engine.notifyResult(2, event, result);
                return false;
            }

            // A missing request bean still has to release the queue head, so manageEvent runs with
            // a null response to remove it and post the next event before the failure is reported.
            if (serviceRequest.requestBean == null) {
                if (Engine.DEBUG) {
                    log.error("handleEvent() : req bean object is null for event type : " + event);
                }
                // removes the event from the network queue
                manageEvent(null, event, obj);
                ServerResult result = new ServerResult();
                result.responseCode = -10003;
                engine.notifyResult(2,
                        event, result);
                return false;
            }
            if (Engine.DEBUG) {
                log.debug("NetworkController handleEvent() : bean to json");
            }
            // The JSON is built once here and reused by the sender and, for event 165, by
            // handleCommandResponse inside the callbacks.
            String json = beanToJson(serviceRequest.requestBean);
            ResultHolder httpResponse = null;

            // requestType selects the transport. Type 1 always posts the JSON through Volley. Type
            // 2 posts the JSON when there is no file and either delete field is
            // Common.samsungDeviceCache, or uploads the file as type 4 otherwise. Type 3 uploads
            // only when filePath is set.
            if (serviceRequest.requestType == 1) {
                // This method is used to handle send request for http connection.
                httpResponse = new ResultHolder();
                long startTime = System.currentTimeMillis();
                if (Engine.DEBUG) {
                    log.info("handleEvent() : httpPost request for event type" + event + "at time" + startTime);
                }
                sendVolleyRequest(engine, httpResponse, serviceRequest, obj, event, log, json);
                if (Engine.DEBUG) {
                    log.info("handleEvent() : httpPost response get for event type : " + event + " after time : " +
                            (System.currentTimeMillis() - startTime));
                }
                // makeCall marks that a callback will deliver the result. When it stays false (an
                // unknown requestType, or a type 2 or 3 request that matched no branch),
                // handleResult runs now with a null holder. That reports -10007 without calling
                // manageEvent, so the head entry is left in the queue.
                makeCall = true;
            } else if (serviceRequest.requestType == 2) {
                if (TextUtils.isEmpty(serviceRequest.filePath)) {
                    // The comparison uses == rather than equals, so it matches only the identical
                    // object.
                    if (serviceRequest.deleteGroup == Common.samsungDeviceCache || serviceRequest.deleteName == Common.samsungDeviceCache) {
                        httpResponse = new ResultHolder();
                        sendVolleyRequest(engine, httpResponse, serviceRequest, obj, event, log, json);
                        makeCall = true;
                    }
                } else {
                    httpResponse = new ResultHolder();
                    // Type 4 makes sendMultipartRequest treat filePath as a single file.
                    sendMultipartRequest(engine, httpResponse, serviceRequest, obj, event, log, 4, json);
                    makeCall = true;
                }
            } else if (serviceRequest.requestType == 3
                    && !TextUtils.isEmpty(serviceRequest.filePath)) {
                httpResponse = new ResultHolder();
                // Type 3 expands filePath into a list of images plus an optional audio file.
                sendMultipartRequest(engine, httpResponse, serviceRequest, obj, event, log, 3, json);
                makeCall = true;
            }
            if (!makeCall) {
                handleResult(httpResponse, event, obj, serviceRequest, engine, log);
            }
        } catch (Throwable e) {
            // Any throwable after validation, including one thrown by the senders, releases the
            // queue head and reports -10007 with the request's bean and tag.
            manageEvent(null, event, obj);
            if (Engine.DEBUG) {
                log.error("NetworkController : handleEvent() : " + e);
            }
            ServerResult result = new ServerResult();
            result.responseCode = -10007;
            result.requestBean = serviceRequest.requestBean;
            result.requestTag = serviceRequest.requestTag;
            engine.notifyResult(2, event, result);
        }
        // true means the event was dispatched, or failed after dispatch and was reported; the
        // early exits above return false.
        return true;
    }

    /**
     * Calling this again after success returns true at once. initialized is set only after
     * initLoop succeeds, so a failed init leaves it false and can be retried.
     */
    protected boolean init(Context context) {
        FileLogger log = WelravoApp.getAppCore();

        if (initialized == true) {
            if (Engine.DEBUG) {
                log.error("init() : network already initialized");
            }
            return initialized;
        }
        // Makes the shared mapper ignore unknown JSON properties, so jsonToBean does not fail when
        // a reply has fields the response class lacks. It is applied before the engine check, so
        // even a failed init leaves the mapper lenient.
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        log.setTag(logTag);

        if (Engine.getInstance() == null) {
            if (Engine.DEBUG) {
                log.error("init() : Engine Object is null");
            }

            return initialized;
        }
        // The loop is set up with 188, the same bound that handleEvent uses for event codes.
        if (!super.initLoop(log,
                188)) {
            if (Engine.DEBUG) {
                log.error("init() : msgloop initialization fail");
            }
            return initialized;
        }
        initialized = true;
        if (Engine.DEBUG) {
            log.info("init() :network initialized successfully");
        }

        return initialized;
    }

    /**
     * Only events listed in PushNotificationHandler.eventCodeMap show progress. true shows the
     * mapped text, and false hides it by passing null to showMessage. Other events never call
     * showMessage.
     */
    public void showEventMessage(int eventType, boolean mShowMessage) {
        if (PushNotificationHandler.eventCodeMap.containsKey(eventType)) {
            if (mShowMessage) {

                showMessage("" + PushNotificationHandler.eventCodeMap.get(eventType).toString());
            } else {

                showMessage(null);
            }
        }

    }

    /**
     * Entry point for callers. It returns 101 on acceptance, -10003 for bad input, -10006 when
     * offline (also sent to the engine) and -10002 on an exception. Example: while one request is
     * in flight, a second call stores addedInMsgQueue=false and returns 101, and manageEvent posts
     * it after the first completes.
     */
    public int addEvent(int event, Object obj) {
        FileLogger log = WelravoApp.getAppCore();

        try {
            if (event < 0
                    || event >= 188 || obj == null) {
                if (Engine.DEBUG) {
                    log.error("addEvent() : invalid input parameters");
                }
                return -10003;
            }

            // Checking the network availability
            if (!Common.isDeviceOnline(WelravoApp.getAppContext())) {
                if (Engine.DEBUG) {
                    log.debug("addEvent() : network not available");
                }
                // Unlike the offline branch in handleEvent, this one leaves already queued
                // requests alone.
                ServerResult result = new ServerResult();
                result.responseCode = -10006;
                Engine.getInstance().notifyResult(2, event, result);
                return -10006;
            }

            synchronized (eventQueue) {

                //Wrapping it in a custom class
                QueuedEvent netEvent = new QueuedEvent();
                netEvent.eventType = event;
                netEvent.data = obj;
                // Added this event in the base message loop event queue
                if (pendingEvent == null) {
                    // If postEvent fails, the entry is still queued with addedInMsgQueue false and
                    // pendingEvent stays null. It runs only when a later manageEvent call finds it
                    // at the head with nothing pending.
                    if (super.postEvent(event, 0, obj)) {
                        if (Engine.DEBUG) {
                            log.info("addEvent : event added in msg event queue");
                        }
                        netEvent.addedInMsgQueue = true;
                        pendingEvent = netEvent;

                    } else {
                        if (Engine.DEBUG) {
                            log.error("addEvent : event could not added in msg loop event queue");
                        }

                    }
                } else {
                    // The entry waits in eventQueue only; manageEvent posts it once the pending
                    // request finishes.
                    netEvent.addedInMsgQueue = false;
                    if (Engine.DEBUG) {
                        log.info("addEvent : net event is not null");
                    }
                }
                // Adding this event in the network queue
                eventQueue.add(netEvent);
            }
        } catch (Exception e) {
            if (Engine.DEBUG) {
                log.error("NetworkController : addEvent() : " + e);
            }
            return -10002;

        }

        return 101;
    }

    /**
     * Shows the progress text, then posts the JSON to the configured server URL. Both callbacks
     * fill the same ResultHolder and finish through handleResult, so whichever one fires is what
     * advances the queue for this request.
     */
    private void sendVolleyRequest(final Engine engine, final ResultHolder result, final ServiceRequest serviceRequest, final Object obj,
                                   final int event, final FileLogger log, final String json) {

        showEventMessage(event, true);
        log.debug("url : -------" + ConfigurationReader.getIvServerUrl());
        Common.postData(WelravoApp.getAppContext(), 1, ConfigurationReader.getIvServerUrl(), json, new Response.Listener<String>() {

            /**
             * Called when a response is received.
             *
             * @param response string object
             */
            @Override
            public void onResponse(String response) {
                // code 1 marks success, which makes parseNetResponse parse message with
                // jsonToBean.
                result.message = response;
                result.code = 1;
                // Event 5 leaves its progress message showing after a reply; the error callback
                // below makes the same exception.
                if (5 != event) {
                    showEventMessage(event, false);
                }
                // handleCommandResponse acts only when code is not 1, so after a success it does
                // nothing; it is called here for symmetry with the error path.
                if (event == 165) {
                    handleCommandResponse(result, event, json);
                }

                // handleResult removes this request from the queue head and posts the next one
                // before the engine sees the result.
                handleResult(result, event, obj, serviceRequest, engine, log);
            }
        }, new Response.ErrorListener() {
            /**
             * Callback method that an error has been occurred with the
             * provided error code and optional user-readable message.
             *
             * @param error VolleyError object
             */
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only code is set here; parseNetResponse derives the engine's responseCode from
                // it without parsing a body.
                result.code = Common.getErrorCode(error);

                if (5 != event) {
                    showEventMessage(event, false);
                }
                if (event == 165) {
                    handleCommandResponse(result, event, json);
                }
                handleResult(result, event, obj, serviceRequest, engine, log);
            }
        });


    }

    /**
     * Builds the list of file paths to upload, then sends them together with the JSON through
     * Common.uploadFiles. The callbacks mirror sendVolleyRequest, but a success also deletes
     * uploaded .iv files. type 3 is the image path; any other type is the single-file path.
     */
    private void sendMultipartRequest(final Engine engine, final ResultHolder result, final ServiceRequest serviceRequest, final Object obj,
                                      final int event, final FileLogger log, final int type, final String json) {
        final String inputPath = serviceRequest.filePath;
        // Defaults to one slot, which each branch below fills or replaces.
        String images[] = new String[1];

        // A filePath that is not an image is read as an ImageSenderJsonBean manifest. Each listed
        // image lives under Common.getMediaDir(), and a .wav audio path is appended last. Example:
        // two images x and y plus audio a.wav give the array [media/x, media/y, a.wav].
        if (type == 3) {
            if (!Common.isImageFile(inputPath)) {
                ImageSenderJsonBean jsonBean = Engine.getInstance().getPresence().loadImageSenderJson(inputPath);
                String audioPath = jsonBean.getAudioPath();
                ArrayList<ImageSenderBean> imageSenderBeans = jsonBean.getImageSenderBean();
                int total = 0;
                if (imageSenderBeans != null) {
                    total = imageSenderBeans.size();
                }
                if (!TextUtils.isEmpty(audioPath)) {
                    total = total + 1;
                }
                // The size counts any non-empty audio path, but only a .wav one is stored below,
                // so other audio leaves the last slot null; the success callback skips empty names
                // when deleting.
                images = new String[total];
                int index = 0;
                if (imageSenderBeans != null) {
                    for (ImageSenderBean bean : imageSenderBeans) {
                        images[index] = Common.getMediaDir() + "/" + bean.localPath;
                        if (Engine.DEBUG) {
                            log.debug("httpMultiPartPostImage() : file path : " + images[index]);
                        }
                        index++;
                    }
                }
                if (!TextUtils.isEmpty(audioPath) && audioPath.endsWith(".wav")) {
                    images[index] = audioPath;
                }

            } else {
                // An image filePath is uploaded as it is.
                images[0] = inputPath;

            }
        } else {
            // For type 4, a .wav input is swapped for the path from FileNameUtil.getConvertedPath
            // before upload; other files go up unchanged.
            if (inputPath.endsWith(".wav")) {
                String target = FileNameUtil.getConvertedPath(inputPath);
                AudioConverter converter = null;
                converter.convert(inputPath, target);
                images[0] = target;
            } else {
                images[0] = inputPath;
            }
        }

        // A final copy, so the anonymous callbacks can read the list after images goes out of
        // scope.
        final String refImages[] = images;
        boolean audioUploadEvent = false;
        // Only event 140 sets the audioUploadEvent flag passed to Common.uploadFiles.
        if (event == 140) {
            audioUploadEvent = true;
        }
        Common.uploadFiles(WelravoApp.getAppContext(), 1, ConfigurationReader.getIvServerUrl(), json, audioUploadEvent, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {

                // The body is decoded with the platform default charset, unlike readStream, which
                // uses HttpConstants.charset.
                String jsonString = new String(response.data);
                result.message = jsonString;
                result.code = 1;
                // Except for events 9, 25, 124 and 125, uploaded files whose names end in .iv are
                // deleted after a successful reply. The error callback keeps them, and non-.iv
                // files are never removed here.
                if (event != 9 && event != 25
                        && event != 125 && event != 124) {
                    for (String name : refImages) {
                        if(!TextUtils.isEmpty(name) && name.endsWith(".iv")) {
                            Common.deleteFile(name);
                        }
                    }
                }
                if (event == 165) {
                    handleCommandResponse(result, event, json);
                }
                // The progress message is not hidden on this path, unlike in sendVolleyRequest.
                handleResult(result, event, obj, serviceRequest, engine, log);
            }


        }, new Response.ErrorListener() {
            /**
             * Callback method that an error has been occurred with the
             * provided error code and optional user-readable message.
             *
             * @param error VolleyError object
             */
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path neither hides a progress message nor deletes any files.
                result.code = Common.getErrorCode(error);
                if (event == 165) {
                    handleCommandResponse(result, event, json);
                }
                handleResult(result, event, obj, serviceRequest, engine, log);
            }
        }, refImages);
    }

    /**
     * This method is used to perform get request instead of post.
     * @param fetchUrl server url
     * @return ResultHolder object which contain the result as well as the server response for the given request event.
     */
    public ResultHolder httpGet(final String fetchUrl) {
        FileLogger log = WelravoApp.getAppCore();

        if (TextUtils.isEmpty(fetchUrl)) {
            if (Engine.DEBUG) {
                log.error("httpGet() : req url null");
            }
            // An empty or null URL returns null rather than a holder, so callers must null-check.
            return null;
        }
        // At most two attempts. Only an IOException outside the subclasses caught first, and
        // OutOfMemoryError, fall through to reTry++; every other outcome returns at once. Example:
        // an IOException followed by a 200 gives code 1 on the second pass, while two IOExceptions
        // return code -1003.
        int reTry = 0;
        ResultHolder resultHolder = null;
        InputStreamReader reader = null;
        BufferedReader inputStreamReader = null;

        while (reTry < 2) {
            HttpURLConnection urlConnection = null;
            try {
                resultHolder = new ResultHolder();
                // DownloadUtil.openConnection4 opens the connection with the given method, here
                // GET.
                urlConnection = DownloadUtil.openConnection4(fetchUrl, "GET");
                int responseCode = urlConnection.getResponseCode();
                if (Engine.DEBUG) {
                    log.debug("httpGet : response code : " + responseCode + " url: " + fetchUrl);
                }
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader bufferedReader = inputStreamReader = new BufferedReader(
                            new InputStreamReader(urlConnection.getInputStream()));
                    // Lines are joined without separators, so newlines in the body are lost.
                    StringBuilder sb = new StringBuilder(16 * 1024);
                    String temp;
                    while ((temp = bufferedReader.readLine()) != null) {
                        sb.append(temp);
                    }
                    resultHolder.code = 1;
                    resultHolder.message = sb.toString();
                    return resultHolder;
                } else {

                    // A 404 status gives -1004, the same code as FileNotFoundException below,
                    // which parseNetResponse turns into -10009.
                    if (responseCode == 404) {
                        if (Engine.DEBUG) {
                            log.error("downloadFile : status code  is not ok" + responseCode + " url " + fetchUrl);
                        }
                        resultHolder.code = -1004;
                        return resultHolder;
                    }
                    // responseCode cannot be 200 at this point, so every status other than 200 and
                    // 404 yields -1003.
                    if (responseCode != 200) {
                        resultHolder.code = -1003;
                    }
                    return resultHolder;
                }
            } catch (FileNotFoundException | MalformedURLException fileNotFoundException) {
                if (Engine.DEBUG) {
                    log.error("httpGet : FileNotFoundException " + fileNotFoundException.getMessage());
                    fileNotFoundException.printStackTrace();
                }
                // MalformedURLException maps to -1002 and FileNotFoundException to -1004, which
                // parseNetResponse turns into -10008 and -10009.
                resultHolder.code = (fileNotFoundException instanceof MalformedURLException) ? -1002 : -1004;
                return resultHolder;
            } catch (ProtocolException protocolException) {
                // Protocol errors are not retried.
                resultHolder.code = -1003;
                return resultHolder;
            } catch (SocketTimeoutException socketTimeoutException) {
                // A timeout is not retried either; -1001 becomes -10001 in parseNetResponse.
                resultHolder.code = -1001;
                log.warn("httpPost : ConnectTimeoutException" + socketTimeoutException);
                return resultHolder;

            } catch (IOException e) {
                // retried
                if (Engine.DEBUG) {
                    log.error("httpGet : IOException " + e.getMessage());
                    e.printStackTrace();
                }
                // The loop continues, and if the second attempt fails the same way, this -1003 is
                // what is returned.
                resultHolder.code = -1003;

            } catch (Exception e) {
                if (Engine.DEBUG) {
                    log.error("httpGet : Exception " + e.getMessage());
                    e.printStackTrace();
                }
                resultHolder.code = -1003;
                return resultHolder;
            } catch (OutOfMemoryError e) {
                // retried
                DrawableUtils.clearMemoryCache();
                log.warn("httpGet : OutOfMemoryError" + e);
                resultHolder.code = -1003;

            } finally {
                // Closing the BufferedReader also closes the stream under it. The connection is
                // dropped on every pass, so each retry opens a fresh one.
                closeBufferedReader(inputStreamReader);
                closeReader(reader);
                disconnectQuietly(urlConnection);
            }
            reTry++;
        }
        return resultHolder;
    }

    /**
     * Finishes a callback. It advances the queue, parses the reply into a ServerResult (or -10007
     * if there is none) and copies the request's context fields onto it, so the engine can match
     * the result to its caller. manageEvent runs before parsing, so the next request is already
     * posted even if parsing then fails.
     */
    private void handleResult(ResultHolder result, int event, Object obj, ServiceRequest serviceRequest, Engine engine, FileLogger log) {
        ServerResult networkResult = null;

        try {
            if (result != null) {
                // manageEvent matches the finished request by obj, which is the same
                // ServiceRequest that was queued.
                manageEvent(result, event, obj);
                networkResult = parseNetResponse(result, event);
            }

            // A null holder, or a null from parseNetResponse, becomes a generic -10007 failure.
            if (networkResult == null) {
                networkResult = new ServerResult();
                networkResult.responseCode = -10007;
            }


            log.debug("server response----- ");
            networkResult.requestBean = serviceRequest.requestBean;
            networkResult.requestTag = serviceRequest.requestTag;
            networkResult.contextData = serviceRequest.contextData;
            networkResult.targetData = serviceRequest.targetData;
            networkResult.extraData = serviceRequest.extraData;
            networkResult.auxData = serviceRequest.auxData;
            networkResult.callerData = serviceRequest.callerData;
            networkResult.optionData = serviceRequest.optionData;
            networkResult.baseBean = serviceRequest.payload;
            // fromGlobalEvent is passed through unchanged as isRetry.
            networkResult.isRetry = serviceRequest.fromGlobalEvent;
            engine.notifyResult(2, event, networkResult);

            if (Engine.DEBUG) {
                log.debug("NetworkController handleEvent() : EXIT");
            }
        } catch (Throwable e) {
            if (Engine.DEBUG) {
                log.error("NetworkController : handleEvent() : " + e);
            }
            ServerResult errorResult = new ServerResult();
            errorResult.responseCode = -10007;
            errorResult.requestBean = serviceRequest.requestBean;
            errorResult.requestTag = serviceRequest.requestTag;
            errorResult.isRetry = serviceRequest.fromGlobalEvent;
            engine.notifyResult(2, event, errorResult);
        }
    }

    /**
     * For a failed command (code not 1) while commandFallbackEnabled is set, reads action, mode,
     * enabled and phone_num from the request JSON, sets that number's state to 3 and shows a
     * voicemail notification. action is true only when the action text is "switch", ignoring case.
     * A missing mode gives null and a missing enabled gives false.
     */
    private void handleCommandResponse(ResultHolder response, int event, String json) {
        boolean action;
        if (Engine.getInstance().commandFallbackEnabled) {
            if (response.code != 1) {
                try {
                    // The request JSON, not the server reply, is parsed here, because a failed
                    // call may have no usable body.
                    JSONObject jsonObject = new JSONObject(json);
                    String commandOn;
                    if (jsonObject.has("action")) {
                        commandOn = jsonObject.getString("action");
                    } else {
                        commandOn = null;
                    }


                    if ("switch".equalsIgnoreCase(commandOn)) {
                        action = true;
                    } else {
                        action = false;
                    }

                    String callType = null;
                    if (jsonObject.has("mode")) {
                        callType = jsonObject.getString("mode");
                    }

                    boolean lockStatus = false;
                    if (jsonObject.has("enabled")) {
                        lockStatus = jsonObject.getBoolean("enabled");
                    }
                    // phone_num is required: getString throws JSONException when it is absent, the
                    // outer catch prints it, and no notification is shown.
                    Engine.getInstance().getConfigurationReader().setNumberState(jsonObject.getString("phone_num"), 3);
                    if (!Engine.getInstance().commandFallbackEnabled) {
                        if (26 == android.os.Build.VERSION.SDK_INT) {
                            return;
                        }
                        if (24 == android.os.Build.VERSION.SDK_INT) {
                            return;
                        }
                    }

                    try {
                        Common.showVoicemailNotification(WelravoApp.getAppContext(), jsonObject.getString("phone_num"), lockStatus, action, commandOn, callType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Synchronous form POST used by sendBeanRequest and sendJsonRequest. The JSON is URL-encoded
     * into a single "data" field, gzip replies are accepted, and up to two attempts are made. Only
     * generic exceptions are retried: protocol errors and timeouts return at once, and any status
     * other than 200 returns -1003.
     */
    private ResultHolder httpPost(String body, int event) {

        FileLogger log = WelravoApp.getAppCore();


        // An empty body, for example when beanToJson returned null, returns null before any
        // connection is made.
        if (TextUtils.isEmpty(body)) {
            if (Engine.DEBUG) {
                log.error("httpPostOld() : req json null or or null url");
            }
            return null;
        }
        int reTry = 0;
        ResultHolder resultHolder = null;
        InputStream is = null;
        while (reTry < 2) {
            HttpURLConnection uRLConnection = null;

            try {
                resultHolder = new ResultHolder();
                // The progress message is shown at the start of each attempt.
                showEventMessage(event, true);

                // Example: for the body {"a":1} the posted text is data=%7B%22a%22%3A1%7D.
                String data = URLEncoder.encode("data", HttpConstants.charset) + "=" + URLEncoder.encode(body, HttpConstants.charset);
                uRLConnection = DownloadUtil.openConnection4(ConfigurationReader.getIvServerUrl(), "POST");

                //Added Gzip option for encoding
                uRLConnection.setRequestProperty("Accept-Encoding", "gzip");

                //Setting encoded string
                OutputStreamWriter writer = new OutputStreamWriter(uRLConnection.getOutputStream(), HttpConstants.charset);
                writer.write(data);
                // Closing the writer flushes the form body before the reply is read.
                writer.close();

                //Reading server output response
                is = uRLConnection.getInputStream();

                if (200 != uRLConnection.getResponseCode()) {
                    if (Engine.DEBUG) {
                        log.error("httpPost : invalid status code HTTP:" + uRLConnection.getResponseCode() + " " + uRLConnection.getResponseMessage() + "\n");
                    }
                    resultHolder.code = -1003;
                    return resultHolder;
                }
                // readStream unzips the body when the server answered with gzip content encoding.
                resultHolder.message = readStream(is, uRLConnection.getContentEncoding());
                resultHolder.code = 1;
                // Event 5 keeps its progress message after success, matching the Volley path.
                if (event != 5) {
                    showEventMessage(event, false);
                }
                return resultHolder;

            } catch (ProtocolException e2) {
                resultHolder.code = -1003;
                return resultHolder;
            } catch (SocketTimeoutException socketTimeoutException) {
                resultHolder.code = -1001;
                log.warn("httpPost : ConnectTimeoutException" + socketTimeoutException);
                return resultHolder;

            } catch (Exception e2) {
                // retried
                resultHolder.code = -1003;
                log.warn("httpPost : Network Exception" + e2);

            } finally {
                // Runs after every attempt, whether the attempt returned or fell through to the
                // retry.
                closeStream(is);
                disconnectQuietly(uRLConnection);
                // After the second failed attempt for event 165 with fallback on, this runs the
                // same number-state and notification steps as handleCommandResponse, except that
                // action is always false and a missing action, mode or enabled field makes the
                // step stop quietly. A failure that returns on the first attempt, such as a
                // timeout, never gets here.
                if (Engine.getInstance().commandFallbackEnabled && reTry == 1 && resultHolder.code != 1 && event == 165) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        String commandOn = jsonObject.getString("action");
                        String callType = jsonObject.getString("mode");
                        boolean lockStatus = jsonObject.getBoolean("enabled");
                        Engine.getInstance().getConfigurationReader().setNumberState(jsonObject.getString("phone_num"), 3);
                        // API levels 24 and 26 only get the state change, with no notification.
                        if (26 != android.os.Build.VERSION.SDK_INT
                                && 24 != android.os.Build.VERSION.SDK_INT) {
                            Common.showVoicemailNotification(WelravoApp.getAppContext(), jsonObject.getString("phone_num"), lockStatus, false, commandOn, callType);
                        }
                    } catch (JSONException e2) {

                    }
                }
            }
            reTry++;
        }
        // Reached only after two fallen-through attempts, carrying the last attempt's code.
        return resultHolder;
    }

    /**
     * This method is used to fetch the app version published on the given page.
     * @param fetchUrl page url
     * @return ResultHolder object which contain the result as well as the server response for the given request event.
     */
    public ResultHolder fetchAppVersion(final String fetchUrl) {
        if (TextUtils.isEmpty(fetchUrl)) {

            if (Engine.DEBUG) {
                WelravoApp.getAppCore().error("httpGet() : req url null");
            }

            return null;
        }

        // Result codes: 1 when no update is needed, 0 with the version in message when
        // isUpdateRequired says so, 3 when the page reports the URL as missing, 4 when no version
        // marker is found, -1003 for a bad status or an error, and -1001 on a timeout. There is a
        // single attempt with 30-second connect and read timeouts.
        ResultHolder responseHolder = new ResultHolder();
        HttpURLConnection urlConnection = null;

        InputStream is = null;
        try {

            URL url = new URL(fetchUrl);
            urlConnection = (HttpURLConnection)
                    url.openConnection();

            urlConnection.setDoOutput(false);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);
            urlConnection.connect();
            if (200 != urlConnection.getResponseCode()) {
                  if (Engine.DEBUG) {
                        WelravoApp.getAppCore().error("httpgetNew : invalid status code HTTP:" + urlConnection.getResponseCode() + " " + urlConnection.getResponseMessage());
                                    }
                        responseHolder.code = -1003;
                    } else {
                        responseHolder.code = 1;

                        is = urlConnection.getInputStream();

                        // The second argument is only compared with "gzip" inside readStream, so
                        // the page is read as plain text unless that constant equals "gzip".
                        String responseString = readStream(is, HttpConstants.charset);
                        String version = null;
                        // The version is the text after the last marker, which is 28 characters
                        // long including its trailing space, cut at the first closing-div
                        // sequence. Example: a page ending in softwareVersion"> 2.3.1  </div>
                        // </div> yields "2.3.1".
                        if (responseString.contains("itemprop=\"softwareVersion\"> ")) {
                            version = responseString.substring(responseString.lastIndexOf("itemprop=\"softwareVersion\"> ") + 28);

                            String datas[] = version.split("  </div> </div>");
                            version = datas[0];
                        } else if (responseString.contains("We're sorry, the requested URL was not found on this server.")) {

                            // Code 3 is returned when the page text says the URL was not found,
                            // even though the HTTP status was 200.
                            responseHolder.code = 3;

                            return responseHolder;
                        }

                        // version is null only when neither marker was found.
                        if (version == null) {

                            responseHolder.code = 4;

                            return responseHolder;
                        }
                        if (Engine.getInstance().getConfigurationReader().isUpdateRequired(version)) {
                            responseHolder.message = version;
                            responseHolder.code = 0;

                            return responseHolder;
                        }
                        // The version was found and no update is required.
                        responseHolder.code = 1;
                    }
                } catch (ProtocolException protocolException) {
                    WelravoApp.getAppCore().warn("httpGEtNew : ClientProtocolException" + protocolException);
                    responseHolder.code = -1003;
                } catch (SocketTimeoutException socketTimeoutException) {

                    responseHolder.code = -1001;
                    WelravoApp.getAppCore().warn("httpGETNew : SocketTimeoutException : " + socketTimeoutException);

                } catch (Exception e) {


                    responseHolder.code = -1003;
                    WelravoApp.getAppCore().warn("httpGETNew : Network Exception" + e);

                } catch (Throwable throwable) {
                    // errors are not passed on, the holder is returned as it is
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            WelravoApp.getAppCore().warn("httpGETNew : SocketTimeoutException : " + e);
                        }
                    }
                    if(urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                return responseHolder;
            }

    /**
     * Serialises with a fresh mapper that omits null properties, so unset request fields are left
     * out of the JSON instead of being sent as null; the shared mapper is left untouched. Returns
     * null for a null bean or when Jackson fails.
     */
    public String beanToJson(RequestBean requestBean) {
        FileLogger log = WelravoApp.getAppCore();

        String json = null;
        if (requestBean == null) {
            if (Engine.DEBUG) {
                log.error("beanToJson : incorrect param");
            }
            return null;
        }
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(SerializationConfig.Feature.WRITE_NULL_PROPERTIES, false);

        try {
            if (Engine.DEBUG) {
                log.debug("Network : API Request Command : " + requestBean.getCmd());
            }

            // On any Jackson failure json stays null, and the callers pass that null on.
            json = mapper.writeValueAsString(requestBean);
        } catch (JsonGenerationException e) {
            log.warn("beanToJson : JsonGenerationException " + e);
        } catch (JsonMappingException e) {
            log.warn("beanToJson : JsonMappingException " + e);
        } catch (IOException e) {
            log.warn("beanToJson : IOException " + e);
        }
        if (Engine.DEBUG) {
            log.debug("beanToJSON() : Request JSON  :" + json);
        }
        if (Engine.DEBUG) {
            Log.d("tag", "beanToJSON() : Request JSON  :" + json);
        }
        return json;

    }

    private void disconnectQuietly(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();

        }

    }

    /**
     * This method is used to read server response
     *
     * @param stream
     * @param contentEncoding
     * @return String
     * @throws IOException
     */
    public String readStream(InputStream stream, String contentEncoding) throws IOException {
        BufferedReader reader = null;
        StringBuilder content = new StringBuilder(16 * 1024);

        // Only an exact "gzip" value triggers decompression; null or any other value reads the
        // stream as text in HttpConstants.charset.
        if ("gzip".equals(contentEncoding)) {

            reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(stream), HttpConstants.charset), 16 * 1024);
        } else {


            reader = new BufferedReader(new InputStreamReader(stream, HttpConstants.charset), 16 * 1024);
        }
        String line;
        try {
            // Lines are appended without newline characters, matching httpGet.
            line = reader.readLine();
            while (line != null) {
                content.append(line);
                line = reader.readLine();
            }
        } catch (OutOfMemoryError e) {

            // On OutOfMemoryError the text read so far is kept and returned after drawable memory
            // is released.
            DrawableUtils.releaseMemory();
            if (Engine.DEBUG) {
                WelravoApp.getAppCore().error("readIt() : out of memory  : " + e);
            }
            content.trimToSize();
        } finally {
            // Closing the reader also closes the stream that was passed in.
            reader.close();
        }
        return content.toString();
    }

    /**
     * This method is used to close the driver resource.
     *
     * @param driver InputStreamReader object
     */
    private void closeReader(InputStreamReader driver) {
        try {
            if (driver != null) {
                driver.close();
            }
        } catch (IOException io) {
            if (Engine.DEBUG) {
                WelravoApp.getAppCore().error("closeInputStream() : exception "
                        + "while closing input stream : " + io);
            }
            io.printStackTrace();
        }

    }

    /**
     * This method is used to close InputStream resource.
     *
     * @param driver InputStream object
     */
    private void closeStream(InputStream driver) {
        try {
            if (driver != null) {
                driver.close();
            }
        } catch (IOException io) {
            if (Engine.DEBUG) {
                WelravoApp.getAppCore().error("closeInputStream() : exception "
                        + "while closing input stream : " + io);
            }
            io.printStackTrace();
        }

    }

    /**
     * This method is used to close BufferedReader resource.
     *
     * @param driver BufferedReader object
     */
    private void closeBufferedReader(BufferedReader driver) {
        try {
            if (driver != null) {
                driver.close();

            }
        } catch (IOException io) {
            io.printStackTrace();
        }

    }

    /**
     * Called once per finished or rejected request to release the queue head and post the next
     * one. The head is removed only when it is the same request (equals on data) and was posted to
     * the loop; otherwise it stays. Then, if Common.enabled is set and nothing is pending, the new
     * head is posted. Example: for the queue [A posted, B waiting], manageEvent(A) removes A,
     * posts B and makes B pendingEvent.
     */
    protected void manageEvent(ResultHolder response, int event, Object obj) {
        FileLogger log = WelravoApp.getAppCore();
        log.setTag("NetworkController");

        // A null obj returns before taking the lock, so the queue is not advanced.
        if (obj == null) {
            if (Engine.DEBUG) {
                log.error("manageEvent() : object is null");
            }
            return;
        }

        if (Engine.DEBUG) {
            log.debug("manageEvent() : Response : for event type : " + event + "response : " + response);
        }

        synchronized (eventQueue) {
            if (eventQueue.size() > 0) {
                log.setTag("NetworkController");
                QueuedEvent netEvent = eventQueue.get(0);

                if (netEvent != null) {
                    // A request that does not match the head, such as one dispatched outside the
                    // queue, leaves the queue untouched.
                    if (obj.equals(netEvent.data)) {
                        if (netEvent.addedInMsgQueue) {
                            if (Engine.DEBUG) {
                                log.info("manageEvent() : event is handled successfully , removing it from network queue");
                            }
                            //Removing event
                            eventQueue.remove(netEvent);
                            // Clearing pendingEvent lets the block below post the next entry.
                            pendingEvent = null;
                        } else {
                            if (Engine.DEBUG) {
                                log.error("manageEvent() : addedInMsgQueue flag is false of processed event");
                            }

                        }
                    } else {
                        if (Engine.DEBUG) {
                            log.error("manageEvent() : processed event is not same as first network event queue");
                        }
                    }
                } else {
                    if (Engine.DEBUG) {
                        log.error("manageEvent() : netEvent is null");
                    }

                }
            } else {
                if (Engine.DEBUG) {
                    log.error("manageEvent() : netEventQueue is null");
                }

            }
            // Common.enabled gates advancement; when it is false the remaining entries stay queued
            // until a later call.
            if (Common.enabled) {
                //checking for next event
                if (Engine.DEBUG) {
                    log.info("manageEvent() :network is available");
                }
                if (eventQueue.size() > 0) {
                    QueuedEvent netEvent = eventQueue.get(0);
                    if (netEvent != null) {
                        if (Engine.DEBUG) {
                            log.info("manageEvent() : adding next event from network queue to msg queue");
                        }
                        // If the head did not match above, pendingEvent still points at it, so
                        // nothing is posted again and the same request is not run twice.
                        if (pendingEvent == null) {
                            if (super.postEvent(netEvent.eventType, 0, netEvent.data)) {

                                if (Engine.DEBUG) {
                                    log.info("manageEvent() : event added successfully in msg event queue");
                                }
                                netEvent.addedInMsgQueue = true;
                                pendingEvent = netEvent;

                            } else {
                                // A failed post leaves the head waiting with pendingEvent null, so
                                // the next manageEvent call tries it again.
                                netEvent.addedInMsgQueue = false;
                                pendingEvent = null;
                                if (Engine.DEBUG) {
                                    log.error("manageEvent() : event could not added in msg event queue");
                                }

                            }
                        } else {
                            netEvent.addedInMsgQueue = false;
                            if (Engine.DEBUG) {
                                log.info("manageEvent() : net event is not null");
                            }
                        }
                    }
                } else {
                    if (Engine.DEBUG) {
                        log.debug("manageEvent() :network event queue is of size 0");
                    }

                }
            } else {
                if (Engine.DEBUG) {
                    log.error("manageEvent() :network is not available");
                }

            }
        }

    }

    /**
     * Drops all waiting requests and forgets the pending one, inside the same lock the other queue
     * methods use. It always returns false.
     */
    public boolean clearQueue() {
        synchronized (eventQueue) {
            // Clear network event queue
            if (eventQueue != null) {
                eventQueue.clear();
            }
            pendingEvent = null;
        }
        return false;
    }

    /**
     * Parsing the json response and returning server result.
     *
     * @param serverResponse the server response received from server.
     * @return ServerResult object which contain the server response.
     */
    private ServerResult parseNetResponse(ResultHolder serverResponse, int event) {
        FileLogger log = WelravoApp.getAppCore();
        if (serverResponse == null) {
            if (Engine.DEBUG) {
                log.error("parseNetResponse() :network response is null");
            }
            return null;
        }

        ServerResult serverResult = new ServerResult();

        ResponseBean responseBean = null;
        if (serverResponse.code == 1) {
            if (Engine.DEBUG) {
                log.info("parseNetResponse() :network response is success");
            }

            // converting json string to java bean object.
            responseBean = jsonToBean(serverResponse.message, event);

            // Unknown events, Jackson failures and events that set no bean all end here as -10005.
            if (responseBean == null) {
                if (Engine.DEBUG) {
                    log.error("parseNetResponse() :response bean is null");
                }
                serverResult.responseCode = -10005;
                serverResult.responseBean = null;
                return serverResult;

            } else {
                if (Engine.DEBUG) {
                    log.info("parseNetResponse() :network response is success and response bean is not null");
                }
                serverResult.responseCode = 100;
                serverResult.responseBean = responseBean;

                return serverResult;
            }

        } else if (serverResponse.code == -1001) {
            if (Engine.DEBUG) {
                log.info("parseNetResponse() :network response req time out");
            }
            serverResult.responseCode = -10001;
            serverResult.responseBean = null;
            return serverResult;
        } else if (serverResponse.code == -1003) {
            if (Engine.DEBUG) {
                log.info("parseNetResponse() :network exception");
            }

            serverResult.responseCode = -10007;
            serverResult.responseBean = null;
            return serverResult;

        } else if (serverResponse.code == -1002) {
            if (Engine.DEBUG) {
                log.info("parseNetResponse() : invalid url");
            }

            serverResult.responseCode = -10008;
            serverResult.responseBean = null;
            return serverResult;

        } else if (serverResponse.code == -1004) {
            if (Engine.DEBUG) {
                log.info("parseNetResponse() : file not found");
            }

            serverResult.responseCode = -10009;
            serverResult.responseBean = null;
            return serverResult;

        } else {
            if (Engine.DEBUG) {
                log.error("parseNetResponse() :network response exception :" + serverResponse.code);
            }

            serverResult.responseCode = -10000;
            serverResult.responseBean = null;
            return serverResult;
        }
    }

    /**
     * Clears the queue before stopping the loop; it returns false regardless of the outcome.
     */
    @Override
    public boolean stop() {
        clearQueue();
        super.stop();
        return false;
    }

    /**
     * Bypasses the queue and the loop: posts synchronously on the calling thread through httpPost.
     * When a response is wanted it is parsed, which runs jsonToBean's side effects, but the
     * ServerResult is discarded and nothing is sent to the engine.
     */
    public void sendBeanRequest(int event, ServiceRequest serviceRequest, boolean isResposeNeeded) {
        String json = beanToJson(serviceRequest.requestBean);
        ResultHolder rh = httpPost(json, event);
        if (isResposeNeeded) {
            if (rh != null) {
                parseNetResponse(rh, event);
            }
        }
    }

    /**
     * Synchronous variant that returns the parsed result. An empty json makes httpPost return
     * null, and parseNetResponse then returns null too.
     */
    public ServerResult sendJsonRequest(final int event, final String json) {
        ResultHolder rh = httpPost(json, event);
        return parseNetResponse(rh, event);
    }

    /**
     * Chooses the response class by event code and deserialises with the shared mapper; several
     * events share one class. Unlisted codes, and 154 and 147, produce no bean, which
     * parseNetResponse reports as -10005. Some cases also update stored state while parsing.
     * Jackson errors are logged and give null.
     */
    public ResponseBean jsonToBean(String json, int cmmd) {
        FileLogger log = WelravoApp.getAppCore();

        if (json == null) {
            if (Engine.DEBUG) {
                log.error("jsonToBean : null json response");
            }

            return null;
        }
          ResponseBean responseBean = null;
        try {
            if (Engine.DEBUG) {
                log.debug("jsonToBean : response json  for event type-- : " + cmmd + " : json : " + json);
            }
            if (Engine.DEBUG) {
                    Log.d("tag", "jsonToBean : response json  for event type-- : " + cmmd + " : json : " + json);
            }
        } catch (OutOfMemoryError e5) {
            if (Engine.DEBUG) {
                log.debug("jsonToBean : response json  for event type OOM Exception : " + e5.toString());
            }
        }
        try {
            switch (cmmd) {
                case 0:
                    responseBean = mapper.readValue(json, RegisterUserResponse.class);
                    break;
                case 1:
                    responseBean = mapper.readValue(json, VerifyUserResponse.class);

                    break;
                case 2:
                    responseBean = mapper.readValue(json, SignInResponse.class);

                    break;
                case 3:
                case 4:
                case 42:
                case 43:
                case 52:
                case 62:
                case 85:
                case 91:
                case 126:
                case 127:
                case 152:
                case 153:
                    responseBean = mapper.readValue(json, SendMessageResponse.class);

                    break;
                case 5:
                case 115:
                    responseBean = mapper.readValue(json, FetchMsgsResponse.class);

                    break;
                case 7:
                    responseBean = mapper.readValue(json, EnquirePhonesResponse.class);

                    break;
                case 98:
                case 116:
                case 163:
                    // For these enquiry events, the raw JSON is saved under the "value" key of the
                    // "enquireResponse" preferences unless the "enabled" flag in the "VmFlag"
                    // preferences is set. The bean is returned either way.
                    MinEnquireRes res = mapper.readValue(json, MinEnquireRes.class);
                    SharedPreferences vmpfs = com.facebook.FacebookSdk.getApplicationContext().getSharedPreferences("VmFlag", 0);
                    boolean enabled = vmpfs.getBoolean("enabled", false);
                    if (enabled == false) {
                        Log.v("tag", "------------enquire response:" + res.toString());
                        SharedPreferences pfs = com.facebook.FacebookSdk.getApplicationContext().getSharedPreferences("enquireResponse", 0);
                        SharedPreferences.Editor editor = pfs.edit();
                        editor.putString("value", json);
                        editor.commit();
                    }
                    responseBean = res;
                    break;
                case 150:
                    Log.v("tag", "------calling for join_user:");
                    responseBean = mapper.readValue(json, NewSignInResponse.class);
                    break;
                case 154:
                    // Event 154 only records that the user was fetched and returns no bean.
                    Engine.getInstance().getConfigurationReader().setUserFetched(true);
                    break;
                case 17:
                    responseBean = mapper.readValue(json, SignOutResponse.class);

                    break;
                case 18:
                    responseBean = mapper.readValue(json, SetDeviceInfoResponse.class);

                    break;
                case 19:
                    responseBean = mapper.readValue(json, FetchSystemInfoResponse.class);

                    break;
                case 20:
                    responseBean = mapper.readValue(json, VerifyPwdResponse.class);

                    break;
                case 21:
                    responseBean = mapper.readValue(json, DisconnectResponse.class);
                    break;
                case 22:
                    responseBean = mapper.readValue(json, PostOnWallResponse.class);

                    break;
                case 11:
                    responseBean = mapper.readValue(json, ListCountriesResponse.class);

                    break;
                case 12:
                case 130:
                case 131:
                    responseBean = mapper.readValue(json, FetchContactsResponse.class);
                    break;
                case 143:
                    responseBean = mapper.readValue(json, ManageUserContactsResponse.class);

                    break;
                case 144:
                    responseBean = mapper.readValue(json, FetchUserContactsResponse.class);

                    break;
                case 24:
                    responseBean = mapper.readValue(json, DeleteMsgResponse.class);

                    break;
                case 13:
                case 56:
                    responseBean = mapper.readValue(json, UpdateContactRespBean.class);
                    break;
                case 61:
                case 71:
                    responseBean = mapper.readValue(json, UpdateUserSettingsResp.class);
                    Log.v("tag", "-------calling from here network");
                    break;

                case 8:
                case 79:
                case 80:
                    responseBean = mapper.readValue(json, UpdateProfileResponse.class);

                    break;
                case 23:
                case 76:
                    responseBean = mapper.readValue(json, GetProfileInfoResponse.class);

                    break;
                case 14:
                case 146:
                    responseBean = mapper.readValue(json, GeneratePwdResponse.class);

                    break;
                case 15:
                    responseBean = mapper.readValue(json, GenerateVeriCodeResponse.class);

                    break;
                case 57:
                    responseBean = mapper.readValue(json, ImportContactResponse.class);

                    break;
                case 16:
                case 73:
                    responseBean = mapper.readValue(json, ReadMsgsResponse.class);

                    break;
                case 63:
                    responseBean = mapper.readValue(json, ResponseBean.class);

                    break;
                case 68:
                    responseBean = mapper.readValue(json, FetchStatesResp.class);

                    break;
                case 60:
                    responseBean = mapper.readValue(json, FavouriteRespBean.class);

                    break;
                case 124:
                    responseBean = mapper.readValue(json, CreateGroupResponse.class);

                    break;
                case 125:
                    responseBean = mapper.readValue(json, UpdateGroupResponse.class);

                    break;
                case 58:
                    responseBean = mapper.readValue(json, ForwardMsgResponse.class);

                    break;
                case 138:
                    responseBean = mapper.readValue(json, ListCarrierResp.class);

                    break;
                case 30:
                    responseBean = mapper.readValue(json, FetchIvUserVobolosResponse.class);
                    break;
                case 147:

                    try {
                        JSONObject jsonObject = new JSONObject(json);

                        //Event code handling
                        if (jsonObject.has("pending_events")) {
                            String arr = jsonObject.getString("pending_events");

                            Long mid = System.currentTimeMillis();
                            if (jsonObject.has("mid")) {
                                mid = jsonObject.getLong("mid");
                            }
                            PushNotificationHandler.handleCommandPE2(arr, null, null, mid, Engine.appInForeground);
                        }
                    } catch (JSONException e3) {
                        e3.printStackTrace();
                    }

                    if (Engine.appInForeground && ConfigurationReader.getInstance().isContactSyncEnabled()) {
                        Common.contactStore.refresh();
                        // parsing ends here with a NullPointerException
                        throw null;
                    } else {
                        // Outside the foreground, or with contact sync off, the shared contact
                        // store is dropped and event 147 returns no bean.
                        Common.contactStore = null;
                    }
                    break;
                case 9:
                    responseBean = mapper.readValue(json, UploadPicResponse.class);
                    break;
                case 26:
                    responseBean = mapper.readValue(json, CelebrityListResponse.class);
                    break;
                case 27:
                    responseBean = mapper.readValue(json, FollowUnfollowResponse.class);
                    break;
                case 29:
                case 81:
                    responseBean = mapper.readValue(json, FetchFollowingResponse.class);
                    break;
                case 170:
                    responseBean = mapper.readValue(json, RMCallSummRespBean.class);
                    break;
                case 173:
                    responseBean = mapper.readValue(json, LockVirtualNumbRespBean.class);
                    break;
                case 174:
                    // Events 174 and 161 clear the purchase-pending flag before parsing, so the
                    // flag is cleared even if parsing then fails.
                    Engine.getInstance().getConfigurationReader().setPurchasePending(false);
                    responseBean = mapper.readValue(json, VnSubsValidateResp.class);
                    break;
                case 171:
                    responseBean = mapper.readValue(json, VirtualNumberSubsResp.class);
                    break;

                case 177:
                    responseBean = mapper.readValue(json, DebitInfoResp.class);
                    break;
                case 172:
                    responseBean = mapper.readValue(json, VirtualNumbersListResp.class);
                    break;
                case 178:
                    responseBean = mapper.readValue(json, FetchBundleListResp.class);
                    break;
                case 179:
                    responseBean = mapper.readValue(json, PurchasedBundlesResp.class);
                    break;
                case 180:
                    responseBean = mapper.readValue(json, BundleStatusResp.class);
                    break;
                case 183:
                    responseBean = mapper.readValue(json, OttActScheduleBundleResp.class);
                    break;
                case 181:
                    responseBean = mapper.readValue(json, CallFrwdStatusResp.class);
                    break;
                case 184:
                    responseBean = mapper.readValue(json, FetchCallRatesRespBean.class);
                    break;
                case 185:
                    responseBean = mapper.readValue(json, TestCallServiceRespBean.class);
                    break;
                case 186:
                    responseBean = mapper.readValue(json, InitPurchaseRespBean.class);
                    break;
                case 160:
                    responseBean = mapper.readValue(json, FetchPurchaseProductsRespBean.class);
                    break;
                case 161:
                    Engine.getInstance().getConfigurationReader().setPurchasePending(false);
                    responseBean = mapper.readValue(json, PurchaseCreditsRespBean.class);
                    break;
                case 166:
                    responseBean = mapper.readValue(json, TranscribeMsgRespBean.class);
                    break;
                case 168:
                    responseBean = mapper.readValue(json, RateTransRespBean.class);
                    break;
                case 169:
                    responseBean = mapper.readValue(json, ValidateCouponRespBean.class);
                    break;
                case 162:
                    responseBean = mapper.readValue(json, PurchaseHistoryRespBean.class);
                    break;
                case 141:
                    responseBean = mapper.readValue(json, FetchVobolosResponse.class);
                    break;
                case 95:
                    responseBean = mapper.readValue(json, FetchBlockedUserRespBean.class);
                    break;
                case 165:
                    responseBean = mapper.readValue(json, VoiceMailSettingResp.class);
                    break;
                case 69:
                    responseBean = mapper.readValue(json, FetchMsgActivityResp.class);
                    break;

                case 59:
                case 77:
                case 122:
                case 139:
                    Log.v("tag", "------------coming here networkcontroller 1716");
                    responseBean = mapper.readValue(json, FetchUserSettingResponse.class);
                    FetchUserSettingResponse response = (FetchUserSettingResponse) responseBean;
                    Log.v("tag", "-------calling from here 1720 :" + response.isUsr_manual_trans());
                    // When the server reports manual transcription as off, the settings held by
                    // BaseActivity are saved back through the settings model. The bean's flag is
                    // then set to true whatever the server sent.
                    if (!response.isUsr_manual_trans()) {
                        UserSettingsBean userSettingsBean = BaseActivity.getUserSettings();
                        if (userSettingsBean != null) {
                            Log.v("tag", "------------coming here not null");
                            Engine.getInstance().getSettingsModel().saveUserSettings(userSettingsBean);
                        }
                    }
                    response.setUsr_manual_trans(true);
                    Log.v("tag", "-------calling from here 1720 later :" + response.isUsr_manual_trans());
                    break;
            }
        } catch (JsonParseException e6) {
            // responseBean is still null when readValue throws, so each catch returns null.
            if (Engine.DEBUG) {
                log.error("jsonToBean : JsonParseException For event Type " + cmmd + ": " + e6);
            }

            return responseBean;
        } catch (JsonMappingException e7) {
            if (Engine.DEBUG) {
                log.error("jsonToBean : JsonMappingException For event Type " + cmmd + ": " + e7);
            }

            return responseBean;
        } catch (IOException ex) {
            if (Engine.DEBUG) {
                log.error("jsonToBean : JsonMappingException For event Type " + cmmd + ": " + ex);
            }

            return responseBean;
        }

        return responseBean;
    }
}
