/*
 * Runs one ANC command exchange with a connected device, using request and response layouts that
 * CommandFactory loads by command name. The constructor derives the request's RACE id and the
 * expected response type from those layouts. start builds the packet from the layout and the
 * values given to the setRequest* methods, then queues it and registers this stage with the host's
 * TxScheduler. The scheduler pulls the raw bytes through getData, and replies come back through
 * isExpectedResp and handleResp. handleResp parses the reply against the response layout, so the
 * getResponse* getters can read it. In the partner role the request is wrapped in a RELAY_RACE
 * command, and the reply is unwrapped with RelayRespExtracter before matching.
 */
package com.lorvevel.libanc.stage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lorvevel.libanc.LorvevelAncListenerMgr;
import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libbase.RaceCommand.constant.AppId;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.RaceCommand.xml.CommandFactory;
import com.lorvevel.libbase.RaceCommand.xml.SlicePackFormat;
import com.lorvevel.libbase.RaceCommand.xml.SliceProperty;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.libbase.relay.RaceCmdRelayPass;
import com.lorvevel.libbase.relay.RelayRespExtracter;
import com.lorvevel.liblinker.constant.TxSchedulePriority;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.BitConverter;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A stage serves both as the ANC stage state machine and as the data source that the TxScheduler
 * polls, so both interfaces share one packet queue and one status.
 */
