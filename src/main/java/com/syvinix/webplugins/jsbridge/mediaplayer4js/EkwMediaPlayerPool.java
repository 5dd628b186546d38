/*
 * Plays web page audio on Android through a pool of MediaPlayer wrappers and reports each player's
 * progress to JavaScript as JSON events sent through the web view. A play request normalises its
 * url or swaps in a cached local file, then either reuses a pooled wrapper or builds a new one.
 * Building a wrapper starts async preparation, and the platform callbacks (prepared, seek
 * complete, completion, error) move the wrapper through State and send playing, paused, ended or
 * error events. Every pass over mPlayers synchronizes on the class object, so one lock is shared
 * by all pool instances. The handler in mHandler schedules the repeating progress runnable, and
 * each path that stops playback removes that runnable again.
 */
package com.syvinix.webplugins.jsbridge.mediaplayer4js;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import com.syvinix.dataparser.json.CommonJsonBuilder;
import com.syvinix.webplugins.jsbridge.EkwJsBridge;
import com.syvinix.webplugins.jsbridge.EkwWebViewBase;
import com.syvinix.webplugins.utils.FileUtils;
import com.syvinix.webplugins.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Owns the pool list, the shared handler and web view, and the last url given to any player's
 * setDataSource.
 */
public class EkwMediaPlayerPool {
    /**
     * Delay in milliseconds between progress events while a wrapper with details enabled is
     * playing.
     */
    private static final int PROGRESS_INTERVAL = 200;
    /**
     * Size threshold for the pool. play adds a new wrapper only while the pool has at most this
     * many entries, and handlePlayEnd prunes ended wrappers only while it has at least this many.
     */
    private static final int MAX_PLAYER_CT = 4;
    private static final String TAG = "EkwMediaPlayerPool";
    /**
     * Public static switch read by printf, so it affects every pool instance.
     */
    public static boolean LOG_ENABLE = true;
    private Context mCxt;
    private EkwWebViewBase mWebView;
    private LinkedList<EkwMediaPlayer> mPlayers;
    /**
     * Held weakly, so progress scheduling silently stops once the handler is collected. Every use
     * checks get() for null first.
     */
    private WeakReference<Handler> mHandler;
    /**
     * Written wherever a wrapper calls setDataSource and cleared on an error reset.
     * playWithOldPlayer compares against it to decide whether a reused player already holds the
     * requested source.
     */
    private String mLatestUrl;

    public EkwMediaPlayerPool(Context cxt, EkwWebViewBase webView, Handler h) {
        mCxt = cxt;
        mWebView = webView;
        mHandler = new WeakReference<Handler>(h);
        mPlayers = new LinkedList();
        mLatestUrl = null;
    }

    /**
     * Returns an empty string for null, so callers can call startsWith and equals on the result.
     * For example "a/b.wav.mp3" becomes "a/b.wav".
     */
    private static String checkAudioUrl(String url) {

        if (url == null) {
            return "";
        }

        // For one specific host, every ".mp3" is removed from the url, not just a trailing one.
        if (url.contains("hivoice.cn")) {
            if (url.contains(".mp3")) {
                url = url.replace(".mp3", "");
            }
        }
        String ekwWav = ".wav";
        String ekwMp3 = ".wav.mp3";
        if (url.contains(ekwMp3)) {
            url = url.replace(ekwMp3, ekwWav);
        }
        return url;
    }

    /**
     * Compares a caller's url with a wrapper's stored mUrl. That stored value may be the cached
     * local file path, the normalised url or the raw url, so all three forms are tried.
     */
    private static boolean urlEqual(String url, String playUrl) {
        if (url == null) {
            return false;
        }
        // Builds the same cache path that play uses when preferLocalFile finds a file.
        File file = new File(EkwJsBridge.getAudioPath(), FileUtils.convertUrlToFileName(url));
        if (file.getAbsolutePath().equals(playUrl)) {
            return true;
        }
        if (url.equals(playUrl) || checkAudioUrl(url).equals(playUrl)) {
            return true;
        }
        return false;
    }

