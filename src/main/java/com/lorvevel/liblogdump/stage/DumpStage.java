/*
 * Builds one command packet from an XML command format plus values set by the caller, hands it to
 * the host's transmit scheduler, and parses the matching response back into named hex fields. The
 * request side flows through setRequest*, then start, genRacePackets and produceRacePackets, and
 * the scheduler pulls the bytes through getData. Responses enter at handleResp, which reads or
 * unwraps the status byte and passes the payload to parsePayloadAndCheckCompeted; that method
 * parses it with genResponseWithFormat, marks the packet and fires the XmlCmdCompletion callback.
 * In partner role the command is wrapped in a RELAY_RACE command, and the reply is unwrapped
 * before it is checked. Retries go through isRetryUpToLimit and doRetry, which put packets from
 * mCmdPacketMap back on the queue.
 */
package com.lorvevel.liblogdump.stage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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
import com.lorvevel.liblogdump.LorvevelDumpListenerMgr;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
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
 * Acts both as a dump stage run by the manager and as the data source the host's TX scheduler
 * pulls packets from.
 */
public class DumpStage implements ILorvevelDumpStage, TxScheduler.ITxScheduledData {

    /**
     * Replaced in every constructor. It is also the key for mCmdPacketMap and the value of
     * getSimpleName, so it names both the log and the packet slot.
     */
    protected String TAG = "DumpStage";
    /**
     * gLogger: for writing the log
     */
    protected LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * gLorvevelDumpListenerMgr: apply an instance of LorvevelDumpListenerMgr
     */
    protected LorvevelDumpListenerMgr gLorvevelDumpListenerMgr;

    /**
     * mCmdPacketQueue, mCmdPacketMap: command Packet
     */
    protected Queue<RacePacket> mCmdPacketQueue;
    /**
     * mCmdPacketMap is keyed by TAG, so it holds one packet per stage. The queue is drained by
     * getData, while the map keeps the packet afterwards for status tracking and retries.
     */
    protected Map<String, RacePacket> mCmdPacketMap;

    /**
     * mWaitingRespCount: record the number of Waiting Responses
     * mIsRespSuccess: record the states of the Responses
     */
    protected int mWaitingRespCount = 0;
    /**
     * Reset to false at the start of each matching response, and set to true only when the parsed
     * status ends up as zero.
     */
    protected volatile boolean mIsRespSuccess;

    /**
     * mDumpMgr: apply an instance of LorvevelDumpMgr
     */
    protected LorvevelDumpMgr mDumpMgr;

    protected boolean mIsLongPacketMode = false;
    /**
     * mStatusCode: record the response status code
     */
    protected byte mStatusCode = (byte) 0xff;
    /**
     * mRaceId: record the response Race ID
     */
    protected int mRaceId = 0;
    /**
     * This is the response type isExpectedResp requires for non-indication packets. The agent
     * constructor overwrites it from the response XML's race_type.
     */
    protected byte mRaceRespType = RaceType.RESPONSE;
    /**
     * mIsStopped: identify stops or not
     */
    private boolean mIsStopped = false;
    /**
     * Set in start to the queue size just after generation, which is one packet per start, and
     * reported as the total task count.
     */
    private int mInitQueueSize = 0;
    /**
     * Incremented once for each matching response whose final status is zero.
     */
    private int mCompletedTaskCount = 0;
    /**
     * mIsErrorOccurred: identify errors
     * mStrErrorReason: record the reason of the errors
     */
    protected boolean mIsErrorOccurred = false;
    protected String mStrErrorReason;

    /**
     * mFlagStopWhenFail: identify stops or not when failed
     */
    protected boolean mFlagStopWhenFail = false;

    /**
     * doRetry pre-increments mRetryCount against mMaxRetry. With the default mMaxRetry of 0, the
     * first doRetry call already returns false.
     */
    protected int mRetryCount = 0;
    protected int mMaxRetry = 0;

    /**
     * Static, so the value is shared by every stage. It is the number of scheduler hand-offs
     * prePoolCmdQueue makes when two or more packets are queued.
     */
    private static int PRE_POLL_SIZE = 4;
    /**
     * Static, and 0 by default. It gives the milliseconds pollCmdQueue sleeps before each
     * hand-off, and no sleep happens unless it is positive.
     */
    private static int DELAY_POLL_TIME;

