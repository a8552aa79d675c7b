/*
 * Callbacks through which the link state machine reports connection progress, received data,
 * failure codes and MTU changes to its owner.
 */
package com.lorvevel.liblinker.statemachine;

public interface LorvevelStateListener {
	public abstract void onFailed(int reason);
	public abstract void onConnected();
	public abstract void onInitialized();
	public abstract void onDisconnected();
	public abstract void onDataReceived(byte [] data);
	public abstract void onWaitingConnectable();
	public abstract void onMtuChanged(int mtu);
	
}
