/*
 * Declares the EQ requests, which take a listener last, plus access to a LorvevelPeqMgr.
 * Persistence is a boolean in setEQSetting but an int in resetEQSetting.
 */
package com.lorvevel.sdk.api.control;

import com.lorvevel.libpeq.LorvevelPeqMgr;
import com.lorvevel.sdk.api.message.LorvevelEQPayload;

public interface PEQControl extends LorvevelBaseControl {

    LorvevelPeqMgr getLorvevelPeqMgr();

    /**
     * GAIN_MIN and GAIN_MAX are only constants, and nothing in this interface checks gains against
     * them.
     */
    class UserInputConstraint {
        public static final int GAIN_MIN = -12;
        public static final int GAIN_MAX = 12;
    }

    void getAllEQSettings(LorvevelDeviceListener listener);
    void getRunningEQSetting(LorvevelDeviceListener listener);
    void setEQSetting(int eqId, LorvevelEQPayload eqPayload, boolean isPersist, LorvevelDeviceListener listener);
    void replaceEQSetting(int eqId, int selectedId, LorvevelDeviceListener listener);
    void resetEQSetting(int isPersist, LorvevelDeviceListener listener);
}
