/*
 * Stand-in for the Unity engine's UnityPlayerActivity: an Activity that creates the UnityPlayer
 * view and shows it. The real engine is not part of this program.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Unlike the real activity, this stub forwards no lifecycle events to the player.
 */
public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
    }
}
