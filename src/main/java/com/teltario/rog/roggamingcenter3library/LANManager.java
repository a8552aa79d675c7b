/*
 * Connects a TCP socket to the first reachable entry in a list of LAN addresses and ports, then
 * runs a background thread that reads framed packets and hands each one to ConnectionManager.
 * updateConnectInfo must be called before connectServer, which tries each address in order and
 * starts the receive loop on the first success. The loop and disconnect share mSocket and
 * mIsConnected: any read error closes the socket, clears the flag and reports CONN_ERROR_RX.
 * sendData writes raw bytes, such as the output of PackageClass.GetByteArray, to the same socket.
 */
package com.teltario.rog.roggamingcenter3library;

import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class LANManager {
    private final ConnectionManager mManager;
    private final LibMainActivity mContext;
    private ArrayList<String> mIPAddress = null;
    private ArrayList<String> mPort = null;
    private Socket mSocket = null;
    private boolean mIsConnected = false;

    public LANManager(ConnectionManager mManager) {
        this.mManager = mManager;
        mContext = BaseApplication.getSingletonObject().getUIActivity();
    }

    /**
     * The two lists are paired by index: address i is dialed with port i, so the port list needs
     * at least as many entries as the address list.
     */
    public void updateConnectInfo(ArrayList<String> address, ArrayList<String> port) {
        mIPAddress = address;
        mPort = port;
    }

    /**
     * Returns true on the first address that connects. On each IOException it logs the error and
     * moves on to the next address and port pair.
     */
    public boolean connectServer() {
        mSocket = null;
        if ((mIPAddress == null) || (mPort == null)) {
            Log.d(CommonDef.TAG, "no LAN address");
            return false;
        }

        String connectStatus = mContext.getString(R.string.connection_status_connect);
        if (connectStatus != null) {
            mContext.showConnectionStatus(connectStatus);
        }

        for (int i = 0; i < mIPAddress.size(); i++) {
            try {
                Socket socket = new Socket();

                Log.d(CommonDef.TAG, "Connecting to " + mIPAddress.get(i) + ":" + mPort.get(i));
                // Each attempt waits at most 10 seconds to connect. mSocket is assigned only after
                // connect succeeds, so a failed attempt leaves it null.
                socket.connect(new InetSocketAddress(mIPAddress.get(i), Integer.parseInt(mPort.get(i))), 10000); //10sec

                mSocket = socket;

                // Reads block for at most 25 seconds. A quiet link then raises
                // SocketTimeoutException, which is an IOException, so the receive loop ends and
                // reports an error.
                mSocket.setSoTimeout(25000);

                Log.d(CommonDef.TAG, "Connected: " + mIPAddress.get(i));
                // The flag must be set before startReceiving, because the thread's loop exits at
                // once while the flag is false.
                mIsConnected = true;
                startReceiving();
                mContext.hideConnectionStatus();
                mContext.updateDrawerButtonText(mContext.getString(R.string.drawer_disconnect));
                return true;
            } catch (IOException e) {
                Log.d(CommonDef.TAG, Log.getStackTraceString(e));
            }
        }

        mContext.hideConnectionStatus();
        return false;
    }

    /**
     * Each frame is a 44-byte marker string, then a 12-byte fixed header decoded by PackageClass,
     * then length bytes of payload and, only for ROGDataType_XMLWithData, extendDataSize further
     * bytes. A frame whose marker text does not match is dropped after those 44 bytes, and reading
     * resumes with the next 44.
     */
    public void startReceiving() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (mIsConnected) {
                    try {
                        PackageClass mPackage = null;
                        // readFully blocks until the whole array is filled, and throws
                        // EOFException, an IOException, if the peer closes mid-frame.
                        DataInputStream input = new DataInputStream(mSocket.getInputStream());

                        // Header string encoded as UTF-16LE
                        byte[] byteArray = new byte[44];
                        input.readFully(byteArray);

                        // PackageClass.header has 22 characters, so its UTF-16LE form is exactly
                        // these 44 bytes.
                        String header = new String(byteArray, StandardCharsets.UTF_16LE);

                        if (header.equals(PackageClass.header)) {
                            byte[] atomPackageHeader = new byte[12];
                            input.readFully(atomPackageHeader);

                            mPackage = new PackageClass(atomPackageHeader);

                            // A negative value comes from the high bit of the little-endian field.
                            // Rejecting it here sends it down the normal error path instead of
                            // failing the array allocation.
                            if (mPackage.length < 0) {
                                throw new IOException("Invalid package length: " + mPackage.length);
                            }

                            if (mPackage.length != 0) {
                                byte[] sendByteArray = new byte[mPackage.length];
                                input.readFully(sendByteArray);
                                mPackage.AppendSendData(sendByteArray);
                            }

                            // Extended data is read only for this data type. For any other type, a
                            // nonzero extendDataSize is not consumed here.
                            if (mPackage.dataType == PackageClass.ROGDataType_XMLWithData && mPackage.extendDataSize != 0) {
                                if (mPackage.extendDataSize < 0) {
                                    throw new IOException("Invalid extend data size: " + mPackage.extendDataSize);
                                }
                                byte[] extendDataByteArray = new byte[mPackage.extendDataSize];
                                input.readFully(extendDataByteArray);
                                mPackage.AppendExtendData(extendDataByteArray);
                            }
                            // onReceive runs on this receive thread, not on the UI thread.
                            mManager.onReceive(mPackage);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();

                        try {
                            if (mSocket != null) {
                                mSocket.close();
                            }
                        } catch (IOException ex) {
                            Log.d(CommonDef.TAG, "mSocket.close() IOException" + ex.getMessage());
                        }

                        // Clearing the flag ends this thread, so another connectServer call is
                        // needed to receive again.
                        mIsConnected = false;
                        mManager.onError(ConnectionManager.CONN_ERROR_RX);
                        return;
                    }
                }
            }
        }).start();
    }

    /**
     * Closing the socket makes a blocked read in the receive thread throw, so that thread also
     * clears mIsConnected and reports CONN_ERROR_RX. Clearing the lists makes connectServer return
     * false until updateConnectInfo is called again.
     */
    public void disconnect() {
        Log.d(CommonDef.TAG, "LANManager disconnect");
        BaseApplication.setWithConnectPC(false);
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mIPAddress = null;
        mPort = null;
    }

    /**
     * Writes to the socket from the last successful connectServer, and returns false when the
     * write throws IOException.
     */
    public boolean sendData(byte[] data) {
        try {
            OutputStream output = mSocket.getOutputStream();
            output.write(data);
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
