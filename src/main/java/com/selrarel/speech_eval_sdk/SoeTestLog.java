/*
 * Appends timestamped lines to hourly log files in the directory given by SoeLog.getLogDir, and
 * prunes old files from that directory. init must run before log, because both paths read the
 * stored weak context reference. log keeps only lines tagged "ws-onError" and drops every other
 * tag.
 */
package com.selrarel.speech_eval_sdk;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SoeTestLog {

    public static final boolean LOG = true;

    private static WeakReference<Context> contextRef;

    private static void clearLog() {
        File dir = SoeLog.getLogDir(contextRef.get());
        File[] files = dir.listFiles((dir1, name) -> name.length() == 15);
        if (files == null) {
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

        for (File file : files) {

            String name = file.getName();
            try {
                Date date = format.parse(name.substring(0, 8));
                // Only names of exactly 15 characters reach this point, and their first eight
                // characters are parsed as a day. Whole days are counted by integer division, so a
                // file two days and a few hours old gives diff 2 and is deleted, while one from
                // the previous day gives 1 and stays.
                long diff = (new Date().getTime() - date.getTime())
                        / 1000 / 3600 / 24;
                if (diff > 1) {
                    file.delete();
                }
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void init(Context context) {
        contextRef = new WeakReference<>(context);
        clearLog();
    }

    public static void log(String tag, String message) {
        if (!tag.equals("ws-onError")) return;
        File dir = SoeLog.getLogDir(contextRef.get());
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HH");
        String name = format.format(new Date());
        // Each tag gets one file per hour, named by the hour stamp, the tag and ".log". If
        // creating the file throws, the append below is still tried.
        File file = new File(dir, name + tag + ".log");
        if (!file.exists()) {
            try {
                if (!file.createNewFile()) {
                    return;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        try {
            FileOutputStream fos = new FileOutputStream(file, true);
            format = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS");
            String date = format.format(new Date());
            // Each line holds a millisecond timestamp, the tag and the message, separated by tabs
            // and appended in UTF-8.
            String content = date + "\t" + tag + "\t" + message + "\n";
            fos.write(content.getBytes(StandardCharsets.UTF_8));
            fos.flush();
            fos.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
