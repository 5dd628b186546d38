/*
 * Plays audio from a local path or a URL on one background thread, and caches FLV downloads. For a
 * URL, play(url) first looks up the persisted FlvCacheData. On a miss it reads the stream and
 * feeds FLV bytes to FlvDecoder, which writes audio into piece files and one whole file. Pieces go
 * to InnerLoopPlayer as they close, and the whole file is recorded in the cache when the download
 * completes. Non-FLV input is played by MediaPlayer straight from the URL.
 */
package com.syvinix.audiocompose;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AudioPlayer {

  private Context mAppCtx;
  private ExecutorService mPlayThread;
  private Future mLongRunningTaskFuture;
  /**
   * Set by stop() on the caller's thread and read by the download loop on the executor thread,
   * hence volatile.
   */
  private volatile boolean mInterrupted;

  private InnerLoopPlayer mPlayer;
  private String mUrl;
  private static final int BUFF_SIZE = 16384;
  private FlvDecoder mDecode;
  /**
   * True from API 16, where MediaPlayer.setNextMediaPlayer exists. Older platforms wait for the
   * whole file instead of playing pieces.
   */
  private boolean mIsSupportNextPlayer;
  private boolean mIsFlv;
  private boolean mHasAudio;
  private FlvCacheData mCache;

  public AudioPlayer(Context ctx) {
    mAppCtx = ctx.getApplicationContext();
    mPlayThread = Executors.newSingleThreadExecutor();
    mInterrupted = false;
    mPlayer = new InnerLoopPlayer();
    mIsSupportNextPlayer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
  }

  private FlvDecoder.FlvDecoderCallBack mCb = new FlvDecoder.FlvDecoderCallBack() {
    @Override public void onPieceFileReady(String name) {
      if (mIsSupportNextPlayer) {
        mPlayer.handlePieceFiles(name);
      }
    }

    @Override public void onWholeFileReady(String name) {
      // Maps the URL to the finished whole file and persists the map, so a later play(url) skips
      // the download.
      mCache.addFiles(mUrl, name);
      BinaryFile.saveObject(mAppCtx, mCache);
      if (mIsSupportNextPlayer) {
        mPlayer.downloadFinished();
      } else {
        // Without chained players no pieces were queued, so playback starts here from the start of
        // the whole file.
        mPlayer.playSource(name, 0);
      }
    }
  };

  private void downloadAudioIncrement(String urlStr) throws IOException {
    URL url = new URL(urlStr);
    URLConnection conn = url.openConnection();
    conn.connect();
    InputStream is = conn.getInputStream();
    int index = urlStr.lastIndexOf("/");
    int endIndex = urlStr.lastIndexOf(".");
    endIndex = (endIndex <= index) ? urlStr.length() : endIndex;
    byte[] buff = new byte[BUFF_SIZE];
    int count = 0;
    int length;
    mDecode = new FlvDecoder(mAppCtx, mCb);
    mDecode.prepare(urlStr.substring(index + 1, endIndex));
    mInterrupted = false;
    while ((length = is.read(buff)) > 0 && mHasAudio) {
      testMediaBuffer(buff, length, count);
      if (mIsFlv) {
        count++;
      } else {
        // Not FLV: the decoder drops its output, and play(url) falls back to streaming the URL.
        mDecode.finish(false);
        break;
      }
      if (!validateNotInterrupted()) {
        break;
      }
    }
    // Callbacks fire only for an FLV stream read to its end without stop(); otherwise the files
    // are just closed.
    mDecode.finish(mIsFlv && validateNotInterrupted());
    is.close();
  }

  /**
   * Returns the offset where the first tag starts, read big-endian from header bytes 5 to 8. Bit
   * 0x04 of byte 4 is the FLV audio flag. Non-FLV input returns 0 and is assumed to have audio.
   */
  private int parseHeader(byte[] buff) {
    int startPos = 0;
    if (buff[0] == 'F' && buff[1] == 'L' && buff[2] == 'V') {
      mIsFlv = true;
      byte ver = buff[3];
      mHasAudio = (buff[4] & 0x04) > 0 ? true : false;
      startPos = FlvDecoder.byte2int(buff, 5, 4);
    } else {
      mIsFlv = false;
      mHasAudio = true;
    }
    return startPos;
  }

  private void testMediaBuffer(byte[] data, int len, int count) throws IOException {
    int startPos = 0;
    if (count == 0) {
      startPos = parseHeader(data);
      if (!mHasAudio) {
        return;
      }
      if (mIsFlv) {
        mDecode.handleBytes(data, len, startPos);
      }
    } else if (mIsFlv) {
      mDecode.handleBytes(data, len, 0);
    }
  }

  private boolean validateNotInterrupted() {
    return !mInterrupted;
  }

  /**
   * A path that is not an existing file is treated as a URL. A cached whole file is played at pos;
   * otherwise play(path) takes over, and playback starts at 0.
   */
  public void play(final String path, final int pos) {
    mLongRunningTaskFuture = mPlayThread.submit(new Runnable() {
      @Override public void run() {
        if (new File(path).exists()) {
          mPlayer.playSource(path, pos);
        } else {
          if (mCache == null) {
            mCache = BinaryFile.readObject(mAppCtx, FlvCacheData.class);
          }
          if (mCache != null) {
            String cachePath = mCache.findUrl(path);
            if (cachePath != null && new File(cachePath).exists()) {
              mPlayer.playSource(cachePath, pos);
              return;
            }
          }
          play(path);
        }
      }
    });
  }

  public void setPlayCallback(AudioPlayerCallback callback) {
    mPlayer.setCallBack(callback);
  }

  /**
   * Sets the flag that the download loop polls after each chunk, closes the decoder files without
   * callbacks, releases the player (which deletes its pieces) and interrupts the running task.
   */
  public void stop() {
    mInterrupted = true;
    if (mDecode != null) {
      mDecode.finish(false);
    }
    if (mPlayer != null) {
      mPlayer.release();
    }
    if (mLongRunningTaskFuture != null) {
      mLongRunningTaskFuture.cancel(true);
    }
  }

  public void play(final String url) {
    stop();
    mPlayer.reset();
    mLongRunningTaskFuture = mPlayThread.submit(new Runnable() {
      @Override public void run() {
        if (mCache == null) {
          mCache = BinaryFile.readObject(mAppCtx, FlvCacheData.class);
        }
        if (mCache == null) {
          mCache = new FlvCacheData();
        }
        String path = mCache.findUrl(url);
        if (path != null) {
          if (new File(path).exists()) {
            mPlayer.playSource(path, 0);
            return;
          } else {
            // A cached path whose file is gone is dropped, but only in memory until the next
            // saveObject.
            mCache.removeUrl(url);
          }
        }
        try {
          // Reset before each download: if connecting fails, mIsFlv stays false and the URL is
          // streamed directly below.
          mIsFlv = false;
          mHasAudio = true;
          mUrl = url;
          downloadAudioIncrement(url);
        } catch (IOException ignored) {
        }
        if (!mIsFlv) {
          mPlayer.playSource(url, 0);
        }
      }
    });
  }
}
