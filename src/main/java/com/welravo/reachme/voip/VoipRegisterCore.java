/*
 * Registers a SIP account with the shared Linphone core. doRegister picks an endpoint from
 * SipEndpointRegistry, enables only that transport, then builds the identity address, auth info
 * and a proxy config with custom headers. It applies a STUN/ICE NAT policy, makes the proxy the
 * default and starts the service's registration timeout. unregister reverses this by switching off
 * registration on the default proxy and removing every proxy config and auth info.
 */
package com.welravo.reachme.voip;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.reachme.service.SipEndpointRegistry;
import com.welravo.reachme.service.TransportEndpoint;
import com.welravo.reachme.service.VoipService;
import com.welravo.reachme.utils.AppConfig;
import com.welravo.reachme.utils.FirebaseLogManager;
import com.welravo.reachme.utils.LogFiles;

import org.linphone.core.Address;
import org.linphone.core.AuthInfo;
import org.linphone.core.Core;
import org.linphone.core.Factory;
import org.linphone.core.NatPolicy;
import org.linphone.core.ProxyConfig;
import org.linphone.core.TransportType;
import org.linphone.core.Transports;

public class VoipRegisterCore {
    /**
     * Taken once from VoipManager in the constructor; every method here reads and changes this
     * shared core.
     */
    private Core core;

    /**
     * Passed to FirebaseLogManager when a registration starts.
     */
    public static boolean debugEnabled = false;

    public static VoipRegisterCore create(Context context) {
        return new VoipRegisterCore(context);
    }

    VoipRegisterCore(Context c) {
        core = VoipManager.getCore();
    }

    /* in case if there is no nat policy created or else modify the existing nat policy
    @return NatPolicy create/existing nat policy*/
    private NatPolicy getOrCreateNatPolicy() {
        // Reusing the core's current policy means buildNatPolicy changes it in place; a new one is
        // created only when none is set.
        NatPolicy policy = core.getNatPolicy();
        if (policy == null) {
            policy = core.createNatPolicy();
        }
        return policy;
    }


    private void showProxyConfigs(){
        for (ProxyConfig proxyConfig : core.getProxyConfigList()) {
            LogFiles.ignoreMessage("VoipRegisterCore showProxyConfigs : "+proxyConfig.getServerAddr()+"   "+proxyConfig.getTransport());
        }
    }

