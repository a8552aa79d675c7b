/*
 * Listens on a multicast group for announcement datagrams. When one carries the CusID stored in
 * BaseApplication, it publishes the sender's address and the announced port to BaseApplication.
 * MulticastManger must run first to set the activity, the expected id and the WifiManager; start
 * then runs receiveMultiBroadcast on a new HandlerThread. Progress is reported through
 * BaseApplication's multicast state, which moves from GET_DATA_PROCESSING to GET_DATA_FINISH or
 * GET_DATA_FAIL, and then the activity is told through sendMulticastDataStatus. The socket and
 * group address are shared with stop, which leaves the group and closes the socket.
 */
package com.teltario.rog.roggamingcenter3library;

import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class Multicast {

    private MulticastSocket socket;
    private InetAddress MulticastAddress;
    private WifiManager m_wifiManager;
    private boolean mIsGetData = false;
    private LibMainActivity mMainActivity=null;
    private String PacketData="";
    /**
     * Stays null when BaseApplication has no web CUS id, and then no packet can match.
     */
    public String mCus_id=null;

    /**
     * Catches every exception, so a runtime failure in the receive routine does not propagate out
     * of the handler thread.
     */
    private final Runnable mRunnable = new Runnable() {
        public void run() {
            try {
                 receiveMultiBroadcast();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * An ordinary method that must be called before start, because it sets the activity, the id
     * and the WifiManager that receiveMultiBroadcast reads.
     */
    public void MulticastManger(WifiManager wifiManager) {
        Log.d(CommonDef.TAG, "MulticastManger ++ \r\n");
        mMainActivity=BaseApplication.getSingletonObject().getUIActivity();
        if (BaseApplication.getWebCUSID() != null) {
            mCus_id = BaseApplication.getWebCUSID();
            Log.d(CommonDef.TAG, "MulticastManger CUS:" + mCus_id + "\r\n");
        }
        m_wifiManager = wifiManager;
    }

    public void start() {
        Log.d(CommonDef.TAG, "MulticastManger.start \r\n");
        HandlerThread receiveMultiThread = new HandlerThread("MulticastReceive");
        // The state is set to processing and the found flag is cleared before the thread runs, so
        // a status read right after start sees GET_DATA_PROCESSING.
        BaseApplication.setMulticastProcess(BaseApplication.GET_DATA_PROCESSING);
        mIsGetData=false;
        receiveMultiThread.start();
        Handler receiveMultiHandler = new Handler(receiveMultiThread.getLooper());
        receiveMultiHandler.post(mRunnable);
    }

    /**
     * Depends on the socket created by receiveMultiBroadcast. Errors from leaving the group are
     * logged, and the socket is closed either way.
     */
    public void stop() {
        Log.d(CommonDef.TAG, "MulticastManger.stop \r\n");
        try {
            socket.leaveGroup(MulticastAddress);
        } catch(Exception ex) {
            Log.d(CommonDef.TAG, "MultiCastReceive stop Exception. \r\n");
            Log.d(CommonDef.TAG, Log.getStackTraceString(ex));
        }
        socket.close();
    }

    private void receiveMultiBroadcast() {
        long createTime,nowTime,lostTime;
        WifiManager.MulticastLock multicastLock = null;
        try {
            // Android Wi-Fi may filter multicast frames unless a MulticastLock is held. The
            // finally block releases the lock whatever the outcome.
            multicastLock = m_wifiManager.createMulticastLock("multicastLock");
            multicastLock.setReferenceCounted(true);
            multicastLock.acquire();
            Log.d(CommonDef.TAG, "after multicastLock.acquire()");

            socket = new MulticastSocket(12177);
            MulticastAddress = InetAddress.getByName("224.77.77.77");
            socket.joinGroup(MulticastAddress);
            Log.d(CommonDef.TAG, "after socket.joinGroup");
            byte[] buffer = new byte[512];
            DatagramPacket datapacket = new DatagramPacket(buffer,buffer.length);
            String packetData;
            // Each receive waits up to 10 seconds. A timeout throws SocketTimeoutException, which
            // the IOException handler below catches.
            socket.setSoTimeout(10000);
            // createTime marks the start of the listening window that the elapsed-time check
            // measures against.
            nowTime=createTime=System.currentTimeMillis();
            boolean doloop=true;

            while (doloop) {
                socket.receive(datapacket);
                // The datagram fills at most the 512-byte buffer. trim strips the surrounding
                // whitespace and NUL padding from the fixed-size buffer.
                PacketData = new String(datapacket.getData()).trim();
                Log.d(CommonDef.TAG, "PacketData = " + PacketData + "\r\n");
                packetData = getPacketData("CusID");
                        // Only the first match is used: mIsGetData blocks any later match, and
                        // doloop ends the loop.
                        if(mCus_id!=null&&mCus_id.equals(packetData)&&!mIsGetData) {
                            BaseApplication.setMulticastCusId(packetData);
                            BaseApplication.setIPAddress(datapacket.getAddress().getHostAddress());
                            BaseApplication.setIPPort(getPacketData("Port"));
                            mIsGetData=true;
                            BaseApplication.setMulticastProcess(BaseApplication.GET_DATA_FINISH);
                            Log.d(CommonDef.TAG, "getCUSID() =" + BaseApplication.getMulticastCusId() + "\r\n");
                            Log.d(CommonDef.TAG, "getIPAddress() =" + BaseApplication.getIPAddress() + "\r\n");
                            Log.d(CommonDef.TAG, "getIPPort() =" + BaseApplication.getIPPort() + "\r\n");
                            Log.d(CommonDef.TAG, "get ok:" + BaseApplication.getMulticastProcess() +", mIsGetData="+mIsGetData+ "\r\n");
                            doloop=false;
                        } else {
                            // nowTime advances only on packets that do not match, so elapsed time
                            // is sampled each time such a packet arrives.
                            nowTime=System.currentTimeMillis();
                        }

                lostTime=nowTime-createTime;
                int seconds = (int) (lostTime/1000);
                Log.d(CommonDef.TAG, "Receiving cusid elapsed " + lostTime + " milli seconds");
                // seconds is truncated, so the loop stops only after 11 whole seconds. For
                // example, 10999 ms gives 10 and listening continues, while 11000 ms gives 11 and
                // the loop stops.
                if (seconds > 10) {
                    Log.d(CommonDef.TAG, "Receiving cusid broadcast > 10 seconds");
                    doloop=false;
                }
            }
            Log.d(CommonDef.TAG, "getMulticastProcess() =" + BaseApplication.getMulticastProcess() +", mIsGetData="+mIsGetData+ "\r\n");
            // The final state is FINISH when a match was found, and FAIL otherwise.
            if (mIsGetData) BaseApplication.setMulticastProcess(BaseApplication.GET_DATA_FINISH);
                else BaseApplication.setMulticastProcess(BaseApplication.GET_DATA_FAIL);
            Log.d(CommonDef.TAG, "Multicast get finish. \r\n");
            mMainActivity.sendMulticastDataStatus();
            stop();

        }  catch (IOException ex) {
            Log.d(CommonDef.TAG, "Multicast Timeout IOException, mIsGetData="+mIsGetData+"\r\n");
                Log.d(CommonDef.TAG, Log.getStackTraceString(ex));
                // A receive timeout or socket error lands here. The state stays FINISH if a match
                // was already recorded, and execution then falls through to the notification
                // below.
                if (!mIsGetData) BaseApplication.setMulticastProcess(BaseApplication.GET_DATA_FAIL);
        } finally {
            if (null != multicastLock) multicastLock.release();
        }
        // Reached after the catch as well as after the normal path, so the activity is notified
        // even when receiving failed.
        mMainActivity.sendMulticastDataStatus();
        stop();
    }

    /**
     * Returns the text between which=" and the next quote in the last received packet, or null
     * when the key is absent or no packet has arrived. For example, with PacketData set to
     * CusID="42" Port="5000", asking for Port starts just after the opening quote and returns
     * 5000. Without a closing quote, the rest of the string is returned.
     */
    public String getPacketData(String which) {
        String decodeText;
        String cusId = null;

        if (PacketData == null) return null;
        if (PacketData.length() > 0) {
            decodeText = which + "=\"";
            int position = PacketData.indexOf(decodeText);
            if (position != -1) {
                int start = position + decodeText.length();
                int end = PacketData.indexOf("\"", start);
                if (end==-1) end=PacketData.length();
                cusId = PacketData.substring(start,end);
            }
        }

        return cusId;
    }

}
