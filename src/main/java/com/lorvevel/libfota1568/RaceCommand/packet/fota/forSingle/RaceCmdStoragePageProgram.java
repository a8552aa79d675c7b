/*
 * Packs several StoragePageData pages into one write command. The payload is a two-byte header
 * followed by each page's 261-byte raw form, back to back. The first page's address becomes the
 * packet address.
 */
package com.lorvevel.libfota1568.RaceCommand.packet.fota.forSingle;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

/**
 * Programs several storage pages at once: storage type, page count, then 261 bytes a page; the
 * first page's address is the packet address. The answer names the address of each page written.
 */
public class RaceCmdStoragePageProgram extends RacePacket {

	public RaceCmdStoragePageProgram(byte storageType, byte pageCount, StoragePageData[] storagePageData) {
		super(RaceType.CMD_NEED_RESP, (short) 0x0402);

		int PAGE_SIZE = 261;
		// Length is 261 × pageCount + 2; for example, 2 pages give 524 bytes, with the second page
		// starting at offset 263. storagePageData must hold at least pageCount entries, and at
		// least one, since entry 0's address is always read.
		byte[] data = new byte[PAGE_SIZE * pageCount + 2];
		data[0] = storageType;
		data[1] = pageCount;
		for (int i = 0; i < pageCount; i++)
			System.arraycopy(storagePageData[i].toRaw(), 0, data, (i * PAGE_SIZE) + 2, PAGE_SIZE);

		setPayload(data);
		setAddr(storagePageData[0].StorageAddress);
	}
}
