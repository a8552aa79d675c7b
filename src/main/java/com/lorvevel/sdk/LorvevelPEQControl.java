/*
 * Drives parametric-EQ reads and writes on one connected device by turning public requests into
 * queued SDK flows and moving each flow forward through callbacks from a LorvevelPeqMgr. Each
 * public method packs its arguments into a FlowObj and queues it, and execFlow later starts the
 * matching do* method, which sends the first request to the manager. The manager's listener then
 * takes the next step for the current mLorvevelSDK.mRunningFlow, building LorvevelEQSettings in
 * mTmpEqSettings and in the cached mEqSettingList. Results go out through updateResult, which
 * hands the status and message to the flow's listener on a new thread and asks the SDK to run the
 * next flow. The running index, record count and replace offsets live in fields that one step
 * writes and a later callback reads, so the steps must run in the order the manager reports them.
 */
package com.lorvevel.sdk;

import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libpeq.LorvevelPeqListener;
import com.lorvevel.libpeq.LorvevelPeqMgr;
import com.lorvevel.libpeq.constant.Rate;
import com.lorvevel.libpeq.model.AudioPathRecord;
import com.lorvevel.libpeq.model.PeqBandInfo;
import com.lorvevel.libpeq.model.PeqUiDataStru;
import com.lorvevel.libpeq.model.PeqUiExtDataStru;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.control.PEQControl;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelEQPayload;
import com.lorvevel.sdk.api.message.LorvevelEQSettings;
import com.lorvevel.sdk.api.message.LorvevelEQStatusMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceType;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * One instance serves one device, and every flow reads and writes the same instance fields; each
 * callback checks mLorvevelSDK.mRunningFlow to decide which flow it is serving.
 */
