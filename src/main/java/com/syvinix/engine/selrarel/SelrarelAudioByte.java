/*
 * Streams the audio body of a file on disk to a SpeechEval session in fixed-size chunks through a
 * Callback, on one background worker thread. start submits a task that rejects missing, empty, or
 * 111-byte files carrying a marker line, then calls eval.start() and reads the whole file into
 * memory. Each chunk is held in saveData and handed out one read late, so only the final, trimmed
 * chunk goes out with finished=true. mRunning, mFuture and saveData are shared between the caller
 * and the worker; one instance is shared through sharedInstance.
 */
package com.syvinix.engine.selrarel;

import com.selrarel.speech_eval_sdk.SpeechEval;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SelrarelAudioByte {

    public static int FREQUENCY = 16000;
    public static int CHANNELS = 1;
    public static int BITS = 16;

    private static int INTERVAL = 100;
    public interface Callback {
        void onStarted();
        void setData(byte[] data, boolean finished);
        void onError(String error);
        void onStopped();
    }

    private volatile boolean mRunning = false;
    private Future<?> mFuture = null;
    private ExecutorService mWorkerThread = Executors.newSingleThreadScheduledExecutor();

    private byte[] saveData;

    public boolean isRunning() {
        return mRunning;
    }

    /**
     * Copies the stream into memory in 1024-byte reads until end of stream, then closes both
     * streams, so the caller must not reuse inStream.
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while( (len=inStream.read(buffer)) != -1 ){
            outSteam.write(buffer, 0, len);
        }
        outSteam.close();
        inStream.close();
        return outSteam.toByteArray();
    }

    /**
     * Checks only the first line, decoded as UTF-8, for a fixed marker text; a null path, an empty
     * file (readLine gives null) or any read error yields false.
     */
    private boolean getContent(File path){
        if(path==null) return false;
        try {
            InputStream instream = new BufferedInputStream(new FileInputStream(path));
            BufferedReader in = new BufferedReader(new InputStreamReader(instream, "UTF-8"));
            String text = in.readLine();
            in.close();
            instream.close();
            if(text.contains("原始音频文件内容异常")){
                return true;
            }else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns at once; all checks and callbacks run later on the worker thread, and errors reach
     * the caller only through callback.onError.
     */
    public void start(final SpeechEval eval, final String localPath, final Callback callback) {

        mFuture = mWorkerThread.submit(new Runnable() {
            @Override
            public void run() {
                stop();
                mRunning = true;
                try {
                    callback.onStarted();
                    File path = new File(localPath);
                    if(!path.exists()){
                        callback.onError("文件不存在");
                        return;
                    }

                    long fileSize = path.length();
                    if(fileSize == 0){
                        callback.onError("文件格式不正确,长度为0");
                        return;
                    }

                    // Only a file of exactly 111 bytes is opened and checked for the marker line.
                    if(fileSize == 111 && getContent(path)){
                        callback.onError("文件格式不正确，为html");
                        return;
                    }

                    eval.start();
                    // 6400 bytes per read, the same size as the saveData array allocated in the
                    // loop.
                    int bytesReadCount = 640 * INTERVAL / 10;
                    byte[] buffer = new byte[bytesReadCount];

                    byte[] byteArray = readStream(new FileInputStream(localPath));

                    InputStream inputStream = new ByteArrayInputStream(byteArray);
                    // skip the 44-byte WAV header
                    inputStream.skip(44);

                    int partSize = -1;
                    int lastSize = 0;
                    // each chunk is delivered one step late so the final one can be flagged as finished
                    while ((partSize = inputStream.read(buffer, 0, bytesReadCount)) > 0) {

                        if(saveData !=null && callback !=null){
                            callback.setData(saveData,false);
                        }

                        if(saveData == null){
                            saveData = new byte[6400];
                        }
                        // Only the first partSize bytes are overwritten, so after a short read
                        // saveData still holds bytes from the previous chunk past partSize.
                        System.arraycopy(buffer,0,saveData,0,partSize);
                        lastSize = partSize;
                    }

                    // Trims the held chunk to the last read's size; with a 10,000-byte body the
                    // reads are 6400 and 3600, so the final chunk is 3600 bytes. A file of 44
                    // bytes or less never enters the loop, leaves saveData null and ends in
                    // onError here.
                    byte[] endData = new byte[lastSize];
                    System.arraycopy(saveData,0,endData,0,lastSize);

                    if(callback !=null){
                        callback.setData(endData,true);

                    }
                    callback.onStopped();

                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e.toString());
                } finally {
                    // Clears the pending chunk so the next run does not send a leftover chunk
                    // before its first read.
                    saveData = null;
                    mRunning = false;
                }

            }
        });

    }

    /**
     * Does nothing unless a task is running; otherwise clears the flag and blocks until the
     * submitted task ends. The streaming loop never reads mRunning, so this waits for the whole
     * file to be delivered.
     */
    public void stop() {
        if(!mRunning){
            return;
        }
        mRunning = false;

        if (mFuture != null) {
            try {
                mFuture.get();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mFuture = null;
            }

        }
    }

    private static SelrarelAudioByte sInstance;

    /**
     * Synchronized lazy creation, so concurrent callers get the same instance; the constructor is
     * private.
     */
    public static synchronized SelrarelAudioByte sharedInstance() {
        if (sInstance == null) {
            sInstance = new SelrarelAudioByte();
        }
        return sInstance;
    }

    private SelrarelAudioByte() {}
}
