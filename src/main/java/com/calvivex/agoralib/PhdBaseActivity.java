/*
 * Unity host activity that, after setFlag(true), intercepts both hardware volume keys: each keeps
 * the volume unchanged, sends a VolumeChange message with an empty argument to the Unity object
 * AgoraSDKManager and consumes the event. With the flag false, or for any other key, the event
 * goes to UnityPlayerActivity's default handling.
 */
package com.calvivex.agoralib;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Class <code>PhdBaseActivity</code> extends Unity default activity <com.unity3d.player.UnityPlayerActivity>
 */
public class PhdBaseActivity extends UnityPlayerActivity {

    private static final String MANAGER = "AgoraSDKManager";

    private boolean flag = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(flag){
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.adjustVolume(AudioManager.ADJUST_SAME, 0);

                UnityPlayer.UnitySendMessage(MANAGER,"VolumeChange", "");
                // Returning true marks the key as handled, so the default handling that would
                // change the volume is skipped.
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.adjustVolume(AudioManager.ADJUST_SAME, 0);
                UnityPlayer.UnitySendMessage(MANAGER,"VolumeChange", "");
                return true;
            }else {
                return super.onKeyDown(keyCode, event);
            }

        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    public void setFlag(boolean b){
        this.flag = b;
    }
}
