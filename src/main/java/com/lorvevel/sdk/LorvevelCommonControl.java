/*
 * LorvevelCommonControl turns four device reads into queued requests and reports each result back
 * to the caller. The reads are chip name, device type, NVDM version and device role. Each public
 * getter wraps a caller listener in a FlowObj and adds it to the LorvevelSDK singleton. When the
 * SDK executes a flow, execFlow dispatches it to a doGet method that sends the request through
 * LorvevelCommonMgr. Replies arrive asynchronously in mLorvevelCommonListener, which builds a
 * LorvevelBaseMsg and calls updateResult. updateResult pairs the reply with whatever flow is in
 * mLorvevelSDK.mRunningFlow under the SDK's shared gFairLocker, then asks the SDK to run the next
 * flow.
 */
package com.lorvevel.sdk;

import com.lorvevel.libcommon.LorvevelCommonListener;
import com.lorvevel.libcommon.LorvevelCommonMgr;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceType;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

public class LorvevelCommonControl extends SDKBaseControl implements CommonControl {

    LorvevelSDK mLorvevelSDK;
    LorvevelConnector mLorvevelConnector;
    LorvevelCommonMgr mLorvevelCommonMgr;
    /**
     * Bluetooth address of the connector's device; it selects the host and keys the
     * LorvevelCommonMgr built in the constructor.
     */
    String mTargetAddr;
    AbstractHost mAbstractHost;
    LorvevelDevice mLorvevelDevice;
    /**
     * Also used as the key under which mLorvevelCommonListener is registered with the manager.
     */
    String TAG = "LorvevelCommonControl";
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * Every callback except OnRespSuccess ends in updateResult, so each one closes out the
     * currently running flow and advances the queue.
     */
    LorvevelCommonListener mLorvevelCommonListener = new LorvevelCommonListener() {

        @Override
        public void OnRespSuccess(String stageName) {
        }

        @Override
        public void onStopped(String stageName) {
            // The message id comes from the running flow when there is one; otherwise the message
            // goes out with no id set, still as STATUS_FAIL.
            LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
            if(mLorvevelSDK.mRunningFlow != null)
            {
                resultMsg.setMessageId(mLorvevelSDK.mRunningFlow.getMsgID());
            }
            updateResult(LorvevelStatusCode.STATUS_FAIL, resultMsg);
        }

        @Override
        public void onResponseTimeout() {
            // Same shape as onStopped, but reported as STATUS_TIMEOUT.
            LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
            if(mLorvevelSDK.mRunningFlow != null)
            {
                resultMsg.setMessageId(mLorvevelSDK.mRunningFlow.getMsgID());
            }
            updateResult(LorvevelStatusCode.STATUS_TIMEOUT, resultMsg);
        }

        @Override
        public void onNotifyReadChipName(boolean result, String chipName) {

            // The result flag decides the status, so a failed read is reported as
            // STATUS_FAIL, carrying whatever chipName holds.
            LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
            resultMsg.setMessageId(LorvevelMessageID.GET_CHIP_SETTING);
            resultMsg.setMsgContent(chipName);
            updateResult(result ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, resultMsg);
        }

        @Override
        public void onNotifyReadDeviceType(byte linkType, byte subType) {

            LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
            resultMsg.setMessageId(LorvevelMessageID.DEVICE_TYPE);

            // For example, linkType 0 gives HEADSET whatever subType is, linkType 1 with subType 0
            // or 2 gives EARBUDS, and linkType 1 with subType 1 gives HEADSET.
            if (linkType == 0 || (subType != 0 && subType != 2)) {
                resultMsg.setMsgContent(DeviceType.HEADSET);
            }
            else {
                resultMsg.setMsgContent(DeviceType.EARBUDS);
            }
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
        }

        @Override
        public void onNotifyReadDeviceRole(boolean isSucc, byte role) {

            LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
            resultMsg.setMessageId(LorvevelMessageID.DEVICE_ROLE);
            // As with the chip name, the isSucc flag decides whether the role byte is passed on as
            // a success or a failure.
            resultMsg.setMsgContent(role);
            updateResult(isSucc ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, resultMsg);
        }

        @Override
        public void onNotifyAvailableDstId(byte dstType, byte dstId) {

            // Only dstId is forwarded and dstType is not used; it is always reported as
            // STATUS_SUCCESS.
            LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
            resultMsg.setMessageId(LorvevelMessageID.AVAILABLE_DST_ID);
            resultMsg.setMsgContent(dstId);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
        }

        @Override
        public void onNotifyReadNvdmVersion(boolean isSuccess, byte version) {

            LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
            resultMsg.setMessageId(LorvevelMessageID.NVDM_VERSION);
            resultMsg.setMsgContent(version);
            updateResult(isSuccess ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, resultMsg);
        }
    };

