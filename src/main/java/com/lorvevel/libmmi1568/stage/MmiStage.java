/*
 * Runs one RACE command exchange described by an XML format. The constructor loads request and
 * response slice layouts through CommandFactory, callers fill request slices with the setRequest
 * methods, and start() encodes them into a RacePacket that is queued and announced to the host's
 * TxScheduler. The scheduler pulls raw bytes through getData, which also starts the manager's
 * response timer. Incoming packets are screened by isExpectedResp and handled by handleResp, which
 * reads the status byte and decodes the payload into slice values read back through the
 * getResponse methods. For non-AGENT roles the command travels inside a RELAY_RACE packet and the
 * reply is unwrapped before matching, while packet status in mCmdPacketMap drives isCompleted,
 * isRetryUpToLimit and doRetry.
 */
package com.lorvevel.libmmi1568.stage;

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
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi1568.LorvevelMmiListenerMgr;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libutils.BitConverter;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MmiStage implements ILorvevelMmiStage, TxScheduler.ITxScheduledData {
    /**
     * Static, so shared by every stage: the number of scheduler requests prePoolCmdQueue issues at
     * once when two or more packets are queued.
     */
    private static int PRE_POLL_SIZE = 4;
    /**
     * Static delay in milliseconds that pollCmdQueue sleeps before sending; the default of 0 skips
     * the sleep.
     */
    private static int DELAY_POLL_TIME;
    protected String TAG = "AirohaMmiStage1568";
    public LorvevelLogger gLogger = LorvevelLogger.getInstance();
    public LorvevelMmiListenerMgr gLorvevelMmiListenerMgr;
    protected LorvevelMmiMgr1568 mMmiMgr;
    /**
     * Packets not yet handed to the scheduler; getData removes one per call, and isRetryUpToLimit
     * refills it from mCmdPacketMap.
     */
    protected Queue<RacePacket> mCmdPacketQueue;
    /**
     * Every generated packet, keyed by TAG, so a stage built by genRacePackets holds at most one
     * entry; completion and retry checks read packet status from here.
     */
    protected Map<String, RacePacket> mCmdPacketMap;
    private boolean mIsStopped = false;
    protected boolean mIsErrorOccurred = false;
    protected boolean mFlagStopWhenFail = false;
    protected int mMaxRetry = 0;
    protected int mRetryCount = 0;
    /**
     * Volatile so a reader polling isRespSuccess sees the value written by handleResp; it is
     * cleared at the start of each matching response.
     */
    protected volatile boolean mIsRespSuccess;
    /**
     * Stays -1 until a matching response is handled; after parsing it is only ever 0 (success) or
     * -1 (failure).
     */
    protected byte mStatusCode = -1;
    protected int mRaceId = 0;
    protected byte mRaceRespType = RaceType.RESPONSE; // default is 5B
    /**
     * Queue size captured right after start() generates packets, reported as the total task count.
     */
    private int mInitQueueSize = 0;
    private int mCompletedTaskCount = 0;
    protected String mStrErrorReason = "Unknown";
    protected TxSchedulePriority mTxSchedulePriority = TxSchedulePriority.High; // default high
    /**
     * Set by getData when a sent packet expects a response.
     */
    private boolean mIsWaitingResp = false;

    /*
    below are the variables for XML command
     */
    protected boolean mIsCustomizedStage = false;

    @Override
    public final boolean isCustomizedStage() {
        return mIsCustomizedStage;
    }

    private SlicePackFormat mCommandFormat;
    private SlicePackFormat mCommandResponse;
    private AgentPartnerEnum mRole = AgentPartnerEnum.AGENT;
    /**
     * Request values keyed by slice name, stored as hex strings and parsed again by
     * genRacePacketWithFormat; every slice with no fixed value in the XML must be set here before
     * start().
     */
    Map<String, String> mParameter = new HashMap<>();
    /**
     * Null until a response passes parsePayloadAndCheckCompeted, so the getResponse methods throw
     * NullPointerException if called earlier.
     */
    private Map<String, String> mResponse; // use to get response value from format xml by slice name.
    /**
     * Expected values that replace a response slice's fixed XML value during matching; any slice
     * listed here is compared instead of captured.
     */
    Map<String, String> mResponseFilter = new HashMap<>();
    private Context mCtx;
    /**
     * When false, parsePayloadAndCheckCompeted treats every status as 0, so only the format check
     * decides success.
     */
    private boolean mCheckStatusCode = true;
    private XmlCmdCompletion mCompletion;

    public MmiStage(LorvevelMmiMgr1568 mMmiMgr) {
        this.gLorvevelMmiListenerMgr = mMmiMgr.gLorvevelMmiListenerMgr;
        this.mMmiMgr = mMmiMgr;
        mCmdPacketQueue = new ConcurrentLinkedQueue<>();
        mCmdPacketMap = new LinkedHashMap<>();
        mRaceRespType = RaceType.RESPONSE; // default is 5B
        TAG = getClass().getSimpleName();
    }

    public MmiStage(LorvevelMmiMgr1568 mMmiMgr, Context ctx, String command_name) {
        this(mMmiMgr, ctx, command_name, AgentPartnerEnum.AGENT);
    }

    public MmiStage(LorvevelMmiMgr1568 mMmiMgr, Context ctx, String command_name, AgentPartnerEnum role) {
        this(mMmiMgr, ctx, command_name, role, true);
    }

    // construct with xml
    public MmiStage(LorvevelMmiMgr1568 mMmiMgr, Context ctx, String fileName, AgentPartnerEnum role, boolean checkStatus) {
        // the basic constructor inits the queues and the default race type
        this(mMmiMgr);
        // Replaces the class-name TAG set by the base constructor; this string is also the key of
        // the single entry in mCmdPacketMap.
        TAG = "Stage_CommonXml_" + fileName;
        mCtx = ctx;
        mCommandFormat = CommandFactory.getDefaultCommandFactory(mCtx).getCommand(fileName);
        mCommandResponse = CommandFactory.getDefaultCommandFactory(mCtx).getResponse(fileName);
        mRole = role;

        if (role == AgentPartnerEnum.AGENT) {
            // Hex text with an optional 0x prefix, e.g. "0x0A00" parses to 0x0A00; the request
            // format supplies the id and the response format supplies the expected type, and
            // Byte.parseByte accepts only up to 7F.
            mRaceId = Integer.parseInt(getRequestFormatStringValue("race_id").replace("0x", ""), 16);
            mRaceRespType = Byte.parseByte(getResponseFormatStringValue("race_type").replace("0x", ""), 16);
        } else {//other role
            // Relayed commands are answered on the relay race id as an indication, so these become
            // the outer match values while the XML id and type become the inner ones in
            // mRelayRaceId and mRelayRaceRespType.
            mRaceId = 0x0d01;
            mRaceRespType = RaceType.INDICATION;

            mRelayRaceId = Integer.parseInt(getRequestFormatStringValue("race_id").replace("0x", ""), 16);
            mRelayRaceRespType = Byte.parseByte(getResponseFormatStringValue("race_type").replace("0x", ""), 16);
            mIsRelay = true;
        }
        mCheckStatusCode = checkStatus;

    }

    // in this func, use mParameter to generate packet, then store packet into mCmdPacketQueue & mCmdPacketMap
    protected void genRacePackets() {
        // Relies on mParameter being filled first; a missing slice value makes the encoder throw.
        RacePacket raw_packet = produceRacePackets();
        mCmdPacketQueue.offer(raw_packet);
        // Reusing TAG as the key means regenerating (as doRetry does) replaces the old packet and
        // its status rather than adding one.
        mCmdPacketMap.put(TAG, raw_packet);
    }

    protected void placeCmd(RacePacket packet) {

    }

    protected void placeCmd(RacePacket packet, String s) {
        // just for override
    }


    private RacePacket produceRacePackets() {
        RacePacket packet;
        MmiStage mShadowStage;

        packet = genRacePacketWithFormat(mParameter);
        // The inner packet is built from this stage's own format, then carried as the payload of a
        // RELAY_RACE command built by a temporary AGENT stage, so the nesting is one level deep.
        if (mRole != AgentPartnerEnum.AGENT) {
            mShadowStage = new MmiStage(mMmiMgr, mCtx, "RELAY_RACE", AgentPartnerEnum.AGENT);
            int dstValue;
            if (mMmiMgr.getAwsPeerDst() != null) {
                // The relay destination is packed into one 16-bit value from its Id and Type
                // bytes; without a known peer a default Dst with Type 0x06 and Id -1 is used.
                dstValue = Converter.bytesToU16(mMmiMgr.getAwsPeerDst().Id, mMmiMgr.getAwsPeerDst().Type);
            } else {
                Dst dst = new Dst();
                dst.Type = 0x06;
                dst.Id = -1;
                dstValue = Converter.bytesToU16(dst.Id, dst.Type);
            }

            // Fills the shadow stage's request slices exactly as a caller would, so its encoder
            // finds both values in its mParameter.
            mShadowStage.setRequestUInt16("relay_id", (short) dstValue);
            mShadowStage.setRequestArray("race_cmd_payload", packet.getRaw());
            // Returns the outer packet; the AGENT shadow skips this branch and its response format
            // is never used here.
            packet = mShadowStage.produceRacePackets();
        }
        return packet;
    }

    protected void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte statusCode, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));
        Map<String, String> resp;
        // The packet recorded under TAG gets its status set; a parse failure marks it Error even
        // if the device status was 0.
        RacePacket packet = mCmdPacketMap.get(TAG);
        resp = genResponseWithFormat(payload);

        // Only the local copy changes; handleResp decides success from mStatusCode, which this
        // method overwrites below.
        if (!mCheckStatusCode) {
            statusCode = (byte) 0;
        }
        // Success needs both a zero status and a payload matching the response format, e.g. status
        // 0 with a mismatched fixed byte still falls to the Error branch.
        if (statusCode == 0 && resp != null) {
            mResponse = resp;
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;
            if (mCompletion != null) {
                // The callback fires only here, after a successful decode, so the listener can
                // read values through the getResponse methods of the stage passed in.
                mCompletion.complete(statusCode, this);
            }
            return;
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.Error);
        }
        // Overwrites the device's nonzero status, so getStatus reports -1 for every failure.
        mStatusCode = -1;
    }

    /**
     * Callback registered by onSendCompletion; invoked on a decoded successful response, not when
     * the packet is transmitted.
     */
    public interface XmlCmdCompletion {
        void complete(byte statusCode, MmiStage obj);
    }

    public void onSendCompletion(XmlCmdCompletion completion) {
        mCompletion = completion;
    }

    public void setRequestUInt8(String slice_name, byte obj) {
        mParameter.put(slice_name, Converter.byte2HexStr(obj));
    }

    public void setRequestUInt16(String slice_name, short obj) {
        mParameter.put(slice_name, Converter.shortToHexStr(obj));
    }

    public void setRequestUInt32(String slice_name, int obj) {
        // Reverses the four bytes returned by BitConverter.GetBytes before formatting, so the hex
        // string lists them in the opposite order from that array.
        byte[] temp = BitConverter.GetBytes(obj);
        byte[] _new_temp = new byte[4];
        _new_temp[0] = temp[3];
        _new_temp[1] = temp[2];
        _new_temp[2] = temp[1];
        _new_temp[3] = temp[0];
        String hexStr = BitConverter.ToString(_new_temp);
        mParameter.put(slice_name, hexStr);
    }

    public void setRequestArray(String slice_name, byte[] obj) {
        mParameter.put(slice_name, Converter.byteArrayToHexString(obj));
    }

    public short getResponseUInt8(String slice_name) throws Exception {
        // Captured values are preferred; slices with a fixed XML value are checked rather than
        // captured, so their value comes from the response format instead. Returning short keeps
        // 0x80 to 0xFF positive, e.g. "0xC8" gives 200.
        String resp_str = mResponse.get(slice_name);
        short resp_value = 0;
        if (resp_str != null) {
            resp_value = Short.parseShort(resp_str.replace("0x", ""), 16);
        } else {
            resp_str = getResponseFormatStringValue(slice_name);
            if (resp_str != null) {
                resp_value = Short.parseShort(resp_str.replace("0x", ""), 16);
            } else {
                throw new Exception("response value not found : " + slice_name);
            }
        }
        return resp_value;
    }

    public int getResponseUInt16(String slice_name) throws Exception {
        // Same lookup order as getResponseUInt8; the captured string already has the two wire
        // bytes swapped by genResponseWithFormat.
        String resp_str = mResponse.get(slice_name);
        int resp_value = 0;
        if (resp_str != null) {
            resp_value = Integer.parseInt(resp_str.replace("0x", ""), 16);
        } else {
            resp_str = getResponseFormatStringValue(slice_name);
            if (resp_str != null) {
                resp_value = Integer.parseInt(resp_str.replace("0x", ""), 16);
            } else {
                throw new Exception("response value not found : " + slice_name);
            }
        }
        return resp_value;
    }

    public long getResponseUInt32(String slice_name) throws Exception {
        // Returns long so a value such as 0xFFFFFFFF stays positive instead of wrapping to -1.
        String resp_str = mResponse.get(slice_name);
        long resp_value = 0;
        if (resp_str != null) {
            resp_value = Long.parseLong(resp_str.replace("0x", ""), 16);
        } else {
            resp_str = getResponseFormatStringValue(slice_name);
            if (resp_str != null) {
                resp_value = Long.parseLong(resp_str.replace("0x", ""), 16);
            } else {
                throw new Exception("response value not found : " + slice_name);
            }
        }
        return resp_value;
    }

    public byte[] getResponseArray(String slice_name) throws Exception {
        byte[] resp_value = null;
        // Byte order matches the captured slice, which for arrays is wire order.
        String response_array = mResponse.get(slice_name);
        if (response_array != null) {
            resp_value = Converter.hexStrToBytes(response_array.replace("0x", ""));
        } else {
            response_array = getResponseFormatStringValue(slice_name);
            if (response_array != null) {
                resp_value = Converter.hexStrToBytes(response_array.replace("0x", ""));
            } else {
                throw new Exception("response value not found : " + slice_name);
            }
        }
        return resp_value;
    }

    public void setResponseUInt16(String slice_name, short value) {
        // Swaps the two bytes from BitConverter.GetBytes so the string follows the same order used
        // when the value is compared during matching.
        byte[] temp = BitConverter.GetBytes(value);
        byte[] new_temp = new byte[2];
        new_temp[0] = temp[1];
        new_temp[1] = temp[0];
        String hexStr = BitConverter.ToString(new_temp);
        mResponseFilter.put(slice_name, hexStr);
    }

    public void setResponseUInt32(String slice_name, int obj) {
        // Same four-byte reversal as setRequestUInt32, stored as an expected value rather than a
        // request value.
        byte[] temp = BitConverter.GetBytes(obj);
        byte[] _new_temp = new byte[4];
        _new_temp[0] = temp[3];
        _new_temp[1] = temp[2];
        _new_temp[2] = temp[1];
        _new_temp[3] = temp[0];
        String hexStr = BitConverter.ToString(_new_temp);
        mResponseFilter.put(slice_name, hexStr);
    }

    /**
     * Returns null for unknown slices so callers can fall through to an error.
     */
    private String getRequestFormatStringValue(String slice_name) {
        SliceProperty property = mCommandFormat.getSlice(slice_name);
        if (property == null) {
            return null;
        } else {
            return mCommandFormat.getSlice(slice_name).value;
        }
    }

    /*
     return RacePacket from XML
     */
    private RacePacket genRacePacketWithFormat(Map<String, String> parameter) {
        boolean buildMapValue;
        String parameterValue;
        int temp = 0;
        byte[] bytes;
        // Header slices are not encoded by the loop below; race id and type are read here and
        // passed to the RacePacket constructor.
        int race_id = Integer.parseInt(mCommandFormat.getSlice("race_id").value.replace("0x", ""), 16);
        byte race_type = Byte.parseByte(mCommandFormat.getSlice("race_type").value.replace("0x", ""), 16);
        ByteArrayOutputStream output_stream = new ByteArrayOutputStream();
        for (SliceProperty slice : mCommandFormat.format_list) {
            // These header fields are skipped here because the RacePacket constructor is given the
            // race type and id separately.
            if (slice.name.equalsIgnoreCase("packet_type") ||
                    slice.name.equalsIgnoreCase("race_type") ||
                    slice.name.equalsIgnoreCase("packet_len") ||
                    slice.name.equalsIgnoreCase("race_id")) {
                // no need to parse
                continue;
            }
            int index = 0;
            // An empty or absent XML value marks a caller-supplied slice, read from the parameter
            // map instead of the format.
            buildMapValue = (slice.value == null || slice.value.length() == 0);
            switch (slice.type) {
                case "uint8":
                    if (buildMapValue) {
                        // Masking keeps only the low byte, so an over-long value such as "0x1FF"
                        // writes 0xFF.
                        temp = Integer.parseInt(parameter.get(slice.name).replace("0x", ""), 16) & 0xff;
                    } else {
                        temp = Integer.parseInt(slice.value.replace("0x", ""), 16) & 0xff;
                    }
                    output_stream.write((byte) temp);
                    break;
                case "uint16":
                    if (buildMapValue) {
                        temp = Integer.parseInt(parameter.get(slice.name).replace("0x", ""), 16) & 0xffff;
                    } else {
                        temp = Integer.parseInt(slice.value.replace("0x", ""), 16) & 0xffff;
                    }
                    // Two bytes are written in the order Converter.shortToBytes returns them.
                    bytes = Converter.shortToBytes((short) temp);
                    output_stream.write(bytes[0]);
                    output_stream.write(bytes[1]);
                    break;
                case "uint32":
                    if (buildMapValue) {
                        // Parsed as long and cast, so the full unsigned range fits, e.g.
                        // "FFFFFFFF" becomes -1 as an int with all four bytes set.
                        temp = (int) Long.parseLong(parameter.get(slice.name).replace("0x", ""), 16);
                    } else {
                        temp = (int) Long.parseLong(slice.value.replace("0x", ""), 16);
                    }
                    bytes = Converter.intToBytes(temp);
                    output_stream.write(bytes[0]);
                    output_stream.write(bytes[1]);
                    output_stream.write(bytes[2]);
                    output_stream.write(bytes[3]);
                    break;
                case "uint8_array":
                    // Arrays are written byte by byte in string order; slice types other than the
                    // four handled write nothing.
                    parameterValue = (buildMapValue ? parameter.get(slice.name) : slice.value).replace("0x", "");
                    bytes = Converter.hexStringToByteArray(parameterValue);
                    temp = bytes.length;
                    while (index < temp) {
                        output_stream.write(bytes[index]);
                        index++;
                    }
                    break;
            }
        }
        bytes = output_stream.toByteArray();
        // The body holds only the non-header slices, in XML order.
        return new RacePacket(race_type, race_id, bytes);
    }

    private String getResponseFormatStringValue(String slice_name) {
        SliceProperty response = mCommandResponse.getSlice(slice_name);
        if (response == null) {
            return null;
        } else {
            return mCommandResponse.getSlice(slice_name).value;
        }
    }

    /**
     * Walks the response format over the given bytes from offset 0, advancing count by each
     * slice's size. Slices with an expected value are compared and any difference returns null;
     * slices without one are captured as "0x"-prefixed hex strings. A short payload throws inside
     * the loop and also yields null.
     */
    private Map<String, String> genResponseWithFormat(byte[] packet_payload) {
        String value;
        boolean checkOK;
        boolean isMisMatch = false;
        int count = 0;
        int temp;
        Map<String, String> map = new HashMap<>();
        for (SliceProperty slice : mCommandResponse.format_list) {
            // The length field is stepped over without being compared or captured.
            if (slice.name.equalsIgnoreCase("packet_len")) {
                count += 2;
                continue;
            }
            value = slice.value;

            // A filter set by setResponseUInt16 or setResponseUInt32 takes precedence over the XML
            // value.
            if (mResponseFilter.containsKey(slice.name)) {
                value = mResponseFilter.get(slice.name);
            }

            if ((value == null))
                value = "";

            checkOK = false;

            // An empty value means capture; a non-empty one means compare, with any 0x prefix
            // stripped.
            if (!value.isEmpty()) {
                checkOK = true;

                if (value.toLowerCase().startsWith("0x")) {
                    value = value.substring(2);
                }
            }

            try {
                switch (slice.type) {
                    case "uint8":
                        if (checkOK) {
                            // The payload byte is read as unsigned, so a fixed value of 0x80 or
                            // above is compared against the same 0-255 range.
                            isMisMatch = Integer.parseInt(value, 16) != (packet_payload[count] & 0xff);
                        } else {
                            map.put(slice.name, "0x" + Converter.byte2HexStr(packet_payload[count]));
                        }
                        count += 1;
                        break;
                    case "uint16":
                        if (checkOK) {
                            // The second byte is passed first; the captured string below lists it
                            // first too, so wire bytes 34 12 are stored in the order 12, 34.
                            isMisMatch = Integer.parseInt(value, 16) != Converter.bytesToU16(packet_payload[count + 1], packet_payload[count]);
                        } else {
                            map.put(slice.name, "0x" + Converter.byte2HexStr(new byte[]{packet_payload[count + 1], packet_payload[count]}));
                        }
                        count += 2;
                        break;
                    case "uint32":
                        if (checkOK) {
                            // The comparison uses wire order, while the captured string below
                            // reverses all four bytes.
                            isMisMatch = (int) Long.parseLong(value, 16) != Converter.bytesToInt32(new byte[]{packet_payload[count], packet_payload[count + 1], packet_payload[count + 2], packet_payload[count + 3]});
                        } else {
                            map.put(slice.name, "0x" + Converter.byte2HexStr(new byte[]{packet_payload[count + 3], packet_payload[count + 2], packet_payload[count + 1], packet_payload[count]}));
                        }
                        count += 4;
                        break;
                    case "uint8_array":
                        // "*" takes every remaining byte, so such a slice must be last; otherwise
                        // the length is hex, e.g. "0x10" is 16 bytes.
                        if (slice.array_length.equalsIgnoreCase("*")) {
                            temp = packet_payload.length - count;
                        } else {
                            temp = Integer.parseInt(slice.array_length.replace("0x", ""), 16);
                        }
                        byte[] response_array = new byte[temp];
                        System.arraycopy(packet_payload, count, response_array, 0, response_array.length);
                        map.put(slice.name, "0x" + Converter.byte2HexStr(response_array));
                        count += response_array.length;
                        break;
                }
            } catch (Exception e) {
                // Reached when the payload is shorter than the format requires or a value is not
                // valid hex; returning null makes the caller mark the packet Error.
                gLogger.d(TAG, "Warning = Response is mismatched. packet: " + Converter.byte2HexStr(packet_payload));
                gLogger.d(TAG, "slice.name: " + slice.name
                        + ", slice.type: " + slice.type
                        + ", slice.value: " + slice.value
                        + ", slice.array_length: " + slice.array_length);
                gLogger.e(e);
                return null;
            }
            // Checked after every slice, so decoding stops at the first mismatched fixed value.
            if (isMisMatch) {
                gLogger.d(TAG, "isMisMatch = true");
                return null;
            }
        }
        return map;
    }

    @Override
    public final boolean isStopWhenFail() {
        return mFlagStopWhenFail;
    }

    public static int getPrePollSize() {
        return PRE_POLL_SIZE;
    }

    public static void setPrePollSize(int prePollSize) {
        PRE_POLL_SIZE = prePollSize;
    }

    public static int getDelayPollTime() {
        return DELAY_POLL_TIME;
    }

    public static void setDelayPollTime(int delayPollTime) {
        DELAY_POLL_TIME = delayPollTime;
    }

    protected final RacePacket genReadNvKeyPacket(byte[] key_id) {
        // The buffer size is sent as a 16-bit field after the two key id bytes, giving a four-byte
        // payload.
        int buffer_size = 1000;
        // Setting these makes isExpectedResp and handleResp match the read reply for this packet.
        mRaceId = 0x0a00;
        mRaceRespType = RaceType.RESPONSE;
        RacePacket packet = new RacePacket(AppId.MMI, RaceType.CMD_NEED_RESP, mRaceId);
        byte[] buffer = Converter.shortToBytes((short) buffer_size);
        byte[] payload = new byte[]{key_id[0], key_id[1], buffer[0], buffer[1]};
        packet.setPayload(payload);
        return packet;
    }

    @Override
    public final void start() {
        // A stopped stage never regenerates packets, so stop() followed by start() sends nothing.
        if (mIsStopped) {
            gLogger.d(TAG, "mIsStopped = true");
            return;
        }
        genRacePackets();
        // Recorded after generation so getTotalTaskCount reflects the packets this start produced.
        mInitQueueSize = mCmdPacketQueue.size();
        gLogger.d(TAG, "mInitQueueSize: " + mInitQueueSize);
        prePoolCmdQueue();
    }

    @Override
    public final void pollCmdQueue() {
        gLogger.d(TAG, " pollCmdQueue mCmdPacketQueue.size() = " + mCmdPacketQueue.size());
        if (!(mCmdPacketQueue.size() == 0)) {
            // Sleeps on the calling thread; when reached through doRetry that thread is the main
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

    @Override
    public final void prePoolCmdQueue() {
        if (!(mCmdPacketQueue.size() == 0)) {
            // Each send only registers this stage with the scheduler, which then pulls one packet
            // through getData; with fewer packets than requests the extra calls get null.
            if (mCmdPacketQueue.size() >= 2) {
                gLogger.d(TAG, " PrePollSize = " + getPrePollSize());
                for (int i = 0; i < getPrePollSize(); i++)
                    poolCmdToSend();
            } else {
                poolCmdToSend();
            }
        }
    }

    private void poolCmdToSend() {
        gLogger.d(TAG, "pollCmdQueue: sendToScheduler");
        // The scheduler calls back into getData, getPriority and getLockerKey on this object.
        mMmiMgr.getHost().sendToScheduler(this);
    }

    @Override
    public final void handleResp(int intRaceId, byte[] packet, int raceType) {
        gLogger.d(TAG, "Rx packet: " + Converter.byte2HexStr(packet));
        // For relay stages these are the outer relay id and indication type; the inner command is
        // checked after unwrapping.
        if (intRaceId == mRaceId && raceType == mRaceRespType) {

            mIsRespSuccess = false;

            // Only called after isExpectedResp, so the inner packet is assumed present.
            if (mIsRelay) {
                // we already check raceType and raceID in isExpectedResp hence we can do this without null check.
                packet = RelayRespExtracter.extractRelayRespPacket(packet);
                raceType = RelayRespExtracter.extractRaceType(packet);
                intRaceId = RelayRespExtracter.extractRaceId(packet);
                if (raceType == mRelayRaceRespType && intRaceId == mRelayRaceId) {
                    mStatusCode = RelayRespExtracter.extractStatus(intRaceId, packet);
                } else {
                    // A relay packet carrying a different inner command is ignored, leaving
                    // mIsRespSuccess false and no status change.
                    return;
                }
            } else if (intRaceId == 0x0900 || intRaceId == 0x0901) {
                // These two race ids carry their status two bytes later than the usual offset of
                // 6.
                mStatusCode = packet[8];
            } else {
                mStatusCode = packet[6];
            }

            // Must run before the check below, because it rewrites mStatusCode to 0 or -1 from the
            // decoded result.
            parsePayloadAndCheckCompeted(intRaceId, packet, mStatusCode, raceType);
            if (mStatusCode == 0) {
                // Success
                mIsRespSuccess = true;
                // Counts only responses that passed both status and format checks.
                mCompletedTaskCount++;
            } else {
                mIsRespSuccess = false;
            }
            gLogger.d(TAG, "mStatusCode =" + mStatusCode);
            gLogger.d(TAG, "mIsRespSuccess =" + mIsRespSuccess);
        }
    }

    @Override
    public final boolean isCompleted() {
        // Returns true for an empty map, e.g. before start() has generated anything.
        for (RacePacket packet : mCmdPacketMap.values()) {
            if (packet.getPacketStatusEnum() != PacketStatusEnum.Success)
                return false;
        }
        return true;
    }

    @Override
    public final boolean isCmdQueueEmpty() {
        return this.mCmdPacketQueue.isEmpty();
    }

    @Override
    public final boolean isRetryUpToLimit() {
        // Clearing first means the queue ends up holding only packets requeued below.
        this.mCmdPacketQueue.clear();
        for (RacePacket packet : mCmdPacketMap.values()) {
            // One packet at its retry limit makes the whole stage report the limit, even if others
            // could still retry.
            if (packet.isRetryUpperLimit()) {
                gLogger.d(TAG, "retry reach upper limit: " + packet.toHexString());
                return true;
            } else {
                // Only packets never sent are requeued; Error and Success packets stay out of the
                // queue.
                if (packet.getPacketStatusEnum() == PacketStatusEnum.NotSend) {
                    packet.increaseRetryCounter();
                    this.mCmdPacketQueue.offer(packet);
                }
            }
        }
        return false;
    }

    @Override
    public final byte getRespType() {
        return this.mRaceRespType;
    }

    @Override
    public final boolean isExpectedResp(int raceId, int raceType, byte[] packet) {
        boolean isExpectedResp = false;
        byte[] packetPayload;
        byte packetEventId;
        int packetRaceId;
        try {
            if (mIsRelay) {
                // Too short to hold a wrapped inner packet; the extractors are not called.
                if (packet.length < 9) {
                    return false;
                }
                packetPayload = RelayRespExtracter.extractRelayRespPacket(packet);
                packetEventId = RelayRespExtracter.extractRaceType(packetPayload);
                packetRaceId = RelayRespExtracter.extractRaceId(packetPayload);

                isExpectedResp = (packetEventId == mRelayRaceRespType && packetRaceId == mRelayRaceId);
            } else {
                // The raceId and raceType arguments are used only for direct commands; relay
                // matching reads the inner ids from the bytes.
                isExpectedResp = (raceType == mRaceRespType && raceId == mRaceId);
            }
        } catch (Exception e) {
            // Any extraction failure is logged and treated as not expected.
            gLogger.e(e);
        }
        return isExpectedResp;
    }

    @Override
    public final boolean isRespStatusSuccess() {
        return mIsRespSuccess;
    }

    @Override
    public final byte getStatus() {
        return mStatusCode;
    }

    /*
     * When stage is completed or errorOccurred, call this method.
     */
    @Override
    public final void stop() {
        // Pending packets are dropped so later getData calls return null.
        if (mCmdPacketQueue != null)
            mCmdPacketQueue.clear();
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
        return this.mIsErrorOccurred;
    }

    @Override
    public final String getErrorReason() {
        return this.mStrErrorReason;
    }

    @Override
    public final String getSimpleName() {
        return TAG;
    }


    // polls the queue again on the main thread
    @Override
    public final boolean doRetry() {

        // The counter is incremented before comparing, so with the default mMaxRetry of 0 the
        // first call already returns false; with 2 the first two calls retry.
        if (++this.mRetryCount <= this.mMaxRetry) {
            if (this.isCmdQueueEmpty()) {
                // A drained queue is rebuilt, which replaces the map entry for TAG with a fresh
                // packet.
                genRacePackets();
            }
            gLogger.d(TAG, "start to retry");
            // The poll is posted to the main looper instead of running on the caller's thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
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

    @Override
    public final boolean isWaitingResp() {
        return mIsWaitingResp;
    }

    protected final RacePacket createWrappedRelayPacket(RacePacket wrappedPacket) {
        RacePacket resultPacket = null;
        if (mMmiMgr.getAwsPeerDst() != null) {
            resultPacket = new RaceCmdRelayPass(mMmiMgr.getAwsPeerDst(), wrappedPacket);
        } else {
            Dst dst = new Dst();
            dst.Type = 0x06;
            dst.Id = -1;
            resultPacket = new RaceCmdRelayPass(dst, wrappedPacket);
        }
        return resultPacket;
    }

    @Override
    public final byte[] getData() {
        gLogger.d(TAG, "getData()");

        // Returns null once the queue is empty, which the extra requests from prePoolCmdQueue can
        // hit.
        RacePacket cmd = this.mCmdPacketQueue.poll();
        if (cmd != null) {
            if (cmd.isNeedResp()) {
                mIsWaitingResp = true;
                // The manager's response timer starts only for packets flagged as needing a
                // response.
                mMmiMgr.startRspTimer();
            }
            return cmd.getRaw();
        } else {
            gLogger.d(TAG, "getData(): cmd is null");
            return null;
        }
    }

    @Override
    public final TxSchedulePriority getPriority() {
        return mTxSchedulePriority;
    }

    @Override
    public final String getLockerKey() {  //create this key for TxScheduler to generate lock for this module
        // The same constant for every stage, so the scheduler shares one lock across all stages of
        // this module.
        return "AirohaMMI1568";
    }

    // relay race id
    protected int mRelayRaceId = 0x0d01;
    // relay response race type
    protected byte mRelayRaceRespType = RaceType.INDICATION;
    /**
     * Set only by the XML constructor for non-AGENT roles; it switches isExpectedResp and
     * handleResp to inner-packet matching.
     */
    protected boolean mIsRelay = false;

}