    protected TxSchedulePriority mTxSchedulePriority;
    private Context mCtx;
    /**
     * The request and response formats are looked up by command name, and only the XML
     * constructors set them.
     */
    private SlicePackFormat mCommandFormat;
    private SlicePackFormat mCommandResponse;
    private AgentPartnerEnum mRole;
    /**
     * Maps a slice name to a hex string. It supplies values for request slices whose XML value is
     * empty.
     */
    Map<String, String> mParameter;
    /**
     * Holds the parsed response fields and is replaced only by a successful parse. Until then it
     * is null, so the getResponse* getters need a prior successful response.
     */
    private Map<String, String> mResponse;
    /**
     * Expected response values that take priority over the XML values when the response is
     * verified.
     */
    Map<String, String> mResponseFilter;
    private XmlCmdCompletion mCompletion;
    /**
     * When false, the received status byte is treated as 0, so only the format check decides
     * success.
     */
    private boolean mCheckStatusCode;
    protected boolean mIsRelay;
    /**
     * For relayed commands these hold the inner command's race id and response type. handleResp
     * checks the unwrapped packet against them.
     */
    protected int mRelayRaceId;
    protected byte mRelayRaceRespType;

    /**
     * DumpStage: Lorvevel Dump Stage constructor.
     * @param dumpManager is the Lorvevel Dump Manager
     */
    public DumpStage(LorvevelDumpMgr dumpManager) {
        mStrErrorReason = "Unknown";
        mTxSchedulePriority = TxSchedulePriority.High;
        mParameter = new HashMap<>();
        mResponseFilter = new HashMap<>();
        mCheckStatusCode = true;
        mIsRelay = false;
        // These are relay defaults; the partner branch of the XML constructor also puts the same
        // id and type into mRaceId and mRaceRespType.
        mRelayRaceId = 0xd01;
        mRelayRaceRespType = RaceType.INDICATION;

        // Reads a field of dumpManager straight away, so dumpManager must not be null.
        gLorvevelDumpListenerMgr = dumpManager.gLorvevelDumpListenerMgr;
        mDumpMgr = dumpManager;
        // A concurrent queue, because getData polls it from the scheduler while start and retries
        // offer to it.
        mCmdPacketQueue = new ConcurrentLinkedQueue<>();
        mCmdPacketMap = new LinkedHashMap<>();
        mRaceRespType = RaceType.RESPONSE;
        // Subclasses log under their own class name. The XML constructor overrides this again with
        // the command name.
        TAG = getClass().getSimpleName();
        mRole = AgentPartnerEnum.AGENT;
    }

    public DumpStage(LorvevelDumpMgr dumpManager, Context ctx, String commandName) {
        this(dumpManager, ctx, commandName, AgentPartnerEnum.AGENT);
    }

    public DumpStage(LorvevelDumpMgr dumpManager, Context ctx, String commandName, AgentPartnerEnum role) {
        this(dumpManager, ctx, commandName, role, true);
    }

    /**
     * The agent role talks to the command directly. Any other role listens for the relay id and
     * indication type instead and remembers the inner command's id and type for later checks.
     */
    public DumpStage(LorvevelDumpMgr dumpManager, Context ctx, String commandName, AgentPartnerEnum role, boolean isCheckStatusCode) {
        this(dumpManager);
        TAG = "Stage_CommonXml_" + commandName;
        mCtx = ctx;
        mCommandFormat = CommandFactory.getDefaultCommandFactory(mCtx).getCommand(commandName);
        mCommandResponse = CommandFactory.getDefaultCommandFactory(mCtx).getResponse(commandName);
        mRole = role;
        if (mRole == AgentPartnerEnum.AGENT) {
            // Hex text is parsed after removing "0x", so for example "0x1C0A" becomes 7178.
            mRaceId = Integer.parseInt(getRequestFormatStringValue("race_id").replace("0x", ""), 16);
            // Byte.parseByte with radix 16 only accepts values up to 7F, so race_type in the
            // response XML must stay within that range.
            mRaceRespType = Byte.parseByte(getResponseFormatStringValue("race_type").replace("0x", ""), 16);
        } else {
            mRaceId = 0xd01;
            mRaceRespType = RaceType.INDICATION;
            mRelayRaceId = Integer.parseInt(getRequestFormatStringValue("race_id").replace("0x", ""), 16);
            mRelayRaceRespType = Byte.parseByte(getResponseFormatStringValue("race_type").replace("0x", ""), 16);
            mIsRelay = true;
        }
        mCheckStatusCode = isCheckStatusCode;
    }

