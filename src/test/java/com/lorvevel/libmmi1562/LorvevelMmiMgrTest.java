/*
 * Drives the MMI managers of the 1562 and 1568 chips. One test queues several requests on a
 * LorvevelMmiMgr connected through R55ESEarbudsLink, records each listener call as text and waits
 * for the flow to stop. Other tests build single stages and call genRacePackets and getData as the
 * scheduler would; where an answer exists, they pass it to handleResp. The last test parses hex
 * key records into KeyActionInfo and serializes them back, with no link at all.
 */
package com.lorvevel.libmmi1562;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.libmmi1562.model.KeyActionInfo;
import com.lorvevel.libmmi1562.stage.MmiStageGetFwInfo;
import com.lorvevel.libmmi1562.stage.MmiStageGetFwInfoRelay;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libmmi1568.stage.MmiStageGetGameChatMixRatio;
import com.lorvevel.libmmi1568.stage.MmiStageGetGameMicVolume;
import com.lorvevel.libmmi1568.stage.MmiStageGetSidetoneLevel;
import com.lorvevel.libmmi1568.stage.MmiStageGetSidetoneState;
import com.lorvevel.standin.ListenerProxy;
import com.teltario.rog.standin.earbuds.R55ESEarbudsLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * The 1562 MMI manager runs its stages in turn over SPP: a partner check, the ANC settings saved to
 * the earbuds and read back, then an auto-pause query the earbuds refuse, which stops the flow.
 * Also single stages of the 1562 and 1568 MMI managers and the packets and answers they take.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LorvevelMmiMgrTest {

    @Test
    public void ancSettingsAreSavedAndReadBackAndARefusedQueryStopsTheFlow() throws Exception {
        // The same address serves as the manager's link address and as the link parameter.
        SppLinkParam param = new SppLinkParam("00:11:22:33:44:55");
        LorvevelMmiMgr mgr = new LorvevelMmiMgr(param.getLinkAddress(),
                R55ESEarbudsLink.connect(ApplicationProvider.getApplicationContext(), param, "AB1562"), param);
        // Listener calls can come from the manager's own threads, so the test uses a copy-on-write
        // list and a latch it waits on.
        List<String> calls = new CopyOnWriteArrayList<>();
        CountDownLatch stopped = new CountDownLatch(1);
        mgr.addListener("test", ListenerProxy.of(LorvevelMmiListener.class, (name, args) -> {
            // Each call is kept as its name followed by its arguments in brackets, for example
            // "notifyIrOnOff [-1]", which is the form the assertions look for.
            calls.add(name + " " + Arrays.deepToString(args));
            if (name.equals("onStopped")) {
                stopped.countDown();
            }
        }));
        // With this set, a stage whose answer is refused stops the manager, so the flow ends with
        // an onStopped call that names that stage.
        mgr.setMgrStopWhenFail(true);
        byte[] anc = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};

        // The four requests are queued without waiting. The manager runs their stages in turn, and
        // the test waits only for onStopped.
        mgr.checkPartnerExistence();
        mgr.saveAncData(anc, false);
        mgr.getAncData();
        mgr.getAutoPlayPauseStatus();
        // Blocks until onStopped has counted the latch down.
        R55ESEarbudsLink.await(stopped);

        // calls.toString() is the failure message, so a failed assertion prints every recorded
        // call.
        assertTrue(calls.toString(), calls.contains("notifyPartnerIsExisting [true]"));
        assertEquals(5, mgr.getAwsPeerDst().Type);
        assertTrue(calls.toString(), calls.contains("OnRespSuccess [MmiStage_WriteNV]"));
        // The 12 bytes read back must equal the ones saved.
        assertTrue(calls.toString(), calls.contains("notifyReadAncNv [" + Arrays.toString(anc) + "]"));
        // The auto-pause query is answered by the stage MmiStage_IR_GetOnOff, which reports -1
        // when the earbuds refuse it.
        assertTrue(calls.toString(), calls.contains("notifyIrOnOff [-1]"));
        // onStopped must be the very last call, so nothing runs after the refused stage.
        assertEquals("onStopped [MmiStage_IR_GetOnOff]", calls.get(calls.size() - 1));
    }

    @Test
    public void firmwareInfoAnswersOfTheAgentAndThePartnerSucceed() throws Exception {
        SppLinkParam param = new SppLinkParam("00:11:22:33:44:55");
        LorvevelMmiMgr mgr = new LorvevelMmiMgr(param.getLinkAddress(),
                R55ESEarbudsLink.connect(ApplicationProvider.getApplicationContext(), param, "AB1562"), param);
        // status 0, one recipient (0xFF), its info: the version text; the partner's comes relayed
        byte[] answer = new RacePacket(RaceType.INDICATION, 0x1C09, new byte[]{0, 1, (byte) 0xFF, 5, '1', '.', '0', '.', '2'}).getRaw();
        // The relay packet is two leading bytes followed by the agent answer's raw bytes
        // unchanged, all wrapped in a 0x0D01 indication.
        byte[] relay = new byte[2 + answer.length];
        relay[0] = 5;
        relay[1] = 1;
        System.arraycopy(answer, 0, relay, 2, answer.length);
        byte[] relayed = new RacePacket(RaceType.INDICATION, 0x0D01, relay).getRaw();

        // Each stage generates its packet and gives it out through getData before handleResp, the
        // same order in which the scheduler sends a request and then receives its answer.
        MmiStageGetFwInfo agent = new MmiStageGetFwInfo(mgr, AgentPartnerEnum.AGENT);
        agent.genRacePackets();
        agent.getData();
        // handleResp gets the same id and type the answer packet was built with.
        agent.handleResp(0x1C09, answer, RaceType.INDICATION);
        MmiStageGetFwInfoRelay partner = new MmiStageGetFwInfoRelay(mgr, AgentPartnerEnum.PARTNER);
        partner.genRacePackets();
        partner.getData();
        partner.handleResp(0x0D01, relayed, RaceType.INDICATION);

        assertTrue(agent.isRespStatusSuccess());
        assertTrue(partner.isRespStatusSuccess());
    }

    @Test
    public void the1568QueriesOfOneModuleNameTheirModule() throws Exception {
        SppLinkParam param = new SppLinkParam("00:11:22:33:44:55");
        LorvevelMmiMgr1568 mgr = new LorvevelMmiMgr1568(param.getLinkAddress(),
                R55ESEarbudsLink.connect(ApplicationProvider.getApplicationContext(), param, "AB1568"), param);
        // The four stages are built on a 1568 manager; only their request packets are checked, and
        // no answer is given.
        MmiStageGetGameChatMixRatio mix = new MmiStageGetGameChatMixRatio(mgr);
        MmiStageGetGameMicVolume mic = new MmiStageGetGameMicVolume(mgr);
        MmiStageGetSidetoneLevel level = new MmiStageGetSidetoneLevel(mgr);
        MmiStageGetSidetoneState state = new MmiStageGetSidetoneState(mgr);
        mix.genRacePackets();
        mic.genRacePackets();
        level.genRacePackets();
        state.genRacePackets();

        // the module id, low byte first
        assertArrayEquals(new byte[]{0x0B, 0}, payload(mix.getData()));
        assertArrayEquals(new byte[]{0x0C, 0}, payload(mic.getData()));
        assertArrayEquals(new byte[]{0x06, 0}, payload(level.getData()));
        assertArrayEquals(new byte[]{0x07, 0}, payload(state.getData()));
    }

    @Test
    public void keyRecordsWithDifferentIdsEachSerializeBackToTheirOwnRecord() {
        String tapOnKey1 = "0001550008000000";
        String doubleClickOnKey2 = "0502530008000000";

        // The 32-character string holds two records of 16 hex digits (8 bytes) each, parsed in
        // order.
        List<KeyActionInfo> keys = KeyActionInfo.ToStruct(tapOnKey1 + doubleClickOnKey2);

        // Each record's ToString must give back exactly its own 16 digits, so neither record takes
        // fields from the other.
        assertEquals(tapOnKey1, keys.get(0).ToString());
        assertEquals(doubleClickOnKey2, keys.get(1).ToString());
    }

    /** The payload of a raw packet: what follows the 6-byte header. */
    private static byte[] payload(byte[] raw) {
        return Arrays.copyOfRange(raw, 6, raw.length);
    }
}
