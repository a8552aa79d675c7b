/*
 * Reads the extended PEQ UI record for a query id under race id 2560, using the parent's NV-key
 * read packet. It decodes a 26-byte response into PeqUiExtDataStru, optionally notifies the
 * listener, and stores the record as backup in the manager data. Short responses are counted, and
 * the stage gives up after too many.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libpeq.LorvevelPeqMgr;
import com.lorvevel.libpeq.model.PeqUiExtDataStru;
import com.lorvevel.libutils.Converter;

import java.util.Arrays;

public class PeqStageLoadUiExtData extends PeqStage {
	private byte[] mQueryId;
	/**
	 * Counts short responses across calls to parsePayloadAndCheckCompeted.
	 */
	int mRetryCount = 0;
	/**
	 * When false, no listener call is made, not even the null callback sent on giving up.
	 */
	private boolean mIsNeedCallback = true;

	public PeqStageLoadUiExtData(LorvevelPeqMgr mgr, byte[] queryId) {
		super(mgr);
		TAG = "PeqStageLoadUiExtData";
		this.mQueryId = queryId;
		mRaceId = 2560;
		mRaceRespType = RaceType.RESPONSE;
	}

	public PeqStageLoadUiExtData(LorvevelPeqMgr mgr, byte[] queryId,
			boolean isNeedCallBack) {
		super(mgr);
		TAG = "PeqStageLoadUiExtData";
		this.mQueryId = queryId;
		this.mIsNeedCallback = isNeedCallBack;
		mRaceId = 2560;
		mRaceRespType = RaceType.RESPONSE;
	}

	@Override
	protected final RacePacket genCmd() {
		return genReadNvKeyPacket(mQueryId);
	}

	@Override
	protected final void parsePayloadAndCheckCompeted(int raceId,
			byte[] payload, byte status, int raceType) {
		try {
			gLogger.d(TAG, "rx packet: " + Converter.byte2HexStr(payload));

			// The accepted length is 8 leading bytes plus 18 field bytes. Longer payloads are
			// ignored without changing any state.
			if (payload.length > 26) {
				gLogger.d(TAG, "packet length > 26");
				return;
			} else if (payload.length < 26) {
				gLogger.d(TAG, "packet length < 26");
				mRetryCount++;
				gLogger.d(TAG, "mRetryCount = " + mRetryCount);
				// Responses 1 to 3 just return; the fourth short one marks the stage completed
				// with no data.
				if (mRetryCount > 3) {
					gLogger.d(TAG, "mRetryCount > 3, skip");
					if (mIsNeedCallback) {
						gLorvevelPeqListenerMgr.OnLoadPeqUiExtData(null);
					}
					mIsCompleted = true;
				}
				return;
			}

			// ---------------------- Now parsing PeqUiExtData ---------------//
			PeqUiExtDataStru dataInfo = new PeqUiExtDataStru();
			byte[] CategoryID = Arrays.copyOfRange(payload, 8, 12);
			byte[] PayloadID = Arrays.copyOfRange(payload, 12, 16);
			byte[] SampleRate = Arrays.copyOfRange(payload, 16, 20);
			byte[] BandCount = Arrays.copyOfRange(payload, 20, 22);
			byte[] MasterGain = Arrays.copyOfRange(payload, 22, 26);

			dataInfo.setCategoryID(Converter.bytesToInt32(CategoryID));
			dataInfo.setPayloadID(Converter.bytesToInt32(PayloadID));
			dataInfo.setSampleRate(Converter.bytesToInt32(SampleRate));
			// The band count bytes are swapped in the same way as the module id in
			// PeqStageGetPeqGrpIdx.
			dataInfo.setBandCount(Converter.bytesToShort(BandCount[1],
					BandCount[0]));
			// The wire value is divided here, and the setter multiplies it again, so 250 becomes
			// 2.5 and is stored as 250.
			dataInfo.setMasterGain(Converter.bytesToInt32(MasterGain) / 100.0);

			if (mIsNeedCallback) {
				gLorvevelPeqListenerMgr.OnLoadPeqUiExtData(dataInfo);
			}
			gMgrPeqData.setBackupPeqUiExtData(dataInfo);
			mIsCompleted = true;
		} catch (Exception e) {
			// A failed decode is only logged, and the stage stays incomplete.
			gLogger.e(e);
		}
	}
}
