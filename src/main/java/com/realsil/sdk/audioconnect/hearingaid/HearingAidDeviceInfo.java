/*
 * Holds what the app knows about one hearing-aid device in a lazily created, process-wide
 * singleton: the supported program count, names keyed by program id, the current id, the program
 * config and the graphic EQ band count. The fields are public, so the setters are optional. The
 * readers derive a display name and build fresh ProgramInfo and ProgramExtraInfo objects from the
 * stored values on each call.
 */
package com.realsil.sdk.audioconnect.hearingaid;

import android.text.TextUtils;
import android.util.SparseArray;

import com.realsil.sdk.audioconnect.hearingaid.entity.ProgramConfigInfo;
import com.realsil.sdk.audioconnect.hearingaid.entity.ProgramExtraInfo;
import com.realsil.sdk.audioconnect.hearingaid.entity.ProgramInfo;
import com.realsil.sdk.core.logger.ZLogger;

public class HearingAidDeviceInfo {

    public static final int DEFAULT_PROGRAM_ID = 0;

    public volatile static HearingAidDeviceInfo instance;
    public byte deviceSupportProgramNum;

    public SparseArray<String> allProgramName;

    public byte currentProgramId = 0;

    public volatile ProgramConfigInfo programConfigInfo;

    public int graphicEqBandNum = 4;

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once the instance
     * exists, and the second null check inside the lock stops two racing threads from each
     * creating one.
     */
    public static HearingAidDeviceInfo getInstance() {
        if (instance == null) {
            synchronized (HearingAidDeviceInfo.class) {
                if (instance == null) {
                    instance = new HearingAidDeviceInfo();
                }
            }
        }
        return instance;
    }

    public void setCurrentProgramId(byte currentProgramId) {
        this.currentProgramId = currentProgramId;
    }

    public void setDeviceSupportProgramNum(byte deviceSupportProgramNum) {
        this.deviceSupportProgramNum = deviceSupportProgramNum;
    }

    public SparseArray<String> getAllProgramName() {
        return allProgramName;
    }

    public byte getCurrentProgramID() {
        return currentProgramId;
    }

    public String getCurrentProgramName() {
        String programName;
        // The bound compares the id with the number of entries, not with the keys present; a
        // missing key makes SparseArray.get return null, which the emptiness check below catches.
        // Example: with names {0:"Home", 1:""} and id 1 the result is "P2", and with a null map
        // and id 0 it is "P1".
        if (allProgramName == null || currentProgramId >= allProgramName.size()) {
            programName = "P" + (currentProgramId + 1);
        } else {
            programName = allProgramName.get(currentProgramId);
            if (TextUtils.isEmpty(programName)) {
                programName = "P" + (currentProgramId + 1);
            }
        }
        return programName;
    }

    public byte getDeviceSupportProgramNum() {
        return deviceSupportProgramNum;
    }

    public int getGraphicEqBandNum() {
        return graphicEqBandNum;
    }

    public ProgramConfigInfo getProgramConfigInfo() {
        // The first call that finds no config stores a default, and later calls return that same
        // object until setProgramConfigInfo replaces it.
        if (programConfigInfo == null) {
            ZLogger.w("can not found config info, create default config info, band num: " + graphicEqBandNum);
            programConfigInfo = ProgramConfigInfo.createDefaultProgramConfigInfo();
        }
        return programConfigInfo;
    }

    public ProgramExtraInfo getProgramExtraInfo() {
        // A new ProgramExtraInfo is built on every call, and the program count is copied into it
        // as a primitive byte.
        ProgramExtraInfo extraInfo = new ProgramExtraInfo();
        extraInfo.setSupportProgramNum(deviceSupportProgramNum);
        extraInfo.setAllProgramName(allProgramName);
        return extraInfo;
    }

    public ProgramInfo getProgramInfo() {
        String programName = getCurrentProgramName();
        return new ProgramInfo(currentProgramId, programName);
    }

    public void setAllProgramName(SparseArray<String> allProgramName) {
        this.allProgramName = allProgramName;
    }

    public void setProgramConfigInfo(ProgramConfigInfo programConfigInfo) {
        this.programConfigInfo = programConfigInfo;
    }

    public void setGraphicEqBandNum(int graphicEqBandNum) {
        this.graphicEqBandNum = graphicEqBandNum;
        ZLogger.w("set new graphic eq band num: " + graphicEqBandNum);
    }
}
