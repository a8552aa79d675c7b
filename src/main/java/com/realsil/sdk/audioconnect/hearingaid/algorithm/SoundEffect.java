/*
 * Holds one set of hearing-aid sound-effect settings: five on/off switches, four effect levels and
 * a mode flag. Type3PayloadGeneratorProxy checks the four levels and hands the object to native
 * code to build a type 3 payload, and the native parser returns one of these objects. Fields are
 * public and can also be reached through the getters and setters. No method here checks ranges;
 * that happens only in the proxy.
 */
package com.realsil.sdk.audioconnect.hearingaid.algorithm;

/**
 * 声音效果设置
 *
 */
public class SoundEffect implements Cloneable {
    /**
     * 普通减噪开关
     */
    public boolean mNormalNrOnOff;
    /**
     * 风噪减噪开关
     */
    public boolean mWindNrOnOff;
    /**
     * 脉冲减噪开关
     */
    public boolean mImpulseNrOnOff;
    /**
     * 反馈消除开关
     */
    public boolean mFbcOnOff;
    /**
     * 防啸叫开关
     */
    public boolean mDeHowlingOnOff;

    /**
     * 普通减噪等级:
     * 0~15
     */
    public int mNormalNrLevel;
    /**
     * 风噪减噪等级:
     * 0~7
     */
    public int mWindNrLevel;
    /**
     * 脉冲减噪等级:
     * 0~3
     */
    public int mImpulseNrLevel;
    /**
     * 防啸叫等级:
     * 0~3
     */
    public int mDeHowlingLevel;

    /**
     * if noise reduction types are in normal mode
     */
    public boolean mIsNormalMode;

    public SoundEffect(boolean normalNrOnOff,
                       boolean windNrOnOff,
                       boolean impulseNrOnOff,
                       boolean fbcOnOff,
                       boolean deHowlingOnOff,
                       int normalNrLevel,
                       int windNrLevel,
                       int impulseNrLevel,
                       int deHowlingLevel) {
        // Delegates to the ten-argument constructor with isNormalMode set to true.
        this(normalNrOnOff, windNrOnOff, impulseNrOnOff, fbcOnOff, deHowlingOnOff,
                normalNrLevel, windNrLevel, impulseNrLevel, deHowlingLevel, true);
    }

    public SoundEffect(boolean normalNrOnOff,
                       boolean windNrOnOff,
                       boolean impulseNrOnOff,
                       boolean fbcOnOff,
                       boolean deHowlingOnOff,
                       int normalNrLevel,
                       int windNrLevel,
                       int impulseNrLevel,
                       int deHowlingLevel,
                       boolean isNormalMode) {
        this.mNormalNrOnOff = normalNrOnOff;
        this.mWindNrOnOff = windNrOnOff;
        this.mImpulseNrOnOff = impulseNrOnOff;
        this.mFbcOnOff = fbcOnOff;
        this.mDeHowlingOnOff = deHowlingOnOff;
        this.mNormalNrLevel = normalNrLevel;
        this.mWindNrLevel = windNrLevel;
        this.mImpulseNrLevel = impulseNrLevel;
        this.mDeHowlingLevel = deHowlingLevel;
        this.mIsNormalMode = isNormalMode;
    }

    /**
     * Leaves every field at its Java default: all switches false, all levels 0 and mIsNormalMode
     * false. This differs from the nine-argument constructor, which sets normal mode to true.
     */
    public SoundEffect() {

    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies each field, and every field is a primitive, so changing the copy
            // never touches the original.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            // Since the class implements Cloneable, Object.clone does not throw
            // CloneNotSupportedException here, so in practice this null return is not reached.
            return null;
        }
    }

    public boolean isNormalMode() {
        return mIsNormalMode;
    }

    public void setNormalMode(boolean normalMode) {
        mIsNormalMode = normalMode;
    }

    public boolean isNormalNrOnOff() {
        return mNormalNrOnOff;
    }

    public void setNormalNrOnOff(boolean normalNrOnOff) {
        this.mNormalNrOnOff = normalNrOnOff;
    }

    public boolean isWindNrOnOff() {
        return mWindNrOnOff;
    }

    public void setWindNrOnOff(boolean windNrOnOff) {
        this.mWindNrOnOff = windNrOnOff;
    }

    public boolean isImpulseNrOnOff() {
        return mImpulseNrOnOff;
    }

    public void setImpulseNrOnOff(boolean impulseNrOnOff) {
        this.mImpulseNrOnOff = impulseNrOnOff;
    }

    public boolean isFbcOnOff() {
        return mFbcOnOff;
    }

    public void setFbcOnOff(boolean fbcOnOff) {
        this.mFbcOnOff = fbcOnOff;
    }

    public boolean isDeHowlingOnOff() {
        return mDeHowlingOnOff;
    }

    public void setDeHowlingOnOff(boolean deHowlingOnOff) {
        this.mDeHowlingOnOff = deHowlingOnOff;
    }

    public int getNormalNrLevel() {
        return mNormalNrLevel;
    }

    /**
     * Accepts any int. The 0~15 range in the field comment is enforced only when the object passes
     * through Type3PayloadGeneratorProxy.generate_type3_payload, which returns null for 16 or -1.
     */
    public void setNormalNrLevel(int normalNrLevel) {
        this.mNormalNrLevel = normalNrLevel;
    }

    public int getWindNrLevel() {
        return mWindNrLevel;
    }

    public void setWindNrLevel(int windNrLevel) {
        this.mWindNrLevel = windNrLevel;
    }

    public int getImpulseNrLevel() {
        return mImpulseNrLevel;
    }

    public void setImpulseNrLevel(int impulseNrLevel) {
        this.mImpulseNrLevel = impulseNrLevel;
    }

    public int getDeHowlingLevel() {
        return mDeHowlingLevel;
    }

    public void setDeHowlingLevel(int deHowlingLevel) {
        this.mDeHowlingLevel = deHowlingLevel;
    }
}
