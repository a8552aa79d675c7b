/*
 * Builds one RACE command from an XML command description, hands it to the host's transmit
 * scheduler and decodes the matching response back into named values. The constructor loads the
 * request and response slice formats for a command tag and reads the expected race ID and response
 * type from them. Callers set request values, then start() turns them into a packet that is put
 * both in the send queue and in a map keyed by TAG. handleResp() matches incoming packets, reads
 * the status byte and parses the payload through the response format; on success the completion
 * callback fires and getResponse* read the decoded values. For the partner role the command is
 * wrapped in a relay command, and relay responses are unwrapped before matching.
 */
package com.lorvevel.libmmi158x.stage;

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
import com.lorvevel.libmmi158x.LorvevelMmiListenerMgr;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libutils.BitConverter;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Acts both as a stage driven by the MMI manager and as the data source the scheduler pulls
 * packets from through getData().
 */
public class MmiStage implements ILorvevelMmiStage, TxScheduler.ITxScheduledData {

    // MMI
    protected LorvevelMmiMgr158x mMmiMgr;

    /**
     * Reassigned by every constructor, to the class name or to "Stage_CommonXml_" plus the command
     * tag; it is also the key under which the packet is stored in mCmdPacketMap.
     */
    protected String TAG = "AirohaMmiStage158x";
    public LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * Set only by stop(); once true, start() returns without generating or sending anything.
     */
    private boolean mIsStopped = false;

    protected boolean mIsErrorOccurred = false;

    protected boolean mFlagStopWhenFail = false;

    /**
     * With the default 0, the first doRetry() call already fails: ++mRetryCount gives 1, which is
     * not <= 0.
     */
    protected int mMaxRetry = 0; // number only
    protected int mRetryCount = 0; // number only

    /**
     * Stays -1 until a matching response is handled; parsePayloadAndCheckCompeted sets it back to
     * -1 when the payload does not match the format.
     */
    protected byte mStatusCode = -1; // 0x00: success others:fail
    /**
     * For the partner role this holds the relay indication ID 0x0D01, and the command's own ID is
     * kept in mRelayRaceId.
     */
    protected int mRaceId = 0; // must be 2 bytes
    protected byte mRaceRespType = RaceType.RESPONSE;

    /**
     * Captured in start() right after the packets are generated and reported by
     * getTotalTaskCount().
     */
    private int mInitQueueSize = 0;
    /**
     * Incremented once per handled response whose final status code is 0.
     */
    private int mCompletedTaskCount = 0;

    /**
     * Volatile because the success flag is written while handling a response and read through
     * isRespStatusSuccess().
     */
    protected volatile boolean mIsRespSuccess;

    protected String mStrErrorReason = "Unknown";

    protected TxSchedulePriority mTxSchedulePriority = TxSchedulePriority.High;

    /**
     * Set in getData() when the polled packet needs a response.
     */
    private boolean mIsWaitingResp = false;

    protected boolean mIsCustomizedStage = false;

    // Queue
    protected Queue<RacePacket> mCmdPacketQueue; // toSend
    /**
     * Every generated packet, kept after sending so isCompleted() and isRetryUpToLimit() can check
     * status and retry counters.
     */
    protected Map<String, RacePacket> mCmdPacketMap; // Sent

    /**
     * Invoked from parsePayloadAndCheckCompeted with status 0, and only when the response passed
     * both the status and the format checks.
     */
    public interface XmlCmdCompletion {
        void complete(byte status, MmiStage mmiStage);
    }

    private AgentPartnerEnum mRole = AgentPartnerEnum.AGENT;

    /**
     * Request values by slice name, stored as hex text and read by genRacePacketWithFormat for
     * slices with no fixed value in the XML.
     */
    Map<String, String> mParameter = new HashMap<>();
    /**
     * Filled only by a successful parse; getResponse* dereference it, so they need a successful
     * response first.
     */
    private Map<String, String> mResponse;
    /**
     * Expected values per response slice name that take precedence over the value in the response
     * XML.
     */
    Map<String, String> mResponseFilter = new HashMap<>();

    /**
     * When false, a non-zero status byte is ignored and only the format check decides success.
     */
    private boolean mCheckStatusCode = true; //default check the status code is 0

    protected boolean mIsRelay = false;
    protected int mRelayRaceId = 0x0D01;
    protected byte mRelayRaceRespType = RaceType.INDICATION;

