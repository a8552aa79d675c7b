/*
 * LorvevelConnector opens a link to a device through LorvevelLinker, using GATT for BLE or LEA and
 * SPP otherwise, then runs a chain of asynchronous reads to initialize it. The host listener
 * starts the chain, and each step's listener issues the next request: chip settings, then for some
 * chips the NVDM version, then device type, then for BLE or LEA earbuds the role, and finally
 * CONNECTED plus follow-up queries. mLorvevelDevice, set by connect, is read by the callbacks
 * without a null check, so a connect call must come before any host event. Status codes go through
 * notifyConnectionStatus to the registered queue and to one per-connect listener. Failed steps
 * report INITIALIZATION_FAILED or CONNECTED_WRONG_ROLE and then disconnect.
 */
package com.lorvevel.sdk;

import android.content.Context;

import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.ChipType;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.ConnectionUUID;
import com.lorvevel.sdk.api.utils.DeviceType;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * <p>
 * Connector for connecting APP to Lorvevel device by Lorvevel SDK.<br>
 * With the connected APP and Lorvevel device, {@link LorvevelDevice} or {@link LorvevelConnectionListener} which can be bond to {@link LorvevelDevice} can be used
 * to send request or receive response or indication to or from Lorvevel device.
 * </p>
 */
public class LorvevelConnector {

    /**
     * Besides tagging logs, TAG is the key under which mHostStateListener is handed to the host in
     * connect and later removed in onHostDisconnected, so changing it changes which listener gets
     * detached.
     */
    String TAG = "LorvevelConnector";

    /**
     * Status codes are offsets from this base: 1001 waiting, 1011/1012 connecting and connected,
     * 1021/1022 disconnecting and disconnected, 1031 to 1033 failures. For example, CONNECTED is
     * 1000 + 12 = 1012.
     */
    public static final int CONNECTION_STATUS_BASE = 1000;
    /**
     * Status of SPP READY to connect with device through connect(LorvevelDevice device)
     */
    public static final int WAITING_CONNECTABLE = CONNECTION_STATUS_BASE + 1;
    public static final int CONNECTING = CONNECTION_STATUS_BASE + 11;
    public static final int CONNECTED = CONNECTION_STATUS_BASE + 12;
    public static final int DISCONNECTING = CONNECTION_STATUS_BASE + 21;
    public static final int DISCONNECTED = CONNECTION_STATUS_BASE + 22;
    public static final int CONNECTION_ERROR = CONNECTION_STATUS_BASE + 31;
    public static final int INITIALIZATION_FAILED = CONNECTION_STATUS_BASE + 32;
    public static final int CONNECTED_WRONG_ROLE = CONNECTION_STATUS_BASE + 33;

    LorvevelLinker mLorvevelLinker;
    /**
     * The SDK object receives the results of the init chain: mProductCategory, mChipType,
     * mDeviceType, gIsChipInitialized and gIsPartnerExisting are all written by the listeners
     * below.
     */
    LorvevelSDK mLorvevelSDK;
    /**
     * Holds the device from the latest connect call; every host callback and listener below reads
     * it to get the target address and preferred protocol.
     */
    LorvevelDevice mLorvevelDevice;
    /**
     * Current connection status
     */
    int mCurrentStatus = DISCONNECTED;
    LorvevelLogger gLogger;
    /**
     * Single listener set by the connect overloads that take one and replaced on each such call;
     * connect(device) alone leaves it as it was, and only destroy clears it.
     */
    LorvevelConnectionListener mLorvevelConnectionListener;
    /**
     * The queue holds registered listeners and is also the lock object for connect, disconnect,
     * registration and notification. Because Java monitors are reentrant, notifyConnectionStatus
     * can take it again while connect already holds it.
     */
    ConcurrentLinkedQueue<LorvevelConnectionListener> mConnectionListenerQueue;
    /**
     * Reopen the link shall be maintained or not.
     */
    boolean mReopenFlag = false;

