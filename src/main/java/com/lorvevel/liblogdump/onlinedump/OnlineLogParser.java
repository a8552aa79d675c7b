/*
 * Turns raw online-log packets into queued log entries and writes them to a dump file in the
 * public Documents folder. parseRxDataToQueue checks the header, queues the whole packet, and
 * passes the payload of two packet types to parsingTextureLog, which queues its text form.
 * createLogFile opens the output stream that logToFile writes to and stop closes, so it must be
 * called first. On API 29 and above that stream comes from MediaStore; below it, the file is
 * opened directly and appended to.
 */
package com.lorvevel.liblogdump.onlinedump;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvevel.liblogdump.AbstractLogParser;
import com.lorvevel.libutils.Converter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class OnlineLogParser extends AbstractLogParser {
    final static String TAG = "OnlineLogParser";
    /**
     * Used only on API 29 and above; mRawFile and mFos serve the older path.
     */
    private OutputStream mOutputStream;
    private LoggerList<Byte> ret = null;
    /**
     * Number of leading bytes that parsingTextureLog removes before converting the rest to text.
     */
    private int LENGTH_TEXTURE_HEADER = 10;
    private File mRawFile = null;
    private FileOutputStream mFos = null;

    public OnlineLogParser() {
    }

    @Override
    public final boolean parseRxDataToQueue(byte[] rxData){
        // The payload starts at index 6, so a shorter packet cannot hold a header and is rejected.
        int efuseStartIndex = 6;
        if (rxData == null || rxData.length < efuseStartIndex) {
            return false;
        }
        // The length field from bytes 2 and 3, minus 2, is the payload size copied from index 6;
        // for example, a 20-byte packet with a field of 16 gives 14 bytes, which just fits.
        int length = Converter.bytesToShort(rxData[3],rxData[2]) - 2;
        if (length < 0 || length > rxData.length - efuseStartIndex) {
            return false;
        }
        byte[] payload = new byte[length];
        System.arraycopy(rxData,efuseStartIndex,payload,0,length);
        // The whole packet is queued whatever its type, and any packet that passes the checks
        // returns true.
        addLogToQueue(rxData);
        if((rxData[4] == (byte)0x10) && (rxData[5] == (byte)0x0f)){
            parsingTextureLog(payload);
        }
        else if((rxData[4] == (byte)0x40) && (rxData[5] == (byte)0x0f)){
            parsingTextureLog(payload);
        }
        return true;
    }

    @Override
   public final void createLogFile(Context ctx, String folder_name, String fileName) {
        try {
            // The same SDK test is used in logToFile and stop, so each picks the stream opened
            // here.
            if (Build.VERSION.SDK_INT >= 29) {
                String pathUrl = android.os.Environment.DIRECTORY_DOCUMENTS + File.separator + "Lorvevel" + File.separator + "Dump" + File.separator + folder_name + File.separator;

                ContentResolver contentResolver = ctx.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, pathUrl);

                // RELATIVE_PATH places the entry under Documents/Lorvevel/Dump/<folder_name>/
                // without direct file access.
                Uri insert = contentResolver.insert(MediaStore.Files.getContentUri("external"), values);
                mOutputStream = contentResolver.openOutputStream(insert);
            } else {
                String pathUrl = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOCUMENTS) + File.separator + "Lorvevel" + File.separator + "Dump" + File.separator + folder_name + File.separator;
                File folder = new File(pathUrl);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                mRawFile = new File(pathUrl, fileName);
                if (!mRawFile.exists()) {
                    mRawFile.createNewFile();
                }
                // Opened in append mode, so an existing file with the same name is extended, not
                // overwritten.
                FileOutputStream fos = new FileOutputStream(mRawFile, true);
                mFos = fos;
            }
        }
        catch (IOException e) {
            // If opening fails, the stream stays unset, and logToFile and stop skip their null
            // stream.
            e.printStackTrace();
        }
    }

    @Override
    public void renameLogfile(String objectLogName, String hexLogName) {return;}

    @Override
    public final String getNewLogFileName() {
        // Always returns null, because createLogFile receives its file name from the caller.
        return null;
    }

    @Override
    public final void logToFile(byte[] buf) {
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                if (mOutputStream != null) {
                    mOutputStream.write(buf);
                }
            } else{
                if (mFos != null) {
                    mFos.write(buf);
                }
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d(TAG, "FileNotFoundException: " + e.getMessage());
        }
        catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "IOException 2: " + e.getMessage());
        }
    }
    @Override
    public final void stop() {
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                if (mOutputStream != null) {
                    mOutputStream.flush();
                    // The stream fields still hold the closed streams afterwards, so a later
                    // logToFile raises an IOException that it catches and logs.
                    mOutputStream.close();
                }
            } else{
                if (mFos != null) {
                    mFos.flush();
                    mFos.close();
                }
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d(TAG, "FileNotFoundException: " + e.getMessage());
        }
        catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "IOException 2: " + e.getMessage());
        }

    }

    /**
     * Drops the first 10 bytes and queues the rest as text; a payload shorter than 10 is ignored,
     * and exactly 10 queues an empty conversion.
     */
    public final synchronized void parsingTextureLog(byte[] rawData){
        if (rawData == null || rawData.length < LENGTH_TEXTURE_HEADER) {
            return;
        }
        byte[] payload = new byte[rawData.length-LENGTH_TEXTURE_HEADER];
        System.arraycopy(rawData,LENGTH_TEXTURE_HEADER,payload,0,payload.length);
        addLogToTextureQueue(Converter.hexToAsciiString(payload));
    }


}
