// Stand-in for Unity's com.unity3d.player.UnityPlayer: the host sets currentActivity; messages to the game are printed.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

    public static Activity currentActivity;

    /** 发给游戏的消息打印到标准输出：object.method(message) */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println(gameObject + "." + method + "(" + message + ")");
    }
}
