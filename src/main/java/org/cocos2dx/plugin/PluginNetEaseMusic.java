/*
 * Streams one audio track at a time through a single MediaPlayer and reports its events to the
 * adapter through UserWrapper.onActionResult, using codes 1000 to 1007. initSdk reads the starting
 * volume. prepareMusic releases any earlier player, builds a new one for the given url, wires the
 * event listeners and prepares it asynchronously. playMusic starts it only if the id matches the
 * prepared one. mMediaPlayer and mMusicId are shared by all calls; the id is reset to "" whenever
 * the player is released or most calls fail, so playMusic then refuses until prepareMusic runs
 * again. Rsa256Encode hands a string and key to RSAUtils for signing.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.Hashtable;

import org.cocos2dx.plugin.extend.PluginUserBase;
import org.json.JSONObject;

public class PluginNetEaseMusic extends PluginUserBase implements PluginListener {

    /**
     * Non-null from a prepareMusic call that gets past stopMusic until the next stopMusic or
     * onDestroy.
     */
    private MediaPlayer mMediaPlayer = null;
    /**
     * Empty means no usable track; it is echoed as the message in every callback.
     */
    private String mMusicId;
    /**
     * Applied to each new player in prepareMusic; setVolume keeps it within 0 to 1, but initSdk
     * stores the parsed value unclamped.
     */
    private float mVolume;


    /**
     * Sent as the result code; the message is the id, "id|what|extra" for errors or "id|percent"
     * for buffering.
     */
    private final int NETEASE_MUSIC_CODE_PREPARED               = 1000;
    private final int NETEASE_MUSIC_CODE_ERROR                  = 1001;
    private final int NETEASE_MUSIC_CODE_COMPLETION             = 1002;
    private final int NETEASE_MUSIC_CODE_SEEKTOCOMPLETE         = 1003;
    private final int NETEASE_MUSIC_CODE_BUFFERINGUPDATE        = 1004;
    private final int NETEASE_MUSIC_CODE_UNKNOWN                = 1005;
    private final int NETEASE_MUSIC_CODE_LIFE_PAUSE             = 1006;
    private final int NETEASE_MUSIC_CODE_LIFE_RESUME            = 1007;
    
    public PluginNetEaseMusic(Context context) {
        super(context);
        this.TAG = "PluginNetEaseMusic";
        PluginWrapper.addListener(this);
    }

    @Override
    public void initSdk(Hashtable<String, String> userInfo) {

        mMediaPlayer = null;

        mMusicId = "";

        // A missing or non-numeric "volume" throws here, and the exception reaches the caller
        // because nothing catches it.
        mVolume = Float.parseFloat(userInfo.get("volume"));
        return;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onStart(Intent intent) {

    }

    @Override
    public void onStop() {

    }

    public boolean prepareMusic(JSONObject userInfo){

        try{

            final String url = userInfo.getString("url");

            // An empty url clears the id but leaves any current player in place, so playMusic
            // refuses until the next prepare.
            if(url == null || url.isEmpty()){
                mMusicId = "";
                return false;
            }

            // Must run before the new id is read, because stopMusic resets mMusicId to "".
            stopMusic();

            mMusicId = userInfo.getString("id");

            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setVolume(mVolume, mVolume);
            mMediaPlayer.setDataSource(url);

            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    // The listeners read mMusicId when the event fires, not when it was
                    // registered.
                    UserWrapper.onActionResult(mAdapter, NETEASE_MUSIC_CODE_PREPARED, mMusicId);
                }
            });

            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {

                    // For id "a1", what 1 and extra 5, the message is "a1|1|5".
                    UserWrapper.onActionResult(mAdapter, NETEASE_MUSIC_CODE_ERROR, mMusicId + "|" + what + "|" + extra);
                    // Returning false lets MediaPlayer go on to call the completion listener, so
                    // an error is followed by a 1002 report.
                    return false;
                }
            });

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    UserWrapper.onActionResult(mAdapter, NETEASE_MUSIC_CODE_COMPLETION, mMusicId);
                }
            });

            mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {

                    UserWrapper.onActionResult(mAdapter, NETEASE_MUSIC_CODE_SEEKTOCOMPLETE, mMusicId);
                }
            });

            mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {

                    UserWrapper.onActionResult(mAdapter, NETEASE_MUSIC_CODE_BUFFERINGUPDATE, mMusicId + "|" + percent);
                }
            });

            // Returns at once; the caller should wait for code 1000 before calling playMusic.
            mMediaPlayer.prepareAsync();

            return true;
        }catch (Exception e) {
            Log.e(TAG, e.toString());
            mMusicId = "";
        }

        return false;
    }

    public boolean playMusic(JSONObject userInfo){

        try{
            final String id = userInfo.getString("id");

            // If "a1" was prepared and "a2" is requested, the id is cleared and false is returned;
            // the prepared player remains but cannot be started by id until prepared again.
            if(mMusicId.equals(id) && mMediaPlayer != null){

                mMediaPlayer.start();
                return true;
            }else{
                // Can't Play this Music Url
                // You must call prepareMusic!
                mMusicId = "";
            }


        }catch (Exception e) {
            Log.e(TAG, e.toString());
            mMusicId = "";
        }

        return false;

    }

    /**
     * Returns true only when a player was actually stopped and released; the id is cleared either
     * way.
     */
    public boolean stopMusic(){

        if(mMediaPlayer != null){

            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;

            mMusicId = "";

            return true;

        }

        mMusicId = "";

        return false;

    }

    public boolean resumeMusic(){

        // The isPlaying check makes resuming an already playing track return false.
        if(mMediaPlayer != null && !mMediaPlayer.isPlaying()){

            mMediaPlayer.start();
            return true;

        }

        return false;

    }

    public boolean pauseMusic(){

        if(mMediaPlayer != null && mMediaPlayer.isPlaying()){

            mMediaPlayer.pause();
            return true;

        }

        return false;

    }

    public boolean seekTo(JSONObject userInfo){

        if(mMediaPlayer == null){

            return false;

        }

        try
        {
            // The position is in milliseconds; a missing "msec" throws, which is logged, and false
            // is returned.
            final int msec = userInfo.getInt("msec");

            mMediaPlayer.seekTo(msec);

            return true;
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return false;
    }

    public boolean setVolume(JSONObject jsonObj){

        // With no player the new volume is not stored, so it does not carry over to the next
        // prepareMusic.
        if(mMediaPlayer == null){

            return false;
        }

        try{

            String volume = jsonObj.getString("volume");

            float fVolume = Float.parseFloat(volume);

            // The value is clamped to 0 to 1: "1.5" becomes 1 and "-0.2" becomes 0.
            if(fVolume < 0){

                fVolume = 0;
            }

            if(fVolume > 1){

                fVolume = 1;
            }

            mVolume = fVolume;
            if(mMediaPlayer != null){

                mMediaPlayer.setVolume(fVolume, fVolume);
                return true;
            }


        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return false;

    }

    public String getCurrentInfo(){

        JSONObject jsonObj = new JSONObject();

        // Without a player the result is "{}"; an exception from the getters is swallowed, leaving
        // only the fields set before it.
        if(mMediaPlayer != null){

            try{

                jsonObj.put("id", mMusicId);

                jsonObj.put("duration", mMediaPlayer.getDuration());

                jsonObj.put("currentPosition", mMediaPlayer.getCurrentPosition());

                jsonObj.put("isPlaying", mMediaPlayer.isPlaying());

            }catch (Exception e){

            }
        }

        return jsonObj.toString();

    }

    public String Rsa256Encode(JSONObject jsonObj){
        
        try{

            String strValue = jsonObj.getString("strValue");

            String privateKey = jsonObj.getString("privateKey");

            // Returns "" when either key is missing or the signing throws.
            return RSAUtils.rsa256SignExt(strValue, privateKey);

        }

        catch(Exception e){

            Log.e(TAG, e.toString());

            return "";

        }

    }

    @Override
    public void onResume() {

        // Reported even with no track loaded, in which case the message is "".
        UserWrapper.onActionResult(this.mAdapter, NETEASE_MUSIC_CODE_LIFE_RESUME, mMusicId);

    }

    @Override
    public void onPause() {

        UserWrapper.onActionResult(this.mAdapter, NETEASE_MUSIC_CODE_LIFE_PAUSE, mMusicId);

    }

    @Override
    public void onDestroy(){

        if(mMediaPlayer != null){
            // Only a playing player is stopped, but any existing player is released, and both
            // fields are reset even when there was none.
            if(mMediaPlayer.isPlaying()){
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
        }

        mMediaPlayer = null;
        mMusicId = "";
    }


}
