package com.teltario.rog.standin.earbuds;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the R55ES earbuds (a device, which can't be had here). It sits on the far end of
 * the RFCOMM link: it reads the RACE packets the program writes (header, type, 2-byte
 * little-endian length, 2-byte little-endian race id, payload) and answers each command that
 * wants an answer from the state it keeps: its NV keys (chip name, NVDM version, device type,
 * device name, firmware info),
 * which it also writes and makes room for, its role and whether a partner earbud is reachable
 * through it. A command it does not know is answered with status 0xFF. Wire it to the socket's
 * streams and call start().
 * <p>
 * FOTA: each earbud (agent 0, partner 1; the agent relays the partner's commands by their role
 * byte, and passes the page writes on to it) keeps a FOTA partition in memory, which starts out
 * holding an old image (zeros), a FOTA state and a firmware version. It answers the partition
 * query, the erase status (one bit a 4 KB chunk, most significant bit first, set when erased),
 * SHA256 of a range, erase, page program (256-byte pages), the state writes and queries, the
 * integrity check (fails when a page write failed) and the commit, which takes the new version
 * from the image's header (records of tag, length, value from offset 0x100; tag 0x13 is the
 * version), sets the state to 0x0101 and reboots (drops the link: its thread ends). Setting: the system property
 * {@code r55es.standin.failPageProgram=true} makes every page program fail (status 1, nothing
 * written).
 */
public class R55ESEarbudsStandIn extends Thread {
    private static final int READ_NV = 0x0A00;
    private static final int WRITE_NV = 0x0A01;
    private static final int RECLAIM_NV = 0x0A03;
    private static final int GET_AVA_DST = 0x0D00;
    private static final int GET_ROLE = 0x0CC4;
    private static final int PARTITION_START = 0x00100000;
    private static final int PARTITION_LENGTH = 0x00040000;

    /** One earbud's FOTA partition, its FOTA state and its firmware version. */
    private static final class Earbud {
        final byte[] flash = new byte[PARTITION_LENGTH];
        final boolean[] erased = new boolean[PARTITION_LENGTH / 4096];
        int fotaState = 0;
        String version = "1.0.0";
        boolean writeFailed = false;
    }