    /**
     * Synchronized on this instance so two registrations cannot interleave their changes to
     * transports and proxy config. Any exception inside the try, such as a non-numeric port string
     * from AppConfig, is logged and swallowed, and the registration timeout is then not started.
     */
    public synchronized void doRegister(String sipAddress, String password, String hostname) {
        Log.d("VoipRegisterCore ", "-------------> " + System.currentTimeMillis());

        SipEndpointRegistry sipEndpointRegistry = SipEndpointRegistry.getInstance();
        TransportEndpoint transportEndpoint;

        int port;

        // Push mode builds the general endpoint list, otherwise the country list; one must be
        // built before getEndpointByPriority reads it.
        if (VoipService.getInstance().isPushMode())
            sipEndpointRegistry.buildEndpoints();
        else
            sipEndpointRegistry.buildCountryEndpoints();

        // VoipService.flipCount picks the endpoint by priority, so a retry with a changed count
        // can switch protocol and port.
        transportEndpoint = sipEndpointRegistry.getEndpointByPriority(VoipService.flipCount);

        if (Engine.loggingEnabled)
            Log.d("VoipRegisterCore ", "Register Setting protocol : " + transportEndpoint.getProtocol() + "  " + transportEndpoint.getPort() + "   " + VoipService.flipCount);

        LogFiles.ignoreMessage("VoipRegisterCore Register Setting protocol : " + transportEndpoint.getProtocol() + "  " + transportEndpoint.getPort() + "   " + VoipService.flipCount);

        String protocolType = transportEndpoint.getProtocol();

        if (Engine.loggingEnabled)
            Log.d("VoipRegisterCore ", "------------->2 " + System.currentTimeMillis());

        if (Engine.loggingEnabled)
            Log.d("VoipRegisterCore ", "Kpassword " + (password != null ? "******" : null));
        if (Engine.loggingEnabled)
            Log.d("VoipRegisterCore ", "Khostname " + hostname);
        if (Engine.loggingEnabled)
            Log.d("VoipRegisterCore ", "SipAddress " + sipAddress);
        if (Engine.loggingEnabled)
            Log.d("VoipRegisterCore ", "localAddress " + protocolType + "  " + AppConfig.isUdp());

        AppConfig.setRegStartTime(System.currentTimeMillis());

        // For example sipAddress "1001" and hostname "h" give "sip:1001@h"; this plain string
        // becomes the proxy route, while its parsed copy becomes the identity and server address.
        String localsipAddress = "sip:" + sipAddress + "@" + hostname;


        Factory factory = Factory.instance();

        if (Engine.loggingEnabled)
            Log.d("VoipRegisterCore ", "localAddress " + localsipAddress);

        Transports transport = core.getTransportsUsed();

        Address identityAddr = factory.createAddress(localsipAddress);
        final String username = identityAddr.getUsername();
        final String domain = identityAddr.getDomain();

        try {

            if (Engine.loggingEnabled)
                Log.d("VoipRegisterCore ", "Protocols Going to Use : " + protocolType + "  Timer Counter Here is : " + VoipService.flipCount);
            LogFiles.ignoreMessage("VoipRegisterCore Protocols Going to Use : " + protocolType + "  Timer Counter Here is : " + VoipService.flipCount);

            // Matching ignores case; an empty, null or unrecognised protocol falls through to the
            // TLS branch.
            if (!TextUtils.isEmpty(protocolType) && protocolType.equalsIgnoreCase("udp")) {
                if (Engine.loggingEnabled)
                    Log.d("VoipRegisterCore ", "For udp : " + AppConfig.getUdpPort());

                LogFiles.ignoreMessage("VoipRegisterCore   For udp ");


                // In each branch the AppConfig port is the server port set on the identity
                // address, and the local ports enable only the chosen transport: 0 turns a
                // transport off and -1 lets the core pick a random local port.
                port = Integer.parseInt(AppConfig.getUdpPort());
                transport.setUdpPort(-1);
                transport.setTcpPort(0);
                transport.setTlsPort(0);

                identityAddr.setTransport(TransportType.Udp);
                identityAddr.setPort(port);
            } else if (!TextUtils.isEmpty(protocolType) && protocolType.equalsIgnoreCase("tcp")) {
                if (Engine.loggingEnabled)
                    Log.d("VoipRegisterCore ", "For tcp " + AppConfig.getTcpPort());


                LogFiles.ignoreMessage("VoipRegisterCore Protocols Going to Use : For tcp Timer Counter Here is : " + VoipService.flipCount);

                port = Integer.parseInt(AppConfig.getTcpPort());
                transport.setUdpPort(0);
                transport.setTcpPort(-1);
                transport.setTlsPort(0);

                identityAddr.setTransport(TransportType.Tcp);
                identityAddr.setPort(port);
            } else {
                if (Engine.loggingEnabled)
                    Log.d("VoipRegisterCore ", "For tls " + AppConfig.getTlsPort());


                LogFiles.ignoreMessage("VoipRegisterCore Protocols Going to Use : For tls Timer Counter Here is : " + VoipService.flipCount);

                port = Integer.parseInt(AppConfig.getTlsPort());
                transport.setUdpPort(0);
                transport.setTcpPort(0);
                transport.setTlsPort(-1);

                identityAddr.setTransport(TransportType.Tls);
                identityAddr.setPort(port);
            }

            // Written back before the proxy is added, so registration goes out only over the
            // selected transport.
            core.setTransports(transport);


            // Auth info is added only when a password is given; username and domain come from the
            // parsed identity address.
            if (password != null) {
                AuthInfo authInfo =
                        factory.createAuthInfo(
                                username,
                                null,
                                password,
                                null,
                                null,
                                domain);

                core.addAuthInfo(authInfo);
            }

            ProxyConfig proxyConfig =
                    configureProxy(
                            core,
                            identityAddr,
                            localsipAddress);

            //add custom headers here
            addCustomHeaders(proxyConfig);
            // The NAT policy is set before the proxy is added and made default, so registration
            // uses STUN and ICE from the start.
            NatPolicy policy = buildNatPolicy();
            core.setNatPolicy(policy);
            core.addProxyConfig(proxyConfig);


            //Firebase Start Log Here
            FirebaseLogManager.getInstance().onRegistrationStarted(proxyConfig, debugEnabled);
            core.setDefaultProxyConfig(proxyConfig);


            if (Engine.loggingEnabled)
                Log.d("VoipRegisterCore ", "---------------------------Scheduling TimerTask from Registration : " + protocolType + "   " + VoipService.flipCount);
            LogFiles.ignoreMessage("VoipRegisterCore ---------------------------Scheduling TimerTask from Registration : " + protocolType + "   " + VoipService.flipCount);
            // Reached only when every earlier step succeeded.
            VoipService.getInstance().startRegistrationTimeout();
            if (Engine.loggingEnabled)
                Log.d("VoipRegisterCore ", "Stun Stun Stun---------------------------" + core.getNatPolicy().getStunServer());

            showProxyConfigs();

        } catch (Exception e) {
            if (Engine.loggingEnabled)
                Log.d("Registration", "Registration Failed");
            LogFiles.ignoreMessage("VoipRegisterCore ---------------------------Scheduling TimerTask Registration Failed ");
        }
    }

