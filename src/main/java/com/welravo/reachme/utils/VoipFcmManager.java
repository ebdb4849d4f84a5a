/*
 * Receives VoIP push payloads delivered through FCM, turns incoming call pushes into a start of
 * VoipService, and requests VoIP settings whose results come back as StatusEvent updates.
 * onMessageReceived hands each payload to one eagerly created instance. Its parseMessage drops the
 * payload while a call is active, while logged out or for a blocked caller; otherwise it records
 * timing and call details in AppConfig, splits the ipaddress value into host, transports and
 * ports, and calls startVoipService in MODE_2. initialize or fetchVoipSettings registers this
 * object on a VoipInfoFetcher and starts request 21, and update reacts to codes 21 and 22. Call
 * state moves through static AppConfig setters and static VoipService fields, not through fields
 * of this class.
 */
package com.welravo.reachme.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.reachme.VoipCallLogMgr;
import com.welravo.instavoice.utility.DateTimeUtils;
import com.welravo.reachme.service.VoipService;

import app.logging.FileLogger;
import app.voip.fetch.VoipInfoFetcher;
import app.volley.net.StatusEvent;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class VoipFcmManager implements Observer {
    /**
     * Created when the class loads; the constructor is private, so the static entry points all
     * work through this one object and its single settingsFetcher.
     */
    private static VoipFcmManager instance = new VoipFcmManager();

    /**
     * Start modes passed to VoipService as the START_MODE extra; only MODE_2 also carries the
     * parsed IP address, as push-started calls use it.
     */
    public static int MODE_1 = 1;
    public static int MODE_2 = 2;
    public static int MODE_3 = 3;
    public static int MODE_4 = 4;

    private FileLogger logger = WelravoApp.getLogger();

    /**
     * Created on the first fetchVoipSettings call and reused, so repeated calls do not build
     * further fetchers that each report back to this observer.
     */
    private VoipInfoFetcher settingsFetcher;

    private VoipFcmManager() {
    }

    /**
     * Re-initialises the stored settings; the token itself is not used.
     *
     * @param token
     */
    public static void initSettings(String token) {
        // Only reloads AppConfig from the application context, in the same way initialize does,
        // but never fetches settings.
        Context context = WelravoApp.getAppContext();
        AppConfig.init(context);
    }

    public static void initialize(Context context) {
        // AppConfig is initialised before the login check, so it is loaded even when no settings
        // fetch follows.
        AppConfig.init(context);
        if (Engine.getInstance().isLoggedIn()) instance.fetchVoipSettings(context);
    }

    public void fetchVoipSettings(Context context) {
        logger.setTag("VoipFcmManager ");
        if (Engine.loggingEnabled) logger.info("called fetchVoipSettings()");
        if (settingsFetcher == null) {
            settingsFetcher = new VoipInfoFetcher();
            settingsFetcher.addObserver(this);
        }
        // Request code 21 is the value that update later matches to mark the settings as fetched.
        settingsFetcher.fetchVoipInfo(21, context);
    }


    /**
     * Called by VoipInfoFetcher when a request finishes; only StatusEvent arguments are examined,
     * and any other object is ignored.
     */
    @Override
    public void update(Observable observable, Object o) {

        if (o instanceof StatusEvent) {
            StatusEvent event = (StatusEvent) o;
            int responseCode = event.getCode();
            switch (responseCode) {
                // Marks the settings as fetched only when still logged in, so a reply that arrives
                // after logout is not recorded. The token checks only log whether each token is
                // empty or present, never its value.
                case 21:
                    if (Engine.getInstance().isLoggedIn()) {
                        ConfigurationReader config = Engine.getInstance().getConfigurationReader();
                        config.setVoipSettingsFetched(true);
                        if (Engine.loggingEnabled)
                            Log.d("VoipFcmManager ", "Token : " + (TextUtils.isEmpty(FirebaseInstanceId.getInstance().getToken()) ? "empty" : "present"));
                        String token = config.getFcmToken();
                        if (Engine.loggingEnabled)
                            Log.d("VoipFcmManager ", "Token by sp : " + (TextUtils.isEmpty(token) ? "empty" : "present"));
                    }
                    break;
                // Code 22 only logs the stored registration flag and changes nothing.
                case 22:
                    if (Engine.getInstance().isLoggedIn()) {
                        ConfigurationReader config = Engine.getInstance().getConfigurationReader();
                        boolean registered = config.isVoipServerRegistered();
                        if (Engine.loggingEnabled)
                            Log.d("VoipFcmManager ", "REGISTER_VOIP_SERVER : " + registered);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void parseMessage(Map<String, String> data) {

        // Taken before any check so that the push delay measures arrival at the app, not the time
        // after filtering.
        long FcmReachTimeMillis = System.currentTimeMillis();

        // An incoming call push is dropped while a call is active, even before the login check.
        // Pushes of other types still go on.
        boolean callActive = VoipService.callActive;
        if (callActive && data.containsKey("pushtype") && data.get("pushtype").equalsIgnoreCase("call")) {
            return;
        }

        Engine engine = Engine.getInstance();
        if (!engine.isLoggedIn()) {
            if (Engine.loggingEnabled)
                Log.d("VoipFcmManager ", "parseMessage(), User is logged out so returning");
            LogFiles.ignoreMessage("VoipFcmManager parseMessage(), User is logged out so returning");
            return;
        }

        // The pushtype match ignores case, so "CALL" also counts as a call push. A payload without
        // pushtype does nothing.
        if (data.containsKey("pushtype") && data.get("pushtype").equalsIgnoreCase("call")) {
            String fromNumber = data.get("from_phone");
            boolean blocked = VoipCallLogMgr.isNumberBlocked(fromNumber);
            if (blocked) {
                if (Engine.loggingEnabled)
                    Log.d("VoipFcmManager ", "parseMessage(), Caller is BLOCKED by IV user");
                LogFiles.ignoreMessage("VoipFcmManager parseMessage(), Caller is BLOCKED by IV user not starting VoipService");
                return;
            }

            String ipaddress = "";

            // The arrival time and the delay details are stored before the service is started, so
            // they are in place when startVoipService runs.
            VoipService.pushReceivedTime = FcmReachTimeMillis;
            LogFiles.ignoreMessage("VoipFcmManager parseMessage(), FCM ReachTime : " + DateTimeUtils.getTimestampString(FcmReachTimeMillis));
            logPushDelays(data, FcmReachTimeMillis);

            LogFiles.ignoreMessage("VoipFcmManager parseMessage(), starting VoipService");
            // If ipaddress is missing, parseHost throws; the address then falls back to an empty
            // string and AppConfig.setIp is skipped, but the service is still started.
            try {
                ipaddress = data.get("ipaddress");
                ipaddress = parseHost(ipaddress);
                AppConfig.setIp(ipaddress);
            } catch (Exception e) {
                e.printStackTrace();
                ipaddress = "";
            }
            startVoipService(MODE_2, ipaddress);
        } else if (data.containsKey("pushtype") && data.get("pushtype").equalsIgnoreCase("auth")) {
            String pushType = "auth";
            Intent intent = new Intent(WelravoApp.getAppContext(), VoipService.class);
            intent.putExtra("pushtype", pushType);
        }
    }

    public static void onMessageReceived(Map<String, String> dataMap) {
        if (Engine.loggingEnabled) Log.d("VoipFcmManager ", "onMessageReceived : " + dataMap);
        // The raw payload is logged before parsing, so it is recorded even when parseMessage
        // drops it.
        FirebaseLogManager.getInstance().onPushNotificationReceived(dataMap);
        instance.parseMessage(dataMap);
    }

    /**
     * Returns the host part, the text before the first colon, and stores transports and ports in
     * AppConfig as a side effect. A value without a colon, for example "h", is returned unchanged
     * with bhv tls, bhv2 udp and default ports 5060, 5228 and 5328.
     */
    public static String parseHost(String host) {
        String hostNew = host;
        if (!hostNew.contains(":")) {
            AppConfig.setBhv("tls");
            AppConfig.setBhv2("udp");
            AppConfig.setUdpPort("5060");
            AppConfig.setTcpPort("5228");
            AppConfig.setTlsPort("5328");
        } else {
            // split drops trailing empty pieces, so "h:udp:" gives two tokens and is handled as
            // the two-token form.
            String[] tokens = hostNew.split(":");
            parseIpnPortTls(tokens);
            hostNew = tokens[0];
        }
        return hostNew;
    }

    // Token counts 2, 4, 5 and 6 are handled; other counts keep the default ports.
    private static void parseIpnPortTls(String[] tokens) {
        int len = tokens.length;
        // Ports are reset to defaults before each parse, so a port from an earlier push never
        // carries over. For counts not listed in the switch, bhv and bhv2 keep their earlier
        // values.
        AppConfig.setUdpPort("5060");
        AppConfig.setTcpPort("5228");
        AppConfig.setTlsPort("5328");
        switch (len) {
            // "h:udp" sets bhv to udp and bhv2 to tls, leaving all ports at their defaults.
            case 2:
                AppConfig.setBhv(tokens[1]);
                AppConfig.setBhv2("tls");
                if (Engine.loggingEnabled)
                    Log.d("VoipFcmManager ", "parseIpnPortTls 2 " + AppConfig.getBhv() + "  " + AppConfig.getBhv2() + "   " + AppConfig.getUdpPort() + "   " + AppConfig.getTcpPort() + "   " + AppConfig.getTlsPort());
                break;
            // "h:udp:5070:tls" sets bhv to tls and bhv2 to udp, with udp port 5070. An unknown
            // transport name sets no port.
            case 4:
                AppConfig.setBhv(tokens[3]);
                AppConfig.setBhv2(tokens[1]);
                if (tokens[1].trim().equalsIgnoreCase("udp")) {
                    AppConfig.setUdpPort(tokens[2]);
                } else if (tokens[1].trim().equalsIgnoreCase("tcp")) {
                    AppConfig.setTcpPort(tokens[2]);
                } else if (tokens[1].trim().equalsIgnoreCase("tls")) {
                    AppConfig.setTlsPort(tokens[2]);
                }
                if (Engine.loggingEnabled)
                    Log.d("VoipFcmManager ", "parseIpnPortTls 4 " + AppConfig.getBhv() + "  " + AppConfig.getBhv2() + "   " + AppConfig.getUdpPort() + "   " + AppConfig.getTcpPort() + "   " + AppConfig.getTlsPort());
                break;
            // "h:udp:5070:tcp:5230" sets bhv to tcp on 5230 and bhv2 to udp on 5070.
            case 5:
                AppConfig.setBhv(tokens[3]);
                if (tokens[3].trim().equalsIgnoreCase("udp")) {
                    AppConfig.setUdpPort(tokens[4]);
                } else if (tokens[3].trim().equalsIgnoreCase("tcp")) {
                    AppConfig.setTcpPort(tokens[4]);
                } else if (tokens[3].trim().equalsIgnoreCase("tls")) {
                    AppConfig.setTlsPort(tokens[4]);
                }
                // The tokens[1] pair is applied after the tokens[3] pair, so if both name the same
                // transport, tokens[2] is the port that stays.
                AppConfig.setBhv2(tokens[1]);
                if (tokens[1].trim().equalsIgnoreCase("udp")) {
                    AppConfig.setUdpPort(tokens[2]);
                } else if (tokens[1].trim().equalsIgnoreCase("tcp")) {
                    AppConfig.setTcpPort(tokens[2]);
                } else if (tokens[1].trim().equalsIgnoreCase("tls")) {
                    AppConfig.setTlsPort(tokens[2]);
                }
                if (Engine.loggingEnabled) {
                    Log.d("VoipFcmManager ", "parseIpnPortTls 5 " + AppConfig.getBhv() + "  " + AppConfig.getBhv2() + "   " + AppConfig.getUdpPort() + "   " + AppConfig.getTcpPort() + "   " + AppConfig.getTlsPort());
                }
                break;
            // Form host:t1:p1:t2:p2:bhv. bhv2 becomes whichever of t1 or t2 differs from bhv (t2
            // when t1 equals bhv).
            case 6:
                AppConfig.setBhv(tokens[5]);

                if (!tokens[5].equalsIgnoreCase(tokens[1])) {
                    AppConfig.setBhv2(tokens[1]);
                    if (tokens[1].trim().equalsIgnoreCase("udp")) {
                        AppConfig.setUdpPort(tokens[2]);
                    } else if (tokens[1].trim().equalsIgnoreCase("tcp")) {
                        AppConfig.setTcpPort(tokens[2]);
                    } else if (tokens[1].trim().equalsIgnoreCase("tls")) {
                        AppConfig.setTlsPort(tokens[2]);
                    }
                } else {
                    AppConfig.setBhv2(tokens[3]);
                    if (tokens[3].trim().equalsIgnoreCase("udp")) {
                        AppConfig.setUdpPort(tokens[4]);
                    } else if (tokens[3].trim().equalsIgnoreCase("tcp")) {
                        AppConfig.setTcpPort(tokens[4]);
                    } else if (tokens[3].trim().equalsIgnoreCase("tls")) {
                        AppConfig.setTlsPort(tokens[4]);
                    }
                }

                // Sets the bhv transport's port again from its matching pair. For
                // "h:udp:5070:tls:5330:tls", bhv is tls, bhv2 is udp on 5070, and tls gets 5330.
                // These comparisons do not trim, unlike the inner checks.
                if (tokens[5].equalsIgnoreCase(tokens[1])) {
                    if (tokens[1].trim().equalsIgnoreCase("udp")) {
                        AppConfig.setUdpPort(tokens[2]);
                    } else if (tokens[1].trim().equalsIgnoreCase("tcp")) {
                        AppConfig.setTcpPort(tokens[2]);
                    } else if (tokens[1].trim().equalsIgnoreCase("tls")) {
                        AppConfig.setTlsPort(tokens[2]);
                    }
                } else if (tokens[5].equalsIgnoreCase(tokens[3])) {
                    if (tokens[3].trim().equalsIgnoreCase("udp")) {
                        AppConfig.setUdpPort(tokens[4]);
                    } else if (tokens[3].trim().equalsIgnoreCase("tcp")) {
                        AppConfig.setTcpPort(tokens[4]);
                    } else if (tokens[3].trim().equalsIgnoreCase("tls")) {
                        AppConfig.setTlsPort(tokens[4]);
                    }
                }
                if (Engine.loggingEnabled) {
                    Log.d("VoipFcmManager ", "parseIpnPortTls 6 " + AppConfig.getBhv() + "  " + AppConfig.getBhv2() + "   " + AppConfig.getUdpPort() + "   " + AppConfig.getTcpPort() + "   " + AppConfig.getTlsPort());
                }
                break;
        }
    }

    /**
     * Reloads AppConfig first, then returns without starting anything when no user id is stored.
     * The same check applies in every mode.
     */
    public static void startVoipService(int mode, String ipaddrs) {
        // HomeActivity starts the service on every app start, before anything else read the settings.
        AppConfig.init(WelravoApp.getAppContext());
        if (Engine.loggingEnabled) {
            String s = " startVoipService MODE " + AppConfig.getUserIdAlt() + "   " + (mode == MODE_1);
            Log.d("VoipFcmManager ", s);
        }

        Context app = WelravoApp.getAppContext();
        Intent intent = new Intent(app, VoipService.class);
        String fromPhone;
        // Only MODE_2 adds the ipaddrs extra; any other mode sends START_MODE alone.
        if (mode == MODE_2) {
            fromPhone = AppConfig.getUserIdAlt();
            if (TextUtils.isEmpty(fromPhone)) {
                return;
            } else {
                intent.putExtra("START_MODE", mode);
                intent.putExtra("ipaddrs", ipaddrs);
            }
        } else {
            fromPhone = AppConfig.getUserIdAlt();
            if (TextUtils.isEmpty(fromPhone)) {
                return;
            } else {
                intent.putExtra("START_MODE", mode);
            }
        }
        app.startService(intent);
    }

    /**
     * Logs the push's timing and call fields, then stores call_at, phones, call id, rtoken, reason
     * and the delay in AppConfig. The rtoken value is logged only as empty or present.
     */
    private void logPushDelays(Map<String, String> data, long FcmReachTimeMillis) {
        String callAt = data.get("call_at");
        // A missing or non-numeric call_at throws here. Nothing in parseMessage catches it, so
        // the service is not started for that push.
        long CallAtMillis = Long.parseLong(callAt);
        // Measured against the arrival time taken on entry to parseMessage. Example: arrival
        // 1000500 and call_at 1000000 give 500.
        long delayInMillis = (FcmReachTimeMillis - CallAtMillis);
        if (Engine.loggingEnabled)
            Log.d("VoipFcmManager ", "PN Delays " +
                    "millis -->  : " + delayInMillis + "  " +
                    "FcmReachTimeMillis : " + FcmReachTimeMillis + " " +
                    "CallAtMillis : " + CallAtMillis);

        LogFiles.ignoreMessage("VoipFcmManager" + " PN Delays millis -->  : " + delayInMillis + "  " + "FcmReachTimeMillis : " + FcmReachTimeMillis + " " + "CallAtMillis : " + CallAtMillis);
        LogFiles.ignoreMessage("VoipFcmManager" + "   PN Delays --->  : " + delayInMillis);

        // Missing keys give null values, which are logged and stored as they are.
        String fromPhone = data.get("from_phone");
        LogFiles.ignoreMessage("VoipFcmManager" + "   fromPhone --->  : " + fromPhone);
        String toPhone = data.get("to_phone");
        LogFiles.ignoreMessage("VoipFcmManager" + "   toPhone --->  : " + toPhone);
        String userId = data.get("user_id");
        LogFiles.ignoreMessage("VoipFcmManager" + "   userId --->  : " + userId);
        String callId = data.get("call_id");
        LogFiles.ignoreMessage("VoipFcmManager" + "   callId --->  : " + callId);
        String reason = data.get("reason");
        LogFiles.ignoreMessage("VoipFcmManager" + "   Reason --->  : " + reason);

        String ipaddress = data.get("ipaddress");
        LogFiles.ignoreMessage("VoipFcmManager" + "   ipAddress --->  : " + ipaddress);
        String rToken = data.get("rtoken");
        LogFiles.ignoreMessage("VoipFcmManager" + "   rToken --->  : " + (TextUtils.isEmpty(rToken) ? "empty" : "present"));

        AppConfig.setCallAt(callAt);
        AppConfig.setFromPhone(fromPhone);
        AppConfig.setToPhone(toPhone);
        AppConfig.setCallId(callId);
        AppConfig.setRtoken(rToken);
        try {
            // The delay is passed through parseDelay before it is stored. Example: 123456 ms
            // becomes 1234, and 800 ms stays 800.
            delayInMillis = parseDelay(String.valueOf(delayInMillis));
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppConfig.setPnDelayMillis(delayInMillis);
        AppConfig.setReason(reason);

        // Logs every key and value of the payload only when logging is enabled.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            if (Engine.loggingEnabled)
                Log.d("VoipFcmManager ", "Key : " + entry.getKey() + "  Value : " + entry.getValue());
        }
    }

    // Values of five or more characters are cut to their first four characters.
    public static long parseDelay(String call_at) {
        // Returns 0 on null or non-numeric input, since every exception is caught here. Example:
        // "98765" gives 9876, "-12345" gives -123, and "abc" gives 0.
        long ret = 0;
        try {
            // The four characters are taken from the front, so a sign counts as one of them.
            if (call_at.length() >= 5) {
                String token = "";
                token = "" + call_at.charAt(0);
                token = token + call_at.charAt(1);
                token = token + call_at.charAt(2);
                token = token + call_at.charAt(3);
                if (TextUtils.isEmpty(token)) {
                    Log.d("VoipFcmManager ", "Exception in parseDelays 2 " + call_at);
                    ret = Long.parseLong(call_at);
                } else {
                    Log.d("VoipFcmManager ", "Exception in parseDelays 1 " + call_at);
                    ret = Long.parseLong(token);
                }
            } else {
                // Strings shorter than five characters are parsed whole, so "999" gives 999.
                ret = Long.parseLong(call_at);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = 0;
        }
        return ret;
    }
}
