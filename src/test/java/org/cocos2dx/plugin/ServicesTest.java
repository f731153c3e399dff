/*
 * Robolectric tests for several service plugins, each built through Game.plugin on a newly
 * launched activity. They cover push registration, notification channels, install data, captcha
 * dialogs, speech recognition, a voice room, music playback and RSA signing. Each test calls
 * plugin methods and then compares the UserWrapper strings, which hold plugin name, code and
 * payload separated by pipes. Robolectric shadows supply the platform side: ConnectivityManager
 * for network loss, AlertDialog for answering dialogs, AudioRecord for microphone data and
 * MediaPlayer for prepared media.
 */
package org.cocos2dx.plugin;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;
import android.widget.EditText;

import com.calnelor.vfcode.VFBase;
import com.tencent.android.tpush.XGPushConfig;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.cocos2dx.sgsbase.AppActivityBase;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import testutil.Game;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private AppActivityBase activity;

    @Before
    public void setUp() {
        activity = Game.launch();
    }

    /**
     * Clearing the active network info makes plugins see no connection. It stays off for the rest
     * of the test, so callers use it last.
     */
    private void networkOff() {
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @Test
    public void pushRegistersAndReportsOperations() throws Exception {
        PluginXGPush push = (PluginXGPush) Game.plugin("PluginXGPush", activity);
        // vendorKeys is static and survives across tests, so it is cleared before checking which
        // keys initSdk sets.
        XGPushConfig.vendorKeys.clear();
        // Game.info takes alternating keys and values. XMAppKey is empty, so no Mi id is stored,
        // while both oppo values are present and the oppo secret is kept.
        push.initSdk(Game.info("isDebug", "true", "XMAppID", "mi1", "XMAppKey", "", "oppoAppKey", "ok", "oppoAppSecret", "os"));
        assertTrue(XGPushConfig.debug);
        assertNull("MiPush needs both id and key", XGPushConfig.vendorKeys.get("miAppId"));
        assertEquals("os", XGPushConfig.vendorKeys.get("oppoAppSecret"));
        String token = push.getToken();
        assertEquals("PluginXGPush|20006|" + token, Game.last("UserWrapper"));

        push.upsertAccounts("1:alice,bob");
        assertEquals("PluginXGPush|20008|upsertAccounts|Succ|{1=alice, 0=bob}|0", Game.last("UserWrapper"));
        // An empty name list after the type, as in 2:, fails with 10001 and echoes the type.
        push.upsertAccounts("2:");
        assertEquals("PluginXGPush|20008|upsertAccounts|Fail|2|10001|empty account", Game.last("UserWrapper"));
        // Deleting removes only the named entry, and the remaining map is reported.
        push.deleteAccounts("1:alice");
        assertEquals("PluginXGPush|20008|deleteAccounts|Succ|{0=bob}|0", Game.last("UserWrapper"));
        push.clearAccounts();
        assertEquals("PluginXGPush|20008|clearAccounts|Succ|{}|0", Game.last("UserWrapper"));
        push.upsertPhoneNumber("+8613812345678");
        assertEquals("PluginXGPush|20008|upsertPhoneNumber|Succ|+8613812345678|0", Game.last("UserWrapper"));
        // A value with no digits is rejected as a bad phone number with 10001.
        push.upsertPhoneNumber("abc");
        assertEquals("PluginXGPush|20008|upsertPhoneNumber|Fail|abc|10001|bad phone number", Game.last("UserWrapper"));
        push.appendTags("vip");
        assertTrue(Game.last("UserWrapper").startsWith("PluginXGPush|20008|appendTags|Succ|appendTags:"));
        push.delTags("vip");
        assertEquals("PluginXGPush|20008|delTags|Succ|delTags|0", Game.last("UserWrapper"));
        push.clearAndAppendTags("svip");
        assertTrue(Game.last("UserWrapper").startsWith("PluginXGPush|20008|clearAndAppendTags|Succ|"));
        push.clearTags("");
        assertEquals("PluginXGPush|20008|clearTags|Succ|clearTags|0", Game.last("UserWrapper"));

        // With no network, initSdk without an isDebug key resets debug to false and reports 20007
        // with a null token and 10004.
        networkOff();
        push.initSdk(Game.info());
        assertFalse(XGPushConfig.debug);
        assertEquals("PluginXGPush|20007|null|10004|network unavailable", Game.last("UserWrapper"));
    }

    @Test
    public void pushNotificationChannelAndSettings() throws Exception {
        PluginXGPush push = (PluginXGPush) Game.plugin("PluginXGPush", activity);
        // All three flags are copied onto the channel; enableSound false leaves it with no sound.
        push.createNotificationChannel(new JSONObject("{\"channelId\":\"news\",\"channelName\":\"News\",\"enableVibration\":true,\"enableLights\":false,\"enableSound\":false}"));
        NotificationChannel channel = activity.getSystemService(NotificationManager.class).getNotificationChannel("news");
        assertEquals("News", channel.getName().toString());
        assertTrue(channel.shouldVibrate());
        assertFalse(channel.shouldShowLights());
        assertNull(channel.getSound());
        // A config holding only channelId registers no channel under that id.
        push.createNotificationChannel(new JSONObject("{\"channelId\":\"bad\"}"));
        assertNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("bad"));

        assertTrue(push.isNotificationEnabled());
        // openPush opens the app notification settings screen for the app's own package, read back
        // with getNextStartedActivity.
        push.openPush();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("com.calnelor.newsgs", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void installDataAndWakeUp() throws Exception {
        PluginYkInstall yk = (PluginYkInstall) Game.plugin("PluginYkInstall", activity);
        yk.initSdk(Game.info());
        String result = Game.last("UserWrapper");
        assertTrue(result, result.startsWith("PluginYkInstall|30001|{"));
        assertTrue(result.contains("firstInstallTime"));
        // A view intent delivered to the running activity makes the plugin report the URI's query
        // string under 30003.
        Game.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://wake?inviter=42")));
        assertEquals("PluginYkInstall|30003|inviter=42", Game.last("UserWrapper"));
        networkOff();
        // With the network off, the failure payload carries ret -2.
        yk.initSdk(Game.info());
        assertEquals("PluginYkInstall|30002|{\"ret\":-2,\"data\":\"network unavailable\"}", Game.last("UserWrapper"));
    }

    /**
     * Runs the looper so the dialog exists, types the text, presses the positive button and
     * returns the latest UserWrapper entry produced by that press.
     */
    private String answerCaptcha(String text) {
        Game.idle();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        ((EditText) dialog.getView()).setText(text);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Game.idle();
        return Game.last("UserWrapper");
    }

    @Test
    public void captchaDialogsNeedInitAndReportAnswer() throws Exception {
        // VFBase holds a static instance, so it is destroyed first to make both dialogs take the
        // not-init branch.
        VFBase.destory();
        PluginVfCode vf = (PluginVfCode) Game.plugin("PluginVfCode", activity);
        vf.showWordCaptchaDialog();
        assertEquals("PluginVfCode|1001|not init", Game.last("UserWrapper"));
        // The block dialog also fails without init, which brings the result count to two.
        vf.showVFBlockDialog();
        assertEquals(2, Game.results().size());
        vf.initSdk(Game.info("appKey", "k1"));
        Game.idle();
        vf.showWordCaptchaDialog();
        // The payload is the third pipe field. A split limit of 3 keeps any pipes inside the JSON
        // intact.
        JSONObject answer = new JSONObject(answerCaptcha("ab12").split("\\|", 3)[2]);
        assertEquals("ab12", answer.getString("captchaVerification"));
        assertFalse(answer.getString("token").isEmpty());
        vf.showVFBlockDialog();
        // An empty answer fails with 1002.
        assertEquals("PluginVfCode|1002|failed", answerCaptcha(""));
        // Destroying the activity also clears the static VFBase instance.
        Game.controller.pause().stop().destroy();
        assertNull(VFBase.getInstance());
    }

    /**
     * This is a complete key set for initNuiAdio; tests remove or blank single entries to reach
     * each error path.
     */
    private static JSONObject nuiKeys() throws Exception {
        return new JSONObject("{\"app_key\":\"k\",\"token\":\"t\",\"device_id\":\"d\",\"url\":\"wss://nls.example/ws\","
                + "\"sample_rate\":\"16000\",\"format\":\"opu\",\"service_mode\":\"1\",\"debug\":\"0\"}");
    }

    @Test
    public void speechInitDialogAndErrors() throws Exception {
        PluginNuiAudio nui = (PluginNuiAudio) Game.plugin("PluginNuiAudio", activity);
        JSONObject missing = nuiKeys();
        missing.remove("debug");
        // A missing key is reported as the JSONException text under 50006.
        nui.initNuiAdio(missing);
        assertEquals("PluginNuiAudio|50006|org.json.JSONException: No value for debug", Game.last("UserWrapper"));
        JSONObject noToken = nuiKeys().put("token", "");
        // An empty token gets past parsing, but init returns 240005, which is reported under
        // 50006.
        nui.initNuiAdio(noToken);
        assertEquals("PluginNuiAudio|50006|init fail ret = 240005", Game.last("UserWrapper"));
        nui.initNuiAdio(nuiKeys());
        assertEquals("PluginNuiAudio|50005|init sdk sucess!", Game.last("UserWrapper"));
        nui.setParams(new JSONObject("{\"enable_intermediate_result\":true,\"service_type\":4}"));

        // The same dialog runs twice, first with the default source, then with one that fills half
        // of each read. The final result must show 640 and then 320 bytes (a 640-byte read
        // returning 640/2), so the count follows what read returns.
        for (int bytes : new int[] {640, 320}) {
            if (bytes == 320) {
                ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
                    @Override
                    public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                        return size / 2;
                    }
                });
            }
            // Results from the earlier round are skipped by taking the sublist from this index.
            int from = Game.results().size();
            nui.startDialog(new JSONObject("{}"));
            Game.idle();
            nui.stopDialog();
            Game.idle();
            java.util.List<String> got = Game.results().subList(from, Game.results().size());
            // The expected order is STATE_OPEN, a 50004 event and STATE_PAUSE, with the ASR result
            // last.
            assertEquals("PluginNuiAudio|50001|STATE_OPEN", got.get(0));
            assertTrue(got.get(1), got.get(1).startsWith("PluginNuiAudio|50004|"));
            assertEquals("PluginNuiAudio|50001|STATE_PAUSE", got.get(2));
            String last = got.get(got.size() - 1);
            assertTrue(last, last.startsWith("PluginNuiAudio|50003|{\"event\":\"EVENT_ASR_RESULT"));
            assertTrue(last, last.contains("audio_bytes\\\":" + bytes + "}"));
        }

        // Calling the callback directly with EVENT_ASR_ERROR sends an errorMsg built by
        // getMsgWithErrorCode in the start context.
        nui.onNuiEventCallback(com.alibaba.idst.nui.Constants.NuiEvent.EVENT_ASR_ERROR, 240068, 0, null,
                new com.alibaba.idst.nui.AsrResult("{}"));
        JSONObject error = new JSONObject(Game.last("UserWrapper").split("\\|", 3)[2]);
        assertEquals(PluginNuiAudio.getMsgWithErrorCode(240068, "start"), error.getString("errorMsg"));
        assertTrue(PluginNuiAudio.getMsgWithErrorCode(240005, "init").contains("appkey"));
        // An unlisted code falls back to a generic message that begins with the code.
        assertTrue(PluginNuiAudio.getMsgWithErrorCode(1, "start").startsWith("错误码:1 未知错误信息"));
        // Release takes effect only after idling, which is when STATE_CLOSE appears.
        nui.releaseSdk();
        Game.idle();
        assertEquals("PluginNuiAudio|50001|STATE_CLOSE", Game.last("UserWrapper"));
    }

    @Test
    public void voiceRoomCallsAndEngineEvents() throws Exception {
        PluginOpenVoice voice = (PluginOpenVoice) Game.plugin("PluginOpenVoice", activity);
        // useGlobalContext true makes the plugin hold the application context rather than the
        // activity.
        voice.initSdk(Game.info("appId", "agora1", "useGlobalContext", "true"));
        Game.idle();
        assertSame(activity.getApplicationContext(), voice.getContext());
        // The checks on this engine's fields only hold if create returns the same engine the
        // plugin uses.
        RtcEngine engine = RtcEngine.create(activity, "agora1", null);
        // The room spec has three semicolon fields: the second is the channel and the third is the
        // uid reported under code 1.
        voice.joinRoom("x;room1;42");
        Game.idle();
        assertEquals("PluginOpenVoice|1|42", Game.last("UserWrapper"));
        assertEquals("room1", engine.getChannel());
        voice.closeSpeaker();
        voice.closeMic();
        voice.muteRemoteAudioStream("7");
        voice.enableSpeakerphone();
        // This sets a volume interval of 200; the second field is not checked here.
        voice.enableAudioVolumeIndication("200;3");
        Game.idle();
        assertTrue(engine.allRemoteMuted && engine.localMuted && engine.mutedRemoteUids.contains(7));
        assertTrue(voice.isSpeakerphoneEnabled());
        assertEquals(200, engine.volumeInterval);
        voice.openSpeaker();
        voice.openMic();
        voice.disableMuteRemoteAudioStream("7");
        voice.disableSpeakerphone();
        Game.idle();
        assertFalse(engine.allRemoteMuted || engine.localMuted || engine.mutedRemoteUids.contains(7));
        assertFalse(voice.isSpeakerphoneEnabled());

        // The handler is called directly to check how each engine event becomes a UserWrapper
        // string.
        voice.mRtcEventHandler.onUserJoined(1001, 0);
        assertEquals("PluginOpenVoice|10|1001", Game.last("UserWrapper"));
        voice.mRtcEventHandler.onUserMuteAudio(1001, true);
        assertEquals("PluginOpenVoice|12|1001;true", Game.last("UserWrapper"));
        IRtcEngineEventHandler.AudioVolumeInfo a = new IRtcEngineEventHandler.AudioVolumeInfo();
        IRtcEngineEventHandler.AudioVolumeInfo b = new IRtcEngineEventHandler.AudioVolumeInfo();
        b.uid = 1001;
        a.volume = 120;
        b.volume = 80;
        // Each speaker becomes uid;volume, joined by pipes and followed by the total. a keeps the
        // default uid 0 with 120 and b is 1001 with 80, giving 0;120|1001;80|200.
        voice.mRtcEventHandler.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[] {a, b}, 200);
        assertEquals("PluginOpenVoice|13|0;120|1001;80|200", Game.last("UserWrapper"));
        int n = Game.results().size();
        // An empty speaker array produces no message.
        voice.mRtcEventHandler.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[0], 0);
        assertEquals(n, Game.results().size());
        voice.mRtcEventHandler.onUserOffline(1001, 0);
        assertEquals("PluginOpenVoice|11|1001", Game.last("UserWrapper"));
        voice.leaveRoom();
        Game.idle();
        assertTrue(Game.last("UserWrapper").startsWith("PluginOpenVoice|2|RtcStats"));
    }

    @Test
    public void musicPrepareOnlyPlaysPreparedId() throws Exception {
        String url = "http://music.example/song.mp3";
        // Registers a 60000 ms track with a preparation delay of 10 so the shadow player can
        // prepare it; the 50 ms idleFor covers that delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 10));
        PluginNetEaseMusic music = (PluginNetEaseMusic) Game.plugin("PluginNetEaseMusic", activity);
        music.initSdk(Game.info("volume", "0.5"));
        assertEquals("{}", music.getCurrentInfo());
        // setVolume fails before any track is prepared, and prepareMusic fails on an empty url.
        assertFalse(music.setVolume(new JSONObject("{\"volume\":\"0.2\"}")));
        assertFalse(music.prepareMusic(new JSONObject("{\"id\":\"s0\",\"url\":\"\"}")));
        assertTrue(music.prepareMusic(new JSONObject("{\"id\":\"s1\",\"url\":\"" + url + "\"}")));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        assertEquals("PluginNetEaseMusic|1000|s1", Game.last("UserWrapper"));

        // Only the prepared id may play; s2 was never prepared.
        assertFalse(music.playMusic(new JSONObject("{\"id\":\"s2\"}")));
        assertTrue(music.prepareMusic(new JSONObject("{\"id\":\"s1\",\"url\":\"" + url + "\"}")));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        assertTrue(music.playMusic(new JSONObject("{\"id\":\"s1\"}")));
        assertTrue(new JSONObject(music.getCurrentInfo()).getBoolean("isPlaying"));
        // Volume is clamped to 0..1: 1.5 becomes 1 and -0.2 becomes 0. The value is read from the
        // private mMediaPlayer by reflection.
        assertTrue(music.setVolume(new JSONObject("{\"volume\":\"1.5\"}")));
        ShadowMediaPlayer player = shadowOf((android.media.MediaPlayer) org.robolectric.util.ReflectionHelpers.getField(music, "mMediaPlayer"));
        assertEquals(1f, player.getLeftVolume(), 0f);
        music.setVolume(new JSONObject("{\"volume\":\"-0.2\"}"));
        assertEquals(0f, player.getLeftVolume(), 0f);
        // Pause and stop succeed once and fail when repeated; seekTo fails after stop.
        assertTrue(music.pauseMusic());
        assertFalse(music.pauseMusic());
        assertTrue(music.resumeMusic());
        assertTrue(music.seekTo(new JSONObject("{\"msec\":3000}")));
        Game.idle();
        assertEquals("PluginNetEaseMusic|1003|s1", Game.last("UserWrapper"));
        // Activity pause and resume are forwarded as 1006 and 1007 with the current id.
        Game.controller.pause();
        assertEquals("PluginNetEaseMusic|1006|s1", Game.last("UserWrapper"));
        Game.controller.resume();
        assertEquals("PluginNetEaseMusic|1007|s1", Game.last("UserWrapper"));
        assertTrue(music.stopMusic());
        assertFalse(music.stopMusic());
        assertFalse(music.seekTo(new JSONObject("{\"msec\":1}")));
    }

    @Test
    public void rsaSignatureVerifiesWithTheKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        // The private key is passed as Base64 of its encoded form. The result must verify as
        // SHA256withRSA over the UTF-8 bytes of strValue with the matching public key.
        String privateKey = Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.DEFAULT);
        PluginNetEaseMusic music = (PluginNetEaseMusic) Game.plugin("PluginNetEaseMusic", activity);
        String sign = music.Rsa256Encode(new JSONObject().put("strValue", "id=1&t=2").put("privateKey", privateKey));
        Signature verify = Signature.getInstance("SHA256withRSA");
        verify.initVerify(pair.getPublic());
        verify.update("id=1&t=2".getBytes("UTF-8"));
        assertTrue(verify.verify(Base64.decode(sign, Base64.DEFAULT)));
        // An unusable privateKey, or none at all, yields an empty string rather than an exception.
        assertEquals("", music.Rsa256Encode(new JSONObject().put("strValue", "x").put("privateKey", "bm90IGEga2V5")));
        assertEquals("", music.Rsa256Encode(new JSONObject().put("strValue", "x")));
    }
}
