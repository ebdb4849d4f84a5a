// Stand-in for linphone-sdk (org.linphone.core), which no registry here serves: a plain SIP-engine stand-in, see Core.
package org.linphone.core;

/**
 * Callbacks of a {@link Core}. The stand-in calls onGlobalStateChanged, onNetworkReachable,
 * onRegistrationStateChanged, onAuthenticationRequested, onCallCreated, onCallStateChanged,
 * onCallStatsUpdated and onCallLogUpdated; the others belong to features it does not have.
 */
public interface CoreListener {
    default void onCallStateChanged(Core core, Call call, Call.State state, String message) {}
    default void onDtmfReceived(Core core, Call call, int dtmf) {}
    default void onGlobalStateChanged(Core core, GlobalState state, String message) {}
    default void onNetworkReachable(Core core, boolean reachable) {}
    default void onConfiguringStatus(Core core, ConfiguringState status, String message) {}
    default void onTransferStateChanged(Core core, Call call, Call.State state) {}
    default void onAuthenticationRequested(Core core, AuthInfo authInfo, AuthMethod method) {}
    default void onSubscriptionStateChanged(Core core, Event event, SubscriptionState state) {}
    default void onCallStatsUpdated(Core core, Call call, CallStats stats) {}
    default void onInfoReceived(Core core, Call call, InfoMessage message) {}
    default void onCallEncryptionChanged(Core core, Call call, boolean on, String authenticationToken) {}
    default void onRegistrationStateChanged(Core core, ProxyConfig proxyConfig, RegistrationState state, String message) {}
    default void onSubscribeReceived(Core core, Event event, String subscribeEvent, Content body) {}
    default void onNotifyPresenceReceived(Core core, Friend friend) {}
    default void onNotifyPresenceReceivedForUriOrTel(Core core, Friend friend, String uriOrTel, PresenceModel presenceModel) {}
    default void onNotifyReceived(Core core, Event event, String notifiedEvent, Content body) {}
    default void onQrcodeFound(Core core, String result) {}
    default void onCallLogUpdated(Core core, CallLog callLog) {}
    default void onMessageReceived(Core core, ChatRoom chatRoom, ChatMessage message) {}
    default void onMessageReceivedUnableDecrypt(Core core, ChatRoom chatRoom, ChatMessage message) {}
    default void onIsComposingReceived(Core core, ChatRoom chatRoom) {}
    default void onNewSubscriptionRequested(Core core, Friend friend, String url) {}
    default void onReferReceived(Core core, String referTo) {}
    default void onEcCalibrationAudioUninit(Core core) {}
    default void onEcCalibrationAudioInit(Core core) {}
    default void onChatRoomStateChanged(Core core, ChatRoom chatRoom, ChatRoom.State state) {}
    default void onEcCalibrationResult(Core core, EcCalibratorStatus status, int delayMs) {}
    default void onVersionUpdateCheckResultReceived(Core core, VersionUpdateCheckResult result, String version, String url) {}
    default void onLogCollectionUploadProgressIndication(Core core, int offset, int total) {}
    default void onLogCollectionUploadStateChanged(Core core, Core.LogCollectionUploadState state, String info) {}
    default void onFriendListCreated(Core core, FriendList list) {}
    default void onFriendListRemoved(Core core, FriendList list) {}
    default void onBuddyInfoUpdated(Core core, Friend friend) {}
    default void onPublishStateChanged(Core core, Event event, PublishState state) {}
    default void onCallCreated(Core core, Call call) {}
}
