/*
 * Builds one RACE frame from an app id, race type, 16-bit race id and optional payload, and
 * carries what a sender tracks about it: status, retry count, query key, addresses and response
 * success. getRaw lays the bytes out; getRawFotaMode swaps in the FOTA app id while the shared
 * static flag is set. Status, retries and response success are only stored here, for whoever sends
 * the packet to set and read.
 */
package com.lorvevel.libbase.RaceCommand.packet;

import com.lorvevel.libbase.RaceCommand.constant.AppId;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libutils.Converter;

/**
 * One RACE packet. Raw form: header (0x05, plus the app id: 0x15 for FOTA), race type, length
 * (2 bytes, little-endian: id + payload), race id (2 bytes, little-endian), payload.
 * Answers carry their status in the first payload byte (raw index 6).
 */
public class RacePacket {

    public static final byte HEADER = 0x05;

    private static final int RETRY_UPPER_LIMIT = 3;

    /**
     * Shared by every packet and volatile, so a change is seen by all threads building raw frames.
     */
    private static volatile boolean sIsFotaStarted = false;

    private byte mAppId = AppId.MMI;
    private byte mRaceType;
    private int mRaceId;
    private byte[] mPayload;
    private byte[] mAddr;
    /** The partner's address of a command that works on both earbuds. */
    private byte[] mClientAddr;
    private String mQueryKey;
    private PacketStatusEnum mPacketStatusEnum = PacketStatusEnum.NotSend;
    private int mRetryCounter = 0;
    private boolean mIsRespStatusSuccess = false;

    public RacePacket(byte raceType, int raceId) {
        this(raceType, raceId, null);
    }

    public RacePacket(byte raceType, int raceId, byte[] payload) {
        mRaceType = raceType;
        // Masked to 16 bits, the two bytes getRaw writes, e.g. 0x10D01 becomes 0x0D01.
        mRaceId = raceId & 0xFFFF;
        mPayload = payload;
    }

    public RacePacket(byte appId, byte raceType, int raceId) {
        this(raceType, raceId, null);
        // Set after the chained constructor, which leaves the MMI default.
        mAppId = appId;
    }

    public static void setIsFotaStarted(boolean isFotaStarted) {
        sIsFotaStarted = isFotaStarted;
    }

    public static boolean isFotaStarted() {
        return sIsFotaStarted;
    }

    public final void setPayload(byte[] payload) {
        mPayload = payload;
    }

    public final byte[] getPayload() {
        // Never returns null: a packet without payload yields an empty array, so getRaw produces a
        // 6-byte frame with length 2.
        return mPayload == null ? new byte[0] : mPayload;
    }

    public final void setAddr(byte[] addr) {
        mAddr = addr;
    }

    public final byte[] getAddr() {
        return mAddr;
    }

    public final void setClientAddr(byte[] addr) {
        mClientAddr = addr;
    }

    public final byte[] getClientAddr() {
        return mClientAddr;
    }

    /** The key a stage files this packet under, to match its answer. */
    public final void setQueryKey(String queryKey) {
        mQueryKey = queryKey;
    }

    public final String getQueryKey() {
        return mQueryKey;
    }

    public final int getRaceId() {
        return mRaceId;
    }

    public final byte getRaceType() {
        return mRaceType;
    }

    /** Only commands of type 0x5A are answered. */
    public final boolean isNeedResp() {
        return mRaceType == RaceType.CMD_NEED_RESP;
    }

    public final byte[] getRaw() {
        return getRaw(mAppId);
    }

    /** While a FOTA runs, every packet goes out under the FOTA app id. */
    public final byte[] getRawFotaMode() {
        return getRaw(sIsFotaStarted ? AppId.FOTA : mAppId);
    }

    public final byte[] getRaw(byte appId) {
        byte[] payload = getPayload();
        byte[] raw = new byte[6 + payload.length];
        raw[0] = (byte) (HEADER | appId);
        raw[1] = mRaceType;
        // The length counts the two id bytes plus the payload, e.g. a 10-byte payload gives 12 and
        // a 16-byte frame.
        byte[] length = Converter.shortToBytes((short) (2 + payload.length));
        raw[2] = length[0];
        raw[3] = length[1];
        byte[] id = Converter.shortToBytes((short) mRaceId);
        raw[4] = id[0];
        raw[5] = id[1];
        // The payload is copied into the frame, so later changes to the array don't reach a frame
        // already built.
        System.arraycopy(payload, 0, raw, 6, payload.length);
        return raw;
    }

    public final String toHexString() {
        return Converter.byte2HexStr(getRaw());
    }

    public final PacketStatusEnum getPacketStatusEnum() {
        return mPacketStatusEnum;
    }

    public final void setPacketStatusEnum(PacketStatusEnum status) {
        mPacketStatusEnum = status;
    }

    public final boolean isRetryUpperLimit() {
        // True from the third increaseRetryCounter onward; the counter never resets.
        return mRetryCounter >= RETRY_UPPER_LIMIT;
    }

    public final void increaseRetryCounter() {
        mRetryCounter++;
    }

    public final void setIsRespStatusSuccess() {
        mIsRespStatusSuccess = true;
    }

    public final boolean isRespStatusSuccess() {
        return mIsRespStatusSuccess;
    }
}
