/*
 * Appends log records to a text file under the shared Documents folder. init picks the folder and
 * file name from its arguments and configs, then opens the file: from API 29 on it inserts an
 * entry through MediaStore and keeps its stream in outputStream, below that it creates the folder
 * and file on disk and appends through mFos. print formats each record by type and hands it to
 * logToFile, which makes the same SDK test to pick the stream, so init must succeed before
 * printing and destroy closes what init opened. I/O errors go to the Android log instead of being
 * thrown.
 */
package com.lorvevel.liblogger.printer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvevel.liblogger.LogInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

public class FilePrinter implements IPrinter {

    static final String TAG = "FilePrinter";

    /**
     * Opened only below API 29, in append mode; outputStream plays the same role from API 29 on.
     */
    FileOutputStream mFos;
    File mFile;

    private Context mCtx;
    private OutputStream outputStream;
    /**
     * A path relative to shared storage from API 29 on, where it feeds RELATIVE_PATH, and an
     * absolute path below it.
     */
    String mFolderPath;
    /**
     * Set only when init succeeds; doubles as the printer name and as the key print compares with
     * each record's target printer name.
     */
    String mFileName;
    /**
     * True unless configs named the file explicitly; a default printer accepts every record
     * regardless of its target.
     */
    boolean mIsDefaultLog;

    public FilePrinter(Context context) {
        mCtx = context;
    }

    @Override
    public final boolean init(String folderName, HashMap<String, String> configs) {
        // The folder is stored first because init(configs) fills in the default folder only while
        // mFolderPath is still null.
        mFolderPath = folderName;
        return init(configs);
    }

    @Override
    public final boolean init(HashMap<String, String> configs) {
        boolean ret = false;

        // Suffix of an underscore, eight date digits, an underscore and six time digits, formatted
        // in the US locale so the digits don't vary with the device language.
        String logDate = new SimpleDateFormat("_yyyyMMdd_HHmmss", Locale.US).format(Calendar.getInstance().getTime());

        if (mFolderPath == null) {
            if (android.os.Build.VERSION.SDK_INT >= 29)
                mFolderPath = Environment.DIRECTORY_DOCUMENTS + File.separator + "Lorvevel" + File.separator + "Log" + File.separator;
            else
                mFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                        + File.separator + "Lorvevel" + File.separator + "Log" + File.separator;
        }
        // The inner folder is appended with no separator: after the default path, which ends in a
        // separator, "sub" gives ".../Log/sub", while a caller folder without a trailing separator
        // merges with it. configs must be non-null.
        if (configs.get("folder_name") != null && configs.get("folder_name") != null) {
            String inner_folder = configs.get("folder_name");
            mFolderPath = mFolderPath + inner_folder;
        }

        String file_name = "LorvevelLog" + logDate + ".txt";
        // file_name is used verbatim, with no timestamp or extension added, and makes the printer
        // selective; device_name only replaces the prefix, so "Bud" gives "Bud" plus the suffix
        // plus ".txt".
        if (configs.get("file_name") != null && configs.get("file_name") != null) {
            file_name = configs.get("file_name");
            mIsDefaultLog = false;
        } else if (configs.get("device_name") != null) {
            file_name = configs.get("device_name") + logDate + ".txt";
            mIsDefaultLog = true;
        } else {
            mIsDefaultLog = true;
        }


        try {
            // Each call inserts a new MediaStore entry rather than reopening an existing one.
            if (android.os.Build.VERSION.SDK_INT >= 29) {
                ContentResolver resolver = mCtx.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, file_name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                        mFolderPath);
                Uri uri = resolver.insert(
                        MediaStore.Files.getContentUri("external"), values);
                outputStream = resolver.openOutputStream(uri);
            } else {
                File folder = new File(mFolderPath);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                mFile = new File(mFolderPath, file_name);
                if (!mFile.exists())
                    mFile.createNewFile();
                // Append mode keeps earlier content when a fixed file_name points at a file that
                // already exists.
                mFos = new FileOutputStream(mFile, true);
            }

            // Reached only when a stream opened; after a failure init returns false and mFileName
            // keeps its earlier value.
            mFileName = file_name;
            ret = true;

        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e("Lorvevel-Exception", sw.toString());
        }

        return ret;
    }

    @Override
    public final void print(LogInfo info) {
        // Objects.equals accepts a null target name, and a selective printer then skips the
        // record.
        if (mIsDefaultLog || Objects.equals(info.getTargetPrinterName(), mFileName)) {
            switch (info.getLogType()) {
                case TEXT:
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HH:mm:ss.SSS", Locale.US);


                    // For tag "BT" and text "ok" the line is the formatted time, "--", "BT:ok" and
                    // a newline.
                    String line = format.format(info.getTimeStamp()) + "--" + info.getTag() + ":" + info.getText() + "\n";


                    logToFile(line);

                    break;
                case STRUCTED_LOG:
                    format = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS", Locale.US);

                    // Builds "time = <time>, level = <level>[, tag = <tag>], <text>"; the tag part
                    // is dropped when the tag is empty, and this time format uses dashes, unlike
                    // the TEXT one.
                    line = "time = " + format.format(info.getTimeStamp());
                    line += ", level = " + info.getLogLevelText();

                    if (info.getTag().length() > 0)
                        line += ", tag = " + info.getTag();

                    line += ", " + info.getText() + "\n";

                    logToFile(line);

                    break;
                case BINARY:
                    // Raw bytes are written unchanged, with no timestamp and no trailing newline.
                    logToFile(info.getRaw());
                    break;
            }
        }
    }

    @Override
    public final void destroy() {
        // On one device only one of the two streams can be open, since init and logToFile branch
        // on the same SDK level.
        try {
            if (mFos != null)
                mFos.close();
            if (outputStream != null)
                outputStream.close();
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e("Lorvevel-Exception", sw.toString());
        }
    }

    @Override
    public final String getPrinterName() {
        return mFileName;
    }

    /**
     * Log to file
     * @param log string to log
     */
    final void logToFile(String log) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= 29) {

                // getBytes uses the platform default charset. If init failed the stream is null,
                // and the resulting exception is caught and logged like any write error.
                outputStream.write(log.getBytes());
            } else
                mFos.write(log.getBytes());
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e("Lorvevel-Exception", sw.toString());
        }
    }

    /**
     * Log to file
     * @param logRaw byte array to log
     */
    final void logToFile(byte[] logRaw) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= 29) {
                // Same stream choice as the String overload; the whole array is written.
                outputStream.write(logRaw);
            } else
                mFos.write(logRaw);
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e("Lorvevel-Exception", sw.toString());
        }
    }
}
