/*
 * Builds one RACE command from a named XML slice format, sends it through the host's transmit
 * scheduler, and parses the matching response back into named fields. The constructor loads the
 * request and response formats and the expected response id and type. Callers fill request values
 * with the setRequest* methods and optionally register a completion, then call start(), which
 * builds the packet, queues it and asks the scheduler to send. The scheduler pulls the bytes
 * through getData(). Incoming packets go to handleResp(), which filters them by id and type, reads
 * the status and parses the payload; getResponse* then reads the parsed fields. For a non-AGENT
 * role the command is wrapped in a RELAY_RACE packet, and the reply is unwrapped before matching.
 */
package com.lorvevel.libha.stage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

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
import com.lorvevel.libha.LorvevelHaListenerMgr;
import com.lorvevel.libha.LorvevelHaMgr;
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

public class HaStage implements ILorvevelHaStage, TxScheduler.ITxScheduledData {

    /**
     * Every constructor overwrites this. It is also the single key under which genRacePackets
     * records the packet in mCmdPacketMap, and getSimpleName() returns it.
     */
    protected String TAG = "AirohaHaStage158x";
    public LorvevelLogger gLogger = LorvevelLogger.getInstance();

    private boolean mIsStopped = false;
    protected boolean mIsErrorOccurred = false;
    protected boolean mFlagStopWhenFail = false;
    protected int mMaxRetry = 0;
    protected int mRetryCount = 0;
    /**
     * Casting 0xffff to byte keeps only the low eight bits, so this initial value and the failure
     * path both store -1; only 0 counts as success.
     */
    protected byte mStatusCode = (byte) 0xffff;
    protected int mRaceId = 0;
    protected byte mRaceRespType = RaceType.RESPONSE;

    /**
     * Static, so it is shared by every stage. It is the number of scheduler requests
     * prePoolCmdQueue issues when two or more packets are queued.
     */
    private static int PRE_POLL_SIZE = 4;
    /**
     * Static, and 0 unless set. When positive, pollCmdQueue sleeps this many milliseconds before
     * asking the scheduler to send.
     */
    private static int DELAY_POLL_TIME;
    /**
     * Captured in start() right after packet generation and reported by getTotalTaskCount().
     */
    private int mInitQueueSize = 0;
    private int mCompletedTaskCount = 0;
    protected String mStrErrorReason = "Unknown";
    protected TxSchedulePriority mTxSchedulePriority = TxSchedulePriority.High;
    /**
     * Set to true by getData() when the polled packet expects a response.
     */
    private boolean mIsWaitingResp = false;
    @Override
    public final boolean isCustomizedStage() {
        return mIsCustomizedStage;
    }

    protected boolean mIsCustomizedStage = false;

    public LorvevelHaListenerMgr gLorvevelHaListenerMgr;
    protected LorvevelHaMgr mHaMgr;
    /**
     * Packets still waiting to be sent. getData() removes one per call, so after sending, the
     * packet is tracked only through mCmdPacketMap.
     */
    protected Queue<RacePacket> mCmdPacketQueue;
    /**
     * Every generated packet by key, used for success and retry bookkeeping. The LinkedHashMap
     * keeps insertion order for isCompleted and isRetryUpToLimit.
     */
    protected Map<String, RacePacket> mCmdPacketMap;

    private Context mCtx;

    private SlicePackFormat mCommandFormat;
    private SlicePackFormat mCommandResponse;

    /**
     * Parsed response fields as "0x"-prefixed hex strings. It stays null until a response parses
     * successfully, so the getResponse* methods must only be called after success, or
     * mResponse.get throws a NullPointerException.
     */
    private Map<String, String> mResponse;

    private AgentPartnerEnum mRole = AgentPartnerEnum.AGENT;
    /**
     * Volatile so that a value written by handleResp is visible to threads that call
     * isRespStatusSuccess.
     */
    protected volatile boolean mIsRespSuccess;
    /**
     * Request values keyed by slice name, stored as hex strings. They are read only for request
     * slices whose XML value is empty.
     */
    Map<String, String> mParameter = new HashMap<>();
    /**
     * Expected response values keyed by slice name. They override the response format's fixed
     * values during matching.
     */
    Map<String, String> mResponseFilter = new HashMap<>();