    /**
     * The callback is stored and invoked only from parsePayloadAndCheckCompeted, after a response
     * that fully succeeds.
     */
    public void onSendCompletion(XmlCmdCompletion completion) {
        this.mCompletion = completion;
    }

    public void setRequestUInt8(String name, byte value) {
        mParameter.put(name, Converter.byte2HexStr(value));
    }

    public void setRequestUInt16(String name, short value) {
        mParameter.put(name, Converter.shortToHexStr(value));
    }

    /**
     * The four bytes from BitConverter.GetBytes are reversed before formatting, so the hex text
     * has the opposite byte order to GetBytes' output. genRacePacketWithFormat then parses that
     * text back as a hex number.
     */
    public void setRequestUInt32(String name, int value) {
        byte[] valueBytes = BitConverter.GetBytes(value);
        byte[] temValueBytes = new byte[4];
        temValueBytes[0] = valueBytes[3];
        temValueBytes[1] = valueBytes[2];
        temValueBytes[2] = valueBytes[1];
        temValueBytes[3] = valueBytes[0];
        mParameter.put(name, BitConverter.ToString(temValueBytes));
    }

    public void setRequestArray(String name, byte[] value) {
        mParameter.put(name, Converter.byteArrayToHexString(value));
    }

    /**
     * Looks in the parsed fields first and then falls back to the fixed value in the response XML.
     * The fallback is needed because fields checked against an expected value are never stored in
     * mResponse. A short is returned so that values 0 to 255 stay positive.
     */
    public short getResponseUInt8(String name) throws Exception {
        String value = mResponse.get(name);
        if (value != null) {
            return Short.parseShort(value.replace("0x", ""), 16);
        }
        value = getResponseFormatStringValue(name);
        if (value != null) {
            return Short.parseShort(value.replace("0x", ""), 16);
        } else {
            throw new Exception("response value not found : " + name);
        }
    }

    public int getResponseUInt16(String name) throws Exception {
        String value = mResponse.get(name);
        if (value != null) {
            return Integer.parseInt(value.replace("0x", ""), 16);
        }
        value = getResponseFormatStringValue(name);
        if (value != null) {
            return Integer.parseInt(value.replace("0x", ""), 16);
        } else {
            throw new Exception("response value not found : " + name);
        }
    }

    /**
     * A long is returned so that values above 7FFFFFFF stay positive.
     */
    public long getResponseUInt32(String name) throws Exception {
        String value = mResponse.get(name);
        if (value != null) {
            return Long.parseLong(value.replace("0x", ""), 16);
        }

        value = getResponseFormatStringValue(name);
        if (value != null) {
            return Long.parseLong(value.replace("0x", ""), 16);
        } else {
            throw new Exception("response value not found : " + name);
        }
    }

    public byte[] getResponseArray(String name) throws Exception {
        String value = mResponse.get(name);
        if (value != null) {
            return Converter.hexStrToBytes(value.replace("0x", ""));
        }

        value = getResponseFormatStringValue(name);
        if (value != null) {
            return Converter.hexStrToBytes(value.replace("0x", ""));
        } else {
            throw new Exception("response value not found : " + name);
        }
    }

    /**
     * Registers an expected value for a response field. A response whose field differs from it is
     * then rejected by genResponseWithFormat.
     */
    public void setResponseUInt16(String name, short value) {
        byte[] valueBytes = BitConverter.GetBytes(value);
        byte[] temValueBytes = new byte[2];
        temValueBytes[0] = valueBytes[1];
        temValueBytes[1] = valueBytes[0];
        mResponseFilter.put(name, BitConverter.ToString(temValueBytes));
    }

