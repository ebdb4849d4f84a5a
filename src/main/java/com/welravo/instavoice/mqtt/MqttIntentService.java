/*
 * Keeps the app's MQTT links to a subscribe broker and a publish broker, driven by intents whose
 * "mode" extra selects connect, disconnect or publish. Each intent carrying a mode first loads
 * broker settings from the configuration reader. Then, under a lock on the class, connect builds a
 * TLS socket factory from a bundled BKS trust store, creates and connects the clients, subscribes
 * to the device's push topic and publishes an "fg" app status. Clients, settings and counters are
 * static, so static helpers such as isReady, the delayed disconnect and the idle timer task act on
 * the same connections. When the status cannot be published it goes through an HTTP request task
 * instead, and a ten-minute idle timer disconnects once the app is no longer in the foreground.
 */
package com.welravo.instavoice.mqtt;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.RequestAsyncTask;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.fcm.FcmHelper;
import com.welravo.instavoice.mqtt.api.MqttClient;
import com.welravo.instavoice.mqtt.api.MqttConnectOptions;
import com.welravo.instavoice.mqtt.api.MqttTopic;
import com.welravo.instavoice.mqtt.impl.MqttConnectOptionsImpl;
import com.welravo.instavoice.mqtt.impl.MqttException;
import com.welravo.instavoice.mqtt.impl.MqttMessageImpl;
import com.welravo.instavoice.mqtt.impl.MqttPersistenceException;
import com.welravo.instavoice.mqtt.impl.MqttTopicImpl;
import com.welravo.instavoice.mqtt.impl.paho.PahoClientFactory;
import com.welravo.instavoice.reqbean.AppStatusReq;
import com.welravo.instavoice.reqbean.RequestBean;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.CommaSeparatedIdStore;
import com.welravo.reachme.utils.VoipFcmManager;

import app.logging.FileLogger;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.json.JSONArray;
import org.json.JSONObject;

public class MqttIntentService extends IntentService {
    /**
     * Values of the "mode" extra read in onHandleIntent; any other value does nothing after the
     * settings load.
     */
    private static final int CONNECT_MSG = 1;
    private static final int DISCONNECT_MSG = 2;
    private static final int PUBLISH_DATA_MSG = 3;
    /**
     * Intent extra keys: mode selects the operation, data and evType feed publishData, and
     * fromTrimMem picks a delayed or an immediate disconnect.
     */
    private static final String MODE = "mode";
    private static final String DATA = "data";
    private static final String TYPE_STR = "evType";
    private static final String FROM_TRIM_MEM = "fromTrimMem";
    /**
     * Set true only after subscribe returns in subscribeToTopics2 and cleared at the start of each
     * attempt; read by isReady.
     */
    private static boolean subscriptionComplete;
    private static char[] keyStorePassword = "<keystore-password>".toCharArray();
    private static String brokerHost = null;
    private static String brokerUserName;
    private static String publishBrokerHost;
    private static String publishUserName;
    private static String publishTopic;
    private static int brokerPort;
    private static char[] brokerPassword;
    private static int publishBrokerPort;
    private static char[] publishPassword;
    /**
     * Counts publish failures since the last success, and is also raised by StatusUpdateThread for
     * a timed-out guid. A successful publish or subscriber connect resets it to 0, and at 2 or
     * more isFullyConnected reports false.
     */
    public static int failureCount;
    /**
     * Static so that the static disconnect, isFullyConnected and isReady see the same clients as
     * intent handling; disconnectFromBroker sets both back to null.
     */
    private static MqttClient subscriberClient;
    private static MqttClient publisherClient;
    private static int keyStoreResId = R.raw.instavoice_key_file;
    /**
     * Built once by initSocketFactory2 and reused for both brokers; stays null if building it
     * failed.
     */
    private static SSLSocketFactory socketFactory;
    /**
     * Reassigned by every constructor call; static callers check it for null because they may run
     * before any instance exists.
     */
    private static FileLogger logger = null;
    /**
     * Pending delayed disconnect from scheduleBrokerDisconnect2, cancelled by
     * stopDisconnectScheduler2 when a connect arrives first.
     */
    private static ScheduledFuture disconnectTask = null;

