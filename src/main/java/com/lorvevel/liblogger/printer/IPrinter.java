package com.lorvevel.liblogger.printer;

import com.lorvevel.liblogger.LogInfo;

import java.util.HashMap;

/**
 * A log output sink. Callers run one of the init overloads before print, and destroy when done.
 * getPrinterName identifies the sink; FilePrinter matches it against a log's target printer name.
 */
public interface IPrinter {
    /**
     * initial pretreatment
     * @param configs configurations in HashMap
     * @return true for pretreatment success, otherwise failed
     */
    boolean init(HashMap<String, String> configs);

    /**
     * initial pretreatment with a folder
     * @param folderName the folder name
     * @param configs configurations in HashMap
     * @return true for pretreatment success, otherwise failed
     */
    boolean init(String folderName, HashMap<String, String> configs);

    /**
     * print log
     * @param info log information to print
     */
    void print(LogInfo info);

    /**
     * the destructor
     */
    void destroy();

    /**
     * get printer name
     * @return printer name
     */
    String getPrinterName();
}