public class LorvevelPEQControl extends SDKBaseControl implements PEQControl {
    /**
     * Also used as the key under which the constructor registers the listener with the manager.
     */
    String TAG = LorvevelPEQControl.class.getSimpleName();
    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    String mTargetAddr;
    AbstractHost mAbstractHost;
    LorvevelPeqMgr mLorvevelPeqMgr;
    LorvevelSDK mLorvevelSDK;
    LorvevelConnector mLorvevelConnector;
    LorvevelDevice mLorvevelDevice;
    private int mCategoryIdFrom;
    private int mCategoryIdTo;
    /**
     * One-based PEQ group index that the device reports as active, refreshed from getPEQIdx on
     * GetEqSetting, UpdateAndSave and SetPEQGroupIdx completions; it stays -1 until the first of
     * these. It is volatile so that writes from manager callbacks are seen by other threads.
     */
    volatile int mRunningEqIndex = -1;
    /**
     * Number of EQ records the manager holds, taken from getEqRecordSize at the same points;
     * getAllEqPayload stops building once mEqSettingList reaches this size.
     */
    volatile int mTotalEqCount = -1;
    /**
     * Save flag of the current set flow. It decides whether a new custom entry joins
     * mEqSettingList, and it is passed on to UpdateAndSavePeqData.
     */
    private boolean mTmpSaveOrNot = false;
    /**
     * Category id taken from a reset request and kept until OnLoadBackupPeqSubContent passes it to
     * resetPeqSubsetContent.
     */
    private int mPresetIndex;
    /**
     * Settings object that the current flow is building or will report; callbacks fill it, and the
     * UpdateAndSave, SetPEQGroupIdx and LoadUiData completions send it to the listener.
     */
    private LorvevelEQSettings mTmpEqSettings;
    /**
     * Cache of EQ settings in device record order, where entry i describes group index i + 1. A
     * full read rebuilds it, and the set and replace flows rely on it to map indexes to settings.
     */
    private LinkedList<LorvevelEQSettings> mEqSettingList = new LinkedList();
    /**
     * The public request methods put the same literal strings into the parameter map, so the keys
     * there must stay equal to these constants.
     */
    private final String KEY_CATEGORY_ID = "CategoryId";
    private final String KEY_PAYLOAD = "Payload";
    private final String KEY_SAVE_OR_NOT = "SaveOrNot";
    private final String KEY_CATEGORY_ID_TO = "CategoryIdTo";
    /**
     * Phase bytes for the realtime-update flags; doSetEQSettings adds the same values to the phase
     * list as literals.
     */
    private final byte PHASE_A2DP = 0;
    private final byte PHASE_LINEIN = 16;
    private final byte PHASE_USB1 = 4;
    /**
     * NV offset of the source record in a replace flow. doReplaceEQSettings stores it, and both
     * the ReplacePEQSetting and ReadUiExtData steps reuse it.
     */
    private int mReplaceEqNvOffset = -1;
    /**
     * Group index of the replace target, written as the payload id of the source record's extended
     * data.
     */
    private int mEqIndexReplaceTo = -1;
    private boolean isUpdateSubsetOk = false;
    /**
     * Manager callbacks; each one ignores the event when no flow is running, and every step after
     * a flow's first request is started from here.
     */
    private LorvevelPeqListener mLorvevelPeqListener = new LorvevelPeqListener() {
        // Dispatches on the completed manager action, and inside some actions on the running flow
        // kind, to send the next request or report the final result.
        public void OnActionCompleted(LorvevelPeqMgr.Action action) {
            LorvevelPEQControl.this.gLogger.d(LorvevelPEQControl.this.TAG, "function = OnActionCompleted");
            if (action == null) {
                LorvevelPEQControl.this.gLogger.d(LorvevelPEQControl.this.TAG, "state = action is null");
            } else {
                LorvevelPEQControl.this.gLogger.d(LorvevelPEQControl.this.TAG, "state = OnActionCompleted: " + action);
                if (LorvevelPEQControl.this.mLorvevelSDK.mRunningFlow == null) {
                    LorvevelPEQControl.this.gLogger.d(LorvevelPEQControl.this.TAG, "state = mLorvevelSDK.mRunningFlow is null");
                } else {
                    switch(action) {
                        // Completion of the group read that doGetEQSettings started; the counts
                        // and running index are refreshed here before either read flow uses them.
                        case GetEqSetting:
                            LorvevelPEQControl.this.mLorvevelPeqMgr.getPeqDefaultGroupNum();
                            LorvevelPEQControl.this.mTotalEqCount = LorvevelPEQControl.this.mLorvevelPeqMgr.gMgrPeqData.getEqRecordSize();
                            LorvevelPEQControl.this.mRunningEqIndex = LorvevelPEQControl.this.mLorvevelPeqMgr.getPEQIdx();
                            switch(LorvevelPEQControl.this.mLorvevelSDK.mRunningFlow.getFlowEnum()) {
                                case GET_ALL_EQ_SETTINGS:
                                    LorvevelPEQControl.this.getAllEqPayload();
                                    break;
                                case GET_RUNNING_EQ_SETTINGS:
                                    // Records are zero-based while the running index is one-based,
                                    // so index 3 reads record 2.
                                    AudioPathRecord record = LorvevelPEQControl.this.mLorvevelPeqMgr.gMgrPeqData.getEqRecord(LorvevelPEQControl.this.mRunningEqIndex - 1);
                                    // With no record at that index, the running index itself is
                                    // reported as the category id; generatePresetEqSetting marks
                                    // it active because the id equals mRunningEqIndex.
                                    if (record == null) {
                                        LorvevelEQSettings settings = LorvevelPEQControl.this.generatePresetEqSetting(LorvevelPEQControl.this.mRunningEqIndex);
                                        LinkedList<LorvevelEQSettings> resultSettingList = new LinkedList();
                                        resultSettingList.add(settings);
                                        LorvevelEQStatusMsg eqStatusMsg = new LorvevelEQStatusMsg(resultSettingList);
                                        eqStatusMsg.setMessageId(LorvevelMessageID.RUNNING_PEQ_STATUS);
                                        LorvevelPEQControl.this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, eqStatusMsg);
                                    } else {
                                        // Category ids above 100 are loaded from the device by
                                        // offset. The result arrives later through
                                        // OnLoadPeqUiData, OnLoadPeqUiExtData and the LoadUiData
                                        // completion, so nothing is reported here.
                                        if (record.catID > 100) {
                                            LorvevelPEQControl.this.getCustomEqPayload(record.offset);
                                            return;
                                        }

                                        // Other records are reported with their catID and no
                                        // payload; status is 1 only when that id equals
                                        // mRunningEqIndex.
                                        LorvevelEQSettings settings = LorvevelPEQControl.this.generatePresetEqSetting(record.catID);
                                        LinkedList<LorvevelEQSettings> resultSettingList = new LinkedList();
                                        resultSettingList.add(settings);
                                        LorvevelEQStatusMsg eqStatusMsg = new LorvevelEQStatusMsg(resultSettingList);
                                        eqStatusMsg.setMessageId(LorvevelMessageID.RUNNING_PEQ_STATUS);
                                        LorvevelPEQControl.this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, eqStatusMsg);
                                    }
                            }
                            break;
                        // A saved update and a plain group switch both end by refreshing the
                        // counts and reporting mTmpEqSettings, which doSetEQSettings chose before
                        // it sent the request.
                        case UpdateAndSave:
                        case SetPEQGroupIdx: {
                            LorvevelPEQControl.this.mLorvevelPeqMgr.getPeqDefaultGroupNum();
                            LorvevelPEQControl.this.mTotalEqCount = LorvevelPEQControl.this.mLorvevelPeqMgr.gMgrPeqData.getEqRecordSize();
                            LorvevelPEQControl.this.mRunningEqIndex = LorvevelPEQControl.this.mLorvevelPeqMgr.getPEQIdx();
                            LinkedList<LorvevelEQSettings> resultList = new LinkedList();
                            resultList.add(LorvevelPEQControl.this.mTmpEqSettings);
                            LorvevelEQStatusMsg eqStatusMsg = new LorvevelEQStatusMsg(resultList);
                            eqStatusMsg.setMessageId(LorvevelMessageID.PEQ_INFO);
                            LorvevelPEQControl.this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, eqStatusMsg);
                            break;
                        }
                        // Final step of a reset flow started by doResetEQSettings; success is
                        // reported with a null message.
                        case ResetPEQSetting:
                            LorvevelBaseMsg replaceEqPayload = new LorvevelBaseMsg();
                            replaceEqPayload.setMessageId(LorvevelMessageID.REPLACE_EQ_STATUS);
                            LorvevelPEQControl.this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, null);
                            break;
                        // First completion of a replace flow: it reads the source record's
                        // extended data at the offset doReplaceEQSettings stored, which leads to
                        // ReadUiExtData.
                        case ReplacePEQSetting:
                            LorvevelPEQControl.this.mLorvevelPeqMgr.readUiExtData(LorvevelPEQControl.this.mReplaceEqNvOffset, LorvevelPEQControl.this.getTargetDeviceEnum());
                            break;
                        // Completion of a custom EQ load that getCustomEqPayload started. A full
                        // read resumes getAllEqPayload from the current list size, and a running
                        // read reports the settings that the load callbacks built.
                        case LoadUiData:
                            switch(LorvevelPEQControl.this.mLorvevelSDK.mRunningFlow.getFlowEnum()) {
                                case GET_ALL_EQ_SETTINGS:
                                    LorvevelPEQControl.this.getAllEqPayload();
                                    break;
                                case GET_RUNNING_EQ_SETTINGS:
                                    LinkedList<LorvevelEQSettings> resultSettingList = new LinkedList();
                                    resultSettingList.add(LorvevelPEQControl.this.mTmpEqSettings);
                                    LorvevelEQStatusMsg eqStatusMsg = new LorvevelEQStatusMsg(resultSettingList);
                                    if (LorvevelPEQControl.this.mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_EQ_SETTINGS) {
                                        eqStatusMsg.setMessageId(LorvevelMessageID.PEQ_INFO);
                                    } else {
                                        eqStatusMsg.setMessageId(LorvevelMessageID.RUNNING_PEQ_STATUS);
                                    }

                                    LorvevelPEQControl.this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, eqStatusMsg);
                            }
                            break;
                        // Second replace step: the backup extended data gets the target group
                        // index as its payload id and is written back at the same offset, which
                        // leads to UpdateUiExtData.
                        case ReadUiExtData:
                            PeqUiExtDataStru stru = LorvevelPEQControl.this.mLorvevelPeqMgr.gMgrPeqData.getBackupPeqUiExtStru();
                            stru.setPayloadID(LorvevelPEQControl.this.mEqIndexReplaceTo);
                            LorvevelPEQControl.this.mLorvevelPeqMgr.updateUiExtData(LorvevelPEQControl.this.mReplaceEqNvOffset, stru, LorvevelPEQControl.this.getTargetDeviceEnum());
                            break;
                        // Last replace step: the local cache is changed so the source settings
                        // take the target's slot.
                        case UpdateUiExtData:
                            // Both categories must already be in mEqSettingList; when one is
                            // missing the flow ends with a failure.
                            int fromIndex = LorvevelPEQControl.this.getLorvevelEQSettingIndex(LorvevelPEQControl.this.mCategoryIdFrom);
                            int toIndex = LorvevelPEQControl.this.getLorvevelEQSettingIndex(LorvevelPEQControl.this.mCategoryIdTo);
                            if (fromIndex < 0 || toIndex < 0) {
                                LorvevelPEQControl.this.updateResult(LorvevelStatusCode.STATUS_FAIL, null);
                                break;
                            }
                            LorvevelEQSettings fromEqSetting = LorvevelPEQControl.this.mEqSettingList.get(fromIndex);
                            LorvevelEQSettings toEqSetting = LorvevelPEQControl.this.mEqSettingList.get(toIndex);
                            // When the target is active, the settings replacing it take over its
                            // active status.
                            if (toEqSetting.getStatus() == 1) {
                                fromEqSetting.setStatus(1);
                            }

