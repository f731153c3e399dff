/*
 * Bridges a speech-recognition engine (NativeNui) into the plugin layer. The game calls
 * initNuiAdio, setParams, startDialog, stopDialog and releaseSdk, and the engine calls back into
 * this same object as its callback. The engine pulls microphone PCM through onNuiNeedAudioData and
 * drives the recorder's start, pause and close through onNuiAudioStateChanged, so mAudioRecorder
 * is state shared between game-driven init and engine-driven callbacks. Results go back to the
 * game through UserWrapper.onActionResult with numeric codes: 50001 for audio state, 50003 for
 * recognition events as JSON, 50004 for volume, and 50005/50006 for init outcome. initNuiAdio has
 * to run before the dialog methods so that both the recorder and the engine exist.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.alibaba.idst.nui.AsrResult;
import com.alibaba.idst.nui.CommonUtils;
import com.alibaba.idst.nui.Constants;
import com.alibaba.idst.nui.INativeNuiCallback;
import com.alibaba.idst.nui.KwsResult;
import com.alibaba.idst.nui.NativeNui;

import java.util.Hashtable;

import org.cocos2dx.plugin.extend.PluginUserBase;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as a plugin the game calls and as the engine's callback; initNuiAdio hands `this` to
 * initialize.
 */
public class PluginNuiAudio extends PluginUserBase implements PluginListener, INativeNuiCallback{
    /**
     * A single engine per plugin object; every entry point and lifecycle hook below acts on this
     * instance.
     */
    NativeNui nui_instance = new NativeNui();

    private AudioRecord mAudioRecorder;
    /**
     * Hertz, used for the recorder; at mono 16-bit PCM this is 32000 bytes per second.
     */
    public static final int SAMPLE_RATE = 16000;

    /**
     * Bytes per frame: 640 bytes of 16-bit mono is 320 samples, or 20 ms at 16 kHz.
     */
    static final int WAVE_FRAM_SIZE = 640;

    public PluginNuiAudio(Context context){
        super(context);
        TAG = "PluginNuiAudio";
        // Registering makes the activity lifecycle hooks below (onStop, onDestroy and the rest)
        // reach this object.
        PluginWrapper.addListener(this);
    }

    /**
     * Ignores cbInfo and reports success at once; the engine itself is set up only by initNuiAdio.
     */
    public void initSdk(Hashtable<String, String> cbInfo) {
        initSucess();
    }

    public void initNuiAdio(JSONObject json)
    {
        // The recorder has to exist before initialize, because the SDK's audio callbacks read this
        // field. Each call to this method releases the recorder before and replaces the field with
        // a new instance.
        if (mAudioRecorder != null) {
            mAudioRecorder.release();
        }
        // Buffer size WAVE_FRAM_SIZE * 4 = 2560 bytes, i.e. 80 ms of audio at this rate and
        // format.
        mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, WAVE_FRAM_SIZE * 4);

        // Asset copy is done before the config is built, whose workspace entry comes from
        // CommonUtils.getModelPath.
        CommonUtils.copyAssetsData(mContext);
        try {
            JSONObject nui_main = new JSONObject();
            // Each key is read with json.get, which throws JSONException when absent; that lands
            // in the catch below and is reported as 50006.
            nui_main.put("app_key", json.get("app_key"));
            nui_main.put("token", json.get("token"));
            nui_main.put("device_id", json.get("device_id"));
            nui_main.put("url", json.get("url"));
            nui_main.put("workspace", CommonUtils.getModelPath(mContext));
            nui_main.put("sample_rate", json.get("sample_rate"));
            nui_main.put("format", json.get("format"));
            nui_main.put("service_mode", json.get("service_mode"));

            String params = nui_main.toString();
            Constants.LogLevel logLevel = Constants.LogLevel.LOG_LEVEL_NONE;
            // "debug" is also required; only the string "1" turns on verbose logging, and any
            // other value leaves logging off.
            if(json.get("debug").equals("1"))
            {
                logLevel = Constants.LogLevel.LOG_LEVEL_VERBOSE;
            }
            // A return of 0 is reported as 50005; any other value is reported as 50006 with the
            // code in the message, e.g. "init fail ret = 240005".
            int authresult  = nui_instance.initialize(this, params,logLevel,false);
            if ( authresult == 0) {
                UserWrapper.onActionResult(mAdapter, 50005, "init sdk sucess!");
            }else
            {
                UserWrapper.onActionResult(mAdapter, 50006, "init fail ret = " + authresult);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            UserWrapper.onActionResult(mAdapter, 50006, e.toString());
        }
    }

