/*
 * Holds the agent's audio channel setting, version, model, company, release date and state. All of
 * these strings start as null.
 */
package com.lorvevel.libfota1562.constant;

public class FotaSingleInfo {
    public byte agentAudioChannelSetting;

    public String agentVersion;
    public String agentModelName;
    public String agentCompanyName;
    public String agentReleaseDate;
    public String agentFotaState;
}
