// Stand-in for the Agora voice SDK's event handler.
package io.agora.rtc;

/**
 * Gives every event an empty body, so a subclass overrides only what it needs; RtcStats here
 * carries only totalDuration, unlike Agora's fuller stats.
 */
public abstract class IRtcEngineEventHandler {
    public static class RtcStats {
        public int totalDuration;

        @Override
        public String toString() {
            return "RtcStats{totalDuration=" + totalDuration + "}";
        }
    }

    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {}
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {}
    public void onLeaveChannel(RtcStats stats) {}
    public void onUserJoined(int uid, int elapsed) {}
    public void onUserOffline(int uid, int reason) {}
    public void onRtcStats(RtcStats stats) {}
    public void onAudioRouteChanged(int routing) {}
    public void onLastmileQuality(int quality) {}
    public void onConnectionInterrupted() {}
    public void onConnectionLost() {}
    public void onError(int err) {}
    public void onWarning(int warn) {}
    public void onAudioQuality(int uid, int quality, short delay, short lost) {}
    public void onUserMuteAudio(int uid, boolean muted) {}
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {}
}
