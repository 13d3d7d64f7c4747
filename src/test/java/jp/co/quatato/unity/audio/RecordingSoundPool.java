/*
 * A Robolectric shadow of SoundPool that UnitySoundTest installs through @Config. It records what
 * the shown overrides receive, calls the real SoundPool makes natively and which Robolectric
 * otherwise lets pass unseen. Tests reach an instance through Shadow.extract. They read its
 * package-private fields directly: the stream cap from construction, and an ordered log of calls
 * written as text such as "pause 7".
 */
package jp.co.quatato.unity.audio;

import android.media.SoundPool;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/** Records the SoundPool calls that are native no-ops under Robolectric. */
@Implements(SoundPool.class)
public class RecordingSoundPool extends ShadowSoundPool {
    /**
     * Set once, when the pool is constructed, from the stream count that UnitySound.Initialize
     * passes.
     */
    int maxStreams;
    /**
     * Kept in call order, so tests can assert sequences such as autoPause followed by unload.
     */
    final List<String> calls = new ArrayList<>();

    @Implementation
    protected int native_setup(int maxStreams, Object weakRef, String opPackageName) {
        this.maxStreams = maxStreams;
        return 0;
    }

    @Implementation
    protected boolean unload(int id) {
        // Always reports success, whatever id is given.
        calls.add("unload " + id);
        return true;
    }

    @Implementation
    protected void pause(int id) {
        calls.add("pause " + id);
    }

    @Implementation
    protected void resume(int id) {
        calls.add("resume " + id);
    }

    @Implementation
    protected void stop(int id) {
        calls.add("stop " + id);
    }

    @Implementation
    protected void setVolume(int id, float left, float right) {
        // Both channel volumes are logged, so a test can see that one volume was applied to both
        // sides.
        calls.add("setVolume " + id + " " + left + " " + right);
    }

    @Implementation
    protected void autoPause() {
        calls.add("autoPause");
    }

    @Implementation
    protected void autoResume() {
        calls.add("autoResume");
    }
}