    /**
     * Entry point from JavaScript. Every event for this request goes to jsEvent. offMs is the
     * start offset, with negative meaning none, and needDetails turns on periodic progress events.
     */
    public void play(final String url, final int offMs, boolean newPlayer, final String jsEvent,
                     final boolean pauseOthers, final boolean needDetails, final boolean loop, boolean preferLocalFile) {

        // Anything shorter than four characters, including null, is rejected with error code 10000
        // and no player is touched.
        if (url == null || url.length() < 4) {
            // 音频url过短，可能出错了
            if (mWebView != null) {
                EkwPlaybackData data = new EkwPlaybackData("error", url, String.format(ERR_MSG_ONE, 10000));
                mWebView.send(jsEvent, CommonJsonBuilder.toJson(data));
            }
            return;
        }

        // Pausing the others happens before the url checks, so other audio is paused even if this
        // request then fails the network check.
        if (pauseOthers) {
            handlePauseOthers();
        }

        String playUrl;
        // The cached file is used only if it exists as a regular file. Otherwise the normalised
        // remote url is played.
        if (preferLocalFile) {
            File file = new File(EkwJsBridge.getAudioPath(), FileUtils.convertUrlToFileName(url));
            if (file.isFile() && file.exists()) {
                playUrl = file.getAbsolutePath();
            } else {
                playUrl = checkAudioUrl(url);
            }
        } else {
            playUrl = checkAudioUrl(url);
        }

        // The offline check applies only to http or https urls. The early return sits inside the
        // web view check, so with no web view playback continues.
        if (playUrl.startsWith("http")) {
            if (mCxt != null && !NetworkUtils.isConnected(mCxt)) {
                if (mWebView != null) {
                    EkwPlaybackData data = new EkwPlaybackData("error", playUrl, String.format(ERR_MSG_NET, 0, 0));
                    mWebView.send(jsEvent, CommonJsonBuilder.toJson(data));
                    return;
                }
            }
        }

        // Through play alone the pool grows to at most five wrappers. At size 4 a new one is still
        // added, making 5, and at size 5 every request reuses a wrapper.
        if (!newPlayer || mPlayers.size() > MAX_PLAYER_CT) {
            // 重用已有的播放对象
            playWithOldPlayer(playUrl, jsEvent, offMs, needDetails, loop);
        } else {
            playWithNewPlayer(playUrl, jsEvent, offMs, needDetails, loop);
        }
    }

    /**
     * Pauses every wrapper that matches the url, not only the first. jsEvent overrides the event
     * name for the paused event, and the method returns false whatever it pauses.
     */
    public boolean pause(String url, final String jsEvent) {
        synchronized (EkwMediaPlayerPool.class) {
            for (EkwMediaPlayer m : mPlayers) {
                if (urlEqual(url, m.mUrl)) {
                    doPause(m, jsEvent);
                }
            }
        }
        return false;
    }

    /**
     * The error event uses the wrapper's own event name and its current mUrl, which may already be
     * the http retry url.
     */
    private void doError(EkwMediaPlayer m, final String errMsg) {
        if (mWebView != null) {
            EkwPlaybackData data = new EkwPlaybackData("error", m.mUrl, errMsg);
            mWebView.send(m.mJsEvent, CommonJsonBuilder.toJson(data));
            printf("doError--->>" + m);
        }
    }

    /**
     * Reached only from the completion listener. Duration and position are read before stop,
     * because afterwards they cannot be queried the same way.
     */
    private void doEnd(final EkwMediaPlayer m) {
        final EkwPlaybackData data = new EkwPlaybackData("ended", m.mUrl);
        data.duration = m.mPlayer.getDuration();
        if (data.duration < 0) {
            data.duration = data.progress = 0;
        } else {
            data.progress = m.mPlayer.getCurrentPosition();
        }
        printf("doEnd " + m);

        // The ended event is skipped when the pool list is empty, for example after release
        // cleared it.
        if (mWebView != null && !mPlayers.isEmpty()) {
            mWebView.send(m.mJsEvent, CommonJsonBuilder.toJson(data));
        }
        if (mHandler != null && mHandler.get() != null && m.mCallbackActivate) {
            mHandler.get().removeCallbacks(m.mCallbackRunnable);
            m.mCallbackActivate = false;
        }
        // The player is rewound and stopped, not released. Release happens afterwards in
        // removeEkwMediaPlayer, or in handlePlayEnd once the pool is full.
        m.mPlayer.seekTo(0);
        m.mPlayer.stop();
        m.mState = State.PLAY_END;
        handlePlayEnd();
    }

