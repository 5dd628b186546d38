/*
 * Pulls audio tag payloads out of an FLV byte stream that arrives in chunks of any size. Each
 * payload is written to one whole file and to a series of piece files in an external-storage cache
 * directory. prepare() must come first to open the whole file; handleBytes() then runs a two-state
 * parser that carries partial tag headers across calls, and finish() closes everything. A piece is
 * closed and reported once at least MIN_FILE_SIZE audio bytes are written and a tag ends, so each
 * piece holds whole tags.
 */
package com.syvinix.audiocompose;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FlvDecoder {

  private static final int STEP_TAG_HEADER = 0;
  private static final int STEP_TAG_BODY = 1;
  /**
   * Four bytes of previous-tag size, the 11-byte FLV tag header, and the first data byte, which
   * for audio tags is the sound format byte.
   */
  private static final int HEADER_SIZE = 16;
  private static final int AUDIO_TYPE = 8;
  /**
   * 1024 << 7 = 131072 bytes, the smallest audio size at which a piece is cut.
   */
  private static final int MIN_FILE_SIZE = 1024 << 7;

  private int mStep = STEP_TAG_HEADER;
  private int mCurrentSize = 0;
  private byte[] mTagHeader = new byte[HEADER_SIZE];
  private int mDataType;
  private long mDataSize;
  private int mWriteSize;
  private FileOutputStream mPieceOutStream;
  private FileOutputStream mWholeOutStream;
  private File mWholeFile;
  private File mPieceFile;
  private File mDir;
  private FlvDecoderCallBack mCb;
  private int mIndex;
  private String mWholeFileName;

  public FlvDecoder(Context ctx, FlvDecoderCallBack cb) {
    String appName = ctx.getApplicationContext().getPackageName();
    String pathName =
        Environment.getExternalStorageDirectory() + "/Android/data/" + appName + "/files/audio/cache";
    mDir = new File(pathName);
    mDir.mkdirs();
    mCb = cb;
  }

  /**
   * Unsigned big-endian read. Bytes 0x00 0x01 0x02 with length 3 give 0*65536 + 1*256 + 2 = 258.
   */
  public static int byte2int(byte[] b, int start, int length) {
    int result = 0;
    for (int i = 0; i < length; i++) {
      result += (b[start + i] & 0xff) << 8 * (length - 1 - i);
    }
    return result;
  }

  private void closeFileAndOutStream() {
    try {
      if (mPieceOutStream != null) {
        mPieceOutStream.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    if (mCb != null && mPieceFile != null) {
      mCb.onPieceFileReady(mPieceFile.getAbsolutePath());
    }
    mPieceOutStream = null;
    mPieceFile = null;
  }

  private void createFileAndOutStream() {
    String name = "flv_" + mWholeFileName + "_" + mIndex + ".mp3";
    mPieceFile = new File(mDir, name);
    if (mPieceFile.exists()) {
      mPieceFile.delete();
    }
    try {
      mPieceOutStream = new FileOutputStream(mPieceFile);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
  }

  /**
   * Only when isReady, the callbacks report the open last piece, whatever its size, and then the
   * whole file.
   */
  public void finish(boolean isReady) {
    mStep = STEP_TAG_HEADER;
    try {
      if (mPieceOutStream != null) {
        mPieceOutStream.close();
      }
      if (mWholeOutStream != null) {
        mWholeOutStream.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    mWriteSize = 0;
    if (mCb != null && isReady) {
      if (mPieceFile != null) {
        mCb.onPieceFileReady(mPieceFile.getAbsolutePath());
      }
      mCb.onWholeFileReady(mWholeFile.getAbsolutePath());
    }
  }

  public void handleBytes(byte[] bytes, int size, int startPos) {
    for (int i = startPos; i < size; ) {
      if (mStep == STEP_TAG_HEADER) {
        // mCurrentSize persists across calls, so a tag header split between two chunks is
        // completed by the next one.
        mTagHeader[mCurrentSize++] = bytes[i++];
        if (mCurrentSize >= HEADER_SIZE) {
          mStep = STEP_TAG_BODY;
          mCurrentSize = 0;
          // Byte 4 is the tag type and bytes 5 to 7 are the data size. One is subtracted because
          // the first data byte was already read into mTagHeader.
          mDataType = byte2int(mTagHeader, 4, 1);
          mDataSize = byte2int(mTagHeader, 5, 3);
          mDataSize--;
        }
      } else if (mStep == STEP_TAG_BODY) {
        if (mPieceOutStream == null) {
          createFileAndOutStream();
        }
        long len = size - i;
        // Copies no more than what is left in this chunk or in the tag body.
        len = len > mDataSize ? mDataSize : len;
        len = len > Integer.MAX_VALUE ? Integer.MAX_VALUE : len;
        // Bodies of other tag types are skipped, but they still advance i and mDataSize.
        if (mDataType == AUDIO_TYPE) {
          try {
            mPieceOutStream.write(bytes, i, (int) len);
            mWholeOutStream.write(bytes, i, (int) len);
            mWriteSize += len;
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        mCurrentSize += len;
        i += len;
        mDataSize -= len;
        if (mDataSize <= 0) {
          mStep = STEP_TAG_HEADER;
          mCurrentSize = 0;
          if (mWriteSize >= MIN_FILE_SIZE) {
            mWriteSize = 0;
            // Incremented before closing, so the next piece gets the next number; the first piece
            // of a download is numbered 0.
            mIndex++;
            closeFileAndOutStream();
          }
        }
      }
    }
  }

  public void prepare(String urlStr) {
    mWholeFileName = urlStr;
    mIndex = 0;
    String name = "flv_" + mWholeFileName + ".mp3";
    mWholeFile = new File(mDir, name);
    if (mWholeFile.exists()) {
      mWholeFile.delete();
    }
    try {
      mWholeOutStream = new FileOutputStream(mWholeFile);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
  }

  public interface FlvDecoderCallBack {

    void onPieceFileReady(String name);

    void onWholeFileReady(String name);
  }
}
