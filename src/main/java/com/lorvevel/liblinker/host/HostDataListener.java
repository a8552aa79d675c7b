/*
 * Receives parsed packets (returning true consumes them) and scheduler timeouts.
 */
package com.lorvevel.liblinker.host;

public interface HostDataListener {
	boolean onHostPacketReceived(byte[] pkt);

	void onHostScheduleTimeout(TxScheduler.ITxScheduledData scheduledData);
}