    public void setResponseUInt32(String name, int value) {
        byte[] valueBytes = BitConverter.GetBytes(value);
        byte[] temValueBytes = new byte[4];
        temValueBytes[0] = valueBytes[3];
        temValueBytes[1] = valueBytes[2];
        temValueBytes[2] = valueBytes[1];
        temValueBytes[3] = valueBytes[0];
        mResponseFilter.put(name, BitConverter.ToString(temValueBytes));
    }

    /**
     * Returns null when the request XML has no slice with this name.
     */
    private String getRequestFormatStringValue(String name) {
        if (mCommandFormat.getSlice(name) == null)
            return null;
        return mCommandFormat.getSlice(name).value;
    }

    /**
     * Header slices are skipped because RacePacket is given raceType and raceId separately. Body
     * fields follow format_list order. A slice with a value in the XML uses it; an empty one takes
     * the value from parameter, where a missing name throws NullPointerException. Slices of any
     * other type add no bytes.
     */
    private RacePacket genRacePacketWithFormat(Map<String, String> parameter) {
        int raceId = Integer.parseInt(mCommandFormat.getSlice("race_id").value.replace("0x", ""), 16);
        // Byte.parseByte limits race_type to at most 7F, the same range rule as in the
        // constructor.
        byte raceType = Byte.parseByte(mCommandFormat.getSlice("race_type").value.replace("0x", ""), 16);

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (SliceProperty slice : mCommandFormat.format_list) {
            if (slice.name.equalsIgnoreCase("packet_type") ||
                    slice.name.equalsIgnoreCase("race_type") ||
                    slice.name.equalsIgnoreCase("packet_len") ||
                    slice.name.equalsIgnoreCase("race_id"))
                continue;

            boolean isEmpty = slice.value == null || slice.value.length() == 0;
            switch (slice.type) {
                case "uint8":
                    if (isEmpty) {
                        // Only the low byte is kept, so for example "0x1FF" is written as FF.
                        body.write((byte) (Integer.parseInt(parameter.get(slice.name).replace("0x", ""), 16) & 0xff));
                    } else {
                        body.write((byte) (Integer.parseInt(slice.value.replace("0x", ""), 16) & 0xff));
                    }
                    break;
                case "uint16":
                    byte[] temU16payload;
                    if (isEmpty) {
                        temU16payload = Converter.shortToBytes((short) (Integer.parseInt(parameter.get(slice.name).replace("0x", ""), 16) & 0xffff));
                    } else {
                        temU16payload = Converter.shortToBytes((short) (Integer.parseInt(slice.value.replace("0x", ""), 16) & 0xffff));
                    }
                    // The two bytes go out in the order Converter.shortToBytes returns them.
                    body.write(temU16payload[0]);
                    body.write(temU16payload[1]);
                    break;
                case "uint32":
                    byte[] temU32payload;
                    if (isEmpty) {
                        // Parsed as a long, so uint32 values above 7FFFFFFF are kept.
                        temU32payload = Converter.intToBytes((int) Long.parseLong(parameter.get(slice.name).replace("0x", ""), 16));
                    } else {
                        temU32payload = Converter.intToBytes((int) Long.parseLong(slice.value.replace("0x", ""), 16));
                    }
                    body.write(temU32payload[0]);
                    body.write(temU32payload[1]);
                    body.write(temU32payload[2]);
                    body.write(temU32payload[3]);
                    break;
                case "uint8_array":
                    byte[] temU8ArrayPayload;
                    // The whole hex string becomes the array, so its length decides how many bytes
                    // are added.
                    temU8ArrayPayload = Converter.hexStringToByteArray((isEmpty ? parameter.get(slice.name) : slice.value).replace("0x", ""));
                    for (byte b : temU8ArrayPayload) {
                        body.write(b);
                    }
                    break;
            }
        }
        byte[] rawPayload = body.toByteArray();
        return new RacePacket(raceType, raceId, rawPayload);
    }

    private String getResponseFormatStringValue(String name) {
        if (mCommandResponse.getSlice(name) == null)
            return null;
        return mCommandResponse.getSlice(name).value;
    }