    public final LorvevelDevice getDevice() {
        return mLorvevelDevice;
    }

    /**
     * Delivers a result on a new thread, so updateResult returns, and the next flow may start,
     * without waiting for the caller's listener.
     */
    private void doCallbackByThread(final FlowObj resultFlowObj, final LorvevelStatusCode status, final LorvevelBaseMsg resultMsg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the four read flows reach onGlobalRead and the flow listener; a running
                    // flow with any other enum gets no callback from here.
                    switch (resultFlowObj.getFlowEnum()) {
                        case GET_CHIP_NAME:
                        case GET_DEVICE_TYPE:
                        case GET_NVDM_VERSION:
                        case GET_DEVICE_ROLE:
                            onGlobalRead(status, resultMsg);
                            gLogger.d(TAG, "state = updateOnRead: " + resultFlowObj.getFlowEnum());
                            // With no break before default, control falls into default's break,
                            // which ends the switch after onRead.
                            resultFlowObj.getListener().onRead(status, resultMsg);
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Any exception from onGlobalRead or the caller's onRead is logged here and
                    // never reaches the thread that produced the result.
                    gLogger.e(e);
                }
            }
        }).start();
    }

    /**
     * Processor action entry
     */
    private void updateResult(final LorvevelStatusCode status, final LorvevelBaseMsg resultMsg) {
        gLogger.d(TAG, "function = updateResult");
        String json = new Gson().toJson(resultMsg);
        gLogger.d(TAG, "result = " + json);
        try {
            // Tries an immediate lock first and falls back to waiting up to 3000 ms. If both
            // attempts fail, no callback is scheduled and the result is dropped.
            if (mLorvevelSDK.gFairLocker.tryLock() || mLorvevelSDK.gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS)) {
                if (mLorvevelSDK.mRunningFlow != null) {
                    // Deliver the result to the running flow's listener
                    doCallbackByThread(mLorvevelSDK.mRunningFlow, status, resultMsg);
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            // The unlock is guarded because the lock may never have been taken, either when both
            // tryLock calls failed or when the timed wait threw.
            if (mLorvevelSDK.gFairLocker.isHeldByCurrentThread()) {
                mLorvevelSDK.gFairLocker.unlock();
            }
        }
        // Flow complete. Proceed to next flow.
        LorvevelSDK.getInst().runNextFlow();
    }

    /**
     * Constructor of LorvevelCommonControl.
     */
    public LorvevelCommonControl(LorvevelSDK lorvevelSDK, LorvevelConnector lorvevelConnector) {
        mLorvevelSDK = lorvevelSDK;
        mLorvevelConnector = lorvevelConnector;
        mLorvevelDevice = lorvevelConnector.getDevice();
        mTargetAddr = mLorvevelDevice.getTargetAddr();
        mAbstractHost = mLorvevelConnector.getLorvevelLinker().getHost(mTargetAddr);
        // BLE and LEA devices use a GATT link that also carries the related device's MAC; every
        // other protocol falls back to SPP.
        LinkParam airLinkParam = null;
        if(mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE
                || mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA)
        {
            airLinkParam = new GattLinkParam(mLorvevelDevice.getTargetAddr());
            airLinkParam.setRelatedAddress(mLorvevelDevice.getRelatedDeviceMAC());
        }
        else
        {
            airLinkParam = new SppLinkParam(mLorvevelDevice.getTargetAddr());
        }
        // The manager must exist before the listener is attached, and both happen here so that
        // responses can reach updateResult from the first flow on.
        mLorvevelCommonMgr = new LorvevelCommonMgr(mTargetAddr, mAbstractHost, airLinkParam);
        // The listener is registered under TAG, so this control's responses arrive through
        // mLorvevelCommonListener.
        mLorvevelCommonMgr.addListener(TAG, mLorvevelCommonListener);
        mLorvevelCommonMgr.setMgrStopWhenFail(true);
    }

    @Override
    final public void getChipSettings(LorvevelDeviceListener lorvevelDeviceListener) {
        // Only queues the request; nothing is sent until the SDK runs this flow through execFlow.
        // GET_CHIP_SETTING matches the id that onNotifyReadChipName puts on the result.
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_CHIP_NAME, LorvevelMessageID.GET_CHIP_SETTING, lorvevelDeviceListener);
        LorvevelSDK.getInst().addFlow(flowObj);
    }

    @Override
    public final void getDeviceType(LorvevelDeviceListener lorvevelDeviceListener) {
        // Queued like getChipSettings; the reply comes back in onNotifyReadDeviceType with the
        // DEVICE_TYPE id.
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_DEVICE_TYPE, LorvevelMessageID.DEVICE_TYPE, lorvevelDeviceListener);
        LorvevelSDK.getInst().addFlow(flowObj);
    }

    @Override
    public final void getNvdmVersion(LorvevelDeviceListener lorvevelDeviceListener) {
        // Queued like getChipSettings; the reply comes back in onNotifyReadNvdmVersion with the
        // NVDM_VERSION id.
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_NVDM_VERSION, LorvevelMessageID.NVDM_VERSION, lorvevelDeviceListener);
        LorvevelSDK.getInst().addFlow(flowObj);
    }

    @Override
    public void getDeviceRole(LorvevelDeviceListener lorvevelDeviceListener) {
        // Queued like the other getters; the reply comes back in onNotifyReadDeviceRole with the
        // DEVICE_ROLE id.
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_DEVICE_ROLE, LorvevelMessageID.DEVICE_ROLE, lorvevelDeviceListener);
        LorvevelSDK.getInst().addFlow(flowObj);
    }

    @Override
    public final LorvevelCommonMgr getLorvevelCommonMgr() {
        return mLorvevelCommonMgr;
    }

    /**
     * The flowObj argument is not used; the outcome arrives later in onNotifyReadChipName, not as
     * a return value.
     */
    final void doGetChipName(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetChipName-begin");
        mLorvevelCommonMgr.readChipName();
        gLogger.d(TAG, "function = doGetChipName-end");
    }

    /**
     * As with doGetChipName, only the request is sent here; onNotifyReadDeviceType completes the
     * flow.
     */
    final void doGetDeviceType(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetDeviceType-begin");
        mLorvevelCommonMgr.getDeviceType();
        gLogger.d(TAG, "function = doGetDeviceType-end");
    }

    /**
     * Sends the request only; onNotifyReadNvdmVersion completes the flow.
     */
    final void doGetNvdmVersion(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetNvdmVersion-begin");
        mLorvevelCommonMgr.getNvdmVersion();
        gLogger.d(TAG, "function = doGetNvdmVersion-end");
    }

    /**
     * Sends the request only; onNotifyReadDeviceRole completes the flow.
     */
    final void doGetDeviceRole(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetDeviceRole-begin");
        mLorvevelCommonMgr.getDeviceRole();
        gLogger.d(TAG, "function = doGetDeviceRole-end");
    }

    @Override
    final boolean execFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = execFlow");
        // Serializes the whole FlowObj for the debug log, including whatever its listener field
        // holds.
        String json = new Gson().toJson(flowObj);
        gLogger.d(TAG, "variable = " + json);

        LorvevelSDK.FLOW_ENUM flow = flowObj.getFlowEnum();
        switch (flow) {
            case GET_CHIP_NAME:
                doGetChipName(flowObj);
                return true;

            case GET_DEVICE_TYPE:
                doGetDeviceType(flowObj);
                return true;

            case GET_NVDM_VERSION:
                doGetNvdmVersion(flowObj);
                return true;

            case GET_DEVICE_ROLE:
                doGetDeviceRole(flowObj);
                return true;
        }
        return false;
    }

}
