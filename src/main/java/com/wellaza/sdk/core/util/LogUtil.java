/*
 * Writes SDK log messages either to logcat, through d and e, or as timestamped lines appended to a
 * file in the app's files directory, through LogToFile. The file's location comes from the context
 * held by the SDK core, so file logging does nothing until the core has one.
 */
package com.wellaza.sdk.core.util;

import android.content.Context;
import android.util.Log;

import com.wellaza.sdk.core.DDSDKCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** SDK logging: logcat, and a log file in the app's files dir. */
public class LogUtil {

    public static final String LOG_FILE = "wellaza_sdk.log";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Appends one line "time tag method content" to LOG_FILE. Skipped while the core has no
     * context.
     */
    public static synchronized void LogToFile(String content, String method, String tag) {
        Context context = DDSDKCore.getInstance().getContext();
        if (context == null) {
            return;
        }
        // Locale.US keeps the timestamp's digits and separators the same whatever the device
        // locale is.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        String line = time + " " + tag + " " + method + " " + content + "\n";
        FileOutputStream out = null;
        try {
            // The true flag appends, so the file keeps every line from earlier calls and earlier
            // runs.
            out = new FileOutputStream(new File(context.getFilesDir(), LOG_FILE), true);
            out.write(line.getBytes("UTF-8"));
        } catch (IOException e) {
            // A failed open or write goes only to logcat; the caller is never told.
            Log.e(tag, "LogToFile: " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
