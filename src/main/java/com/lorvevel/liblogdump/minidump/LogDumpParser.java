/*
 * Writes a dump byte stream to a file in the shared Documents area, then renames the file using
 * fields from its own header. createLogFile opens the output: a MediaStore entry on API levels
 * above 29, a plain file below. logToFile appends each chunk to that output and stop flushes and
 * closes it. renameLogfile reads the first 256 bytes back and builds the new name with
 * getNewFilename. parseRxDataToQueue does not touch the file: it strips a 14-byte prefix from each
 * packet and queues the rest as raw bytes and as hex text.
 */
package com.lorvevel.liblogdump.minidump;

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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LogDumpParser extends AbstractLogParser {
    static final String TAG = "LogDumpParser";
    /**
     * mRawFile and mFos serve API level 29 and below, mCurrentUri and mOutputStream newer levels;
     * every method picks its pair by the same SDK_INT > 29 test.
     */
    private File mRawFile = null;
    private FileOutputStream mFos = null;
    private Uri mCurrentUri = null;
    private Context mCtx = null;
    private OutputStream mOutputStream;
    private String mNewFileName;

    @Override
    public final void createLogFile(Context context, String deviceName, String fileName) {
        mCtx = context;

        try {
            // API 30 and later store the file through MediaStore, passing the Dump folder for
            // deviceName as RELATIVE_PATH instead of an absolute path.
            if (Build.VERSION.SDK_INT > 29) {
                // newer Android: write through MediaStore
                String relativeLocation = Environment.DIRECTORY_DOCUMENTS
                        + File.separator + "Lorvevel" + File.separator + "Dump" + File.separator + deviceName + File.separator;

                ContentResolver resolver = mCtx.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation);
                // insert may return null; the stream is then not opened and stays unset, so later
                // writes are silently skipped.
                mCurrentUri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
                if (mCurrentUri != null) {
                    mOutputStream = resolver.openOutputStream(mCurrentUri);
                }
            }
            else
            {
                String downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                        + File.separator + "Lorvevel" + File.separator + "Dump" + File.separator + deviceName + File.separator;

                File rawFile_Dir = new File(downloadPath);
                if (!rawFile_Dir.exists()) {
                    rawFile_Dir.mkdirs();
                }
                mRawFile = new File(downloadPath, fileName);
                if (!mRawFile.exists()) {
                    mRawFile.createNewFile();
                }

                // Append mode: if a file with this name already exists, new data goes after its
                // old content rather than replacing it.
                mFos = new FileOutputStream(mRawFile, true);
            }

        } catch (IOException ex) {
            // Errors are only printed; the stream stays null and later logToFile and stop calls
            // quietly do nothing.
            ex.printStackTrace();
        }
    }

    @Override
    public final void logToFile(byte[] data) {
        try {
            if (Build.VERSION.SDK_INT > 29) {
                if (mOutputStream != null) {
                    mOutputStream.write(data);
                }
            } else {
                if (mFos != null) {
                    mFos.write(data);
                }
            }

        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            Log.d(TAG, "FileNotFoundException: " + ex.getMessage());
        } catch (IOException ioe) {
            ioe.printStackTrace();
            Log.d(TAG, "IOException 2: " + ioe.getMessage());
        }
    }

    @Override
    public final void stop() {
        try {
            if (Build.VERSION.SDK_INT > 29) {
                if (mOutputStream != null) {
                    mOutputStream.flush();
                    mOutputStream.close();
                }
            } else {
                if (mFos != null) {
                    mFos.flush();
                    mFos.close();
                }
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            Log.d(TAG, "FileNotFoundException: " + ex.getMessage());
        } catch (IOException ioe) {
            ioe.printStackTrace();
            Log.d(TAG, "IOException 2: " + ioe.getMessage());
        }

    }

    @Override
    public final boolean parseRxDataToQueue(byte[] data)
    {
        //get real log data (skip the first 14 bytes)
        byte[] log;
        // Input must be at least 14 bytes long; a shorter array makes this size negative and
        // throws. A 20-byte packet, for example, gives a 6-byte log made of bytes 14 to 19.
        log = new byte[data.length - 14];
        System.arraycopy(data, 14, log, 0, log.length);

        //add log data to queue
        addLogToQueue(log);

        //add hex str to queue
        addLogToTextureQueue(Converter.byte2HexStr(log));

        return true;
    }

    @Override
    public final void renameLogfile(String extNameTail, String peerName) {
        if (Build.VERSION.SDK_INT > 29) {
            // This branch changes only the display name, so the entry keeps its folder and
            // peerName is unused; without a prior createLogFile there is no URI and nothing
            // happens.
            if (mCurrentUri == null)
            {
                return;
            }

            try {
                //read first 256 byte
                InputStream is = mCtx.getContentResolver().openInputStream(mCurrentUri);
                byte[] buf = new byte[256];
                // Every name field lies within the first 256 bytes of the header, which is all
                // getNewFilename slices.
                is.read(buf);
                is.close();

                //get new filename
                mNewFileName = getNewFilename(buf, extNameTail);

                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, mNewFileName);
                mCtx.getContentResolver().update(mCurrentUri, values, null, null);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }else {
            if (null == mRawFile) {
                return;
            }

            try {
                // The target folder comes from peerName, so when it differs from the deviceName
                // given to createLogFile the renamed file moves to another folder.
                String downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                        + File.separator + "Lorvevel" + File.separator + "Dump" + File.separator + peerName + File.separator;
                //read first 256 byte
                byte[] buf = new byte[256];
                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(mRawFile));
                bis.read(buf, 0, buf.length);
                bis.close();

                //rename file
                mNewFileName = getNewFilename(buf, extNameTail);

                File renamedFile = new File(downloadPath, mNewFileName);
                mRawFile.renameTo(renamedFile);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    //builds the new file name from the SKU and UTC time fields of the dump header
    private String getNewFilename (byte[] buf, String extNameTail)
    {
        // The SKU is header bytes 63 to 110 and the UTC time bytes 111 to 158, 48 bytes each.
        byte[] sku = new byte[48];
        byte[] utcTime = new byte[48];
        System.arraycopy(buf, 63, sku, 0, utcTime.length);
        System.arraycopy(buf, 111, utcTime, 0, utcTime.length);

        // Bytes decode with the platform default charset; trim later drops NUL or space padding at
        // either end, as it removes every character up to U+0020.
        String skuStr = new String(sku);
        String utcTimeStr = new String(utcTime);

        // Slashes and backslashes are removed so the SKU cannot add path separators to the file
        // name.
        skuStr = skuStr.replace("/", "");
        skuStr = skuStr.replace("\\", "");

        // Time separators are stripped, so a field reading 12:34:56 becomes 123456.
        utcTimeStr = utcTimeStr.replace("/", "");
        utcTimeStr = utcTimeStr.replace(":", "");
        utcTimeStr = utcTimeStr.replace(" ", "");

        // extNameTail must contain a dot: the text before the first underscore is the prefix, the
        // text after the first dot the extension. For example, mini_x.dmp with SKU AB/1 and time
        // 12:34:56 gives mini_AB1_123456.dmp.
        String[] extName1st_split = extNameTail.split("_");
        String[] extName2nd_split = extNameTail.split("\\.");

        return extName1st_split[0]+"_"+skuStr.trim()+"_"+utcTimeStr.trim()+"."+extName2nd_split[1];
    }

    @Override
    public final String getNewLogFileName()
    {
        return mNewFileName;
    }

}
