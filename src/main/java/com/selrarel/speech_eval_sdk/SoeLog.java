/*
 * Records SDK evaluation errors, warnings and results as timestamped lines in per-day files under
 * the app's external "soe-log" directory, and later uploads them. onError is the single writer:
 * the public online and offline entry points filter by error code or init state, then call it to
 * append a line to a file named date_appId_langType_mode_type.log. uploadLog drives the upload: it
 * merges those files per appId into upload_ files in the external files root, rereads them into
 * one temporary file per appId and mode, and posts each one. It deletes the sources only when the
 * server answers with status "00000", and without a network connection it instead prunes day files
 * older than 30 days.
 */
package com.selrarel.speech_eval_sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于生成和解析日志
 */
public class SoeLog {

    /**
     * Shared formatter for the yyyyMMdd prefix of the day files written by onError; the other
     * methods build their own local instances.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);

    /**
     * Appends file to the list stored under key, creating a one-element list the first time the
     * key is seen.
     */
    private static void add(Map<String, List<File>> map, String key, File file) {
        if (map.containsKey(key)) {
            map.get(key).add(file);
        } else {
            List<File> files = new ArrayList<>();
            files.add(file);
            map.put(key, files);
        }
    }

    /**
     * Copies logFile line by line into bw and ends every line with "\n", so a last line without a
     * newline still ends in one before the next file's content follows. An IOException is printed
     * and ends the copy of that file only; the writer stays open for the caller.
     */
    private static void appendToFile(BufferedWriter bw, LogFile logFile) {
        try {
            BufferedReader br = new BufferedReader(new FileReader(logFile.getFile()));
            String line;
            while ((line = br.readLine()) != null) {
                bw.write(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes files in the soe-log directory whose date prefix is more than 30 days old. Only
     * names that split into exactly five "_" parts are considered, and a prefix that does not
     * parse as yyyyMMdd is printed and skipped.
     */
    private static void clearLog(Context context) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);

        File logDir = getLogDir(context);

        File[] files = logDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String[] strs = file.getName().split("_");
            if (strs.length != 5) {
                continue;
            }
            try {
                Date date = sdf.parse(strs[0]);
                Date nowDate = new Date();

                long diff = nowDate.getTime() - date.getTime();
                // Dividing milliseconds by 1000, 3600 and 24 gives whole elapsed days; for
                // example, a file stamped 31 days and 5 hours ago gives 31, which is over 30, so
                // it is deleted, while one exactly 30 days old is kept.
                long hours = diff / 1000 / 3600 / 24;
                if (hours > 30) {
                    file.delete();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Merges oldLogs into one upload file per appId in the external files root, named
     * upload_date_appId_langType_mode.log. The date is today and langType comes from the first
     * file of that appId's group; an empty list writes nothing.
     */
    private static void createNewLog(Context context, List<LogFile> oldLogs, boolean online) {
        if (oldLogs.isEmpty()) {
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        String onLine = online ? "online" : "offline";

        // Grouping is by appId only, so files of one appId with different language types or log
        // types are concatenated into the same upload file.
        Map<String, List<LogFile>> m1 = new HashMap<>();
        for (LogFile logFile : oldLogs) {
            String key = logFile.getAppId();
            if (m1.containsKey(key)) {
                m1.get(key).add(logFile);
            } else {
                List<LogFile> files = new ArrayList<>();
                files.add(logFile);
                m1.put(key, files);
            }
        }
        for (String appId : m1.keySet()) {
            List<LogFile> oldLogFiles = m1.get(appId);

            String date = sdf.format(new Date());
            // Same-day calls reuse the same name, and writeLog opens it without append, so an
            // existing upload file is replaced by the current contents of the day files.
            File newLogFile = new File(context.getExternalFilesDir(null),
                    "upload_" + date + "_" + appId + "_" + oldLogFiles.get(0).getLangType() + "_" + onLine + ".log");
            try {
                if (!newLogFile.exists()) {
                    boolean res = newLogFile.createNewFile();
                    // If the file cannot be created, this appId is skipped; its day files are
                    // untouched and are read again on the next call.
                    if (!res) {
                        Log.e("SoeLog", "upload.log 创建失败");
                        continue;
                    }
                    writeLog(oldLogFiles, newLogFile);
                } else {
                    writeLog(oldLogFiles, newLogFile);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes each appId's merged text as UTF-8 to a randomly named file in logDir and maps the
     * appId to a pair of its langType and that file. A failed write is only printed and the pair
     * is still added, so callers check the file length before uploading.
     */
    private static Map<String, Pair<String, File>> createTmpFiles(File logDir, Map<String, Pair<String, String>> logStrMap) {
        Map<String, Pair<String, File>> map = new HashMap<>();
        for (String appId : logStrMap.keySet()) {
            File tmpFile = new File(logDir, UUID.randomUUID().toString());
            try {
                new FileOutputStream(tmpFile).write(logStrMap.get(appId).second
                        .getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                e.printStackTrace();
            }
            map.put(appId, new Pair<>(logStrMap.get(appId).first, tmpFile));
        }
        return map;
    }

    /**
     * Builds one log line as "[seconds] [taskId] [reqId] [type] msg", where seconds is the Unix
     * time in whole seconds; for example, taskId t1, reqId r1, type error and msg "code|text" give
     * "[<seconds>] [t1] [r1] [error] code|text".
     */
    private static String format(String taskId, String reqId, String type, String msg) {
        return String.format(Locale.CHINA, "[%d] [%s] [%s] [%s] %s",
                System.currentTimeMillis() / 1000,
                taskId,
                reqId,
                type,
                msg
        );
    }

    /**
     * Returns the soe-log directory under the app's external files directory, creating it when
     * absent; a plain file occupying that name is deleted first so the directory can be made.
     */
    public static File getLogDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        File logDir = new File(dir, "soe-log");
        if (logDir.exists() && logDir.isFile()) {
            logDir.delete();
            logDir.mkdirs();
        }
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        return logDir;
    }

    /**
     * Form fields sent with each upload: the fixed SDK name and version, the Android release, the
     * appId, the device's Settings.Secure.ANDROID_ID and an empty userId. uploadLog adds online
     * and langType to the returned map.
     */
    private static Map<String, String> getUserInfo(Context context, String appId) {
        Map<String, String> params = new HashMap<>();
        params.put("sdk", "android");
        params.put("version", "1.2.6.5");
        String os = "Android " + Build.VERSION.RELEASE;
        params.put("os", os);
        params.put("appId", appId);
        @SuppressLint("HardwareIds") String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        params.put("deviceId", deviceId);
        String userId = "";
        params.put("userId", userId);
        return params;
    }

    /**
     * Decides which online codes are logged: exactly 23110 or 23111, or any code starting with
     * "110" or "13". Everything else returns false, so for example "13005" passes and "23112" does
     * not.
     */
    private static boolean logOnlineError(ErrorCodes.ErrorCode error) {
        String code = error.getCode();

        if ("23110".equals(code)) {
            return true;
        }
        if ("23111".equals(code)) {
            return true;
        }
        if (code.startsWith("110")) {
            return true;
        }
        return code.startsWith("13");
    }

    /**
     * Skipped entirely while isInit is true. Otherwise it writes an "error" line of the form
     * code|msg to the offline file for this appId and language, followed by |requestParam when
     * that parameter has non-blank text.
     */
    public static void offlineError(Context context, String appId, String taskId, String reqId, String requestParam,
                                    ErrorCodes.ErrorCode error, boolean isInit, SpeechEval.LangType langType) {
        if (isInit) {
            return;
        }
        String errCodeTxt = error.getCode() + "|" + error.getMsg();
        if (requestParam != null && !requestParam.trim().isEmpty()) {
            errCodeTxt += "|" + requestParam;
        }
        SoeLog.onError(context, appId, taskId, reqId, "error", errCodeTxt, false, langType);
    }

    /**
     * Offline results go to the same day files as errors; onError sends types "normal" and "oov"
     * to the _info file, and any other type names its own file.
     */
    public static void offlineResult(Context context, String appId, String taskId, String reqId, String type, String msg,
                                     SpeechEval.LangType langType) {
        SoeLog.onOfflineResult(context, appId, taskId, reqId, type, msg, langType);
    }

    /**
     * Like offlineError, but it writes a "warning" line without the request parameter; it is also
     * skipped while isInit is true.
     */
    public static void offlineWarning(Context context, String appId, String taskId, String reqId, ErrorCodes.ErrorCode error, boolean isInit,
                                      SpeechEval.LangType langType) {
        if (isInit) {
            return;
        }
        SoeLog.onError(context, appId, taskId, reqId, "warning", error.getCode() + "|" + error.getMsg(), false, langType);
    }

    /**
     * Single writer behind every public entry point; it writes only when
     * SpeechEval.Params.productionEnvironment is true, and otherwise the call does nothing.
     */
    private static void onError(Context context, String appId, String taskId, String reqId, String type, String msg, boolean onLine,
                                SpeechEval.LangType langType) {
        String fileType = onLine ? "online" : "offline";
        if (SpeechEval.Params.productionEnvironment) {
            String msgStr = format(taskId, reqId, type, msg);

            File logDir = getLogDir(context);
            // Result types "normal" and "oov" share the info file. For example, an offline warning
            // for appId a and langType x lands in yyyyMMdd_a_x_offline_warning.log, while a normal
            // result lands in yyyyMMdd_a_x_offline_info.log.
            String newType = "normal".equals(type) || "oov".equals(type) ? "info" : type;
            File logFile = new File(logDir, sdf.format(new Date()) + "_" + appId + "_" + langType.getValue() + "_" + fileType + "_" + newType + ".log");
            // A creation failure is only printed; writeToFile opens the file in append mode, which
            // also creates it when it is missing.
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            writeToFile(logFile, msgStr);
        }
    }

    private static void onOfflineResult(Context context, String appId, String taskId, String reqId, String type, String msg,
                                        SpeechEval.LangType langType) {
        SoeLog.onError(context, appId, taskId, reqId, type, msg, false, langType);
    }

    /**
     * Only codes accepted by logOnlineError are written, as "error" lines in the online file.
     */
    public static void onlineError(Context context, String appId, String taskId, String reqId, ErrorCodes.ErrorCode error,
                                   SpeechEval.LangType langType) {
        if (!logOnlineError(error)) {
            return;
        }
        String errorCode = error.getCode();
        // 11005 matches the "110" prefix accepted above but is still excluded here, along with the
        // listed 2311x codes.
        if (errorCode.equals("11005") || errorCode.equals("23112") || errorCode.equals("23114")
                || errorCode.equals("23113")) {
            return;
        }
        SoeLog.onError(context, appId, taskId, reqId, "error", error.getCode() + "|" + error.getMsg(), true, langType);
    }

    /**
     * Uses the same filter as onlineError, without its extra exclusions, and types the line
     * "warning".
     */
    public static void onlineWarning(Context context, String appId, String taskId, String reqId, ErrorCodes.ErrorCode warning,
                                     SpeechEval.LangType langType) {
        if (!SoeLog.logOnlineError(warning)) {
            return;
        }

        SoeLog.onError(context, appId, taskId, reqId, "warning", warning.getCode() + "|" + warning.getMsg(), true, langType);
    }

    /**
     * Groups the files by appId and concatenates each group's content in list order into one
     * string, paired with the langType of the group's first file. The result has one entry per
     * appId present and is empty for an empty list.
     */
    private static Map<String, Pair<String, String>> readAllFiles(List<LogFile> uploadLogFiles) {
        Map<String, List<LogFile>> m1 = new HashMap<>();
        for (LogFile uploadLogFile : uploadLogFiles) {
            String key = uploadLogFile.getAppId();
            if (m1.containsKey(key)) {
                m1.get(key).add(uploadLogFile);
            } else {
                List<LogFile> files = new ArrayList<>();
                files.add(uploadLogFile);
                m1.put(key, files);
            }
        }
        Map<String, Pair<String, String>> logStrMap = new HashMap<>();
        for (String appId : m1.keySet()) {
            List<LogFile> logFiles = m1.get(appId);
            StringBuilder sb = new StringBuilder();
            for (LogFile uploadLogFile : logFiles) {
                sb.append(readFileContent(uploadLogFile.getFile()));
            }
            logStrMap.put(appId, new Pair<>(logFiles.get(0).getLangType(), sb.toString()));
        }
        return logStrMap;
    }

    /**
     * Lists the soe-log files ending in _warning.log, _error.log or _info.log and parses their
     * names into LogFile records. The array keeps one slot per listed file: names with fewer than
     * five "_" parts leave their slot null, which uploadLog skips, and a missing directory yields
     * an empty array.
     */
    private static LogFile[] readAndroidLogs(File baseDir) {
        FilenameFilter wfn = (dir, name) -> name.endsWith("_warning.log") || name.endsWith("_error.log") || name.endsWith("_info.log");
        File logDir = new File(baseDir, "soe-log");
        File[] files = logDir.listFiles(wfn);
        if (files == null) {
            files = new File[]{};
        }
        LogFile[] logFiles = new LogFile[files.length];
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            String fileName = file.getName();
            String[] fileNameArr = fileName.split("_");
            // date_appId_langType_onLineType_logType.log
            if (fileNameArr.length < 5) {
                continue;
            }
            // The fifth part still carries the ".log" suffix, for example "error.log".
            logFiles[i] = new LogFile(file, fileNameArr[0], fileNameArr[1], fileNameArr[2],
                    "online".equals(fileNameArr[3]), fileNameArr[4]);
        }
        return logFiles;
    }

    /**
     * Reads the whole file as text in the platform default charset, appending "\n" after every
     * line; on an IOException the text read so far is returned.
     */
    private static String readFileContent(File file) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Posts logFile with the userInfo form fields to the upload URL. Success requires a JSON body
     * whose status is "00000"; any other status or a transport failure calls onFail, while a body
     * that is not JSON or has no status field reaches neither callback.
     */
    private static void uploadData(Map<String, String> userInfo, File logFile, final UploadCallback callback) {
        HttpUtils.postFormFile(Constants.getUploadUrl(), userInfo, logFile, HttpUtils.TEXT, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
                callback.onFail();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String bodyStr = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(bodyStr);
                    String status = jsonObject.getString("status");
                    if ("00000".equals(status)) {
                        callback.onSuccess();
                    } else {
                        callback.onFail();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs the whole upload cycle; without an internet connection it only prunes day files older
     * than 30 days and returns.
     */
    public static void uploadLog(Context context) {
        if (!HttpUtils.isConnectedToInternet(context)) {
            clearLog(context);
            return;
        }
        File baseDir = context.getExternalFilesDir(null);

        // Day files are copied into upload files, not moved, so they stay on disk until an upload
        // for their mode succeeds.
        LogFile[] logFiles = readAndroidLogs(baseDir);

        // android端日志处理
        List<LogFile> onLineLogFiles = new ArrayList<>();
        List<LogFile> offLineLogFiles = new ArrayList<>();

        for (LogFile logFile : logFiles) {
            if (logFile == null) {
                continue;
            }
            if (logFile.isOnline()) {
                onLineLogFiles.add(logFile);
            } else {
                offLineLogFiles.add(logFile);
            }
        }

        SoeLog.createNewLog(context, onLineLogFiles, true);
        SoeLog.createNewLog(context, offLineLogFiles, false);

        // upload_date_appId_langType_online/offline.log 上传日志处理
        FilenameFilter wfn = (dir, name) -> name.startsWith("upload_") && name.endsWith(".log");
        File logDir = context.getExternalFilesDir(null);
        // Lists every upload file in the external files root, including any left by earlier calls
        // under an older date.
        File[] logFiles1 = logDir.listFiles(wfn);
        if (logFiles1 == null) {
            return;
        }
        // 在线日志文件
        List<LogFile> uploadLogFiles1 = new ArrayList<>();
        // 离线日志文件
        List<LogFile> uploadLogFiles2 = new ArrayList<>();
        for (File file : logFiles1) {
            // A name such as upload_date_appId_langType_online.log splits into five parts whose
            // last is "online.log" or "offline.log". "offline" does not contain "online", so the
            // two checks pick separate sets.
            String[] strs = file.getName().split("_");
            if (strs[4].contains("online")) {
                uploadLogFiles1.add(new LogFile(file, strs[1], strs[2], strs[3], true, ""));
            } else if (strs[4].contains("offline")) {
                uploadLogFiles2.add(new LogFile(file, strs[1], strs[2], strs[3], false, ""));
            }
        }

        Map<String, Pair<String, String>> onlineLogStrMap = SoeLog.readAllFiles(uploadLogFiles1);
        boolean onLineAllEmptyLogs = true;
        for (String appId : onlineLogStrMap.keySet()) {
            // When one appId's merged text is empty, every upload file of that mode is deleted,
            // not only the ones for that appId.
            if (onlineLogStrMap.get(appId).second.isEmpty()) {
                for (LogFile logFile : uploadLogFiles1) {
                    logFile.getFile().delete();
                }
            } else {
                onLineAllEmptyLogs = false;
            }
        }
        Map<String, Pair<String, String>> offlineLogStrMap = SoeLog.readAllFiles(uploadLogFiles2);
        boolean offLineAllEmptyLogs = true;
        for (String appId : offlineLogStrMap.keySet()) {
            if (offlineLogStrMap.get(appId).second.isEmpty()) {
                for (LogFile logFile : uploadLogFiles2) {
                    logFile.getFile().delete();
                }
            } else {
                offLineAllEmptyLogs = false;
            }
        }
        // Stops when neither mode has any text to send.
        if (onLineAllEmptyLogs && offLineAllEmptyLogs) {
            return;
        }

        // 生成临时日志文件
        Map<String, Pair<String, File>> onlineTmpFiles = SoeLog.createTmpFiles(baseDir, onlineLogStrMap);
        Map<String, Pair<String, File>> offlineTmpFiles = SoeLog.createTmpFiles(baseDir, offlineLogStrMap);
        boolean onLineAllEmpty = true;
        for (String key : onlineTmpFiles.keySet()) {
            Pair<String, File> p = onlineTmpFiles.get(key);
            if (p.second.length() > 0) {
                onLineAllEmpty = false;
                break;
            }
        }
        boolean offLineAllEmpty = true;
        for (String key : offlineTmpFiles.keySet()) {
            Pair<String, File> p = offlineTmpFiles.get(key);
            if (p.second.length() > 0) {
                offLineAllEmpty = false;
                break;
            }
        }

        // If every temporary file is empty, for instance because the writes failed, they are all
        // removed and nothing is sent.
        if (onLineAllEmpty && offLineAllEmpty) {
            for (String key : onlineTmpFiles.keySet()) {
                Pair<String, File> p = onlineTmpFiles.get(key);
                p.second.delete();
            }
            for (String key : offlineTmpFiles.keySet()) {
                Pair<String, File> p = offlineTmpFiles.get(key);
                p.second.delete();
            }
            return;
        }

        // 上传日志
        if (!onLineAllEmpty) {
            for (String key : onlineTmpFiles.keySet()) {
                Map<String, String> userInfo = SoeLog.getUserInfo(context, key);
                Pair<String, File> p = onlineTmpFiles.get(key);
                userInfo.put("online", "true");
                userInfo.put("langType", p.first);

                SoeLog.uploadData(userInfo, p.second, new UploadCallback() {
                    @Override
                    public void onSuccess() {
                        // One appId's success deletes the day files and upload files of every
                        // appId in this mode. A failure removes only the temporary file, so the
                        // sources are read again on the next call.
                        for (LogFile logFile : onLineLogFiles) {
                            logFile.getFile().delete();
                        }
                        for (LogFile logFile : uploadLogFiles1) {
                            logFile.getFile().delete();
                        }
                        p.second.delete();
                    }

                    @Override
                    public void onFail() {
                        p.second.delete();
                    }
                });
            }
        } else {
            for (String key : onlineTmpFiles.keySet()) {
                Pair<String, File> p = onlineTmpFiles.get(key);
                p.second.delete();
            }
        }
        // The offline branch repeats the online one, with online set to "false".
        if (!offLineAllEmpty) {
            for (String key : offlineTmpFiles.keySet()) {
                Map<String, String> userInfo = SoeLog.getUserInfo(context, key);
                Pair<String, File> p = offlineTmpFiles.get(key);
                userInfo.put("online", "false");
                userInfo.put("langType", p.first);

                SoeLog.uploadData(userInfo, p.second, new UploadCallback() {
                    @Override
                    public void onSuccess() {
                        for (LogFile logFile : offLineLogFiles) {
                            logFile.getFile().delete();
                        }
                        for (LogFile logFile : uploadLogFiles2) {
                            logFile.getFile().delete();
                        }
                        p.second.delete();
                    }

                    @Override
                    public void onFail() {
                        p.second.delete();
                    }
                });
            }
        } else {
            for (String key : offlineTmpFiles.keySet()) {
                Pair<String, File> p = offlineTmpFiles.get(key);
                p.second.delete();
            }
        }
    }

    /**
     * Opens newLogFile without append, which truncates it, then copies each old file in list order
     * and closes the writer.
     */
    private static void writeLog(List<LogFile> oldLogFiles, File newLogFile) throws IOException {
        BufferedWriter bw = new BufferedWriter(new FileWriter(newLogFile));
        for (LogFile logFile : oldLogFiles) {
            SoeLog.appendToFile(bw, logFile);
        }
        bw.flush();
        bw.close();
    }

    /**
     * Appends msgStr plus "\n" as UTF-8 and opens and closes the file on every call, so each line
     * reaches the file at once; failures are printed and otherwise ignored.
     */
    private static void writeToFile(File file, String msgStr) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file, true);
            fos.write((msgStr + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Completion hook used by uploadData: onSuccess only for a "00000" status, and onFail for any
     * other status or a failed request.
     */
    public interface UploadCallback {
        void onSuccess();

        void onFail();
    }
}