    /**
     * Walks the response slices with a running offset into data. Fields with an expected value are
     * compared and never stored, while the others are stored as "0x" plus hex. Returns null on the
     * first mismatch or on any exception, such as data being shorter than the format.
     */
    private Map<String, String> genResponseWithFormat(byte[] data) {
        Map<String, String> value = new HashMap<>();
        int pos = 0;
        boolean isMismatch = false;
        for (SliceProperty slice : mCommandResponse.format_list) {
            // packet_len is neither checked nor stored; its two bytes are just stepped over.
            if (slice.name.equalsIgnoreCase("packet_len")) {
                pos += 2;
                continue;
            }

            String expectedValue = slice.value;
            if (mResponseFilter.containsKey(slice.name)) {
                expectedValue = mResponseFilter.get(slice.name);
            }

            // A missing value in both places means the field is read and stored rather than
            // verified.
            if (expectedValue == null) {
                expectedValue = "";
            }

            boolean needVerify = false;
            if (!expectedValue.isEmpty()) {
                needVerify = true;
                if (expectedValue.toLowerCase().startsWith("0x")) {
                    expectedValue = expectedValue.substring(2);
                }
            }

            try {
                switch (slice.type) {
                    case "uint8":
                        if (needVerify) {
                            // isMismatch is overwritten for each slice, but it is tested right
                            // after each slice, so an earlier mismatch cannot be lost.
                            isMismatch = (data[pos] & 0xFF) != Integer.parseInt(expectedValue, 16);
                        } else {
                            value.put(slice.name, "0x" + Converter.byte2HexStr(data[pos]));
                        }
                        pos++;
                        break;
                    case "uint16":
                        if (needVerify) {
                            isMismatch = Converter.bytesToU16(data[pos + 1], data[pos]) != Integer.parseInt(expectedValue, 16);
                        } else {
                            // The later byte is written first, so bytes 34 12 at pos are stored as
                            // 0x1234, which getResponseUInt16 parses as 4660.
                            value.put(slice.name, "0x" + Converter.byte2HexStr(new byte[]{data[pos + 1], data[pos]}));
                        }
                        pos += 2;
                        break;
                    case "uint32":
                        if (needVerify) {
                            isMismatch = Converter.bytesToInt32(new byte[]{data[pos], data[pos + 1], data[pos + 2], data[pos + 3]}) != (int) Long.parseLong(expectedValue, 16);
                        } else {
                            // Stored with the four bytes reversed, in the same way as uint16
                            // fields.
                            value.put(slice.name, "0x" + Converter.byte2HexStr(new byte[]{data[pos + 3], data[pos + 2], data[pos + 1], data[pos]}));
                        }
                        pos += 4;
                        break;
                    case "uint8_array":
                        int size;
                        // "*" takes every remaining byte; any other value is a hex length, so
                        // "0x10" means 16 bytes. Arrays are always stored, even when an expected
                        // value exists.
                        if (slice.array_length.equalsIgnoreCase("*"))
                            size = data.length - pos;
                        else
                            size = Integer.parseInt(slice.array_length.replace("0x", ""), 16);

                        byte[] temU8ArrayPayload = new byte[size];
                        System.arraycopy(data, pos, temU8ArrayPayload, 0, size);
                        value.put(slice.name, "0x" + Converter.byte2HexStr(temU8ArrayPayload));
                        pos += size;
                        break;
                }
            } catch (Exception e) {
                // Reached for example when pos runs past the end of data or an expected value is
                // not valid hex. The null return makes the caller mark the packet as Error.
                gLogger.d(TAG, "Warning = Response is mismatched. packet: " + Converter.byte2HexStr(data));
                gLogger.d(TAG, "slice.name: " + slice.name + ", slice.type: "
                        + slice.type + ", slice.value: " + slice.value + ", slice.array_length: " + slice.array_length);
                gLogger.e(e);
                return null;
            }

            if (isMismatch) {
                gLogger.d(TAG, "isMisMatch = true");
                return null;
            }
        }

        return value;
    }

    @Override
    public final boolean isStopWhenFail() {
        return mFlagStopWhenFail;
    }

