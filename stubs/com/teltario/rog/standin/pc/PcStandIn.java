/*
 * Stand-in for the PC host program that the remote control connects to (a host program: not rebuilt).
 * It speaks the app's own packet format (ROGPackage: UTF-16LE marker, 12-byte header, payload) over
 * TCP on the loopback address and answers from the state it keeps: every setting the app changes is
 * stored and sent back, and the monitor values follow the operating mode. announce() sends the LAN
 * discovery datagram that MulticastHelper listens for to an address given by the caller; serveLink()
 * answers the same way on a Bluetooth link's streams, and gattService() is its Bluetooth LE side.
 * Start it alone: see README, "PC stand-in".
 */
package com.teltario.rog.standin.pc;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import com.teltario.rog.librogaccore.connection.cmds.BLECharacteristic;
import com.teltario.rog.librogaccore.connection.cmds.BLEService;
import com.teltario.rog.librogaccore.connection.cmds.ROGPackage;
import com.teltario.rog.librogaccore.connection.cmds.type.SFeatureType;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PcStandIn implements Closeable {
    private static final String ROOT = "ASUS_ROG_GAMING_CENTER";
    private final ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    /** Key settings (commands 1 ROG key, 2 Win key, 3 touch pad) and app settings (5, 6): id. */
    private final Map<Integer, Integer> settings = new ConcurrentHashMap<>();
    private volatile int mode = 1;
    private volatile float memoryUsed = 9.5f;
    /** The ROG ID (account id) the PC is signed in with; its GATT device information names it. */
    private volatile String rogId = "";
    private int tick;

    public PcStandIn(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        settings.put(1, 1);
        settings.put(2, 1);
        settings.put(3, 0);
        settings.put(5, 1);
        settings.put(6, 0);
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    clients.add(socket);
                    new Thread(() -> serve(socket), "pc-stand-in-client").start();
                }
            } catch (IOException closed) {
                // close() ends the loop
            }
        }, "pc-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The text the PC shows as a QR code: where to connect. */
    public String qrCode() {
        return "<" + ROOT + "><LAN IP=\"127.0.0.1\" Port=\"" + port() + "\"/><AC R=\"1\" V=\"6.5.0\"/></" + ROOT + ">";
    }

    public int setting(int command) {
        return settings.getOrDefault(command, -1);
    }

    public int mode() {
        return mode;
    }

    public void signIn(String rogId) {
        this.rogId = rogId;
    }

    /** Sends the discovery datagram {@code count} times, 300 ms apart, to host:udpPort. */
    public void announce(String cusId, InetAddress host, int udpPort, int count) {
        byte[] data = ("<ASUS_ARMOURY_CRATE><LAN IP=\"127.0.0.1\" Port=\"" + port() + "\" CusID=\"" + cusId
                + "\"/></ASUS_ARMOURY_CRATE>").getBytes(StandardCharsets.UTF_8);
        Thread sender = new Thread(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                for (int i = 0; i < count && !server.isClosed(); i++) {
                    socket.send(new DatagramPacket(data, data.length, host, udpPort));
                    Thread.sleep(300);
                }
            } catch (IOException | InterruptedException e) {
                // stop announcing
            }
        }, "pc-stand-in-announce");
        sender.setDaemon(true);
        sender.start();
    }

    /** The PC goes away: the server and every open link close. */
    @Override
    public void close() throws IOException {
        server.close();
        for (Socket socket : clients) socket.close();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            serve(s.getInputStream(), s.getOutputStream());
        } catch (IOException e) {
            // the app went away or close() was called
        }
    }

    /** Answers on a link's two streams (such as a Bluetooth socket's) on a thread of its own. */
    public void serveLink(InputStream link, OutputStream out) {
        Thread serving = new Thread(() -> {
            try {
                serve(link, out);
            } catch (IOException e) {
                // the link closed
            }
        }, "pc-stand-in-link");
        serving.setDaemon(true);
        serving.start();
    }

    private void serve(InputStream link, OutputStream out) throws IOException {
        DataInputStream in = new DataInputStream(link);
        byte[] marker = new byte[ROGPackage.header.length() * 2];
        byte[] header = new byte[12];
        while (true) {
            in.readFully(marker);
            if (!ROGPackage.header.equals(new String(marker, StandardCharsets.UTF_16LE))) return;
            in.readFully(header);
            ROGPackage request = new ROGPackage(header);
            byte[] data = new byte[request.length];
            in.readFully(data);
            if (request.dataType == ROGPackage.ROGDataType_XMLWithData) in.readFully(new byte[request.extendDataSize]);
            if (!answer(request, data, out)) return;
        }
    }

    /**
     * The PC's GATT service (BLEService.AC_INFO) as the PC's state stands when a phone connects: every
     * characteristic of BLECharacteristic, readable and writable, in the app's BLE layouts (device
     * information as JSON, operating mode as five little-endian ints, system config as the support
     * mask and 40 feature statuses); what the PC doesn't report over BLE reads as empty.
     */
    public BluetoothGattService gattService() {
        BluetoothGattService service = new BluetoothGattService(BLEService.AC_INFO.getUuid(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BLECharacteristic kind : BLECharacteristic.values()) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(kind.getUuid(),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.setValue(gattValue(kind));
            service.addCharacteristic(characteristic);
        }
        return service;
    }

    private byte[] gattValue(BLECharacteristic kind) {
        ByteBuffer value = ByteBuffer.allocate(84).order(ByteOrder.LITTLE_ENDIAN);
        switch (kind) {
            case DEVICE:
                return ("{\"Protocol\":\"1\",\"GPU\":\"Stand-in GPU\",\"CPU\":\"Stand-in CPU\",\"Model\":\"Stand-in PC\","
                        + "\"BL\":1,\"UWPVersion\":\"6.5.0\",\"DEVICEID\":\"\",\"ROGID\":\"" + rogId + "\"}").getBytes(StandardCharsets.UTF_8);
            case OPERATING:
                // current mode, pad mode, vertical, enabled and shown modes (bits: Windows .. Turbo)
                value.putInt(mode).putInt(0).putInt(0).putInt(0b1111).putInt(0b1111);
                return Arrays.copyOf(value.array(), 20);
            case SYSTEM_CONFIG:
                // a status: bit 4 present, bit 0 on
                value.putInt(0);
                value.putShort(4 + 2 * SFeatureType.ROGKey.ordinal(), (short) (0x10 | setting(1)));
                value.putShort(4 + 2 * SFeatureType.WinKey.ordinal(), (short) (0x10 | setting(2)));
                value.putShort(4 + 2 * SFeatureType.TouchPad.ordinal(), (short) (0x10 | setting(3)));
                return value.array();
            default:
                return new byte[0];
        }
    }

    private boolean answer(ROGPackage request, byte[] data, OutputStream out) throws IOException {
        int value = data.length >= 4 ? ROGPackage.byteArrayToInt(data) : 0;
        switch (request.command) {
            case ROGPackage.ROGCommand_DeviceInformation:
                send(out, reply(ROGPackage.ROGCommand_DeviceInformation, deviceInfo()));
                send(out, appConfig(6, "GameVisual", "Default", "Racing", "Cinema"));
                send(out, appConfig(5, "GameFirst", "Off", "On"));
                ROGPackage finished = new ROGPackage();
                finished.command = ROGPackage.ROGCommand_InitializationFinish;
                send(out, finished);
                return true;
            case ROGPackage.ROGCommand_Monitor:
                send(out, reply(ROGPackage.ROGCommand_Monitor, monitor()));
                return true;
            case ROGPackage.ROGCommand_OperatingMode:
                mode = value;
                send(out, xml(ROGPackage.ROGCommand_OperatingMode, (byte) 0, operatingMode()));
                return true;
            case ROGPackage.ROGCommand_FreeMemory:
                memoryUsed = 4.0f;
                return true;
            case ROGPackage.ROGCommand_Disconnect:
                return false;
            default:
                settings.put((int) request.command, value);
                ROGPackage echo = new ROGPackage();
                echo.command = request.command;
                echo.dataType = ROGPackage.ROGDataType_Integer;
                echo.length = 4;
                echo.sendData = ROGPackage.intToByteArray(value);
                send(out, echo);
                return true;
        }
    }

    private static void send(OutputStream out, ROGPackage pack) throws IOException {
        synchronized (out) {
            out.write(pack.GetByteArray());
            out.flush();
        }
    }

    private static ROGPackage reply(byte replyTo, String text) {
        return xml(ROGPackage.ROGCommand_Ack, replyTo, text);
    }

    private static ROGPackage xml(byte command, byte replyTo, String text) {
        ROGPackage pack = new ROGPackage();
        pack.command = command;
        pack.replyCommand = replyTo;
        pack.ackType = ROGPackage.ROGAckType_Success;
        pack.dataType = ROGPackage.ROGDataType_XML;
        pack.sendData = ("<" + ROOT + ">" + text + "</" + ROOT + ">").getBytes(StandardCharsets.UTF_8);
        pack.length = pack.sendData.length;
        return pack;
    }

    private ROGPackage appConfig(int command, String tag, String... profiles) {
        StringBuilder text = new StringBuilder("<" + tag + " CurrentMode=\"" + setting(command) + "\">");
        for (int i = 0; i < profiles.length; i++) {
            text.append("<AppProfile ID=\"").append(i).append("\" Name=\"").append(profiles[i]).append("\"/>");
        }
        ROGPackage pack = xml((byte) command, (byte) 0, text + "</" + tag + ">");
        pack.dataType = ROGPackage.ROGDataType_XMLWithData;
        return pack;
    }

    private String deviceInfo() {
        return "<DevInfo ModelName=\"Stand-in PC\" CPU=\"Stand-in CPU\" GPU=\"Stand-in GPU\" ProtocolVersion=\"1\""
                + " SubBrand=\"ROG\" UWPVersion=\"6.5.0\"/>" + operatingMode()
                + "<WinKey Status=\"" + (setting(2) == 1) + "\"/><ROGKey Status=\"" + (setting(1) == 1)
                + "\"/><TouchPad Status=\"" + (setting(3) == 1) + "\"/>";
    }

    private String operatingMode() {
        StringBuilder text = new StringBuilder("<ThrottleGear CurrentMode=\"" + mode + "\" IsPadMode=\"false\" IsVertical=\"false\"/>");
        for (String name : Arrays.asList("Windows", "Silent", "Performance", "Turbo")) {
            text.append("<").append(name).append(" IsEnable=\"true\"/>");
        }
        return text.append("<Manual IsEnable=\"false\"/>").toString();
    }

    /** Live values: they move with each request and rise with the operating mode. */
    private synchronized String monitor() {
        tick = (tick + 1) % 10;
        int fan = 1500 + 900 * mode + 20 * tick;
        return "<CpuInfo><ProcessorFrequency Value=\"" + (2400 + 400 * mode) + "\" ValueMax=\"4800\" Unit=\"MHz\"/>"
                + "<Usage Value=\"" + (20 + tick) + ".5\" ValueMax=\"100\"/><Temperature Value=\"" + (45 + 5 * mode)
                + "\" ValueMax=\"100\"/><FanSpeed Value=\"" + fan + "\" ValueMax=\"6000\"/></CpuInfo>"
                + "<GpuInfo GPUState=\"1\"><ProcessorFrequency Value=\"" + (1200 + 200 * mode)
                + "\" ValueMax=\"2100\" Unit=\"MHz\" BaseFrequency=\"1200\" ROGBoostFrequency=\"1700\" OCFrequency=\"0\"/><Usage Value=\"" + (10 + tick) + "\" ValueMax=\"100\"/>"
                + "<Temperature Value=\"" + (40 + 5 * mode) + "\" ValueMax=\"100\"/><FanSpeed Value=\"" + fan
                + "\" ValueMax=\"6000\"/></GpuInfo><StorageInfo><DiskSize Value=\"200.5\" ValueMax=\"512\"/>"
                + "<MemorySize Value=\"" + memoryUsed + "\" ValueMax=\"16\"/></StorageInfo>";
    }

    /** Runs the stand-in alone: {@code PcStandIn [port]}; prints the QR code text. */
    public static void main(String[] args) throws Exception {
        PcStandIn pc = new PcStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("PC stand-in on 127.0.0.1:" + pc.port());
        System.out.println("QR code: " + pc.qrCode());
        Thread.currentThread().join();
    }
}
