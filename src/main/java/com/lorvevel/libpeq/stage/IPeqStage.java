/*
 * Contract for one step of a PEQ command sequence: send a command, receive responses, then poll
 * the waiting, completed, error and retry state.
 */
package com.lorvevel.libpeq.stage;

public interface IPeqStage {
	public abstract void start();
	public abstract void sendCmd();
	public abstract void handleRespOrInd(int raceId, byte[] payload, int status);
	public abstract boolean isWaitingResp();
	public abstract boolean isCompleted();
	public abstract boolean isError();
	public abstract boolean doRetry();
	public abstract String getSimpleName();
}
