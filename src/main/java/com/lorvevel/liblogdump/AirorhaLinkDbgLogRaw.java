/*
 * Buffers raw byte packets in a queue, and a background LogThread takes them one at a time through
 * the current parser, writes the parser's log output to file and sends its text output to the
 * listener manager. A parser must be set through changeParser before any bytes are queued, because
 * the thread and the file methods call mParser without a null check. startLogger must run before
 * stop, continueLogger or cancel, since those lock on the queue it creates. The thread,
 * addRawBytesToQueue and logToFile share this object's monitor, so a producer waits while a packet
 * is being processed. Each thread loops only while mIsRunning is set and mLogThread still refers
 * to it.
 */
package com.lorvevel.liblogdump;

import android.content.Context;

import com.lorvevel.liblogdump.ancdump.AncDumpParser;
import com.lorvevel.liblogdump.minidump.LogDumpParser;
import com.lorvevel.liblogdump.onlinedump.OnlineLogParser;
import com.lorvevel.liblogger.LorvevelLogger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AirorhaLinkDbgLogRaw {
    private static String TAG = "AirorhaLinkDbgLogRaw";
    private LorvevelLogger mLogger;
    /**
     * Stays null until startLogger, so bytes added before then are dropped; its monitor also
     * guards stop, continueLogger and cancel.
     */
    private BlockingQueue<byte[]> mLogRawQueue;
    private LogThread mLogThread;
    /**
     * Read by every LogThread loop and cleared by stop, cancel and a failing logToFile.
     */
    private boolean mIsRunning;
    private LorvevelDumpMgr mMgr;
    private AbstractLogParser mParser;
    private String mFolder;
    private String mFilename;
    /**
     * Decides which listener callback receives parsed text and whether the log count is notified.
     */
    private AbstractLogParser.Type mType;

    public AirorhaLinkDbgLogRaw(LorvevelDumpMgr mgr, String folder, String filename) {
        mMgr = mgr;
        mFolder = folder;
        mFilename = filename;
        mLogger = LorvevelLogger.getInstance();
    }

    public final void renameLogFileByLogHeader(String dbgLogName, String onlineLogName) {
        mParser.renameLogfile(dbgLogName, onlineLogName);
    }

    public final String getNewLogFileName() {
        return mParser.getNewLogFileName();
    }

    /**
     * Mimidump and Offlinedump share LogDumpParser. Each call builds a new parser, which opens its
     * own log file under mFolder and mFilename.
     */
    public final void changeParser(Context context, AbstractLogParser.Type type) {
        mLogger.d(TAG, "changeParser: " + type);
        mType = type;
        switch (type) {
            case Mimidump:
            case Offlinedump:
                mParser = new LogDumpParser();
                break;
            case Onlinedump:
                mParser = new OnlineLogParser();
                break;
            case AncDump:
                mParser = new AncDumpParser();
                break;
        }
        mParser.createLogFile(context, mFolder, mFilename);
    }

    public final void startLogger() {
        mIsRunning = true;
        // A new queue discards anything queued before. If this runs twice, the first thread ends
        // at its next check because mLogThread no longer refers to it.
        this.mLogRawQueue = new LinkedBlockingQueue<byte[]>();

        mLogThread = new LogThread();
        mLogThread.start();
    }

    /**
     * The thread reference is kept, but its loop ends at the next check because mIsRunning is
     * false.
     */
    public final void stop() {
        synchronized (mLogRawQueue) {
            mIsRunning = false;

            if (mParser != null) {
                mParser.stop();
            }
        }
    }

    public final void continueLogger() {
        synchronized (mLogRawQueue) {
            mIsRunning = true;
            // Replacing the reference also ends any earlier thread still looping, since it fails
            // the mLogThread == this check.
            mLogThread = new LogThread();
            mLogThread.start();
        }
    }

    /**
     * The thread exits once its reference is dropped or mIsRunning becomes false.
     */
    public final void cancel() {
        synchronized (mLogRawQueue) {
            if (mLogRawQueue != null) {
                // Pending packets are dropped rather than parsed.
                mLogRawQueue.clear();
            }
            if (mLogThread != null) {
                mLogThread = null;
            }
            mIsRunning = false;
        }
    }

    /**
     * Uses the same monitor as the LogThread's block, so an add waits until the current packet is
     * fully handled.
     */
    public final synchronized void addRawBytesToQueue(byte[] bytes) {
        if (mLogRawQueue != null) {
            mLogRawQueue.add(bytes);
        }
    }

    /**
     * Any exception from the parser is logged and stops logging, which ends the thread loop. The
     * thread calls this while already holding the monitor, which Java allows.
     */
    public final synchronized void logToFile(byte[] b) {
        try {
            mParser.logToFile(b);
        } catch (Exception e) {
            mLogger.d(TAG, e.getMessage());
            stop();
        }
    }

    class LogThread extends Thread {
        @Override
        public final void run() {
            // Spins without waiting while the queue is empty; the loop ends when mIsRunning
            // is cleared or another thread replaces this one.
            while (mIsRunning && mLogThread == this) {
                synchronized (AirorhaLinkDbgLogRaw.this) {
                    if (mLogRawQueue != null && mLogRawQueue.size() > 0) {
                        byte[] bytes = mLogRawQueue.poll();
                        // The parser turns the packet into entries on its log and text queues, and
                        // the fronts of those queues are used below.
                        mParser.parseRxDataToQueue(bytes);

                        if (bytes != null) {
                            //keep log to file
                            logToFile(mParser.getLogQueueFront());

                            //texture for log UI
                            if (mParser.getTextureQueueSize() > 0
                                    && mMgr.gLorvevelDumpListenerMgr != null) {
                                // Online dump text goes to notifyUpdateOnlineLog, and text from
                                // every other type goes to notifyUpdateLog.
                                if (mType == AbstractLogParser.Type.Onlinedump) {
                                    mMgr.gLorvevelDumpListenerMgr
                                            .notifyUpdateOnlineLog(mParser.getTextureQueueFront().trim());
                                } else {
                                    mMgr.gLorvevelDumpListenerMgr
                                            .notifyUpdateLog(mParser.getTextureQueueFront().trim());
                                }
                            }

                            //count log item
                            if (mType == AbstractLogParser.Type.Onlinedump
                                    && mMgr.gLorvevelDumpListenerMgr != null) {
                                mMgr.gLorvevelDumpListenerMgr.notifyUpdateLogCount();
                            }
                        }
                    }
                }
            }
        }
    }
}
