package com.lorvevel.sdk.api.ota;

/**
 * What to update and how: the update type, one device or both earbuds, the package file of each
 * side, the transfer mode and the lowest battery level that allows the update.
 */
public class FotaSettings {

    public enum FotaTypeEnum {
        Typical, SpecialUpgrade
    }

    public enum FotaTargetEnum {
        Single, Dual
    }

    public enum FotaModeEnum {
        Background, Active, Adaptive
    }

    private final FotaTypeEnum fotaType;
    private final FotaTargetEnum fotaTarget;
    private final String leftBinFilePath;
    private final String rightBinFilePath;
    private FotaModeEnum fotaMode = FotaModeEnum.Active;
    private int batteryLevelThrd = 0;
    private int partialReadFlashLengthKB = 0;

    public FotaSettings(FotaTypeEnum fotaType, FotaTargetEnum fotaTarget, String leftBinFilePath, String rightBinFilePath) {
        this.fotaType = fotaType;
        this.fotaTarget = fotaTarget;
        this.leftBinFilePath = leftBinFilePath;
        this.rightBinFilePath = rightBinFilePath;
    }

    public final FotaTypeEnum getFotaType() {
        return fotaType;
    }

    public final FotaTargetEnum getFotaTarget() {
        return fotaTarget;
    }

    public final String getLeftBinFilePath() {
        return leftBinFilePath;
    }

    public final String getRightBinFilePath() {
        return rightBinFilePath;
    }

    public final FotaModeEnum getFotaMode() {
        return fotaMode;
    }

    public final void setFotaMode(FotaModeEnum fotaMode) {
        this.fotaMode = fotaMode;
    }

    public final boolean isBackgroundFOTA() {
        return fotaMode != FotaModeEnum.Active;
    }

    public final int getBatteryLevelThrd() {
        return batteryLevelThrd;
    }

    public final void setBatteryLevelThrd(int batteryLevelThrd) {
        this.batteryLevelThrd = batteryLevelThrd;
    }

    public final int getPartialReadFlashLengthKB() {
        return partialReadFlashLengthKB;
    }
}