    private XmlCmdCompletion mCompletion;
    /**
     * When false, parsePayloadAndCheckCompeted forces the status to 0, so a format match alone
     * decides success.
     */
    private boolean mCheckStatusCode = true;

    /**
     * In relay mode the outer reply must have id mRaceId (0x0D01) and an indication type, and the
     * unwrapped inner reply must match mRelayRaceId and mRelayRaceRespType.
     */
    protected boolean mIsRelay = false;
    protected int mRelayRaceId = 0x0D01;
    protected byte mRelayRaceRespType = RaceType.INDICATION;

    /**
     * Invoked by parsePayloadAndCheckCompeted only on a successful parse, always with status 0.
     */
    public interface XmlCmdCompletion {
        void complete(byte status, HaStage stage);
    }

    /**
     * Creates an empty, thread-safe send queue and an insertion-ordered packet map. This
     * constructor leaves both XML formats null.
     */
    public HaStage(LorvevelHaMgr mgr) {
        this.gLorvevelHaListenerMgr = mgr.gLorvevelHaListenerMgr;
        this.mHaMgr = mgr;
        mCmdPacketQueue = new ConcurrentLinkedQueue<>();
        mCmdPacketMap = new LinkedHashMap<>();
        mRaceRespType = RaceType.RESPONSE;
        TAG = getClass().getSimpleName();
    }

    public HaStage(LorvevelHaMgr mgr, Context ctx, String command) {
        this(mgr, ctx, command, AgentPartnerEnum.AGENT);
    }

    public HaStage(LorvevelHaMgr mgr, Context ctx, String command, AgentPartnerEnum role) {
        this(mgr, ctx, command, role, true);
    }

    /**
     * Loads the request and response formats for the command name. The XML strings are hex with a
     * "0x" prefix: for example, race_id "0x0A00" has its prefix stripped and is parsed in base 16
     * to 2560.
     */
    public HaStage(LorvevelHaMgr mgr, Context ctx, String command, AgentPartnerEnum role, boolean checkStatusCode) {
        this(mgr);
        TAG = "Stage_CommonXml_" + command;
        mCtx = ctx;
        mCommandFormat = CommandFactory.getDefaultCommandFactory(mCtx).getCommand(command);
        mCommandResponse = CommandFactory.getDefaultCommandFactory(mCtx).getResponse(command);

        mRole = role;
        if (role == AgentPartnerEnum.AGENT) {
            // race id, type
            mRaceId = Integer.parseInt(getRequestFormatStringValue("race_id").replace("0x", ""), 16);
            // Byte.parseByte with radix 16 accepts at most 7F, so the response race_type in the
            // XML must fit a signed byte.
            mRaceRespType = Byte.parseByte(getResponseFormatStringValue("race_type").replace("0x", ""), 16);
        } else {
            // race id, type for relay
            mRaceId = 0x0D01;
            mRaceRespType = RaceType.INDICATION;
            mRelayRaceId = Integer.parseInt(getRequestFormatStringValue("race_id").replace("0x", ""), 16);
            mRelayRaceRespType = Byte.parseByte(getResponseFormatStringValue("race_type").replace("0x", ""), 16);
            mIsRelay = true;
        }

        mCheckStatusCode = checkStatusCode;
    }

    /**
     * Each call appends one more queue entry but replaces the single map entry under TAG. The map
     * therefore always tracks the latest packet.
     */
    protected void genRacePackets() {
        // for race cmd parsing
        RacePacket racePacket = produceRacePackets();
        mCmdPacketQueue.offer(racePacket);
        mCmdPacketMap.put(TAG, racePacket);
    }