    private final InputStream mFromProgram;
    private final OutputStream mToProgram;
    private Map<Integer, byte[]> mNvKeys = new HashMap<>();
    private byte mRole = 0;
    private boolean mHasPartner = true;
    private Earbud[] mEarbuds = {new Earbud(), new Earbud()};
    /** Set by the commit: the thread ends, and a pipe whose writer has ended fails the program's read. */
    private boolean mRebooted = false;
    private Runnable mOnReboot;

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
        // device info: default name (0xF202), firmware info (0xF500: two 20-byte texts, vendor and product ids)
        mNvKeys.put(0xF202, "ASUS R55ES".getBytes(StandardCharsets.US_ASCII));
        mNvKeys.put(0xF500, String.format("%-20s%-20s", "0B05", "1AD3").getBytes(StandardCharsets.US_ASCII));
    }

    /** The same earbuds after their reboot, on a new link. */
    public R55ESEarbudsStandIn(R55ESEarbudsStandIn rebooted, InputStream fromProgram, OutputStream toProgram) {
        this(fromProgram, toProgram, "");
        mNvKeys = rebooted.mNvKeys;
        mEarbuds = rebooted.mEarbuds;
        mHasPartner = rebooted.mHasPartner;
    }

    /** Runs when the earbuds reboot after a commit (whoever wires them gives them a new link there). */
    public void setOnReboot(Runnable onReboot) {
        mOnReboot = onReboot;
    }

    public void setHasPartner(boolean hasPartner) {
        mHasPartner = hasPartner;
    }

    @Override
    public void run() {
        try {
            byte[] header = new byte[4];
            while (!mRebooted && readFully(header)) {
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
                answerFota(header, raceId, payload);
                break;
        }
    }

    private void answerFota(byte header, int raceId, byte[] p) throws IOException {
        switch (raceId) {
            case 0x0CD4: // agent channel: the agent is the left earbud
                send(header, raceId, new byte[]{0, 0});
                break;
            case 0x0CD6: // battery of one side
                indicate(header, raceId, new byte[]{0, p[0], 100});
                break;
            case 0x1C07: { // version of one side
                byte[] version = mEarbuds[p[0]].version.getBytes(StandardCharsets.US_ASCII);
                indicate(header, raceId, concat(new byte[]{0, p[0], (byte) version.length}, version));
                break;
            }
            case 0x1C14: { // partition of both sides
                byte[] start = le32(PARTITION_START);
                byte[] length = le32(PARTITION_LENGTH);
                indicate(header, raceId, concat(new byte[]{0, 0, 0}, start, length, new byte[]{1}, start, length));
                break;
            }
            case 0x1C12: // FOTA state of both sides
                indicate(header, raceId, concat(new byte[]{0}, le16(mEarbuds[0].fotaState), le16(mEarbuds[1].fotaState)));
                break;
            case 0x1C06: // FOTA state, passed on to the partner
                mEarbuds[0].fotaState = u16(p, 0);
                mEarbuds[1].fotaState = u16(p, 0);
                send(header, raceId, new byte[]{0});
                break;
            case 0x1C13: // FOTA state of both sides
                mEarbuds[0].fotaState = u16(p, 0);
                mEarbuds[1].fotaState = u16(p, 2);
                indicate(header, raceId, new byte[]{0});
                break;
            case 0x1C08: // start
            case 0x1C10: // TWS start transaction
            case 0x1C1B: // ping
                indicate(header, raceId, new byte[]{0});
                break;
            case 0x1C0A: // start transaction
            case 0x1C03: // cancel
                send(header, raceId, new byte[]{0});
                break;
            case 0x1C1C: // transmit interval of one side
                indicate(header, raceId, new byte[]{0, 1, p[1], 15, 0});
                break;
            case 0x0433: { // erase status of a range: storage, role, address, length
                Earbud earbud = mEarbuds[p[1]];
                int chunk = (int) (u32(p, 2) - PARTITION_START) / 4096;
                int count = (int) u32(p, 6) / 4096;
                byte[] bits = new byte[(count + 7) / 8];
                for (int i = 0; i < count; i++) {
                    if (chunk + i >= earbud.erased.length || earbud.erased[chunk + i]) {
                        bits[i / 8] |= (byte) (0x80 >> (i % 8));
                    }
                }
                indicate(header, raceId, concat(new byte[]{0}, Arrays.copyOf(p, 10), le16(bits.length), bits));
                break;
            }
            case 0x0431: { // SHA256 of a range: storage, role, address, length
                int offset = (int) (u32(p, 2) - PARTITION_START);
                byte[] range = Arrays.copyOfRange(mEarbuds[p[1]].flash, offset, offset + (int) u32(p, 6));
                indicate(header, raceId, concat(new byte[]{0}, Arrays.copyOf(p, 10), sha256(range)));
                break;
            }
            case 0x0432: // erase one 4 KB chunk on each side: storage, size, address (agent, then partner)
                for (int side = 0; side < 2; side++) {
                    if (u32(p, side * 9 + 1) != 0) {
                        int offset = (int) (u32(p, side * 9 + 5) - PARTITION_START);
                        Arrays.fill(mEarbuds[side].flash, offset, offset + 4096, (byte) 0xFF);
                        mEarbuds[side].erased[offset / 4096] = true;
                    }
                }
                indicate(header, raceId, concat(new byte[]{0, 0}, Arrays.copyOfRange(p, 1, 9), new byte[]{1}, Arrays.copyOfRange(p, 10, 18)));
                break;
            case 0x0402: { // page program: storage, page count, pages of CRC, address, 256 bytes
                boolean fail = Boolean.getBoolean("r55es.standin.failPageProgram");
                int pages = p[1];
                byte[] answer = new byte[3 + pages * 4];
                answer[0] = (byte) (fail ? 1 : 0);
                answer[1] = p[0];
                answer[2] = (byte) pages;
                for (int i = 0; i < pages; i++) {
                    int page = 2 + i * 261;
                    System.arraycopy(p, page + 1, answer, 3 + i * 4, 4);
                    int offset = (int) (u32(p, page + 1) - PARTITION_START);
                    for (Earbud earbud : mEarbuds) {
                        earbud.writeFailed |= fail;
                        if (!fail) {
                            System.arraycopy(p, page + 5, earbud.flash, offset, 256);
                            earbud.erased[offset / 4096] = false;
                        }
                    }
                }
                send(header, raceId, answer);
                break;
            }
            case 0x1C01: { // integrity check (of both, the agent asks the partner): count, recipient, storage
                boolean intact = !mEarbuds[0].writeFailed && !mEarbuds[1].writeFailed;
                indicate(header, raceId, new byte[]{(byte) (intact ? 0 : 1), p[0], p[1], p[2]});
                break;
            }
            case 0x1C11: // commit: both sides take the new image and reboot
                for (Earbud earbud : mEarbuds) {
                    earbud.version = imageVersion(earbud.flash, earbud.version);
                    earbud.fotaState = 0x0101;
                }
                send(header, raceId, new byte[]{0});
                mRebooted = true;
                if (mOnReboot != null) {
                    mOnReboot.run();
                }
                break;
            default:
                send(header, raceId, new byte[]{(byte) 0xFF});
                break;
        }
    }

    /** The version record (tag 0x13) of the image header, which starts at 0x100. */
    private static String imageVersion(byte[] image, String otherwise) {
        int offset = 0x100;
        while (offset + 4 <= 0x1000) {
            int tag = image[offset] & 0xFF;
            int length = u16(image, offset + 2);
            if (tag == 0x13) {
                return new String(image, offset + 4, length, StandardCharsets.US_ASCII);
            }
            if (tag < 0x11 || tag > 0x21) {
                return otherwise;
            }
            offset += 4 + length;
        }
        return otherwise;
    }

    private static int u16(byte[] b, int i) {
        return (b[i] & 0xFF) | ((b[i + 1] & 0xFF) << 8);
    }

    private static long u32(byte[] b, int i) {
        return u16(b, i) | ((long) u16(b, i + 2) << 16);
    }

    private static byte[] le16(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8)};
    }

    private static byte[] le32(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void indicate(byte header, int raceId, byte[] payload) throws IOException {
        send(header, (byte) 0x5D, raceId, payload);
    }

    private void send(byte header, int raceId, byte[] payload) throws IOException {
        send(header, (byte) 0x5B, raceId, payload);
    }

    private synchronized void send(byte header, byte type, int raceId, byte[] payload) throws IOException {
        byte[] raw = new byte[6 + payload.length];
        raw[0] = header;
        raw[1] = type;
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
            // a pipe's blocked read sees a write that is not flushed only a second later: poll first
            for (int waited = 0; mFromProgram.available() == 0 && waited < 1000; waited++) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    return false;
                }
            }
            int n = mFromProgram.read(buffer, read, buffer.length - read);
            if (n < 0) {
                return false;
            }
            read += n;
        }
        return true;
    }
}
