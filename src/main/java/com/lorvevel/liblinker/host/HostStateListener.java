/*
 * Receives link lifecycle events passed on from the host's state machine.
 */
package com.lorvevel.liblinker.host;

public interface HostStateListener {
	void onHostConnected();

	void onHostInitialized();

	void onHostDisconnected();

	void onHostError(int errCode);

	void onHostWaitingConnectable();

}