    /**
     * Used both for the first start after preparation or seek and for restarting a paused or ended
     * reused player. It sends one progress event immediately, then schedules more if details were
     * requested.
     */
    private void doStart(final EkwMediaPlayer m) {
        // A wrapper whose source is not prepared yet is only marked PLAYING here. The actual start
        // comes later from onPrepared.
        if (m.mLoadedUrl != null) {
            m.mPlayer.start();
        }
        m.mState = State.PLAYING;
        printf("doStart " + m);
        doProgress(m);
        // Any pending runnable is removed before posting, so a wrapper never has two progress
        // loops running at once.
        if (m.mNeedDetails && mHandler != null && mHandler.get() != null) {
            if (m.mCallbackActivate) {
                mHandler.get().removeCallbacks(m.mCallbackRunnable);
                m.mCallbackActivate = false;
            }
            mHandler.get().postDelayed(m.mCallbackRunnable, PROGRESS_INTERVAL);
            m.mCallbackActivate = true;
        }
    }

    /**
     * Sends nothing until the source is loaded. A negative duration is reported as zero duration
     * and zero progress.
     */
    private void doProgress(final EkwMediaPlayer m) {
        EkwPlaybackData data = new EkwPlaybackData("playing", m.mUrl);
        if (m.mPlayer != null && m.mLoadedUrl != null) {
            data.duration = m.mPlayer.getDuration();
            if (data.duration < 0) {
                data.duration = data.progress = 0;
            } else {
                data.progress = m.mPlayer.getCurrentPosition();
            }
            if (mWebView != null) {
                mWebView.send(m.mJsEvent, CommonJsonBuilder.toJson(data));
            }
        }
    }

    /**
     * PLAY_END and SOURCE_ERR are the states at or after PLAY_END in the enum, so they are
     * skipped. The check relies on the enum's declaration order.
     */
    private void doPause(final EkwMediaPlayer m, String jsEvent) {
        // not pausable
        if (m.mState.ordinal() >= State.PLAY_END.ordinal()) {
            return;
        }
        // 正在播放时需要暂停
        if (m.mPlayer.isPlaying()) {
            m.mPlayer.pause();
        }
        m.mState = State.PAUSED;
        printf("doPause " + m);

        if (mWebView != null) {
            EkwPlaybackData data = new EkwPlaybackData("paused", m.mUrl);
            // Position is reported only when a source is loaded with a positive duration. A
            // wrapper still preparing reports zeros.
            if (m.mLoadedUrl != null && m.mPlayer.getDuration() > 0) {
                data.duration = m.mPlayer.getDuration();
                data.progress = m.mPlayer.getCurrentPosition();
            } else {
                data.duration = data.progress = 0;
            }
            if (jsEvent == null) {
                jsEvent = m.mJsEvent;
            }
            mWebView.send(jsEvent, CommonJsonBuilder.toJson(data));
        }
        // Stopping the progress loop here keeps a paused wrapper from sending playing events.
        if (mHandler != null && mHandler.get() != null && m.mCallbackActivate) {
            mHandler.get().removeCallbacks(m.mCallbackRunnable);
            m.mCallbackActivate = false;
        }
    }

    /**
     * SOURCE_SET counts as pausable here, so a wrapper paused while preparing stays PAUSED, and
     * onPrepared then returns without starting it.
     */
    private void handlePauseOthers() {
        synchronized (EkwMediaPlayerPool.class) {
            for (EkwMediaPlayer m : mPlayers) {
                if (m.mState != State.IDLE && m.mState != State.SOURCE_ERR
                        && m.mState != State.PLAY_END) {
                    doPause(m, null);
                }
            }
        }
    }

