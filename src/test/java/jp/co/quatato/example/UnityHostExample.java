/*
 * Stands in for the Unity game and drives both plug-ins under Robolectric. It sets the current
 * activity, saves notification settings and reads them back, then runs UnitySound through
 * Initialize, loads, load reports, play, pause and resume, stop, unload and Finalize, printing
 * each result. The pool and reportLoaded helpers are also used by UnitySoundTest. pool reaches
 * UnitySound's static SoundPools by reflection. reportLoaded fires Robolectric's load-complete
 * notification and then drains UnitySound's message queue the way Unity's polling would.
 */
package jp.co.quatato.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.SoundPool;

import com.unity3d.player.UnityPlayer;

import jp.co.quatato.crNotification.PushParam;
import jp.co.quatato.unity.audio.UnitySound;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the Unity game's part, calling the plug-ins' static methods as its scripts do.
 * Run with `mvn -q test -Dtest=UnityHostExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /** UnitySound's private pool "mSoundPoolSE" or "mSoundPoolVOICE". */
    public static SoundPool pool(String field) throws Exception {
        // getDeclaredField reaches a private field, and f.get(null) needs that field to be static.
        Field f = UnitySound.class.getDeclaredField(field);
        f.setAccessible(true);
        return (SoundPool) f.get(null);
    }

    /**
     * Reports the loads of a raw resource done in the host's place, from a second thread that is
     * interrupted if the load listener still waits after 5 s, then polls poolCompleteMessage as
     * Unity's Update would. Answers the messages received, space separated.
     */
    public static String reportLoaded(Activity activity, String field, String name, boolean success) throws Exception {
        // The name is looked up exactly as given, so it must be the lowercase raw resource name,
        // such as click_01. An unknown name gives 0.
        int resId = activity.getResources().getIdentifier(name, "raw", activity.getPackageName());
        SoundPool soundPool = pool(field);
        // The load listener runs on this extra thread, so a listener that blocks stalls only this
        // thread. join waits at most 5000 ms, and interrupt then ends any wait still going.
        Thread host = new Thread(() -> shadowOf(soundPool).notifyResourceLoaded(resId, success));
        host.start();
        host.join(5000);
        host.interrupt();
        StringBuilder messages = new StringBuilder();
        // Drains until poolCompleteMessage answers null. Each message gets a leading space, which
        // trim removes, so several loads give "S:1 S:2" and none gives "".
        for (String msg; (msg = UnitySound.poolCompleteMessage()) != null; ) {
            messages.append(' ').append(msg);
        }
        return messages.toString().trim();
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;

        PushParam.InitNotificationParams("app_icon", "push_sound", "True");
        SharedPreferences prefs = activity.getSharedPreferences(PushParam.PN_PREFS_KEY, Context.MODE_PRIVATE);
        System.out.println("saved: icon=" + prefs.getString(PushParam.ICON_NAME, null)
                + " sound=" + prefs.getString(PushParam.SOUND_NAME, null)
                + " vibration=" + prefs.getBoolean(PushParam.VIBRATION, false));

        UnitySound.Initialize(10, 2);
        // Mixed-case names such as Click_01 still resolve, while No_Such_Sound answers -1.
        int se = UnitySound.loadSE(activity, "Click_01");
        int voice = UnitySound.loadVOICE(activity, "Voice_01");
        System.out.println("loadSE(Click_01) = " + se + ", loadVOICE(Voice_01) = " + voice
                + ", loadSE(No_Such_Sound) = " + UnitySound.loadSE(activity, "No_Such_Sound"));
        System.out.println("messages: " + reportLoaded(activity, "mSoundPoolSE", "click_01", true)
                + " " + reportLoaded(activity, "mSoundPoolVOICE", "voice_01", true));

        // With loop true the pool is asked to loop forever (-1). The volume goes to both channels.
        int seStream = UnitySound.playSE(se, true, 0.8f, 1.0f, 0);
        // The 0.5 delay makes the voice stream start paused, which is why resumeVOICE follows.
        int voiceStream = UnitySound.playVOICE(voice, false, 1.0f, 1.0f, 0.5f);
        System.out.println("playSE = " + seStream + ", playVOICE = " + voiceStream);
        UnitySound.resumeVOICE(voiceStream);
        // Both loads were reported above, so pauseAll has no pending load to unload here. It only
        // auto-pauses both pools until resumeAll.
        UnitySound.pauseAll();
        UnitySound.resumeAll();
        UnitySound.stopSE(seStream);
        UnitySound.stopVOICE(voiceStream);
        UnitySound.UnloadSE(se);
        UnitySound.UnloadVOICE(voice);
        // After Finalize the pools are gone and loads answer -1.
        UnitySound.Finalize();
        System.out.println("finalized");
    }
}
