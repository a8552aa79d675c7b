/*
 * Plain holder for a device's program list: a supported-program count and an int-keyed SparseArray
 * of names, both set and read without validation or copying.
 */
package com.realsil.sdk.audioconnect.hearingaid.entity;

import android.util.SparseArray;

public class ProgramExtraInfo {
    public int supportProgramNum;
    public SparseArray<String> allProgramName;

    public SparseArray<String> getAllProgramName() {
        return allProgramName;
    }

    public int getSupportProgramNum() {
        return supportProgramNum;
    }

    public void setAllProgramName(SparseArray<String> allProgramName) {
        this.allProgramName = allProgramName;
    }

    public void setSupportProgramNum(int supportProgramNum) {
        this.supportProgramNum = supportProgramNum;
    }
}