    /**
     * Runs after each end. While the pool holds at least four wrappers, ended ones are released
     * and removed. With five wrappers where indices 1 and 3 have ended: index 1 goes (size 4), the
     * old index 3 is now index 2 and goes (size 3), and the loop stops.
     */
    private void handlePlayEnd() {
        synchronized (EkwMediaPlayerPool.class) {
            int i = 0;
            // The index advances only when nothing is removed, because remove shifts the later
            // entries down one place.
            while (mPlayers.size() >= MAX_PLAYER_CT && i < mPlayers.size()) {
                EkwMediaPlayer player = mPlayers.get(i);
                if (player.mState == State.PLAY_END) {
                    player.mPlayer.release();
                    mPlayers.remove(player);
                } else {
                    i++;
                }
            }
        }
    }

    private boolean canPlay(EkwMediaPlayer m) {
        return m.mState == State.PLAY_END || m.mState == State.PREPARED || m.mState == State.PAUSED;
    }

    /**
     * Looks for a wrapper with the same url and event name. If none exists it falls back to the
     * most recently used one, which is the list's last entry.
     */
    private void playWithOldPlayer(String url, final String jsEvent, int offMs,
                                   boolean needDetails, boolean loop) {

        EkwMediaPlayer m = null;
        synchronized (EkwMediaPlayerPool.class) {
            for (EkwMediaPlayer it : mPlayers) {
                if (url.equals(it.mUrl) && jsEvent.equals(it.mJsEvent)) {
                    // url and js event both equal
                    m = it;
                    break;
                }
            }
            if (m == null) {
                if (mPlayers.size() > 0) {
                    m = mPlayers.getLast();
                }
            } else {
                // Moving the match to the end keeps the list ordered with the most recently used
                // wrapper last.
                mPlayers.remove(m);
                mPlayers.add(m);
            }
        }
        if (m == null) {
            playWithNewPlayer(url, jsEvent, offMs, needDetails, loop);
        } else {
            m.mJsEvent = jsEvent;
            m.mOffsetMs = offMs;
            m.mNeedDetails = needDetails;
            m.mLoop = loop;
            m.mPlayer.setLooping(loop);
            // The source counts as already loaded only if this url was the pool's last data source
            // and the wrapper finished preparing. Otherwise the player is reset and reloaded.
            if (url.equals(mLatestUrl) && m.mLoadedUrl != null) {
                // Any non-negative offset, including 0, seeks, and mCompleteCb starts playback
                // once the seek finishes. A negative offset resumes only a paused or ended player.
                if (offMs >= 0) {
                    m.mPlayer.seekTo(offMs);
                    m.mState = State.SEEKING;
                    m.mPlayer.setOnSeekCompleteListener(m.mCompleteCb);
                } else {
                    if (m.mState == State.PAUSED || m.mState == State.PLAY_END) {
                        // 正在被其它音频占用of播放结束
                        doStart(m);
                    }
                }
            } else {
                // reset returns the player to its idle state. The stale progress runnable is
                // removed so it does not report the new source with old state.
                m.mPlayer.reset();
                m.mState = State.IDLE;
                m.mLoadedUrl = null;

                if (mHandler != null && mHandler.get() != null && m.mCallbackActivate) {
                    mHandler.get().removeCallbacks(m.mCallbackRunnable);
                    m.mCallbackActivate = false;
                }
                try {
                    m.mUrl = url;
                    // The wrapper is retargeted to the new url before setDataSource. A failure
                    // leaves it as SOURCE_ERR with no error event sent.
                    m.mPlayer.setDataSource(url);
                    m.mState = State.SOURCE_SET;
                    m.mPlayer.prepareAsync();
                    mLatestUrl = url;
                } catch (IOException e) {
                    m.mState = State.SOURCE_ERR;
                } catch (IllegalStateException e) {
                    m.mState = State.SOURCE_ERR;
                }
            }
        }
    }

    /**
     * The constructor starts preparation itself, so the wrapper only needs to be added to the pool
     * here.
     */
    private void playWithNewPlayer(String url, final String jsEvent, int offMs,
                                   boolean needDetails, boolean loop) {

        EkwMediaPlayer m = new EkwMediaPlayer(url, jsEvent, offMs, needDetails, loop, this);
        synchronized (EkwMediaPlayerPool.class) {
            mPlayers.add(m);
        }
    }

