/*
 * Plays short audio resources through one SoundPool built in the constructor. Each play method
 * loads a resource, stores the returned sample ID in soundID and replaces the pool's load-complete
 * listener. When loading finishes, the listener plays the sample held in soundID and saves the
 * resulting stream ID in streamID. stop() and destroy() act on that saved stream ID, so only the
 * most recently started stream is stopped. The play methods differ in volume: full volume, or the
 * music stream's current level with a 0.5 or 1.0 fallback.
 */
package com.web.old.fly.record;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

/**
 * 播放声音工具类
 */
public class SoundPoolUtil {
    /**
     * Holds the sample ID from the most recent load().
     */
    public int soundID;
    private SoundPool mSoundPool;
    /**
     * Stream ID from the last play() made by a load-complete listener; 0 until a sound has played.
     */
    private int streamID;

    public SoundPoolUtil() {
        // API 21 and later use the builder, and older versions use the deprecated constructor;
        // both allow 10 streams on music audio.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSoundPool = new SoundPool.Builder().setMaxStreams(10) //允许load的时候最大的并发流数量
                    .setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()).build();
        } else {
            mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
        }
    }

    /**
     * Returns the music stream's current level as a fraction of its maximum, so level 6 of 15
     * gives 0.4; it returns -1 when no AudioManager is returned, and callers treat -1 as the cue
     * to use a fixed volume.
     */
    private float getSoundPoolDVolume(Context context) {
        float audioVolume = -1;

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            float audioMaxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float audioCurrentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioVolume = audioCurrentVolume / audioMaxVolume;
        }

        return audioVolume;
    }

    public void destroy() {
        try {
            if (mSoundPool != null) {
                // Stops the last started stream before releasing the pool; any exception is only
                // printed.
                mSoundPool.stop(streamID);
                mSoundPool.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void soundPoolPlay(final Context context, int soundRes) {
        if (context == null) {
            return;
        }
        mSoundPool.stop(soundID);
        soundID = mSoundPool.load(context, soundRes, 1);//播放的音频资源
        // The listener reads the soundID field when loading completes, not the sampleId argument,
        // so it plays whatever sample was loaded last.
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Plays at full left and right volume, priority 0, no looping, normal rate.
                int playSoundID = mSoundPool.play(soundID, 1, 1, 0, 0, 1);//播放soundID的音频
                streamID = playSoundID;
                Log.e("SoundPoolUtil", "play------------soundplay-----u--------->" + playSoundID);
            }
        });
    }

    public void soundPoolPlayD(final Context context, int soundRes) {
        if (context == null) {
            return;
        }
        soundID = mSoundPool.load(context, soundRes, 1);//播放的音频资源
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                float audioVolume = getSoundPoolDVolume(context);
                int playSoundID = 0;
                // Playback follows the music stream's volume, with 0.5 used when that volume
                // cannot be read.
                if (audioVolume != -1) {
                    playSoundID = mSoundPool.play(soundID, audioVolume, audioVolume, 0, 0, 1);//播放soundID的音频
                } else {
                    playSoundID = mSoundPool.play(soundID, 0.5f, 0.5f, 0, 0, 1);//播放soundID的音频
                }
                streamID = playSoundID;
                Log.e("SoundPoolUtil", "play------------soundplay-----u--------->" + playSoundID);
            }
        });
    }

    public void soundPoolPlayDing(final Context context, int soundRes) {
        if (context == null) {
            return;
        }
        soundID = mSoundPool.load(context, soundRes, 1);//播放的音频资源
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                float audioVolume = getSoundPoolDVolume(context);
                int playSoundID = 0;
                if (audioVolume != -1) {
                    playSoundID = mSoundPool.play(soundID, audioVolume, audioVolume, 0, 0, 1);//播放soundID的音频
                } else {
                    // Unlike soundPoolPlayD, this method falls back to full volume when the stream
                    // volume cannot be read.
                    playSoundID = mSoundPool.play(soundID, 1, 1, 0, 0, 1);//播放soundID的音频
                }
                streamID = playSoundID;
                Log.e("SoundPoolUtil", "play------------soundplay-----u--------->" + playSoundID);
            }
        });
    }

    public void stop() {
        mSoundPool.stop(streamID);
    }
}