    /**
     * Indicate the supported protocols
     */
    int mSupportedProtocols;

    /**
     * Each connector builds its own LorvevelLinker from the context, so destroy releases only this
     * connector's link resources.
     */
    public LorvevelConnector(LorvevelSDK lorvevelSDK, Context context) {
        gLogger = LorvevelLogger.getInstance();
        mLorvevelSDK = lorvevelSDK;
        mLorvevelLinker = new LorvevelLinker(context);
        // The supported protocols are one bitmask made by ORing the three protocol values;
        // isProtocolSupported tests a protocol against it with AND.
        mSupportedProtocols = ConnectionProtocol.PROTOCOL_BLE.getValue() | ConnectionProtocol.PROTOCOL_SPP.getValue() | ConnectionProtocol.PROTOCOL_LEA.getValue();
        mConnectionListenerQueue = new ConcurrentLinkedQueue<LorvevelConnectionListener>();
    }

    /**
     * This flag is read in onHostDisconnected: when it is true the host is reopened, and when it
     * is false the SDK managers are destroyed. It is separate from the host-level reopen flag that
     * connect turns off.
     */
    public final void setReopenFlag(boolean flag) {
        this.mReopenFlag = flag;
    }

    public final LorvevelLinker getLorvevelLinker() {
        return mLorvevelLinker;
    }

    /**
     * Get the supported protocols.
     *
     * @return The encapsulated protocols.
     */
    public final int getSupportedProtocols() {
        return mSupportedProtocols;
    }

    /**
     * Check if a protocol is supported by this connector.
     *
     * @return True if the protocol is supported.
     */
    public final boolean isProtocolSupported(ConnectionProtocol protocol) {
        // A protocol counts as supported when its value shares at least one bit with the mask.
        return (protocol.getValue() & mSupportedProtocols) != 0;
    }

    /**
     * Get the bonded Lorvevel device.
     *
     * @return Lorvevel device.
     */
    public final LorvevelDevice getDevice() {
        return mLorvevelDevice;
    }

    /**
     * Connect APP with a {@link LorvevelDevice}.
     *
     * @param device Lorvevel device for connecting.
     */
    public final void connect(LorvevelDevice device) {
        // device is dereferenced here before anything else, so a null device throws before any
        // status is reported.
        gLogger.d(TAG, "function = connect(): " + device.getTargetAddr());
        synchronized (mConnectionListenerQueue) {
            // CONNECTING is reported before the link attempt, so listeners see it even if the
            // linker returns no host.
            notifyConnectionStatus(CONNECTING);
            mLorvevelDevice = device;
            // A fresh map carries only mHostStateListener, keyed by TAG; the host events it
            // receives drive the whole init chain.
            HashMap<String, HostStateListener> listenerHashMap = new HashMap<>();
            listenerHashMap.put(TAG, mHostStateListener);
            AbstractHost host;
            // BLE and LEA both use GATT link parameters with default UUIDs; any other preferred
            // protocol takes the SPP branch.
            if ((device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE) ||
                    (device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA)) {
                gLogger.d(TAG, "state = " + device.getPreferredProtocol().getName());
                GattLinkParam linkParam = new GattLinkParam(mLorvevelDevice.getTargetAddr());
                linkParam.setRelatedAddress(mLorvevelDevice.getRelatedDeviceMAC());
                host = mLorvevelLinker.connect(linkParam, listenerHashMap);
            } else {
                gLogger.d(TAG, "state = PROTOCOL_SPP");
                SppLinkParam linkParam = new SppLinkParam(mLorvevelDevice.getTargetAddr());
                host = mLorvevelLinker.connect(linkParam, listenerHashMap);
            }
            // The host-level reopen is switched off whenever a host is returned; reconnection is
            // decided instead by mReopenFlag when the host reports a disconnect.
            if (host != null) {
                host.setReopenFlag(false);
            }
        }
    }

