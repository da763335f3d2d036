/*
 * Plays one background track through a MediaPlayer and short effects through a SoundPool, all held
 * in static fields shared by every caller. initSound must run first: it creates the player and
 * loads sixteen effect resources into slots, where a slot index links a resource ID to its
 * SoundPool load ID. playBGM chooses a region of the track by selector and records the state that
 * pauseBGM, stopBGM and isBGMEnd read. playSE and stopSE look up an effect's slot by resource ID,
 * and releaseSound frees the pool and then stops and frees the player.
 */
package newWind.tank.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

import newWind.tank.game.Main;
import newWind.tank.game.R;

//SE和BGM类,BGM用MediaPlayer类,SE用SoundPool类
public class SoundUtil {
    private static MediaPlayer mp;
    private static AudioManager audioManager;
    public static int PLAYSTATE_NONE = 0;
    public static int PLAYSTATE_PLAYING = 1;
    public static int PLAYSTATE_PAUSE = 2;
    public static int PLAYSTATE_STOP = 3;
    /**
     * Records the last transition this class made; the player itself is never queried for it.
     */
    private static int playState = PLAYSTATE_NONE;    //播放状态
    public static int PLAYSEL_START = 0;
    public static int PLAYSEL_MOVE = 1;
    public static int PLAYSEL_NOMOVE = 2;
    /**
     * The selector last passed to a successful playBGM; isBGMEnd reads it.
     */
    private static int playSel = PLAYSEL_MOVE;

    private static int MAX_CHANNEL = 8;
    private static int MAX_SOUND_NUM = 16;

    private static SoundPool soundPool;
    private static HashMap<Integer, Integer> map_Raw;
    /**
     * Per slot, the stream ID returned by the latest play of that sound; zero until played, which
     * stopSE treats as nothing to stop.
     */
    private static int[] playStreamIDs = new int[MAX_SOUND_NUM];
    private static int[] soundIDs = new int[MAX_SOUND_NUM];
    /**
     * Next free slot for putSound.
     */
    private static int putIdx = 0;

    //初始化BGM
    public static void initBGM(int soundID) {
        // MediaPlayer.create returns a prepared player, so playBGM can start it without prepare
        // until stopBGM stops it.
        mp = MediaPlayer.create(Main.thisAct, soundID);
        playState = PLAYSTATE_NONE;
        playSel = PLAYSEL_MOVE;
    }

