/*
 * Parsers fill two lock-free FIFO queues from parseRxDataToQueue, and a consumer on any thread
 * drains them. Each getter polls, so an item is returned once and is then gone. A size is offered
 * only for the text queue; the byte queue is drained until its getter returns null.
 */
package com.lorvevel.liblogdump;

import android.content.Context;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Base of the dump parsers: parseRxDataToQueue turns a received packet into bytes for the log
 * file (addLogToQueue) and text for the log UI (addLogToTextureQueue); AirorhaLinkDbgLogRaw takes
 * them from the front of each queue.
 */
public abstract class AbstractLogParser {
    public enum Type {
        Mimidump,
        Offlinedump,
        Onlinedump,
        AncDump
    }

    private final ConcurrentLinkedQueue<byte[]> mLogQueue = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<String> mTextureQueue = new ConcurrentLinkedQueue<>();

    public abstract void createLogFile(Context context, String folder, String fileName);

    public abstract void logToFile(byte[] data);

    public abstract void stop();

    public abstract boolean parseRxDataToQueue(byte[] rxData);

    public abstract void renameLogfile(String oldName, String newName);

    public abstract String getNewLogFileName();

    protected final void addLogToQueue(byte[] log) {
        mLogQueue.offer(log);
    }

    protected final void addLogToTextureQueue(String text) {
        mTextureQueue.offer(text);
    }

    /** Takes the oldest bytes for the log file, or null when none are queued. */
    public final byte[] getLogQueueFront() {
        return mLogQueue.poll();
    }

    /**
     * The size is a snapshot: ConcurrentLinkedQueue counts by walking the queue, so the value may
     * be stale once returned.
     */
    public final int getTextureQueueSize() {
        return mTextureQueue.size();
    }

    /** Takes the oldest text for the log UI, or null when none is queued. */
    public final String getTextureQueueFront() {
        return mTextureQueue.poll();
    }
}
