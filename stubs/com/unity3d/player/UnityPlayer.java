/*
 * Stand-in for the Unity engine's player view. UnitySendMessage records and prints each message
 * that the Android side sends to the game scene; quit() ends the activity the player belongs to.
 */
package com.unity3d.player;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** Every message sent to the scene, as "object.method(param)", oldest first. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    private final Activity activity;

    public UnityPlayer(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public static void UnitySendMessage(String object, String method, String param) {
        String message = object + "." + method + "(" + param + ")";
        messages.add(message);
        System.out.println("UnitySendMessage " + message);
    }

    public void quit() {
        activity.finish();
    }
}