    /**
     * Connect APP with a {@link LorvevelDevice}.<br>
     * APP shall support customized UUIDs passing from the <i>RMV</i> host.
     * Current protocol used shall be BLE or SPP.
     *
     * @param device Lorvevel device for connecting.
     * @param uuid   Customized UUIDs passing from the <i>RMV</i> host.
     */
    public final void connect(LorvevelDevice device, ConnectionUUID uuid) {
        gLogger.d(TAG, "function = connect(): " + device.getTargetAddr());
        synchronized (mConnectionListenerQueue) {
            // CONNECTING is reported even when a missing UUID below makes this method return
            // without connecting. In that case mLorvevelDevice is still replaced.
            notifyConnectionStatus(CONNECTING);
            mLorvevelDevice = device;
            HashMap<String, HostStateListener> listenerHashMap = new HashMap<>();
            listenerHashMap.put(TAG, mHostStateListener);
            AbstractHost host;
            if ((device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE) ||
                    (device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA)) {
                gLogger.d(TAG, "state = " + device.getPreferredProtocol().getName());
                // The GATT UUIDs are checked in the order service, Tx, Rx, and only the first null
                // one is logged before returning.
                if (uuid.getBleServiceUUID() == null) {
                    gLogger.d(TAG, "error = BLE Service UUID is null");
                    return;
                } else if (uuid.getBleTxUUID() == null) {
                    gLogger.d(TAG, "error = BLE Tx UUID is null");
                    return;
                } else if (uuid.getBleRxUUID() == null) {
                    gLogger.d(TAG, "error = BLE Rx UUID is null");
                    return;
                }
                // Unlike connect(device), the GATT parameters carry the caller's three UUIDs in
                // place of the defaults.
                GattLinkParam linkParam = new GattLinkParam(mLorvevelDevice.getTargetAddr(), uuid.getBleServiceUUID(), uuid.getBleTxUUID(), uuid.getBleRxUUID());
                linkParam.setRelatedAddress(mLorvevelDevice.getRelatedDeviceMAC());
                host = mLorvevelLinker.connect(linkParam, listenerHashMap);
            } else {
                gLogger.d(TAG, "state = PROTOCOL_SPP");
                // SPP needs only one UUID; a null one ends the call the same way as a missing GATT
                // UUID.
                if (uuid.getSppUUID() == null) {
                    gLogger.d(TAG, "error = SPP UUID is null");
                    return;
                }
                SppLinkParam linkParam = new SppLinkParam(mLorvevelDevice.getTargetAddr(), uuid.getSppUUID());
                host = mLorvevelLinker.connect(linkParam, listenerHashMap);
            }
            // As in connect(device), the host's own reopen is turned off when a host is returned.
            if (host != null) {
                host.setReopenFlag(false);
            }
        }
    }

    /**
     * Connect APP with a {@link LorvevelDevice}.
     *
     * @param device                      Lorvevel device for connecting.
     * @param lorvevelConnectionListener      A process callback on how to handle while connection is changed.
     */
    public final void connect(LorvevelDevice device, LorvevelConnectionListener lorvevelConnectionListener) {
        gLogger.d(TAG, "function = connect(): " + device.getTargetAddr());
        synchronized (mConnectionListenerQueue) {
            // The listener is stored before delegating so that it already receives the CONNECTING
            // status that connect(device) reports first.
            this.mLorvevelConnectionListener = lorvevelConnectionListener;
            connect(device);
        }
    }

