/*
 * Gates logging on two shared static flags: enabled sends messages to logcat, and fileLogEnabled
 * also appends lines from the WithFile variants to a per-day file under external storage. Both
 * flags default off and logFolder to empty, so nothing is logged until callers set them. Every
 * variant, info and errorWithFile included, logs to logcat at debug level; the level letter only
 * shows in the file line.
 */
package com.zentevio.ccmradio.xwlib;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.TimeZone;

public class Logger {
    public static boolean enabled = false;

    public static boolean fileLogEnabled = false;               // 파일로그 여부
    public static String logFolder = "";                        // 로그파일 저장폴더명

    public static void debug(String from, String log) {

        if (enabled) {
            Log.d(from, log);
        }
    }

    public static void debugWithFile(Context context, String from, String log) {

        if (enabled) {
            Log.d(from, log);
        }

        if (fileLogEnabled) {
            writeLogFile(context, "d", from, log);
        }
    }

    public static void info(String from, String log) {
        if (enabled) {
            Log.d(from, log);
        }
    }

    public static void errorWithFile(Context context, String from, String log) {

        if (enabled) {
            Log.d(from, log);
        }

        if (fileLogEnabled) {
            writeLogFile(context, "e", from, log);
        }
    }

    /**
     * Synchronized on the class so concurrent callers append whole lines. Nothing is written
     * unless the folder logFolder under external storage already exists; the package subfolder is
     * created by the first call that finds it missing, and that call's line is dropped, so writing
     * starts with the next call.
     */
    public static synchronized void writeLogFile(Context context, String level, String from, String log) {

        try {
            String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            Calendar cal = Calendar.getInstance(TimeZone.getDefault());

            rootPath = rootPath + "/" + logFolder;


            File file = new File(rootPath);
            if (file.exists()) {            // 로그 폴더가 있을 때만 기록
                rootPath = rootPath + "/" + context.getPackageName();      // 패키지명에 날자별로 파일로 입력

                file = new File(rootPath);
                if (!file.exists()) {        // 폴더가 없으면 만듦.
                    file.mkdir();
                }
                else {
                    // Calendar.MONTH is zero-based, hence the +1; the name is sp_ plus four-digit
                    // year and two-digit month and day, so each local day gets its own file,
                    // appended to.
                    String logFilePath = rootPath + "/" + String.format("sp_%04d%02d%02d.log", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
                    // Each line starts with the level letter, 24-hour time and source tag, as "[e
                    // 14:07:09] {Tag} ".
                    String prefix = String.format("[%s %02d:%02d:%02d] {%s} ", level, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), from);

                    String line = prefix + log + "\n";

                    file = new File(logFilePath);
                    try (FileOutputStream fos = new FileOutputStream(file, true)) {
                        fos.write(line.getBytes(Charset.forName("utf8")));
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as missing storage permission, is only reported to logcat and the
            // line is lost.
            Log.e("XwLog", "WriteLog exception : " + e.getMessage());
        }

    }

}
