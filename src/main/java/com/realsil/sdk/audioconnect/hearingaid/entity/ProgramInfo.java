/*
 * Pairs a program's integer id with its name; both are set at construction and can be replaced
 * through setters, with no validation or range checks.
 */
package com.realsil.sdk.audioconnect.hearingaid.entity;

public class ProgramInfo {
    public int programId;
    public String programName;

    public ProgramInfo(int programId, String programName) {
        this.programId = programId;
        this.programName = programName;
    }

    public int getProgramId() {
        return programId;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }
}