public class AncStage implements
        ILorvevelAncStage, TxScheduler.ITxScheduledData {
    /**
     * Called from parsePayloadAndCheckCompeted after a reply parses and passes its status check,
     * and always with status 0; a failed reply never invokes it.
     */
    public interface XmlCmdCompletion {
        void complete(byte status, AncStage stage);
    }

    /**
     * Every constructor replaces this value. It is the log tag, the key of the single entry in
     * mCmdPacketMap, and the value getSimpleName returns.
     */
    protected String TAG = "AirohaAncStage1568";
    public LorvevelLogger gLogger = LorvevelLogger.getInstance();

    public LorvevelAncListenerMgr gLorvevelAncListenerMgr;
    protected LorvevelAncMgr mAncMgr;

    /**
     * Holds packets not yet handed to the scheduler, and getData removes them one at a time.
     */
    protected Queue<RacePacket> mCmdPacketQueue;
    /**
     * Keeps every generated packet even after it has left the queue, so that completion and retry
     * can check its status. Because the key is TAG, generating again replaces the earlier packet.
     */
    protected Map<String, RacePacket> mCmdPacketMap;

    private boolean mIsStopped = false;
    protected boolean mIsErrorOccurred = false;
    protected boolean mFlagStopWhenFail = false;
    protected int mMaxRetry = 0;
    protected int mRetryCount = 0;
    /**
     * -1 means no reply yet or a failed reply, and 0 means the device reported success and the
     * reply parsed.
     */
    protected byte mStatusCode = -1;
    protected int mRaceId = 0;
    /**
     * The response type the outer reply must carry; in relay mode it is the relay envelope's type,
     * not the inner command's.
     */
    protected byte mRaceRespType = RaceType.RESPONSE;
    /**
     * Captured once in start and reported as getTotalTaskCount.
     */
    private int mInitQueueSize = 0;
    private int mCompletedTaskCount = 0;
    protected String mStrErrorReason = "Unknown";
    protected TxSchedulePriority mTxSchedulePriority = TxSchedulePriority.High;
    private boolean mIsWaitingResp = false;
    protected static boolean gIsAgentRight;

    /**
     * Set by handleResp and parsePayloadAndCheckCompeted, and read through isRespStatusSuccess.
     */
    protected volatile boolean mIsRespSuccess;
    protected boolean mIsCustomizedStage = false;

    @Override
    public final boolean isCustomizedStage() {
        return mIsCustomizedStage;
    }

    private XmlCmdCompletion mCompletion;
    private AgentPartnerEnum mRole = AgentPartnerEnum.AGENT;
    /**
     * Hex strings keyed by slice name, used for request slices whose layout value is empty.
     */
    Map<String, String> mParameter = new HashMap<>();
    /**
     * Expected values for response slices; any response slice with an entry here must equal it or
     * the whole reply is rejected.
     */
    Map<String, String> mResponseFilter = new HashMap<>();
    private Context mCtx;
    private SlicePackFormat mCommandFormat;
    private SlicePackFormat mCommandResponse;
    /**
     * Filled only after a reply parses, so the getResponse* getters must be called after that.
     */
    private Map<String, String> mResponse;

    /**
     * When false, the device status byte is ignored and success depends only on the reply matching
     * the response layout.
     */
    private boolean mCheckStatusCode = true;

    /**
     * Static, so every stage shares it. It sets how many scheduler registrations prePoolCmdQueue
     * makes when two or more packets are queued.
     */
    private static int PRE_POLL_SIZE = 4;
    /**
     * Milliseconds that pollCmdQueue sleeps before each send, shared by all stages; with 0 it does
     * not sleep.
     */
    private static int DELAY_POLL_TIME;

    // For Relay Race Cmd
    protected boolean mIsRelay = false;
    /**
     * In relay mode these hold the inner command's id and response type, which the unwrapped reply
     * must match.
     */
    protected int mRelayRaceId = 0x0D01;
    protected byte mRelayRaceRespType = RaceType.INDICATION;

    /**
     * Base setup used by the layout-driven constructors; it alone leaves the command layouts null,
     * so code that reads them needs a subclass to fill them.
     */
    public AncStage(LorvevelAncMgr ancMgr) {
        gLorvevelAncListenerMgr = ancMgr.gLorvevelAncListenerMgr;
        mAncMgr = ancMgr;
        mCmdPacketQueue = new ConcurrentLinkedQueue<>();
        mCmdPacketMap = new LinkedHashMap<>();
        mRaceRespType = RaceType.RESPONSE;
        TAG = this.getClass().getSimpleName();
    }

    public AncStage(LorvevelAncMgr ancMgr, Context ctx, String commandName) {
        this(ancMgr, ctx, commandName, AgentPartnerEnum.AGENT);
    }

    public AncStage(LorvevelAncMgr ancMgr, Context ctx, String commandName,
                    AgentPartnerEnum role) {
        this(ancMgr, ctx, commandName, role, true);
    }

    /**
     * Hex fields are parsed after "0x" is removed, so "0x1234" gives 4660. Byte.parseByte accepts
     * race_type values only up to 0x7F. In the agent role the layout's id and type are used
     * directly. In other roles the outer id and type are the fixed relay values, and the layout's
     * own id and type move to the mRelay* fields for checking the unwrapped reply.
     */
    public AncStage(
            LorvevelAncMgr ancMgr, Context ctx, String commandName,
            AgentPartnerEnum role, boolean cmdStatusCheck
    ) {
        this(ancMgr);
        TAG = "Stage_CommonXml_" + commandName;
        this.mCtx = ctx;
        this.mCommandFormat = CommandFactory.getDefaultCommandFactory(mCtx).getCommand(commandName);
        this.mCommandResponse = CommandFactory.getDefaultCommandFactory(mCtx).getResponse(commandName);

        this.mRole = role;
        if (role == AgentPartnerEnum.AGENT) {
            this.mRaceId = Integer.parseInt(getRequestFormatStringValue("race_id").replace("0x", ""), 16);
            this.mRaceRespType = Byte.parseByte(getResponseFormatStringValue("race_type").replace("0x", ""), 16);
        } else {
            this.mRaceId = 0x0D01;
            this.mRaceRespType = RaceType.INDICATION;

            mRelayRaceId = Integer.parseInt(getRequestFormatStringValue("race_id").replace("0x", ""), 16);
            mRelayRaceRespType = Byte.parseByte(getResponseFormatStringValue("race_type").replace("0x", ""), 16);

            mIsRelay = true;
        }

        mCheckStatusCode = cmdStatusCheck;
    }

    /**
     * Records the packet in the map as well as the queue, so status tracking survives getData
     * polling it.
     */
    protected void genRacePackets() {
        RacePacket cmd = produceRacePackets();
        mCmdPacketQueue.offer(cmd);
        mCmdPacketMap.put(TAG, cmd);
    }

    /**
     * In a non-agent role a temporary agent-role stage is made for "RELAY_RACE". That stage takes
     * the full raw inner packet as race_cmd_payload and its target as relay_id, then builds the
     * outer packet itself. Its agent role stops the wrapping after one level.
     */
    private RacePacket produceRacePackets() {
        RacePacket packet = genRacePacketWithFormat(this.mParameter);

        if (mRole != AgentPartnerEnum.AGENT) {
            AncStage st = new AncStage(mAncMgr, mCtx, "RELAY_RACE", AgentPartnerEnum.AGENT);
            int relayId;

            // relay_id packs the destination's Id and Type into 16 bits; when the manager has no
            // peer destination, a fixed default destination is used instead.
            if (mAncMgr.getAwsPeerDst() != null) {
                relayId = Converter.bytesToU16(mAncMgr.getAwsPeerDst().Id, mAncMgr.getAwsPeerDst().Type);
            } else {
                Dst defDst = new Dst();
                defDst.Type = (byte) 0x06;
                defDst.Id = (byte) 0xFF;
                relayId = Converter.bytesToU16(defDst.Id, defDst.Type);
            }

            st.setRequestUInt16("relay_id", (short) relayId);
            st.setRequestArray("race_cmd_payload", packet.getRaw());
            packet = st.produceRacePackets();
        }

        return packet;
    }

    /**
     * packet is the same map entry that handleResp's caller tracks. Marking it Error or Success
     * here is what isCompleted and isRetryUpToLimit later read.
     */
    protected void parsePayloadAndCheckCompeted(int raceId, byte[] payload,
                       byte status, int raceType) {
        gLogger.d(TAG, "resp packet: "
                + Converter.byte2HexStr(payload));

        RacePacket packet = mCmdPacketMap.get(TAG);

        Map<String, String> resp = genResponseWithFormat(payload);
        // With the status check off, a nonzero device status is overwritten, so only a layout
        // mismatch can fail the reply.
        if (!this.mCheckStatusCode) {
            status = 0x0;
        }
        // Both branches set mStatusCode, and handleResp counts the task as completed only when it
        // ends at 0.
        if (status != 0 || resp == null) {
            packet.setPacketStatusEnum(PacketStatusEnum.Error);
            this.mStatusCode = -1;
            return;
        }

        mResponse = resp;

        packet.setPacketStatusEnum(PacketStatusEnum.Success);
        mIsRespSuccess = true;
        mStatusCode = 0;
        if (mCompletion != null) {
            mCompletion.complete((byte) 0, this);
        }
    }

    public void onSendCompletion(XmlCmdCompletion cmpt) {
        this.mCompletion = cmpt;
    }

    public void setRequestUInt8(String name, byte value) {
        mParameter.put(name, Converter.byte2HexStr(value));
    }

    public void setRequestUInt16(String name, short value) {
        mParameter.put(name, Converter.shortToHexStr(value));
    }

    /**
     * GetBytes output is reversed before formatting, so the hex string carries the bytes in the
     * opposite order; genRacePacketWithFormat parses it back as one hex number.
     */
    public void setRequestUInt32(String name, int value) {
        byte[] data = BitConverter.GetBytes(value);
        byte[] reverse = { data[3], data[2], data[1], data[0] };
        mParameter.put(name, BitConverter.ToString(reverse));
    }

    public void setRequestArray(String name, byte[] value) {
        mParameter.put(name, Converter.byteArrayToHexString(value));
    }

    /**
     * Returns short so that bytes 0x80–0xFF stay positive, so "0xFF" gives 255. Slices that were
     * compared against a fixed or filter value are not stored in mResponse, so the layout's value
     * is returned instead. A slice missing from the layout throws.
     */
    public short getResponseUInt8(String name) throws Exception {
        String value = mResponse.get(name);
        if (value != null) {
            return Short.parseShort(value.replace("0x", ""), 16);
        } else {
            String def = getResponseFormatStringValue(name);
            if (def == null) {
                throw new Exception("response value not found : " + name);
            }
            return Short.parseShort(def.replace("0x", ""), 16);
        }
    }

    public int getResponseUInt16(String name) throws Exception {
        String value = mResponse.get(name);
        if (value != null) {

            return Integer.parseInt(value.replace("0x", ""), 16);
        } else {
            String def = getResponseFormatStringValue(name);
            if (def == null) {
                throw new Exception("response value not found : " + name);
            }
            return Integer.parseInt(def.replace("0x", ""), 16);
        }
    }

    /**
     * Returns long so that a full 32-bit unsigned value such as "0xFFFFFFFF" stays positive.
     */
    public long getResponseUInt32(String name) throws Exception {
        String value = mResponse.get(name);
        if (value != null) {
            return Long.parseLong(value.replace("0x", ""), 16);
        } else {
            String def = getResponseFormatStringValue(name);
            if (def == null) {
                throw new Exception("response value not found : " + name);
            }

            return Long.parseLong(def.replace("0x", ""), 16);
        }
    }

    public byte[] getResponseArray(String name) throws Exception {
        String value = mResponse.get(name);
        if (value != null) {
            return Converter.hexStrToBytes(value.replace("0x", ""));
        } else {
            String def = getResponseFormatStringValue(name);
            if (def == null) {
                throw new Exception("response value not found : " + name);
            }
            return Converter.hexStrToBytes(def.replace("0x", ""));
        }
    }

    /**
     * Adds a match condition checked in genResponseWithFormat; a reply whose slice differs is
     * treated as a failure.
     */
    public void setResponseUInt16(String name, short value) {
        byte[] data = BitConverter.GetBytes(value);
        byte[] reverse = { data[1], data[0] };
        mResponseFilter.put(name, BitConverter.ToString(reverse));
    }

    public void setResponseUInt32(String name, int value) {
        byte[] data = BitConverter.GetBytes(value);
        byte[] reverse = { data[3], data[2], data[1], data[0] };
        mResponseFilter.put(name, BitConverter.ToString(reverse));
    }


    // value of the named slice in the request format, or null if absent
    private String getRequestFormatStringValue(String name) {
        if(this.mCommandFormat.getSlice(name) == null) return null;
        return this.mCommandFormat.getSlice(name).value;
    }

    /**
     * race_id and race_type go to the RacePacket constructor, and the header slices are skipped so
     * they are not written twice into the payload. The other slices are written in layout order,
     * each from its layout value if one is set, otherwise from mParameter. Slice types outside the
     * four handled ones add nothing.
     */
    private RacePacket genRacePacketWithFormat(Map<String, String> parameter) {
        int race_id = Integer.parseInt(mCommandFormat.getSlice("race_id").value.replace("0x", ""), 16);
        byte race_type = Byte.parseByte(mCommandFormat.getSlice("race_type").value.replace("0x", ""), 16);

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        for (SliceProperty slice : mCommandFormat.format_list) {
            if (slice.name.equalsIgnoreCase("packet_type")
                    || slice.name.equalsIgnoreCase("race_type")
                    || slice.name.equalsIgnoreCase("packet_len")
                    || slice.name.equalsIgnoreCase("race_id")) continue;

            // An empty slice value means the caller must supply it with a setRequest* call; a
            // missing parameter makes parameter.get return null and packet building fail.
            boolean isDefaultValue = (slice.value == null || slice.value.length() == 0);

            switch (slice.type) {
                case "uint8":
                    // Only the low 8 bits are kept, so "0x1FF" writes 0xFF.
                    if (isDefaultValue)
                        os.write((byte) (Integer.parseInt(parameter.get(slice.name).replace("0x", ""), 16) & 0xff));
                    else
                        os.write((byte) (Integer.parseInt(slice.value.replace("0x", ""), 16) & 0xff));
                    break;
                case "uint16":
                    // Masked to 16 bits, so "0x12345" becomes 0x2345, and the two bytes are
                    // written in the order shortToBytes returns.
                    byte[] data = Converter.shortToBytes((short) ((isDefaultValue ? Integer.parseInt(parameter.get(slice.name).replace("0x", ""), 16)
                            : Integer.parseInt(slice.value.replace("0x", ""), 16)) & 0xffff));
                    os.write(data[0]);
                    os.write(data[1]);
                    break;
                case "uint32":
                    // Parsing as long lets "FFFFFFFF" parse, and the int cast then keeps the low
                    // 32 bits.
                    data = Converter.intToBytes((int) (isDefaultValue ? Long.parseLong(parameter.get(slice.name).replace("0x", ""), 16)
                            : Long.parseLong(slice.value.replace("0x", ""), 16)));
                    os.write(data[0]);
                    os.write(data[1]);
                    os.write(data[2]);
                    os.write(data[3]);
                    break;
                case "uint8_array":
                    // The field's length comes from the hex string itself, so "0A0B0C" writes 3
                    // bytes.
                    data = Converter.hexStringToByteArray((isDefaultValue ? parameter.get(slice.name) : slice.value).replace("0x", ""));
                    for (byte d : data) os.write(d);
                    break;
            }
        }

        byte[] payload = os.toByteArray();

        return new RacePacket(race_type, race_id, payload);
    }

    private String getResponseFormatStringValue(String name) {
        if(this.mCommandResponse.getSlice(name) == null) return null;
        return this.mCommandResponse.getSlice(name).value;
    }

    /**
     * Walks the whole raw reply with a running offset, so the layout must list every field in
     * order. packet_len is skipped by 2 bytes without a check. Slices with a layout or filter
     * value act as match checks, and the rest are stored as "0x" hex strings. Any read past the
     * end or bad hex is caught, and the method returns null, which the caller treats as an error.
     */
    private Map<String, String> genResponseWithFormat(byte[] packet) {
        Map<String, String> resp = new HashMap<>();
        int index = 0;
        for (SliceProperty slice : mCommandResponse.format_list) {
            if (slice.name.equalsIgnoreCase("packet_len")) {
                index += 2;
                continue;
            }

            boolean isMisMatch = false;
            String strValue = slice.value;

            if (mResponseFilter.containsKey(slice.name))
                strValue = mResponseFilter.get(slice.name);
            if (strValue == null) strValue = "";

            boolean hasMatchFilter = !strValue.isEmpty();
            if (hasMatchFilter) {
                if (strValue.toLowerCase().startsWith("0x"))
                    strValue = strValue.substring(2);
            }

            try {
                switch (slice.type) {
                    case "uint8":
                        if (hasMatchFilter) {
                            isMisMatch = ((packet[index] & 0xFF) != Integer.parseInt(strValue, 16));
                        } else {
                            resp.put(slice.name, "0x" + Converter.byte2HexStr(packet[index]));
                        }
                        index += 1;
                        break;
                    case "uint16":
                        if (hasMatchFilter) {
                            isMisMatch = (Converter.bytesToU16(packet[index+1], packet[index]) != Integer.parseInt(strValue, 16));
                        } else {
                            // The two bytes are swapped before formatting, so the bytes 34 12 at
                            // index are stored as "0x1234".
                            resp.put(slice.name, "0x" + Converter.byte2HexStr(new byte[]{packet[index + 1], packet[index]}));
                        }
                        index += 2;
                        break;
                    case "uint32":
                        if (hasMatchFilter) {
                            isMisMatch = (Converter.bytesToInt32(new byte[]{packet[index],
                                    packet[index + 1], packet[index + 2], packet[index + 3]})
                                    != (int) Long.parseLong(strValue, 16));
                        } else {
                            resp.put(slice.name, "0x" + Converter.byte2HexStr(
                                    new byte[]{packet[index+3], packet[index+2], packet[index+1], packet[index]}
                            ));
                        }
                        index += 4;
                        break;
                    case "uint8_array":
                        int len = 0;
                        // "*" takes the rest of the reply, so a 10-byte reply at index 7 gives 3
                        // bytes. Any other length is hex, so "10" means 16 bytes.
                        if (slice.array_length.equalsIgnoreCase("*")) {
                            len = packet.length - index;
                        } else {
                            len = Integer.parseInt(slice.array_length.replace("0x", ""), 16);
                        }

                        byte[] data = new byte[len];
                        System.arraycopy(packet, index, data, 0, data.length);
                        resp.put(slice.name, "0x" + Converter.byte2HexStr(data));
                        index += len;
                        break;
                }
            } catch (Exception e) {
                gLogger.d(TAG, "Warning = Response is mismatched. packet: " + Converter.byte2HexStr(packet));
                gLogger.d(TAG, "slice.name: " + slice.name
                        + ", slice.type: " + slice.type
                        + ", slice.value: " + slice.value
                        + ", slice.array_length: " + slice.array_length);
                gLogger.e(e);

                return null;
            }

            if (isMisMatch) {
                gLogger.d(TAG, "isMisMatch = true");
                return null;
            }
        }

        return resp;
    }

    protected void placeCmd(RacePacket cmd) {
    }

    protected void placeCmd(RacePacket cmd, String action) {
    }

    @Override
    public final boolean isStopWhenFail() {
        return mFlagStopWhenFail;
    }

    public static int getPrePollSize() {
        return PRE_POLL_SIZE;
    }

    /**
     * Static, so the change applies to every stage, including ones already running.
     */
    public static void setPrePollSize(int prePollSize) {
        PRE_POLL_SIZE = prePollSize;
    }

    public static int getDelayPollTime() {
        return DELAY_POLL_TIME;
    }

    public static void setDelayPollTime(int mDelayPollTime) {
        DELAY_POLL_TIME = mDelayPollTime;
    }

    /**
     *
     * @param key  2 bytes, e.g. {byte[0] & 0xFF, byte[1] & 0xFF}
     * @return packet
     */
    protected final RacePacket genReadNvKeyPacket(byte[] key) {
        mRaceId = 0xA00;
        mRaceRespType = RaceType.RESPONSE;
        RacePacket packet = new RacePacket(AppId.MMI, RaceType.CMD_NEED_RESP, mRaceId);
        byte[] tmoutMs_2B = Converter.shortToBytes((short)1000); /* 1 sec.*/
        byte[] payload = { key[0],
                           key[1],
                           tmoutMs_2B[0],
                           tmoutMs_2B[1]               };
        packet.setPayload(payload);
        return packet;
    }

    @Override
    public final void start() {
        if (mIsStopped) {
            gLogger.d(TAG, "mIsStopped = true");
            return;
        }

        genRacePackets();
        mInitQueueSize = mCmdPacketQueue.size();
        gLogger.d(TAG, "mInitQueueSize: " + mInitQueueSize);

        prePoolCmdQueue();
    }

    @Override
    public final void pollCmdQueue() {
        gLogger.d(TAG, " pollCmdQueue mCmdPacketQueue.size() = " + mCmdPacketQueue.size());
        if (mCmdPacketQueue.size() == 0) {
            return;
        }
        if (DELAY_POLL_TIME > 0) {
            SystemClock.sleep(DELAY_POLL_TIME);
        }
        poolCmdToSend();
    }

    @Override
    public final void prePoolCmdQueue() {
        if (mCmdPacketQueue.size() == 0) {
            return;
        }
        if (mCmdPacketQueue.size() < 2) {
            poolCmdToSend();
        } else {
            gLogger.d(TAG, " PrePollSize = " + getPrePollSize());
            for (int i = 0; i < getPrePollSize(); i++) {
                poolCmdToSend();
            }
        }
    }

    /**
     * Only registers this stage, and the scheduler obtains the bytes through getData.
     */
    private void poolCmdToSend() {
        gLogger.d(TAG, "pollCmdQueue: sendToScheduler");
        mAncMgr.getHost().sendToScheduler(this);
    }

    @Override
    public final void handleResp(int raceId, byte[] packet, int raceType) {
        gLogger.d(TAG,"Rx packet: " + Converter.byte2HexStr(packet));
        if (raceId == mRaceId && raceType == mRaceRespType) {
            mIsRespSuccess = false;
            if (mIsRelay) {
                packet = RelayRespExtracter.extractRelayRespPacket(packet);
                raceType = RelayRespExtracter.extractRaceType(packet);
                raceId = RelayRespExtracter.extractRaceId(packet);
                if (raceType != mRelayRaceRespType || raceId != mRelayRaceId)
                    return;

                mStatusCode = RelayRespExtracter.extractStatus(raceId, packet);
            }
            else if( raceId == 0x0900
                                || raceId == 0x0901){
                mStatusCode = packet[8];
            }
            else {
                mStatusCode = packet[6];
            }

            parsePayloadAndCheckCompeted(raceId, packet, mStatusCode, raceType);

            if (mStatusCode == 0) {
                mIsRespSuccess = true;
                mCompletedTaskCount++;
            }
            else {
                mIsRespSuccess = false;
            }

            gLogger.d(TAG, "mStatusCode =" + mStatusCode);
            gLogger.d(TAG, "mIsRespSuccess =" + mIsRespSuccess);
        }
    }

    @Override
    public final boolean isCompleted() {
        for (RacePacket packet : mCmdPacketMap.values()) {
            if (packet.getPacketStatusEnum() != PacketStatusEnum.Success)
                return false;
        }
        return true;
    }

    @Override
    public final boolean isCmdQueueEmpty() {
        return mCmdPacketQueue.isEmpty();
    }

    @Override
    public final boolean isRetryUpToLimit() {
        mCmdPacketQueue.clear();
        for (RacePacket packet : mCmdPacketMap.values()) {
            if(packet.isRetryUpperLimit()) {
                gLogger.d(TAG, "retry reach upper limit: " + packet.toHexString());
                return true;
            }
            if(packet.getPacketStatusEnum() == PacketStatusEnum.NotSend){
                packet.increaseRetryCounter();
                mCmdPacketQueue.offer(packet);
            }
        }
        return false;
    }

    @Override
    public final byte getRespType() {
        return mRaceRespType;
    }

    @Override
    public boolean isExpectedResp(int raceId, int raceType, byte[] packet) {
        try {
            if (mIsRelay) {
                if (packet.length < 9) return false;

                byte[] relayRespData = RelayRespExtracter.extractRelayRespPacket(packet);
                int relayRespRaceType = RelayRespExtracter.extractRaceType(relayRespData);
                int relayRespRaceId = RelayRespExtracter.extractRaceId(relayRespData);

                return (relayRespRaceType == mRelayRaceRespType && relayRespRaceId == mRelayRaceId);
            } else {
                return raceType == mRaceRespType && raceId == mRaceId;
            }
        } catch (Exception e) {
            gLogger.e(e);
            return false;
        }
    }

    @Override
    public final boolean isRespStatusSuccess() {
        return mIsRespSuccess;
    }

    @Override
    public final byte getStatus() {
        return mStatusCode;
    }

    @Override
    public final void stop() {
        if (mCmdPacketQueue != null) {
            mCmdPacketQueue.clear();
        }
        mIsStopped = true;
    }

    @Override
    public final boolean isStopped() {
        return mIsStopped;
    }

    @Override
    public final int getTotalTaskCount() {
        return mInitQueueSize;
    }

    @Override
    public final int getCompletedTaskCount() {
        return mCompletedTaskCount;
    }

    @Override
    public final boolean isErrorOccurred() {
        return mIsErrorOccurred;
    }

    @Override
    public final String getErrorReason() {
        return mStrErrorReason;
    }

    @Override
    public final String getSimpleName() {
        return TAG;
    }

    @Override
    public final boolean doRetry() {
        mRetryCount++;
        if (mRetryCount <= mMaxRetry) {
            if (isCmdQueueEmpty()) {
                genRacePackets();
            }
            gLogger.d(TAG, "start to retry");
            new Handler(Looper.getMainLooper())
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            pollCmdQueue();
                        }
                    });
        } else {
            return false;
        }
        return true;
    }

    @Override
    public final boolean isWaitingResp() {
        return mIsWaitingResp;
    }

    /**
     * Uses the same fixed default destination as produceRacePackets when the manager has no peer
     * destination.
     */
    protected final RacePacket createWrappedRelayPacket(RacePacket rawRace) {
        if(this.mAncMgr.getAwsPeerDst() != null) {
            return new RaceCmdRelayPass(this.mAncMgr.getAwsPeerDst(), rawRace);
        }

        Dst defDst = new Dst();
        defDst.Type = (byte) 0x06;
        defDst.Id = (byte) 0xFF;
        return new RaceCmdRelayPass(defDst, rawRace);
    }

    @Override
    public final TxSchedulePriority getPriority() {
        return mTxSchedulePriority;
    }

    @Override
    public final String getLockerKey() {
        return "LorvevelANC";
    }

    @Override
    public final byte[] getData() {
        gLogger.d(TAG, "getData()");
        RacePacket packet = mCmdPacketQueue.poll();
        if (packet != null) {
            if (packet.isNeedResp()) {
                mIsWaitingResp = true;
                mAncMgr.startRspTimer();
            }
            return packet.getRaw();
        } else {
            gLogger.d(TAG, "getData(): cmd is null");
            return null;
        }
    }
}
