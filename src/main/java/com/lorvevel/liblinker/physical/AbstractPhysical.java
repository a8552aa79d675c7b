package com.lorvevel.liblinker.physical;

import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblogger.LorvevelLogger;

public abstract class AbstractPhysical {
	public abstract int open(LinkParam InParam);
	public abstract int write(byte[] InData);
	public abstract int close();
	
	public abstract int init();
	public abstract void destroy();
	
	public abstract boolean isOpened();
	
	public abstract void startCheckConnectable();
	public abstract void stopCheckConnectable();
	
	public abstract void setReconnectParam(int periodMS, int maxLoopCount, int reconnectDelayMS);
	
	static final String TAG = "AbstractPhysical";
	
	protected LorvevelLogger gLogger = LorvevelLogger.getInstance();
	
	/**
	 * Replaces the logger for this instance only; until called, every subclass logs through the
	 * shared LorvevelLogger instance set at construction.
	 */
	public final void setLogger(LorvevelLogger InLogger)
	{
		gLogger = InLogger;
	}	
}