    private Context mCtx;
    private SlicePackFormat mCommandFormat;
    private SlicePackFormat mCommandResponse;


    private XmlCmdCompletion mCompletion;

    /**
     * Static, so the values are shared by every stage; PRE_POLL_SIZE is how many times
     * prePoolCmdQueue hands the stage to the scheduler when two or more packets are queued.
     */
    private static int PRE_POLL_SIZE = 4;
    /**
     * Milliseconds pollCmdQueue sleeps before each hand-off; 0 disables the sleep.
     */
    private static int DELAY_POLL_TIME = 0;

    public static boolean gIsAgentRight;

    public LorvevelMmiListenerMgr gLorvevelMmiListenerMgr;

    /**
     * Base constructor for stages that build their own packets; no XML formats are loaded, and the
     * response type defaults to RESPONSE.
     */
    public MmiStage(LorvevelMmiMgr158x mmiMgr) {
        this.gLorvevelMmiListenerMgr = mmiMgr.gLorvevelMmiListenerMgr;
        this.mMmiMgr = mmiMgr;
        mCmdPacketQueue = new ConcurrentLinkedQueue<>();
        mCmdPacketMap = new LinkedHashMap<>();
        mRaceRespType = RaceType.RESPONSE;
        TAG = this.getClass().getSimpleName();
    }

    @Override
    public final boolean isCustomizedStage() {
        return mIsCustomizedStage;
    }

    /**
     * Defaults to the agent role with status-code checking on.
     */
    public MmiStage(LorvevelMmiMgr158x mmiMgr, Context ctx , String commandTag) {
        this (mmiMgr, ctx ,commandTag ,AgentPartnerEnum.AGENT);
    }

    public MmiStage(LorvevelMmiMgr158x mmiMgr, Context ctx , String commandTag, AgentPartnerEnum role) {
        this(mmiMgr, ctx ,commandTag, role ,true);
    }

    /**
     * Both XML lookups use the same tag. The request must define race_id and the response must
     * define race_type, or parsing the null value throws. Example: race_id "0x0A00" becomes 2560
     * after stripping "0x" and parsing base 16. Byte.parseByte with radix 16 accepts only 00 to 7F
     * for race_type.
     */
    public MmiStage(LorvevelMmiMgr158x mmiMgr, Context ctx , String commandTag, AgentPartnerEnum role, boolean checkStatusCode) {
        this(mmiMgr);
        TAG ="Stage_CommonXml_"+commandTag;
        mCtx = ctx;

        mCommandFormat = CommandFactory.getDefaultCommandFactory(mCtx).getCommand(commandTag);
        mCommandResponse = CommandFactory.getDefaultCommandFactory(mCtx).getResponse(commandTag);
        mRole = role;

        // An agent stage matches the command's own response; any other role expects the relay
        // indication 0x0D01 and checks the real ID and type after unwrapping.
        if(role == AgentPartnerEnum.AGENT) {
            mRaceId = Integer.parseInt(getRequestFormatStringValue("race_id").replace("0x" , ""), 16);
            mRaceRespType = Byte.parseByte(getResponseFormatStringValue("race_type").replace("0x" , ""), 16);;

        }else {
            //When use RelayPass, need to do the following modification
            mRaceId = 0x0D01;
            mRaceRespType = RaceType.INDICATION;

            //put original Race command information into mRelayRaceId and mRelayRaceRespType
            mRelayRaceId = Integer.parseInt(getRequestFormatStringValue("race_id").replace("0x" , ""), 16);
            mRelayRaceRespType = Byte.parseByte(getResponseFormatStringValue("race_type").replace("0x" , ""), 16);;

            mIsRelay = true;
        }

        mCheckStatusCode = checkStatusCode;

    }

