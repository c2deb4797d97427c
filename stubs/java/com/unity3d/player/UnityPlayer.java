// Stand-in for Unity's UnityPlayer, the engine that hosts the plugin: it keeps the running
// activity and prints each message that the plugin sends to a game object.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