    /**
     * In partner role the finished command is wrapped as the race_cmd_payload of an agent
     * RELAY_RACE stage. The inner stage's own produceRacePackets then returns the outer packet,
     * which takes the agent path and is not wrapped again.
     */
    private RacePacket produceRacePackets() {
        RacePacket racePacket = genRacePacketWithFormat(mParameter);
        if (mRole != AgentPartnerEnum.AGENT) {
            // wrap the partner command into a relay command sent through the agent
            DumpStage relayStage = new DumpStage(mDumpMgr, mCtx, "RELAY_RACE", AgentPartnerEnum.AGENT);

            Dst dst;
            // Uses the manager's peer destination when it has one, and otherwise a default Dst
            // built here.
            if (mDumpMgr.getAwsPeerDst() != null) {
                dst = mDumpMgr.getAwsPeerDst();
            } else {
                dst = new Dst();
                dst.Type = 6;
                dst.Id = -1;
            }

            // Id and Type are packed into the single 16-bit relay_id field.
            int temU16Dst = Converter.bytesToU16(dst.Id, dst.Type);
            relayStage.setRequestUInt16("relay_id", (short) temU16Dst);
            relayStage.setRequestArray("race_cmd_payload", racePacket.getRaw());
            racePacket = relayStage.produceRacePackets();
        }
        return racePacket;
    }

    /**
     * Chooses the destination the same way produceRacePackets does, but wraps the packet in a
     * RaceCmdRelayPass instead of a RELAY_RACE XML command.
     */
    protected final RacePacket createWrappedRelayPacket(RacePacket packet) {
        if (mDumpMgr.getAwsPeerDst() != null) {
            return new RaceCmdRelayPass(mDumpMgr.getAwsPeerDst(), packet);
        } else {

            Dst dst = new Dst();
            dst.Type = 6;
            dst.Id = -1;
            return new RaceCmdRelayPass(dst, packet);
        }
    }

    public static int getPrePollSize() {
        return PRE_POLL_SIZE;
    }

    /**
     * setPrePollSize: set the pre polling size
     *
     * @param prePollSize is the Pre Poll Size
     */
    public static void setPrePollSize(int prePollSize) {
        PRE_POLL_SIZE = prePollSize;
    }

    public static int getDelayPollTime() {
        return DELAY_POLL_TIME;
    }

    public static void setDelayPollTime(int delayPollTime) {
        DELAY_POLL_TIME = delayPollTime;
    }

    /**
     * The map entry is keyed by TAG, so calling this again replaces the tracked packet while the
     * queue may hold both.
     */
    protected void genRacePackets() {
        RacePacket racePacket = produceRacePackets();
        mCmdPacketQueue.offer(racePacket);
        mCmdPacketMap.put(TAG, racePacket);
    }

    /**
     * start: Execute DumpStage
     */
    @Override
    public final void start() {
        // A stopped stage sends nothing, even when start is called again.
        if (mIsStopped) {
            return;
        }

        genRacePackets();

        mInitQueueSize = mCmdPacketQueue.size();
        gLogger.d(TAG, "mInitQueueSize: " + mInitQueueSize);
        // Sending starts here; later packets go out through pollCmdQueue.
        prePoolCmdQueue();
    }

    /**
     * pollCmdQueue: Send the command if the queue is not empty and delay the sleep time
     */
    @Override
    public final void pollCmdQueue() {
        gLogger.d(TAG, " pollCmdQueue mCmdPacketQueue.size() = " + mCmdPacketQueue.size());
        if (mCmdPacketQueue.size() != 0) {
            // The sleep blocks whichever thread calls this. doRetry posts the call to the main
            // looper.
            if (getDelayPollTime() > 0) {
                try {
                    Thread.sleep(getDelayPollTime());
                } catch (Exception e) {
                    gLogger.e(e);
                }
            }
            poolCmdToSend();
        }
    }