    /**
     * Delegates to doRegister; both lock this instance, and Java monitors are re-entrant, so the
     * nested call does not block.
     */
    public synchronized void register(String sipAddress, String password, String hostname) {
        doRegister(sipAddress, password, hostname);
    }


    /**
     * Reuses the default proxy config when one exists, otherwise creates one; changes go between
     * edit() and done(), which applies them. The server address is the identity URI carrying the
     * chosen transport and port, registrations expire after 600 seconds, and the route is the
     * plain sip:user@host string.
     */
    private ProxyConfig configureProxy(Core core, Address identityAddr, String localsipAddress) {
        ProxyConfig proxyCfg;

        proxyCfg = core.getDefaultProxyConfig();
        if (proxyCfg == null) {
            proxyCfg = core.createProxyConfig();
        }
        proxyCfg.edit();
        proxyCfg.setIdentityAddress(identityAddr);
        proxyCfg.setServerAddr(identityAddr.asStringUriOnly());
        proxyCfg.setExpires(600);
        LogFiles.ignoreMessage("VoipRegisterCore getLinphoneProxyConfig : identityAddr : " + identityAddr);
        LogFiles.ignoreMessage("VoipRegisterCore getLinphoneProxyConfig : identityAddr.asStringUriOnly() : " + identityAddr.asStringUriOnly());
        LogFiles.ignoreMessage("VoipRegisterCore getLinphoneProxyConfig : localsipAddress : " + localsipAddress);

        proxyCfg.setRoute(localsipAddress);

        proxyCfg.enableRegister(true); //true for Switching on Registration mode

        proxyCfg.done();
        return proxyCfg;
    }

    /**
     * The rtoken header is set only when AppConfig holds a non-empty token, while p-cid and
     * deviceId are always set; the same proxy config is returned.
     */
    private ProxyConfig addCustomHeaders(ProxyConfig proxyConfig) {
        LogFiles.ignoreMessage("VoipRegisterCore  CallllIdd-----------------------------" + AppConfig.getCallId() + "   " + AppConfig.getRtoken());

        if (!TextUtils.isEmpty(AppConfig.getRtoken()))
            proxyConfig.setCustomHeader("rtoken", AppConfig.getRtoken());
        proxyConfig.setCustomHeader("p-cid", AppConfig.getCallId());
        proxyConfig.setCustomHeader("deviceId", Engine.getInstance().getConfigurationReader().getDeviceId());

        return proxyConfig;
    }

    /**
     * Does nothing when there is no default proxy. Otherwise registration is switched off on it
     * first, inside edit/done, and then all proxy configs and auth infos on the core are removed,
     * including ones not added by this class.
     */
    public void unregister() {
        if (core.getDefaultProxyConfig() != null) {

            core.getDefaultProxyConfig().edit();
            core.getDefaultProxyConfig().enableRegister(false);
            core.getDefaultProxyConfig().done();

            ProxyConfig proxyConfig[] = core.getProxyConfigList();

            for (ProxyConfig config : proxyConfig) {
                core.removeProxyConfig(config);
            }

            AuthInfo infoList[] = core.getAuthInfoList();
            for (AuthInfo authInfo : infoList) {
                core.removeAuthInfo(authInfo);
            }

        }

    }

    /**
     * Uses AppConfig's VoIP IP as STUN server, falling back to a fixed host when it is null or
     * empty, and enables STUN and ICE with TURN off.
     */
    private NatPolicy buildNatPolicy() {
        String stunServer;

        if (TextUtils.isEmpty(AppConfig.getVoipIp()))
            stunServer = "stun.example";
        else
            stunServer = AppConfig.getVoipIp();

        if (Engine.loggingEnabled)
            Log.d("VoipRegisterCore ", "Stun Prvate IP " + stunServer);

        NatPolicy natPolicy = getOrCreateNatPolicy();
        natPolicy.setStunServer(stunServer);

        natPolicy.enableStun(true);
        natPolicy.enableIce(true);

        natPolicy.enableTurn(false);

        return natPolicy;
    }

}