    public void resume() {
        synchronized (EkwMediaPlayerPool.class) {
            for (EkwMediaPlayer m : mPlayers) {
                // Sets PLAYING on every wrapper whatever its state, but calls start only on paused
                // ones. It re-posts the progress runnable and sets mCallbackActivate.
                if (m.mState == State.PAUSED && m.mPlayer != null) {
                    m.mPlayer.start();
                }
                m.mState = State.PLAYING;
                // Unlike doStart, this schedules progress regardless of mNeedDetails.
                if (!m.mCallbackActivate && mHandler != null && mHandler.get() != null) {
                    mHandler.get().postDelayed(m.mCallbackRunnable, PROGRESS_INTERVAL);
                    m.mCallbackActivate = true;
                }
            }
        }
    }

    /**
     * Reports the state of the first matching wrapper only. With no match it returns false.
     */
    public boolean isPlaying(String url) {
        boolean value;
        synchronized (EkwMediaPlayerPool.class) {
            for (EkwMediaPlayer it : mPlayers) {
                if (urlEqual(url, it.mUrl)) {
                    value = it.mPlayer.isPlaying();
                    return value;
                }
            }
        }
        return false;
    }

    /**
     * Pauses every wrapper that is not idle, failed or ended.
     */
    public void pause() {
        this.handlePauseOthers();
    }

    /**
     * Stops and releases every player and drops the pool. With mCxt cleared, later network checks
     * are skipped.
     */
    public void release() {
        synchronized (EkwMediaPlayerPool.class) {
            for (EkwMediaPlayer m : mPlayers) {
                if (m.mState == State.PLAYING && m.mPlayer != null) {
                    m.mPlayer.stop();
                }
                if (m.mPlayer != null) {
                    m.mPlayer.release();
                }
                if (m.mCallbackActivate && mHandler != null && mHandler.get() != null) {
                    mHandler.get().removeCallbacks(m.mCallbackRunnable);
                    m.mCallbackActivate = false;
                }
            }
            mCxt = null;
            mPlayers.clear();
        }


    }

