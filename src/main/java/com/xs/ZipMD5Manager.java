/*
 * Extracts an offline resource zip, read from app assets or from a user-given file path, into a
 * target directory, and skips re-extraction when the recorded MD5 values still match.
 * unzipResourceFile hashes the zip stream and loads the stored record from SharedPreferences
 * through ZipMD5Entity. checkMD5IsSame2 then compares the zip hash, the file count and each file's
 * uppercase hash. On a mismatch the directory is removed and re-extracted, and saveResourceMD5
 * records the new hashes. The fields zipMD5 and mOffLineEnum are set at the start of
 * unzipResourceFile and read by the helpers, so those helpers depend on that call order.
 */
package com.xs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.constraint.OffLineSourceEnum;
import com.constraint.ZipMD5Entity;
import com.xs.utils.AiUtil;
import com.xs.utils.LocalLog;
import com.xs.utils.MD5Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class ZipMD5Manager {

    private SharedPreferences mSharedPreferences;
    private static final String TAG = "ZipMD5Manager";
    private String zipMD5;
    private Context mContext;

    /**
     * Compared with AiUtil.megabytesAvailable() in unzipFile; with less than 100 free, extraction
     * is skipped and OnUnzipError is notified.
     */
    public static final long SD_AVAILABLE_SIZE = 100;	// MB
    /**
     * Key of the stored MD5 record string; an absent key yields "", which is handed to
     * ZipMD5Entity.
     */
    public static final String SP_SSOUND_SDK = "ssound_sdk";
    private OffLineSourceEnum mOffLineEnum;

    private static final int BUFFER_SIZE = 8192;

    public ZipMD5Manager(Context context) {

        this.mContext = context;
        // The preferences file name is ZipMD5Manager.class.toString(), i.e. "class
        // com.xs.ZipMD5Manager".
        mSharedPreferences = mContext.getSharedPreferences(ZipMD5Manager.class.toString(), Context.MODE_PRIVATE);
    }

    private static String getMd5ByFileToUpperCase(@NonNull File file) throws FileNotFoundException {
        // Uppercasing keeps the hashes saved by saveResourceMD5 and those compared in
        // checkMD5IsSame2 in the same form.
        return MD5Utils.getFileMD5(file).toUpperCase();
    }

    private static File externalFilesDir(Context context) {
        File externalFilesDir = context.getExternalFilesDir(null);
        // Falls back to the internal files directory when external storage returns null or the
        // directory does not exist.
        return (externalFilesDir == null || !externalFilesDir.exists()) ? context.getFilesDir() : externalFilesDir;
    }

    /**
     * 检查压缩包中的资源文件md5是否改变
     *
     * @param exist0SSoundZipBeenList 外部需要校验的资源列表
     */
    private boolean checkMD5IsSame2(File saveZipF, ZipMD5Entity exist0SSoundZipBeenList) {
        boolean fileFlag;
        LocalLog.d(TAG, "before zip md5: " + exist0SSoundZipBeenList.zipMd5 + "     current zip md5: " + zipMD5);
        // The whole-zip hash is checked first. TextUtils.equals treats two nulls as equal.
        boolean zipFlag = TextUtils.equals(zipMD5, exist0SSoundZipBeenList.zipMd5);
        if (!zipFlag) {
            LocalLog.w(TAG, "Offline resources'MD5 don't equal, checkResourceIsExist : false");
            return false;
        }
        List<String> fileName = ZipMD5Entity.listFiles(saveZipF, mOffLineEnum);

        // The number of files listed for the offline type must equal the recorded count. For
        // example, 5 recorded and 4 listed returns false, which forces re-extraction.
        if (fileName.size() != exist0SSoundZipBeenList.getFileCount(mSharedPreferences.getString(SP_SSOUND_SDK, ""))) {
            LocalLog.w(TAG, "Offline resources'num don't match, checkResourceIsExist : false");
            return false;
        }
        for (int i = 0; i < fileName.size(); i++) {
            File file = new File(fileName.get(i));
            LocalLog.d(TAG, "file'name: " + file.getName());
            fileFlag = file.exists();
            if (!fileFlag) {
                LocalLog.d(TAG, "checkResourceIsExist : false");
                return false;
            }
            try {
                // Any single hash mismatch returns false. If hashing throws FileNotFoundException,
                // that file is skipped and the loop continues.
                if (!exist0SSoundZipBeenList.getFileMd5(mSharedPreferences.getString(SP_SSOUND_SDK, ""), file.getName()).equals(getMd5ByFileToUpperCase(file))) {
                    return false;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        LocalLog.d(TAG, "checkResourceIsExist : true");
        return true;
    }

    @NonNull
    private ZipMD5Entity getResourceEntity() {
        // When nothing is stored, the entity is built from "", and its exists flag picks the
        // first-extraction path in unzipResourceFile.
        return new ZipMD5Entity(mSharedPreferences.getString(SP_SSOUND_SDK, ""));
    }

    /**
     * A null or empty user path reads from assets. If the file is missing, the checks below only
     * log, the FileInputStream constructor throws, and null is returned.
     */
    private InputStream getResourceInputStream(String assetsFileName,String mUserNativeZipPath) {
        InputStream inputStream = null;
        try {
            if(TextUtils.isEmpty(mUserNativeZipPath)){
                inputStream = mContext.getAssets().open(assetsFileName);
            }else{
                File file=new File(mUserNativeZipPath);
                if(!file.exists()){
                    LocalLog.e(TAG,"NativeZipPath is not exists, "+mUserNativeZipPath);
                }
                if(!file.isFile()){
                    LocalLog.e(TAG,"NativeZipPath is not a file, "+mUserNativeZipPath);
                }
                inputStream = new FileInputStream(new File(mUserNativeZipPath));
            }
        } catch (IOException e) {
            LocalLog.e(TAG,e.toString());
            e.printStackTrace();
        }
        return inputStream;
    }

    /**
     * 递归删除文件夹
     */
    private static void removeDirectory(File file) {
        // A non-directory argument is left untouched.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                if (f == null) {
                    return;
                }
                if (f.isDirectory()) {
                    // Subdirectories are emptied first because File.delete fails on a non-empty
                    // directory. Each entry is then renamed with a millisecond suffix and the
                    // renamed file is deleted.
                    removeDirectory(f);
                }
                final File f1 = new File(f.getAbsolutePath() + System.currentTimeMillis());
                f.renameTo(f1);
                f1.delete();

            }
            File renamed = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(renamed);
            renamed.delete();
        }
    }

    private void saveResourceMD5(File saveZipF, ZipMD5Entity exist0SSoundZipBeenList) {
        // Every existing listed file is stored with the current zipMD5, so the next
        // checkMD5IsSame2 call can match.
        List<String> fileName = ZipMD5Entity.listFiles(saveZipF, mOffLineEnum);
        File file;
        JSONObject json = new JSONObject();
        for (int i = 0; i < fileName.size(); i++) {
            file = new File(fileName.get(i));
            LocalLog.w(TAG, "file'name : " + file.getName() + "   file.exists: " + file.exists());
            if (file.exists()) {
                try {
                    exist0SSoundZipBeenList.saveFileMd5(json, mSharedPreferences, file.getName(), getMd5ByFileToUpperCase(file), zipMD5);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private DecErrorCallback mDecErrorCallback;

    private OnUnzipError mOnUnzipError;

    public void setOnUzipErrorListener(OnUnzipError mOnUnzipError) {
        this.mOnUnzipError = mOnUnzipError;
    }

    private void setDecErrorCallback(DecErrorCallback decErrorCallback) {
        mDecErrorCallback = decErrorCallback;
    }

    private void decErrorCallback(Exception e) {
        if (mDecErrorCallback != null) {
            mDecErrorCallback.decErrorCallback(e);
        }
    }

    public File unzipResourceFile(String assetsFileName,String mUserNativeZipPath,String saveZipPath, OffLineSourceEnum offLineType, DecErrorCallback decErrorCallback) {
        this.mOffLineEnum = offLineType;
        File saveZipF = new File(saveZipPath);
        ZipMD5Entity resourceEntity = getResourceEntity();
        // Hashing consumes this stream, so extraction below opens a fresh stream from the same
        // source.
        zipMD5 = MD5Utils.getMD5ByInputStream(getResourceInputStream(assetsFileName,mUserNativeZipPath));
        // There are three outcomes: the record matches and nothing is extracted; the record is
        // stale and the directory is wiped and re-extracted; or there is no record and the zip is
        // extracted for the first time.
        if (resourceEntity.exists) {
            if (checkMD5IsSame2(saveZipF, resourceEntity)) {
                LocalLog.w(TAG, "unzipResourceFile: success");
                return saveZipF;
            } else {
                removeDirectory(saveZipF);
                unzipFile(saveZipF, getResourceInputStream(assetsFileName,mUserNativeZipPath), resourceEntity, decErrorCallback);
                LocalLog.w(TAG, "unzipResourceFile: success[2]");
            }
        } else {
            unzipFile(saveZipF, getResourceInputStream(assetsFileName,mUserNativeZipPath), resourceEntity, decErrorCallback);
            LocalLog.w(TAG, "unzipResourceFile: first success");
        }
        return saveZipF;
    }

    private void unzipFile(File saveZipF, InputStream inputStream, ZipMD5Entity exist0SSoundZipBeenList, final DecErrorCallback callback) {
        float sd = AiUtil.megabytesAvailable();
        // 可用空间小于100M不能解压
        if (SD_AVAILABLE_SIZE > sd) {
            if(mOnUnzipError!=null) {
                mOnUnzipError.unZipError();
            }
            return;
        }

        try {
            unzip(inputStream, saveZipF);
            // Hashes are saved only after unzip finishes without an exception, so a failed
            // extraction leaves no new record and the next call checks again.
            saveResourceMD5(saveZipF, exist0SSoundZipBeenList);
        } catch (Exception e) {
            LocalLog.w(TAG, "unzipResourceFile: failed");
            e.printStackTrace();
            if (callback != null) {
                callback.decErrorCallback(e);
            }
        }
    }

    private static void unzip(InputStream is, File saveF) throws IOException {

        if (!saveF.exists()) {
            saveF.mkdirs();
        }

        ZipEntry ze;
        BufferedInputStream bis = new BufferedInputStream(is, BUFFER_SIZE);
        ZipInputStream zis = new ZipInputStream(bis);
        File file;
        OutputStream output;
        int count;
        while ((ze = zis.getNextEntry()) != null) {
            // Each entry is copied in chunks of up to BUFFER_SIZE bytes.
            byte[] buffer = new byte[BUFFER_SIZE];
            if (ze.isDirectory()) {
                boolean uRet = entryFile(saveF, ze.getName()).mkdirs();
                LocalLog.d(TAG, "create dir result: " + uRet);
            } else {
                // save
                String filename = ze.getName();
                file = entryFile(saveF, filename);
                File parent = file.getParentFile();
                if (null != parent && !parent.exists()) {
                    parent.mkdirs();
                }
                output = new FileOutputStream(file);
                // read returns -1 at the end of the current entry, and getNextEntry then advances
                // to the next one.
                while ((count = zis.read(buffer, 0, BUFFER_SIZE)) > 0) {
                    output.write(buffer, 0, count);
                }
                output.flush();
                output.close();
                LocalLog.d(TAG, "current child file is: " + filename);
            }
        }
        zis.close();
        is.close();
    }

    /**
     * Canonical paths keep every entry inside base. For example, base /data/res with name "../x"
     * resolves to /data/x and throws, which aborts the whole unzip and reaches the
     * DecErrorCallback passed to unzipFile.
     */
    private static File entryFile(File base, String name) throws IOException {
        File file = new File(base, name);
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
            throw new IOException("Zip entry is outside the target directory: " + name);
        }
        return file;
    }

    /**
     * Receives exceptions thrown during extraction or hash saving in unzipFile.
     */
    public interface DecErrorCallback {
        void decErrorCallback(Exception E);
    }

    /**
     * Called when free space is below SD_AVAILABLE_SIZE.
     */
    public interface OnUnzipError{
        void unZipError();
    }

}