                            // Payload indexes are one-based, so the settings placed in slot 2 get
                            // index 3.
                            fromEqSetting.getEqPayload().setIndex(toIndex + 1);
                            LorvevelPEQControl.this.mEqSettingList.set(toIndex, fromEqSetting);
                            // Removing by fromIndex after the set assumes fromIndex still names the
                            // source slot; if fromIndex is below toIndex the later entries shift down
                            // one.
                            LorvevelPEQControl.this.mEqSettingList.remove(fromIndex);
                            LinkedList<LorvevelEQSettings> newEqSettingList = new LinkedList();
                            newEqSettingList.addAll(LorvevelPEQControl.this.mEqSettingList);
                            // The replace flow ends with a message carrying RESET_EQ_STATUS and no
                            // settings list.
                            LorvevelBaseMsg resetMsg = new LorvevelBaseMsg();
                            resetMsg.setMessageId(LorvevelMessageID.RESET_EQ_STATUS);
                            LorvevelPEQControl.this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, resetMsg);
                    }
                }

            }
        }

        // Any failed manager action ends the current flow with STATUS_FAIL. The message carries
        // the running flow's own message id, or is null when no flow is running.
        public void OnActionError(LorvevelPeqMgr.Action action) {
            LorvevelPEQControl.this.gLogger.d(LorvevelPEQControl.this.TAG, "function = OnActionError: " + action);
            LorvevelBaseMsg msg;
            if (LorvevelPEQControl.this.mLorvevelSDK.mRunningFlow == null) {
                LorvevelPEQControl.this.gLogger.d(LorvevelPEQControl.this.TAG, "state = mRunningFlow is null");
                msg = null;
            } else {
                LorvevelPEQControl.this.gLogger.d(LorvevelPEQControl.this.TAG, "state = RunningFlow: " + LorvevelPEQControl.this.mLorvevelSDK.mRunningFlow.getFlowEnum());
                msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelPEQControl.this.mLorvevelSDK.mRunningFlow.getMsgID());
            }

            LorvevelPEQControl.this.updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
        }

        // Turns loaded band data into settings. In a full read the new entry is appended, so its
        // one-based index is the list size plus one, e.g. the fourth entry gets 4; otherwise it is
        // built for the running index and marked active.
        public void OnLoadPeqUiData(PeqUiDataStru stru) {
            LorvevelPEQControl.this.gLogger.d(LorvevelPEQControl.this.TAG, "function = OnLoadPeqUiData");
            if (LorvevelPEQControl.this.mLorvevelSDK.mRunningFlow == null) {
                LorvevelPEQControl.this.gLogger.d(LorvevelPEQControl.this.TAG, "state = mRunningFlow is null");
            } else if (stru == null) {
                LorvevelPEQControl.this.updateResult(LorvevelStatusCode.STATUS_FAIL, null);
            } else {
                if (LorvevelPEQControl.this.mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ALL_EQ_SETTINGS) {
                    int eqIndex = LorvevelPEQControl.this.mEqSettingList.size() + 1;
                    LorvevelPEQControl.this.mTmpEqSettings = LorvevelPEQControl.this.generateCustomEqSetting(eqIndex, stru);
                    LorvevelPEQControl.this.mEqSettingList.add(LorvevelPEQControl.this.mTmpEqSettings);
                } else {
                    LorvevelPEQControl.this.mTmpEqSettings = LorvevelPEQControl.this.generateCustomEqSetting(LorvevelPEQControl.this.mRunningEqIndex, stru);
                    LorvevelPEQControl.this.mTmpEqSettings.setStatus(1);
                }

            }
        }

        // Completes mTmpEqSettings with the extended data of the same load, so OnLoadPeqUiData
        // must already have set it in the current flow.
        public void OnLoadPeqUiExtData(PeqUiExtDataStru stru) {
            LorvevelPEQControl.this.gLogger.d(LorvevelPEQControl.this.TAG, "function = OnLoadPeqUiExtData");
            if (LorvevelPEQControl.this.mLorvevelSDK.mRunningFlow == null) {
                LorvevelPEQControl.this.gLogger.d(LorvevelPEQControl.this.TAG, "state = mRunningFlow is null");
            } else if (stru == null) {
                LorvevelPEQControl.this.updateResult(LorvevelStatusCode.STATUS_FAIL, null);
            } else {
                LorvevelPEQControl.this.mTmpEqSettings.setCategoryId(stru.getCategoryID());
                // The device's payload id replaces the index chosen when the band data was loaded.
                LorvevelPEQControl.this.mTmpEqSettings.getEqPayload().setIndex(stru.getPayloadID());
                LorvevelPEQControl.this.mTmpEqSettings.getEqPayload().setSampleRate(stru.getSampleRate());
                // Expands the stored rate, which may be one rate or a mask, into the full list of
                // rates kept with the payload.
                int[] allSampleRates = LorvevelPEQControl.this.getAllSampleRates(LorvevelPEQControl.this.mTmpEqSettings.getEqPayload().getSampleRate());
                LorvevelPEQControl.this.mTmpEqSettings.getEqPayload().setAllSampleRates(allSampleRates);
                // A stored value below Rate.R8's value is a mask rather than a rate, so a concrete
                // rate is chosen. The default is Rate.R441's value; when the mask decodes to
                // exactly three rates, the first one that is neither R441's nor R48's value is
                // used instead.
                if (stru.getSampleRate() < Rate.R8.getSampleRateValue()) {
                    int sampleRate = Rate.R441.getSampleRateValue();
                    if (allSampleRates.length == 3) {
                        int[] rates = allSampleRates;
                        int rateCount = allSampleRates.length;

                        for(int j = 0; j < rateCount; ++j) {
                            int sample = rates[j];
                            if (sample != Rate.R441.getSampleRateValue() && sample != Rate.R48.getSampleRateValue()) {
                                sampleRate = sample;
                                break;
                            }
                        }
                    }

                    LorvevelPEQControl.this.mTmpEqSettings.getEqPayload().setSampleRate(sampleRate);
                }

                LorvevelPEQControl.this.mTmpEqSettings.getEqPayload().setBandCount(stru.getBandCount());
                // The device stores one master gain, which becomes both the left and the right
                // gain; calibration is always reported as zero.
                LorvevelPEQControl.this.mTmpEqSettings.getEqPayload().setLeftGain((float)stru.getMasterGain());
                LorvevelPEQControl.this.mTmpEqSettings.getEqPayload().setRightGain((float)stru.getMasterGain());
                LorvevelPEQControl.this.mTmpEqSettings.getEqPayload().setCalibration(0.0F);
                LorvevelPEQControl.this.gLogger.d(LorvevelPEQControl.this.TAG, "state = CategoryId: " + LorvevelPEQControl.this.mTmpEqSettings.getCategoryId());
                LorvevelPEQControl.this.gLogger.d(LorvevelPEQControl.this.TAG, "state = BandCount: " + LorvevelPEQControl.this.mTmpEqSettings.getEqPayload().getBandCount());
                LorvevelPEQControl.this.gLogger.d(LorvevelPEQControl.this.TAG, "state = LeftGain: " + LorvevelPEQControl.this.mTmpEqSettings.getEqPayload().getLeftGain());
            }
        }

        // A request that got no response within the manager's timeout ends the flow with
        // STATUS_TIMEOUT and the flow's message id.
        public void OnResponseTimeout(String mechineId) {
            LorvevelPEQControl.this.gLogger.d(LorvevelPEQControl.this.TAG, "function = onResponseTimeout: " + mechineId);
            if (LorvevelPEQControl.this.mLorvevelSDK.mRunningFlow == null) {
                LorvevelPEQControl.this.gLogger.d(LorvevelPEQControl.this.TAG, "state = mRunningFlow is null");
            } else {
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelPEQControl.this.mLorvevelSDK.mRunningFlow.getMsgID());
                LorvevelPEQControl.this.gLogger.d(LorvevelPEQControl.this.TAG, "state = RunningFlow: " + LorvevelPEQControl.this.mLorvevelSDK.mRunningFlow.getFlowEnum());
                LorvevelPEQControl.this.updateResult(LorvevelStatusCode.STATUS_TIMEOUT, msg);
            }
        }

        // Reached after doResetEQSettings asked for the backup subset. The reset uses the category
        // id stored in mPresetIndex, and its completion arrives as ResetPEQSetting.
        public void OnLoadBackupPeqSubContent() {
            LorvevelPEQControl.this.gLogger.d(LorvevelPEQControl.this.TAG, "function = OnLoadBackupPeqSubContent");
            if (LorvevelPEQControl.this.mLorvevelSDK.mRunningFlow == null) {
                LorvevelPEQControl.this.gLogger.d(LorvevelPEQControl.this.TAG, "state = mRunningFlow is null");
            } else {
                LorvevelPEQControl.this.mLorvevelPeqMgr.resetPeqSubsetContent(LorvevelPEQControl.this.mPresetIndex, LorvevelPEQControl.this.getTargetDeviceEnum());
            }
        }
    };

    /**
     * Binds the control to the connector's device: its address, the host the linker keeps for that
     * address, and a manager built for that link.
     */
    public LorvevelPEQControl(LorvevelSDK lorvevelSDK, LorvevelConnector lorvevelConnector) {
        this.mLorvevelSDK = lorvevelSDK;
        this.mLorvevelConnector = lorvevelConnector;
        this.mLorvevelDevice = lorvevelConnector.getDevice();
        this.mTargetAddr = this.mLorvevelDevice.getTargetAddr();
        this.mAbstractHost = this.mLorvevelConnector.getLorvevelLinker().getHost(this.mTargetAddr);
        Object linkParam;
        // BLE and LEA devices use a GATT link that also carries the related device address; every
        // other protocol uses SPP.
        if (this.mLorvevelDevice.getPreferredProtocol() != ConnectionProtocol.PROTOCOL_BLE && this.mLorvevelDevice.getPreferredProtocol() != ConnectionProtocol.PROTOCOL_LEA) {
            linkParam = new SppLinkParam(this.mLorvevelDevice.getTargetAddr());
        } else {
            linkParam = new GattLinkParam(this.mLorvevelDevice.getTargetAddr());
            ((GattLinkParam)linkParam).setRelatedAddress(this.mLorvevelDevice.getRelatedDeviceMAC());
        }

        this.mLorvevelPeqMgr = new LorvevelPeqMgr(this.mTargetAddr, this.mAbstractHost, (LinkParam)linkParam);
        // Registers the listener under TAG; every flow step after the first request depends on
        // these callbacks.
        this.mLorvevelPeqMgr.addListener(this.TAG, this.mLorvevelPeqListener);
        this.mLorvevelPeqMgr.setMgrStopWhenFail(true);
    }

    public final LorvevelDevice getDevice() {
        return this.mLorvevelDevice;
    }

    /**
     * Delivers a flow's result on a new thread. Read flows go to onGlobalRead and then the flow
     * listener's onRead, and change flows go to onGlobalChanged and then onChanged. Other flow
     * kinds get no callback, and exceptions thrown by listeners are only logged.
     */
    private void doCallbackByThread(final FlowObj resultFlowObj, final LorvevelStatusCode status, final LorvevelBaseMsg msg) {
        (new Thread(new Runnable() {
            public void run() {
                try {
                    switch(resultFlowObj.getFlowEnum()) {
                        case GET_ALL_EQ_SETTINGS:
                        case GET_RUNNING_EQ_SETTINGS:
                            LorvevelPEQControl.this.onGlobalRead(status, msg);
                            LorvevelPEQControl.this.gLogger.d(LorvevelPEQControl.this.TAG, "state = updateOnRead: " + resultFlowObj.getFlowEnum());
                            resultFlowObj.getListener().onRead(status, msg);
                            return;
                        case SET_EQ_SETTINGS:
                        case REPLACE_EQ_SETTINGS:
                        case RESET_EQ_SETTINGS:
                            LorvevelPEQControl.this.onGlobalChanged(status, msg);
                            LorvevelPEQControl.this.gLogger.d(LorvevelPEQControl.this.TAG, "state = updateOnChanged: " + resultFlowObj.getFlowEnum());
                            resultFlowObj.getListener().onChanged(status, msg);
                    }
                } catch (Exception e) {
                    LorvevelPEQControl.this.gLogger.e(e);
                }

            }
        })).start();
    }

    /**
     * Ends a flow: logs the message as JSON, hands the result to the running flow while the SDK's
     * fair lock is held, then starts the next queued flow.
     */
    private void updateResult(final LorvevelStatusCode status, final LorvevelBaseMsg msg) {
        this.gLogger.d(this.TAG, "function = updateResult");
        this.gLogger.d(this.TAG, "result = " + (new Gson()).toJson(msg));

        try {
            // Tries an immediate acquire first, then waits up to 3000 ms; the callback is only
            // dispatched when the lock is held, and the finally block unlocks only a held lock.
            if (this.mLorvevelSDK.gFairLocker.tryLock() || this.mLorvevelSDK.gFairLocker.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                if (this.mLorvevelSDK.mRunningFlow != null) {
                    this.doCallbackByThread(this.mLorvevelSDK.mRunningFlow, status, msg);
                }
            }
        } catch (Exception e) {
            this.gLogger.e(e);
        } finally {
            if (this.mLorvevelSDK.gFairLocker.isHeldByCurrentThread()) {
                this.mLorvevelSDK.gFairLocker.unlock();
            }
        }

        // Runs even when the lock was not obtained or no flow was running, so the queue advances
        // after every result.
        this.mLorvevelSDK.runNextFlow();
    }

    /**
     * Starts the first step of a queued flow on this control; false means the flow kind is not one
     * of the four PEQ flows and nothing was sent.
     */
    final boolean execFlow(FlowObj flowObj) {
        this.gLogger.d(this.TAG, "function = execFlow");
        this.gLogger.d(this.TAG, "variable = " + (new Gson()).toJson(flowObj));
        switch(flowObj.getFlowEnum()) {
            case GET_ALL_EQ_SETTINGS:
            case GET_RUNNING_EQ_SETTINGS:
                this.doGetEQSettings(flowObj);
                return true;
            case SET_EQ_SETTINGS:
                this.doSetEQSettings(flowObj);
                return true;
            case REPLACE_EQ_SETTINGS:
                this.doReplaceEQSettings(flowObj);
                return true;
            case RESET_EQ_SETTINGS:
                this.doResetEQSettings(flowObj);
                return true;
            default:
                return false;
        }
    }

    /**
     * Queues a full read; its reply is a PEQ_INFO message listing every cached settings entry.
     */
    public final void getAllEQSettings(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ALL_EQ_SETTINGS, LorvevelMessageID.PEQ_INFO, listener);
        this.mLorvevelSDK.addFlow(flowObj);
    }

    public final void getRunningEQSetting(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_RUNNING_EQ_SETTINGS, LorvevelMessageID.RUNNING_PEQ_STATUS, listener);
        this.mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Queues a set flow. The three values travel in the parameter map under the KEY_ strings, and
     * doSetEQSettings reads them back.
     */
    public final void setEQSetting(int categoryId, LorvevelEQPayload eqPayload, boolean saveOrNot, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameters = new HashMap();
        parameters.put("CategoryId", categoryId);
        parameters.put("Payload", eqPayload);
        parameters.put("SaveOrNot", saveOrNot);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_EQ_SETTINGS, LorvevelMessageID.PEQ_INFO, parameters, listener);
        this.mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Queues a reset for one category id; doResetEQSettings reads it back into mPresetIndex.
     */
    public final void resetEQSetting(int categoryId, LorvevelDeviceListener listener) {
        HashMap<String, Object> hashMap = new HashMap();
        hashMap.put("CategoryId", categoryId);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.RESET_EQ_SETTINGS, LorvevelMessageID.RESET_EQ_STATUS, hashMap, listener);
        this.mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Queues a replace. The source id goes under the same CategoryId key the other flows use, and
     * the target goes under CategoryIdTo.
     */
    public final void replaceEQSetting(int categoryIdFrom, int categoryIdTo, LorvevelDeviceListener listener) {
        HashMap<String, Object> hashMap = new HashMap();
        hashMap.put("CategoryId", categoryIdFrom);
        hashMap.put("CategoryIdTo", categoryIdTo);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.REPLACE_EQ_SETTINGS, LorvevelMessageID.REPLACE_EQ_STATUS, hashMap, listener);
        this.mLorvevelSDK.addFlow(flowObj);
    }

    public final LorvevelPeqMgr getLorvevelPeqMgr() {
        return this.mLorvevelPeqMgr;
    }

    /**
     * Uses a 2000 ms response timeout. A full read first empties both the local cache and the
     * manager's record list so the group read rebuilds them; a running read keeps the cache, which
     * the set and replace flows index into.
     */
    final void doGetEQSettings(FlowObj f) {
        this.gLogger.d(this.TAG, "function = doGetEQSettings-begin");
        this.mLorvevelPeqMgr.setRespTimeout(2000);
        this.gLogger.d(this.TAG, "state = setRespTimeout:2000");
        if (f.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ALL_EQ_SETTINGS) {
            this.mEqSettingList.clear();
            this.mLorvevelPeqMgr.gMgrPeqData.getEqRecordtList().clear();
        }

        // Asks the device for group data; the answer returns as the GetEqSetting completion.
        this.mLorvevelPeqMgr.updateGroupFlow();
        this.gLogger.d(this.TAG, "function = doGetEQSettings-end");
    }

    /**
     * Copies only enabled bands into the payload, so the band count matches the list size; e.g. 10
     * bands with 4 enabled give a count of 4. Null input gives null, and the sample rate is not
     * set here.
     */
    final LorvevelEQPayload convertToEqPayload(PeqUiDataStru peqUiDataStru) {
        this.gLogger.d(this.TAG, "function = convertToEqPayload");
        if (peqUiDataStru != null) {
            LorvevelEQPayload eqPayload = new LorvevelEQPayload();
            List<PeqBandInfo> list = peqUiDataStru.getPeqBandInfoList();
            this.gLogger.d(this.TAG, "state = peqBandInfoList size: " + list.size());
            LinkedList<LorvevelEQPayload.EQIDParam> eqIDParamList = new LinkedList();
            int count = 0;

            for(int i = 0; i < list.size(); ++i) {
                PeqBandInfo peq = list.get(i);
                if (peq.isEnable()) {
                    LorvevelEQPayload.EQIDParam param = new LorvevelEQPayload.EQIDParam();
                    param.setFrequency(peq.getFreq());
                    param.setGainValue(peq.getGain());
                    param.setBandType(peq.getBandType());
                    param.setQValue(peq.getQ());
                    eqIDParamList.add(param);
                    if (peq.isEnable()) {
                        ++count;
                    }
                }
            }

            eqPayload.setBandCount(count);
            eqPayload.setIirParams(eqIDParamList);
            return eqPayload;
        } else {
            return null;
        }
    }

    /**
     * Validates a set request, picks the settings to report in mTmpEqSettings, then sends either a
     * group switch or an update-and-save. Each rejection ends the flow with STATUS_CANCEL.
     */
    final void doSetEQSettings(FlowObj f) {
        this.gLogger.d(this.TAG, "function = setAndEnable-begin");
        // Set requests wait up to 10000 ms for a response, where the other flows wait 2000 ms.
        this.mLorvevelPeqMgr.setRespTimeout(10000);
        this.gLogger.d(this.TAG, "state = setRespTimeout:10000");
        this.mTmpSaveOrNot = (Boolean)f.getParameter().get("SaveOrNot");
        // Saving on earbuds without the partner is cancelled; writes to earbuds always target
        // DUAL.
        if (this.mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS && this.mTmpSaveOrNot && !this.mLorvevelSDK.gIsPartnerExisting) {
            this.gLogger.d(this.TAG, "error = doSetEQSettings: partner is not exist.");
            this.updateResult(LorvevelStatusCode.STATUS_CANCEL, null);
        } else {
            int categoryId = (Integer)f.getParameter().get("CategoryId");
            LorvevelEQPayload eqPayload = (LorvevelEQPayload)f.getParameter().get("Payload");
            // Cleared so the custom branch below can tell whether the cache already held this
            // category.
            this.mTmpEqSettings = null;
            if (categoryId <= 100) {
                // Category 0 switches to group 0 with a fresh active settings object and no cache
                // lookup.
                if (categoryId == 0) {
                    this.mTmpEqSettings = new LorvevelEQSettings();
                    this.mTmpEqSettings.setCategoryId(0);
                    this.mTmpEqSettings.setStatus(1);
                    byte groupIndex = 0;
                    this.mLorvevelPeqMgr.setPeqGroupIdx(groupIndex);
                } else {
                    // Other ids up to 100 map to a one-based group index that also serves as a
                    // position in mEqSettingList, so a full read must have filled the cache first;
                    // e.g. group 3 reads list entry 2.
                    int groupIndex = this.mLorvevelPeqMgr.gMgrPeqData.getEqIndex(categoryId);
                    if (groupIndex < 0 || groupIndex > this.mEqSettingList.size()) {
                        this.gLogger.d(this.TAG, "error = EQ index is invalid");
                        this.updateResult(LorvevelStatusCode.STATUS_CANCEL, null);
                        return;
                    }

                    this.gLogger.d(this.TAG, "state = peqIndex is " + groupIndex);
                    this.gLogger.d(this.TAG, "state = mEqSettingList size is " + this.mEqSettingList.size());
                    this.mTmpEqSettings = this.mEqSettingList.get(groupIndex - 1);
                    this.mLorvevelPeqMgr.setPeqGroupIdx((byte)groupIndex);
                }
            } else if (categoryId > 100 && categoryId < 105 && eqPayload != null) {
                // genPeqUiDataStru has exactly 10 band slots, so longer lists are refused here.
                if (eqPayload.getIirParams().size() > 10) {
                    this.gLogger.d(this.TAG, "error = at most 10 band params are supported.");
                    this.updateResult(LorvevelStatusCode.STATUS_CANCEL, null);
                    return;
                }

                Iterator paramIterator = eqPayload.getIirParams().iterator();

                while(paramIterator.hasNext()) {
                    LorvevelEQPayload.EQIDParam param = (LorvevelEQPayload.EQIDParam)paramIterator.next();
                    if (param.getFrequency() <= 0.0F || param.getQValue() <= 0.0F) {
                        this.gLogger.d(this.TAG, "error = the value of Freq and Q should be larger than 0.");
                        this.updateResult(LorvevelStatusCode.STATUS_CANCEL, null);
                        return;
                    }
                }

                Rate eqSampleRate;
                // A list of rates is sent as a map from Rate to value. Each value must map through
                // getEqSampleRate, otherwise the whole request is cancelled before anything is
                // sent.
                if (eqPayload.getAllSampleRates() != null) {
                    Map<Rate, Double> sampleRateMap = new HashMap();
                    int[] sampleRates = eqPayload.getAllSampleRates();
                    int rateCount = sampleRates.length;

                    for(int j = 0; j < rateCount; ++j) {
                        int sampleRate = sampleRates[j];
                        eqSampleRate = this.getEqSampleRate(sampleRate);
                        if (eqSampleRate == null) {
                            this.gLogger.d(this.TAG, "error = SampleRate not support: " + sampleRate);
                            this.updateResult(LorvevelStatusCode.STATUS_CANCEL, null);
                            return;
                        }

                        sampleRateMap.put(eqSampleRate, (double)sampleRate);
                    }

                    this.mLorvevelPeqMgr.setSampleRates(sampleRateMap);
                } else {
                    // Without a list, the single sample rate is added on its own.
                    eqSampleRate = this.getEqSampleRate(eqPayload.getSampleRate());
                    if (eqSampleRate == null) {
                        this.gLogger.d(this.TAG, "error = SampleRate not support: " + eqPayload.getSampleRate());
                        this.updateResult(LorvevelStatusCode.STATUS_CANCEL, null);
                        return;
                    }

                    this.mLorvevelPeqMgr.addSampleRate(eqSampleRate, (double)eqPayload.getSampleRate());
                }

                // When the cache already holds this category, that entry is reused so the cache
                // sees the new payload.
                Iterator settingIterator = this.mEqSettingList.iterator();

                while(settingIterator.hasNext()) {
                    LorvevelEQSettings eqSetting = (LorvevelEQSettings)settingIterator.next();
                    if (eqSetting.getCategoryId() == categoryId) {
                        this.mTmpEqSettings = eqSetting;
                        break;
                    }
                }

                // A new custom category joins the cache only when it is being saved; an unsaved
                // one is reported but not cached.
                if (this.mTmpEqSettings == null) {
                    this.mTmpEqSettings = new LorvevelEQSettings();
                    this.mTmpEqSettings.setCategoryId(categoryId);
                    this.mTmpEqSettings.setStatus(0);
                    if (this.mTmpSaveOrNot) {
                        this.mEqSettingList.add(this.mTmpEqSettings);
                    }
                }

                this.mTmpEqSettings.setEqPayload(eqPayload);
                // Custom ids map to slots 0 to 3, e.g. 103 gives 2.
                int groupIndex = categoryId - 101;
                byte peqIndex = (byte)this.mLorvevelPeqMgr.gMgrPeqData.getEqIndex(categoryId);
                // A category that is not stored yet gets the group index after the last record,
                // e.g. 5 records give 6.
                if (peqIndex == -1) {
                    peqIndex = (byte)(this.mLorvevelPeqMgr.gMgrPeqData.getEqRecordSize() + 1);
                }

                this.gLogger.d(this.TAG, "state = doSetEQSettings: categoryId: " + categoryId);
                // Each realtime flag adds its phase byte: PHASE_A2DP, PHASE_LINEIN or PHASE_USB1.
                List<Byte> phaseList = new ArrayList();
                if (eqPayload.isRealtimeUpdateOnA2DP) {
                    phaseList.add((byte)0);
                }

                if (eqPayload.isRealtimeUpdateOnLineinUSB0) {
                    phaseList.add((byte)16);
                }

                if (eqPayload.isRealtimeUpdateOnUSB1) {
                    phaseList.add((byte)4);
                }

                // Completion returns as UpdateAndSave, which reports mTmpEqSettings.
                this.mLorvevelPeqMgr.UpdateAndSavePeqData(groupIndex, this.genPeqUiDataStru(eqPayload), this.genPeqUiExtDataStru(categoryId, eqPayload), this.getTargetDeviceEnum(), this.mTmpSaveOrNot, peqIndex, phaseList);
            } else if (categoryId > 100 && categoryId < 105 && eqPayload == null) {
                if (!this.mTmpSaveOrNot) {
                    if (this.mLorvevelPeqMgr.gMgrPeqData.getEqIndex(categoryId) != -1) {
                        byte peqIndex = (byte)this.mLorvevelPeqMgr.gMgrPeqData.getEqIndex(categoryId);
                        this.gLogger.d(this.TAG, "state = peqIndex is " + peqIndex);
                        this.gLogger.d(this.TAG, "state = mEqSettingList size is " + this.mEqSettingList.size());
                        this.mTmpEqSettings = this.mEqSettingList.get(peqIndex - 1);
                        this.mLorvevelPeqMgr.setPeqGroupIdx(peqIndex);
                    } else {
                        this.gLogger.d(this.TAG, "error = EQ index is not exist; please save EQ data first.");
                        this.updateResult(LorvevelStatusCode.STATUS_CANCEL, null);
                    }
                } else {
                    this.gLogger.d(this.TAG, "error = the eqPayload should not be null when saving.");
                    this.updateResult(LorvevelStatusCode.STATUS_CANCEL, null);
                }
            } else {
                // Ids above 104 end here with STATUS_CANCEL.
                this.gLogger.d(this.TAG, "error = EQ index range is 0~104; and the eqPayload should not be null if index is 101~104");
                this.updateResult(LorvevelStatusCode.STATUS_CANCEL, null);
            }

            this.gLogger.d(this.TAG, "function = setAndEnable-end");
        }
    }

    /**
     * On earbuds the partner must be present; otherwise the category id is stored and the backup
     * subset is requested, and the flow continues in OnLoadBackupPeqSubContent.
     */
    final void doResetEQSettings(FlowObj f) {
        if (this.mLorvevelSDK.getDeviceType() != DeviceType.EARBUDS || this.mLorvevelSDK.gIsPartnerExisting) {
            this.mLorvevelPeqMgr.setRespTimeout(2000);
            this.gLogger.d(this.TAG, "state = setRespTimeout:2000");
            this.mPresetIndex = (Integer)f.getParameter().get("CategoryId");
            this.mLorvevelPeqMgr.readBackupSubsetContent();
        } else {
            this.gLogger.d(this.TAG, "error = doResetEQSettings: partner is not exist.");
            this.updateResult(LorvevelStatusCode.STATUS_CANCEL, null);
        }

    }

    /**
     * Resolves both category ids to group indexes, keeps the source record's NV offset for later
     * steps and sends the replace request. The chain then continues through ReplacePEQSetting,
     * ReadUiExtData and UpdateUiExtData.
     */
    final void doReplaceEQSettings(FlowObj f) {
        this.gLogger.d(this.TAG, "function = doReplaceEQSettings-begin");
        this.mLorvevelPeqMgr.setRespTimeout(2000);
        this.gLogger.d(this.TAG, "state = setRespTimeout:2000");
        if (this.mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS && !this.mLorvevelSDK.gIsPartnerExisting) {
            this.gLogger.d(this.TAG, "error = doReplaceEQSettings: partner is not exist.");
            this.updateResult(LorvevelStatusCode.STATUS_CANCEL, null);
        } else {
            this.mCategoryIdFrom = (Integer)f.getParameter().get("CategoryId");
            this.mCategoryIdTo = (Integer)f.getParameter().get("CategoryIdTo");
            int indexFrom = this.mLorvevelPeqMgr.gMgrPeqData.getEqIndex(this.mCategoryIdFrom);
            this.mEqIndexReplaceTo = this.mLorvevelPeqMgr.gMgrPeqData.getEqIndex(this.mCategoryIdTo);
            // Group indexes are one-based, so the source record sits at indexFrom - 1. A missing
            // record or a negative index cancels the flow.
            AudioPathRecord record = this.mLorvevelPeqMgr.gMgrPeqData.getEqRecord(indexFrom - 1);
            if (record != null && indexFrom >= 0 && this.mEqIndexReplaceTo >= 0) {
                this.mReplaceEqNvOffset = record.offset;
                this.mLorvevelPeqMgr.replaceEqSetting(this.mCategoryIdFrom, this.mEqIndexReplaceTo);
                if (indexFrom > 100) {
                    this.gLogger.d(this.TAG, "error = EQ index range is 0~104; and the eqPayload should not be null if index is 101~104");
                    this.updateResult(LorvevelStatusCode.STATUS_CANCEL, null);
                }

                this.gLogger.d(this.TAG, "function = doReplaceEQSettings-end");
            } else {
                this.gLogger.d(this.TAG, "error = EQ index is invalid");
                this.updateResult(LorvevelStatusCode.STATUS_CANCEL, null);
            }
        }
    }

    /**
     * Maps an exact rate in Hz to its Rate constant; any other value gives null, which callers
     * treat as unsupported.
     */
    final Rate getEqSampleRate(int sampleRate) {
        switch(sampleRate) {
            case 8000:
                return Rate.R8;
            case 16000:
                return Rate.R16;
            case 24000:
                return Rate.R24;
            case 32000:
                return Rate.R32;
            case 44100:
                return Rate.R441;
            case 48000:
                return Rate.R48;
            case 88200:
                return Rate.R882;
            case 96000:
                return Rate.R96;
            case 192000:
                return Rate.R192;
            case 50000:
                return Rate.R50;
            default:
                return null;
        }
    }

    /**
     * Builds the 10-slot band table that the manager writes. Each parameter becomes an enabled
     * band whose fc is frequency divided by Q, e.g. 1000 Hz with Q 2 gives 500. Parameters past
     * the band count and slots past the list become disabled type-2 placeholders with zero values.
     * The list must hold 10 or fewer entries, as doSetEQSettings checks.
     */
    private PeqUiDataStru genPeqUiDataStru(LorvevelEQPayload eqPayload) {
        PeqBandInfo[] peqBands = new PeqBandInfo[10];
        List<LorvevelEQPayload.EQIDParam> eqIdParams = eqPayload.getIirParams();

        int i;
        float freq;
        float fc;
        float gain;
        byte bandType;
        for(i = 0; i < eqIdParams.size(); ++i) {
            freq = eqIdParams.get(i).getFrequency();
            fc = freq / eqIdParams.get(i).getQValue();
            gain = eqIdParams.get(i).getGainValue();
            bandType = (byte)eqIdParams.get(i).getBandType();
            if (i < eqPayload.getBandCount()) {
                peqBands[i] = new PeqBandInfo(bandType, freq, fc, gain, (byte)1);
            } else {
                peqBands[i] = new PeqBandInfo((byte)2, 0.0F, 0.0F, 0.0F, (byte)0);
            }
        }

        for(i = eqIdParams.size(); i < 10; ++i) {
            peqBands[i] = new PeqBandInfo((byte)2, 0.0F, 0.0F, 0.0F, (byte)0);
        }

        PeqUiDataStru peqDataStru = new PeqUiDataStru(peqBands);
        // The left gain is used as the master gain; the right gain is not written.
        peqDataStru.setMasterGain(eqPayload.getLeftGain());
        peqDataStru.setAutoRescale(eqPayload.getAutoRescale());
        return peqDataStru;
    }

    /**
     * Builds the extended data stored next to the bands: category id, payload index, rate, band
     * count and master gain. A rate list is stored as a bit mask and a single rate as its plain
     * value.
     */
    private PeqUiExtDataStru genPeqUiExtDataStru(int customCategoryId, LorvevelEQPayload eqPayload) {
        PeqUiExtDataStru stru = new PeqUiExtDataStru();
        stru.setCategoryID(customCategoryId);
        stru.setPayloadID(eqPayload.getIndex());
        if (eqPayload.getAllSampleRates() != null) {
            int sampleRateMask = 0;
            int[] sampleRates = eqPayload.getAllSampleRates();
            int rateCount = sampleRates.length;

            // each supported rate sets the bit at its Rate ordinal
            for(int j = 0; j < rateCount; ++j) {
                int value = sampleRates[j];
                // For two rates whose Rate ordinals are 4 and 5, the mask ends as 16 | 32 = 48;
                // getAllSampleRates decodes this form for values below Rate.R8's value.
                sampleRateMask |= 1 << this.getEqSampleRate(value).ordinal();
            }

            stru.setSampleRate(sampleRateMask);
        } else {
            stru.setSampleRate(eqPayload.getSampleRate());
        }

        stru.setBandCount((short)(int)eqPayload.getBandCount());
        stru.setMasterGain(eqPayload.getLeftGain());
        return stru;
    }

    /**
     * Builds a settings entry with no payload; status is 1 only when the id equals
     * mRunningEqIndex, e.g. id 2 while group 2 runs.
     */
    private LorvevelEQSettings generatePresetEqSetting(int presetCatId) {
        LorvevelEQSettings settings = new LorvevelEQSettings();
        settings.setCategoryId(presetCatId);
        if (presetCatId == this.mRunningEqIndex) {
            settings.setStatus(1);
        } else {
            settings.setStatus(0);
        }

        return settings;
    }

    /**
     * Expands a stored rate value into a list of rates. Values below Rate.R8's value are decoded
     * as a mask. Larger values give the R441 and R48 values plus the value itself when it equals
     * neither, so a three-entry result means one extra rate.
     */
    final int[] getAllSampleRates(int targetSampleRate) {
        LinkedList<Integer> supportRateList = new LinkedList();
        int idx;
        // values below 8000 are a bit mask of Rate ordinals
        if (targetSampleRate < Rate.R8.getSampleRateValue()) {
            // Only bits 0 through Rate.R96's ordinal are read, lowest first; a mask with bits 0
            // and 2 set gives the values of Rate.valueOf(0) and Rate.valueOf(2), in that order.
            for(idx = 0; idx <= Rate.R96.ordinal(); ++idx) {
                if ((1 << idx & targetSampleRate) != 0) {
                    supportRateList.add(Rate.valueOf((short)idx).getSampleRateValue());
                }
            }
        } else {
            supportRateList.add(Rate.R441.getSampleRateValue());
            supportRateList.add(Rate.R48.getSampleRateValue());
            if (targetSampleRate != Rate.R441.getSampleRateValue() && targetSampleRate != Rate.R48.getSampleRateValue()) {
                supportRateList.add(targetSampleRate);
            }
        }

        int[] allSampleRates = new int[supportRateList.size()];

        for(idx = 0; idx < supportRateList.size(); ++idx) {
            allSampleRates[idx] = supportRateList.get(idx);
        }

        return allSampleRates;
    }

    /**
     * Builds a settings entry for a loaded custom EQ at a one-based index. The record at index - 1
     * must exist, because its catID becomes the category id. Rate handling matches
     * OnLoadPeqUiExtData.
     */
    private LorvevelEQSettings generateCustomEqSetting(int customEqIndex, PeqUiDataStru uiStru) {
        int customCategoryId = this.mLorvevelPeqMgr.gMgrPeqData.getEqRecord(customEqIndex - 1).catID;
        LorvevelEQSettings settings = new LorvevelEQSettings();
        settings.setCategoryId(customCategoryId);
        if (customEqIndex == this.mRunningEqIndex) {
            settings.setStatus(1);
        } else {
            settings.setStatus(0);
        }

        LorvevelEQPayload eqPayload = this.convertToEqPayload(uiStru);
        int[] allSampleRates = this.getAllSampleRates(eqPayload.getSampleRate());
        eqPayload.setAllSampleRates(allSampleRates);
        if (eqPayload.getSampleRate() < Rate.R8.getSampleRateValue()) {
            int sampleRate = Rate.R441.getSampleRateValue();
            if (allSampleRates.length == 3) {
                int[] rates = allSampleRates;
                int rateCount = allSampleRates.length;

                for(int j = 0; j < rateCount; ++j) {
                    int rate = rates[j];
                    if (rate != Rate.R441.getSampleRateValue() && rate != Rate.R48.getSampleRateValue()) {
                        sampleRate = rate;
                        break;
                    }
                }
            }

            eqPayload.setSampleRate(sampleRate);
        }

        settings.setEqPayload(eqPayload);
        return settings;
    }

    /**
     * Fills mEqSettingList from its current size up to the record count, so a call after a custom
     * load resumes where the last one stopped. Preset records are added at once; the first custom
     * record starts an asynchronous load and ends this call, and LoadUiData calls back here when
     * the load is done.
     */
    private void getAllEqPayload() {
        this.gLogger.d(this.TAG, "function = getAllEqPayload()");
        int eqDisplayIndex = this.mEqSettingList.size();
        if (eqDisplayIndex < this.mTotalEqCount) {
            for(int i = eqDisplayIndex; i < this.mLorvevelPeqMgr.gMgrPeqData.getEqRecordSize(); ++i) {
                AudioPathRecord record = this.mLorvevelPeqMgr.gMgrPeqData.getEqRecord(i);
                if (record.catID > 100) {
                    // custom EQ: the rest continues after its UI data is loaded
                    getCustomEqPayload(record.offset);
                    return;
                }

                LorvevelEQSettings settings = this.generatePresetEqSetting(record.catID);
                this.mEqSettingList.add(settings);
                // Reaching the last record triggers the report; when the last record is custom,
                // the report comes after its load instead.
                if (i == this.mLorvevelPeqMgr.gMgrPeqData.getEqRecordSize() - 1) {
                    this.notifyGetAllEqPayload();
                }
            }
        } else {
            // A cache already at the record count, including the case of zero records, is reported
            // as it is.
            this.notifyGetAllEqPayload();
        }

    }

    /**
     * Reports a new list holding the same entries as the cache, with the PEQ_INFO message id.
     */
    private void notifyGetAllEqPayload() {
        this.gLogger.d(this.TAG, "function = notifyGetAllEqPayload()");
        LinkedList<LorvevelEQSettings> resultList = new LinkedList();
        resultList.addAll(this.mEqSettingList);
        LorvevelEQStatusMsg eqStatusMsg = new LorvevelEQStatusMsg(resultList);
        eqStatusMsg.setMessageId(LorvevelMessageID.PEQ_INFO);
        this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, eqStatusMsg);
    }

    /**
     * Loads a custom EQ on its own thread, so the calling callback returns at once.
     */
    private void getCustomEqPayload(int nvKeyOffset) {
        (new GetUiDataThread(nvKeyOffset)).start();
    }

    /**
     * Position of the first cached entry with this category id, or -1 when none has it.
     */
    private int getLorvevelEQSettingIndex(int categoryId) {
        for(int i = 0; i < this.mEqSettingList.size(); ++i) {
            if (this.mEqSettingList.get(i).getCategoryId() == categoryId) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Earbuds are always addressed as DUAL; other devices use DUAL only when a partner exists, and
     * AGENT otherwise.
     */
    private LorvevelPeqMgr.TargetDeviceEnum getTargetDeviceEnum() {
        if (this.mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS) {
            return LorvevelPeqMgr.TargetDeviceEnum.DUAL;
        } else {
            return this.mLorvevelSDK.gIsPartnerExisting ? LorvevelPeqMgr.TargetDeviceEnum.DUAL : LorvevelPeqMgr.TargetDeviceEnum.AGENT;
        }
    }

    /**
     * Runs loadPeqUiDataWithExtData for one NV offset; the field holds the offset passed to the
     * constructor.
     */
    class GetUiDataThread extends Thread {
        private int mTargetAppEqIndex;

        private GetUiDataThread(int nvKeyOffset) {
            this.mTargetAppEqIndex = nvKeyOffset;
        }

        public final void run() {
            try {
                // Exceptions are only logged, so a failed load produces no flow result from here.
                LorvevelPEQControl.this.mLorvevelPeqMgr.loadPeqUiDataWithExtData(this.mTargetAppEqIndex, LorvevelPEQControl.this.getTargetDeviceEnum());
            } catch (Exception e) {
                LorvevelPEQControl.this.gLogger.e(e);
            }


        }
    }

    /**
     * Switches the device to the group of mTmpEqSettings. Ids up to 100 are used directly as the
     * group index, ids 101 to 104 map to their record index or the next free one, and larger ids
     * switch to group 0.
     */
    class SetGroupIndexThread extends Thread {
        public final void run() {
            try {
                int indexFrom = LorvevelPEQControl.this.mTmpEqSettings.getCategoryId();
                int indexTo = indexFrom;
                if (indexFrom > 100) {
                    if (indexFrom > 100 && indexFrom < 105) {
                        // For example, 102 with no stored record among 4 records gives 5.
                        indexTo = LorvevelPEQControl.this.mLorvevelPeqMgr.gMgrPeqData.getEqIndex(indexFrom);
                        if (indexTo == -1) {
                            indexTo = LorvevelPEQControl.this.mLorvevelPeqMgr.gMgrPeqData.getEqRecordSize() + 1;
                        }
                    } else {
                        indexTo = 0;
                    }
                }

                LorvevelPEQControl.this.mLorvevelPeqMgr.setPeqGroupIdx((byte)indexTo);
            } catch (Exception e) {
                LorvevelPEQControl.this.gLogger.e(e);
            }

        }
    }
}
