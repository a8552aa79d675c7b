/*
 * Keeps at most one RFCOMM link to a headset and exchanges framed packets over it. connect drops
 * any other link and starts a worker thread that opens the socket, marks the link connected and
 * runs read, which parses packets and calls the callbacks on that thread; sendCommand frames with
 * pack and writes from the caller's thread. device, socket, output and state change only under
 * this object's lock, and device tells a worker whether its link is still current, so a worker
 * left from an earlier link never changes shared state.
 */
package com.realsil.sdk.bbpro;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Link to a BBPro headset over its SPP channel. A packet is
 * SYNC, length (2 bytes, little endian, opcode and parameters), opcode (2 bytes, little endian),
 * parameters, checksum (the two's complement of the sum of all bytes before it).
 * Commands and events share the opcodes below; the device answers each command with an ACK
 * (parameters: command opcode, 2 bytes, then status) and, for a query, an event of the same opcode.
 */
public final class BeeProManager {
    private static final String TAG = "BeeProManager";

    public static final int SYNC = 0xAA;

    public static final int OPCODE_ACK = 0x0000;
    public static final int OPCODE_MMI = 0x0004;
    public static final int OPCODE_GET_STATUS = 0x000F;
    public static final int OPCODE_GET_BATTERY = 0x0010;
    public static final int OPCODE_GET_GAMING_MODE = 0x0011;
    public static final int OPCODE_SET_EQ = 0x0012;
    public static final int OPCODE_GET_EQ = 0x0013;
    public static final int OPCODE_GET_LANGUAGE = 0x0014;
    public static final int OPCODE_SET_LANGUAGE = 0x0015;
    public static final int OPCODE_GET_VERSION = 0x0016;
    public static final int OPCODE_OTA_START = 0x0020;
    public static final int OPCODE_OTA_DATA = 0x0021;
    public static final int OPCODE_OTA_END = 0x0022;

    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    public static final byte ACK_SUCCESS = 0;

    private static BeeProManager instance;

    /**
     * Copy-on-write, so the worker can iterate while callbacks are added or removed on other
     * threads.
     */
    private final List<BumblebeeCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Volatile so getState needs no lock; only setState writes it, always under the lock.
     */
    private volatile int state = STATE_DISCONNECTED;
    private BluetoothDevice device;
    private BluetoothSocket socket;
    private OutputStream output;

    private BeeProManager() {
    }

    public static synchronized BeeProManager getInstance(Context context) {
        if (instance == null) {
            instance = new BeeProManager();
        }
        return instance;
    }

    public void addManagerCallback(BumblebeeCallback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public void removeManagerCallback(BumblebeeCallback callback) {
        callbacks.remove(callback);
    }

    public int getState() {
        return state;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * Opens the SPP channel of the device on a worker thread; the result comes through
     * onStateChanged. A device that is already connected is left as it is.
     */
    public synchronized void connect(final BluetoothDevice device, final UUID uuid) {
        // A repeat connect to the same device while connecting or connected does nothing;
        // otherwise the old link is dropped first, so DISCONNECTED is reported before CONNECTING
        // when a link existed.
        if (state != STATE_DISCONNECTED && device.equals(this.device)) return;
        disconnect();
        this.device = device;
        setState(STATE_CONNECTING);
        new Thread(() -> open(device, uuid), TAG).start();
    }

    @SuppressLint("MissingPermission")
    private void open(BluetoothDevice device, UUID uuid) {
        try {
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(uuid);
            socket.connect();
            InputStream input = socket.getInputStream();
            synchronized (this) {
                // A disconnect or a connect to another device came while socket.connect blocked
                // without the lock: the new socket is closed and the worker leaves state alone.
                if (this.device != device) {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                    return;
                }
                this.socket = socket;
                this.output = socket.getOutputStream();
                setState(STATE_CONNECTED);
            }
            read(input);
        } catch (IOException e) {
            Log.w(TAG, "connect: " + e);
        }
        synchronized (this) {
            // Only the current worker resets the link; after disconnect device is null, so this is
            // skipped. A failed socket.connect also ends here, taking CONNECTING back to
            // DISCONNECTED.
            if (this.device == device) {
                closeSocket();
                setState(STATE_DISCONNECTED);
            }
        }
    }

    private void read(InputStream input) throws IOException {
        while (true) {
            int sync = input.read();
            if (sync < 0) return;
            if (sync != SYNC) continue;
            int length = input.read() | (input.read() << 8);
            if (length < 0) return;
            byte[] body = new byte[length];
            int got = 0;
            while (got < length) {
                int n = input.read(body, got, length - got);
                if (n < 0) return;
                got += n;
            }
            int checksum = input.read();
            if (checksum < 0) return;
            int sum = SYNC + (length & 0xFF) + (length >> 8);
            for (byte b : body) sum += b & 0xFF;
            // The checksum makes the byte sum of the whole packet, SYNC included, a multiple of
            // 256. Example: AA 05 00 00 00 10 00 00 sums to 191, so its checksum is 65. A bad
            // packet, or a body too short for an opcode, is dropped, and reading resumes after it.
            if (((sum + checksum) & 0xFF) != 0 || length < 2) {
                Log.w(TAG, "bad packet dropped");
                continue;
            }
            int opcode = (body[0] & 0xFF) | ((body[1] & 0xFF) << 8);
            byte[] params = new byte[length - 2];
            System.arraycopy(body, 2, params, 0, params.length);
            for (BumblebeeCallback callback : callbacks) {
                // The example above is an ACK and gives onAckReceived(0x0010, 0); an ACK with
                // fewer than three parameter bytes goes to onEventReported with opcode 0.
                if (opcode == OPCODE_ACK && params.length >= 3) {
                    callback.onAckReceived((params[0] & 0xFF) | ((params[1] & 0xFF) << 8), params[2]);
                } else {
                    callback.onEventReported(opcode, params);
                }
            }
        }
    }

    /**
     * Sends one command; false when the channel is not open or the write fails.
     */
    public synchronized boolean sendCommand(int opcode, byte[] params) {
        // The lock keeps two packets from interleaving; a blocking write also holds off connect
        // and disconnect until it ends.
        if (state != STATE_CONNECTED || output == null) return false;
        try {
            output.write(pack(opcode, params));
            output.flush();
            return true;
        } catch (IOException e) {
            Log.w(TAG, "send: " + e);
            return false;
        }
    }

    /**
     * Example: OPCODE_GET_BATTERY with no parameters gives AA 02 00 10 00 and checksum 0x44, as
     * those bytes sum to 188 and 188 + 68 = 256. The length field holds two bytes, so params may
     * be at most 65533 bytes.
     */
    public static byte[] pack(int opcode, byte[] params) {
        int length = params.length + 2;
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        packet.write(SYNC);
        packet.write(length & 0xFF);
        packet.write(length >> 8);
        packet.write(opcode & 0xFF);
        packet.write(opcode >> 8);
        packet.write(params, 0, params.length);
        int sum = 0;
        for (byte b : packet.toByteArray()) sum += b & 0xFF;
        packet.write(-sum & 0xFF);
        return packet.toByteArray();
    }

    /**
     * device is cleared first so the worker sees its link is no longer current, and closing the
     * socket ends its blocking read.
     */
    public synchronized void disconnect() {
        device = null;
        closeSocket();
        setState(STATE_DISCONNECTED);
    }

    private void closeSocket() {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
        socket = null;
        output = null;
    }

    private void setState(int newState) {
        // No callback when the state is unchanged, for example on disconnect while already
        // disconnected; every caller holds the lock, so callbacks run under it.
        if (state == newState) return;
        state = newState;
        for (BumblebeeCallback callback : callbacks) {
            callback.onStateChanged(newState);
        }
    }
}
