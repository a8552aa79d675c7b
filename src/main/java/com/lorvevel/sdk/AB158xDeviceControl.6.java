package com.lorvevel.sdk;
import android.media.MediaPlayer;

import com.lorvevel.libanc.LorvevelAncListener;
import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libanc.model.AncUserTriggerSettings;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libmmi1568.LorvevelMmiListener1568;
import com.lorvevel.libmmi158x.LorvevelMmiListener158x;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.DeviceType;

import java.io.File;
import java.util.HashMap;

/**
 * The Top control, all api control are here.
 */

public class AB158xDeviceControl extends SDKBaseControl implements LorvevelDeviceControl,
        LorvevelMmiListener, LorvevelMmiListener1568, LorvevelMmiListener158x, LorvevelAncListener {
    protected String TAG = "AB158xDeviceControl";
    LorvevelLogger gLogger =LorvevelLogger.getInstance();
    /**
     * Created and released on the worker threads started by playMusic and stopPlayMusic, not on
     * the caller's thread.
     */
    MediaPlayer mPlayer = null;
    /**
     * True when the partner earbud is present
     */
    volatile boolean mIsPartnerExisting;
    /**
     * Created by doGetEarCanalCompensationStatus and updated by doSetEarCanalCompensationStatus.
     * It is null until the first get flow runs.
     */
    LorvevelEarCanalCompensationInfo mEarCanalCompensationInfo;

    LorvevelSDK mLorvevelSDK;
    LorvevelMmiMgr mLorvevelMmiMgr;
    LorvevelAncMgr mLorvevelAncMgr;
    @Override
    public final void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings
                                                       lorvevelAncUserTriggerSettings, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "updateAncUserTriggerCoef-begin");
        HashMap<String, Object> parameter = new HashMap<>();
        // Nothing is sent here. doUpdateAncUserTriggerCoef reads these four keys back, so the key
        // strings in both methods must stay identical.
        parameter.put("LEFT_USER_UNAWARE_THRESHOLD", lorvevelAncUserTriggerSettings.getLeftAncOffset());
        parameter.put("RIGHT_USER_UNAWARE_THRESHOLD", lorvevelAncUserTriggerSettings.getRightAncOffset());
        parameter.put("LEFT_USER_TRIGGER_COEF", lorvevelAncUserTriggerSettings.getLeftAncData());
        parameter.put("RIGHT_USER_TRIGGER_COEF", lorvevelAncUserTriggerSettings.getRightAncData());
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.UPDATE_ANC_USER_TRIGGER_COEF,
                LorvevelMessageID.ANC_USER_TRIGGER_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);
        gLogger.d(TAG, "updateAncUserTriggerCoef-end");
    }
    public final void doUpdateAncUserTriggerCoef(FlowObj flowObj){
        gLogger.d(TAG, "doUpdateAncUserTriggerCoef-begin");
        AncUserTriggerSettings ancUserTriggerSettings = new AncUserTriggerSettings();
        // These casts must match the types stored under the same keys in updateAncUserTriggerCoef.
        // A different value type throws ClassCastException when the flow runs, not when it is
        // queued.
        ancUserTriggerSettings.setLeftAncOffset((Integer) flowObj.getParameter().get("LEFT_USER_UNAWARE_THRESHOLD"));
        ancUserTriggerSettings.setRightAncOffset((Integer) flowObj.getParameter().get("RIGHT_USER_UNAWARE_THRESHOLD"));
        ancUserTriggerSettings.setLeftAncData((byte[]) flowObj.getParameter().get("LEFT_USER_TRIGGER_COEF"));
        ancUserTriggerSettings.setRightAncData((byte[]) flowObj.getParameter().get("RIGHT_USER_TRIGGER_COEF"));
        // The partner flag is read when the flow runs, not when it was queued.
        mLorvevelAncMgr.updateAncUserTriggerCoef(mIsPartnerExisting, ancUserTriggerSettings);
        gLogger.d(TAG, "doUpdateAncUserTriggerCoef-end");
    }
    @Override
    public final void getEarCanalCompensationStatus(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "getEarCanalCompensationStatus-begin");
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_EAR_CANAL_COMPENSATION_STATUS,
                LorvevelMessageID.ANC_USER_TRIGGER_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);
        gLogger.d(TAG, "getEarCanalCompensationStatus-end");
    }
    public final void doGetEarCanalCompensationStatus(FlowObj flowObj){
        gLogger.d(TAG, "doGetEarCanalCompensationStatus-begin");
        // Each query replaces the stored info with a fresh object, discarding the on/off value
        // kept by an earlier set flow.
        mEarCanalCompensationInfo = new LorvevelEarCanalCompensationInfo();
        mLorvevelAncMgr.getEarCanalCompensationStatus(true);
        gLogger.d(TAG, "doGetEarCanalCompensationStatus-end");
    }
    @Override
    public final void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo
                                                            lorvevelEarCanalCompensationInfo, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "setEarCanalCompensationStatus-begin");
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("EAR_CANAL_COMPENSATION_STATUS", lorvevelEarCanalCompensationInfo);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_EAR_CANAL_COMPENSATION_STATUS,
                LorvevelMessageID.ANC_USER_TRIGGER_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);

        gLogger.d(TAG, "setEarCanalCompensationStatus-end");

    }
    public final void doSetEarCanalCompensationStatus(FlowObj flowObj){
        gLogger.d(TAG, "doSetEarCanalCompensationStatus-begin");

        // Writes into the object created by doGetEarCanalCompensationStatus, so a get flow must
        // have run first or this line throws NullPointerException. Only the on/off value is taken
        // from the caller's object; its other fields are ignored.
        mEarCanalCompensationInfo.setEarCanalCompensationOnOff(((LorvevelEarCanalCompensationInfo) flowObj.getParameter().get("EAR_CANAL_COMPENSATION_STATUS")).getEarCanalCompensationOnOff());
        // The set flow issues the same manager call as the get flow but with false. The on/off
        // value stored above is not passed to mLorvevelAncMgr by this method.
        mLorvevelAncMgr.getEarCanalCompensationStatus(false);

        gLogger.d(TAG, "doSetEarCanalCompensationStatus-end");
    }
    @Override
    public final void getEnvironmentDetectionInfo(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getEnvironmentDetectionInfo");
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO,
                LorvevelMessageID.ENVIRONMENT_DETECTION_INFO, listener);
        mLorvevelSDK.addFlow(flowObj);
    }
    public final void doGetEnvironmentDetectionInfo(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetEnvironmentDetectionInfo-begin");
        // Both the status and the info requests are issued in this one flow, status first.
        mLorvevelAncMgr.getEnvironmentDetectionStatus();
        mLorvevelAncMgr.getEnvironmentDetectionInfo();
        gLogger.d(TAG, "function = doGetEnvironmentDetectionInfo-end");
    }
    @Override
    public final void getEnvironmentDetectionStatus(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getEnvironmentDetectionStatus");
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_STATUS,
                LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetEnvironmentDetectionStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetEnvironmentDetectionStatus-begin");
        mLorvevelAncMgr.getEnvironmentDetectionStatus();
        gLogger.d(TAG, "function = doGetEnvironmentDetectionStatus-end");
    }

    @Override
    public final void setEnvironmentDetectionStatus(int flag, LorvevelDeviceListener
            lorvevelDeviceListener) {
        gLogger.d(TAG, "function = setEnvironmentDetectionStatus");
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("KEY_ENVIRONMENT_DETECTION_STATUS", flag);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_ENVIRONMENT_DETECTION_STATUS,
                LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS, parameter, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doSetEnvironmentDetectionStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetEnvironmentDetectionStatus-begin");
        int flag = (int) flowObj.getParameter().get("KEY_ENVIRONMENT_DETECTION_STATUS");
        // Flags other than 0 and 1 fall through both branches, so no request reaches mLorvevelAncMgr
        // from this method.
        if (flag == 0) {
            mLorvevelAncMgr.setEnvironmentDetectionStatus(false);
        } else if (flag == 1) {
            mLorvevelAncMgr.setEnvironmentDetectionStatus(true);
        }
        gLogger.d(TAG, "function = doSetEnvironmentDetectionStatus-end");
    }

    @Override
    public void getWindDetectionStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.d(TAG, "function = getWindDetectionStatus");
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_WIND_DETECTION_STATUS, LorvevelMessageID.WIND_DETECTION_STATUS, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetWindDetectionStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetWindDetectionStatus-begin");
        mLorvevelAncMgr.getWindDetectionStatus();
        gLogger.d(TAG, "function = doGetWindDetectionStatus-end");
    }

    @Override
    public void setWindDetectionStatus(int flag, LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.d(TAG, "function = setWindDetectionStatus");
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("KEY_WIND_DETECTION_STATUS", flag);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_WIND_DETECTION_STATUS, LorvevelMessageID.WIND_DETECTION_STATUS, parameter, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doSetWindDetectionStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetWindDetectionStatus-begin");
        int flag = (int) flowObj.getParameter().get("KEY_WIND_DETECTION_STATUS");
        // Same rule as environment detection: only 0 and 1 produce a request, and any other flag
        // is ignored without a cancel result.
        if (flag == 0) {
            mLorvevelAncMgr.setWindDetectionStatus(false);
        } else if (flag == 1) {
            mLorvevelAncMgr.setWindDetectionStatus(true);
        }
        gLogger.d(TAG, "function = doSetWindDetectionStatus-end");
    }

    @Override
    public final void getSealingStatusWithMusic(String music, LorvevelDeviceListener
            lorvevelDeviceListener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("SEALING_MUSIC_PATH", music);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SEALING_STATUS_WITH_MUSIC,
                LorvevelMessageID.SEALING_STATUS, parameter, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }
    public final void doGetSealingStatusWithMusic(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetSealingStatus-begin");

        // The partner check runs before the headset check, so a missing partner is reported even
        // on a headset. Both checks use state at execution time and cancel the flow before any
        // music plays.
        if (!mIsPartnerExisting) {
            gLogger.d(TAG,
                    "error = doGetSealingStatusWithMusic: Please check both of earbuds exist.");
            updateCancelResult(flowObj, "Please check both of earbuds exist.");
            return;
        }
        else if(mLorvevelSDK.getDeviceType() == DeviceType.HEADSET)
        {
            gLogger.d(TAG, "error = doGetSealingStatusWithMusic: Headset doesn't support getSealingStatusWithMusic. Please use Earbuds instead.");
            updateCancelResult(flowObj, "Headset doesn't support getSealingStatusWithMusic. Please use Earbuds instead.");
            return;
        }
        String path = (String) flowObj.getParameter().get("SEALING_MUSIC_PATH");
        // A null path makes the File constructor throw NullPointerException before any cancel
        // result is sent. A missing file cancels the flow with the path in the message.
        File pathCheck = new File(path);
        if (!pathCheck.exists()) {
            String msg = "Music file is not found: " + path;
            gLogger.d(TAG, "error = doGetSealingStatusWithMusic: " + msg);
            updateCancelResult(flowObj, msg);
            return;
        }
        // playMusic returns at once and prepares the player on its own thread, so leakage
        // detection below may start before the music is audible.
        playMusic((String) flowObj.getParameter().get("SEALING_MUSIC_PATH"));
        gLogger.d(TAG, "state = start music for sealing status: " + path);
        mLorvevelMmiMgr.doLeakageDetection(true);
        gLogger.d(TAG, "function = doGetSealingStatus-end");
    }

    /**
     * Each call starts a new thread. An existing player is stopped and released first only if it
     * is playing; a paused or finished player is replaced in the field without those calls. Errors
     * from setDataSource or prepare are only logged and do not cancel the sealing flow.
     */
    private void playMusic(final String filepath) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    if (mPlayer != null && mPlayer.isPlaying()) {
                        mPlayer.pause();
                        mPlayer.stop();
                        mPlayer.release();
                        mPlayer = null;
                    }
                    mPlayer = new MediaPlayer();
                    mPlayer.setDataSource(filepath);
                    // prepare() blocks until the file is ready, which is why this runs off the
                    // caller's thread.
                    mPlayer.prepare();
                    mPlayer.start();

                } catch (Exception e) {
                    gLogger.e(e);
                }

            }
        }).start();
    }

    /**
     * Stops and releases the player on a new thread, and does nothing when no player exists. If
     * any call throws, the exception is logged and mPlayer keeps its old reference.
     */
    private void stopPlayMusic() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != mPlayer) {
                        gLogger.d(TAG, "state = Music for sealing status is playing: " + mPlayer.isPlaying());
                        mPlayer.pause();
                        mPlayer.stop();
                        mPlayer.release();
                        mPlayer = null;

                        gLogger.d(TAG, "state = stop music for sealing status");
                    }
                } catch (Exception e) {
                    gLogger.e(e);
                }
            }
        }).start();
    }

    @Override
    public final void getWindInfo(LorvevelDeviceListener lorvevelDeviceListener) {

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_WIND_INFO,
                LorvevelMessageID.WIND_INFO, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetWindInfo(FlowObj flowObj) {
        gLogger.d(TAG, "doGetWindInfo-begin");
        mLorvevelAncMgr.getWindInfo();
        gLogger.d(TAG, "doGetWindInfo-end");
    }

    @Override
    public final void getAdaptiveEqDetectionStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ADAPTIVE_EQ_DETECTION_STATUS,
                LorvevelMessageID.ADAPTIVE_EQ_DETECTION_STATUS, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetAdaptiveEqDetectionStatus(FlowObj flowObj) {
        gLogger.d(TAG, "doGetAdaptiveEqDetectionStatus-begin");
        mLorvevelAncMgr.getAdaptiveEqDetectionStatus();
        gLogger.d(TAG, "doGetAdaptiveEqDetectionStatus-end");
    }

    @Override
    public final void getAdaptiveEqDetectionRuntimeStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS,
                LorvevelMessageID.ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetAdaptiveEqDetectionRuntimeStatus(FlowObj flowObj) {
        gLogger.d(TAG, "doGetAdaptiveEqDetectionRuntimeStatus-begin");
        mLorvevelAncMgr.getAdaptiveEqDetectionRuntimeStatus();
        gLogger.d(TAG, "doGetAdaptiveEqDetectionRuntimeStatus-end");
    }

    @Override
    public final void setAdaptiveEqDetectionStatus(int flag, LorvevelDeviceListener
            lorvevelDeviceListener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("ADAPTIVE_EQ_DETECTION_STATUS", flag);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_ADAPTIVE_EQ_DETECTION_STATUS,
                LorvevelMessageID.ADAPTIVE_EQ_DETECTION_STATUS, parameter, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doSetAdaptiveEqDetectionStatus(FlowObj flowObj) {
        gLogger.d(TAG, "doSetAdaptiveEqDetectionStatus-begin");
        int ADAPTIVE_EQ_DETECTION_STATUS = (int) flowObj.getParameter().get("ADAPTIVE_EQ_DETECTION_STATUS");
        // The flag goes to the manager as the raw int, unlike the other setters here, which turn
        // it into a boolean.
        mLorvevelAncMgr.setAdaptiveEqDetectionStatus(ADAPTIVE_EQ_DETECTION_STATUS);
        gLogger.d(TAG, "doSetAdaptiveEqDetectionStatus-end");
    }

    @Override
    public final void getAdaptiveEqInfo(LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap<String, Object> parameter = new HashMap<>();
        // Snapshot of the partner flag at enqueue time. doGetAdaptiveEqInfo replaces it when the
        // flow runs.
        parameter.put("PARTNER_EXIST", mIsPartnerExisting);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ADAPTIVE_EQ_INDEX,
                LorvevelMessageID.ADAPTIVE_EQ_INDEX, parameter, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetAdaptiveEqInfo(FlowObj flowObj) {
        gLogger.d(TAG, "doGetAdaptiveEqInfo-begin");
        gLogger.d(TAG, "mIsPartnerExisting = " + mIsPartnerExisting);
        // Overwrites the PARTNER_EXIST value stored when the flow was queued. Anyone reading the
        // parameter map afterwards sees the partner state at execution time, which may differ from
        // the enqueue-time snapshot.
        flowObj.getParameter().put("PARTNER_EXIST", mIsPartnerExisting);
        mLorvevelAncMgr.getAdaptiveEqInfo(mIsPartnerExisting);
        gLogger.d(TAG, "doGetAdaptiveEqInfo-end");
    }

    @Override
    public final void getAdaptiveEqOutOfEarDetectionStatus(LorvevelDeviceListener
                                                                   lorvevelDeviceListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS,
                LorvevelMessageID.ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetAdaptiveEqOutOfEarDetectionStatus(FlowObj flowObj) {
        gLogger.d(TAG, "doGetAdaptiveEqOutOfEarDetectionStatus-begin");
        mLorvevelAncMgr.getAdaptiveEqOutOfEarDectectionStatus();
        gLogger.d(TAG, "doGetAdaptiveEqOutOfEarDetectionStatus-end");
    }

    @Override
    public final void setAdaptiveEqOutOfEarDetectionStatus(int flag, LorvevelDeviceListener
            lorvevelDeviceListener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS", flag);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS,
                LorvevelMessageID.ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS, parameter, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doSetAdaptiveEqOutOfEarDetectionStatus(FlowObj flowObj) {
        gLogger.d(TAG, "doSetAdaptiveEqOutOfEarDetectionStatus-begin");
        // Out-of-ear detection needs both earbuds. Without the partner the flow is cancelled and
        // nothing is sent.
        if (!mIsPartnerExisting) {
            gLogger.d(TAG, "error = doSetAdaptiveEqOutOfEarDetectionStatus: partner does not exist.");
            updateCancelResult(flowObj, "partner does not exist.");
            return;
        }
        int ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS = (int) flowObj.getParameter().get("ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS");
        // Only a flag of exactly 1 enables. 0 and every other value, such as 2 or -1, send false.
        // The environment and wind setters instead send nothing for values other than 0 and 1.
        mLorvevelAncMgr.setAdaptiveEqOutOfEarDectectionStatus(ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS == 1);

        gLogger.d(TAG, "doSetAdaptiveEqOutOfEarDetectionStatus-end");
    }

    @Override
    public final void getAdaptiveEqSuspendUpdateStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS,
                LorvevelMessageID.ADAPTIVE_EQ_SUSPENDED_UPDATE_STATUS, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetAdaptiveEqSuspendUpdateStatus(FlowObj flowObj) {
        gLogger.d(TAG, "doGetAdaptiveEqSuspendUpdateStatus-begin");
        mLorvevelAncMgr.getAdaptiveEqSuspendUpdateStatus();
        gLogger.d(TAG, "doGetAdaptiveEqSuspendUpdateStatus-end");
    }

    @Override
    public final void setAdaptiveEqSuspendedUpdateStatus(int flag, LorvevelDeviceListener
            lorvevelDeviceListener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS", flag);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS,
                LorvevelMessageID.ADAPTIVE_EQ_SUSPENDED_UPDATE_STATUS, parameter, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doSetAdaptiveEqSuspendUpdateStatus(FlowObj flowObj) {
        gLogger.d(TAG, "doSetAdaptiveEqSuspendUpdateStatus-begin");
        // Like out-of-ear detection, suspend update requires the partner; otherwise the flow is
        // cancelled and nothing is sent.
        if (!mIsPartnerExisting) {
            gLogger.d(TAG, "error = doSetAdaptiveEqSuspendUpdateStatus: partner does not exist.");
            updateCancelResult(flowObj, "partner does not exist.");
            return;
        }
        int ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS = (int) flowObj.getParameter().get("ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS");
        // As with out-of-ear detection, only 1 maps to true and any other value sends false.
        mLorvevelAncMgr.setAdaptiveEqSuspendUpdateStatus(ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS == 1);

        gLogger.d(TAG, "doSetAdaptiveEqSuspendUpdateStatus-end");
    }



    @Override
    public final void getFullAdaptiveAncStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_FULL_ADAPTIVE_ANC_STATUS,
                LorvevelMessageID.FULL_ADAPTIVE_ANC_STATUS, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

}