    /**
     * prePoolCmdQueue: Send the command if the queue is not empty
     */
    @Override
    public final void prePoolCmdQueue() {
        if (mCmdPacketQueue.size() != 0) {
            // With five queued packets and the default size of 4, four hand-offs happen, and the
            // last packet waits for a later pollCmdQueue. A single packet gets exactly one
            // hand-off.
            if (mCmdPacketQueue.size() >= 2) {
                gLogger.d(TAG, " PrePollSize = " + getPrePollSize());
                for (int i = 0; i < getPrePollSize(); i++)
                    poolCmdToSend();
            } else {
                poolCmdToSend();
            }
        }
    }

    /**
     * poolCmdToSend: Hand this stage to the host's TX scheduler,
     * which fetches the packet through getData().
     */
    private void poolCmdToSend() {
        mDumpMgr.getHost().sendToScheduler(this);
    }

    /**
     * parsePayloadAndCheckCompeted: Check the status code.
     * if success, call the XmlCmdCompletion callback success
     * @param raceId is the raceId
     * @param payload is the payload
     * @param statusCode is the statusCode
     * @param packetType is the packetType
     */
    protected void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte statusCode, int packetType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));
        // The tracked packet is found by TAG, which is the same key genRacePackets used.
        RacePacket currPacket = mCmdPacketMap.get(TAG);
        statusCode = mCheckStatusCode ? statusCode : 0;

        Map<String, String> out = genResponseWithFormat(payload);

        // Both a nonzero status and a failed format check end up as mStatusCode -1. handleResp
        // reads that value after this call returns.
        if (statusCode != 0 || out == null) {
            currPacket.setPacketStatusEnum(PacketStatusEnum.Error);
            mStatusCode = -1;
        } else {
            // Fields from earlier responses are replaced only on success; a failed parse leaves
            // mResponse as it was.
            mResponse = out;
            currPacket.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;
            if (mCompletion != null) {
                mCompletion.complete((byte) 0, this);
            }
        }
    }

    /**
     * handleResp: Extract the status code (from the relayed packet when relaying) and parse the response
     * @param raceId is the RACE ID
     * @param payload is the payload
     * @param packetType is the packetType
     */
    @Override
    public final void handleResp(int raceId, byte[] payload, int packetType) {

        // Only responses carrying mRaceId are handled. In partner role that is the relay id, and
        // the real reply sits inside the payload.
        if (raceId == mRaceId) {
            gLogger.d(TAG, "Rx packet: " + Converter.byte2HexStr(payload));

            mIsRespSuccess = false;
            byte status = 0x00;
            if (mIsRelay) {
                // The relay wrapper is removed, and the inner packet's type and id must match the
                // command that was sent.
                payload = RelayRespExtracter.extractRelayRespPacket(payload);
                packetType = RelayRespExtracter.extractRaceType(payload);
                raceId = RelayRespExtracter.extractRaceId(payload);
                if (packetType == mRelayRaceRespType && raceId == mRelayRaceId) {
                    status = RelayRespExtracter.extractStatus(mRelayRaceId, payload);
                    mStatusCode = status;
                } else {
                    // A non-matching inner packet is ignored without unlocking the scheduler, so
                    // the stage keeps waiting.
                    return;
                }
            } else {
                switch (raceId) {
                    //raceId 0x900 and 0x901: status is the 9th byte
                    case 0x900:
                    case 0x901:
                        // Payloads for these ids must be at least 9 bytes long, and the default
                        // case needs 7.
                        status = payload[8];
                        mStatusCode = status;
                        break;
                    //default:status is in the 7th byte.
                    default:
                        status = payload[6];
                        mStatusCode = status;
                        break;
                }
                if (raceId != mRaceId && packetType != mRaceRespType) {
                    return;
                }
            }

            parsePayloadAndCheckCompeted(raceId, payload, status, packetType);

            // The scheduler lock is released only after the response has been parsed.
            mDumpMgr.getHost().unlockScheduler(getLockerKey());
            // At this point mStatusCode holds the parse result, 0 or -1, and not the raw status
            // byte.
            if (mStatusCode == (byte) 0x00) {
                mIsRespSuccess = true;
                mCompletedTaskCount++;
            } else {
                mIsRespSuccess = false;
            }
            gLogger.d(TAG, "mStatusCode =" + mStatusCode);
            gLogger.d(TAG, "mIsRespSuccess =" + mIsRespSuccess);
        }
    }

    /**
     * isCompleted: always reports the stage as not completed
     * @return false
     */
    @Override
    public final boolean isCompleted() {
        for (RacePacket packet : mCmdPacketMap.values()) {
            if (packet.getPacketStatusEnum() != PacketStatusEnum.Success)
                return false;
        }

        return false;
    }

    @Override
    public final boolean isCmdQueueEmpty() {
        return mCmdPacketQueue.isEmpty();
    }

    @Override
    public final boolean isRetryUpToLimit() {

        // The queue is rebuilt from the tracked packets. Every non-successful packet is queued
        // again, and those already Sent or in Error count one more retry first.
        mCmdPacketQueue.clear();

        for (RacePacket packet : mCmdPacketMap.values()) {
            // The limit is checked before the counter is raised, so a packet at its limit stops
            // the retry and makes this return true.
            if (packet.isRetryUpperLimit()) {
                gLogger.d(TAG, "retry reach upper limit: " + packet.toHexString());
                return true;
            }

            if (packet.getPacketStatusEnum() != PacketStatusEnum.Success) {
                if ((packet.getPacketStatusEnum() == PacketStatusEnum.Sent)
                        || (packet.getPacketStatusEnum() == PacketStatusEnum.Error)) {
                    gLogger.d(TAG, "retry cmd: " + packet.toHexString());
                    packet.increaseRetryCounter();
                    packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
                }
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
    public final boolean isExpectedResp(int raceId, int packetType, byte[] payload) {
        // Indications are matched by id alone, while any other packet type must also equal the
        // expected response type.
        if (packetType == RaceType.INDICATION) {
            return raceId == mRaceId;
        } else {
            return (packetType == mRaceRespType) && (raceId == mRaceId);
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
        // Clearing the queue means later getData calls return null, and mIsStopped makes start
        // return at once.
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
        // With mMaxRetry at 2, the first and second calls retry and the third returns false.
        if (++mRetryCount <= mMaxRetry) {
            // A new packet is generated only when nothing was queued again, for example by
            // isRetryUpToLimit.
            if (isCmdQueueEmpty()) {
                genRacePackets();
            }
            gLogger.d(TAG, "start to retry");
            // Posting to the main looper means the send happens later, on the main thread, and not
            // inside this call.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    pollCmdQueue();
                }
            });
            return true;
        }

        return false;
    }

    @Override
    public final byte[] getData() {
        // Returns null once the queue is empty, for example after stop.
        RacePacket temPacket = mCmdPacketQueue.poll();
        if (temPacket == null) {
            return null;
        } else {
            // The manager's response timer starts only for packets that expect a reply.
            if (temPacket.isNeedResp()) {
                mDumpMgr.startRspTimer();
            }
            return temPacket.getRaw();
        }
    }

    @Override
    public final TxSchedulePriority getPriority() {
        return mTxSchedulePriority;
    }

    @Override
    public final String getLockerKey() {
        // The key is a constant shared by every instance, and handleResp passes it to
        // unlockScheduler.
        return "LorvevelMMI";
    }

    /**
     * genReadNvKeyPacket: build a read NV key command for the key ID in the first two bytes of the payload,
     * with a fixed read length of 1000
     * @param payload is payloads
     * @return the RacePacket of NV Key
     */
    protected final RacePacket genReadNvKeyPacket(byte[] payload) {
        RacePacket temPacket = new RacePacket(AppId.MMI, RaceType.CMD_NEED_RESP, mRaceId);

        byte[] totalLenBytes = Converter.shortToBytes((short) 1000);
        // The first two payload bytes are copied as they are, and the length follows
        // Converter.shortToBytes byte order; the payload needs at least two bytes.
        byte[] payloadBytes = {payload[0], payload[1], totalLenBytes[0], totalLenBytes[1]};

        temPacket.setPayload(payloadBytes);

        return temPacket;
    }

    /**
     * Called with status 0 and the stage itself, so the callback can read results through the
     * getResponse* methods.
     */
    public interface XmlCmdCompletion {
        void complete(byte status, DumpStage stage);
    }
}