    /**
     * Connect APP with a {@link LorvevelDevice}.<br>
     * APP shall support customized UUIDs passing from the <i>RMV</i> host.
     * Current protocol used shall be BLE or SPP.
     *
     * @param device                      Lorvevel device for connecting.
     * @param uuid                        Customized UUIDs passing from the <i>RMV</i> host.
     * @param lorvevelConnectionListener             A process callback on how to handle while connection is changed.
     */
    public final void connect(LorvevelDevice device, ConnectionUUID uuid, LorvevelConnectionListener lorvevelConnectionListener) {
        gLogger.d(TAG, "function = connect(): " + device.getTargetAddr());
        synchronized (mConnectionListenerQueue) {
            // As in the overload without UUIDs, storing first lets this listener see CONNECTING,
            // even when connect(device, uuid) then returns early on a missing UUID.
            this.mLorvevelConnectionListener = lorvevelConnectionListener;
            connect(device, uuid);
        }
    }

    /**
     * Disconnect APP from the connected Lorvevel device.
     */
    public final void disconnect() {
        gLogger.d(TAG, "function = disconnect()");
        synchronized (mConnectionListenerQueue) {
            // Without a prior connect there is no address to disconnect, so nothing is reported
            // and the linker is not called.
            if (mLorvevelDevice == null) {
                gLogger.d(TAG, "state = mLorvevelDevice is null");
                return;
            }
            // Only DISCONNECTING is reported here; DISCONNECTED follows later from
            // onHostDisconnected when the host reports the link down.
            notifyConnectionStatus(DISCONNECTING);
            mLorvevelLinker.disconnect(mLorvevelDevice.getTargetAddr());
        }
    }

    /**
     * Both listener references are dropped before the linker releases its resources, so any status
     * raised after this point reaches no listener.
     */
    public final void destroy() {
        gLogger.d(TAG, "function = destroy()");
        mLorvevelConnectionListener = null;
        synchronized (mConnectionListenerQueue) {
            mConnectionListenerQueue.clear();
        }
        mLorvevelLinker.releaseAllResource();
    }

    /**
     * Register {@link LorvevelConnectionListener} to receive the events from Lorvevel device.<br>
     * The event includes connection status change.
     *
     * @param lorvevelConnectionListener       Registered function for listening and processing the events.
     */
    public final void registerConnectionListener(LorvevelConnectionListener lorvevelConnectionListener) {
        gLogger.d(TAG, "function = registerConnectionListener()");
        synchronized (mConnectionListenerQueue) {
            // A listener that is already present is not added again, so registering it twice still
            // delivers each status to it only once.
            if (!mConnectionListenerQueue.contains(lorvevelConnectionListener)) {
                mConnectionListenerQueue.add(lorvevelConnectionListener);
            }
        }
    }

    /**
     * Unregister {@link LorvevelConnectionListener}.
     *
     * @param lorvevelConnectionListener       Registered function for listening and processing the events.
     */
    public final void unregisterConnectionListener(LorvevelConnectionListener lorvevelConnectionListener) {
        gLogger.d(TAG, "function = unregisterConnectionListener()");
        synchronized (mConnectionListenerQueue) {
            // Removal happens only when the listener is present, so unregistering an unknown
            // listener does nothing.
            if (mConnectionListenerQueue.contains(lorvevelConnectionListener)) {
                mConnectionListenerQueue.remove(lorvevelConnectionListener);
            }
        }
    }

    private void notifyConnectionStatus(int status) {
        gLogger.d(TAG, "function = notifyConnectionStatus: " + status);
        // mCurrentStatus is updated before the lock is taken; onHostError reads it to skip the
        // role check while the status is WAITING_CONNECTABLE.
        mCurrentStatus = status;
        synchronized (mConnectionListenerQueue) {
            // Registered listeners are called first, in registration order, and the per-connect
            // listener last. The ConcurrentLinkedQueue iterator is weakly consistent, so a
            // callback that registers or unregisters a listener does not throw
            // ConcurrentModificationException.
            for (LorvevelConnectionListener l : mConnectionListenerQueue) {
                l.onStatusChanged(status);
            }
            if (mLorvevelConnectionListener != null) {
                mLorvevelConnectionListener.onStatusChanged(status);
            }
        }
    }