    //播放BGM
    public static void playBGM(int newSel) {
        try {
            // seekTo takes milliseconds, so with pos = 200, 10 * pos is 2000 ms.
            int pos = 200;
            // START: if already playing, jump to 2000 ms; otherwise re-prepare after a stop, move
            // forward to 2000 ms if earlier, and start.
            if (newSel == PLAYSEL_START) {
                if (mp.isPlaying()) {
                    mp.seekTo(10 * pos);
                } else {
                    // A stopped MediaPlayer must be prepared again before start.
                    if (playState == PLAYSTATE_STOP) {
                        try {
                            mp.prepare();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (mp.getCurrentPosition() < 10 * pos) {
                        mp.seekTo(10 * pos);
                    }
                    mp.start();
                }
            } else if (newSel == PLAYSEL_MOVE) {
                if (mp.isPlaying()) {
                    // MOVE keeps playback looping near the start: at 850 ms it is at or past 800
                    // ms, so it jumps back to 100 ms (1 * 200 / 2).
                    if (mp.getCurrentPosition() >= 4 * pos) {
                        mp.seekTo(1 * pos / 2);
                    }
                } else {
                    mp.seekTo(0);
                    mp.start();
                }
            } else {
                if (mp.isPlaying()) {
                    // NOMOVE holds playback in [1000, 1900) ms; at 1950 ms it jumps to 1020 ms (5
                    // * 200 + 200 / 10).
                    if (mp.getCurrentPosition() >= 9 * pos + pos / 2
                            || mp.getCurrentPosition() < 5 * pos) {
                        mp.seekTo(5 * pos + pos / 10);
                    }
                } else {
                    mp.seekTo(5 * pos);
                    mp.start();
                }
            }
            // pauseBGM and stopBGM act only in the PLAYING state.
            playState = PLAYSTATE_PLAYING;
            playSel = newSel;
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }

    }
    public static void pauseBGM() {
       if(playState == PLAYSTATE_PLAYING) {
           try {
               mp.pause();
               playState = PLAYSTATE_PAUSE;
           } catch (Exception e) {
               e.printStackTrace();
           }
       }
    }

    public static boolean isBGMEnd(){
        // With MOVE or NOMOVE selected this is always false.
        return !mp.isPlaying()
                && playSel==PLAYSEL_START;
    }

    public static void stopBGM() {
        if(playState == PLAYSTATE_PLAYING) {
            try {
                int pos = 200;
                // Seeks to 2000 ms before stopping, the same point START seeks to.
                mp.seekTo(10 * pos);
                mp.stop();
                playState = PLAYSTATE_STOP;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void initSoundPool(){
        // 初始化AudioManager
        audioManager = (AudioManager)Main.thisAct.getSystemService(Context.AUDIO_SERVICE);
        map_Raw = new HashMap<>();
        // At most 8 effects play at once, on the music stream.
        soundPool = new SoundPool(MAX_CHANNEL, AudioManager.STREAM_MUSIC, 100);

        // Each putSound call fills the next slot in order. The arrays hold MAX_SOUND_NUM (16)
        // slots, so exactly 16 calls fill them.
        putIdx = 0;
        putSound(R.raw.countscore);
        putSound(R.raw.countscore2);
        putSound(R.raw.explodeenemy);
        putSound(R.raw.explodeplayer);
        putSound(R.raw.firebullet);
        putSound(R.raw.gameover);
        putSound(R.raw.hiscore);
        putSound(R.raw.hitboard);
        putSound(R.raw.hitboarder);
        putSound(R.raw.hitearth);
        putSound(R.raw.hitheavy);
        putSound(R.raw.itemeat);
        putSound(R.raw.itemgen);
        putSound(R.raw.numplus);
        putSound(R.raw.pause);
        putSound(R.raw.snow);
    }

    private static void putSound(int soundID){
        soundIDs[putIdx] = soundID;
        // SoundPool loads asynchronously and returns the ID that play and unload need; the map
        // keys it by slot index.
        int loadID = soundPool.load(Main.thisAct,soundID , 1);
        Log.v("PP","putId="+putIdx+",loadID="+loadID);
        map_Raw.put(putIdx++,loadID);
    }

    private static int getSoundIdx(int soundID){
        // Returns the first matching slot, or -1 for a resource that was never put.
        int ret = -1;
        for(int i = 0; i < soundIDs.length; i ++){
            if(soundIDs[i] == soundID) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    //播放SE
    public static void playSE(int soundID,int loop,float rate){
        try {
            float maxVolumn = audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            // 获取当前音量大小
            float curVolumn = audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            // Scales effects to the current music volume: 7 of 15 gives about 0.47 for both
            // channels.
            float volumeRate = curVolumn / maxVolumn;
            int key = getSoundIdx(soundID);
            // Priority 0; loop and rate pass straight to SoundPool, where 0 plays once and 1 is
            // normal speed.
            playStreamIDs[key] = soundPool.play(map_Raw.get(key), volumeRate,
                    volumeRate, 0, loop, rate);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //播放SE
    public static void playSE(int soundID){
       // One play at normal speed.
       playSE(soundID,0,1);
    }

    public static void pauseSE(int soundID){
    }
    public static void stopSE(int soundID){
        int idx = getSoundIdx(soundID);
        // Only the latest stream of this sound is stopped; earlier overlapping ones keep playing.
        if(playStreamIDs[idx] != 0) {
            soundPool.stop(playStreamIDs[idx]);
        }
    }

    public static void releaseSound(){
        // 释放audioManager
        audioManager = null;

        // This reads every slot, so all 16 sounds must have been put by initSoundPool.
        for(int i = 0; i < soundIDs.length; i++) {
            int unloadID = map_Raw.get(i);
            Log.v("PP","unloadIdx="+i+",loadID="+unloadID);
            soundPool.unload(unloadID);
        }
        soundPool.release();
        soundPool = null;
        map_Raw.clear();
        map_Raw = null;

        // stopBGM acts only while playing, but the player is released in every case.
        stopBGM();
        mp.release();
        mp = null;
    }

    //初始化声音
    public static void initSound(){
        initBGM(R.raw.bgm);
        initSoundPool();
    }

}
