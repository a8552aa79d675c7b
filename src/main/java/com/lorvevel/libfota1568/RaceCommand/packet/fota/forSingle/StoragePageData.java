/*
 * Holds one page to program and lays it out in the fixed 261-byte form that
 * RaceCmdStoragePageProgram copies: 1 CRC byte, 4 address bytes, then 256 data bytes.
 */
package com.lorvevel.libfota1568.RaceCommand.packet.fota.forSingle;

/** One 256-byte storage page to program: its CRC8, its address and its data. */
public class StoragePageData {
	public byte CRC;
	public byte[] StorageAddress;
	public byte[] Data;

	public StoragePageData(byte crc, byte[] address, byte[] data) {
		CRC = crc;
		StorageAddress = address;
		Data = data;
	}

	/** Raw page of 261 bytes: CRC at 0, address from 1, data from 5. */
	public final byte[] toRaw() {
		int PAGE_SIZE = 261;
		byte[] data = new byte[PAGE_SIZE];

		data[0] = CRC;
		// Shorter address or data arrays leave the remaining bytes zero; Data longer than 256
		// bytes makes arraycopy throw.
		System.arraycopy(StorageAddress, 0, data, 1, StorageAddress.length);
		System.arraycopy(Data, 0, data, 5, Data.length);

		return data;
	}
}