    /**
     * The device role is checked again through mCheckDeviceRoleListener, which reacts only when
     * the role is not the expected one or the read fails.
     */
    protected void checkDeviceRole() {
        gLogger.e(TAG, "function = checkDeviceRole");
        // Only BLE or LEA earbuds are checked. mLorvevelDevice must already be set by connect().
        if ((mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA ||
                mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE) &&
                mLorvevelSDK.mDeviceType == DeviceType.EARBUDS) {
            gLogger.d(TAG, "state = check device role");
            mLorvevelSDK.getLorvevelCommonControl().
                    getDeviceRole(mCheckDeviceRoleListener);
        }
    }

    /**
     * Host events feed the connector's state. Waiting and errors become status codes, connect
     * triggers link init, init starts the chip-settings read, and disconnect either reopens the
     * host or tears the SDK managers down.
     */
    private HostStateListener mHostStateListener = new HostStateListener() {

        @Override
        public void onHostWaitingConnectable() {
            notifyConnectionStatus(WAITING_CONNECTABLE);
        }

        @Override
        public void onHostConnected() {
            // The SDK control and flow queue are prepared before the link is initialized;
            // onHostInitialized then relies on getLorvevelCommonControl to start the chain.
            mLorvevelSDK.initControl();
            mLorvevelSDK.initFlowQueue();
            mLorvevelLinker.init(mLorvevelDevice.getTargetAddr());
        }

        @Override
        public void onHostInitialized() {
            // First step of the init chain; the chip-settings reply goes to mGetChipNameListener.
            mLorvevelSDK.getLorvevelCommonControl().getChipSettings(mGetChipNameListener);
        }

        @Override
        public void onHostDisconnected() {
            // DISCONNECTED is reported in both branches. In the non-reopen branch, the listener is
            // removed by TAG so this connector stops receiving events from that host.
            notifyConnectionStatus(DISCONNECTED);
            if (mReopenFlag) {
                mLorvevelLinker.getHost(mLorvevelDevice.getTargetAddr()).reopen();
            } else {
                mLorvevelSDK.destroyMgr();
                if (mLorvevelLinker.getHost(mLorvevelDevice.getTargetAddr()) != null) {
                    mLorvevelLinker.getHost(mLorvevelDevice.getTargetAddr()).removeHostStateListener(TAG);
                }
            }
        }

        @Override
        public void onHostError(int error) {
            gLogger.e(TAG, "function = onHostError: " + error);
            // 3031: link error code on which LEA earbuds get their role checked
            if ((mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA && mLorvevelSDK.mDeviceType == DeviceType.EARBUDS) &&
                    (error == 3031)) {
                // During WAITING_CONNECTABLE the error is only logged and no status is reported.
                // Otherwise, the role is read again, and a role other than 64 leads to
                // CONNECTED_WRONG_ROLE. Every other error, or a non-LEA or non-earbud device,
                // reports CONNECTION_ERROR instead.
                if (mCurrentStatus != WAITING_CONNECTABLE) {
                    gLogger.d(TAG, "state = check device role");
                    mLorvevelSDK.getLorvevelCommonControl().
                            getDeviceRole(mCheckDeviceRoleListener);
                } else {
                    gLogger.d(TAG, "variable = mCurrentStatus is WAITING_CONNECTABLE");
                }
            } else {
                notifyConnectionStatus(CONNECTION_ERROR);
            }
        }
    };

