// Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt here): it keeps the
// current activity and prints each message sent to Unity's scripts on one line.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("Unity <- " + gameObject + "." + method + "(" + message + ")");
    }
}