    /**
     * Stores the packet under TAG, so a second call, as in doRetry(), replaces the earlier packet
     * in the map instead of adding one.
     */
    protected void genRacePackets() {
        RacePacket packet = produceRacePackets();
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);

    }

    /**
     * For a non-agent role the packet built from mParameter becomes the payload of a RELAY_RACE
     * command built by a temporary agent stage; the recursive call ends there because that stage
     * has the agent role.
     */
    private RacePacket produceRacePackets() {
        RacePacket racePacket = genRacePacketWithFormat(mParameter);

        // wrap the command into a relay command for the partner
        if(mRole != AgentPartnerEnum.AGENT) {
            MmiStage peerStage = new MmiStage(mMmiMgr, mCtx, "RELAY_RACE", AgentPartnerEnum.AGENT);
            int relayPacketId ;
            // With no known peer destination a fixed default Dst is used, the same one
            // createWrappedRelayPacket falls back to.
            if(mMmiMgr.getAwsPeerDst() != null) {
                relayPacketId = Converter.bytesToU16(mMmiMgr.getAwsPeerDst().Id, mMmiMgr.getAwsPeerDst().Type);
            }else  {
                Dst rxLocaldst = new Dst();
                rxLocaldst.Type = 6;
                rxLocaldst.Id = -1;
                relayPacketId = Converter.bytesToU16(rxLocaldst.Id, rxLocaldst.Type);
            }
            // The cast keeps the low 16 bits of the combined ID and type.
            peerStage.setRequestUInt16("relay_id",  (short)relayPacketId );

            peerStage.setRequestArray("race_cmd_payload", racePacket.getRaw());

            return peerStage.produceRacePackets();
        }

        return racePacket;
    }

    /**
     * No-op here; both overloads are protected hooks for subclasses.
     */
    protected void placeCmd(RacePacket cmd) {
    }

    protected void placeCmd(RacePacket cmd, String waitingNotification) {
    }

    /**
     * A response counts as successful only when the status is 0 (or the check is off) and the
     * payload matches the response format. On failure mStatusCode becomes -1, which handleResp
     * then reads, so a status of 0 with a mismatching payload still ends as failed and is not
     * counted as completed.
     */
    protected void parsePayloadAndCheckCompeted(int race_id, byte[] race_cmd_payload, byte status, int race_type) {
        byte foundStatus = status;
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(race_cmd_payload));

        // Looked up by TAG, so it is the packet last stored by genRacePackets.
        RacePacket racePacket = mCmdPacketMap.get(TAG);

        Map<String, String> response = genResponseWithFormat(race_cmd_payload);

        if(!mCheckStatusCode){
            foundStatus = 0;
        }

        if (foundStatus == 0 && response != null) {
            mResponse = response;
            racePacket.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;
            if (mCompletion != null) {
                mCompletion.complete((byte) 0, this);
            }
        } else {
            racePacket.setPacketStatusEnum(PacketStatusEnum.Error);
            mStatusCode = -1;
        }

    }

    public void onSendCompletion(XmlCmdCompletion completion) {
        mCompletion = completion;
    }

    /**
     * Stored as hex text so genRacePacketWithFormat can parse it back with radix 16.
     */
    public void setRequestUInt8(String key , byte value){
        mParameter.put(key , Converter.byte2HexStr(value));
    }

    public void setRequestUInt16(String key , short value){
        mParameter.put(key , Converter.shortToHexStr(value));

    }

    /**
     * The four bytes from BitConverter.GetBytes are written in reverse order before being turned
     * into text, because genRacePacketWithFormat parses the stored string as a single hex number.
     */
    public void setRequestUInt32(String key , int value){
        byte[] responseValueLittle = BitConverter.GetBytes(value);
        byte[] responseValue = new byte[] {responseValueLittle [3] ,responseValueLittle [2] ,responseValueLittle [1] ,responseValueLittle [0]};

        mParameter.put(key , BitConverter.ToString(responseValue));
    }

    public void setRequestArray(String key , byte[] value){
        mParameter.put(key , Converter.byteArrayToHexString(value));
    }

    /**
     * Returns short so values 0x80 to 0xFF stay positive, e.g. "0xFF" gives 255. Slices with a
     * fixed value are checked during parsing but not stored in the map, so they are answered from
     * the response XML instead; a key in neither throws.
     */
    public short getResponseUInt8(String key) throws Exception{
        String tag = mResponse.get(key);
        if(tag != null) {
            return Short.parseShort(tag.replace("0x",""), 16);
        }

        tag = getResponseFormatStringValue(key);
        if(tag != null) {
            return Short.parseShort(tag.replace("0x",""), 16);
        }else{
            throw new Exception("response value not found : "+key);
        }
    }

    /**
     * Same lookup order as getResponseUInt8; "0x1234" gives 4660.
     */
    public int getResponseUInt16(String key) throws  Exception{
        String tag =  mResponse.get(key);
        if(tag != null) {
            return Integer.parseInt(tag.replace("0x",""), 16);
        }

        tag = getResponseFormatStringValue(key);
        if(tag != null) {
            return Integer.parseInt(tag.replace("0x",""), 16);
        }else{
            throw new Exception("response value not found : "+key);
        }
    }

    /**
     * Returns long so values up to 0xFFFFFFFF stay positive.
     */
    public long getResponseUInt32(String key) throws Exception{
        String tag =  mResponse.get(key);
        if(tag != null) {
            return Long.parseLong(tag.replace("0x",""), 16);
        }

        tag = getResponseFormatStringValue(key);
        if(tag != null) {
            return Long.parseLong(tag.replace("0x",""), 16);
        }else{
            throw new Exception("response value not found : "+key);
        }
    }

    /**
     * Decodes the stored hex text into bytes, e.g. "0xA1B2" gives {0xA1, 0xB2}.
     */
    public byte[] getResponseArray(String key) throws  Exception{
        String tag =  mResponse.get(key);
        if(tag != null) {
            return Converter.hexStrToBytes(tag.replace("0x",""));
        }

        tag =  getResponseFormatStringValue(key);
        if(tag != null) {
            return Converter.hexStrToBytes(tag.replace("0x",""));
        }else{
            throw new Exception("response value not found : "+key);
        }
    }

    /**
     * Turns the value into a filter: parsing fails unless the response slice of that name equals
     * it. The bytes are stored in reverse order, like setRequestUInt32.
     */
    public void setResponseUInt16(String key, short value){
        byte[] responseValueLittle = BitConverter.GetBytes(value);
        byte[] responseValue = new byte[] {responseValueLittle [1] ,responseValueLittle [0]};
        mResponseFilter.put(key,BitConverter.ToString(responseValue));
    }

    public void setResponseUInt32(String key, int value){
        byte[] responseValueLittle = BitConverter.GetBytes(value);
        byte[] responseValue = new byte[] {responseValueLittle [3] ,responseValueLittle [2] ,responseValueLittle [1] ,responseValueLittle [0]};
        mResponseFilter.put(key,BitConverter.ToString(responseValue));
    }

    /**
     * Returns null when the request format has no such slice.
     */
    private String getRequestFormatStringValue(String key){
        if(mCommandFormat.getSlice(key) == null)
            return null;

        return mCommandFormat.getSlice(key).value;
    }

    /**
     * The header slices are skipped because the RacePacket constructor writes them. A slice with a
     * value in the XML is fixed. An empty one is taken from the request map and must be set, or
     * this throws.
     */
    private RacePacket genRacePacketWithFormat(Map<String, String> request) {
        // Only these two header values are read here; the slice loop below skips them and the
        // RacePacket constructor writes them.
        int race_id = Integer.parseInt(mCommandFormat.getSlice("race_id").value.replace("0x",""), 16);
        byte race_type = Byte.parseByte(mCommandFormat.getSlice("race_type").value.replace("0x",""), 16);

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        for (SliceProperty slice : mCommandFormat.format_list) {

            if(slice.name.equalsIgnoreCase("packet_type") || slice.name.equalsIgnoreCase("race_type") || slice.name.equalsIgnoreCase("packet_len") || slice.name.equalsIgnoreCase("race_id"))
                continue;

            // A slice counts as unset when its XML value is null or empty.
            boolean useRequestDefaultValue = (slice.value == null || slice.value.length() == 0);

            // Slice types other than these four add no bytes, since the switch has no default.
            switch(slice.type) {
                case "uint8":
                    // Only the low eight bits are kept, so "0x1FF" writes 0xFF.
                    if(useRequestDefaultValue)
                        os.write((byte)(Integer.parseInt(request.get(slice.name).replace("0x",""), 16) & 0xFF));
                    else
                        os.write((byte)(Integer.parseInt(slice.value.replace("0x",""), 16) & 0xFF));
                    break;
                case "uint16":
                {
                    // Example: "0x1234" parses to 4660, is masked to 16 bits and written as the
                    // two bytes from Converter.shortToBytes.
                    int value = useRequestDefaultValue ? Integer.parseInt(request.get(slice.name).replace("0x",""), 16) : Integer.parseInt(slice.value.replace("0x",""), 16);
                    int intValue = (value & 0xFFFF);
                    short valueShort = (short) intValue;
                    byte[] valueBytes = Converter.shortToBytes(valueShort);

                    os.write(valueBytes[0]);
                    os.write(valueBytes[1]);
                }
                break;

                case "uint32":
                {
                    // Parsed as long so uint32 values up to FFFFFFFF fit, then cast to int.
                    int value = (int) (useRequestDefaultValue ? Long.parseLong(request.get(slice.name).replace("0x",""), 16) : Long.parseLong(slice.value.replace("0x",""), 16));
                    // Written in the byte order Converter.intToBytes returns, four bytes per
                    // slice.
                    byte[] valueBytes = Converter.intToBytes(value);
                    os.write(valueBytes[0]);
                    os.write(valueBytes[1]);
                    os.write(valueBytes[2]);
                    os.write(valueBytes[3]);
                    break;
                }
                case "uint8_array":
                    // The whole hex string is written, so its length sets the array length; no
                    // array_length is applied on the request side.
                    byte[] array = Converter.hexStringToByteArray((useRequestDefaultValue ? request.get(slice.name) : slice.value).replace("0x",""));
                    for(byte a : array) {
                        os.write(a);
                    }
                    break;
            }
        }

        // Holds only the body slices.
        byte[] packet = os.toByteArray();

        return new RacePacket(race_type, race_id, packet);
    }

    /**
     * Returns null when the response format has no such slice.
     */
    private String getResponseFormatStringValue(String key){
        if(mCommandResponse.getSlice(key) == null)
            return null;

        return mCommandResponse.getSlice(key).value;
    }

    /**
     * Walks the response slices with a byte cursor over the payload. Slices with an expected
     * value, from mResponseFilter or the XML, are compared and not stored; the rest are stored as
     * "0x" followed by the bytes, most significant first. Null means a mismatch or a payload too
     * short for the format, and the caller treats both as failure.
     */
    private Map<String, String> genResponseWithFormat(byte[] response){
        int cursor = 0;
        boolean isMisMatch = false;

        Map<String, String> map = new HashMap<>();
        for (SliceProperty slice : mCommandResponse.format_list) {
            // The length field is stepped over without a check.
            if(slice.name.equalsIgnoreCase("packet_len"))
            {
                cursor+=2;
                continue;
            }

            String filterValue = slice.value;
            if(mResponseFilter.containsKey(slice.name)) {
                filterValue = mResponseFilter.get(slice.name);
            }

            // A missing value becomes empty so the checks below need no null test.
            if(filterValue == null)
                filterValue = "";

            boolean isHasFilter = false;
            if(!filterValue.isEmpty()) {
                isHasFilter = true;
                if (filterValue.toLowerCase().startsWith("0x")) {
                    filterValue = filterValue.substring(2);
                }
            }

            try {

                switch (slice.type) {
                    case "uint8":
                        if(isHasFilter){
                            // A mismatch is checked right after this slice, so parsing stops at
                            // the first differing field.
                            isMisMatch = (response[cursor] & 0xFF) != Integer.parseInt(filterValue, 16);
                        }else{
                            map.put(slice.name, "0x"+ Converter.byte2HexStr(response[cursor]));
                        }
                        cursor += 1;
                        break;
                    case "uint16":
                        if(isHasFilter){
                            // The byte at cursor+1 is passed first, the same order used for the
                            // stored text in the else branch.
                            isMisMatch = (Converter.bytesToU16(response[cursor + 1], response[cursor]) != Integer.parseInt(filterValue, 16));
                        }else{
                            map.put(slice.name, "0x"+ Converter.byte2HexStr(new byte[]{response[cursor + 1], response[cursor]}));
                        }
                        cursor += 2;
                        break;
                    case "uint32":
                        if(isHasFilter){
                            // The expected value is parsed as long and cast to int so values above
                            // 0x7FFFFFFF compare on the same 32 bits.
                            isMisMatch = (Converter.bytesToInt32(new byte[]{response[cursor], response[cursor + 1], response[cursor + 2], response[cursor + 3]}) != (int) Long.parseLong(filterValue, 16));
                        }else {
                            // Stored with the four bytes reversed, so payload bytes 78 56 34 12
                            // become "0x12345678".
                            map.put(slice.name, "0x"+ Converter.byte2HexStr(new byte[]{response[cursor + 3], response[cursor + 2], response[cursor + 1], response[cursor]}));
                        }
                        cursor += 4;
                        break;
                    case "uint8_array":
                        int len = 0;
                        // "*" takes every remaining byte; otherwise the length is hex, so "0x10"
                        // means 16 bytes. Arrays are never compared against a filter.
                        if(slice.array_length.equalsIgnoreCase("*")){
                            //take to the end
                            len = response.length - cursor;
                        }else{
                            len = Integer.parseInt(slice.array_length.replace("0x", ""), 16);
                        }

                        byte[] buffer = new byte[len];
                        System.arraycopy(response, cursor, buffer, 0, len);
                        cursor+=len;

                        map.put(slice.name, "0x"+ Converter.byte2HexStr(buffer));
                        break;
                }
            }
            catch (Exception e) {
                gLogger.d(TAG,"Warning = Response is mismatched. packet: " + Converter.byte2HexStr(response));
                gLogger.d(TAG,
                        "slice.name: " + slice.name +
                        ", slice.type: " + slice.type +
                        ", slice.value: " + slice.value +
                        ", slice.array_length: " + slice.array_length);

                gLogger.e(e);
                return null;
            }


            if(isMisMatch) {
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

    /**
     * These static accessors change behaviour for every stage at once.
     */
    public static int getPrePollSize() {
        return PRE_POLL_SIZE;
    }

    public static void setPrePollSize(int prePollSize) {
        MmiStage.PRE_POLL_SIZE = prePollSize;
    }

    public static int getDelayPollTime() {
        return DELAY_POLL_TIME;
    }

    public static void setDelayPollTime(int delayPollTime) {
        MmiStage.DELAY_POLL_TIME = delayPollTime;
    }

    /**
     * Sets mRaceId and mRaceRespType so handleResp matches the reply to this read. The payload is
     * the first two bytes of nvKey followed by the 1000 ms lock duration as encoded by
     * Converter.shortToBytes, so nvKey needs at least two bytes.
     */
    protected final RacePacket genReadNvKeyPacket(byte[] nvKey) {
        mRaceId = 0x0a00;
        mRaceRespType = RaceType.RESPONSE;
        RacePacket p = new RacePacket(AppId.MMI, RaceType.CMD_NEED_RESP, mRaceId);

        final short READ_NV_LOCKED_DURATION_MS = 1000;
        byte[] lockDuration = Converter.shortToBytes(READ_NV_LOCKED_DURATION_MS);

        byte[] payload = new byte[]{nvKey[0], nvKey[1], lockDuration[0], lockDuration[1]};
        p.setPayload(payload);

        return p;
    }

    /**
     * Generates the packet, records the queue size as the total task count, then hands the stage
     * to the scheduler; a stopped stage does nothing.
     */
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
        if (mCmdPacketQueue.size() != 0) {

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
        if (mCmdPacketQueue.size() != 0) {

            if (mCmdPacketQueue.size() >= 2) {
                gLogger.d(TAG, " PrePollSize = " + getPrePollSize());
                for (int i = 0; i < getPrePollSize(); i++) {
                    poolCmdToSend();
                }
            } else {
                // only one
                poolCmdToSend();
            }
        }
    }

    /**
     * Each call registers this stage once with the host's scheduler.
     */
    private void poolCmdToSend() {
        gLogger.d(TAG, "pollCmdQueue: sendToScheduler");
        mMmiMgr.getHost().sendToScheduler(this);
    }


    /**
     * Anything but the expected ID and response type is ignored without touching state.
     */
    @Override
    public final void handleResp(int race_id, byte[] race_id_payload, int race_type) {

        int pktId = race_id;

        gLogger.d(TAG, "Rx packet: " + Converter.byte2HexStr(race_id_payload));

        if (pktId == mRaceId && race_type == mRaceRespType) {

            // Cleared first so a relay packet for another command, which returns below, leaves the
            // stage unsuccessful.
            mIsRespSuccess = false;

            if(mIsRelay){
                // unwrap the original response from the relay response
                race_id_payload = RelayRespExtracter.extractRelayRespPacket(race_id_payload);
                race_type = RelayRespExtracter.extractRaceType(race_id_payload);
                pktId = RelayRespExtracter.extractRaceId(race_id_payload);

                // The outer 0x0D01 indication matched, but the inner response belongs to another
                // command.
                if(race_type != mRelayRaceRespType || pktId != mRelayRaceId) {
                    return;
                }
                mStatusCode = RelayRespExtracter.extractStatus(pktId, race_id_payload);
            }
            else {
                // The status byte is read at offset 8 for IDs 0x0900 and 0x0901 and at offset 6
                // for every other ID.
                if(pktId == 0x0900 || pktId == 0x0901){
                    mStatusCode = race_id_payload[8];
                }else {
                    mStatusCode = race_id_payload[6];
                }
            }

            parsePayloadAndCheckCompeted(pktId, race_id_payload, mStatusCode, race_type);
            // Reads the code after parsing, which may have reset it to -1 on a format mismatch.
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
        // True only when every stored packet is marked Success; an empty map, as before start(),
        // also gives true.
        for (RacePacket packet : mCmdPacketMap.values()) {
            if (packet.getPacketStatusEnum() != PacketStatusEnum.Success) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean isCmdQueueEmpty() {
        return mCmdPacketQueue.isEmpty();
    }

    @Override
    public final boolean isRetryUpToLimit() {
        // Despite its name this rebuilds the send queue: it is cleared and every NotSend packet is
        // requeued with its retry counter raised. It returns true at the first packet found at its
        // limit and leaves the rest of the queue unfilled.
        mCmdPacketQueue.clear();
        for (RacePacket t : mCmdPacketMap.values()) {
            if (t.isRetryUpperLimit()) {
                gLogger.d(TAG, "retry reach upper limit: " + t.toHexString());
                return true;
            } else if (t.getPacketStatusEnum() == PacketStatusEnum.NotSend) {
                t.increaseRetryCounter();
                mCmdPacketQueue.offer(t);
            }
        }

        return false;
    }

    @Override
    public final byte getRespType() {
        return mRaceRespType;
    }


    @Override
    public final boolean isExpectedResp(int pkt_id, int race_type, byte[] payload) {
        try {
            if (mIsRelay) {
                // Payloads shorter than 9 bytes are rejected before unwrapping; errors while
                // unwrapping also return false.
                if (payload.length < 9) {
                    return false;
                }
                payload = RelayRespExtracter.extractRelayRespPacket(payload);
                byte cmdRaceType = RelayRespExtracter.extractRaceType(payload);
                int cmdRaceId = RelayRespExtracter.extractRaceId(payload);
                return (cmdRaceType == mRelayRaceRespType && cmdRaceId == mRelayRaceId);
            }
            return (race_type == mRaceRespType && pkt_id == mRaceId);
        }catch (Exception e){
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
        // Clears pending packets and marks the stage stopped so a later start() does nothing.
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
        return mInitQueueSize; // total task count will not change after stage start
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
        // Pre-increment, so with mMaxRetry 2 the first two calls retry and the third returns
        // false.
        if (++mRetryCount <= mMaxRetry) {
            // A fresh packet is generated only when the queue is empty; it replaces the old map
            // entry under TAG.
            if (isCmdQueueEmpty()) {
                genRacePackets();
            }
            gLogger.d(TAG, "start to retry");

            // pollCmdQueue runs later on the main looper, so this returns true before anything is
            // sent and any poll delay sleeps the main thread.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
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
    public final boolean isWaitingResp() {
        return mIsWaitingResp;
    }

    /**
     * Uses the peer destination when known, otherwise the same fixed default Dst as
     * produceRacePackets.
     */
    protected final RacePacket createWrappedRelayPacket(RacePacket toBeWrapped){
        Dst rxLocaldst;
        if (mMmiMgr.getAwsPeerDst() != null) {
            rxLocaldst = mMmiMgr.getAwsPeerDst();
        } else {
            rxLocaldst = new Dst();
            rxLocaldst.Type = 6;
            rxLocaldst.Id = -1;
        }
        return new RaceCmdRelayPass(rxLocaldst, toBeWrapped);
    }

    @Override
    public final byte[] getData() {
        gLogger.d(TAG, "getData()");
        // Each call hands out exactly one queued packet; null when the queue is empty.
        RacePacket cmd = mCmdPacketQueue.poll();

        if (cmd != null) {
            // Only packets that need a response set the waiting flag and start the manager's
            // response timer.
            if (cmd.isNeedResp()) {
                mIsWaitingResp = true;
                mMmiMgr.startRspTimer();
            }
            return cmd.getRaw();
        }
        gLogger.d(TAG, "getData(): cmd is null");
        return null;
    }

    @Override
    public final TxSchedulePriority getPriority() {
        return mTxSchedulePriority;
    }

    @Override
    public final String getLockerKey() {
        // The same constant is returned by every instance.
        return "AirohaMMI158x";
    }


}