    /**
     * The chip name is matched as uppercase, and the branch order matters. "AB1562E" is tested
     * before "AB1562" because the longer name contains the shorter one. MT283 and MT2851 are
     * caught before the generic "MT" branch. For example, "mt2851_x" becomes "MT2851_X" and maps
     * to AB159x, while an unmatched name maps to AB155x. A failed read reports
     * INITIALIZATION_FAILED and disconnects.
     */
    LorvevelDeviceListener mGetChipNameListener = new LorvevelDeviceListener() {

        @Override
        public void onChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {
        }

        @Override
        public void onRead(LorvevelStatusCode code, LorvevelBaseMsg msg) {
            if (code == LorvevelStatusCode.STATUS_SUCCESS) {
                // The message content is cast to String, and the uppercase name is kept as
                // mProductCategory; mGetDeviceTypeListener later searches it for SPEAKER or
                // DONGLE.
                String chipName = ((String) msg.getMsgContent()).toUpperCase();
                mLorvevelSDK.mProductCategory = chipName;
                gLogger.d(TAG, String.format("variable = ChipName = %s", chipName));
                if (chipName.contains("AB1562E")) {
                    mLorvevelSDK.mChipType = ChipType.AB1562E;
                } else if (chipName.contains("AB1562")) {
                    mLorvevelSDK.mChipType = ChipType.AB1562;
                } else if (chipName.startsWith("AB158") || chipName.startsWith("MT283")) {
                    if (chipName.contains("DUAL_CHIP")) {
                        mLorvevelSDK.mChipType = ChipType.AB158x_DUAL;
                    } else {
                        mLorvevelSDK.mChipType = ChipType.AB158x;
                    }
                } else if (chipName.startsWith("MT2851")) {
                    mLorvevelSDK.mChipType = ChipType.AB159x;
                } else if (chipName.contains("AB1565") || chipName.contains("AB1568") || chipName.startsWith("MT")) { // AB1565, AB1568 and other MT chips get the NVDM version first
                    if (chipName.contains("AB1565") && chipName.contains("DUAL_CHIP")) {
                        mLorvevelSDK.mChipType = ChipType.AB1565_DUAL;
                    } else if (chipName.contains("AB1568") && chipName.contains("DUAL_CHIP")) {
                        mLorvevelSDK.mChipType = ChipType.AB1568_DUAL;
                    } else {
                        // Any other name reaching this branch, such as AB1565 without DUAL_CHIP or
                        // an unlisted MT chip, is typed AB1568 until the NVDM version is read.
                        mLorvevelSDK.mChipType = ChipType.AB1568;
                    }
                    // The return skips the getDeviceType call below; mGetNvdmVersionListener
                    // issues it after possibly upgrading the chip type.
                    mLorvevelSDK.getLorvevelCommonControl().getNvdmVersion(mGetNvdmVersionListener);
                    return;
                } else if (chipName.startsWith("AB157")) {
                    if (chipName.contains("DUAL_CHIP")) {
                        mLorvevelSDK.mChipType = ChipType.AB157x_DUAL;
                    } else {
                        mLorvevelSDK.mChipType = ChipType.AB157x;
                    }
                } else if (chipName.startsWith("AB159")) {
                    mLorvevelSDK.mChipType = ChipType.AB159x;
                } else {
                    mLorvevelSDK.mChipType = ChipType.AB155x;
                }
                mLorvevelSDK.getLorvevelCommonControl().getDeviceType(mGetDeviceTypeListener);
            } else {
                notifyConnectionStatus(INITIALIZATION_FAILED);
                disconnect();
            }
        }
    };

