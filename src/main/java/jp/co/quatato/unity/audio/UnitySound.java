/*
 * Wraps two Android SoundPools held in static state: one for short effects (SE) and one for
 * voices. Initialize must run first, because it creates both pools and the message queue. loadSE
 * and loadVOICE start asynchronous loads and record each pending sample id. The load-complete
 * listeners then drop that id and queue "S:<id>" or "V:<id>", which the caller collects through
 * poolCompleteMessage. The play methods return stream ids, which the resume, stop, pause and
 * volume methods take. pauseAll pauses playback, unloads every sample still pending and holds back
 * completion messages until resumeAll.
 */
package jp.co.quatato.unity.audio;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class UnitySound {
    /**
     * Maximum number of simultaneous streams for each pool; Initialize overwrites both values
     * before it builds the pools.
     */
    private static int SE_MAX = 10;
    private static int VOICE_MAX = 2;
    private static SoundPool mSoundPoolSE;
    private static SoundPool mSoundPoolVOICE;
    /**
     * Holds completion messages such as "S:3" or "V:7"; it stays null until Initialize runs.
     */
    public static LinkedBlockingQueue<String> mMessageQueue;

    /**
     * Set by pauseAll and cleared by resumeAll; while it is true, load-complete messages are
     * logged and dropped.
     */
    private static boolean mPause = false;
    /**
     * Sample ids whose load has started but not yet finished; pauseAll unloads whatever is still
     * listed here.
     */
    private static List<Integer> mListSE = new ArrayList<Integer>();
    private static List<Integer> mListVOICE = new ArrayList<Integer>();

    /**
     * Removes only the first entry equal to id, and leaves the list unchanged if id is absent;
     * remove(i) takes the int index, which is why the loop finds the position first.
     */
    private static synchronized void removeListSE(int id) {
        for(int i = 0;i < UnitySound.mListSE.size();i++) {
            int val = UnitySound.mListSE.get(i);
            if(val == id) {
                mListSE.remove(i);
                break;
            }
        }
    }

    /**
     * Same as removeListSE, but for the voice list.
     */
    private static synchronized void removeListVOICE(int id) {
        for(int i = 0;i < UnitySound.mListVOICE.size();i++) {
            int val = UnitySound.mListVOICE.get(i);
            if(val == id) {
                mListVOICE.remove(i);
                break;
            }
        }
    }

    /**
     * Initialize
     */
    public static void Initialize(int seMax, int voiceMax) {
        UnitySound.SE_MAX = seMax;
        UnitySound.VOICE_MAX = voiceMax;

        // The queue holds messages until poolCompleteMessage takes them, so a listener never waits
        // for a poll, and poll returns null when no message is queued.
        mMessageQueue = new LinkedBlockingQueue<String>();

        // SoundPool の作成
        mSoundPoolSE = new SoundPool(UnitySound.SE_MAX, AudioManager.STREAM_MUSIC, 0);
        // The third argument is the sample-rate converter quality, passed as 0 for both pools.
        mSoundPoolVOICE = new SoundPool(UnitySound.VOICE_MAX, AudioManager.STREAM_MUSIC, 0);

        // SE ロード完了時の処理
        mSoundPoolSE.setOnLoadCompleteListener(new OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Done before the status check, so a failed load also stops counting as pending
                // and pauseAll will not try to unload it.
                removeListSE(sampleId);
                // Status 0 means the sample loaded successfully.
                if (status == 0) {
                    // For example, sampleId 3 yields "S:3".
                    final String msg = "S:" + String.valueOf(sampleId);
                    try {
                        if( mPause ) {
                            Log.d("Plugin","Load SE Queue pause");
                        }else {
                            // The queue is unbounded, so put does not wait for space.
                            mMessageQueue.put(msg);
                        }
                    } catch (InterruptedException e) {
                        Log.e("Plugin", "Send error[ " + msg + " ] " + e.getMessage());
                    }
                } else {
                    Log.e("Plugin", "Load SE onLoadComplete() error. status: " + status);
                }
            };
        });

        // VOICE ロード完了時の処理
        mSoundPoolVOICE.setOnLoadCompleteListener(new OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                removeListVOICE(sampleId);
                if (status == 0) {
                    // The "V:" prefix tells voice ids apart from effect ids, since the two pools
                    // number their samples separately and ids can coincide.
                    final String msg = "V:" + String.valueOf(sampleId);
                    try {
                        if( mPause ) {
                            Log.d("Plugin","Load VOICE Queue pause");
                        }else {
                            mMessageQueue.put(msg);
                        }
                    } catch (InterruptedException e) {
                        Log.e("Plugin", "Send error[ " + msg + " ] " + e.getMessage());
                    }
                } else {
                    Log.e("Plugin", "Load VOICE onLoadComplete() error. status: " + status);
                }
            };
        });
    }

    /**
     * Returns null before Initialize, or when no message is queued.
     */
    public static String poolCompleteMessage() {
        if (mMessageQueue == null) {
            return null;
        }
        return mMessageQueue.poll();
    }

    /**
     * Finalize
     */
    public static synchronized void Finalize() {
        // 音声を解放
        if(mSoundPoolSE != null)
            mSoundPoolSE.release();

        if(mSoundPoolVOICE != null)
            mSoundPoolVOICE.release();

        // 解放
        mSoundPoolSE = null;
        // Nulling the pools turns the null-guarded methods into no-ops and makes loadSE and
        // loadVOICE return -1 until Initialize runs again.
        mSoundPoolVOICE = null;
        // Pending ids belonged to the released pools, so they are dropped.
        mListSE.clear();
        mListVOICE.clear();
    }

    /**
     * 音声をSEStreamから解放
     */
    public static void UnloadSE(int sampleId ) {
        // Takes a sample id from loadSE, not a stream id from playSE.
        mSoundPoolSE.unload(sampleId);
    }

    /**
     * 音声をVOICEStreamから解放
     */
    public static void UnloadVOICE(int sampleId ) {
        mSoundPoolVOICE.unload(sampleId);
    }

    /**
     * SEStream を再生
     */
    public static int playSE( int sampleId,boolean isLoop,float volum,float rate, float startTime ) {
        // A loop value of -1 repeats forever and 0 plays once; the same volume goes to both
        // channels, and play returns 0 when it fails.
        final int res = mSoundPoolSE.play(sampleId, volum, volum, 0, (isLoop) ? -1 : 0, rate);

        // Play開始の"タイミング"を遅らせる
        if( startTime > 0 ) {
            // startTime is only tested for being positive, so the stream starts paused and the
            // caller starts it later with resumeSE and the returned id.
            mSoundPoolSE.pause(res);
        }
        return res;
    }

    /**
     * SEStream 再生を再開
     */
    public static void resumeSE( int streamId ) {
        if(mSoundPoolSE != null) {
            mSoundPoolSE.resume(streamId);
        }
    }

    /**
     * SEStream を停止
     */
    public static void stopSE(int streamId) {
        if(mSoundPoolSE != null)
            mSoundPoolSE.stop(streamId);
    }

    /**
     * SEStream 再生を一時停止
     */
    public static void pauseSE(int streamId) {
        if(mSoundPoolSE != null)
            mSoundPoolSE.pause(streamId);
    }

    /**
     * SEStream の音量を変更
     */
    public static void setSeVolume(int streamId, float volume) {
        mSoundPoolSE.setVolume(streamId, volume, volume);
    }

    /**
     * SEStream をロード
     */
    public static synchronized int loadSE(Activity activity, String file_name) {
        // -1 is returned when the pool is missing or the raw resource is not found.
        int sampleId = -1;
        int res_id = -1;

        if (mSoundPoolSE == null)
            return -1;

        // Android resource names are lowercase, so "Click_A" is looked up as the raw resource
        // "click_a".
        String lower_name = file_name.toLowerCase();
        res_id = activity.getResources().getIdentifier(lower_name, "raw", activity.getPackageName());
        // getIdentifier returns 0 when nothing matches, so any value below 1 means not found.
        if(res_id < 1) {
            Log.e("Plugin","SE: " + file_name + " Resources.getIdentifier(): error");
        }else {
            sampleId = mSoundPoolSE.load(activity.getApplicationContext(), res_id, 1);
            // loadSE and removeListSE lock the same class monitor, so a listener that fires at
            // once waits until this add is done, and the id is never left stale in the list.
            mListSE.add(sampleId);
        }
        return sampleId;
    }

    /**
     * VOICEStream をロード
     */
    public static synchronized int loadVOICE(Activity activity, String file_name) {
        int sampleId = -1;
        int res_id = -1;

        if (mSoundPoolVOICE == null)
            return -1;

        // Lowercased for the same reason as in loadSE.
        file_name = file_name.toLowerCase();
        res_id = activity.getResources().getIdentifier(file_name, "raw", activity.getPackageName());
        if(res_id < 1) {
            Log.e("Plugin","VOICE: " + file_name + " Resources.getIdentifier(): error");
        }else {
            sampleId = mSoundPoolVOICE.load(activity.getApplicationContext(), res_id, 1);
            mListVOICE.add(sampleId);
        }
        return sampleId;
    }

    /**
     * VOICEStream を再生
     */
    public static int playVOICE( int sampleId,boolean isLoop,float volum,float rate, float startTime ) {
        // Stays -1 when the voice pool is missing, which differs from the 0 that play returns on
        // failure.
        int res = -1;
        if(mSoundPoolVOICE != null) {
            // 再生レートを 0.5〜2.0 に制限
            rate = ( rate < 0.5f ) ? 0.5f : rate;
            // For example, a rate of 0.3 becomes 0.5 on the line above, and 3.0 becomes 2.0 here.
            rate = ( rate > 2.0f ) ? 2.0f : rate;
            res = mSoundPoolVOICE.play(sampleId, volum, volum, 0, (isLoop) ? -1 : 0, rate);
            // Play開始の"タイミング"を遅らせる
            if( startTime > 0 ) {
                // As in playSE, the stream is left paused for resumeVOICE.
                mSoundPoolVOICE.pause(res);
            }
        }
        return res;
    }

    /**
     * VOICEStream 再生を再開
     */
    public static void resumeVOICE(int streamId) {
        if(mSoundPoolVOICE != null) {
            mSoundPoolVOICE.resume(streamId);
        }
    }

    /**
     * VOICEStream を停止
     */
    public static void stopVOICE(int streamId) {
        if(mSoundPoolVOICE != null)
            mSoundPoolVOICE.stop(streamId);
    }

    /**
     * VOICEStream 再生を一時停止
     */
    public static void pauseVOICE(int streamId) {
        if(mSoundPoolVOICE != null)
            mSoundPoolVOICE.pause(streamId);
    }

    /**
     * VOICEStream の音量を変更
     */
    public static void setVoiceVolume(int streamId, float volume) {
        if(mSoundPoolVOICE != null)
            mSoundPoolVOICE.setVolume(streamId, volume, volume);
    }

    /**
     * autoPause pauses the active streams of each pool so that autoResume can restart exactly
     * those streams.
     */
    public static synchronized void pauseAll() {
        Log.d("Plugins","pauseAll( )");
        // This is set before unloading, so load callbacks arriving now drop their message instead
        // of queueing it.
        mPause = true;
        if(mSoundPoolSE != null) {
            // SE
            mSoundPoolSE.autoPause();
        }

        if(mSoundPoolVOICE != null) {
            // VOICE
            mSoundPoolVOICE.autoPause();
        }

        // SE
        for(int i = 0;i < mListSE.size();i++) {
            // These samples have not finished loading; if their completion arrives later, it is
            // not queued, because mPause is already set.
            int sampleId = mListSE.get(i);
            // unload returns false when the pool does not know the id.
            boolean res = mSoundPoolSE.unload(sampleId);
            Log.d("Plugins","unload( " + sampleId + " ) res: " + res);
        }
        // Cleared after the loop so the list is not changed while it is being walked.
        mListSE.clear();

        // VOICE
        for(int i = 0;i < mListVOICE.size();i++) {
            int sampleId = mListVOICE.get(i);
            boolean res = mSoundPoolVOICE.unload(sampleId);
            Log.d("Plugins","unload( " + sampleId + " ) res: " + res);
        }
        mListVOICE.clear();
    }

    /**
     * Clears mPause so later load completions reach the queue again; samples unloaded by pauseAll
     * are not reloaded here.
     */
    public static void resumeAll() {
        Log.d("Plugins","resumeAll( )");
        mPause = false;
        if(mSoundPoolSE != null) {
            mSoundPoolSE.autoResume();
        }

        if(mSoundPoolVOICE != null) {
            mSoundPoolVOICE.autoResume();
        }
    }
}
