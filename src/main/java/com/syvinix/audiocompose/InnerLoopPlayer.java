/*
 * Plays a growing list of audio files back to back by chaining MediaPlayer instances with
 * setNextMediaPlayer, and also plays single sources through playSource. Piece paths arrive through
 * handlePieceFiles and are kept in mFiles under mLock. mIndex points at the next path not yet
 * given to a player. mStep makes onPlayStarted and onPlayCompleted fire once per source, and
 * mReleasing blocks new pieces between release() and reset().
 */
package com.syvinix.audiocompose;

import android.media.MediaPlayer;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class InnerLoopPlayer {

  private static final int STEP_PREPARE = 0;
  private static final int STEP_PROGRESS = 2;
  private static final int STEP_FINISH = 3;
  private ArrayList<String> mFiles;
  private int mIndex;
  private volatile boolean mReleasing;
  private Lock mLock;
  private MediaPlayer mCurrentPlayer;
  private MediaPlayer mNextPlayer;
  private volatile boolean mDownloadFinished;
  private int mStep;
  private AudioPlayerCallback mCb;

  public InnerLoopPlayer() {
    mLock = new ReentrantLock();
    mFiles = new ArrayList<>();
    mIndex = 0;
    mReleasing = false;
    mDownloadFinished = false;
    mStep = STEP_PREPARE;
  }

  private void addFile(String name) {
    mLock.lock();
    mFiles.add(name);
    mLock.unlock();
  }

  private void createNextMediaPlayer() {
    // Past the end of the list, getFile() returns null, so nothing is chained and mNextPlayer
    // stays null.
    if (mIndex >= mFiles.size()) {
      mNextPlayer = null;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      try {
        String path = getFile();
        if (path != null && new File(path).exists()) {
          mNextPlayer = new MediaPlayer();
          mNextPlayer.setDataSource(path);
          mNextPlayer.prepare();
          // The platform starts the chained player as soon as the current one completes; the
          // listener then promotes it to current.
          mCurrentPlayer.setNextMediaPlayer(mNextPlayer);
          mCurrentPlayer.setOnCompletionListener(onCompletionListener);
          increaseIndex();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  private String getFile() {
    String ret = null;
    mLock.lock();
    if (mIndex < mFiles.size()) {
      ret = mFiles.get(mIndex);
    }
    mLock.unlock();
    return ret;
  }

  private void increaseIndex() {
    mLock.lock();
    mIndex++;
    mLock.unlock();
  }

  /**
   * If no next player was ready, mCurrentPlayer becomes null. The next handlePieceFiles then
   * starts a fresh player at mIndex, and playback resumes there.
   */
  private MediaPlayer.OnCompletionListener onCompletionListener =
      new MediaPlayer.OnCompletionListener() {
        @Override public void onCompletion(MediaPlayer mp) {
          mp.release();
          mCurrentPlayer = mNextPlayer;
          mNextPlayer = null;
          if (mCurrentPlayer != null) {
            mCurrentPlayer.setOnCompletionListener(onCompletionListener);
            createNextMediaPlayer();
          } else if (mDownloadFinished && mStep == STEP_PROGRESS && mCb != null) {
            mCb.onPlayCompleted();
            mStep = STEP_FINISH;
          }
        }
      };

  public void downloadFinished() {
    mDownloadFinished = true;
  }

  public void handlePieceFiles(String name) {
    if (mReleasing) {
      return;
    }
    // A finished flag left from an earlier download or playSource is cleared, so completion waits
    // for this download.
    if (mDownloadFinished) {
      mStep = STEP_PREPARE;
      mDownloadFinished = false;
    }
    addFile(name);
    // The first piece is prepared synchronously and started right away. Later pieces are prepared
    // before they are chained.
    if (mCurrentPlayer == null) {
      String path = getFile();
      if (path != null && new File(path).exists()) {
        try {
          mCurrentPlayer = new MediaPlayer();
          mCurrentPlayer.setDataSource(path);
          mCurrentPlayer.prepare();
          mCurrentPlayer.start();
          if (mCb != null && mStep == STEP_PREPARE) {
            mCb.onPlayStarted();
            mStep = STEP_PROGRESS;
          }
          increaseIndex();
          mCurrentPlayer.setOnCompletionListener(onCompletionListener);
        } catch (IOException e) {
          e.printStackTrace();
          mCurrentPlayer.release();
          mCurrentPlayer = null;
        }
      }
    } else if (mNextPlayer == null) {
      createNextMediaPlayer();
    }
  }

  public void playSource(String path, int pos) {
    mStep = STEP_PREPARE;
    // Marks the source as complete, so that reaching its end can report onPlayCompleted.
    mDownloadFinished = true;
    if (mCurrentPlayer == null) {
      mCurrentPlayer = new MediaPlayer();
    } else {
      // A reused player is reset to idle so setDataSource can be called again.
      mCurrentPlayer.reset();
    }
    try {
      mCurrentPlayer.setDataSource(path);
      mCurrentPlayer.prepare();
      if (pos > 0) {
        // pos is in milliseconds; 0 or less plays from the start.
        mCurrentPlayer.seekTo(pos);
      }
    } catch (IOException e) {
      e.printStackTrace();
      return;
    }
    // Reached only when setDataSource and prepare succeeded.
    mCurrentPlayer.start();
    if (mCb != null) {
      if (mStep == STEP_PREPARE) {
        mCb.onPlayStarted();
        mStep = STEP_PROGRESS;
      }
      mCurrentPlayer.setOnCompletionListener(onCompletionListener);
    }
  }

  /**
   * This also deletes every piece file on a background thread. mFiles and mIndex are cleared.
   */
  public void release() {
    // While set, handlePieceFiles ignores new pieces until reset().
    mReleasing = true;
    if (mCurrentPlayer != null) {
      mCurrentPlayer.stop();
      mCurrentPlayer.release();
      mCurrentPlayer = null;
    }
    if (mNextPlayer != null) {
      mNextPlayer.stop();
      mNextPlayer.release();
      mNextPlayer = null;
    }
    if (mFiles.size() > 0) {
      mLock.lock();
      // The list is copied under the lock, so the deletion thread works on a snapshot while mFiles
      // can fill up again.
      final ArrayList<String> files = new ArrayList<>(mFiles);
      mFiles.clear();
      mIndex = 0;
      mLock.unlock();
      new Thread(new Runnable() {
        @Override public void run() {
          for (String file : files) {
            new File(file).delete();
          }
        }
      }).start();
    }
  }

  public void reset() {
    mReleasing = false;
  }

  public void setCallBack(AudioPlayerCallback callback) {
    mCb = callback;
  }

  /**
   * Seeks the current player to pos in milliseconds; does nothing when there is no player.
   */
  public void setPosition(int pos) {
    if (mCurrentPlayer != null) {
      mCurrentPlayer.seekTo(pos);
    }
  }
}
