/*
 * Wraps an RtcEngine voice-chat engine for the game. initSdk creates the engine, joinRoom and
 * leaveRoom manage the channel, and the mute, speaker and volume methods forward flags to it.
 * Almost every call is posted to the main thread through PluginWrapper, so the calls run in the
 * order they were posted; isSpeakerphoneEnabled is the one engine call made on the caller's
 * thread. Engine callbacks reach mRtcEventHandler, which turns them into numeric event codes and
 * string payloads passed through dispatchEvent to UserWrapper.onActionResult. Other methods
 * dereference mRtcEngine, so initSdk has to have run first.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.util.Log;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.Hashtable;

import org.cocos2dx.plugin.extend.PluginUserBase;

public class PluginOpenVoice extends PluginUserBase {

    /**
     * Event codes passed as the type to dispatchEvent: 1 and 2 for this client's own channel
     * state, 10 to 13 for remote users.
     */
    public static final int SELF_JOIN_CHANNEL = 1;
    public static final int SELF_LEAVE_CHANNEL = 2;
    public static final int USER_JOIN = 10;
    public static final int USER_OFFLINE = 11;
    public static final int USER_MUTE = 12;
    public static final int USER_VOLUME_INDICATION = 13;
    public static final int SELF_MIC_ENABLED = 14;
    private RtcEngine mRtcEngine;

    private Context mGlobalContext = null;
    private boolean mUseGlobalContext = false;

    /**
     * Returns the application context only when initSdk received useGlobalContext "true";
     * otherwise it returns the plugin's own context.
     */
    public Context getContext() {
        if(mUseGlobalContext && mGlobalContext != null) {
            return mGlobalContext;
        }
        return mContext;
    }

    public PluginOpenVoice(Context context){
        super(context);
        TAG = "PluginOpenVoice";

    }
    public void initSdk(final Hashtable<String, String> sdkParams)
    {
        String useGlobalContext = sdkParams.get("useGlobalContext");
        // Only the exact string "true" switches contexts; a missing or other value keeps the
        // plugin's context.
        if(useGlobalContext != null && !useGlobalContext.isEmpty() && useGlobalContext.equals("true")) {
            mGlobalContext = mContext.getApplicationContext();
            mUseGlobalContext = true;
        }

        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                try {
                    String protectedStr = sdkParams.get("protected");
                    // With "protected" set to "true" and an engine already present, the old engine
                    // is destroyed before a new one is created; otherwise create is simply called
                    // again.
                    if(protectedStr != null && !protectedStr.isEmpty() && protectedStr.equals("true") && mRtcEngine != null) {
                        RtcEngine.destroy();
                        mRtcEngine = null;
                    }
                    mRtcEngine = RtcEngine.create(getContext(), sdkParams.get("appId"), mRtcEventHandler);
                } catch (Exception e) {
                    // Any creation failure is rethrown with its stack trace text, and it is not
                    // caught here, so it propagates out of the main-thread runnable.
                    throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
                }
            }
        });
    }

    public void joinRoom(final String params)
    {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Params are "x;channel;uid", with index 0 ignored: "a;room1;42" joins room1 as
                // uid 42 with empty token and info. Fewer than three parts or a non-numeric uid
                // throws inside the runnable.
                String[] split = params.split(";");
                String cnName = split[1];
                int uid = Integer.parseInt(split[2]);
                mRtcEngine.joinChannel("", cnName, "", uid);
            }
        });

    }

    public void leaveRoom()
    {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mRtcEngine.leaveChannel();
            }
        });

    }

    /**
     * Despite the name, this unmutes remote audio streams and does not change speakerphone
     * routing; closeSpeaker mutes them.
     */
    public void openSpeaker()
    {
        disableMuteAllRemoteAudioStreams();
    }

    public void closeSpeaker()
    {
        muteAllRemoteAudioStreams();
    }

    public void muteAllRemoteAudioStreams()
    {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mRtcEngine.muteAllRemoteAudioStreams(true);
            }
        });
    }

    public void disableMuteAllRemoteAudioStreams()
    {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                 mRtcEngine.muteAllRemoteAudioStreams(false);
            }
        });
    }

    public void muteRemoteAudioStream(String params)
    {
        // Parsing happens on the caller's thread, so a non-numeric uid throws to the caller before
        // anything is posted.
        final int uid = Integer.parseInt(params);
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mRtcEngine.muteRemoteAudioStream(uid, true);
            }
        });
    }

    public void disableMuteRemoteAudioStream(String params)
    {
        final int uid = Integer.parseInt(params);
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mRtcEngine.muteRemoteAudioStream(uid, false);
            }
        });

    }

    public void muteLocalAudioStream()
    {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mRtcEngine.muteLocalAudioStream(true);
            }
        });

    }

    public void disableMuteLocalAudioStream()
    {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mRtcEngine.muteLocalAudioStream(false);
            }
        });

    }

    public void enableSpeakerphone()
    {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mRtcEngine.setEnableSpeakerphone(true);
            }
        });
    }

    public void disableSpeakerphone()
    {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mRtcEngine.setEnableSpeakerphone(false);
            }
        });
    }

    public void enableAudioVolumeIndication(final String params)
    {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Params are "interval;smooth", e.g. "200;3" gives interval 200 and smooth 3.
                String[] split = params.split(";");
                int interval = Integer.parseInt(split[0]);
                int smooth = Integer.parseInt(split[1]);
                mRtcEngine.enableAudioVolumeIndication(interval, smooth, false);
            }
        });

    }

    public boolean isSpeakerphoneEnabled()
    {
        // Runs synchronously on the caller's thread, unlike the posted calls, and needs mRtcEngine
        // to be set already.
        return mRtcEngine.isSpeakerphoneEnabled();
    }

    /**
     * Mic control maps to unmuting (openMic) or muting (closeMic) the local audio stream.
     */
    public void openMic()
    {
        disableMuteLocalAudioStream();
    }

    public void closeMic()
    {
        muteLocalAudioStream();
    }

    public void dispatchEvent(int type, String info)
    {
        UserWrapper.onActionResult(mAdapter, type, info);
    }

    /**
     * Field initializers run before the constructor body, so this handler exists by the time
     * initSdk passes it to RtcEngine.create.
     */
    final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
            dispatchEvent(SELF_JOIN_CHANNEL, "" + uid);
        }

        @Override
        public void onRejoinChannelSuccess(String channel, final int uid, int elapsed) {
            dispatchEvent(SELF_JOIN_CHANNEL, "" + uid);
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            // The stats object is turned into the payload through string concatenation, i.e. its
            // toString.
            dispatchEvent(SELF_LEAVE_CHANNEL, "" + stats);
        }

        @Override
        public void onUserJoined(final int uid, int elapsed) {
            dispatchEvent(USER_JOIN, "" + uid);
        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            dispatchEvent(USER_OFFLINE, "" + uid);
        }

        @Override
        public void onRtcStats(RtcStats stats) {
        }

        @Override
        public void onAudioRouteChanged(int routing) {
        }

        @Override
        public void onLastmileQuality(int quality) {
        }

        @Override
        public void onConnectionInterrupted() {
        }

        @Override
        public void onConnectionLost() {
        }

        @Override
        public void onError(int err) {
        }

        @Override
        public void onWarning(int warn) {
        }

        @Override
        public void onAudioQuality(final int uid, int quality, short delay, short lost) {
        }

        @Override
        public void onUserMuteAudio(final int uid, final boolean muted) {
            // Payload is "uid;true" or "uid;false", e.g. "42;true".
            dispatchEvent(USER_MUTE, "" + uid + ";" + (muted ? "true" : "false"));
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            // A null or empty speaker array dispatches nothing.
            if (speakers == null || speakers.length == 0) {
                return;
            }
            // Payload is "uid;volume|" for each speaker followed by totalVolume: speakers 5 (100)
            // and 7 (30) with total 120 give "5;100|7;30|120".
            String desc = "";
            for (int i = 0; i < speakers.length; i++) {
                desc += speakers[i].uid + ";" + speakers[i].volume;
                desc += "|";
            }
            desc += totalVolume;
            dispatchEvent(USER_VOLUME_INDICATION, desc);
        }
    };
}
