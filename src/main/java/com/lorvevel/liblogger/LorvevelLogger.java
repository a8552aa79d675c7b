/*
 * Filters log calls by level, echoes them to the Android log, and queues them for a background
 * PrintThread that passes each entry to every registered printer. The thread follows the printer
 * list. The first addPrinter starts it, and removing the last printer or calling destroy stops it
 * by clearing mIsRunning. Entries are queued only while at least one printer is registered.
 * mFlowLock serializes add, remove and destroy. The print thread holds the mPrinterList monitor
 * while dispatching, so the list never changes mid-dispatch.
 */
package com.lorvevel.liblogger;

import android.os.SystemClock;
import android.util.Log;

import com.lorvevel.liblogger.printer.IPrinter;
import com.lorvevel.libutils.Converter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LorvevelLogger {
    static final String TAG = LorvevelLogger.class.getSimpleName();
    /**
     * Loop condition for PrintThread; stopThread clears it and startThread sets it.
     */
    private boolean mIsRunning= false;
    /**
     * A call is kept when its level is at least this value; the default E keeps only errors, and
     * LOG_OFF (6) drops everything, since no level reaches 6.
     */
    private int mLogLevel = LOG_LEVEL_E;
    private PrintThread mPrintThread;

    public static final int LOG_LEVEL_V = 1;
    public static final int LOG_LEVEL_D = 2;
    public static final int LOG_LEVEL_I = 3;
    public static final int LOG_LEVEL_W = 4;
    public static final int LOG_LEVEL_E = 5;
    public static final int LOG_OFF = 6;

    /**
     * Changed only under its own monitor, which PrintThread also holds while iterating.
     */
    private ArrayList<IPrinter> mPrinterList = new ArrayList<>();
    /**
     * Written by any calling thread and drained by PrintThread; being a concurrent queue, it needs
     * no extra lock.
     */
    private ConcurrentLinkedQueue<LogInfo> mLogQueue = new ConcurrentLinkedQueue<>();
    /**
     * true makes addLogToQueue build STRUCTED_LOG entries, and false makes it build plain TEXT
     * entries.
     */
    private boolean mIsNewFormat = true;

    /**
     * Held by addPrinter, removePrinter and destroy, so only one of them changes the printer set
     * at a time.
     */
    private Object mFlowLock = new Object();

    /**
     * Shared fallback instance; the constructor is package-private so LorvevelLoggerMgr can create
     * one logger per address.
     */
    private static LorvevelLogger gSingletonInstance = new LorvevelLogger();

    public static LorvevelLogger getInstance(){
        return gSingletonInstance;
    }
    LorvevelLogger(){

    }

    public final void switchTextLogFormat(boolean newFormat){
        mIsNewFormat = newFormat;
    }

    public final void addPrinter(IPrinter printer){
        String printerName = printer.getPrinterName();

        synchronized(mFlowLock) {
            for (IPrinter p : mPrinterList) {
                // Names match when they are the same reference (both null included) or equal
                // strings; a duplicate is ignored, so the printer registered first under a name
                // stays.
                if (p.getPrinterName() == printerName || (printerName != null && printerName.equals(p.getPrinterName()))) {
                    Log.d(TAG, "addPrinter: " + printerName + " is existed");
                    return;
                }
            }

            synchronized (mPrinterList) {
                //start thread
                if(mPrinterList.isEmpty()){
                    // The thread starts before the printer is added; the queue it clears is empty
                    // anyway, because addLogToQueue drops entries while the list is empty.
                    startThread();
                }
                mPrinterList.add(printer);
            }
        }
    }

    public final void removePrinter(String printerName){
        synchronized(mFlowLock) {
            for (IPrinter p : mPrinterList) {
                if (p.getPrinterName().equals(printerName)) {
                    int cnt = 0;
                    // Waits for the print thread to drain pending entries, for at most 11 sleeps
                    // of 10 ms (about 110 ms); entries still queued after that stay in the queue.
                    while (!mLogQueue.isEmpty()) {
                        try {
                            Thread.sleep(10);
                        } catch (Exception e) {
                            e(e);
                        }

                        if (++cnt > 10)
                            break;
                    }

                    synchronized (mPrinterList) {
                        p.destroy();
                        mPrinterList.remove(p);
                        Log.d(TAG, "removePrinter: " + printerName);

                        //stop thread
                        if (mPrinterList.isEmpty()) {
                            stopThread();
                        }
                    }
                    // Leaving the for-each right after removing an element avoids a
                    // ConcurrentModificationException on the next iteration.
                    break;
                }
            }
        }
    }

    /**
     * Package-private teardown used by LorvevelLoggerMgr: it removes every printer after a short
     * drain wait for each, then discards the queue and signals the thread to stop.
     */
    final void destroy(){
        synchronized(mFlowLock) {
            // Iterates over a copy because each printer is removed from mPrinterList inside the
            // loop.
            for (IPrinter p : new ArrayList<>(mPrinterList)) {
                int cnt = 0;
                while (!mLogQueue.isEmpty()) {
                    SystemClock.sleep(10);
                    if (++cnt > 10) {
                        break;
                    }
                }

                synchronized (mPrinterList) {
                    p.destroy();
                    mPrinterList.remove(p);
                }
            }
        }
        clearLog();

        stopThread();
    }

    //將還沒印出的log刪除
    public final void clearLog(){
        mLogQueue.clear();
    }

    //設定要印出的log層級
    public final void setLogLevel(int logLevel){
        mLogLevel = logLevel;
    }

    public final void v(String tag, String text){
        if(LorvevelLogger.LOG_LEVEL_V >= mLogLevel){
            Log.v(tag, text);
            addLogToQueue(LorvevelLogger.LOG_LEVEL_V, tag, text);
        }
    }

    /**
     * The byte overloads check the level before converting to hex, so filtered calls skip the
     * conversion; the inner call checks again.
     */
    public final void v(String tag, byte[] byteVal){
        if(LorvevelLogger.LOG_LEVEL_V >= mLogLevel) {
            v(tag, Converter.byte2HexStr(byteVal));
        }
    }

    public final void d(String tag, String text){
        if(LorvevelLogger.LOG_LEVEL_D >= mLogLevel) {
            // The thread-id prefix goes into both the Android log and the queued text, so printers
            // see the same line.
            Log.d(tag, TID() + text);
            addLogToQueue(LorvevelLogger.LOG_LEVEL_D, tag, TID() + text);
        }
    }
    private final String TID(){
        // Process.myTid returns the kernel thread id of the calling thread.
        return "thread_id = " + android.os.Process.myTid() + ", ";
    }
    public final void d(String tag, byte[] byteVal){
        if(LorvevelLogger.LOG_LEVEL_D >= mLogLevel) {
            d(tag, Converter.byte2HexStr(byteVal));
        }
    }

    public final void i(String tag, String text){
        if(LorvevelLogger.LOG_LEVEL_I >= mLogLevel) {
            Log.i(tag, text);
            addLogToQueue(LorvevelLogger.LOG_LEVEL_I, tag, text);
        }
    }
    public final void i(String tag, byte[] byteVal){
        if(LorvevelLogger.LOG_LEVEL_I >= mLogLevel) {
            i(tag, Converter.byte2HexStr(byteVal));
        }
    }

    public final void w(String tag, String text){
        if(LorvevelLogger.LOG_LEVEL_W >= mLogLevel) {
            Log.w(tag, text);
            addLogToQueue(LorvevelLogger.LOG_LEVEL_W, tag, text);
        }
    }
    public final void w(String tag, byte[] byteVal){
        if(LorvevelLogger.LOG_LEVEL_W >= mLogLevel) {
            w(tag, Converter.byte2HexStr(byteVal));
        }
    }


    public final void e(String tag, String text){
        if(LorvevelLogger.LOG_LEVEL_E >= mLogLevel) {
            Log.e(tag, text);
            addLogToQueue(LorvevelLogger.LOG_LEVEL_E, tag, text);
        }
    }
    public final void e(String tag, byte[] byteVal){
        if(LorvevelLogger.LOG_LEVEL_E >= mLogLevel) {
            e(tag, Converter.byte2HexStr(byteVal));
        }
    }

    /**
     * The stack trace is written into a string and logged at E level under a fixed tag.
     */
    public final void e(Exception e){
        if(LorvevelLogger.LOG_LEVEL_E >= mLogLevel) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            e("Lorvevel-Exception", errors.toString());
        }
    }

    /**
     * Raw entries skip the level filter and the Android log; they go only to the queue, carrying
     * the target printer name for printers to read.
     */
    public final void raw(String targetPrinterName, String tag, String raw) {
        addLogToQueue(targetPrinterName, tag, raw);
    }

    public final void raw(String targetPrinterName, String tag, byte[] raw) {
        addLogToQueue(targetPrinterName, tag, raw);
    }

    class PrintThread extends Thread{
        @Override
        public final void run() {
            while(mIsRunning){
                // Polls about every millisecond while idle rather than blocking.
                if(mLogQueue.isEmpty()){
                    try{
                        Thread.sleep(1);
                    }catch(Exception e){
                        e(e);
                    }

                    continue;
                }

                // Drains until the queue is empty or stop is signalled, then returns to idle
                // polling.
                while(mIsRunning){
                    if(mLogQueue.isEmpty())
                        break;

                    LogInfo log = mLogQueue.poll();
                    if(log != null)
                    {
                        // Held for one entry at a time, so addPrinter and removePrinter wait at
                        // most one dispatch to change the list.
                        synchronized (mPrinterList) {
                            for (IPrinter printer : mPrinterList) {
                                printer.print(log);
                            }//for mPrinterList
                        }//synchronized
                    }
                    else
                        break;
                }//while mIsRunning
            }//while mIsRunning
        }//run
    }

    final void startThread() {
        try {
            // Signals an earlier thread to stop and waits up to one second for it to end before a
            // new one is started.
            if (mPrintThread != null) {
                mIsRunning = false;
                mPrintThread.join(1000);
            }

            // Discards anything queued before the restart.
            clearLog();

            mIsRunning = true;
            mPrintThread = new PrintThread();
            mPrintThread.start();
        } catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Log.e("Lorvevel-Exception", errors.toString());
        }
    }

    final void stopThread() {
        // Does not join; the thread exits after it finishes dispatching its current entry.
        mIsRunning = false;
    }

    public final void addLogToQueue(int logLevel, String tag, String text){

        if(mPrinterList.isEmpty())//沒有 log 需要被印出
            return;

        // In the new-format branch the flag passed on is always true.
        if(mIsNewFormat)
            mLogQueue.add(new LogInfo(logLevel, tag, text, mIsNewFormat));
        else
            mLogQueue.add(new LogInfo(logLevel, tag, text));
    }

    public final void addLogToQueue(String targetPrinterName, String tag, String raw) {
        if(mPrinterList.isEmpty())//沒有 log 需要被印出
            return;

        mLogQueue.add(new LogInfo(targetPrinterName, tag, raw));
    }
    public final void addLogToQueue(String targetPrinterName, String tag, byte[] raw) {
        if(mPrinterList.isEmpty())//沒有 log 需要被印出
            return;

        mLogQueue.add(new LogInfo(targetPrinterName, tag, raw));
    }
}
