// Stand-in for the NUI speech engine (speech recognition runs in Alibaba's cloud and cannot be had
// here). It checks its parameters, drives the recorder through the callback (open, one frame read,
// its level, pause at the dialog's end) and ends a dialog with the recognition events, counting that
// dialog's audio alone; release closes the recorder. It recognises no words, so the result text is
// empty, and a dialog that read no audio ends with the silence error 41010105.
package com.alibaba.idst.nui;

import org.json.JSONObject;

public class NativeNui {
    private static final int FRAME = 640;
    private INativeNuiCallback mCallback = null;
    private boolean mInDialog = false;
    private int mAudioBytes = 0;

    public int initialize(INativeNuiCallback callback, String params, Constants.LogLevel level, boolean saveLog) {
        try {
            JSONObject json = new JSONObject(params);
            if (json.optString("app_key").isEmpty() || json.optString("token").isEmpty()
                    || json.optString("url").isEmpty()) {
                return 240005;
            }
        } catch (Exception e) {
            return 240005;
        }
        mCallback = callback;
        return 0;
    }

    public int setParams(String params) {
        if (mCallback == null) {
            return 240011;
        }
        try {
            new JSONObject(params);
            return 0;
        } catch (Exception e) {
            return 240005;
        }
    }

    public int startDialog(Constants.VadMode mode, String params) {
        if (mCallback == null) {
            return 240011;
        }
        mInDialog = true;
        mAudioBytes = 0;
        mCallback.onNuiAudioStateChanged(Constants.AudioState.STATE_OPEN);
        byte[] buffer = new byte[FRAME];
        int read = mCallback.onNuiNeedAudioData(buffer, FRAME);
        mAudioBytes = Math.max(read, 0);
        double sum = 0;
        for (int i = 0; i + 1 < mAudioBytes; i += 2) {
            short sample = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
            sum += sample * (double) sample;
        }
        double rms = mAudioBytes > 1 ? Math.sqrt(sum / (mAudioBytes / 2)) : 0;
        mCallback.onNuiAudioRMSChanged((float) (rms > 0 ? 20 * Math.log10(rms / 32768) : -160));
        return 0;
    }

    public int stopDialog() {
        if (mCallback == null || !mInDialog) {
            return 240011;
        }
        mInDialog = false;
        mCallback.onNuiAudioStateChanged(Constants.AudioState.STATE_PAUSE);
        String result = "{\"header\":{\"status\":20000000},\"payload\":{\"result\":\"\",\"audio_bytes\":" + mAudioBytes + "}}";
        if (mAudioBytes == 0) {
            mCallback.onNuiEventCallback(Constants.NuiEvent.EVENT_ASR_ERROR, 41010105, 0, null, new AsrResult(result));
        } else {
            mCallback.onNuiEventCallback(Constants.NuiEvent.EVENT_VAD_END, 0, 0, null, null);
            mCallback.onNuiEventCallback(Constants.NuiEvent.EVENT_ASR_RESULT, 0, 0, null, new AsrResult(result));
        }
        return 0;
    }

    public int release() {
        if (mCallback != null) {
            mCallback.onNuiAudioStateChanged(Constants.AudioState.STATE_CLOSE);
        }
        mCallback = null;
        mInDialog = false;
        return 0;
    }
}
