/*
 * Requests build information from the device and writes it as four lines to version.txt in the
 * dump folder. genRacePackets queues command 0x1E08 under TAG, and parsePayloadAndCheckCompeted
 * decodes the response and marks that packet.
 */
package com.lorvevel.liblogdump.onlinedump;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class StageGetBuildInfo extends DumpStage {

    /**
     * Subfolder under Documents/Lorvevel/Dump that holds version.txt.
     */
    private String mFolder = null;

    public StageGetBuildInfo(LorvevelDumpMgr dm, String folder) {
        super(dm);

        mRaceId = 0x1E08;
        mRaceRespType = RaceType.RESPONSE;

        mFolder = folder;
    }

    @Override
    public final void genRacePackets(){
        RacePacket racePacket = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId);

        mCmdPacketQueue.offer(racePacket);
        mCmdPacketMap.put(TAG, racePacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType){
        gLogger.d(TAG, "RACE_GET_BUILD_VERSION_INFO resp status: " + status);

        RacePacket packet = mCmdPacketMap.get(TAG);

        // The fixed layout ends at index 118: a CPU ID at 6, a 16-byte name at 7 to 22, a 48-byte
        // SDK version at 23 to 70 and a 48-byte build time at 71 to 118.
        if(status == 0 && payload != null && payload.length >= 71 + 48){
            byte CPUID;
            CPUID                   = payload[6];

            byte[] CPUNameByte      = new byte[16];
            System.arraycopy(payload, 7, CPUNameByte, 0, 16);
            // The string uses the default charset, and trim() later strips the zero padding,
            // because it removes all characters up to the space, NUL included.
            String CPUName          = new String( CPUNameByte );

            byte[] SDKVersionByte   = new byte[48];
            System.arraycopy(payload, 23, SDKVersionByte, 0, 48);
            String SDKVersion       = new String( SDKVersionByte );

            //clean data then re-used
            Arrays.fill(SDKVersionByte, (byte) 0);

            System.arraycopy(payload, 71, SDKVersionByte, 0, 48);
            String BuildTime        = new String( SDKVersionByte );

            try {
                // Above API 29 the file goes through MediaStore, and API 29 and below write
                // straight to the public Documents folder.
                if(Build.VERSION.SDK_INT > 29){
                    String path2 = android.os.Environment.DIRECTORY_DOCUMENTS +
                            File.separator + "Lorvevel" + File.separator + "Dump" + File.separator + mFolder;
                    ContentResolver contentResolver = this.mDumpMgr.mCtx.getContentResolver();
                    ContentValues cv = new ContentValues();
                    cv.put(MediaStore.MediaColumns.DISPLAY_NAME, "version.txt");
                    cv.put(MediaStore.MediaColumns.RELATIVE_PATH, path2);

                    Uri insert = contentResolver.insert(MediaStore.Files.getContentUri("external"), cv);
                    OutputStream out = contentResolver.openOutputStream(insert);

                    out.write(("CPU ID: " + CPUID + "\n").getBytes());
                    out.write(("CPU name: " + CPUName.trim() + "\n").getBytes());
                    out.write(("SDK version: " + SDKVersion.trim() + "\n").getBytes());
                    out.write(("Build time: " + BuildTime.trim() + "\n").getBytes());
                    if(out != null)
                    {
                        out.flush();
                        out.close();
                    }

                }else{
                    String path = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOCUMENTS) +
                            File.separator + "Lorvevel" + File.separator + "Dump" + File.separator + mFolder + File.separator;
                    File folder = new File(path);
                    if (!folder.exists() ) {
                        folder.mkdirs();
                    }
                    File buildInfoFile = new File(path, "version.txt");
                    if (!buildInfoFile.exists()) {
                        buildInfoFile.createNewFile();
                    }

                    // Append mode, so each run adds another four lines to an existing version.txt.
                    FileOutputStream out = new FileOutputStream(buildInfoFile, true);

                    out.write(("CPU ID: " + CPUID + "\n").getBytes());
                    out.write(("CPU name: " + CPUName.trim() + "\n").getBytes());
                    out.write(("SDK version: " + SDKVersion.trim() + "\n").getBytes());
                    out.write(("Build time: " + BuildTime.trim() + "\n").getBytes());

                    out.flush();
                    out.close();
                }
            }catch (IOException e) {
                // A write failure is only logged, and the packet is still marked successful below.
                gLogger.d("StageGetBuildInfo", "create FileOutputStream fail");
                e.printStackTrace();
            }

            packet.setPacketStatusEnum(PacketStatusEnum.Success);
        }else{
            packet.setPacketStatusEnum(PacketStatusEnum.Error);
        }
    }
}