    /**
     * Builds the packet from mParameter, so every setRequest* call must happen before start() or
     * doRetry().
     */
    private RacePacket produceRacePackets() {
        RacePacket racePacket = genRacePacketWithFormat(mParameter);

        // relay enabled
        if (mRole != AgentPartnerEnum.AGENT) {
            // always take the cmd package generation from AGENT setting
            HaStage ha = new HaStage(mHaMgr, mCtx, "RELAY_RACE", AgentPartnerEnum.AGENT);
            // check if Cloud is connected or not
            // Cloud is connected
            if (mHaMgr.getAwsPeerDst() != null) {
                // Converter.bytesToU16 packs the destination's Id and Type bytes into the 16-bit
                // relay_id slice value.
                int dest = Converter.bytesToU16(mHaMgr.getAwsPeerDst().Id, mHaMgr.getAwsPeerDst().Type);
                ha.setRequestUInt16("relay_id", (short) dest);
            }
            // Dst to lorvevel host (Type 6, ID -1)
            else {
                // With no peer destination set, the relay target is the Dst with Type 6 and Id -1,
                // as in createWrappedRelayPacket.
                Dst dst = new Dst();
                dst.Type = 6;
                dst.Id = -1;
                int dest = Converter.bytesToU16(dst.Id, dst.Type);
                ha.setRequestUInt16("relay_id", (short) dest);
            }
            // The complete raw inner packet becomes the race_cmd_payload array slice of the relay
            // command.
            ha.setRequestArray("race_cmd_payload", racePacket.getRaw());

            // wrap a relay wrapper around original cmd
            racePacket = ha.produceRacePackets();
        }

        return racePacket;
    }