    public void setParams(final JSONObject json)
    {
        // Runs later on the main thread; a missing or mistyped key is only logged, and nothing is
        // reported to the game.
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject nls_config = new JSONObject();
                    // Produces
                    // {"nls_config":{"enable_intermediate_result":true|false},"service_type":n}
                    // for the engine.
                    nls_config.put("enable_intermediate_result", json.getBoolean("enable_intermediate_result"));

                    JSONObject parameter = new JSONObject();
                    parameter.put("nls_config", nls_config);
                    parameter.put("service_type", json.getInt("service_type"));

                    nui_instance.setParams(parameter.toString());
                } catch (Exception e) {
                    LogE("Exception PluginNuiAudio", e);
                }
            }
        });

    }

    public void startDialog(final JSONObject json)
    {

        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The VAD mode is fixed to push-to-talk for every dialog.
                    Constants.VadMode vad_mode = Constants.VadMode.TYPE_P2T;
                    boolean need_token = false;
                    String parameter = "";
                    JSONObject parameter_obj = new JSONObject();
                    // Per-dialog credentials are optional: if either app_key or token is present,
                    // only those keys are sent, e.g. {"token":"t"}; with neither, an empty string
                    // is passed.
                    if(json.has("app_key"))
                    {
                        need_token = true;
                        parameter_obj.put("app_key", json.getString("app_key"));
                    }
                    if(json.has("token"))
                    {
                        need_token = true;
                        parameter_obj.put("token", json.getString("token"));
                    }

                    if(need_token)
                    {
                        parameter = parameter_obj.toString();
                    }

                    nui_instance.startDialog(vad_mode, parameter);
                } catch (Exception e) {
                    LogE("Exception PluginNuiAudio", e);
                }
            }
        });
    }

    public void stopDialog()
    {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Logged under a separate tag suffix so stop requests stand apart in the log.
                Log.w(TAG + " AAA", "SDK stopDialog");
                nui_instance.stopDialog();

            }
        });
    }

    public void releaseSdk()
    {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Reached from the game and from both onStop and onDestroy, so the engine is
                // released whenever the activity stops.
                nui_instance.release();
            }
        });
    }
    public void onStart(final Intent intent) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        releaseSdk();
    }

    @Override
    public void onStop() {
        releaseSdk();
    }

    @Override
    public void onNewIntent(final Intent intent) {

    }

    @Override
    public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Reports every activity result as handled, regardless of request code.
        return true;
    }

    @Override
    public void onNuiEventCallback(Constants.NuiEvent event, final int resultCode, final int arg2, final KwsResult kwsResult, final AsrResult asrResult) {

        // Every event is forwarded as 50003; events without a branch below carry only the event
        // name.
        Log.i(TAG, "event=" + event);
        try {
            JSONObject obj = new JSONObject();
            obj.put("event", event);

            if (event == Constants.NuiEvent.EVENT_ASR_RESULT) {
                obj.put("asrResult", asrResult.asrResult);
            } else if (event == Constants.NuiEvent.EVENT_ASR_PARTIAL_RESULT) {
                obj.put("asrResult", asrResult.asrResult);
            } else if (event == Constants.NuiEvent.EVENT_ASR_ERROR) {
                // For errors, the code is described with type "start", so 240005 gets the
                // parameter-invalid text rather than the init one.
                obj.put("asrResult", asrResult.asrResult);
                obj.put("resultCode", resultCode);
                obj.put("errorMsg", getMsgWithErrorCode(resultCode, "start"));
            }  else if (event == Constants.NuiEvent.EVENT_DIALOG_EX) {
                obj.put("asrResult", asrResult.asrResult);
            }

            UserWrapper.onActionResult(mAdapter, 50003, obj.toString());

        }catch (Exception e)
        {
            // A failure while building the JSON is only logged, and the event is then not
            // forwarded.
            LogE("Exception onNuiEventCallback", e);
        }

    }

    @Override
    public int onNuiNeedAudioData(byte[] buffer, int len) {
        // Returns -1 to the engine when the recorder is not in the initialized state; otherwise
        // read returns the byte count or AudioRecord's negative error code.
        if (mAudioRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e(TAG, "audio recorder not init");
            return -1;
        }
        return mAudioRecorder.read(buffer, 0, len);
    }

    @Override
    public void onNuiAudioStateChanged(Constants.AudioState state) {
        // The engine drives the recorder: OPEN starts capture, PAUSE stops it, CLOSE releases it.
        // The state name is forwarded as 50001 for every state, including ones without a branch.
        if (state == Constants.AudioState.STATE_OPEN) {
            Log.i(TAG, "audio recorder start");
            mAudioRecorder.startRecording();
            Log.i(TAG, "audio recorder start done");
        } else if (state == Constants.AudioState.STATE_CLOSE) {
            Log.i(TAG, "audio recorder close");
            mAudioRecorder.release();
        } else if (state == Constants.AudioState.STATE_PAUSE) {
            Log.i(TAG, "audio recorder pause");
            mAudioRecorder.stop();
        }
        UserWrapper.onActionResult(mAdapter, 50001, state.toString());
    }

    @Override
    public void onNuiAudioRMSChanged(float vol) {
        // Volume is sent as its decimal string under code 50004.
        UserWrapper.onActionResult(mAdapter, 50004, String.valueOf(vol));
    }

    @Override
    public void onNuiVprEventCallback(Constants.NuiVprEvent event) {

    }

    /**
     * Builds "错误码:<code> " followed by a fixed message for known codes or a default text for
     * others. vprEnginType matters only for 240005, where "init" selects a different message.
     * Example: (240011, "start") yields the prefix with 240011 and the message for that case.
     * 140011 and 140013 share one message.
     */
    public static String getMsgWithErrorCode(int errorCode, String vprEnginType) {
        String msg = "错误码:" + errorCode + " ";
        switch (errorCode) {
            case 240005:
                if ("init".equals(vprEnginType)) {
                    msg += "错误信息: 请检查appkey、akId、akSecret等初始化参数是否无效或空.";
                } else {
                    msg += "错误信息: 传入参数无效, 请检查参数正确性.";
                }
                break;
            case 240011:
                msg += "错误信息: SDK未成功初始化.";
                break;
            case 240068:
                msg += "错误信息: 403 Forbidden, token无效或者过期.";
                break;
            case 240070:
                msg += "错误信息: 鉴权失败, 请查看日志确定具体问题, 特别是关注日志 E/iDST::ErrMgr: errcode=.";
                break;
            case 41010105:
                msg += "错误信息: 长时间未收到人声，触发静音超时.";
                break;
            case 170008:
                msg += "错误信息: 鉴权成功, 但是存储鉴权信息的文件路径不存在或无权限.";
                break;
            case 999999:
                msg += "错误信息: 库加载失败, 可能是库不支持当前activity, 或库加载时崩溃, 可详细查看日志判断.";
                break;
            case 144006:
                msg += "错误信息: 云端返回未分类错误, 请看详细的错误信息.";
                break;
            case 144003:
                msg += "错误信息: token过期或无效, 请检查token是否有效.";
                break;
            case 170807:
                msg += "错误信息: SecurityToken过期或无效, 请检查SecurityToken是否有效.";
                break;
            case 170806:
                msg += "错误信息: 请设置SecurityToken.";
                break;
            case 140001:
                msg += "错误信息: 引擎未创建, 请检查是否成功初始化, 详情可查看运行日志.";
                break;
            case 140008:
                msg += "错误信息: 鉴权失败, 请关注日志中详细失败原因.";
                break;
            case 140011:
                msg += "错误信息: 当前方法调用不符合当前状态, 比如在未初始化情况下调用pause接口.";
                break;
            case 140013:
                msg += "错误信息: 当前方法调用不符合当前状态, 比如在未初始化情况下调用pause接口.";
                break;
            case 140900:
                msg += "错误信息: tts引擎创建失败, 请检查资源路径和资源文件是否正确.";
                break;
            case 140901:
                msg += "错误信息: tts引擎初始化失败, 请检查使用的SDK是否支持离线语音合成功能.";
                break;
            case 140903:
                msg += "错误信息: tts引擎创建失败, 请检查资源路径和资源文件是否正确.";
                break;
            case 140910:
                msg += "错误信息: 发音人资源路径无效, 请检查发音人资源文件路径是否正确.";
                break;
            case 140908:
                msg += "错误信息: 发音人资源无法获得正确采样率, 请检查发音人资源是否正确.";
                break;
            default:
                msg += "未知错误信息, 请查看官网错误码和运行日志确认问题.";
        }
        return msg;
    }
}
