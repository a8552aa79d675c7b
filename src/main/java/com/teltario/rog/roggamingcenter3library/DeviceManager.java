/*
 * Runs a command-and-reply session with a PC through a ConnectionManager, with all work done on a
 * dedicated HandlerThread. The public request methods post messages to ManagerHandler, whose
 * handleMessage processes connects, disconnects, outgoing setting commands, incoming packets,
 * errors and timeouts one at a time, in queue order. A session begins with start(). It parses an
 * XML list of LAN, BT and BLE endpoints, connects, sends DeviceInformation and arms a 20000 ms
 * init timeout. The PC then pushes its items, each noted in InitInfo, and ends with
 * InitializationFinish; when nothing is missing, the app acks, reports the connection to
 * LibMainActivity and starts periodic Monitor polling, which has its own timeout. A graceful
 * disconnect sends a Disconnect packet, closes the link 1000 ms later and sets mAlive false, so
 * later messages are ignored until the next start().
 */
package com.teltario.rog.roggamingcenter3library;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeviceManager {
    /**
     * Period between Monitor requests on non-BLE links, in milliseconds.
     */
    private static final int MONITOR_INTERVAL = 2000;
    /**
     * Period between Monitor requests when the connected type is BLE, in milliseconds.
     */
    private static final int BLE_MONITOR_INTERVAL = 4000;
    /**
     * Ten poll periods, 2000 * 10 = 20000 ms. It serves both as the init timeout after
     * DeviceInformation is sent and as the monitor timeout that each Monitor reply must beat.
     */
    private static final int MONITOR_TIMEOUT = (MONITOR_INTERVAL * 10);
    /**
     * The PC's DeviceInformation version string must equal this exactly, or the connection attempt
     * ends with the mismatch error.
     */
    private final String mProtocolVersion;
    private final LibMainActivity mUI;
    private final ManagerHandler mManagerHandler;
    /**
     * Created anew by each startConnection and null before the first connect; the disconnect,
     * free-memory and network-error paths check for null.
     */
    private ConnectionManager mConnectionManager = null;
    /**
     * Connection type handed in through start(); -1 until the first start, and passed back
     * unchanged in every onDeviceConnected call.
     */
    private int mScanning = -1;
    /**
     * Endpoints parsed from the start() XML, rebuilt on each connect.
     */
    private final ConnectionInfo mConnectionInfo = new ConnectionInfo();
    /**
     * Records which initialization items the PC has sent in the current session; it is cleared at
     * each connect and checked against the PC's list in handleInitializationFinish.
     */
    private final InitInfo mInitInfo = new InitInfo();
    /**
     * While true, CMD_MONITOR reschedules itself and a Monitor reply rearms the monitor timeout;
     * once false, both stop.
     */
    private boolean mMonitorEnabled = false;
    /**
     * Cleared by the final disconnect; while false, handleMessage drops every message, so queued
     * commands, timeouts and late packets have no effect until start() sets it again.
     */
    private boolean mAlive = true;

    public DeviceManager(LibMainActivity ui, String ver) {
        Log.d(CommonDef.TAG, "DeviceManager ++");
        mUI = ui;
        mProtocolVersion = ver;
        // All message handling runs on this thread, so network callbacks and UI requests are
        // processed in the order they were posted.
        HandlerThread handlerThread = new HandlerThread("DeviceManager");

        handlerThread.start();
        mManagerHandler = new ManagerHandler(handlerThread.getLooper());
    }

    /**
     * Fills mConnectionInfo by walking the start tags of the endpoint XML. Any tag whose name
     * begins with LAN (for example LAN1 and LAN2) appends its IP and Port attributes as a pair at
     * the same index. A BLE tag sets the advertising name and a BT tag sets the device and local
     * names, with a later tag of the same kind overwriting an earlier one. An absent attribute is
     * stored as the null that getAttributeValue returns.
     */
    private void updateConnectionInfo(String xml) {
        // Cleared first, so endpoints from an earlier session never mix with the new list.
        mConnectionInfo.clear();

        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            xmlPullParser.setInput(new StringReader(xml));
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = xmlPullParser.getName();
                    // The IP and the port are appended together, so the two lists always stay the
                    // same length.
                    if (tagName.startsWith("LAN")) {
                        mConnectionInfo.mIPAddress.add(
                                xmlPullParser.getAttributeValue(null, "IP")
                        );
                        mConnectionInfo.mPort.add(
                                xmlPullParser.getAttributeValue(null, "Port")
                        );
                    } else if (tagName.equals("BLE")) {
                        mConnectionInfo.mAdvertisingName = xmlPullParser.
                                getAttributeValue(null, "AdvertisingName");
                    } else if (tagName.equals("BT")) {
                        mConnectionInfo.mDeviceName = xmlPullParser.
                                getAttributeValue(null, "DeviceName");
                        mConnectionInfo.mLocalName = xmlPullParser.
                                getAttributeValue(null, "AndroidName");
                    }
                }
                eventType = xmlPullParser.next();
            }
        } catch (IOException e) {
            // On a read or parse failure the info is cleared again, so a half-parsed list is never
            // used and startConnection finds no endpoints.
            Log.d(CommonDef.TAG, e.toString());
            mConnectionInfo.clear();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            mConnectionInfo.clear();
        }
    }

    /**
     * Builds a ConnectionManager from the parsed endpoints and tries to connect. On success, it
     * sends DeviceInformation with the phone model and arms EVENT_INIT_TIMEOUT. That timeout is
     * removed only when initialization finishes successfully or the final disconnect runs, so a
     * handshake that never completes is closed after 20000 ms. On failure, the UI is told at once
     * that the connection failed, with no message text.
     */
    private void startConnection(String xml) {
        // Reset before parsing, so flags from a previous session cannot satisfy this session's
        // InitializationFinish check.
        mInitInfo.clear();
        updateConnectionInfo(xml);

        // A fresh manager is built for every attempt and replaces the previous reference.
        mConnectionManager = new ConnectionManager(this);
        // LAN endpoints are passed on only when both the address list and the port list are
        // non-empty.
        boolean hasIP = (mConnectionInfo.mIPAddress.size() != 0) &
                (mConnectionInfo.mPort.size() != 0);

        if (hasIP) {
            mConnectionManager.updateConnectInfo(
                    mConnectionInfo.mIPAddress,
                    mConnectionInfo.mPort
            );
        }

        // The BT endpoint is passed together with the local name when the XML has one, and with
        // the device name alone otherwise.
        if (mConnectionInfo.mDeviceName != null) {
            if (mConnectionInfo.mLocalName != null) {
                mConnectionManager.updateConnectInfo(
                        mConnectionInfo.mDeviceName,
                        mConnectionInfo.mLocalName
                );
            } else {
                mConnectionManager.updateConnectInfo(
                        mConnectionInfo.mDeviceName
                );
            }
        }

        // try to connect
        if (mConnectionManager.connectServer()) {
            // start initialization flow with ROGCommand_DeviceInformation
            String status = mUI.getString(R.string.connection_status_init);
            if (status != null) {
                mUI.showConnectionStatus(status);
            }
            PackageClass pack = new PackageClass();
            // When the model name is empty, the packet goes out without data.
            pack.command = PackageClass.ROGCommand_DeviceInformation;
            String name = Build.MODEL;
            if ((name != null) && (!name.isEmpty())) {
                // The length field is the UTF-8 byte count, not the character count.
                pack.sendData = name.getBytes(StandardCharsets.UTF_8);
                pack.length = pack.sendData.length;
                pack.dataType = PackageClass.ROGDataType_String;
            }

            // A failed send is only logged; the init timeout armed below still ends a handshake
            // that never starts.
            if (!mConnectionManager.sendCommandPackage(pack)) {
                Log.d(CommonDef.TAG, "Can not send ROGCommand_DeviceInformation");
            }

            // Removing first keeps a single pending init timeout even if connect runs twice.
            mManagerHandler.removeMessages(ManagerHandler.EVENT_INIT_TIMEOUT);
            mManagerHandler.sendEmptyMessageDelayed(
                    ManagerHandler.EVENT_INIT_TIMEOUT, MONITOR_TIMEOUT);

        } else {
            mUI.hideConnectionStatus();
            mUI.onDeviceConnected(mScanning, false, null);
        }
    }

    // handle response packages
    private void handleResponse(PackageClass pack) {
        // Acks are dispatched by the command they answer, which is carried in replyCommand.
        switch (pack.replyCommand) {
            case PackageClass.ROGCommand_Monitor:
                Log.d(CommonDef.TAG, "handleResponse: ROGCommand_Monitor");
                // The Monitor payload is system-info XML in UTF-8.
                String xml = new String(pack.sendData, StandardCharsets.UTF_8);
                Log.d(CommonDef.TAG, xml);
                SystemInfo information = new SystemInfo();
                information.update(xml);
                mUI.updateSystemInfo(information);
                // Each Monitor reply restarts the 20000 ms watchdog. If monitoring has been turned
                // off, the old timeout is still removed, but no new one is armed.
                mManagerHandler.removeMessages(ManagerHandler.EVENT_MONITOR_TIMEOUT);
                if (mMonitorEnabled) {
                    mManagerHandler.sendEmptyMessageDelayed(
                            ManagerHandler.EVENT_MONITOR_TIMEOUT, MONITOR_TIMEOUT);
                }
                break;

            case PackageClass.ROGCommand_InitializationFinish:
                Log.d(CommonDef.TAG, "handleResponse: ROGCommand_InitializationFinish");
                break;

            case PackageClass.ROGCommand_FreeMemory:
                Log.d(CommonDef.TAG, "handleResponse: ROGCommand_FreeMemory");
                // Free memory must be a 4-byte integer; any other length is logged and dropped.
                // For example, bytes decoding to 512 are shown as the label followed by ": 512
                // MB".
                if (pack.length != 4) {
                    Log.d(CommonDef.TAG, "length is not correct: " + pack.length);
                    break;
                }
                int memory = PackageClass.byteArrayToInt(pack.sendData);
                mUI.showClearMemoryResult(mUI.getResources().getString(R.string.free_memory) +
                        ": " + memory + " MB");
                break;

            case PackageClass.ROGCommand_GameFirst:
                Log.d(CommonDef.TAG, "handleResponse: ROGCommand_GameFirst " + pack.ackType);
                // A Success ackType tells the UI to clear its pending selection with an empty
                // string.
                if (pack.ackType == PackageClass.ROGAckType_Success) {
                    mUI.updateGameFirst("");
                }
                break;

            case PackageClass.ROGCommand_GameVisual:
                Log.d(CommonDef.TAG, "handleResponse: ROGCommand_GameVisual " + pack.ackType);
                if (pack.ackType == PackageClass.ROGAckType_Success) {
                    mUI.updateGameVisual("");
                }
                break;

            case PackageClass.ROGCommand_SonicStudio:
                Log.d(CommonDef.TAG, "handleResponse: ROGCommand_SonicStudio " + pack.ackType);
                if (pack.ackType == PackageClass.ROGAckType_Success) {
                    mUI.updateSonicStudio("");
                }
                break;

            case PackageClass.ROGCommand_SonicRadar:
                Log.d(CommonDef.TAG, "handleResponse: ROGCommand_SonicRadar " + pack.ackType);
                if (pack.ackType == PackageClass.ROGAckType_Success) {
                    mUI.updateSonicRadar("");
                }
                break;

            case PackageClass.ROGCommand_GameProfileSelected:
                Log.d(CommonDef.TAG, "handleResponse: ROGCommand_GameProfileSelected "
                        + pack.ackType);
                break;

            case PackageClass.ROGCommand_ThrottleGear:
                Log.d(CommonDef.TAG, "handleResponse: ROGCommand_ThrottleGear "
                        + pack.ackType);
                break;

            case PackageClass.ROGCommand_DeviceInformation:
                Log.d(CommonDef.TAG, "handleResponse: ROGCommand_DeviceInformation");
                xml = new String(pack.sendData, StandardCharsets.UTF_8);
                // The flag is set before the version check; on a mismatch the method returns below
                // without any further updates.
                mInitInfo.mDeviceInformation = true;

                Log.d(CommonDef.TAG, xml);
                PCInfo pcInfo = new PCInfo();
                pcInfo.update(xml);

                Log.d(CommonDef.TAG, "PC version = " + pcInfo.version +
                        " App version = " + mProtocolVersion);
                // A null or different version reports the mismatch error and leaves the rest of
                // the XML unparsed; the init timeout from startConnection stays pending.
                if ((pcInfo.version != null) &&
                    (pcInfo.version.equals(mProtocolVersion))) {
                    mUI.updatePCName(pcInfo);
                } else {
                    mUI.hideConnectionStatus();
                    mUI.onDeviceConnected(mScanning, false,
                            BaseApplication.getAppContext().getString(R.string.protocol_dismatch_error));
                    return;
                }

                // The same DeviceInformation XML is handed to four parsers in turn: PCInfo,
                // SystemInfo, DeviceConfig and TurboGear.
                SystemInfo systemInfo = new SystemInfo();
                systemInfo.update(xml);
                mUI.updateSystemInfo(systemInfo);

                DeviceConfig deviceConfig = new DeviceConfig();
                deviceConfig.update(xml);
                // Assigned after update, so the PCInfo value replaces whatever DeviceConfig parsed
                // for subBrand.
                deviceConfig.subBrand = pcInfo.subBrand;
                BaseApplication.setGameProfileFlag(false);
                mUI.updateDeviceConfig(deviceConfig);

                TurboGear turboGear = new TurboGear();
                turboGear.update(xml);
                mUI.updateTurboGear(turboGear);

                break;

            default:
                Log.d(CommonDef.TAG, "handleResponse: unknown replyCommand " +
                        pack.replyCommand);
        }
    }

    // handle request from PC
    private void handlePackage(PackageClass pack) {
        // Dispatches packets the PC sends on its own. The InitInfo flags set here are the ones
        // getMissedItem checks. DeviceName, ThrottleGear, the utility commands, acks and
        // Disconnect set no flag.
        switch (pack.command) {
            case PackageClass.ROGCommand_InitializationFinish:
                handleInitializationFinish(pack);
                break;

            case PackageClass.ROGCommand_UserCenter:
                mInitInfo.mUserCenter = true;
                handleUserCenter(pack);
                break;

            // Only noted for initialization; the packet content is not read.
            case PackageClass.ROGCommand_GameProfileSelected: // ChangeGamingProfileSelected
                mInitInfo.mGamingProfileSelected = true;
                break;

            case PackageClass.ROGCommand_GameProfile: // GamingProfile
                mInitInfo.mGamingProfile = true;
                break;

            // Answered with the model name; see handleDeviceName.
            case PackageClass.ROGCommand_DeviceName:
                handleDeviceName();
                break;

            case PackageClass.ROGCommand_ThrottleGear: // TurboGear
                handleTurboGear(pack);
                break;

            case PackageClass.ROGCommand_GameFirst:
                mInitInfo.mGameFirst = true;
                handleGameFirst(pack);
                break;

            case PackageClass.ROGCommand_GameVisual:
                mInitInfo.mGameVisual = true;
                handleGameVisual(pack);
                break;

            case PackageClass.ROGCommand_SonicStudio:
                mInitInfo.mSonicStudio = true;
                handleSonicStudio(pack);
                break;

            case PackageClass.ROGCommand_SonicRadar:
                mInitInfo.mSonicRadar = true;
                handleSonicRadar(pack);
                break;

            case PackageClass.ROGCommand_ROGKey:
            case PackageClass.ROGCommand_WinKey:
            case PackageClass.ROGCommand_TouchPad:
            case PackageClass.ROGCommand_ESSAmplifier:
            case PackageClass.ROGCommand_ODControl:
                handleUtilitiesDeviceCommand(pack);
                break;

            case PackageClass.ROGCommand_Ack: // Response
                handleResponse(pack);
                break;

            case PackageClass.ROGCommand_Disconnect:
                // PC side close connection. App should close connection too
                Log.d(CommonDef.TAG, "handle disconnect");
                // Goes straight to the final disconnect without sending Disconnect back, because
                // the PC has already closed the connection.
                stop_final();
                break;

            default:
                Log.d(CommonDef.TAG, "handlePackage: unknown command " +
                        pack.command + " / " + pack.replyCommand + " / " + pack.ackType);
        }
    }

    public void start(int type, String xml) {
        // Set here, on the caller's thread and before posting, so the handler does not drop this
        // connect after an earlier final disconnect cleared the flag.
        mAlive = true;
        Message msg = mManagerHandler.obtainMessage(ManagerHandler.CMD_CONNECT);
        msg.obj = xml;
        msg.arg1 = type;
        msg.sendToTarget();
    }

    /**
     * Turning polling on schedules the first CMD_MONITOR after one interval (4000 ms on BLE, 2000
     * ms otherwise) plus a 20000 ms timeout, and needs mConnectionManager to be set. Turning it
     * off only removes the timeout: a pending CMD_MONITOR still runs, finds the flag cleared and
     * does not reschedule.
     */
    public void enableMonitor(boolean enable) {
        // nothing to do if the state is unchanged
        if (enable == mMonitorEnabled) {
            // Because a repeated call with the same value returns here, enabling twice does not
            // start a second polling chain or a second timeout.
            return;
        }

        mMonitorEnabled = enable;
        if (mMonitorEnabled) {
            // a BLE connection uses the longer interval
            if (mConnectionManager.getConnectedType() == ConnectionManager.TYPE_BLE) {
                mManagerHandler.sendEmptyMessageDelayed(ManagerHandler.CMD_MONITOR, BLE_MONITOR_INTERVAL);
            } else {
                mManagerHandler.sendEmptyMessageDelayed(ManagerHandler.CMD_MONITOR, MONITOR_INTERVAL);
            }
            mManagerHandler.sendEmptyMessageDelayed(
                    ManagerHandler.EVENT_MONITOR_TIMEOUT, MONITOR_TIMEOUT);
        } else {
            mManagerHandler.removeMessages(ManagerHandler.EVENT_MONITOR_TIMEOUT);
        }
    }

    /**
     * Answers the PC's InitializationFinish. The XML lists the items the PC sent, and the app acks
     * with ackType Success only when it has seen every one of them. Otherwise it replies with
     * Failure and the colon-separated list of missing names.
     */
    private void handleInitializationFinish(PackageClass pack) {
        Log.d(CommonDef.TAG, "handleInitializationFinish");
        // The item list must arrive as XML; any other type ends the attempt with the flow error
        // while the init timeout stays pending.
        if (pack.dataType != PackageClass.ROGDataType_XML) {
            Log.d(CommonDef.TAG, "data type is wrong: " + pack.dataType);
            mUI.hideConnectionStatus();
            mUI.onDeviceConnected(mScanning, false,
                    BaseApplication.getAppContext().getString(R.string.protocol_flow_error));
            return;
        }

        String xml = new String(pack.sendData, StandardCharsets.UTF_8);
        Log.d(CommonDef.TAG, xml);
        // For example, if the PC's list names GameFirst and SonicRadar but only GameFirst was
        // received, missedItem is ":SonicRadar".
        String missedItem = mInitInfo.getMissedItem(xml);
        Log.d(CommonDef.TAG, "missedItem = " + missedItem);

        if (missedItem.isEmpty()) {
            PackageClass pc = new PackageClass();
            pc.command = PackageClass.ROGCommand_Ack;
            pc.replyCommand = PackageClass.ROGCommand_InitializationFinish;
            pc.ackType = PackageClass.ROGAckType_Success;
            pc.dataType = PackageClass.ROGDataType_WithoutData;
            pc.length = 0;
            if (!mConnectionManager.sendCommandPackage(pc)) {
                Log.d(CommonDef.TAG, "can not send ROGCommand_Ack");
                mUI.hideConnectionStatus();
                mUI.onDeviceConnected(mScanning, false,
                        BaseApplication.getAppContext().getString(R.string.protocol_flow_error));
                return;
            }

            // The init timeout is cancelled, the UI is told of the connection and polling starts
            // only after the Success ack has been handed off; if that send fails, none of these
            // happens.
            mManagerHandler.removeMessages(ManagerHandler.EVENT_INIT_TIMEOUT);
            mUI.onDeviceConnected(mScanning, true, null);
            mUI.hideConnectionStatus();
            enableMonitor(true);
        } else {
            // The Failure ack carries the missing names, and the app keeps waiting. The init
            // timeout is still armed, so unless the PC completes a successful InitializationFinish
            // within 20000 ms of connecting, EVENT_INIT_TIMEOUT disconnects.
            try {
                PackageClass pc = new PackageClass();
                pc.command = PackageClass.ROGCommand_Ack;
                pc.replyCommand = PackageClass.ROGCommand_InitializationFinish;
                pc.ackType = PackageClass.ROGAckType_Failure;
                pc.dataType = PackageClass.ROGDataType_String;
                pc.sendData = missedItem.getBytes(StandardCharsets.UTF_8);
                pc.length = pc.sendData.length;
                if (!mConnectionManager.sendCommandPackage(pc)) {
                    Log.d(CommonDef.TAG, "can not send ROGCommand_Ack");
                    mUI.hideConnectionStatus();
                    mUI.onDeviceConnected(mScanning, false,
                            BaseApplication.getAppContext().getString(R.string.protocol_flow_error));
                }
            } catch (Exception e) {
                Log.d(CommonDef.TAG, "sendCommandPackage exception: " + e);
                mUI.hideConnectionStatus();
                mUI.onDeviceConnected(mScanning, false,
                        BaseApplication.getAppContext().getString(R.string.protocol_flow_error));
            }
        }
    }

    /**
     * Answers the PC's DeviceName request with a Success ack carrying the model name as UTF-8.
     */
    private void handleDeviceName() {
        Log.d(CommonDef.TAG, "handleDeviceName");
        PackageClass pack = new PackageClass();
        pack.command = PackageClass.ROGCommand_Ack;
        pack.ackType = PackageClass.ROGAckType_Success;
        pack.replyCommand = PackageClass.ROGCommand_DeviceName;
        pack.dataType = PackageClass.ROGDataType_String;
        String name = Build.MODEL;
        if ((name == null) || name.isEmpty()) {
            // An empty or missing model is replaced by a single space, so the payload is never
            // zero bytes long.
            name = " ";
            pack.sendData = name.getBytes(StandardCharsets.UTF_8);
        } else {
            pack.sendData = name.getBytes(StandardCharsets.UTF_8);
        }
        pack.length = pack.sendData.length;

        if (!mConnectionManager.sendCommandPackage(pack)) {
            Log.d(CommonDef.TAG, "Can not send response for ROGCommand_DeviceName");
        }
    }

    /**
     * Applies a GameFirst value pushed by the PC. For XMLWithData, the UTF-8 text and extendData
     * go to AppConfig.update under the key GameFirst, and the config reaches the UI only if update
     * returns true. For Integer, the payload must be exactly 4 bytes and reaches the UI as a
     * decimal string; for example, bytes decoding to 3 become "3".
     */
    private void handleGameFirst(PackageClass pack) {
        Log.d(CommonDef.TAG, "handleGameFirst");
        // Only XMLWithData (an app config with extendData) and Integer (a 4-byte integer) are
        // accepted. The same rule holds for GameVisual, SonicStudio and SonicRadar.
        if ((pack.dataType != PackageClass.ROGDataType_XMLWithData) &&
            (pack.dataType != PackageClass.ROGDataType_Integer)) {
            Log.d(CommonDef.TAG, "data type is wrong: " + pack.dataType);
            return;
        }

        if (pack.dataType == PackageClass.ROGDataType_XMLWithData) {
            AppConfig config = new AppConfig();
            if (!config.update("GameFirst",
                    new String(pack.sendData, StandardCharsets.UTF_8), pack.extendData)) {
                Log.d(CommonDef.TAG, "Can not update app config: GameFirst");
            } else {
                mUI.updateGameFirst(config);
            }
        } else if (pack.dataType == PackageClass.ROGDataType_Integer) {
            if (pack.length != 4) {
                Log.d(CommonDef.TAG, "type is integer but length is wrong: " + pack.length);
            } else {
                int num = PackageClass.byteArrayToInt(pack.sendData);
                mUI.updateGameFirst(num + "");
            }
        }
    }

    /**
     * Follows the same flow as handleGameFirst, using the key GameVisual and ending in
     * updateGameVisual.
     */
    private void handleGameVisual(PackageClass pack) {
        Log.d(CommonDef.TAG, "handleGameVisual");
        if ((pack.dataType != PackageClass.ROGDataType_XMLWithData) &&
                (pack.dataType != PackageClass.ROGDataType_Integer)) {
            Log.d(CommonDef.TAG, "data type is wrong: " + pack.dataType);
            return;
        }

        if (pack.dataType == PackageClass.ROGDataType_XMLWithData) {
            AppConfig config = new AppConfig();
            if (!config.update("GameVisual",
                    new String(pack.sendData, StandardCharsets.UTF_8), pack.extendData)) {
                Log.d(CommonDef.TAG, "Can not update app config: GameVisual");
            } else {
                mUI.updateGameVisual(config);
            }
        } else if (pack.dataType == PackageClass.ROGDataType_Integer) {
            if (pack.length != 4) {
                Log.d(CommonDef.TAG, "type is integer but length is wrong: " + pack.length);
            } else {
                int num = PackageClass.byteArrayToInt(pack.sendData);
                mUI.updateGameVisual(num + "");
            }
        }
    }

    /**
     * Follows the same flow as handleGameFirst, using the key SonicStudio and ending in
     * updateSonicStudio.
     */
    private void handleSonicStudio(PackageClass pack) {
        Log.d(CommonDef.TAG, "handleSonicStudio");
        if ((pack.dataType != PackageClass.ROGDataType_XMLWithData) &&
                (pack.dataType != PackageClass.ROGDataType_Integer)) {
            Log.d(CommonDef.TAG, "data type is wrong: " + pack.dataType);
            return;
        }

        if (pack.dataType == PackageClass.ROGDataType_XMLWithData) {
            AppConfig config = new AppConfig();
            if (!config.update("SonicStudio",
                    new String(pack.sendData, StandardCharsets.UTF_8), pack.extendData)) {
                Log.d(CommonDef.TAG, "Can not update app config: SonicStudio");
            } else {
                mUI.updateSonicStudio(config);
            }
        } else if (pack.dataType == PackageClass.ROGDataType_Integer) {
            if (pack.length != 4) {
                Log.d(CommonDef.TAG, "type is integer but length is wrong: " + pack.length);
            } else {
                int num = PackageClass.byteArrayToInt(pack.sendData);
                mUI.updateSonicStudio(num + "");
            }
        }
    }

    /**
     * Follows the same flow as handleGameFirst, using the key SonicRadar and ending in
     * updateSonicRadar.
     */
    private void handleSonicRadar(PackageClass pack) {
        Log.d(CommonDef.TAG, "handleSonicRadar");
        if ((pack.dataType != PackageClass.ROGDataType_XMLWithData) &&
                (pack.dataType != PackageClass.ROGDataType_Integer)) {
            Log.d(CommonDef.TAG, "data type is wrong: " + pack.dataType);
            return;
        }

        if (pack.dataType == PackageClass.ROGDataType_XMLWithData) {
            AppConfig config = new AppConfig();
            if (!config.update("SonicRadar",
                    new String(pack.sendData, StandardCharsets.UTF_8), pack.extendData)) {
                Log.d(CommonDef.TAG, "Can not update app config: SonicRadar");
            } else {
                mUI.updateSonicRadar(config);
            }
        } else if (pack.dataType == PackageClass.ROGDataType_Integer) {
            if (pack.length != 4) {
                Log.d(CommonDef.TAG, "type is integer but length is wrong: " + pack.length);
            } else {
                int num = PackageClass.byteArrayToInt(pack.sendData);
                mUI.updateSonicRadar(num + "");
            }
        }
    }

    /**
     * Only checks the data type and does not use the payload; handlePackage has already set the
     * UserCenter flag whatever the type.
     */
    private void handleUserCenter(PackageClass pack) {
        // do nothing for now
        Log.d(CommonDef.TAG, "handleUserCenter");
        if (pack.dataType != PackageClass.ROGDataType_XMLWithData) {
            Log.d(CommonDef.TAG, "data type is wrong: " + pack.dataType);
            return;
        }
    }

    /**
     * Rebuilds TurboGear from XML the PC pushes and passes it to the UI; any other data type is
     * dropped.
     */
    private void handleTurboGear(PackageClass pack) {
        Log.d(CommonDef.TAG, "handleTurboGear");
        if (pack.dataType != PackageClass.ROGDataType_XML) {
            Log.d(CommonDef.TAG, "data type is wrong: " + pack.dataType);
            return;
        }

        TurboGear turboGear = new TurboGear();
        turboGear.update(new String(pack.sendData, StandardCharsets.UTF_8));
        mUI.updateTurboGear(turboGear);
    }

    /**
     * Maps the ROGKey, WinKey, TouchPad, ESSAmplifier and ODControl commands to config indexes 0
     * to 4 for DeviceConfig.
     * sendUtilitiesDeviceCommand uses the reverse mapping, so the two must change together.
     */
    private void handleUtilitiesDeviceCommand(PackageClass pack) {
        // This starting value is always either overwritten by the switch or left unused by an
        // early return.
        int config = 4;
        // The value must be a 4-byte integer; a bad length or a null payload is dropped before the
        // command is examined.
        if (pack.length != 4) {
            Log.d(CommonDef.TAG, "handleUtilitiesDeviceCommand: length error " + pack.length);
            return;
        }

        if (pack.sendData == null) {
            Log.d(CommonDef.TAG, "handleUtilitiesDeviceCommand: sendData is null");
            return;
        }

        switch (pack.command) {
            case PackageClass.ROGCommand_ROGKey:
                Log.d(CommonDef.TAG, "handle ROGCommand_ROGKey");
                config = 0;
                break;

            case PackageClass.ROGCommand_WinKey:
                Log.d(CommonDef.TAG, "handle ROGCommand_WinKey");
                config = 1;
                break;

            case PackageClass.ROGCommand_TouchPad:
                Log.d(CommonDef.TAG, "handle ROGCommand_TouchPad");
                config = 2;
                break;

            case PackageClass.ROGCommand_ESSAmplifier:
                Log.d(CommonDef.TAG, "handle ROGCommand_ESSAmplifier");
                config = 3;
                break;

            case PackageClass.ROGCommand_ODControl:
                Log.d(CommonDef.TAG, "handle ROGCommand_ODControl");
                config = 4;
                break;

            default:
                Log.d(CommonDef.TAG, "handleUtilitiesDeviceCommand: unknown command " +
                        pack.command);
                return;
        }

        // For example, a WinKey packet whose bytes decode to 1 sets config index 1 to value 1 in a
        // fresh DeviceConfig.
        int value = PackageClass.byteArrayToInt(pack.sendData);
        DeviceConfig deviceConfig = new DeviceConfig();
        deviceConfig.update(config, value);
        mUI.updateDeviceConfig(deviceConfig);
    }

    /**
     * Returns true without sending when there is no connection, so CMD_FREE_MEMORY logs no failure
     * before the first connect. The answer comes back as a FreeMemory ack in handleResponse.
     */
    private boolean sendFreeMemoryCommand() {
        if (mConnectionManager == null) {
            return true;
        }

        PackageClass pack = new PackageClass();
        pack.command = PackageClass.ROGCommand_FreeMemory;
        pack.dataType = PackageClass.ROGDataType_WithoutData;
        pack.length = 0;
        return mConnectionManager.sendCommandPackage(pack);
    }

    public void freeMemory() {
        Message msg = mManagerHandler.obtainMessage(ManagerHandler.CMD_FREE_MEMORY);
        msg.sendToTarget();
    }

    /**
     * The send result is ignored; CMD_DISCONNECT goes on to the final disconnect either way.
     */
    private void sendDisconnectCommand() {
        if (mConnectionManager == null) {
            return;
        }

        PackageClass pack = new PackageClass();
        pack.command = PackageClass.ROGCommand_Disconnect;
        pack.dataType = PackageClass.ROGDataType_WithoutData;
        pack.length = 0;
        mConnectionManager.sendCommandPackage(pack);
    }

    /**
     * Sends the chosen index as a 4-byte Integer packet; a Success ack later clears the UI
     * selection in handleResponse.
     */
    private boolean sendSelectGameFirstCommand(int type) {
        PackageClass pack = new PackageClass();
        pack.command = PackageClass.ROGCommand_GameFirst;
        pack.dataType = PackageClass.ROGDataType_Integer;
        pack.length = 4;
        pack.sendData = PackageClass.intToByteArray(type);
        return mConnectionManager.sendCommandPackage(pack);
    }

    /**
     * type must be a decimal integer string, since parseInt runs on the caller's thread and throws
     * NumberFormatException for anything else. A null type sends nothing.
     */
    public void selectGameFirst(String type) {
        Message msg = mManagerHandler.obtainMessage(ManagerHandler.CMD_SELECT_GAME_FIRST);
        if (type != null) {
            msg.arg1 = Integer.parseInt(type);
            msg.sendToTarget();
        }
    }

    /**
     * Sends the chosen GameVisual index as a 4-byte integer; its Success ack clears the UI
     * selection.
     */
    private boolean sendSelectGameVisualCommand(int type) {
        PackageClass pack = new PackageClass();
        pack.command = PackageClass.ROGCommand_GameVisual;
        pack.dataType = PackageClass.ROGDataType_Integer;
        pack.length = 4;
        pack.sendData = PackageClass.intToByteArray(type);
        return mConnectionManager.sendCommandPackage(pack);
    }

    public void selectGameVisual(String type) {
        Message msg = mManagerHandler.obtainMessage(ManagerHandler.CMD_SELECT_GAME_VISUAL);
        if (type != null) {
            msg.arg1 = Integer.parseInt(type);
            msg.sendToTarget();
        }
    }

    /**
     * Sends the chosen SonicStudio index as a 4-byte integer; its Success ack clears the UI
     * selection.
     */
    private boolean sendSelectSonicStudioCommand(int type) {
        PackageClass pack = new PackageClass();
        pack.command = PackageClass.ROGCommand_SonicStudio;
        pack.dataType = PackageClass.ROGDataType_Integer;
        pack.length = 4;
        pack.sendData = PackageClass.intToByteArray(type);
        return mConnectionManager.sendCommandPackage(pack);
    }

    public void selectSonicStudio(String type) {
        Message msg = mManagerHandler.obtainMessage(ManagerHandler.CMD_SELECT_SONIC_STUDIO);
        if (type != null) {
            msg.arg1 = Integer.parseInt(type);
            msg.sendToTarget();
        }
    }

    /**
     * Sends the chosen SonicRadar index as a 4-byte integer; its Success ack clears the UI
     * selection.
     */
    private boolean sendSelectSonicRadarCommand(int type) {
        PackageClass pack = new PackageClass();
        pack.command = PackageClass.ROGCommand_SonicRadar;
        pack.dataType = PackageClass.ROGDataType_Integer;
        pack.length = 4;
        pack.sendData = PackageClass.intToByteArray(type);
        return mConnectionManager.sendCommandPackage(pack);
    }

    public void selectSonicRadar(String type) {
        Message msg = mManagerHandler.obtainMessage(ManagerHandler.CMD_SELECT_SONIC_RADAR);
        if (type != null) {
            msg.arg1 = Integer.parseInt(type);
            msg.sendToTarget();
        }
    }

    // for commands send to PC from APP
    private boolean sendSelectGameProfileCommand(int profile) {
        // The ack for this command is only logged in handleResponse.
        PackageClass pack = new PackageClass();
        pack.command = PackageClass.ROGCommand_GameProfileSelected;
        pack.dataType = PackageClass.ROGDataType_Integer;
        pack.length = 4;
        pack.sendData = PackageClass.intToByteArray(profile);
        return mConnectionManager.sendCommandPackage(pack);
    }

    public void selectGameProfile(int profile) {
        Message msg = mManagerHandler.obtainMessage(ManagerHandler.CMD_SELECT_GAME_PROFILE);
        msg.arg1 = profile;
        msg.sendToTarget();
    }

    /**
     * Sends the new mode as a ThrottleGear integer; its ack is only logged.
     */
    private boolean sendTurboGearCommand(int newMode) {
        PackageClass pack = new PackageClass();
        pack.command = PackageClass.ROGCommand_ThrottleGear;
        pack.dataType = PackageClass.ROGDataType_Integer;
        pack.length = 4;
        pack.sendData = PackageClass.intToByteArray(newMode);
        return mConnectionManager.sendCommandPackage(pack);
    }

    public void setTurboGear(int newMode) {
        Message msg = mManagerHandler.obtainMessage(
                ManagerHandler.CMD_SET_TURBO_GEAR);
        msg.arg1 = newMode;
        msg.sendToTarget();
    }

    // handle utilities device command
    private boolean sendUtilitiesDeviceCommand(int config, boolean enable) {
        // Config index 0 to 4 picks the command, the reverse of handleUtilitiesDeviceCommand, and
        // enable becomes the integer 1 or 0. An index outside 0 to 4 returns false without sending
        // anything.
        PackageClass pack = new PackageClass();
        switch (config) {
            case 0:
                Log.d(CommonDef.TAG, "ROGCommand_ROGKey");
                pack.command = PackageClass.ROGCommand_ROGKey;
                break;

            case 1:
                Log.d(CommonDef.TAG, "ROGCommand_WinKey");
                pack.command = PackageClass.ROGCommand_WinKey;
                break;

            case 2:
                Log.d(CommonDef.TAG, "ROGCommand_TouchPad");
                pack.command = PackageClass.ROGCommand_TouchPad;
                break;

            case 3:
                Log.d(CommonDef.TAG, "ROGCommand_ESSAmplifier");
                pack.command = PackageClass.ROGCommand_ESSAmplifier;
                break;

            case 4:
                Log.d(CommonDef.TAG, "ROGCommand_ODControl");
                pack.command = PackageClass.ROGCommand_ODControl;
                break;

            default:
                Log.d(CommonDef.TAG, "sendUtilitiesDeviceCommand: unknown config " +
                        config);
                return false;
        }
        pack.dataType = PackageClass.ROGDataType_Integer;
        pack.length = 4;
        if (enable) {
            pack.sendData = PackageClass.intToByteArray(1);
        } else {
            pack.sendData = PackageClass.intToByteArray(0);
        }
        return mConnectionManager.sendCommandPackage(pack);
    }

    /**
     * The boolean travels as an arg2 of 1 or 0, and the handler turns it back with arg2 == 1.
     */
    public void setUtilitiesDeviceConfiguration(int config, boolean enable) {
        Message msg = mManagerHandler.obtainMessage(
                ManagerHandler.CMD_SET_UTILITIES_DEVICE_CONFIG);
        msg.arg1 = config;
        if (enable) {
            msg.arg2 = 1;
        } else {
            msg.arg2 = 0;
        }
        msg.sendToTarget();
    }

    // callback for ConnectionManager or main thread
    public void onError(int reason) {
        // Posted, so the error is handled on the manager thread after any packets already queued.
        Message msg = mManagerHandler.obtainMessage(ManagerHandler.EVENT_NETWORK_ERROR);
        msg.arg1 = reason;
        msg.sendToTarget();
    }

    public void onReceivePackage(PackageClass pack) {
        // Each received packet is queued as EVENT_NETWORK_PACKAGE and handled in arrival order on
        // the manager thread.
        Message msg = mManagerHandler.obtainMessage(ManagerHandler.EVENT_NETWORK_PACKAGE);
        msg.obj = pack;
        msg.sendToTarget();
    }

    /**
     * Graceful stop: CMD_DISCONNECT first tells the PC, then closes the link 1000 ms later.
     */
    public void stop() {
        Message msg = mManagerHandler.obtainMessage(ManagerHandler.CMD_DISCONNECT);
        msg.sendToTarget();
    }

    /**
     * Posts the same CMD_DISCONNECT as stop().
     */
    public void sendDisconnect() {
        mManagerHandler.sendEmptyMessage(ManagerHandler.CMD_DISCONNECT);
    }

    /**
     * Closes at once without sending Disconnect; handlePackage uses this when the PC has already
     * disconnected.
     */
    public void stop_final() {
        Message msg = mManagerHandler.obtainMessage(ManagerHandler.CMD_DISCONNECT_FINAL);
        msg.sendToTarget();
    }

    /**
     * Per-session record of the initialization items the PC has sent. handlePackage or
     * handleResponse sets each flag, and clear() resets them all at connect.
     */
    private static class InitInfo {
        private boolean mDeviceInformation = false;
        private boolean mGamingProfile = false;
        private boolean mGamingProfileSelected = false;
        private boolean mUserCenter = false;
        private boolean mGameVisual = false;
        private boolean mGameFirst = false;
        private boolean mSonicStudio = false;
        private boolean mSonicRadar = false;

        /**
         * Builds a colon-separated list of the items the PC's XML names but that have not been
         * received. Matching uses contains, so a name inside a longer one also matches; a list
         * with ChangeGamingProfileSelected also triggers the GamingProfile check. Only
         * DeviceInformation is added without a leading colon. For example, missing
         * DeviceInformation and GameFirst gives "DeviceInformation:GameFirst", while missing only
         * GameFirst gives ":GameFirst". A null list returns an empty result, which the caller
         * treats as nothing missing.
         */
        public String getMissedItem(String xml) {
            String missedItem = "";
            if (xml == null) {
                return missedItem;
            }

            if (xml.contains("DeviceInformation") && !mDeviceInformation) {
                missedItem += "DeviceInformation";
            }

            if (xml.contains("GamingProfile") && !mGamingProfile) {
                missedItem += ":GamingProfile";
            }

            // 3. ChangeGamingProfileSelected command
            if (xml.contains("ChangeGamingProfileSelected") && !mGamingProfileSelected) {
                missedItem += ":ChangeGamingProfileSelected";
            }

            // 1. UserCenter command
            if (xml.contains("UserCenter") && !mUserCenter) {
                missedItem += ":UserCenter";
            }

            if (xml.contains("GameVisual") && !mGameVisual) {
                missedItem += ":GameVisual";
            }

            if (xml.contains("GameFirst") && !mGameFirst) {
                missedItem += ":GameFirst";
            }

            if (xml.contains("SonicStudio") && !mSonicStudio) {
                missedItem += ":SonicStudio";
            }

            if (xml.contains("SonicRadar") && !mSonicRadar) {
                missedItem += ":SonicRadar";
            }

            return missedItem;
        }

        /**
         * Called at the start of each connection, so no flag carries over between sessions.
         */
        public void clear() {
            mDeviceInformation = false;
            mGamingProfile = false;
            mGamingProfileSelected = false;
            mUserCenter = false;
            mGameVisual = false;
            mGameFirst = false;
            mSonicStudio =false;
            mSonicRadar = false;
        }
    }

    /**
     * Endpoints parsed from start()'s XML. The IP and port lists are filled in pairs, so the same
     * index in each describes one LAN endpoint.
     */
    private static class ConnectionInfo {
        private final ArrayList<String> mIPAddress = new ArrayList<>();
        private final ArrayList<String> mPort = new ArrayList<>();
        private String mAdvertisingName = null;
        private String mDeviceName = null;
        private String mLocalName = null;

        public void clear() {
            mIPAddress.clear();
            mPort.clear();
            mAdvertisingName = null;
            mDeviceName = null;
            mLocalName = null;
        }
    }

    /**
     * Runs on the DeviceManager thread's looper and is where commands, incoming packets and
     * timeouts are acted on; the constants below are its message codes.
     */
    private class ManagerHandler extends Handler {
        /**
         * CMD codes are requests from the public methods or self-scheduled steps; EVENT codes come
         * from the connection callbacks or from delayed timeouts.
         */
        public static final int CMD_CONNECT = 401;
        public static final int CMD_DISCONNECT = 402;
        public static final int CMD_DISCONNECT_FINAL = 403;
        public static final int CMD_MONITOR = 404;
        public static final int CMD_SET_UTILITIES_DEVICE_CONFIG = 405;
        public static final int CMD_SET_TURBO_GEAR = 406;
        public static final int CMD_SELECT_GAME_PROFILE = 407;
        public static final int CMD_FREE_MEMORY = 408;
        public static final int CMD_SELECT_GAME_FIRST = 409;
        public static final int CMD_SELECT_GAME_VISUAL = 410;
        public static final int CMD_SELECT_SONIC_STUDIO = 411;
        public static final int CMD_SELECT_SONIC_RADAR = 412;
        public static final int EVENT_NETWORK_ERROR = 413;
        public static final int EVENT_NETWORK_PACKAGE = 414;
        public static final int EVENT_MONITOR_TIMEOUT = 415;
        public static final int EVENT_INIT_TIMEOUT = 416;

        public ManagerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // After the final disconnect, every message is dropped, including queued timeouts and
            // selections, until start() sets mAlive again.
            if (!mAlive) {
                return;
            }

            PackageClass pack = null;
            switch (msg.what) {
                case CMD_CONNECT:
                    String xml = (String) msg.obj;
                    // Stored so each later onDeviceConnected call reports the type of the current
                    // attempt.
                    mScanning = msg.arg1;
                    // A start within a second of stop() comes before its delayed final
                    // disconnect: the earlier link is closed now, so that the final disconnect
                    // does not tear down the new session.
                    if (hasMessages(CMD_DISCONNECT_FINAL)) {
                        removeMessages(CMD_DISCONNECT_FINAL);
                        if (mConnectionManager != null) {
                            mConnectionManager.disconnect();
                        }
                    }
                    startConnection(xml);
                    // Turns off any polling left from the previous session; polling is turned on
                    // again only after the new initialization succeeds.
                    enableMonitor(false);
                    break;

                case CMD_DISCONNECT:
                    sendDisconnectCommand();
                    // The link is not closed at once but 1000 ms after the Disconnect packet is
                    // handed to the connection manager; a start() in that window cancels this
                    // message in CMD_CONNECT.
                    sendEmptyMessageDelayed(CMD_DISCONNECT_FINAL, 1000);
                    break;

                case CMD_DISCONNECT_FINAL:
                    if (mConnectionManager != null) {
                        mConnectionManager.disconnect();
                    }
                    // Monitoring and both timeouts are stopped, and the UI is told of the
                    // disconnect with no error text, before mAlive is cleared.
                    enableMonitor(false);
                    removeMessages(EVENT_INIT_TIMEOUT);
                    removeMessages(EVENT_MONITOR_TIMEOUT);
                    mUI.hideConnectionStatus();
                    mUI.onDeviceConnected(mScanning, false, null);
                    mAlive = false;
                    break;

                case CMD_SET_TURBO_GEAR:
                    // These send helpers use mConnectionManager without a null check, so the
                    // requests expect start() to have run; a failed send is only logged and is
                    // never retried.
                    if (!sendTurboGearCommand(msg.arg1)) {
                        Log.d(CommonDef.TAG, "Can not send turbo gear command");
                    }
                    break;

                case CMD_SELECT_GAME_FIRST:
                    if (!sendSelectGameFirstCommand(msg.arg1)) {
                        Log.d(CommonDef.TAG, "Can not send game first command");
                    }
                    break;

                case CMD_SELECT_GAME_VISUAL:
                    if (!sendSelectGameVisualCommand(msg.arg1)) {
                        Log.d(CommonDef.TAG, "Can not send game visual command");
                    }
                    break;

                case CMD_SELECT_SONIC_STUDIO:
                    if (!sendSelectSonicStudioCommand(msg.arg1)) {
                        Log.d(CommonDef.TAG, "Can not send sonic studio command");
                    }
                    break;

                case CMD_SELECT_SONIC_RADAR:
                    if (!sendSelectSonicRadarCommand(msg.arg1)) {
                        Log.d(CommonDef.TAG, "Can not send sonic radar command");
                    }
                    break;

                case CMD_SET_UTILITIES_DEVICE_CONFIG:
                    if (!sendUtilitiesDeviceCommand(msg.arg1, msg.arg2 == 1)) {
                        Log.d(CommonDef.TAG, "Can not send utilities command");
                    }
                    break;

                case CMD_SELECT_GAME_PROFILE:
                    if (!sendSelectGameProfileCommand(msg.arg1)) {
                        Log.d(CommonDef.TAG, "Can not send select game profile command");
                    }
                    break;

                case CMD_FREE_MEMORY:
                    if (!sendFreeMemoryCommand()) {
                        Log.d(CommonDef.TAG, "Can not send free memory command");
                    }
                    break;

                case CMD_MONITOR:
                    if (mMonitorEnabled) {
                        // Uses the sendCommandPackage overload that takes only a command code.
                        if (!mConnectionManager.sendCommandPackage(PackageClass.ROGCommand_Monitor)) {
                            Log.d(CommonDef.TAG, "Can not send ROGCommand_Monitor");
                        }

                        // A BLE connection polls every 4000 ms, and other types every 2000 ms. The
                        // 20000 ms monitor timeout is reset only by a Monitor reply in
                        // handleResponse.
                        if (mConnectionManager.getConnectedType() == ConnectionManager.TYPE_BLE) {
                            sendEmptyMessageDelayed(ManagerHandler.CMD_MONITOR, BLE_MONITOR_INTERVAL);
                        } else {
                            sendEmptyMessageDelayed(ManagerHandler.CMD_MONITOR, MONITOR_INTERVAL);
                        }
                    }
                    break;

                case EVENT_NETWORK_ERROR:
                    Log.d(CommonDef.TAG, "EVENT_NETWORK_ERROR: " + msg.arg1);
                    // Counts as disconnected when no manager exists yet.
                    boolean isConnected = false;
                    if (mConnectionManager != null) {
                        isConnected = mConnectionManager.isConnected();
                    }
                    // Polling stops only when the link is down; if the manager still reports a
                    // connection, monitoring continues and the UI is given true.
                    if (!isConnected) {
                        enableMonitor(false);
                    }
                    mUI.hideConnectionStatus();
                    mUI.onDeviceConnected(mScanning, isConnected, null);
                    break;

                case EVENT_NETWORK_PACKAGE:
                    pack = (PackageClass) msg.obj;
                    handlePackage(pack);
                    break;

                case EVENT_MONITOR_TIMEOUT:
                    // No Monitor reply arrived within 20000 ms, so polling stops, the link is
                    // closed and the UI is told of the disconnect. Unlike the final disconnect,
                    // this leaves mAlive set.
                    Log.d(CommonDef.TAG, "DeviceManager: EVENT_MONITOR_TIMEOUT");
                    enableMonitor(false);
                    mConnectionManager.disconnect();
                    mUI.hideConnectionStatus();
                    mUI.onDeviceConnected(mScanning, false, null);
                    break;

                case EVENT_INIT_TIMEOUT:
                    // The handshake did not finish within 20000 ms of connecting, so the link is
                    // closed and the UI is told the attempt failed; mAlive stays set.
                    Log.d(CommonDef.TAG, "DeviceManager: EVENT_INIT_TIMEOUT");
                    mConnectionManager.disconnect();
                    mUI.hideConnectionStatus();
                    mUI.onDeviceConnected(mScanning, false, null);
                    break;

                default:
                    Log.d(CommonDef.TAG, "unknown msg in ManagerHandler");
            }
        }
    }
}
