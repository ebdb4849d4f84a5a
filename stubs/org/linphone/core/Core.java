// Stand-in for linphone-sdk (org.linphone.core), a SIP engine that no registry here serves and that
// would outgrow its callers: a plain stand-in that lets the app's VoIP code run. It keeps its
// listeners, accounts, credentials and calls, and moves registration and call states in answer to
// the app's own calls (register, invite, accept, pause, resume, terminate, DTMF, mute), announcing
// each state to the listeners as the app expects. No SIP message or RTP packet leaves the device:
// a registration succeeds when credentials for the account are present, and outgoing calls ring
// until they are terminated. The far end is played by whoever calls receiveInvite and the Call's
// acceptedByRemote / terminatedByRemote / dtmfReceivedByRemote (a test, here).
package org.linphone.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class Core {
    public enum LogCollectionUploadState {
        InProgress, Delivered, NotDelivered
    }

    private final Context context;
    private final Config config;
    private final List<CoreListener> listeners = new CopyOnWriteArrayList<>();
    private final List<ProxyConfig> proxyConfigs = new CopyOnWriteArrayList<>();
    private final List<AuthInfo> authInfos = new CopyOnWriteArrayList<>();
    private final List<Call> calls = new CopyOnWriteArrayList<>();
    /** Work that the next iterate() carries out, as a SIP engine answers on its next loop. */
    private final Queue<Runnable> pending = new ConcurrentLinkedQueue<>();
    private final Random random = new Random();
    private GlobalState globalState = GlobalState.Startup;
    private ProxyConfig defaultProxyConfig;
    private NatPolicy natPolicy;
    private Transports transports;
    private Call currentCall;
    private int maxCalls;
    private boolean networkReachable = true;
    private boolean micEnabled = true;
    private boolean echoCancellation;
    private boolean echoLimiter;
    private boolean adaptiveJitterCompensation;
    private boolean dnsSearch = true;
    private float playbackGainDb;
    private String playFile;
    private String rootCa;
    private String ringback;
    private ToneGenerator toneGenerator;

    Core(String configPath, String factoryConfigPath, Context context) {
        this.context = context;
        this.config = new Config(configPath, factoryConfigPath);
        this.maxCalls = config.getInt("sip", "max_calls", 5);
        int port = config.getInt("sip", "sip_port", 5060);
        this.transports = new Transports(port, port, config.getInt("sip", "sip_tls_port", 5061));
    }

    public void addListener(CoreListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (globalState == GlobalState.On) return;
        globalState = GlobalState.On;
        Factory.instance().log("core started");
        for (CoreListener l : listeners) l.onGlobalStateChanged(this, GlobalState.On, "Ready");
    }

    /** Carries out the work queued since the last call, then renews registrations and reports call statistics. */
    public void iterate() {
        for (int n = pending.size(); n > 0; n--) {
            Runnable r = pending.poll();
            if (r == null) break;
            r.run();
        }
        long now = System.currentTimeMillis();
        for (ProxyConfig p : proxyConfigs) {
            if (p.state == RegistrationState.Ok && p.registerEnabled && now - p.registeredAt >= p.expires * 900L) register(p);
        }
        for (Call c : calls) {
            if (c.getState() == Call.State.StreamsRunning && now - c.lastStatsAt >= 1000) {
                c.lastStatsAt = now;
                c.sampleQuality();
                CallStats stats = c.stats();
                for (CoreListener l : listeners) l.onCallStatsUpdated(this, c, stats);
            }
        }
    }

    void schedule(Runnable r) {
        pending.add(r);
    }

    public Config getConfig() {
        return config;
    }

    public String getUserAgent() {
        String version = "0";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // keeps "0"
        }
        return config.getString("sip", "user_agent", context.getPackageName()) + "/" + version + " (linphone stand-in)";
    }

    public void resetLogCollection() {
        Factory.instance().resetLogCollection();
    }

    public void setPlayFile(String path) {
        playFile = path;
    }

    public void setRootCa(String path) {
        rootCa = path;
    }

    public void setRingback(String path) {
        ringback = path;
    }

    public boolean hasBuiltinEchoCanceller() {
        return android.media.audiofx.AcousticEchoCanceler.isAvailable();
    }

    public void enableEchoCancellation(boolean enable) {
        echoCancellation = enable;
    }

    public void enableEchoLimiter(boolean enable) {
        echoLimiter = enable;
    }

    public void enableAudioAdaptiveJittcomp(boolean enable) {
        adaptiveJitterCompensation = enable;
    }

    public void enableDnsSearch(boolean enable) {
        dnsSearch = enable;
    }

    public void setPlaybackGainDb(float gain) {
        playbackGainDb = gain;
    }

    public void enableMic(boolean enable) {
        micEnabled = enable;
    }

    public boolean micEnabled() {
        return micEnabled;
    }

    public int getMaxCalls() {
        return maxCalls;
    }

    public void setMaxCalls(int max) {
        maxCalls = max;
    }

    /** Unreachable: every registered account drops to None. Reachable again: they register anew. */
    public void setNetworkReachable(boolean reachable) {
        if (reachable == networkReachable) return;
        networkReachable = reachable;
        for (CoreListener l : listeners) l.onNetworkReachable(this, reachable);
        for (ProxyConfig p : proxyConfigs) {
            if (!reachable && p.state != RegistrationState.None) setRegistrationState(p, RegistrationState.None, "Network unreachable");
            else if (reachable && p.registerEnabled) register(p);
        }
    }

    public boolean isNetworkReachable() {
        return networkReachable;
    }

    /** Plays the DTMF tone locally for the given number of milliseconds. */
    public void playDtmf(char dtmf, int durationMs) {
        int tone = "0123456789*#ABCD".indexOf(Character.toUpperCase(dtmf));
        if (tone < 0) return;
        int[] tones = {ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2, ToneGenerator.TONE_DTMF_3,
                ToneGenerator.TONE_DTMF_4, ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_6, ToneGenerator.TONE_DTMF_7,
                ToneGenerator.TONE_DTMF_8, ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_S, ToneGenerator.TONE_DTMF_P,
                ToneGenerator.TONE_DTMF_A, ToneGenerator.TONE_DTMF_B, ToneGenerator.TONE_DTMF_C, ToneGenerator.TONE_DTMF_D};
        if (toneGenerator == null) toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
        toneGenerator.startTone(tones[tone], durationMs);
    }

    // ---- accounts ----

    public ProxyConfig createProxyConfig() {
        return new ProxyConfig(this);
    }

    public int addProxyConfig(ProxyConfig config) {
        if (proxyConfigs.contains(config)) return -1;
        proxyConfigs.add(config);
        if (defaultProxyConfig == null) defaultProxyConfig = config;
        if (config.registerEnabled) register(config);
        return 0;
    }

    public void removeProxyConfig(ProxyConfig config) {
        if (!proxyConfigs.remove(config)) return;
        if (defaultProxyConfig == config) defaultProxyConfig = null;
        if (config.state == RegistrationState.Ok || config.state == RegistrationState.Progress) unregister(config);
    }

    boolean hasProxyConfig(ProxyConfig config) {
        return proxyConfigs.contains(config);
    }

    public ProxyConfig[] getProxyConfigList() {
        return proxyConfigs.toArray(new ProxyConfig[0]);
    }

    public ProxyConfig getDefaultProxyConfig() {
        return defaultProxyConfig;
    }

    public void setDefaultProxyConfig(ProxyConfig config) {
        defaultProxyConfig = config;
    }

    public void addAuthInfo(AuthInfo info) {
        authInfos.add(info);
    }

    public void removeAuthInfo(AuthInfo info) {
        authInfos.remove(info);
    }

    public AuthInfo[] getAuthInfoList() {
        return authInfos.toArray(new AuthInfo[0]);
    }

    public NatPolicy createNatPolicy() {
        return new NatPolicy();
    }

    public NatPolicy getNatPolicy() {
        return natPolicy;
    }

    public void setNatPolicy(NatPolicy policy) {
        natPolicy = policy;
    }

    /** The ports in use; a port asked for as -1 got a free one. */
    public Transports getTransportsUsed() {
        return new Transports(transports.udpPort, transports.tcpPort, transports.tlsPort);
    }

    public int setTransports(Transports t) {
        transports = new Transports(pick(t.udpPort), pick(t.tcpPort), pick(t.tlsPort));
        return 0;
    }

    private int pick(int port) {
        return port == -1 ? 1024 + random.nextInt(64511) : port;
    }

    /**
     * Progress at once, then Ok on the next iterate when credentials for the identity are present;
     * otherwise the listeners are asked for them, and without them it ends Failed.
     */
    void register(ProxyConfig p) {
        if (!networkReachable) return;
        // A new REGISTER supersedes the one still in flight: only the latest gets an answer.
        int attempt = ++p.registerAttempts;
        setRegistrationState(p, RegistrationState.Progress, "Registration in progress");
        schedule(() -> {
            if (!proxyConfigs.contains(p) || !p.registerEnabled || attempt != p.registerAttempts) return;
            if (findAuthInfo(p.getIdentityAddress()) == null) {
                Address id = p.getIdentityAddress();
                AuthInfo asked = new AuthInfo(id != null ? id.getUsername() : null, null, null, null, null, id != null ? id.getDomain() : null);
                for (CoreListener l : listeners) l.onAuthenticationRequested(this, asked, AuthMethod.HttpDigest);
            }
            schedule(() -> {
                if (!proxyConfigs.contains(p) || !p.registerEnabled || attempt != p.registerAttempts) return;
                if (findAuthInfo(p.getIdentityAddress()) == null) {
                    setRegistrationState(p, RegistrationState.Failed, "Unauthorized");
                } else {
                    p.registeredAt = System.currentTimeMillis();
                    // The contact names its transport, UDP too, as the engine's REGISTER Contact header does.
                    Address id = p.getIdentityAddress();
                    p.setContact(id.getUriParam("transport") != null ? id.copy() : Address.parse(id.asStringUriOnly() + ";transport=udp"));
                    setRegistrationState(p, RegistrationState.Ok, "Registration successful");
                }
            });
        });
    }

    void unregister(ProxyConfig p) {
        setRegistrationState(p, RegistrationState.Progress, "Unregistration in progress");
        schedule(() -> setRegistrationState(p, RegistrationState.Cleared, "Unregistration done"));
    }

    private AuthInfo findAuthInfo(Address identity) {
        for (AuthInfo a : authInfos) if (a.matches(identity)) return a;
        return null;
    }

    private void setRegistrationState(ProxyConfig p, RegistrationState state, String message) {
        p.state = state;
        Factory.instance().log("registration " + p.getIdentityAddress() + " " + state + ": " + message);
        for (CoreListener l : listeners) l.onRegistrationStateChanged(this, p, state, message);
    }

    // ---- calls ----

    /** A SIP URI as it is; a bare user name or number at the default account's domain; else null. */
    public Address interpretUrl(String url) {
        if (url == null) return null;
        if (url.startsWith("sip:") || url.startsWith("sips:")) return Address.parse(url);
        Address id = defaultProxyConfig != null ? defaultProxyConfig.getIdentityAddress() : null;
        if (id == null) return null;
        Address a = Address.parse("sip:" + url + "@" + id.getDomain());
        if (a != null) {
            a.setPort(id.getPort());
            a.setTransport(id.getTransport());
        }
        return a;
    }

    public CallParams createCallParams(Call call) {
        return call != null ? call.getCurrentParams().copy() : new CallParams();
    }

    /**
     * Starts an outgoing call: OutgoingInit at once, then OutgoingProgress and OutgoingRinging on
     * the next iterations. Returns null when the address is null, the network unreachable or the
     * call limit reached. A running call is paused first.
     */
    public Call inviteAddressWithParams(Address address, CallParams params) {
        if (address == null || !networkReachable || calls.size() >= maxCalls) {
            Factory.instance().log("invite refused: " + address + ", reachable=" + networkReachable + ", calls=" + calls.size() + "/" + maxCalls);
            return null;
        }
        if (currentCall != null) currentCall.pause();
        Address local = defaultProxyConfig != null && defaultProxyConfig.getIdentityAddress() != null
                ? defaultProxyConfig.getIdentityAddress().copy() : Address.parse("sip:anonymous@anonymous.invalid");
        CallLog log = new CallLog(UUID.randomUUID().toString(), local, address);
        Call call = new Call(this, Call.Dir.Outgoing, log, params != null ? params.copy() : new CallParams());
        calls.add(call);
        currentCall = call;
        for (CoreListener l : listeners) l.onCallCreated(this, call);
        call.setState(Call.State.OutgoingInit, "Starting outgoing call");
        schedule(() -> {
            if (call.getState() != Call.State.OutgoingInit) return;
            call.setState(Call.State.OutgoingProgress, "Outgoing call in progress");
            schedule(() -> {
                if (call.getState() == Call.State.OutgoingProgress) call.setState(Call.State.OutgoingRinging, "Remote ringing");
            });
        });
        return call;
    }

    /**
     * Stands for the far end: the INVITE the SIP server sends to this core's registered default
     * account, from the given caller and with the given SIP headers. The call is announced in
     * IncomingReceived at once and rings until it is accepted or terminated. Returns null when no
     * account is registered, the network is unreachable or the call limit is reached.
     */
    public Call receiveInvite(Address from, Map<String, String> headers) {
        ProxyConfig account = defaultProxyConfig;
        if (from == null || account == null || account.state != RegistrationState.Ok || !networkReachable
                || calls.size() >= maxCalls) {
            Factory.instance().log("incoming invite refused: " + from + ", account=" + account + ", calls=" + calls.size() + "/" + maxCalls);
            return null;
        }
        Address local = account.getIdentityAddress().copy();
        CallLog log = new CallLog(UUID.randomUUID().toString(), local, local.copy());
        Call call = new Call(this, Call.Dir.Incoming, log, new CallParams());
        call.remoteAddress = from.copy();
        call.remoteParams = new CallParams();
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) call.remoteParams.addCustomHeader(h.getKey(), h.getValue());
        }
        calls.add(call);
        for (CoreListener l : listeners) l.onCallCreated(this, call);
        call.setState(Call.State.IncomingReceived, "Incoming call");
        return call;
    }

    void makeCurrent(Call call) {
        currentCall = call;
    }

    /** Called by a call on each state change: ended calls leave the list before the listeners hear of it. */
    void onCallState(Call call, Call.State state, String message) {
        if (state == Call.State.End || state == Call.State.Error) {
            calls.remove(call);
            if (currentCall == call) currentCall = null;
        } else if (state == Call.State.Pausing && currentCall == call) {
            currentCall = null;
        }
        Factory.instance().log("call " + call.getCallLog().getCallId() + " " + state + ": " + message);
        for (CoreListener l : listeners) l.onCallStateChanged(this, call, state, message);
        if (state == Call.State.Released) {
            for (CoreListener l : listeners) l.onCallLogUpdated(this, call.getCallLog());
        }
    }

    public Call getCurrentCall() {
        return currentCall;
    }

    public Call[] getCalls() {
        return calls.toArray(new Call[0]);
    }

    public int getCallsNb() {
        return calls.size();
    }

    public int pauseAllCalls() {
        for (Call c : new ArrayList<>(calls)) c.pause();
        return 0;
    }
}
