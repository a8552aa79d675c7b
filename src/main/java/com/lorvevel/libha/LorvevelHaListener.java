/*
 * Callback contract for HA events. Implementers must supply the five lifecycle and device
 * callbacks. Every notifyHa* method has an empty default, so a listener overrides only the
 * settings it cares about, and adding a new callback does not break existing implementations. The
 * arguments are passed as the stages produce them.
 */
package com.lorvevel.libha;

/**
 * HA Listener. The HA stages report the values they read or wrote through the notifyHa*
 * callbacks; a listener overrides those it wants (the SDK's control reads its answers from the
 * stage itself, so it overrides none).
 */
public interface LorvevelHaListener {
    /**
     * Stopped Callback
     */
    void onStopped(String stageName);

    /**
     * Device Response TimeOut
     */
    void onResponseTimeout();

    /**
     * Command Response Success
     */
    void OnRespSuccess(String message);

    /**
     * Device status notification
     */
    void notifyUpdateDeviceStatus(int module, int status);

    /**
     * Device data notification (race 0x2C87), module id plus 700
     */
    void notifyUpdateDeviceData(int module, Object data);

    /**
     * side names the ear the value belongs to; the byte arrays arrive as raw setting data that
     * this interface does not interpret.
     */
    default void notifyHaAeaSetting(byte side, byte[] data) {
    }

    default void notifyHaAfcSetting(byte side, byte[] data) {
    }

    /**
     * Audiogram is the only callback that carries an agentPartnerId besides the side.
     */
    default void notifyHaAudiogram(int agentPartnerId, byte side, byte[] data) {
    }

    default void notifyHaBeamformingSetting(byte side, byte[] data) {
    }

    default void notifyHaHowlingDetectionSetting(byte side, byte[] data) {
    }

    default void notifyHaInearDetectionSwitch(byte side, byte value) {
    }

    default void notifyHaInrSetting(byte side, byte[] data) {
    }

    default void notifyHaLevelIndex(byte side, byte[] data) {
    }

    default void notifyHaLevelModeMaxCount(byte side, byte[] data) {
    }

    default void notifyHaLevelSyncSwitch(byte side, byte value) {
    }

    default void notifyHaMicControlChannel(byte side, byte value) {
    }

    default void notifyHaMixModeSetting(byte side, byte[] data) {
    }

    default void notifyHaModeIndex(byte side, byte value) {
    }

    default void notifyHaMpoAdjustment(byte side, byte[] data) {
    }

    /**
     * Mute reports both ears' statuses in one call, as separate bytes, alongside the side.
     */
    default void notifyHaMute(byte side, byte leftStatus, byte rightStatus) {
    }

    default void notifyHaPuretoneGenerator(byte side, byte[] data) {
    }

    default void notifyHaRestoreSetting(byte side, byte value) {
    }

    default void notifyHaSpeakerRefTable(byte side, byte[] data) {
    }

    /**
     * The table comes with the modeIndex it belongs to, so one callback can report any mode's
     * table.
     */
    default void notifyHaSpecificModeTable(byte side, byte modeIndex, byte[] table) {
    }

    default void notifyHaSwitch(byte side, byte value) {
    }

    default void notifyHaTestModeSwitch(byte side, byte value) {
    }

    default void notifyHaTuningModeStatus(byte side, byte value) {
    }

    default void notifyHaUserEQGain(byte side, byte[] data) {
    }

    /**
     * The EQ switch state comes as one byte for each ear.
     */
    default void notifyHaUserEQSwitch(byte side, byte leftOnOff, byte rightOnOff) {
    }

    default void notifyHaVolumeIndex(byte side, byte[] data) {
    }

    default void notifyHaVolumeSyncSwitch(byte side, byte value) {
    }

    default void notifyHaWnrSwitch(byte side, byte value) {
    }

}
