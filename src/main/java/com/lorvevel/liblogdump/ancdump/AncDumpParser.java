/*
 * Turns ANC dump packets into 16-bit PCM data kept in two raw files: a main-mic file and a second
 * file whose kind is chosen by the first packet whose mic id is 0x03 or 0x05. createLogFile
 * records the name, a timestamp and the folder. parseRxDataToQueue creates the files lazily,
 * checks the header, pads sequence gaps with filler frames and queues each frame's payload.
 * logToFile then splits the buffer it is given in half and writes the first half to the main-mic
 * stream and the second half to the other stream. Renaming, stop and getNewLogFileName do nothing
 * here.
 */
package com.lorvevel.liblogdump.ancdump;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.lorvevel.liblogdump.AbstractLogParser;
import com.lorvevel.libutils.Converter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AncDumpParser extends AbstractLogParser {
    static final String TAG = "AncDumpParser";
    private OutputStream mOutputStream;
    private String mFilename;
    /**
     * Set once in createLogFile and shared by both file names, so the two files of one session
     * carry the same stamp.
     */
    private String timeStamp;

    private File mMainMicRawFile = null;
    private FileOutputStream mMainMicFos = null;

    private File mOtherMicRawFile = null;
    private FileOutputStream mOtherMicFos = null;

    private String mFolderPath;

    /**
     * Sequence number expected on the next packet, kept in 0..255 and wrapping from 255 to 0.
     */
    private int mSequence = 0;

    public void renameLogfile(String dbgLogName, String onlineLogName) {
    }
    public void stop() {
    }
    public final String getNewLogFileName() {
        return null;
    }
    /**
     * Only the folder is created here. The pcm files themselves are created when the first packet
     * arrives.
     */
    public final void createLogFile(Context context, String folder, String filename) {
        mFilename = filename;
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        timeStamp = format.format(calendar.getTime());
        mFolderPath =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                        .getAbsolutePath() + "/Lorvevel/Dump/" + folder;
        File folderpath = new File(mFolderPath);
        if(!folderpath.exists()){
            folderpath.mkdirs();
        }
    }
    /**
     * Writes nothing until both files exist.
     */
    public final void logToFile(byte[] buffer) {
        if (mMainMicRawFile != null && mOtherMicRawFile != null) {
            // A 200-byte buffer gives two 100-byte halves. With an odd length the last byte is
            // left out, so 9 bytes give two 4-byte halves.
            int bufferLen = buffer.length / 2;
            byte[] buffer1 = new byte[bufferLen];
            byte[] buffer2 = new byte[bufferLen];

            System.arraycopy(buffer, 0, buffer1, 0, bufferLen);
            System.arraycopy(buffer, bufferLen, buffer2, 0, bufferLen);
            try {
                mMainMicFos.write(buffer1);
                mOtherMicFos.write(buffer2);
            }catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.d(TAG, "FileNotFoundException: " + e.getMessage());
            } catch (IOException e2) {
                e2.printStackTrace();
                Log.d(TAG, "IOException 2: " + e2.getMessage());
            }
        }
    }

    public final boolean parseRxDataToQueue(byte[] rxData) {
        // The 14-byte header holds the sequence at 7, the frame count at 8, the payload length at
        // 9 to 12 and the mic id at 13.
        if (rxData == null || rxData.length < 14) {
            Log.d(TAG, "parseRxDataToQueue: packet too short");
            return false;
        }
        // Masked to 0..255 so it compares directly with mSequence.
        int sequenceNbr = rxData[7] & 255;
        // Read as a signed byte, so a value above 127 is negative and the size check below rejects
        // the packet.
        byte frameNumber = rxData[8];
        byte[] payLoadLength = {rxData[9], rxData[10], rxData[11], rxData[12]};
        byte micId = rxData[13];

        if (mMainMicRawFile == null) {
            mMainMicRawFile = new File(mFolderPath, mFilename + "_MainMic_" + timeStamp + ".pcm");
            // The output stream is opened, in append mode, only when the file did not already
            // exist.
            if (!mMainMicRawFile.exists()) {
                try {
                    mMainMicRawFile.createNewFile();
                    mMainMicFos = new FileOutputStream(mMainMicRawFile, true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (mOtherMicRawFile == null) {
            // If the first packet's mic id is neither 0x03 nor 0x05, mOtherMicRawFile stays null
            // and is chosen again on the next packet.
            if (micId == 0x03) {
                mOtherMicRawFile = new File(mFolderPath, mFilename + "_RefMic_" + timeStamp + ".pcm");
            }
            if (micId == 0x05) {
                mOtherMicRawFile = new File(mFolderPath, mFilename + "_EchoRef_" + timeStamp + ".pcm");
            }
            if (mOtherMicRawFile != null && !mOtherMicRawFile.exists()) {
                try {
                    mOtherMicRawFile.createNewFile();
                    mOtherMicFos = new FileOutputStream(mOtherMicRawFile, true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Bytes per sample.
        int payLoadSize = 2;

        // 4 byte array to int
        int length = Converter.bytesToInt32(payLoadLength);
        // Computed in long so a large length cannot overflow. For example, length 40 with 2 frames
        // gives 160 bytes, which must fit in the bytes after the header.
        long channelSize = (long) length * frameNumber * payLoadSize;
        if (channelSize < 0 || channelSize > rxData.length - 14) {
            Log.d(TAG, "parseRxDataToQueue: invalid payload size " + channelSize);
            return false;
        }
        int oneChannelSize = (int) channelSize;

        byte[] buffer = new byte[oneChannelSize];

        // An in-order packet has its payload copied and queued, and the expected sequence moves on
        // by one.
        if (mSequence == sequenceNbr) {
            System.arraycopy(rxData, 0+14, buffer, 0, oneChannelSize);

            mSequence++;
            if (mSequence > 255) {
                mSequence = 0;
            }
            addLogToQueue(buffer);
            addLogToTextureQueue(Converter.byte2HexStr(buffer));
        } else {
            // The count of missing frames is the distance from the expected sequence to the
            // received one, computed across the wrap. Expected 250 and received 2 gives 8.
            int missingFrameNumber = (mSequence > sequenceNbr)? (256 - mSequence + sequenceNbr) : (sequenceNbr - mSequence);
            for (int i = 0; i < missingFrameNumber; i++) {
                //fill gap
                for (int j = 0; j < oneChannelSize; j+=payLoadSize){
                    buffer[j] = (byte) 0xFF;
                    buffer[j+1] = (byte) 0x7F;
                }

                mSequence++;
                if (mSequence > 255) {
                    mSequence = 0;
                }
                addLogToQueue(buffer);
                addLogToTextureQueue(Converter.byte2HexStr(buffer));
            }

            //queue the current frame and advance past it
            byte[] frame = new byte[oneChannelSize];
            System.arraycopy(rxData, 0+14, frame, 0, oneChannelSize);
            mSequence++;
            if (mSequence > 255) {
                mSequence = 0;
            }
            addLogToQueue(frame);
            addLogToTextureQueue(Converter.byte2HexStr(frame));
        }

        return true;
    }
}
