/*
 * Checks that PushParam.InitNotificationParams stores the icon name, sound name and vibration flag
 * in the private "AN_PushNotificationBundle" preferences of UnityPlayer.currentActivity. The save
 * helper installs a fresh Robolectric activity, calls the method and hands back those preferences.
 * tearDown clears currentActivity so no test sees another's activity.
 */
package jp.co.quatato.crNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushParamTest {

    /**
     * Builds a new activity on every call, so each call reads preferences from the activity it has
     * just written to.
     */
    private SharedPreferences save(String vibration) {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        PushParam.InitNotificationParams("app_icon", "push_sound", vibration);
        return UnityPlayer.currentActivity.getSharedPreferences("AN_PushNotificationBundle", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        UnityPlayer.currentActivity = null;
    }

    @Test
    public void savesSettingsInPrivatePreferences() {
        SharedPreferences prefs = save("TRUE");
        assertEquals("app_icon", prefs.getString("ICON_NAME", null));
        assertEquals("push_sound", prefs.getString("SOUND_NAME", null));
        assertTrue(prefs.getBoolean("VIBRATION", false));
    }

    @Test
    public void vibrationIsFalseForOtherTextOrNull() {
        // The read defaults to true, so getting false shows the key was written as false rather
        // than left missing.
        assertFalse(save("yes").getBoolean("VIBRATION", true));
        // A null vibration argument must not throw and is stored as false as well.
        assertFalse(save(null).getBoolean("VIBRATION", true));
    }
}
