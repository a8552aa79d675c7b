/*
 * Opens one append-mode file in startLogger and funnels every write and the final close through a
 * single-thread executor, so writes and the close happen in the order they were queued. Events
 * queued before startLogger or after stop are dropped. If the file can't be opened, the failure is
 * only logged and the executor still starts, so later events are accepted but written nowhere.
 */
package com.lorvevel.liblogdump.twomicdump;

import android.os.Environment;

import com.lorvevel.liblogdump.LogEvent;
import com.lorvevel.liblogger.LorvevelLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Writes the two-mic dump lines to Documents/Lorvevel/Dump/<folder>/<file> on a worker thread, in
 * the order they are queued.
 */
public class AirDumpLogger {
    private static final String TAG = "AirDumpLogger";
    private final LorvevelLogger gLogger = LorvevelLogger.getInstance();
    private ExecutorService mWriter;
    private FileOutputStream mFos;

    public final void startLogger(String folder, String fileName) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "Lorvevel" + File.separator + "Dump" + File.separator + folder);
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            mFos = new FileOutputStream(new File(dir, fileName), true);
        } catch (IOException e) {
            gLogger.e(e);
        }
        mWriter = Executors.newSingleThreadExecutor();
    }

    public final void addEventToQueue(LogEvent event) {
        if (mWriter == null || mWriter.isShutdown()) {
            return;
        }
        mWriter.execute(() -> {
            try {
                if (mFos != null) {
                    // Only logStr is written and no separator is added, so each event must carry
                    // its own line ending.
                    mFos.write(event.logStr.getBytes(StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                gLogger.e(e);
            }
        });
    }

    /** Writes what is queued, then closes the file. */
    public final void stop() {
        if (mWriter == null) {
            return;
        }
        // The close is queued behind pending writes, so shutdown lets them finish first; nothing
        // is written after it.
        mWriter.execute(() -> {
            try {
                if (mFos != null) {
                    mFos.close();
                }
            } catch (IOException e) {
                gLogger.e(e);
            }
            mFos = null;
        });
        mWriter.shutdown();
    }
}
