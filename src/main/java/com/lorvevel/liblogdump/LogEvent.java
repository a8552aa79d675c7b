/*
 * Plain holder; AirDumpLogger writes only logStr, as UTF-8 bytes.
 */
package com.lorvevel.liblogdump;

/**
 * One line for a dump log file: its type and text.
 */
public class LogEvent {
    public int logType;
    public String logStr;
}
