/*
 * Uploads the app's crash log file in pieces of at most 5 MB. Each piece is zipped into a
 * temporary file, Base64-encoded and POSTed with a sequence number. The public uploadLog runs the
 * checks, reads the pieces and calls the private uploadLog for each one. Failed pieces are
 * collected in two parallel lists (payload and sequence number), retried once, and the listener
 * then receives one status code. Every piece of one run shares a seconds timestamp and an MD5 task
 * id. After a full success the crash file is emptied and the MD5 is passed to the listener.
 */
package com.xs.utils;

import android.content.Context;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;

import com.xs.impl.UploadLogListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UploadLogUtil {
    private final String TAG = "UploadLogUtil";

    /**
     * Status codes passed as the first argument to the listener's uploadLogCallback.
     */
    private final int UPLOAD_SUCCESS = 0;
    private final int IS_UPLOADING = 1;
    private final int NO_FILE = 2;
    private final int FILE_NO_DATA = 3;
    private final int UPLOAD_FAILED = 4;
    private final int NO_NETWORK = 5;

    /**
     * Created lazily by getInstance and shared for the life of the process.
     */
    private static UploadLogUtil instance;

    //正在上传
    private boolean isUploading = false;

    private UploadLogUtil() {
    }

    /**
     * Truncates the file to zero bytes through its channel, so the file stays in place but empty.
     * A later uploadLog call therefore stops with FILE_NO_DATA instead of NO_FILE.
     */
    private void clearTxt(File file) {
        if (file != null && file.exists()) {
            RandomAccessFile fileObject;
            try {
                fileObject = new RandomAccessFile(file, "rw");
                FileChannel fileChannelObject = fileObject.getChannel();
                fileChannelObject.truncate(0);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sizes one buffer to the whole file, reads it and encodes it with NO_WRAP so the payload has
     * no line breaks. Returns an empty string if any exception occurs.
     */
    private String getBase64Str(File file) {
        String resultStr = "";
        Log.e(TAG, "get base64 for zip");
        try {
            FileInputStream fis = new FileInputStream(file);
            byte[] b = new byte[(int) file.length()];
            fis.read(b);
            fis.close();
            resultStr = Base64.encodeToString(b, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultStr;
    }

    public static UploadLogUtil getInstance() {
        // Locks on the class so that two threads calling at once cannot each create an instance.
        synchronized (UploadLogUtil.class) {
            if (instance == null) {
                instance = new UploadLogUtil();
            }
        }
        return instance;
    }

    //上传日志
    public void uploadLog(Context context, String applicationId, String userId, UploadLogListener listener) {
        if (!NetWorkUtil.getInstance().isConnected(context)) {
            listener.uploadLogCallback(NO_NETWORK, "Please check the network status");
            Log.e(TAG, "no network");
            return;
        }

        File file = new File(context.getExternalFilesDir(null) + "/crash.txt");
        if (!file.exists()) {
            listener.uploadLogCallback(NO_FILE, "The file is not exists");
            Log.e(TAG, "The file is not exists");
            return;
        }
        // An existing but empty file, for example after clearTxt, ends here.
        if (1 > file.length()) {
            listener.uploadLogCallback(FILE_NO_DATA, "The file'length is zero");
            Log.e(TAG, "The file'length is zero");
            return;
        }
        // The flag is set only after the read stream opens and is reset in finally, so early
        // returns never leave it set.
        if (isUploading) {
            listener.uploadLogCallback(IS_UPLOADING, "The file is being uploaded");
            Log.e(TAG, "The file is being uploaded");
            return;
        }
        // Sequence numbers start at 1 and go up by one per piece; retries reuse the original
        // number.
        int indexFor = 1;

        //上传失败的zip文件（Base64）
        List<String> lastFailFile = new ArrayList<>();
        //上传失败的序号
        List<Integer> lastFailIndex = new ArrayList<>();

        //获取时间戳
        String timestamp = String.valueOf(new Date().getTime() / 1000);

        //获取Md5校验
        String md5 = MD5Utils.getStrMD5(timestamp + applicationId + userId);
        String tempFileName = context.getExternalFilesDir(null) + "/SDK_temp_file.zip";
        File zipFile = new File(tempFileName);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // Each read fills at most 5 MB. A 12 MB file typically gives pieces of 5, 5 and 2 MB
            // with sequence numbers 1, 2 and 3.
            byte[] b = new byte[1024 * 1024 * 5];
            isUploading = true;
            int length;
            while ((length = fis.read(b)) != -1) {
                //读取文件，每次最多5M，压缩，转码，上传
                FileOutputStream fos = new FileOutputStream(zipFile, false);
                ZipOutputStream zipOutputStream = new ZipOutputStream(fos);
                zipOutputStream.putNextEntry(new ZipEntry(file.getName()));
                Log.e(TAG, "index: " + indexFor);
                Log.e(TAG, "compress file start");
                zipOutputStream.write(b, 0, length);
                Log.e(TAG, "compress file end");

                zipOutputStream.flush();
                // The zip must be closed before it is read back, or the archive written to disk is
                // incomplete.
                zipOutputStream.close();
                fos.flush();
                fos.close();

                //压缩zip文件,转码上传
                String resultStr = getBase64Str(zipFile);
                // upload=true makes a failure add this payload and its sequence number to the
                // retry lists.
                uploadLog(resultStr, applicationId, userId, timestamp, indexFor, md5, true, lastFailFile, lastFailIndex);
                indexFor++;
            }
            //重传
            int size = lastFailFile.size();
            int sizeIndex = lastFailIndex.size();
            // Both lists are empty only when every piece succeeded on the first try.
            if (size == 0 && sizeIndex == 0) {
                clearTxt(file);
                listener.uploadLogCallback(UPLOAD_SUCCESS, md5);
            } else if (size == sizeIndex) {
                // The retry loop works on copies because each successful retry removes its entry
                // from the original lists.
                List<String> lastFailFileReUpload = new ArrayList<>();
                List<Integer> lastFailIndexReUpload = new ArrayList<>();
                lastFailFileReUpload.addAll(lastFailFile);
                lastFailIndexReUpload.addAll(lastFailIndex);
                for (int i = 0; i < lastFailFileReUpload.size(); i++) {
                    // upload=false removes the entry on success and leaves it in place on failure,
                    // so whatever remains is the final set of failures.
                    uploadLog(lastFailFileReUpload.get(i), applicationId, userId, timestamp, lastFailIndexReUpload.get(i), md5, false, lastFailFile, lastFailIndex);
                }
                if (0 != lastFailFile.size() && 0 != lastFailIndex.size()) {
                    listener.uploadLogCallback(UPLOAD_FAILED, "Log upload fail");
                } else {
                    clearTxt(file);
                    listener.uploadLogCallback(UPLOAD_SUCCESS, md5);
                }
            } else {
                listener.uploadLogCallback(UPLOAD_FAILED, "Log upload fail");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Deletes the temporary zip and clears the busy flag whether the run succeeded or
            // threw.
            try {
                fis.close();
                zipFile.delete();
                isUploading = false;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one Base64 zip payload as the POST body. The query string carries the application id,
     * user id, timestamp, sequence number and the MD5 as task_id. The upload flag chooses between
     * a first attempt, which records failures, and a retry, which clears entries on success.
     */
    private void uploadLog(String resultStr, String applicationId, String userId, String timestamp, int index, String md5, boolean upload, List<String> lastFailFile, List<Integer> lastFailIndex) {
        Log.e(TAG, "upload log start");
        try {
            String strUrl = String.format("https://log.client.example/bus?eid=49&est=49&applicationId=%1s&uid=%2s&t=%3s&device_type=android&seq=" + index + "&task_id=%4s", applicationId, userId, timestamp, md5);
            URL url = new URL(strUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            // Allows 2 s to connect and 5 s to read the response.
            urlConnection.setConnectTimeout(2 * 1000);
            urlConnection.setReadTimeout(5 * 1000);

            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("ser-Agent", "Fiddler");

            StrictMode.ThreadPolicy policy;  //允许在当前线程访问网络
            policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
            out.print(resultStr);
            out.flush();
            out.close();

            int resultCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == resultCode && url.toString().equals(urlConnection.getURL().toString())) {
                //UrlConnection调用时，如果返回码是301，3xx等转向动作，UrlConnection会自动重定向，
                // 所以在返回200的情况下还需要通过urlConnection.getURL()方法判断，
                // 当前的url链接是否和初始请求一致
                Log.e(TAG, "upload success");
                // A successful retry removes its payload and sequence number, the number through
                // Integer.valueOf so that the object is removed and not the position.
                if(!upload){
                    lastFailFile.remove(resultStr);
                    lastFailIndex.remove(Integer.valueOf(index));
                }
            } else {
                // A failed retry returns without adding, so the entry stays in the lists exactly
                // once.
                if (!upload){
                    Log.e(TAG, "upload retransmission failure");
                    return;
                }
                Log.e(TAG, "upload failed");
                lastFailFile.add(resultStr);
                lastFailIndex.add(index);
            }
        } catch (Exception e) {
            Log.e(TAG, "happen  exception ");
            e.printStackTrace();
            if (!upload){
                Log.e(TAG, "upload retransmission failure by exception");
                return;
            }
            Log.e(TAG, "upload failed by exception");
            lastFailFile.add(resultStr);
            lastFailIndex.add(index);
        }
    }
}
