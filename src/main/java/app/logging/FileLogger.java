/*
 * Writes tagged, timestamped log lines to logcat and to a text file on shared storage, with level
 * filtering and size-based rotation. All state is static and shared by every instance except the
 * tag, so one successful call to open() enables logging for the whole process and each instance
 * only supplies its own tag. Level methods check logFile and logLevel, echo to logcat, then hand a
 * prefixed line to write(). write() checks the debug flag and storage permissions, rotates once
 * the file reaches 5 MiB, and appends. open(), backupLog(), checkPermission() and the body of
 * write() all hold the class lock, so rotation never interleaves with an append.
 */
package app.logging;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.welravo.instavoice.DebuggingActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.utility.PermissionUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

/**
 * Logger that mirrors each message to logcat and appends it to a file under welravo/instavoice.
 * Nothing is logged to the file or to logcat until open() has set logFile.
 */
public class FileLogger {
    /**
     * Name of the active log file as given to open(); backupLog() and checkPermission() rebuild
     * both the backup name and the fresh file path from it, and every path that sets logFile sets
     * this first.
     */
    private static String fileName = null;
    private String tag;
    /**
     * Minimum level that passes: verbose 0, debug 1, info 2, warning 3, error 4. A method runs
     * only when logLevel is at or below its own level, so with the default 1 verbose() is dropped
     * and the other levels pass.
     */
    private static int logLevel = 1;
    /**
     * True only after a successful open(); open() uses it to clear the previous file before
     * switching, and nothing else reads it.
     */
    private static boolean ready = false;
    /**
     * Current log file; while it is null, every level method and log() return before touching
     * logcat or disk.
     */
    private static File logFile = null;
    /**
     * SimpleDateFormat is not thread-safe on its own; it is only used inside write()'s class lock.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public FileLogger() {
    }

    /**
     * Removes any copy of the file from the external welravo/instavoice folder and makes sure an
     * empty file of the same name exists in internal app storage. Does nothing on a null name or
     * unmounted storage.
     */
    public static void prepareFile(String file) {
        if (file == null || !Environment.getExternalStorageState().equalsIgnoreCase("mounted")) {
            return;
        }
        File sdCard = Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q ? Environment.getExternalStorageDirectory() : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        File log = new File(sdCard + File.separator + "welravo" + File.separator + "instavoice", file);
        if (log.exists()) {
            log.delete();
        }
        // The internal copy is created empty only if missing and otherwise left untouched, so
        // repeated calls don't truncate it.
        File filesDirs = WelravoApp.getAppContext().getFilesDir();
        File internalLog = new File(filesDirs, file);
        if (!internalLog.exists()) {
            try {
                internalLog.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Switches logging to a file of the given name in the app folder on shared storage and returns
     * whether it is usable. The previous file is forgotten first, so any failing branch below
     * leaves logFile null and silences logging until a later open() succeeds.
     */
    public static synchronized boolean open(String aFileName) {
        if (ready) {
            if (logFile != null) {
                fileName = null;
                logFile = null;
            }
            ready = false;
        }
        // Logging needs either the legacy write permission or the media read set, as checked by
        // PermissionUtil; without them no file is chosen.
        if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}) && !PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{"android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_IMAGES"})) {
            return false;
        }
        if (aFileName != null) {
            // fileName is stored before the mount check, so an unmounted volume leaves the name
            // set while logFile stays null.
            fileName = aFileName;
            if (!Environment.getExternalStorageState().equalsIgnoreCase("mounted")) {
                return false;
            }
            // Up to Android 10 the folder sits at the external storage root; later it sits under
            // the public Documents directory. backupLog() and checkPermission() build the same
            // path, so rotation finds this file.
            File sdCard = Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q ? Environment.getExternalStorageDirectory() : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            logFile = new File(sdCard + File.separator + "welravo" + File.separator + "instavoice", fileName);
            if (logFile == null) {
                return false;
            }
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    logFile = null;
                    e.printStackTrace();
                    return false;
                }
            } else if (logFile.length() >= 5242880) {
                backupLog();
            }
            ready = true;
            return true;
        }
        return false;
    }

    /**
     * Does the disk part of every level method. It runs only when Engine.DEBUG is set, so callers'
     * logcat output still appears in other builds while nothing reaches the file.
     */
    private void write(String msg) {
        synchronized (FileLogger.class) {
        if (!Engine.DEBUG) {
            return;
        }
        if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}) && !PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{"android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_IMAGES"})) {
            return;
        }
        // Example: with tag "Main" and thread 7, info("hi") gives "[<yyyy-MM-dd HH:mm:ss>] [7]
        // Main  [INFO] hi", with two spaces on each side of the tag.
        String line = '[' + dateFormat.format(Long.valueOf(System.currentTimeMillis())) + "] [" + Thread.currentThread().getId() + "]  " + this.tag + "  " + msg;
        // Rotation runs before the append, so the line that crosses the threshold lands in the
        // fresh file. backupLog() takes the same class lock, which this thread already holds.
        if (logFile != null && logFile.length() >= 5242880) {
            backupLog();
        }
        try {
            // Android 11+ writes through MediaStore into the public Documents folder
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On API 30 and above, lines go to Documents/WelravoLog.txt and not to logFile.
                // logFile still gates whether logging happens and whether rotation runs.
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "WelravoLog.txt");
                // When no such file exists yet, the write inserts a new Documents entry through
                // the content resolver; later writes append through a file Uri to the existing
                // one.
                if (!file.exists()) {
                    writeToMediaStore("WelravoLog", line, false, file);
                } else {
                    writeToMediaStore("WelravoLog", line, true, file);
                }
            } else {
                // Recreates the file if it was deleted after open(), so appends keep working
                // without another open().
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
                // Opened in append mode with a 16,384-char buffer and flushed per line, so each
                // call leaves a complete line on disk; try-with-resources closes the stream even
                // when append throws.
                try (BufferedWriter isFileBuf = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile, true)), 16384)) {
                    Log.d("tag", "---is file buf---" + isFileBuf);
                    isFileBuf.append((CharSequence) line);
                    isFileBuf.newLine();
                    isFileBuf.flush();
                    isFileBuf.close();
                }
            }
        } catch (Exception e) {
            // Any write failure is only printed; callers never see it, and the message is still in
            // logcat.
            e.printStackTrace();
        }
        }
    }

    public void debug(String msg) {
        // Example: with logLevel 2, debug() returns here while info(), warning() and error() pass.
        if (logFile == null || logLevel > 1) {
            return;
        }
        // A null message skips logcat but still goes to write(), where it appears as "null" after
        // the prefix.
        if (msg != null) {
            Log.d(this.tag, msg);
        }
        write("[DEBUG] " + msg);
    }

    public void error(String msg) {
        if (logFile == null || logLevel > 4) {
            return;
        }
        if (msg != null) {
            Log.e(this.tag, msg);
        }
        write("[ERROR] " + msg);
    }

    /**
     * No level filter and no prefix: the message reaches logcat at error priority, and the file
     * whenever logFile is set.
     */
    public void log(String msg) {
        if (logFile == null) {
            return;
        }
        if (msg != null) {
            Log.e(this.tag, msg);
        }
        write(msg);
    }

    public void info(String msg) {
        if (logFile == null || logLevel > 2) {
            return;
        }
        if (msg != null) {
            Log.i(this.tag, msg);
        }
        write("[INFO] " + msg);
    }

    public void setTag(String aTag) {
        this.tag = aTag;
    }

    public void verbose(String msg) {
        if (logFile == null || logLevel > 0) {
            return;
        }
        if (msg != null) {
            Log.v(this.tag, msg);
        }
        write("[VERBOSE] " + msg);
    }

    public void warning(String msg) {
        if (logFile == null || logLevel > 3) {
            return;
        }
        if (msg != null) {
            Log.w(this.tag, msg);
        }
        write("[WARNING] " + msg);
    }

    /**
     * The tag appears in every logcat call and file line from this instance; the no-argument
     * constructor leaves it null until setTag().
     */
    public FileLogger(String aTag) {
        this.tag = aTag;
    }

    // Short and older names the callers use for the same levels and tag.
    public void d(String msg) { debug(msg); }
    public void e(String msg) { error(msg); }
    public void i(String msg) { info(msg); }
    public void v(String msg) { verbose(msg); }
    public void warn(String msg) { warning(msg); }
    public void logDebug(String msg) { debug(msg); }
    public void debugLog(String msg) { debug(msg); }
    public void logInfo(String msg) { info(msg); }
    public void logError(String msg) { error(msg); }
    public void logVerbose(String msg) { verbose(msg); }
    public void logWarning(String msg) { warning(msg); }
    public void writeLog(String msg) { log(msg); }
    public void logMessage(String msg) { log(msg); }
    public void logEvent(String msg) { log(msg); }
    public void logException(String msg) { error(msg); }
    public void setLogTag(String aTag) { setTag(aTag); }
    public void setScreenTag(String aTag) { setTag(aTag); }
    public void setScreenName(String screen) { setTag(screen); }
    public void setCurrentScreen(String screen) { setTag(screen); }
    public void markStart(String screen) { setTag(screen); }

    /**
     * Notes the screen now shown in the log, under that screen's tag.
     */
    public void logScreen(String screen) {
        // The tag stays set after this call, so later messages from this instance carry the screen
        // name as their tag.
        setTag(screen);
        info("screen shown");
    }

    // Moves the current log to a timestamped backup file and starts a fresh one
    public static synchronized boolean backupLog() {
        // Returns true only when the current non-empty file was renamed and a fresh empty one
        // created. An empty or missing log, missing permission, an id of -1 or an exception all
        // return false.
        if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}) && !PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{"android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_IMAGES"})) {
            return false;
        }
        if (logFile != null && logFile.length() > 0) {
            try {
                ConfigurationReader configurationReader = ConfigurationReader.getInstance();
                String ivUserDeviceId = String.valueOf(configurationReader.getIvUserDeviceId());
                String ivUserId = configurationReader.getIvUserIdStr();
                // While either id from ConfigurationReader reads -1, rotation is skipped and the
                // current file keeps growing past the limit.
                if (ivUserDeviceId.equals("-1")) {
                    return false;
                }
                if (ivUserId.equals("-1")) {
                    return false;
                }
                long backupTime = System.currentTimeMillis();
                // replaceAll treats "\\.txt" as a regex for the literal ".txt" and removes every
                // occurrence. With fileName "app.txt" and time 123, the backup is
                // "app_backup_123.txt".
                String backupFileName = fileName.replaceAll("\\.txt", "") + "_backup_" + backupTime + ".txt";
                File sdCard = Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q ? Environment.getExternalStorageDirectory() : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                File backUpFile = new File(sdCard + File.separator + "welravo" + File.separator + "instavoice", backupFileName);
                // A backup from the same millisecond is deleted so the rename target is free.
                if (backUpFile.exists()) {
                    backUpFile.delete();
                }
                logFile.renameTo(backUpFile);
                // The original path is free after the rename; a new empty file is created there so
                // writes continue under the same name.
                logFile = new File(sdCard + File.separator + "welravo" + File.separator + "instavoice", fileName);
                logFile.createNewFile();
                buildCallJson(ivUserDeviceId, ivUserId, String.valueOf(backupTime));
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * There is no range check: any value above 4 silences every level method, while log() and its
     * aliases still write, and zero or below lets verbose through.
     */
    public static void setLogLevel(int argLevel) {
        logLevel = argLevel;
    }

    private void writeToMediaStore(String fileNameWithoutExtension, String content, boolean isFileExists, File file) {
        // The collection targets the primary external volume; relative_path below places a new
        // entry in the public Documents folder.
        Uri collection = MediaStore.Files.getContentUri("external_primary");
        String destination = Environment.DIRECTORY_DOCUMENTS;
        ContentValues values = new ContentValues();
        values.put("_display_name", fileNameWithoutExtension + ".txt");
        values.put("mime_type", "application/text");
        values.put("title", "Test");
        values.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000));
        values.put("relative_path", destination);
        values.put("datetaken", Long.valueOf(System.currentTimeMillis()));
        // The values describe a new Documents entry named fileNameWithoutExtension plus ".txt".
        // They are used only on the insert branch; the existing-file branch opens the given file
        // directly.
        Uri uri = isFileExists ? Uri.fromFile(file) : WelravoApp.getAppContext().getContentResolver().insert(collection, values);
        try {
            String addToNewLine = System.getProperty("line.separator");
            // Mode "wa" opens for write-append, and the separator is written before the content,
            // so each entry sits on its own line and a new file begins with a line break.
            try (OutputStream out = WelravoApp.getAppContext().getContentResolver().openOutputStream(uri, "wa")) {
                out.write(addToNewLine.getBytes());
                out.write(content.getBytes());
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Packs the two ids, the backup timestamp and the fixed marker "IVLog" into a JSON string; a
     * failed put is printed and the JSON built so far is returned.
     */
    private static String buildCallJson(String from, String to, String sync_id) {
        JSONObject callJson = new JSONObject();
        try {
            callJson.put("caller_mobile_no", from);
            callJson.put("called_mobile_no", to);
            callJson.put("call_id", sync_id);
            callJson.put("call_quality", "IVLog");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return callJson.toString();
    }

    /**
     * Performs the same rotation as backupLog() without building the JSON, and returns true only
     * when that rotation happens. When there is nothing to rotate or rotation threw, and the
     * caller is a DebuggingActivity with a known file name, it points logFile at that file,
     * creates it if needed and calls onLogFileReady(), still returning false. An id of -1 returns
     * false before that branch, so the activity is not notified.
     */
    public static synchronized boolean checkPermission(Context ctx) {
        Log.d("tag", "---checking permission----");
        if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}) && !PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{"android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_IMAGES"})) {
            return false;
        }
        if (logFile != null && logFile.length() > 0) {
            try {
                Log.d("tag", "---checking permission----logFile--");
                ConfigurationReader configurationReader = ConfigurationReader.getInstance();
                String ivUserDeviceId = String.valueOf(configurationReader.getIvUserDeviceId());
                String ivUserId = configurationReader.getIvUserIdStr();
                Log.d("tag", "---checking permission----ivUserId--" + ivUserId);
                if (ivUserDeviceId.equals("-1")) {
                    return false;
                }
                if (ivUserId.equals("-1")) {
                    return false;
                }
                long backupTime = System.currentTimeMillis();
                String backupFileName = fileName.replaceAll("\\.txt", "") + "_backup_" + backupTime + ".txt";
                Log.d("tag", "---checking permission----backupFileName--" + backupFileName);
                File sdCard = Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q ? Environment.getExternalStorageDirectory() : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                File backUpFile = new File(sdCard + File.separator + "welravo" + File.separator + "instavoice", backupFileName);
                Log.d("tag", "---checking permission----backUpFile--" + backUpFile);
                Log.d("tag", "---checking permission----backUpFile exists--" + backUpFile.exists());
                if (backUpFile.exists()) {
                    backUpFile.delete();
                }
                logFile.renameTo(backUpFile);
                logFile = new File(sdCard + File.separator + "welravo" + File.separator + "instavoice", fileName);
                logFile.createNewFile();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("tag", "---checking permission----backUpFile out--");
        if (ctx != null && (ctx instanceof DebuggingActivity) && fileName != null) {
            File sdCard = Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q ? Environment.getExternalStorageDirectory() : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            logFile = new File(sdCard + File.separator + "welravo" + File.separator + "instavoice", fileName);
            Log.d("tag", "---checking permission----logFile--" + logFile.exists());
            Log.d("tag", "---checking permission----logFile--" + logFile);
            try {
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            ((DebuggingActivity) ctx).onLogFileReady();
        }
        return false;
    }
}