    /**
     * Answers from an already loaded wrapper when one matches. Otherwise it prepares a throwaway
     * MediaPlayer just to read its duration.
     */
    public void getDurationAsync(final EkwPlayStatusData.EkwPlayStatusReq req, final OnPrepareCallback callback) {
        String url = checkAudioUrl(req.src);
        synchronized (EkwMediaPlayerPool.class) {
            for (EkwMediaPlayer m : mPlayers) {
                if (urlEqual(req.src, m.mUrl) && m.mLoadedUrl != null) {
                    if (callback != null) {
                        callback.onPrepareSucc(req, m.mPlayer.getDuration());
                    }
                    return;
                }
            }
        }

        // The temporary player is released inside its own prepared callback once the duration has
        // been read.
        final MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(url);
            mp.prepareAsync();
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    int duration = player.getDuration();
                    player.release();
                    if (callback != null) {
                        callback.onPrepareSucc(req, duration);
                    }
                }
            });
        } catch (IOException e) {
            if (callback != null) {
                callback.onPrepareSucc(req, 0);
            }
        }
    }

    /**
     * Logs at error level under the fixed tag "ttt", not TAG.
     */
    private void printf(String text) {
        if (LOG_ENABLE) {
            Log.e("ttt", text);
        }
    }

    /**
     * Format strings for error events. The first takes one code, such as 10000, 10001 or 10002,
     * and the other two each take a pair of numbers.
     */
    private String ERR_MSG_ONE = "音频播放失败，请稍后重试(%d)";
    private String ERR_MSG_TWO = "音频播放失败，请稍后重试(%d_%d)";
    private String ERR_MSG_NET = "网络异常，请检查网络设置后重试(%d_%d)";


    /**
     * Inner class, so its callbacks use the pool's web view, handler, context and mLatestUrl
     * directly.
     */
    public class EkwMediaPlayer {
        public MediaPlayer mPlayer;
        public String mUrl;
        public String mJsEvent;
        public int mOffsetMs;
        /**
         * Volatile because platform callbacks and pool methods both read and write it. Ordinal
         * comparisons in doPause and onCompletion depend on the order of State.
         */
        public volatile State mState;
        public boolean mNeedDetails;
        public boolean mLoop;
        /**
         * True while mCallbackRunnable is posted on the handler. Every remove or post updates it,
         * which keeps the progress loop from being doubled or leaked.
         */
        public boolean mCallbackActivate;
        /**
         * Set to mUrl in onPrepared and cleared on reset. A non-null value means getDuration and
         * seekTo are meaningful.
         */
        public String mLoadedUrl;
        public Runnable mCallbackRunnable;

        private EkwMediaPlayerPool mContainer;

        /**
         * After a seek finishes, playback starts by the same path as a fresh prepare.
         */
        public MediaPlayer.OnSeekCompleteListener mCompleteCb = new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                mState = State.SEEK_END;
                doStart(EkwMediaPlayer.this);
            }
        };

        /**
         * Preparation starts immediately, and the wrapper is usable only after onPrepared sets
         * mLoadedUrl.
         */
        public EkwMediaPlayer(String url, String jsEvent, int offMs, boolean needDetails,
                              boolean loop, EkwMediaPlayerPool container) {
            mPlayer = new MediaPlayer();
            mUrl = url;
            mJsEvent = jsEvent;
            mOffsetMs = offMs;
            mState = State.IDLE;
            mNeedDetails = needDetails;
            mLoop = loop;
            mPlayer.setLooping(loop);
            mCallbackActivate = false;
            mContainer = container;
            mLoadedUrl = null;
            // Reposts itself every PROGRESS_INTERVAL ms until some path removes it from the
            // handler.
            mCallbackRunnable = new Runnable() {
                @Override
                public void run() {
                    doProgress(EkwMediaPlayer.this);
                    if (mHandler != null && mHandler.get() != null) {
                        mHandler.get().postDelayed(this, PROGRESS_INTERVAL);
                    }
                }
            };

            // A failed setDataSource marks the wrapper SOURCE_ERR and reports error code 10001
            // straight away.
            try {
                mPlayer.setDataSource(mUrl);
                mState = State.SOURCE_SET;

                mPlayer.prepareAsync();
                mLatestUrl = mUrl;
            } catch (IOException e) {
                printf("IOException:--->>" + e.getLocalizedMessage());
                mState = State.SOURCE_ERR;
                doError(this, String.format(ERR_MSG_ONE, 10001));
            }

            // Chooses the network message when the device is offline or the context is gone,
            // otherwise a message carrying what and extra. The progress loop is stopped in both
            // cases.
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    printf("OnError:--->> what=" + what + " extra=" + extra);
                    if(mCxt != null && NetworkUtils.isConnected(mCxt)){
                        doError(EkwMediaPlayer.this, String.format(ERR_MSG_TWO, what, extra));
                    }else{
                        doError(EkwMediaPlayer.this, String.format(ERR_MSG_NET, what, extra));
                    }

                    if (mCallbackActivate && mHandler != null && mHandler.get() != null) {
                        mHandler.get().removeCallbacks(mCallbackRunnable);
                        mCallbackActivate = false;
                    }

                    // https加载失败时改用http重试
                    if (what == -1003 && mUrl != null && mUrl.contains("https")) {
                        // When what is -1003 and the url contains "https", the source is swapped
                        // to "http" and prepared again. Returning false makes the platform also
                        // call the completion listener, and SOURCE_SET is below SEEK_END, so that
                        // call does not end the wrapper.
                        try {
                            mUrl = mUrl.replace("https", "http");
                            mp.reset();
                            mLoadedUrl = null;
                            mp.setDataSource(mUrl);
                            mState = State.SOURCE_SET;
                            mp.prepareAsync();
                            mLatestUrl = mUrl;
                        } catch (IOException e) {
                            mState = State.SOURCE_ERR;
                            doError(EkwMediaPlayer.this, String.format(ERR_MSG_ONE, 10002));
                        } catch (IllegalStateException e) {
                            // pass
                        }
                        return false;
                    } else {
                        // If reset succeeds, the wrapper drops back to IDLE and the pool forgets
                        // its last url, so the next play call reloads the source.
                        try {
                            if (mState != State.IDLE) {
                                mp.reset();
                                mState = State.IDLE;
                                mLatestUrl = null;
                                mLoadedUrl = null;
                            }
                        } catch (IllegalStateException e) {
                            // pass
                        }
                    }
                    // For this extra code, every wrapper with the same url is replaced by a
                    // freshly preparing one.
                    if (extra == -1011) {
                        mContainer.releasePlayers(EkwMediaPlayer.this);
                        mLoadedUrl = null;
                    }
                    return false;
                }
            });
            // If the wrapper was paused while preparing, it stays paused with the source loaded. A
            // later play with a negative offset can then start it through doStart.
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    printf("onPrepared " + mUrl + ", mState=" + mState);
                    mLoadedUrl = mUrl;
                    if (mState == State.PAUSED) {
                        return;
                    }
                    mState = State.PREPARED;
                    int duration = mPlayer.getDuration();
                    // An offset beyond the clip is dropped. For example, offset 90000 with
                    // duration 60000 becomes 0, and playback starts at the beginning.
                    if (duration < 0 || mOffsetMs > duration) {
                        mOffsetMs = 0;
                    }
                    if (mOffsetMs > 0) {
                        mPlayer.seekTo(mOffsetMs);
                        if (mState != State.PAUSED) {
                            mState = State.SEEKING;
                        }
                        mPlayer.setOnSeekCompleteListener(mCompleteCb);
                    } else {
                        if (mState != State.PAUSED) {
                            mState = State.SEEK_END;
                            doStart(EkwMediaPlayer.this);
                        }
                    }
                }
            });
            // Ends and removes the wrapper only when it is not looping and has got at least as far
            // as SEEK_END in the enum order. An error that left it IDLE or SOURCE_SET is ignored
            // here.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (!mLoop && (mState.ordinal() >= State.SEEK_END.ordinal())) {
                        doEnd(EkwMediaPlayer.this);
                        removeEkwMediaPlayer(EkwMediaPlayer.this);
                    }
                }
            });
        }

    }

    /**
     * Runs outside the class lock, right after doEnd. The wrapper's player is released and it
     * leaves the pool for good.
     */
    private void removeEkwMediaPlayer(EkwMediaPlayer player) {
        if (player.mPlayer != null) {
            player.mPlayer.release();
        }
        mPlayers.remove(player);
    }

    /**
     * The list is walked backwards so remove(i) does not skip entries. Matching ignores case, and
     * afterwards exactly one new wrapper with the failed wrapper's settings is added.
     */
    private void releasePlayers(EkwMediaPlayer player) {
        if (player == null || player.mUrl == null) {
            return;
        }
        synchronized (EkwMediaPlayerPool.class) {
            for (int i = mPlayers.size() - 1; i >= 0; i--) {
                EkwMediaPlayer target = mPlayers.get(i);
                if (target == null) {
                    continue;
                }
                if (player.mUrl.equalsIgnoreCase(target.mUrl)) {
                    if (target.mPlayer != null) {
                        target.mPlayer.release();
                        target.mPlayer = null;
                    }
                    mPlayers.remove(i);
                }
            }

            EkwMediaPlayer target = new EkwMediaPlayer(player.mUrl, player.mJsEvent, player.mOffsetMs,
                    player.mNeedDetails, player.mLoop, this);
            mPlayers.add(target);
        }

    }

    /**
     * Declaration order matters, because doPause and onCompletion compare ordinals against
     * PLAY_END and SEEK_END.
     */
    public enum State {
        IDLE,
        SOURCE_SET,
        PREPARING,
        PREPARED,
        SEEKING,
        SEEK_END,
        PLAYING,
        PAUSED,
        PLAY_END,
        SOURCE_ERR,
    }

    /**
     * Receives the duration in milliseconds, or 0 when the source could not be set.
     */
    public interface OnPrepareCallback {
        void onPrepareSucc(EkwPlayStatusData.EkwPlayStatusReq req, int duration);
    }
}
