// Stand-in for the Unity engine's UnityPlayer, which is not served and not rebuilt here: it holds
// the game's Activity and prints, and keeps in order, each message that the plug-in sends to Unity.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    /** The game's Activity; the host sets it. */
    public static Activity currentActivity;

    /** Each message sent, in order, as printed. */
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        String line = "UnitySendMessage " + gameObject + "." + methodName + " \"" + message + "\"";
        System.out.println(line);
        messages.add(line);
    }
}
