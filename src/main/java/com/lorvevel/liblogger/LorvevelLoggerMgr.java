/*
 * Keeps one LorvevelLogger per address in a map guarded by its own monitor. getLogger with a
 * printer creates the logger on first request and registers the printer on it; duplicate printer
 * names are ignored by addPrinter. getLogger without a printer only looks up the address, falling
 * back to the shared LorvevelLogger instance. removeLogger and destroy tear down the loggers and
 * drop them from the map.
 */
package com.lorvevel.liblogger;

import com.lorvevel.liblogger.printer.IPrinter;

import java.util.HashMap;

public class LorvevelLoggerMgr {
    static final String TAG = LorvevelLoggerMgr.class.getSimpleName();

    /**
     * Keys are the address strings exactly as callers pass them; HashMap also accepts a null key.
     */
    HashMap<String, LorvevelLogger> mBdaLoggerMap = new HashMap<>();

    private static LorvevelLoggerMgr gSingletonInstance = new LorvevelLoggerMgr();

    public static LorvevelLoggerMgr getInstance(){
        return gSingletonInstance;
    }
    private LorvevelLoggerMgr(){

    }

    public final LorvevelLogger getLogger(String address, IPrinter printer){
        LorvevelLogger logger = null;
        synchronized (mBdaLoggerMap) {
            if (mBdaLoggerMap.containsKey(address)) {
                logger = mBdaLoggerMap.get(address);
            } else {
                logger = new LorvevelLogger();
                mBdaLoggerMap.put(address, logger);
            }
        }

        // Called outside the map lock; the first printer on a logger starts its print thread.
        logger.addPrinter(printer);

        return logger;
    }
    public final LorvevelLogger getLogger(String address){

        LorvevelLogger logger = null;

        synchronized (mBdaLoggerMap) {
            if (mBdaLoggerMap.containsKey(address)) {
                logger = mBdaLoggerMap.get(address);
            }
        }

        // An unknown address gets the shared instance, which is never stored in the map, so
        // removeLogger and destroy never tear it down.
        return logger == null ? LorvevelLogger.getInstance() : logger;
    }

    public final void removeLogger(String address){
        synchronized (mBdaLoggerMap) {
            if (mBdaLoggerMap.containsKey(address)) {
                // destroy may wait about 110 ms per printer for the queue to drain, and the map
                // lock is held meanwhile, so other getLogger calls block.
                mBdaLoggerMap.get(address).destroy();
                mBdaLoggerMap.remove(address);
            }
        }
    }

    public final void destroy(){
        synchronized (mBdaLoggerMap) {
            for (LorvevelLogger logger : mBdaLoggerMap.values()) {
                logger.destroy();
            }

            // Cleared only after every logger has been destroyed, so later lookups fall back to
            // the shared instance.
            mBdaLoggerMap.clear();
        }
    }

}
