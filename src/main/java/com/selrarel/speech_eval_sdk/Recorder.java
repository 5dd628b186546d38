/*
 * Captures 16 kHz mono 16-bit PCM from the default microphone and streams it to a Listener on a
 * new background thread. The constructor sets initSuccess only if the device accepted the
 * configuration; start() then runs a thread that calls onStart, passes each read buffer to getData
 * and calls onStop when reading ends. stop() halts recording, and release() frees and nulls the
 * recorder.
 */
package com.selrarel.speech_eval_sdk;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class Recorder {
  private Context context;

  private int bufferSize;
  private AudioRecord recorder;
  private boolean initSuccess;

  public Recorder(Context context) {
    this.context = context;

    // 1920 bytes per read: at 32 bytes per millisecond that is 60 ms of audio; the AudioRecord
    // buffer is twice this, 3840 bytes.
    this.bufferSize = 30 * 16 * 2 * 2;
    int minBufferSize = bufferSize * 2;
    // 16000 单声道 16bit
    recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
    // On failure the recorder is released and a toast is shown; initSuccess stays false, so
    // start() refuses to run.
    if (recorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
      recorder.release();
      String msg = "麦克风初始化失败，请确保权拥有正确且麦克风未在使用中...";
      toast(context, msg);
      System.out.println(msg);
      return;
    }
    initSuccess = true;
  }

  /**
   * Posts to the main looper so the toast is shown on the UI thread whatever thread calls this.
   */
  private void toast(Context context, String msg) {
    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
  }

  public synchronized void release() {
    if (recorder == null)
      return;

    if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
      if (recorder.getState() != AudioRecord.STATE_INITIALIZED)
        return;

      recorder.stop();
    }

    recorder.release();
    recorder = null;
  }

  public void start(Listener listener) {
    if (!initSuccess) {
      toast(context, "麦克风初始化失败");
      System.out.println("麦克风初始化失败");
      return;
    }

    new Thread(() -> {
      AudioRecord record;
      // Holding the lock across the null check and startRecording means release() cannot free the
      // recorder in between.
      synchronized (Recorder.this) {
        record = recorder;
        if (record == null)
          return;
        record.startRecording();
      }

      listener.onStart();
      boolean hasRead;
      do {
        byte[] buffer = new byte[bufferSize];
        int bytesRead = record.read(buffer, 0, buffer.length);

        // Each buffer is handed over whole at bufferSize bytes before bytesRead is checked; the
        // loop ends once a read returns zero or less.
        listener.getData(buffer);

        hasRead = bytesRead > 0;
      } while (hasRead);

      listener.onStop();
    }).start();
  }

  public void stop() {
    if (recorder == null)
      return;

    if (recorder.getState() != AudioRecord.STATE_INITIALIZED)
      return;

    recorder.stop();
  }


  public interface Listener {
    void onStart();

    void onStop();

    void getData(byte[] buffer);
  }
}