    /**
     * Subscriber keep-alive in seconds; the publish connection uses 900 instead.
     */
    private short keepAliveInterval = 60;

    private List<MqttTopic> subscribedTopics = new ArrayList<MqttTopic>();
    /**
     * Instance field, so a new service instance reads broker settings again; stays false when
     * hosts are missing or reading fails.
     */
    private boolean urlsInitialised = false;
    /**
     * One timer shared by every instance; its single thread runs every IdleDisconnectTask.
     */
    private static final Timer IDLE_TIMER = new Timer();
    Timer stopTimer = IDLE_TIMER;

    public MqttIntentService() {
        super("MqttIntentService");
        logger = WelravoApp.getAppCore();
        logger.setTag("MqttIntentService");
    }

    /**
     * Publishes an AppStatusReq with the given status to the publish topic at QoS 1, then checks
     * that FCM and VoIP tokens are registered. It returns silently, skipping the token checks,
     * when the request lacks a secure key or has user id -1. Because MqttException is caught apart
     * from Exception elsewhere, it is not an Exception subtype: a failed publish escapes to the
     * caller, while other exceptions, such as a null publisher, are only printed.
     */
    private static void publishStatus(String status) throws MqttException {
        String reqJson;
        ObjectMapper mapper;
        try {
            mapper = new org.codehaus.jackson.map.ObjectMapper();
            // Null properties are left out of the JSON rather than written as null.
            mapper.configure(SerializationConfig.Feature.WRITE_NULL_PROPERTIES, false);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            RequestBean appStatusReq = createStatusRequest(status);
            if(appStatusReq!=null&&!TextUtils.isEmpty(appStatusReq.getUser_secure_key())&&appStatusReq.getIv_user_id()!=-1)
            reqJson = mapper.writeValueAsString(appStatusReq);
            else
                return;
        } catch (Exception ex) {
            return;
        }
        try {
            if (reqJson != null) {
                MqttMessageImpl message = new MqttMessageImpl(reqJson.getBytes());
                message.setQos(1);
                if (Engine.loggingEnabled && logger!=null)
                    logger.debug("publishData  app status to fg");
                MqttTopicImpl mqttTopicImpl = new MqttTopicImpl(publishTopic);
                mqttTopicImpl.setQos(1);
                // A MqttException thrown here leaves the method and skips the token checks below.
                publisherClient.publish(mqttTopicImpl, message);
            }
            // Token registration is retried on every successful status publish, so a token that
            // failed earlier gets another attempt.
            ConfigurationReader reader = Engine.getInstance().getConfigurationReader();
            if (reader != null) {
                if (!reader.isFcmTokenRegistered()) {
                    FcmHelper.sendRegistrationToServer(reader.getCloudSecureKey());
                }
                if (!reader.isVoipTokenRegistered()) {
                    VoipFcmManager.initSettings(reader.getCloudSecureKey());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects JSON like {"msg_ids":[5,"x",7]} and removes the parsed ids from
     * CommaSeparatedIdStore. An entry that cannot be read as a long is skipped, so this example
     * removes 5 and 7. Malformed JSON or a missing msg_ids array removes nothing.
     */
    private void acknowledgeMessages(String jsonStrIds) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStrIds);
            JSONArray jsonArray = jsonObject.getJSONArray("msg_ids");
            ArrayList<Long> sentMessages = new ArrayList<Long>();
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                try {
                    long id = jsonArray.getLong(i);
                    sentMessages.add(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            CommaSeparatedIdStore.getInstance().removeIds(sentMessages);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the guid field, hands an update_status request carrying it to the engine, and
     * registers the guid with StatusUpdateThread. If it is not cancelled there within about five
     * seconds, it is reported as an error.
     */
    private void updateStatusByGuid(String jsonStrIds) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStrIds);
            String guid = jsonObject.getString("guid");
            ServiceRequest req = new ServiceRequest();
            req.json = guid;
            req.action = "update_status";
            Engine.getInstance().addEngineEvent(CONNECT_MSG, 148, req);
            StatusUpdateThread.getInstance().enqueue(guid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once when the device is offline, with no HTTP fallback and no idle timer.
     * Otherwise it ensures the socket factory and reuses or creates the subscriber, connecting and
     * subscribing it if it is disconnected. It then sets up the publisher and publishes "fg". A
     * path that ends without a connected publisher, or with a thrown publish, sends "fg" through
     * RequestAsyncTask and checks token registration instead. In every online case an idle
     * disconnect is scheduled afterwards.
     */
    private void connectToServer2() {
        boolean success = false;
        boolean isServerAlive = Common.isDeviceOnline(getApplicationContext());
        if (!isServerAlive) {
            return;
        }
        try {
            success = false;
            // Must run before connecting, since both connect option sets take socketFactory.
            initSocketFactory2();
            if (Engine.loggingEnabled)
                logger.debug("connectToServer cllienId " + buildClientId());
            PahoClientFactory factory = new PahoClientFactory();

            if (subscriberClient == null) {
                if (Engine.loggingEnabled)
                    logger.debug("connectToServer brokerHostName " +
                            brokerHost + " brokerPortNumber " + brokerPort);
                // The callback is attached only when the client is created, so a reused client
                // keeps its first handler.
                subscriberClient = factory.createSecureClient(brokerHost, brokerPort, buildClientId(), null);
                if (Engine.loggingEnabled)
                    logger.debug("connectToServer creating object of mqttclient ");
                subscriberClient.setCallback(new MqttCallbackHandler(getApplicationContext()));
            }
            // Subscription is redone only after a fresh connect, because clean sessions keep no
            // subscriptions on the broker across connections.
            if (!subscriberClient.isConnected()) {
                if (connectToBroker2()) {
                    subscribeToTopics2();
                }
            }
            // When both settings name the same host, one connection serves both roles and the
            // publish port and credentials are not used for connecting.
            if(brokerHost.equals(publishBrokerHost))
            {
                publisherClient = subscriberClient;
            }
            else {
                if (publisherClient == null) {
                    if (Engine.loggingEnabled)
                        logger.debug("connectToServer publishbrokerHostName " + publishBrokerHost +
                                " publishBrokerPrt ::" + publishBrokerPort);
                    publisherClient = factory.createSecureClient(publishBrokerHost, publishBrokerPort, buildClientId(), null);
                }
                // The result of connectToPublishBroker is not checked; the isConnected test below
                // decides success.
                if (!publisherClient.isConnected())
                    connectToPublishBroker();
            }

            if (Engine.loggingEnabled)
                logger.debug("connectToServer() : Mqtt isSubscriptionComplete = "
                        + subscriptionComplete + " mqttClientPublish.isConnected()  = "
                        + publisherClient.isConnected());

            if (null != publisherClient && publisherClient.isConnected()) {
                publishStatus("fg");
                success = true;
            }
        } catch (Exception e) {
            if (Engine.loggingEnabled)
                logger.error("connectToServer Exception" + e.toString());
        } catch (MqttException e1) {
            if (Engine.loggingEnabled)
                logger.error("connectToServer MqttException " + e1.toString());
        }
        // success stays false after any thrown exception, including a MqttException escaping
        // publishStatus, or when the publisher is still disconnected.
        if(!success) {
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.requestBean = createStatusRequest("fg");
            new RequestAsyncTask(true)
                    .execute(serviceRequest);
            ConfigurationReader reader = Engine.getInstance().getConfigurationReader();
            if(reader != null) {
                if (!reader.isFcmTokenRegistered()) {
                    FcmHelper.sendRegistrationToServer(reader.getCloudSecureKey());
                }
                if(!reader.isVoipTokenRegistered()) {
                    VoipFcmManager.initSettings(reader.getCloudSecureKey());
                }
            }
        }
        // Scheduled after every online attempt, successful or not. Earlier tasks are not
        // cancelled, so several may be pending on the shared timer.
        scheduleTaskForStopping();
    }

    private String buildClientId() {
        // Pads the device id to twelve digits, so id 42 gives "device000000000042". The same id
        // names both clients and the push topic.
        return String.format("device%012d", Engine.getInstance().getConfigurationReader().getIvUserDeviceId());
    }

    /**
     * Loads the bundled BKS trust store and builds a TLS socket factory whose trust anchors are
     * that store's certificates. No key managers are given, so no client certificate is presented.
     * It does this work only while socketFactory is null, and on any failure it logs and leaves it
     * null, so the next connect tries again.
     */
    private void initSocketFactory2() {
        try {
            if (socketFactory != null) {
                return;
            }
            if (Engine.loggingEnabled)
                logger.debug("initSocketFactory() MQTT");
            Context context = getApplicationContext();
            KeyStore trustStore = KeyStore.getInstance("BKS");

            InputStream trustStoreStream = context.getResources().openRawResource(keyStoreResId);
            try {
                trustStore.load(trustStoreStream, keyStorePassword);
            } finally {
                // Closed in finally so the raw resource stream is released even when load throws.
                trustStoreStream.close();
            }

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(trustStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");

            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            socketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            if (Engine.loggingEnabled)
                logger.error(" initSocketFactory " + e.toString());
        }
    }

    /**
     * Copies subscribe and publish broker settings from the configuration reader into static
     * fields, once per instance. A null host on either config returns before the other fields are
     * set, and a null password makes toCharArray throw. Either case leaves urlsInitialised false,
     * which onHandleIntent answers with a refresh request.
     */
    private void initialiseUrls() {
    	if(Engine.loggingEnabled)
    		Engine.getInstance().getAppLogger().debug("status of urlsInitialised is " + urlsInitialised);
    	if(urlsInitialised) {
    		return;
    	}
        try {
            ConfigurationReader configurationReader = Engine.getInstance().getConfigurationReader();
            BrokerConfig config = configurationReader.getBrokerConfig();
            BrokerConfig publishConfig = configurationReader.getPublishBrokerConfig();
            brokerHost = config.host;
            publishBrokerHost = publishConfig.host;
            if (brokerHost == null || publishBrokerHost == null)
                return;

            brokerPort = config.port;
            brokerUserName = config.userName;
            brokerPassword = config.password.toCharArray();

            publishBrokerPort = publishConfig.port;
            publishUserName = publishConfig.userName;
            publishPassword = publishConfig.password.toCharArray();
            publishTopic = publishConfig.topic;

            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().debug("status of brokerHostName " +
                        brokerHost + ", brokerPortNumber " + brokerPort);
            }
            urlsInitialised = true;
        } catch (Exception e) {
            if (Engine.loggingEnabled)
                logger.error("status of initialiseUrls error " + e.toString());
        }
    }


    private boolean isSubscriberConnected() {
        return (null != subscriberClient) && subscriberClient.isConnected();
    }

    /**
     * True only when fewer than two failures are counted and both clients exist and are connected.
     * Subscription state is logged but not required, unlike in isReady. With failureCount at 2,
     * for example after two failed publishes, it returns false even while both links are up.
     */
    public static boolean isFullyConnected() {
        if(failureCount >= 2)
            return false;
        boolean subscriberConnected = (null != subscriberClient) && subscriberClient.isConnected();
        boolean publishConnected = (null != publisherClient) && publisherClient.isConnected();
        FileLogger appcore = WelravoApp.getAppCore();
        if (Engine.loggingEnabled) {
            appcore.debug("status of publisherConnected " + publishConnected);
            appcore.debug("status of subscriberConnected " + subscriberConnected);
            appcore.debug("status of isSubscriptionComplete " + subscriptionComplete);
        }
        return publishConnected && subscriberConnected;
    }

    /**
     * Runs disconnectFromBroker(true) on a new single-thread executor after five seconds, so the
     * HTTP "bg" fallback is skipped. Calling shutdown right after scheduling refuses new tasks,
     * but under the executor's default policy the delayed task still runs and the thread then
     * ends. Only the latest future is kept in disconnectTask for cancelling.
     */
    public static void scheduleBrokerDisconnect2() {
        if (Engine.loggingEnabled && null != logger)
            logger.info("MqttIntentService : scheduleBrokerDisconnect() called");

        ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        disconnectTask = scheduledExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                if (Engine.loggingEnabled && null != logger)
                    logger.info("MqttIntentService : scheduleBrokerDisconnect() calling disconnect Mqtt from Scheduler");
                disconnectFromBroker(true);
            }
        }, 5L, TimeUnit.SECONDS);
        scheduledExecutor.shutdown();
    }

    /**
     * Fires ten minutes after a connect. While the engine reports the app in the foreground, it
     * schedules a fresh copy for another 600,000 ms instead of disconnecting. Otherwise it
     * disconnects with the HTTP fallback enabled.
     */
    private class IdleDisconnectTask extends TimerTask{
        public void run() {
            try {
                if (Engine.getInstance() != null && Engine.appInForeground) {
                    if (Engine.loggingEnabled)
                        logger.debug("scheduleTaskForStopping app is in foreground reschedulin");
                    stopTimer.schedule(new MqttIntentService.IdleDisconnectTask(), (long)10 * 60 * 1000);
                } else {
                    if (Engine.loggingEnabled)
                        logger.debug("scheduleTaskForStopping invoking disconnect");
                    disconnectFromBroker(false);
                }
            }
            catch (Throwable e){
                // Catching Throwable keeps the shared timer usable: an exception escaping a
                // TimerTask ends the timer's thread, and after that every schedule call on it
                // throws IllegalStateException.
                e.printStackTrace();
            }
        }
    }

    /**
     * Skipped entirely when ConfigurationReader.debugFlag is set, so no idle disconnect is
     * scheduled then.
     */
    private void scheduleTaskForStopping() {
        if (Engine.loggingEnabled)
            logger.debug("scheduleTaskForStopping Entry");
        if(ConfigurationReader.debugFlag){
            return;
        }
        MqttIntentService.IdleDisconnectTask idleDisconnectTask = new  MqttIntentService.IdleDisconnectTask();
        stopTimer.schedule(idleDisconnectTask, (long)10*60*1000);
    }

    /**
     * Cancels a pending delayed disconnect, interrupting it if it is already running, so a connect
     * request is not undone five seconds later.
     */
    public static void stopDisconnectScheduler2() {
        if (Engine.loggingEnabled && null != logger)
            WelravoApp.getAppCore().info("MqttIntentService : stopDisconnectScheduler() called");

        if (null != disconnectTask) {
            if (Engine.loggingEnabled && null != logger)
                WelravoApp.getAppCore().info("MqttIntentService : stopDisconnectScheduler() canceling is schedule disconnect");
            disconnectTask.cancel(true);
            disconnectTask = null;
        }
    }

    /**
     * Subscribes the connected subscriber to its single push topic at QoS 1, for example
     * "iv/pn/device000000000042". The list is cleared first, so only that topic is sent. A failed
     * attempt leaves subscriptionComplete false and so isReady false.
     */
    private void subscribeToTopics2() {
        if (isSubscriberConnected()) {
            subscriptionComplete = false;
            try {
                String pushNotificationTopic = "iv/pn/" + buildClientId();
                subscribedTopics.clear();
                MqttTopicImpl topic = new MqttTopicImpl(pushNotificationTopic);
                topic.setQos(1);
                subscribedTopics.add(topic);
                if (Engine.loggingEnabled)
                    logger.debug("subscribeToTopics() MQTT topics " + subscribedTopics.size() + " " + subscribedTopics.toString());
                subscriberClient.subscribe(subscribedTopics.toArray(new MqttTopic[subscribedTopics.size()]));
                subscriptionComplete = true;
            } catch (Exception e) {
                if (Engine.loggingEnabled)
                    logger.error("subscribeToTopics Exception " + e.toString());
            } catch (MqttException e1) {
                if (Engine.loggingEnabled)
                    logger.error("subscribeToTopics MqttException " + e1.toString());
            }
        }
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, and ignores intents without a
     * mode extra. Settings are loaded before the lock is taken. When they are unavailable, the
     * engine is asked to refresh its configuration and the operation is dropped, not retried.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && intent.hasExtra(MODE)) {
            int operation = intent.getExtras().getInt(MODE);
            if (Engine.loggingEnabled)
                Engine.getInstance().getAppLogger().debug("status of : intent not null and has mode " + operation);
            initialiseUrls();
            if(!urlsInitialised) {
                // broker settings are not available, ask the engine for a new configuration
                ServiceRequest serviceRequest = new ServiceRequest();
                serviceRequest.refreshRequired = true;
                Engine.getInstance().addEngineEvent(CONNECT_MSG, 59, serviceRequest);
                return;
            }
            // Locks the class object, the same monitor as the static synchronized
            // disconnectFromBroker, so timer- and executor-driven disconnects cannot interleave
            // with a connect or publish here.
            synchronized (MqttIntentService.class) {
            switch (operation) {
                case CONNECT_MSG:
                    // Cancels any delayed disconnect first so it cannot tear down the connection
                    // about to be made.
                    stopDisconnectScheduler2();
                    connectToServer2();
                    break;
                case DISCONNECT_MSG:
                    // A disconnect intent without the fromTrimMem extra does nothing; true delays
                    // five seconds with no HTTP fallback, and false disconnects now with the
                    // fallback.
                    if (intent.hasExtra(FROM_TRIM_MEM)) {
                        if (intent.getExtras().getBoolean(FROM_TRIM_MEM)) {
                            scheduleBrokerDisconnect2();
                        } else {
                            disconnectFromBroker(false);
                        }
                    }
                    break;
                case PUBLISH_DATA_MSG:
                    // A missing evType becomes -1, which matches none of the special types in
                    // publishData.
                    publishData(intent.getStringExtra(DATA), intent.getIntExtra(TYPE_STR, -1));
                    break;
            }
            }
        }
    }

    /**
     * Publishes the raw command string at QoS 1 to the publish topic. Type 43 registers its guid
     * for a timeout check before publishing, so a failed publish is later reported as an error
     * status. Types 16 and 73 clear their message ids only after the publish succeeds. Success
     * resets failureCount, and any failure, including a null publisher client, increments it. A
     * null command returns before the counter is touched.
     */
    private void publishData(String commandStr, int type) {
        if (Engine.loggingEnabled)
            logger.debug("publishData  commandStr " + commandStr);

        MqttMessageImpl message;
        try {
            message = new MqttMessageImpl(commandStr.getBytes());
            message.setQos(1);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        MqttTopicImpl mqttTopicImpl = new MqttTopicImpl(publishTopic);
        mqttTopicImpl.setQos(1);
        try {
            if (type == 43) {
                updateStatusByGuid(commandStr);
            }
            publisherClient.publish(mqttTopicImpl, message);
            failureCount = 0;
            if (type == 16
                || type == 73) {
                acknowledgeMessages(commandStr);
            }
            if (Engine.loggingEnabled)
                logger.debug("publishData  completed ");
        } catch (MqttException e) {
            failureCount++;
            if (Engine.loggingEnabled)
                logger.error("publishData  failed :: " + e.toString());
            e.printStackTrace();
        }catch (Exception e){
            failureCount++;
            if(Engine.loggingEnabled)
            logger.error("publishData  exception :: " + e.toString());
        }
    }

    /**
     * Connects the subscriber with a clean session, a 60-second keep-alive, the broker credentials
     * and the TLS factory. Returns true and resets failureCount on success; any failure, thrown as
     * Exception or MqttException, returns false without retrying.
     */
    private boolean connectToBroker2() {
        try {
            MqttConnectOptions options = new MqttConnectOptionsImpl();
            options.setCleanSession(true);
            options.setKeepAliveInterval(keepAliveInterval);
            options.setUserName(brokerUserName);
            options.setPassword(brokerPassword);
            options.setSocketFactory(socketFactory);
            if (Engine.loggingEnabled)
                logger.debug("connectToBroker()initiating connection to mqtt server ");
            subscriberClient.connect(options);
            failureCount = 0;
            if (Engine.loggingEnabled)
                logger.debug("connectToBroker()connected to mqtt ");
            return true;
        } catch (Exception e) {
            if (Engine.loggingEnabled)
                logger.error("connectToBroker MqttException :: " + e.toString());
        } catch (MqttException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Works like connectToBroker2 for the publisher, but uses the publish credentials and a
     * 900-second keep-alive (15 × 60), and leaves failureCount unchanged.
     */
    private boolean connectToPublishBroker() {
        try {
            MqttConnectOptions options = new MqttConnectOptionsImpl();
            options.setCleanSession(true);
            options.setKeepAliveInterval((short) (15 * 60));
            options.setUserName(publishUserName);
            options.setPassword(publishPassword);
            options.setSocketFactory(socketFactory);
            publisherClient.connect(options);
            if (Engine.loggingEnabled)
                logger.debug("connectToPublishBroker connected");
            return true;
        } catch (Exception e) {
            if (Engine.loggingEnabled)
                logger.error("connectToPublishBroker exception " + e.toString());
        } catch (MqttException e) {
            if (Engine.loggingEnabled)
                logger.error("connectToPublishBroker mqttexception " + e.toString());
        }
        return false;
    }

    /**
     * Adds the subscription requirement to isFullyConnected, so connected links whose subscribe
     * threw still give false.
     */
    public static boolean isReady() {
        return isFullyConnected() && subscriptionComplete;
    }

    /**
     * Publishes "bg" and disconnects the publisher, then disconnects the subscriber, nulling each
     * client whatever happens so the next connect builds new ones. success becomes true once
     * publishStatus returns, even when it skipped publishing for a missing key. When there was no
     * publisher or the status publish threw, and complete is false, "bg" is sent over HTTP
     * instead.
     */
    private static synchronized void disconnectFromBroker(boolean complete) {
        boolean success=false;
        if(null !=publisherClient){
            try{
                publishStatus("bg");
                success=true;
                publisherClient.disconnect();
                if (Engine.loggingEnabled &&null!=logger)
                    logger.debug("disconnectFromBroker mqttClientPublish disconnected ");
            }
            catch (Exception e){
            	if (Engine.loggingEnabled && logger!=null)
                    logger.debug("disconnectFromBroker mqttClientPublish exception " + e.toString());
            }catch (MqttPersistenceException pe){
            	if (Engine.loggingEnabled && logger!=null)
                    logger.debug("disconnectFromBroker MqttPersistenceException "+pe.toString());
            }
            catch (MqttException pe){
            	if (Engine.loggingEnabled && logger!=null)
                    logger.debug("disconnectFromBroker MqttException publish exception "+pe.toString());
            }
            finally {
                // Stops the status thread; guids queued behind the one being checked are cleared
                // without being reported.
                StatusUpdateThread.shutdown();
                publisherClient = null;
            }

        }

        // complete is true only on the delayed trim-memory path from scheduleBrokerDisconnect2.
        if(!success && !complete){
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.requestBean = createStatusRequest("bg");
            new RequestAsyncTask(false)
                    .execute(serviceRequest);
        }
        try{
            if(null !=subscriberClient ) {
                subscriberClient.disconnect();
                if (Engine.loggingEnabled && logger !=null)
                    logger.debug("disconnectFromBroker mqttClient disconnected ");
            }
        }
        catch (Exception e){
        	if (Engine.loggingEnabled && logger !=null)
                logger.debug("disconnectFromBroker mqttClientexception "+e.toString());
        }catch (MqttPersistenceException pe){
        	if (Engine.loggingEnabled && logger !=null)
                logger.debug("disconnectFromBroker MqttPersistenceException "+pe.toString());
        }
        catch (MqttException pe){
        	if (Engine.loggingEnabled && logger !=null)
                logger.debug("disconnectFromBroker MqttException "+pe.toString());
        }
        finally {
            // Cleared even if disconnect threw, so isFullyConnected reports false until a new
            // connect.
            subscriberClient = null;
        }


    }

    /**
     * Builds a status request. Only "fg" gets the cloud secure key, and only when that key is
     * non-empty, so "bg" requests never carry it.
     */
    private static AppStatusReq createStatusRequest(String status) {
        AppStatusReq appStatusReq = new AppStatusReq();
        appStatusReq.setupRequest(147);
        appStatusReq.setStatus(status);

        if("fg".equals(status)){
            ConfigurationReader confReader = Engine.getInstance().getConfigurationReader();
            String cloudKey = confReader.getCloudSecureKey();
            if (!TextUtils.isEmpty(cloudKey)) {
                appStatusReq.setCloud_secure_key(cloudKey);
            }
        }
        return appStatusReq;
    }
}
