package com.teltario.rog.standin.earbuds;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the R55ES earbuds (a device, which can't be had here). It sits on the far end of
 * the RFCOMM link: it reads the RACE packets the program writes (header, type, 2-byte
 * little-endian length, 2-byte little-endian race id, payload) and answers each command that
 * wants an answer from the state it keeps: its NV keys (chip name, NVDM version, device type),
 * which it also writes and makes room for, its role and whether a partner earbud is reachable
 * through it. A command it does not know is answered with status 0xFF. Wire it to the socket's
 * streams and call start().
 */
public class R55ESEarbudsStandIn extends Thread {
    private static final int READ_NV = 0x0A00;
    private static final int WRITE_NV = 0x0A01;
    private static final int RECLAIM_NV = 0x0A03;
    private static final int GET_AVA_DST = 0x0D00;
    private static final int GET_ROLE = 0x0CC4;

    private final InputStream mFromProgram;
    private final OutputStream mToProgram;
    private final Map<Integer, byte[]> mNvKeys = new HashMap<>();
    private byte mRole = 0;
    private boolean mHasPartner = true;

    public R55ESEarbudsStandIn(InputStream fromProgram, OutputStream toProgram, String chipName) {
        super("R55ESEarbudsStandIn");
        setDaemon(true);
        mFromProgram = fromProgram;
        mToProgram = toProgram;
        mNvKeys.put(0x1002, chipName.getBytes());
        mNvKeys.put(0x1001, new byte[]{1});
        // device type (0xF2B0; 0x183D on the newer chips): link type 1, earbuds
        mNvKeys.put(0xF2B0, new byte[]{1});
        mNvKeys.put(0x183D, new byte[]{1});
    }

    public void setHasPartner(boolean hasPartner) {
        mHasPartner = hasPartner;
    }

    @Override
    public void run() {
        try {
            byte[] header = new byte[4];
            while (readFully(header)) {
                int length = (header[2] & 0xFF) | ((header[3] & 0xFF) << 8);
                byte[] body = new byte[length];
                if (!readFully(body)) {
                    return;
                }
                if (header[1] == 0x5A) {
                    int raceId = (body[0] & 0xFF) | ((body[1] & 0xFF) << 8);
                    byte[] payload = new byte[length - 2];
                    System.arraycopy(body, 2, payload, 0, payload.length);
                    answer(header[0], raceId, payload);
                }
            }
        } catch (IOException e) {
            // the program closed the link
        }
    }

    private void answer(byte header, int raceId, byte[] payload) throws IOException {
        switch (raceId) {
            case READ_NV: {
                int key = (payload[0] & 0xFF) | ((payload[1] & 0xFF) << 8);
                byte[] value = mNvKeys.getOrDefault(key, new byte[0]);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(value.length & 0xFF);
                out.write(value.length >> 8);
                out.write(value);
                send(header, raceId, out.toByteArray());
                break;
            }
            case WRITE_NV: {
                int key = (payload[0] & 0xFF) | ((payload[1] & 0xFF) << 8);
                byte[] value = new byte[payload.length - 2];
                System.arraycopy(payload, 2, value, 0, value.length);
                mNvKeys.put(key, value);
                send(header, raceId, new byte[]{0});
                break;
            }
            case RECLAIM_NV:
                send(header, raceId, new byte[]{0});
                break;
            case GET_ROLE:
                send(header, raceId, new byte[]{0, mRole});
                break;
            case GET_AVA_DST:
                send(header, raceId, mHasPartner ? new byte[]{0, 0, 5, 1} : new byte[]{0, 0});
                break;
            default:
                send(header, raceId, new byte[]{(byte) 0xFF});
                break;
        }
    }

    private synchronized void send(byte header, int raceId, byte[] payload) throws IOException {
        byte[] raw = new byte[6 + payload.length];
        raw[0] = header;
        raw[1] = 0x5B;
        raw[2] = (byte) (payload.length + 2);
        raw[3] = (byte) ((payload.length + 2) >> 8);
        raw[4] = (byte) raceId;
        raw[5] = (byte) (raceId >> 8);
        System.arraycopy(payload, 0, raw, 6, payload.length);
        mToProgram.write(raw);
        mToProgram.flush();
    }

    private boolean readFully(byte[] buffer) throws IOException {
        int read = 0;
        while (read < buffer.length) {
            int n = mFromProgram.read(buffer, read, buffer.length - read);
            if (n < 0) {
                return false;
            }
            read += n;
        }
        return true;
    }
}
