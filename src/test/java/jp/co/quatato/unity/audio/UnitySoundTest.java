/*
 * Tests UnitySound's two static pools, SE and VOICE, with RecordingSoundPool standing in for
 * SoundPool. setUp creates an activity and initializes the pools with 10 SE streams and 2 voice
 * streams. tearDown resumes and finalizes so that static state never leaks between tests. recorder
 * and lastPlayback look inside a pool found through UnityHostExample.pool: the first shows the
 * native calls and stream cap, the second shows Robolectric's record of plays. Load completion is
 * simulated and drained through reportLoaded.
 */
package jp.co.quatato.unity.audio;

import static java.util.Arrays.asList;
import static jp.co.quatato.example.UnityHostExample.pool;
import static jp.co.quatato.example.UnityHostExample.reportLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool.Playback;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingSoundPool.class)
public class UnitySoundTest {
    private static final String SE = "mSoundPoolSE";
    private static final String VOICE = "mSoundPoolVOICE";
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnitySound.Initialize(10, 2);
    }

    @After
    public void tearDown() {
        // Leaves UnitySound's static state as found: not paused, no pools, no pending loads.
        UnitySound.resumeAll();
        UnitySound.Finalize();
    }

    private static RecordingSoundPool recorder(String field) throws Exception {
        // Gives a RecordingSoundPool only because of the @Config shadows entry on this class.
        return Shadow.extract(pool(field));
    }

    private Playback lastPlayback(String field, String name) throws Exception {
        int resId = activity.getResources().getIdentifier(name, "raw", activity.getPackageName());
        List<Playback> plays = shadowOf(pool(field)).getResourcePlaybacks(resId);
        // The last entry is the most recent play. The call throws if the resource was never
        // played.
        return plays.get(plays.size() - 1);
    }

    @Test
    public void initializeCapsEachPoolAndFinalizeEndsLoads() throws Exception {
        // Keeps the old queue so the test can prove that a second Initialize replaces it.
        Object queue = UnitySound.mMessageQueue;
        // The first argument caps the SE pool and the second caps the VOICE pool, as the two
        // asserts below check.
        UnitySound.Initialize(3, 1);
        assertEquals(3, recorder(SE).maxStreams);
        assertEquals(1, recorder(VOICE).maxStreams);
        assertNotSame(queue, UnitySound.mMessageQueue);

        UnitySound.Finalize();
        // Once finalized, loads answer -1 instead of an id.
        assertEquals(-1, UnitySound.loadSE(activity, "click_01"));
        assertEquals(-1, UnitySound.loadVOICE(activity, "voice_01"));
    }

    @Test
    public void loadFindsLowercasedNameOrAnswersMinusOne() {
        // Loads succeed for mixed-case names because the lookup lowercases them, and give positive
        // ids. Unknown names answer -1.
        assertTrue(UnitySound.loadSE(activity, "Click_01") > 0);
        assertTrue(UnitySound.loadVOICE(activity, "Voice_01") > 0);
        assertEquals(-1, UnitySound.loadSE(activity, "Missing"));
        assertEquals(-1, UnitySound.loadVOICE(activity, "Missing"));
    }

    @Test
    public void finishedLoadsAreReportedPerPoolAndFailedOnesNot() throws Exception {
        assertNull(UnitySound.poolCompleteMessage());
        int se = UnitySound.loadSE(activity, "click_01");
        int again = UnitySound.loadSE(activity, "click_01");
        int voice = UnitySound.loadVOICE(activity, "voice_01");
        // Both SE loads finish before Unity's next poll: the listener does not wait for one.
        assertEquals("S:" + se + " S:" + again, reportLoaded(activity, SE, "click_01", true));
        assertEquals("V:" + voice, reportLoaded(activity, VOICE, "voice_01", true));

        // This load into the SE pool is reported as failed, and a failed load adds no message.
        UnitySound.loadSE(activity, "voice_01");
        assertEquals("", reportLoaded(activity, SE, "voice_01", false));
    }

    @Test
    public void playLoopsAndSetsVolumeOnBothChannels() throws Exception {
        UnitySound.playSE(UnitySound.loadSE(activity, "click_01"), true, 0.4f, 1.0f, 0);
        UnitySound.playVOICE(UnitySound.loadVOICE(activity, "voice_01"), false, 0.6f, 1.0f, 0);
        Playback se = lastPlayback(SE, "click_01");
        Playback voice = lastPlayback(VOICE, "voice_01");
        // A looping play reaches the pool as loop -1 and a single play as 0. One volume is applied
        // to both channels.
        assertEquals(asList(-1, 0.4f, 0.4f), asList(se.loop, se.leftVolume, se.rightVolume));
        assertEquals(asList(0, 0.6f, 0.6f), asList(voice.loop, voice.leftVolume, voice.rightVolume));
    }

    @Test
    public void voiceRateIsHeldAndDelayedStartPauses() throws Exception {
        int voice = UnitySound.loadVOICE(activity, "voice_01");
        UnitySound.playVOICE(voice, false, 1f, 0.1f, 0);
        // A rate of 0.1 is raised to 0.5 and 3.0 is lowered to 2.0, so the played rate stays
        // within 0.5 to 2.0.
        assertEquals(0.5f, lastPlayback(VOICE, "voice_01").rate, 0f);
        int stream = UnitySound.playVOICE(voice, false, 1f, 3.0f, 0);
        assertEquals(2.0f, lastPlayback(VOICE, "voice_01").rate, 0f);
        // Without a delay a play leads to no pause.
        assertEquals(asList(), recorder(VOICE).calls);

        UnitySound.playVOICE(voice, false, 1f, 1f, 0.5f);
        int seStream = UnitySound.playSE(UnitySound.loadSE(activity, "click_01"), false, 1f, 1f, 0.5f);
        // A positive delay makes each pool pause the stream that its play answered, once each.
        assertEquals(asList("pause " + stream), recorder(VOICE).calls);
        assertEquals(asList("pause " + seStream), recorder(SE).calls);
    }

    @Test
    public void controlsActOnTheirOwnPool() throws Exception {
        // The ids 7 and 8 were never loaded. They still reach the matching pool unchanged, which
        // shows the controls pass ids straight through.
        UnitySound.pauseSE(7);
        UnitySound.resumeSE(7);
        UnitySound.stopSE(7);
        UnitySound.setSeVolume(7, 0.3f);
        UnitySound.pauseVOICE(8);
        UnitySound.resumeVOICE(8);
        UnitySound.stopVOICE(8);
        UnitySound.setVoiceVolume(8, 0.2f);
        assertEquals(asList("pause 7", "resume 7", "stop 7", "setVolume 7 0.3 0.3"), recorder(SE).calls);
        assertEquals(asList("pause 8", "resume 8", "stop 8", "setVolume 8 0.2 0.2"), recorder(VOICE).calls);
    }

    @Test
    public void unloadActsOnItsOwnPool() throws Exception {
        UnitySound.UnloadSE(7);
        UnitySound.UnloadVOICE(8);
        assertEquals(asList("unload 7"), recorder(SE).calls);
        assertEquals(asList("unload 8"), recorder(VOICE).calls);
    }

    @Test
    public void pauseAllUnloadsPendingLoadsAndHoldsMessagesUntilResumeAll() throws Exception {
        // One load completes and one fails, so neither is pending any more.
        int done = UnitySound.loadSE(activity, "click_01");
        assertEquals("S:" + done, reportLoaded(activity, SE, "click_01", true));
        UnitySound.loadSE(activity, "voice_01");
        assertEquals("", reportLoaded(activity, SE, "voice_01", false));
        // These two loads are never reported, so they stay pending.
        int pendingSE = UnitySound.loadSE(activity, "click_01");
        int pendingVOICE = UnitySound.loadVOICE(activity, "voice_01");

        UnitySound.pauseAll();
        // pauseAll first auto-pauses each pool and then unloads only its still-pending load, not
        // the completed or failed one.
        assertEquals(asList("autoPause", "unload " + pendingSE), recorder(SE).calls);
        assertEquals(asList("autoPause", "unload " + pendingVOICE), recorder(VOICE).calls);
        // While the pools are paused, a completed load yields no message.
        assertEquals("", reportLoaded(activity, VOICE, "voice_01", true));

        UnitySound.resumeAll();
        // autoResume comes third, after the autoPause and unload recorded by pauseAll.
        assertEquals("autoResume", recorder(SE).calls.get(2));
        assertEquals("autoResume", recorder(VOICE).calls.get(2));
        // After resumeAll the drain gives exactly one message, for the pending voice load.
        assertEquals("V:" + pendingVOICE, reportLoaded(activity, VOICE, "voice_01", true));
    }
}
