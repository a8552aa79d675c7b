/*
 * Builds a storage page program request that needs a response, with command id 1026. The payload
 * is a two-byte header of storage type and page count, followed by each page's 261-byte raw form
 * placed back to back.
 */
package com.lorvevel.libfota1562.cmd;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.model.StoragePageData;

public class RaceCmdStoragePageProgram extends RacePacket {
	private byte mStoageType;
	private byte mPageCount;
	private StoragePageData[] mStoragePageData;

	public RaceCmdStoragePageProgram(byte storageType, byte pageCount, StoragePageData[] storagePageData) {
		super(RaceType.CMD_NEED_RESP, 1026);

		mStoageType = storageType;
		mPageCount = pageCount;
		mStoragePageData = storagePageData;
		int PAGE_SIZE = 261;
		// For 4 pages the buffer is 261 * 4 + 2 = 1046 bytes, and the loop reads pageCount entries
		// from the array.
		byte[] data = new byte[PAGE_SIZE * mPageCount + 2];
		data[0] = mStoageType;
		data[1] = mPageCount;
		for (int i = 0; i < mPageCount; i++)
			System.arraycopy(mStoragePageData[i].toRaw(), 0, data, (i * PAGE_SIZE) + 2, PAGE_SIZE);

		setPayload(data);
		// The packet address comes from the first page, so the array must hold at least one page.
		setAddr(mStoragePageData[0].getAddress());
	}
}
