// Stand-in for linphone-sdk (org.linphone.core), which no registry here serves: a plain SIP-engine stand-in, see Core.
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;

/**
 * One call of a {@link Core}. Its state moves in answer to the app's own calls (accept, pause,
 * resume, terminate) and of the far end's (the *ByRemote members); the core announces each state to
 * its listeners. There is no media, so the quality is that of a loss-free stream while the streams
 * run and the network is reachable.
 */
public class Call {
    public enum State {
        Idle, IncomingReceived, IncomingEarlyMedia, OutgoingInit, OutgoingProgress, OutgoingRinging, OutgoingEarlyMedia,
        Connected, StreamsRunning, Pausing, Paused, Resuming, Error, End, Released
    }

    public enum Dir {
        Outgoing, Incoming
    }

    private final Core core;
    private final Dir dir;
    private final CallLog log;
    /** The calling party of an incoming call; an outgoing call's is the address it was placed to. */
    Address remoteAddress;
    CallParams params;
    CallParams remoteParams;
    private State state = State.Idle;
    private long connectedAt;
    private long endedAt;
    long lastStatsAt;
    private final List<Float> qualitySamples = new ArrayList<>();
    private final StringBuilder dtmfSent = new StringBuilder();

    Call(Core core, Dir dir, CallLog log, CallParams params) {
        this.core = core;
        this.dir = dir;
        this.log = log;
        this.params = params;
    }

    public State getState() {
        return state;
    }

    public Dir getDir() {
        return dir;
    }

    public CallLog getCallLog() {
        return log;
    }

    public Address getRemoteAddress() {
        return dir == Dir.Outgoing ? log.getToAddress() : remoteAddress;
    }

    public CallParams getRemoteParams() {
        return remoteParams;
    }

    public CallParams getCurrentParams() {
        return params;
    }

    public int acceptWithParams(CallParams acceptParams) {
        if (state != State.IncomingReceived && state != State.IncomingEarlyMedia) return -1;
        if (acceptParams != null) params = acceptParams.copy();
        core.makeCurrent(this);
        setState(State.Connected, "Connected");
        core.schedule(() -> setState(State.StreamsRunning, "Streams running"));
        return 0;
    }

    public int pause() {
        if (state != State.StreamsRunning) return -1;
        setState(State.Pausing, "Pausing call");
        core.schedule(() -> setState(State.Paused, "Call paused"));
        return 0;
    }

    public int resume() {
        if (state != State.Paused) return -1;
        core.makeCurrent(this);
        setState(State.Resuming, "Resuming");
        core.schedule(() -> setState(State.StreamsRunning, "Streams running"));
        return 0;
    }

    public int terminate() {
        return end(Reason.None, null, State.End, "Call terminated");
    }

    /**
     * Stands for the far end answering an outgoing call that is still being set up: Connected at
     * once, StreamsRunning on the next iteration. -1 for any other call.
     */
    public int acceptedByRemote() {
        if (dir != Dir.Outgoing || (state != State.OutgoingInit && state != State.OutgoingProgress
                && state != State.OutgoingRinging && state != State.OutgoingEarlyMedia)) return -1;
        remoteParams = params.copy();
        setState(State.Connected, "Connected");
        core.schedule(() -> setState(State.StreamsRunning, "Streams running"));
        return 0;
    }

    /** Stands for the far end hanging up (or declining): End at once, then Released. */
    public int terminatedByRemote() {
        return end(Reason.None, null, State.End, "Call terminated by remote");
    }

    /** Stands for the far end's ear: the DTMF digits it has received on this call, in order. */
    public String dtmfReceivedByRemote() {
        return dtmfSent.toString();
    }

    public int sendDtmf(char dtmf) {
        if (state != State.Connected && state != State.StreamsRunning) return -1;
        dtmfSent.append(dtmf);
        Factory.instance().log("call " + log.getCallId() + " sent DTMF " + dtmf);
        return 0;
    }

    /** 5 for a loss-free running stream, scaled down by the loss rate; -1 when no stream runs. */
    public float getCurrentQuality() {
        if (state != State.StreamsRunning) return -1;
        CallStats s = stats();
        return 5f * (1f - Math.max(s.getLocalLossRate(), s.getSenderLossRate()) / 100f);
    }

    public float getAverageQuality() {
        if (qualitySamples.isEmpty()) return -1;
        float sum = 0;
        for (float q : qualitySamples) sum += q;
        return sum / qualitySamples.size();
    }

    /** Seconds since the call was connected, frozen when it ended. */
    public int getDuration() {
        if (connectedAt == 0) return 0;
        return (int) (((endedAt != 0 ? endedAt : System.currentTimeMillis()) - connectedAt) / 1000);
    }

    CallStats stats() {
        PayloadType p = params.usedAudioPayloadType;
        // No packets flow while the network is unreachable.
        float kbits = state == State.StreamsRunning && p != null && core.isNetworkReachable() ? p.getNormalBitrate() / 1000f : 0f;
        return new CallStats(kbits, kbits, 0f, 0f, 0f);
    }

    void sampleQuality() {
        qualitySamples.add(getCurrentQuality());
    }

    int end(Reason reason, String phrase, State endState, String message) {
        if (state == State.End || state == State.Error || state == State.Released) return -1;
        log.errorInfo = new ErrorInfo(reason, phrase, null);
        setState(endState, message);
        core.schedule(() -> setState(State.Released, "Call released"));
        return 0;
    }

    void setState(State newState, String message) {
        state = newState;
        if (newState == State.Connected) {
            connectedAt = System.currentTimeMillis();
            params.usedAudioPayloadType = params.chooseAudioPayload();
        } else if (newState == State.End || newState == State.Error) {
            endedAt = System.currentTimeMillis();
        }
        core.onCallState(this, newState, message);
    }

    @Override
    public String toString() {
        return "Call{" + log.getCallId() + ", " + dir + ", " + state + ", " + log.getToAddress() + "}";
    }
}
