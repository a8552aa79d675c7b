/*
 * Holds the audio channel setting, version, model name, company name, release date and FOTA state
 * for both agent and partner. The name and date fields start as empty strings, while version and
 * state start as null.
 */
package com.lorvevel.libfota1562.constant;

public class FotaDualInfo {
    public byte agentAudioChannelSetting;
    public byte partnerAudioChannelSetting;

    public String agentVersion;
    public String agentModelName = "";
    public String agentCompanyName = "";
    public String agentReleaseDate = "";
    public String agentFotaState;

    public String partnerVersion;
    public String partnerModelName = "";
    public String partnerCompanyName = "";
    public String partnerReleaseDate = "";
    public String partnerFotaState;

}
