/*
 * Holds one log entry that LorvevelLogger queues and hands to its printers. The constructor chosen
 * sets the entry type: leveled text, structured text, printer-targeted text or printer-targeted
 * binary. Each constructor takes the timestamp at construction time. After construction the fields
 * are exposed only through getters.
 */
package com.lorvevel.liblogger;

import java.util.Calendar;
import java.util.Date;

public class LogInfo {
    /**
     * TEXT comes from the two plain-text constructors, STRUCTED_LOG from the four-argument one,
     * and BINARY from the byte-array one.
     */
    public static enum LOG_TYPE{
        TEXT,
        BINARY,
        STRUCTED_LOG;
    }

    private String TargetPrinterName;
    private LOG_TYPE LogType;
    private Date TimeStamp;
    private int LogLevel;
    private String Tag;
    private String Text;
    private byte[] Raw;

    private boolean mIsNewFormat = false;

    //log type : text
    public LogInfo(int logLevel, String tag, String text){
        // Entries built here have no target printer name, which stays null.
        LogType = LOG_TYPE.TEXT;
        TimeStamp = Calendar.getInstance().getTime();
        LogLevel = logLevel;
        Tag = tag;
        Text = text;
    }

    //log type : structed_log
    public LogInfo(int logLevel, String tag, String text, boolean newFormat){
        // LorvevelLogger uses this constructor whenever its new-format flag is on, passing true.
        LogType = LOG_TYPE.STRUCTED_LOG;
        TimeStamp = Calendar.getInstance().getTime();
        LogLevel = logLevel;
        Tag = tag;
        Text = text;
        mIsNewFormat = newFormat;
    }

    //log type : text
    public LogInfo(String targetPrinterName, String tag, String text){
        // Printer-targeted entries leave LogLevel at its default 0, so getLogLevelText returns
        // "Unknown" for them.
        TargetPrinterName = targetPrinterName;

        TimeStamp = Calendar.getInstance().getTime();
        LogType = LOG_TYPE.TEXT;
        Tag = tag;
        Text = text;
    }

    //log type : bin
    public LogInfo(String targetPrinterName, String tag, byte[] raw){
        // Text stays null for binary entries, and Raw stays null for every other type.
        TargetPrinterName = targetPrinterName;

        TimeStamp = Calendar.getInstance().getTime();
        LogType = LOG_TYPE.BINARY;
        Tag = tag;
        Raw = raw;
    }

    public final String getTargetPrinterName(){
        return TargetPrinterName;
    }

    public final LOG_TYPE getLogType(){
        return LogType;
    }

    public final Date getTimeStamp(){
        return TimeStamp;
    }

    public final int getLogLevel(){
        return LogLevel;
    }

    /**
     * Levels 1 to 5 map to V, D, I, W and E; any other value, such as 0 or LOG_OFF (6), gives
     * "Unknown".
     */
    public final String getLogLevelText() {
        String logText = "";
        switch (LogLevel){
            case LorvevelLogger.LOG_LEVEL_V:
                logText = "V";
                break;

            case LorvevelLogger.LOG_LEVEL_D:
                logText = "D";
                break;

            case LorvevelLogger.LOG_LEVEL_I:
                logText = "I";
                break;

            case LorvevelLogger.LOG_LEVEL_W:
                logText = "W";
                break;

            case LorvevelLogger.LOG_LEVEL_E:
                logText = "E";
                break;

            default:
                logText = "Unknown";
                break;
        }
        return logText;
    }

    public final String getTag(){
        return Tag;
    }

    public final String getText(){
        return Text;
    }

    /**
     * Returns the array reference given to the constructor, so changes made to it elsewhere show
     * up here.
     */
    public final byte[] getRaw(){
        return Raw;
    }
}
