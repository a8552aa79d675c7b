/*
 * Hands each plain-text log record to the callback given at construction as one "tag:text" line;
 * both init overloads succeed without reading their arguments, destroy releases nothing, and the
 * printer name is the fixed TAG.
 */
package com.lorvevel.liblogger.printer;

import com.lorvevel.liblogger.LogInfo;

import java.util.HashMap;

public class CallbackPrinter implements IPrinter {
    static final String TAG = "CallbackPrinter";

    public CallbackPrinter(ILogCallback requestCallback) {
        mLogCallback = requestCallback;
    }

    private ILogCallback mLogCallback;

    @Override
    public final boolean init(HashMap<String, String> configs) {
        return true;
    }

    @Override
    public final boolean init(String folderName, HashMap<String, String> configs) {
        return true;
    }

    @Override
    public final void print(LogInfo info) {
        switch (info.getLogType()) {
            case TEXT:
                // For tag "BT" and text "ready" the callback receives "BT:ready\n"; structured
                // records, and any type without a case here, produce no output.
                mLogCallback.outputLog(info.getTag() + ":" + info.getText() + "\n");

                break;
            case STRUCTED_LOG:
                break;
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public final String getPrinterName() {
        return TAG;
    }


    public interface ILogCallback {
        void outputLog(String msg);
    }

}
