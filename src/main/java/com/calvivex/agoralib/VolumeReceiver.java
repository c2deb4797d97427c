package com.calvivex.agoralib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

/**
 * Tells Unity's AgoraSDKManager that the system volume changed, with an empty VolumeChange
 * message, as PhdBaseActivity does for the volume keys.
 */
public class VolumeReceiver extends BroadcastReceiver {

    private static final String MANAGER = "AgoraSDKManager";

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
            UnityPlayer.UnitySendMessage(MANAGER, "VolumeChange", "");
        }
    }
}
