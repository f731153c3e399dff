// Stand-in for the Agora voice engine (a voice server cannot be had here). It keeps the state the
// calls set and reports its own join and leave to the handler; other users' events come from the
// voice server, which this stand-in has not.
package io.agora.rtc;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps one engine across create calls, so a later create's handler is ignored until destroy.
 * joinChannel and leaveChannel call the handler at once on the caller's thread, before they
 * return, unlike Agora's asynchronous callbacks. Mute, speaker and volume calls only record their
 * arguments.
 */
public class RtcEngine {
    private static RtcEngine sInstance = null;
    private final IRtcEngineEventHandler mHandler;
    private String mChannel = null;
    private int mUid = 0;
    private long mJoinedAt = 0;
    public boolean allRemoteMuted = false;
    public boolean localMuted = false;
    public final Set<Integer> mutedRemoteUids = new HashSet<Integer>();
    private boolean mSpeakerphone = false;
    public int volumeInterval = 0;
    public int volumeSmooth = 0;

    private RtcEngine(IRtcEngineEventHandler handler) {
        mHandler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("appId is empty");
        }
        if (sInstance == null) {
            sInstance = new RtcEngine(handler);
        }
        return sInstance;
    }

    public static synchronized void destroy() {
        sInstance = null;
    }

    public String getChannel() {
        return mChannel;
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        if (channelName == null || channelName.isEmpty()) {
            return -2;
        }
        mChannel = channelName;
        mUid = uid;
        mJoinedAt = System.currentTimeMillis();
        mHandler.onJoinChannelSuccess(channelName, uid, 0);
        return 0;
    }

    public int leaveChannel() {
        if (mChannel != null) {
            IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
            stats.totalDuration = (int) ((System.currentTimeMillis() - mJoinedAt) / 1000);
            mChannel = null;
            mHandler.onLeaveChannel(stats);
        }
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        allRemoteMuted = muted;
        return 0;
    }

    public int muteRemoteAudioStream(int uid, boolean muted) {
        if (muted) mutedRemoteUids.add(uid); else mutedRemoteUids.remove(uid);
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localMuted = muted;
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        mSpeakerphone = enabled;
        return 0;
    }

    public boolean isSpeakerphoneEnabled() {
        return mSpeakerphone;
    }

    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        volumeInterval = interval;
        volumeSmooth = smooth;
        return 0;
    }
}
