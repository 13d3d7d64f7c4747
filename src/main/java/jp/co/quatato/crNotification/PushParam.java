/*
 * Saves notification settings, passed in as strings, to the app's private shared preferences file
 * named by PN_PREFS_KEY. Code that reads that file with the same keys gets the icon name, the
 * sound name and the vibration flag.
 */
package jp.co.quatato.crNotification;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class PushParam {

    public static final String PN_PREFS_KEY = "AN_PushNotificationBundle";
    public static final String ICON_NAME = "ICON_NAME";
    public static final String SOUND_NAME = "SOUND_NAME";
    public static final String VIBRATION = "VIBRATION";

    /** InitNotificationParams */
    public static void InitNotificationParams(String icon, String sound, String vibration) {
        Activity unityActivity = UnityPlayer.currentActivity;
        SharedPreferences settings = unityActivity.getSharedPreferences(PN_PREFS_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // parseBoolean gives true only for "true" in any letter case, so null, "1" or "yes" are
        // stored as false.
        boolean vib = Boolean.parseBoolean(vibration);

        editor.putString(ICON_NAME, icon);
        editor.putString(SOUND_NAME, sound);
        editor.putBoolean(VIBRATION, vib);
        editor.commit();
        Log.d("crPushParam","vibration: " + vib);
    }
}