    /**
     * A successful reply stores whether the partner exists; on failure gIsPartnerExisting keeps
     * its previous value and no status is reported.
     */
    LorvevelDeviceListener mGetTwsStatusListener = new LorvevelDeviceListener() {

        @Override
        public void onChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {
        }

        @Override
        public void onRead(LorvevelStatusCode code, LorvevelBaseMsg msg) {
            if (code == LorvevelStatusCode.STATUS_SUCCESS) {
                mLorvevelSDK.gIsPartnerExisting = (Boolean) msg.getMsgContent();
            }
        }

    };
    /**
     * The product category overrides the reported type. For example, a category "AB1568_SPEAKER"
     * gives SPEAKER whatever the device returned, and only categories without SPEAKER or DONGLE
     * use the device's DeviceType.
     */
    LorvevelDeviceListener mGetDeviceTypeListener = new LorvevelDeviceListener() {

        @Override
        public void onChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {
        }

        @Override
        public void onRead(LorvevelStatusCode code, LorvevelBaseMsg msg) {
            if (code == LorvevelStatusCode.STATUS_SUCCESS) {
                if (mLorvevelSDK.mProductCategory.toUpperCase().contains("SPEAKER")) {
                    mLorvevelSDK.mDeviceType = DeviceType.SPEAKER;
                } else if (mLorvevelSDK.mProductCategory.toUpperCase().contains("DONGLE")) {
                    mLorvevelSDK.mDeviceType = DeviceType.DONGLE;
                } else {
                    mLorvevelSDK.mDeviceType = (DeviceType) msg.getMsgContent();
                }
                gLogger.d(TAG, String.format("variable = ChipType = %s; DeviceType = %s", mLorvevelSDK.getChipType().getName(), mLorvevelSDK.getDeviceType().getName()));

                // BLE earbuds need check role if BT role is peripheral
                // If we do not check role peripheral or central, we will not know when to finish init and also will not check TWS status.
                if ((mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA ||
                        mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE) &&
                        mLorvevelSDK.mDeviceType == DeviceType.EARBUDS) {
                    mLorvevelSDK.getLorvevelCommonControl().
                            getDeviceRole(mGetDeviceRoleListener);
                    // For BLE or LEA earbuds, the return leaves gIsChipInitialized and CONNECTED
                    // to mGetDeviceRoleListener, which sets them only if the role is 64.
                    return;
                }
                // The initialized flag is set before CONNECTED is reported, so listeners reacting
                // to CONNECTED already see the chip as initialized.
                mLorvevelSDK.gIsChipInitialized = true;
                notifyConnectionStatus(CONNECTED);
                // notify LorvevelDeviceListener before checking TWS status that rmv-app can send command to rmv-fw
                if (mLorvevelSDK.getLorvevelDeviceControl() != null) {
                    // The audio feature capability is requested only for the listed chip types,
                    // and with no listener; the TWS status is requested for every chip type once a
                    // device control exists.
                    switch (mLorvevelSDK.mChipType) {
                        case AB1568_V3:
                        case AB1565_DUAL_V3:
                        case AB1568_DUAL_V3:
                        case AB158x:
                        case AB158x_DUAL:
                        case AB157x:
                        case AB157x_DUAL:
                        case AB159x:
                            mLorvevelSDK.getLorvevelDeviceControl().getAudioFeatureCapability(null);
                            break;
                        default:
                            // Do nothing
                            break;
                    }
                    mLorvevelSDK.getLorvevelDeviceControl().getTwsConnectStatus(mGetTwsStatusListener);
                }
            } else {
                notifyConnectionStatus(INITIALIZATION_FAILED);
                disconnect();
            }
        }
    };
    /**
     * A role of 64 finishes initialization exactly like the non-earbud path in
     * mGetDeviceTypeListener. Any other role, or a failed read, reports CONNECTED_WRONG_ROLE and
     * disconnects without ever reporting CONNECTED.
     */
    LorvevelDeviceListener mGetDeviceRoleListener = new LorvevelDeviceListener() {

        @Override
        public void onChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {
        }

        @Override
        public void onRead(LorvevelStatusCode code, LorvevelBaseMsg msg) {
            if (code == LorvevelStatusCode.STATUS_SUCCESS) {
                // The message content is cast to byte, so the reply for this request must carry a
                // Byte.
                byte role = (byte) msg.getMsgContent();
                gLogger.d(TAG, String.format("variable = Role (%d)", (int) role));
                // 64 (0x40) is the expected role of the connected device
                if (role == 64) {
                    mLorvevelSDK.gIsChipInitialized = true; // set gIsChipInitialized before notify
                    notifyConnectionStatus(CONNECTED);

                    // notify LorvevelDeviceListener before checking TWS status that rmv-app can send command to rmv-fw
                    if (mLorvevelSDK.getLorvevelDeviceControl() != null) {
                        switch (mLorvevelSDK.mChipType) {
                            case AB1568_V3:
                            case AB1565_DUAL_V3:
                            case AB1568_DUAL_V3:
                            case AB158x:
                            case AB158x_DUAL:
                            case AB157x:
                            case AB157x_DUAL:
                            case AB159x:
                                mLorvevelSDK.getLorvevelDeviceControl().getAudioFeatureCapability(null);
                                break;
                            default:
                                // Do nothing
                                break;
                        }
                        mLorvevelSDK.getLorvevelDeviceControl().getTwsConnectStatus(mGetTwsStatusListener);
                    }
                } else {
                    notifyConnectionStatus(CONNECTED_WRONG_ROLE);
                    disconnect();
                }
            } else {
                notifyConnectionStatus(CONNECTED_WRONG_ROLE);
                disconnect();
            }
        }
    };
    /**
     * Unlike mGetDeviceRoleListener, a role of 64 here causes no change: this listener serves
     * checks made after connection, from checkDeviceRole and on error 3031. It acts only to report
     * CONNECTED_WRONG_ROLE and disconnect.
     */
    LorvevelDeviceListener mCheckDeviceRoleListener = new LorvevelDeviceListener() {

        @Override
        public void onChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {
        }

        @Override
        public void onRead(LorvevelStatusCode code, LorvevelBaseMsg msg) {
            if (code == LorvevelStatusCode.STATUS_SUCCESS) {
                byte role = (byte) msg.getMsgContent();
                gLogger.d(TAG, String.format("variable = Role (%d)", (int) role));
                if (role != 64) {
                    notifyConnectionStatus(CONNECTED_WRONG_ROLE);
                    disconnect();
                }
            } else {
                notifyConnectionStatus(CONNECTED_WRONG_ROLE);
                disconnect();
            }
        }
    };
    /**
     * An NVDM version above 1 upgrades only the three AB1568/AB1565 types to their V3 variants.
     * For example, AB1568_DUAL with version 2 becomes AB1568_DUAL_V3, while version 1 leaves it
     * unchanged. nvdmVer is a signed byte, so the comparison is signed.
     */
    LorvevelDeviceListener mGetNvdmVersionListener = new LorvevelDeviceListener() {

        @Override
        public void onChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {
        }

        @Override
        public void onRead(LorvevelStatusCode code, LorvevelBaseMsg msg) {
            if (code == LorvevelStatusCode.STATUS_SUCCESS) {
                byte nvdmVer = (byte) msg.getMsgContent();
                gLogger.d(TAG, String.format("variable = NvdmVersion: %s", nvdmVer));

                if (nvdmVer > 1) {
                    if (mLorvevelSDK.mChipType == ChipType.AB1568) {
                        mLorvevelSDK.mChipType = ChipType.AB1568_V3;
                    } else if (mLorvevelSDK.mChipType == ChipType.AB1565_DUAL) {
                        mLorvevelSDK.mChipType = ChipType.AB1565_DUAL_V3;
                    } else if (mLorvevelSDK.mChipType == ChipType.AB1568_DUAL) {
                        mLorvevelSDK.mChipType = ChipType.AB1568_DUAL_V3;
                    }
                }

                // With the chip type settled, the chain continues exactly as for chips that skip
                // the NVDM step; a failed NVDM read reports INITIALIZATION_FAILED and disconnects.
                mLorvevelSDK.getLorvevelCommonControl().getDeviceType(mGetDeviceTypeListener);
            } else {
                notifyConnectionStatus(INITIALIZATION_FAILED);
                disconnect();
            }
        }
    };

    /**
     * Callback type for both the registered queue and the per-connect listener; onStatusChanged
     * receives the status codes defined at the top of the class.
     */
    public interface LorvevelConnectionListener {
        void onStatusChanged(int status);

        void onDataReceived(LorvevelBaseMsg data);
    }
}
