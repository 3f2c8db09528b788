/*
 * Stand-in for the Unity engine's UnityPlayer, which the game brings: it only writes what the
 * plug-in sends to the game to android.util.Log under the tag UnityPlayer.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("UnityPlayer", gameObject + "." + methodName + " " + message);
    }
}
