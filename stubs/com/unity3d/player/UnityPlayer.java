// Stand-in for Unity's com.unity3d.player.UnityPlayer, which a game brings: only the member that
// the plug-ins use. Left out of the jar.
package com.unity3d.player;

import android.app.Activity;

/**
 * Holds only the currentActivity field, unlike Unity's full player class.
 */
public class UnityPlayer {
    /** Unity sets this to the game's activity. */
    public static Activity currentActivity;
}