    /**
     * Succeeds only when the status is 0 and the payload matches the response format. On success
     * it stores the parsed fields, marks the packet Success and fires the completion. Otherwise it
     * marks the packet Error, which isCompleted reports as incomplete.
     */
    protected void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte statusCode, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));

        RacePacket cmd = mCmdPacketMap.get(TAG);
        Map<String, String> response = genResponseWithFormat(payload);
        if (!mCheckStatusCode) {
            statusCode = (byte) 0x0;
        }
        if ((statusCode == (byte) 0x0) && (response != null)) {
            mResponse = response;
            cmd.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0x0;

            if (mCompletion != null) {
                mCompletion.complete((byte) 0x0, this);
            }
        } else {
            cmd.setPacketStatusEnum(PacketStatusEnum.Error);
            mStatusCode = (byte) 0xffff;
        }
    }

    public void onSendCompletion(XmlCmdCompletion completion) {
        mCompletion = completion;
    }

    /**
     * The key must equal a request slice name whose XML value is empty; genRacePacketWithFormat
     * parses the stored string back as hex.
     */
    public void setRequestUInt8(String key, byte data) {
        String command = Converter.byte2HexStr(data);
        mParameter.put(key, command);
    }

    public void setRequestUInt16(String key, short data) {
        String command = Converter.shortToHexStr(data);
        mParameter.put(key, command);
    }

    /**
     * The four bytes from BitConverter.GetBytes are written in reverse order before being
     * formatted into the stored string.
     */
    public void setRequestUInt32(String key, int data) {
        byte[] temp = BitConverter.GetBytes(data);
        byte[] command = new byte[]{temp[3], temp[2], temp[1], temp[0]};
        mParameter.put(key, BitConverter.ToString(command));
    }

    public void setRequestArray(String key, byte[] data) {
        String command = Converter.byteArrayToHexString(data);
        mParameter.put(key, command);
    }

    /**
     * Looks first in the parsed response, then falls back to the fixed value in the response
     * format, and throws if neither has the key. A short is returned so that "0xFF" yields 255
     * instead of a negative byte.
     */
    public short getResponseUInt8(String key) throws Exception {
        String temp = mResponse.get(key);
        if (temp != null) {
            return Short.parseShort(temp.replace("0x", ""), 16);

        } else {
            temp = getResponseFormatStringValue(key);
            if (temp == null) {
                throw new Exception("response value not found : " + key);
            }
            return Short.parseShort(temp.replace("0x", ""), 16);
        }
    }

    /**
     * Same lookup order as getResponseUInt8; an int holds the full unsigned 16-bit range, e.g.
     * "0xFFFF" gives 65535.
     */
    public int getResponseUInt16(String key) throws Exception {
        String temp = mResponse.get(key);
        if (temp != null) {
            return Integer.parseInt(temp.replace("0x", ""), 16);

        } else {
            temp = getResponseFormatStringValue(key);
            if (temp == null) {
                throw new Exception("response value not found : " + key);
            }
            return Integer.parseInt(temp.replace("0x", ""), 16);
        }

    }

    /**
     * Returns a long so the full unsigned 32-bit range fits, e.g. "0xFFFFFFFF" gives 4294967295.
     */
    public long getResponseUInt32(String key) throws Exception {
        String temp = mResponse.get(key);
        if (temp != null) {
            return Long.parseLong(temp.replace("0x", ""), 16);

        } else {
            temp = getResponseFormatStringValue(key);
            if (temp == null) {
                throw new Exception("response value not found : " + key);
            }
            return Long.parseLong(temp.replace("0x", ""), 16);
        }

    }

    /**
     * Same lookup order; the hex text, minus its "0x", is converted to bytes.
     */
    public byte[] getResponseArray(String key) throws Exception {
        String temp = mResponse.get(key);
        if (temp != null) {
            return Converter.hexStrToBytes(temp.replace("0x", ""));

        } else {
            temp = getResponseFormatStringValue(key);
            if (temp == null) {
                throw new Exception("response value not found : " + key);
            }
            return Converter.hexStrToBytes(temp.replace("0x", ""));
        }
    }

    /**
     * Makes the slice a required match instead of a captured field: a response whose slice differs
     * makes genResponseWithFormat return null, so the parse fails.
     */
    public void setResponseUInt16(String key, short data) {
        byte[] temp = BitConverter.GetBytes(data);
        byte[] command = new byte[]{temp[1], temp[0]};
        mResponseFilter.put(key, BitConverter.ToString(command));
    }

    public void setResponseUInt32(String key, int data) {
        byte[] temp = BitConverter.GetBytes(data);
        byte[] command = new byte[]{temp[3], temp[2], temp[1], temp[0]};
        mResponseFilter.put(key, BitConverter.ToString(command));
    }

    /**
     * Returns null when the slice is absent. The constructor calls replace on the result, so the
     * request XML must define race_id.
     */
    private String getRequestFormatStringValue(String item) {
        return (mCommandFormat.getSlice(item) == null) ? null : mCommandFormat.getSlice(item).value;
    }

    /**
     * Walks the request slices in format_list order and appends each one's bytes. A slice with a
     * fixed XML value uses that value; an empty one takes optParam's entry of the same name, which
     * must exist or optParam.get(...).replace throws a NullPointerException.
     */
    private RacePacket genRacePacketWithFormat(Map<String, String> optParam) {
        int raceId = Integer.parseInt(mCommandFormat.getSlice("race_id").value.replace("0x", ""), 16);
        int temp;
        byte[] payload;
        byte raceType = Byte.parseByte(mCommandFormat.getSlice("race_type").value.replace("0x", ""), 16);

        ByteArrayOutputStream payloadBAO = new ByteArrayOutputStream();
        for (SliceProperty slice : mCommandFormat.format_list) {
            // These header slices are skipped because the id and type go to the RacePacket
            // constructor separately.
            if (slice.name.equalsIgnoreCase("packet_type") ||
                    slice.name.equalsIgnoreCase("race_type") ||
                    slice.name.equalsIgnoreCase("packet_len") ||
                    slice.name.equalsIgnoreCase("race_id")) {
                continue;
            }

            if (slice.value == null || slice.value.length() == 0) {
                switch (slice.type) {
                    case "uint8":
                        temp = Integer.parseInt(optParam.get(slice.name).replace("0x", ""), 16);
                        // Only the low byte is written: "0x1FF" parses to 511 and writes 0xFF.
                        payloadBAO.write(((byte) (temp & 0xFF)));
                        break;
                    case "uint16":
                        temp = Integer.parseInt(optParam.get(slice.name).replace("0x", ""), 16);
                        payload = Converter.shortToBytes((short) (temp & 0xFFFF));
                        payloadBAO.write(payload[0]);
                        payloadBAO.write(payload[1]);
                        break;
                    case "uint32":
                        // Parsing as a long first lets values above 0x7FFFFFFF through:
                        // "0xFFFFFFFF" would make Integer.parseInt throw, while here it becomes
                        // the int -1 with the same four bytes.
                        temp = (int) Long.parseLong(optParam.get(slice.name).replace("0x", ""), 16);
                        payload = Converter.intToBytes(temp);
                        payloadBAO.write(payload[0]);
                        payloadBAO.write(payload[1]);
                        payloadBAO.write(payload[2]);
                        payloadBAO.write(payload[3]);
                        break;
                    case "uint8_array":
                        // The whole array is appended, so its length comes from the supplied hex
                        // string alone.
                        payload = Converter.hexStringToByteArray(optParam.get(slice.name).replace("0x", ""));
                        for (byte singleByte : payload) {
                            payloadBAO.write(singleByte);
                        }
                        break;
                }
            } else {
                switch (slice.type) {
                    case "uint8":
                        // The same encodings as above, but fed from the fixed value in the XML.
                        temp = Integer.parseInt(slice.value.replace("0x", ""), 16);
                        payloadBAO.write(((byte) (temp & 0xFF)));
                        break;
                    case "uint16":
                        temp = Integer.parseInt(slice.value.replace("0x", ""), 16);
                        payload = Converter.shortToBytes((short) (temp & 0xFFFF));
                        payloadBAO.write(payload[0]);
                        payloadBAO.write(payload[1]);
                        break;
                    case "uint32":
                        temp = (int) Long.parseLong(slice.value.replace("0x", ""), 16);
                        payload = Converter.intToBytes(temp);
                        payloadBAO.write(payload[0]);
                        payloadBAO.write(payload[1]);
                        payloadBAO.write(payload[2]);
                        payloadBAO.write(payload[3]);
                        break;
                    case "uint8_array":
                        payload = Converter.hexStringToByteArray(slice.value.replace("0x", ""));
                        for (byte singleByte : payload) {
                            payloadBAO.write(singleByte);
                        }
                        break;
                }
            }
        }

        payload = payloadBAO.toByteArray();

        return new RacePacket(raceType, raceId, payload);
    }

    private String getResponseFormatStringValue(String item) {
        return (mCommandResponse.getSlice(item) == null) ? null : mCommandResponse.getSlice(item).value;
    }

    /**
     * Consumes the response payload slice by slice from payloadIndex. Slices with a fixed or
     * filtered value are compared; empty-valued ones are recorded as "0x" hex strings. It returns
     * null on the first mismatch or on any exception, such as reading past the end of a short
     * packet.
     */
    private Map<String, String> genResponseWithFormat(byte[] respPacket) {
        int payloadIndex = 0;
        boolean isMisMatch = false;
        Map<String, String> reponse = new HashMap<>();

        for (SliceProperty slice : mCommandResponse.format_list) {
            // packet_len is skipped by advancing two bytes, without checking them.
            if (slice.name.equalsIgnoreCase("packet_len")) {
                payloadIndex += 2;
                continue;
            }

            String sliceValue = slice.value;
            if (mResponseFilter.containsKey(slice.name)) {
                sliceValue = mResponseFilter.get(slice.name);
            }
            if (sliceValue == null) {
                sliceValue = "";
            }

            boolean sliceValueIsOK = !sliceValue.isEmpty();
            if (sliceValueIsOK) {
                if (sliceValue.toLowerCase().startsWith("0x")) {
                    sliceValue = sliceValue.substring(2);
                }
            }

            byte[] slicePayload;
            try {
                switch (slice.type) {
                    case "uint8":
                        if (sliceValueIsOK) {
                            // Masking with 0xFF compares the byte as unsigned, so 0xFF equals the
                            // parsed value 255 instead of -1.
                            isMisMatch = ((respPacket[payloadIndex] & 0xFF) != Integer.parseInt(sliceValue, 16));
                        } else {
                            reponse.put(slice.name, "0x" + Converter.byte2HexStr(respPacket[payloadIndex]));
                        }
                        payloadIndex += 1;
                        break;
                    case "uint16":
                        if (sliceValueIsOK) {
                            isMisMatch = (Converter.bytesToU16(respPacket[payloadIndex + 1], respPacket[payloadIndex]) != Integer.parseInt(sliceValue, 16));
                        } else {
                            // The byte at payloadIndex + 1 goes first, so a little-endian field
                            // such as 34 12 is stored as "0x1234".
                            slicePayload = new byte[]{respPacket[payloadIndex + 1], respPacket[payloadIndex]};
                            reponse.put(slice.name, "0x" + Converter.byte2HexStr(slicePayload));
                        }
                        payloadIndex += 2;
                        break;
                    case "uint32":
                        if (sliceValueIsOK) {
                            // Compared bytes are passed in packet order, while recorded ones are
                            // reversed, as with uint16.
                            isMisMatch = (Converter.bytesToInt32(new byte[]{respPacket[payloadIndex], respPacket[payloadIndex + 1], respPacket[payloadIndex + 2], respPacket[payloadIndex + 3]}) != (int) Long.parseLong(sliceValue, 16));
                        } else {
                            slicePayload = new byte[]{respPacket[payloadIndex + 3], respPacket[payloadIndex + 2], respPacket[payloadIndex + 1], respPacket[payloadIndex]};
                            reponse.put(slice.name, "0x" + Converter.byte2HexStr(slicePayload));
                        }
                        payloadIndex += 4;
                        break;
                    case "uint8_array":
                        // An array_length of "*" takes every remaining byte; otherwise the length
                        // is hex, e.g. "0x04" copies 4 bytes. Arrays are always recorded, never
                        // compared, even when the slice has a value.
                        int arrSize = slice.array_length.equalsIgnoreCase("*") ? respPacket.length - payloadIndex : Integer.parseInt(slice.array_length.replace("0x", ""), 16);
                        slicePayload = new byte[arrSize];
                        System.arraycopy(respPacket, payloadIndex, slicePayload, 0, arrSize);

                        String sliceContent = Converter.byte2HexStr(slicePayload);
                        reponse.put(slice.name, "0x" + sliceContent);
                        payloadIndex += arrSize;
                        break;
                }
            } catch (Exception e) {
                gLogger.d(TAG, "Warning = Response is mismatched. packet: " + Converter.byte2HexStr(respPacket));
                gLogger.d(TAG, "slice.name: " + slice.name + ", slice.type: " + slice.type + ", slice.value: " + slice.value + ", slice.array_length: " + slice.array_length);
                gLogger.e(e);
                return null;
            }

            // Checked after every slice, so the first mismatch ends parsing.
            if (isMisMatch) {
                gLogger.d(TAG, "isMisMatch = true");
                return null;
            }
        }

        return reponse;
    }

    @Override
    public final boolean isStopWhenFail() {
        return mFlagStopWhenFail;
    }

    public static int getPrePollSize() {
        return PRE_POLL_SIZE;
    }

    public static void setPrePollSize(int size) {
        PRE_POLL_SIZE = size;
    }

    public static int getDelayPollTime() {
        return DELAY_POLL_TIME;
    }

    public static void setDelayPollTime(int delayPollTime) {
        HaStage.DELAY_POLL_TIME = delayPollTime;
    }

    /**
     * Sets mRaceId to 0x0A00 and the response type, so handleResp accepts the reply. The payload
     * is the two key bytes followed by 1000 encoded by Converter.shortToBytes.
     */
    final protected RacePacket genReadNvKeyPacket(byte[] rawKey) {
        mRaceId = 0x0A00;
        mRaceRespType = RaceType.RESPONSE;
        RacePacket packet = new RacePacket(AppId.MMI, RaceType.CMD_NEED_RESP, mRaceId);
        byte[] size = Converter.shortToBytes((short) 1000);
        packet.setPayload(new byte[]{rawKey[0], rawKey[1], size[0], size[1]});
        return packet;
    }

    /**
     * Wraps the packet for a peer destination when the manager has one; otherwise it targets the
     * Type 6, Id -1 destination.
     */
    final protected RacePacket createWrappedRelayPacket(RacePacket raw) {
        // check if Cloud is connected or not
        // Cloud is connected or a custom Dst is set to relay package
        if (mHaMgr.getAwsPeerDst() != null) {
            return new RaceCmdRelayPass(mHaMgr.getAwsPeerDst(), raw);
        }
        // Dst to lorvevel host (Type 6, ID -1)
        else {
            Dst dst = new Dst();
            dst.Type = 6;
            dst.Id = -1;
            return new RaceCmdRelayPass(dst, raw);
        }
    }

    /**
     * Empty hook; neither overload does anything here.
     */
    protected void placeCmd(RacePacket cmd, String tag) {
    }

    protected void placeCmd(RacePacket cmd) {
    }

    /**
     * Implement ILorvevelHaStage
     */
    @Override
    final public void start() {
        // A stopped stage never generates or sends.
        if (mIsStopped) {
            gLogger.d(TAG, "mIsStopped = true");
            return;
        }
        genRacePackets();
        // Measured after generation, so a plain stage reports a total of 1.
        mInitQueueSize = mCmdPacketQueue.size();
        gLogger.d(TAG, "mInitQueueSize: " + mInitQueueSize);
        prePoolCmdQueue();
    }

    /**
     * Implement ILorvevelHaStage
     */
    @Override
    final public void pollCmdQueue() {
        gLogger.d(TAG, " pollCmdQueue mCmdPacketQueue.size() = " + mCmdPacketQueue.size());

        if (mCmdPacketQueue.size() == 0) {
            return;
        }
        if (DELAY_POLL_TIME > 0) {
            SystemClock.sleep(DELAY_POLL_TIME);
        }
        poolCmdToSend();
    }

    /**
     * Implement ILorvevelHaStage
     */
    @Override
    final public void prePoolCmdQueue() {
        // A single queued packet gets one scheduler request. Two or more get PRE_POLL_SIZE
        // requests, and each request leads to one getData() call that polls one packet; surplus
        // calls return null.
        if (mCmdPacketQueue.size() != 0) {
            if(mCmdPacketQueue.size() >= 2) {
                gLogger.d(TAG, " PrePollSize = " + getPrePollSize());
                for (int i = 0; i < getPrePollSize(); i++) {
                    poolCmdToSend();
                }
            }
            else{
                poolCmdToSend();
            }
        }
    }

    private void poolCmdToSend() {
        gLogger.d(TAG, "pollCmdQueue: sendToScheduler");
        // Hands this object to the host's scheduler, which obtains the bytes through getData(),
        // and the priority and locker key through the other ITxScheduledData methods.
        mHaMgr.getHost().sendToScheduler(this);
    }

    /**
     * Implement ILorvevelHaStage
     */
    @Override
    final public void handleResp(int raceId, byte[] packet, int raceType) {
        gLogger.d(TAG, "Rx packet: " + Converter.byte2HexStr(packet));

        // Packets meant for other commands are ignored without touching any state.
        if (raceId != mRaceId || raceType != mRaceRespType) {
            return;
        }
        mIsRespSuccess = false;

        if (mIsRelay) {
            // extract resp packet
            packet = RelayRespExtracter.extractRelayRespPacket(packet);
            raceType = RelayRespExtracter.extractRaceType(packet);
            raceId = RelayRespExtracter.extractRaceId(packet);

            if (raceType != mRelayRaceRespType || raceId != mRelayRaceId) {
                return;
            } else {
                mStatusCode = RelayRespExtracter.extractStatus(raceId, packet);
            }

        } else {
            // set status for this stage
            if (raceId == 0x900 || raceId == 0x0901) {
                mStatusCode = packet[8];
            } else {
                mStatusCode = packet[6];
            }
        }

        //stage implementation
        parsePayloadAndCheckCompeted(raceId, packet, mStatusCode, raceType);

       // Success is decided from the status byte alone here, while parsePayloadAndCheckCompeted
       // also requires a format match before marking the packet Success.
       if (mStatusCode == 0x0) {
            mIsRespSuccess = true;
            mCompletedTaskCount++;
        } else {
            mIsRespSuccess = false;
        }

        gLogger.d(TAG, "mStatusCode =" + mStatusCode);
        gLogger.d(TAG, "mIsRespSuccess =" + mIsRespSuccess);
    }

    /**
     * Implement ILorvevelHaStage
     *
     * @return true only if every packet of this Stage has succeeded
     */
    @Override
    final public boolean isCompleted() {
        // With no packets generated yet the loop is empty, and this returns true.
        for (RacePacket racePacket : mCmdPacketMap.values()) {
            if (racePacket.getPacketStatusEnum() != PacketStatusEnum.Success) {
                return false;
            }
        }
        return true;
    }

    /**
     * Implement ILorvevelHaStage
     *
     * @return false if Stage still generate cmd or leave unfinished cmd packet
     */
    @Override
    final public boolean isCmdQueueEmpty() {
        return mCmdPacketQueue.isEmpty();
    }

    /**
     * Implement ILorvevelHaStage
     */
    @Override
    final public boolean isRetryUpToLimit() {
        // Rebuilds the queue from the map, re-queueing NotSend packets with an incremented retry
        // counter. It returns true at the first packet whose limit is reached, leaving the queue
        // only partly rebuilt.
        mCmdPacketQueue.clear();

        for (RacePacket packet : mCmdPacketMap.values()) {
            if (packet.isRetryUpperLimit()) {
                gLogger.d(TAG, "retry reach upper limit: " + packet.toHexString());
                return true;
            } else if (packet.getPacketStatusEnum() == PacketStatusEnum.NotSend) {
                packet.increaseRetryCounter();
                mCmdPacketQueue.offer(packet);
            }
        }
        return false;
    }

    /**
     * Implement ILorvevelHaStage
     */
    @Override
    final public byte getRespType() {
        return mRaceRespType;
    }

    /**
     * Implement ILorvevelHaStage
     */
    @Override
    final public boolean isExpectedResp(int raceId, int raceType, byte[] racePayload) {
        try {
            // payload size check
            if (mIsRelay) {
                // Relay replies shorter than 9 bytes are rejected before unwrapping. Any exception
                // during extraction also yields false.
                if (racePayload.length < 8 + 1) {
                    return false;
                }

                byte[] temp = RelayRespExtracter.extractRelayRespPacket(racePayload);
                int type = RelayRespExtracter.extractRaceType(temp);
                int id = RelayRespExtracter.extractRaceId(temp);

                return (type == mRelayRaceRespType) && (id == mRelayRaceId);
            } else {
                return (raceType == mRaceRespType) && (raceId == mRaceId);
            }
        }
        catch (Exception e){
            gLogger.e(e);
            return false;
        }
    }

    /**
     * Implement ILorvevelHaStage
     */
    @Override
    final public boolean isRespStatusSuccess() {
        return mIsRespSuccess;
    }

    /**
     * Implement ILorvevelHaStage
     */
    @Override
    final public byte getStatus() {
        return mStatusCode;
    }

    /**
     * Implement ILorvevelHaStage
     */
    @Override
    final public void stop() {
        // Also makes later start() calls return early, through mIsStopped.
        if (mCmdPacketQueue != null) {
            mCmdPacketQueue.clear();
        }
        mIsStopped = true;
    }

    /**
     * Implement ILorvevelHaStage
     */
    @Override
    final public boolean isStopped() {
        return mIsStopped;
    }


    /**
     * Implement ILorvevelHaStage
     */
    @Override
    final public int getTotalTaskCount() {
        return mInitQueueSize;
    }

    /**
     * Implement ILorvevelHaStage
     */
    @Override
    final public int getCompletedTaskCount() {
        return mCompletedTaskCount;
    }

    /**
     * Implement ILorvevelHaStage
     */
    @Override
    final public boolean isErrorOccurred() {
        return mIsErrorOccurred;
    }

    /**
     * Implement ILorvevelHaStage
     */
    @Override
    final public String getErrorReason() {
        return mStrErrorReason;
    }

    /**
     * Implement ILorvevelHaStage
     */
    @Override
    final public String getSimpleName() {
        return this.TAG;
    }

    /**
     * Implement ILorvevelHaStage
     */
    @Override
    final public boolean doRetry() {

        // The counter is incremented before the comparison: with mMaxRetry 2, calls 1 and 2 retry
        // and call 3 returns false. With the default of 0, the first call returns false.
        mRetryCount++;

        if (mRetryCount <= mMaxRetry) {
            // A new packet is generated only if the queue has drained, so a packet still waiting
            // is not duplicated.
            if (isCmdQueueEmpty()) {
                genRacePackets();
            }

            gLogger.d(TAG, "start to retry");
            // The poll runs later on the main thread, where a positive DELAY_POLL_TIME sleep
            // blocks that thread; doRetry itself returns at once.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    pollCmdQueue();
                }
            });

            return true;

        } else {
            return false;
        }
    }

    /**
     * Implement ILorvevelHaStage
     */
    @Override
    final public boolean isWaitingResp() {
        return mIsWaitingResp;
    }

    /**
     * Implement ITxScheduledData
     */
    @Override
    public final byte[] getData() {
        gLogger.d(TAG, "getData()");

        // Each call sends at most one packet. A packet that needs a response also starts the
        // manager's response timer.
        RacePacket cmd = mCmdPacketQueue.poll();
        if (cmd != null) {
            if (cmd.isNeedResp()) {
                mIsWaitingResp = true;
                mHaMgr.startRspTimer();
            }
            return cmd.getRaw();
        } else {
            gLogger.d(TAG, "getData(): cmd is null");
            return null;
        }
    }

    /**
     * Implement ITxScheduledData
     */
    @Override
    public final TxSchedulePriority getPriority() {
        return mTxSchedulePriority;
    }

    /**
     * Implement ITxScheduledData
     */
    @Override
    public final String getLockerKey() {
        // Every stage returns the same key.
        return "LorvevelHA";
    }

}
