/*
 * Carries one detection result: a level, FF and FB gains as doubles, and agent and partner
 * stationary noise as ints. The constructor sets all five values, and there are only getters, no
 * setters.
 */
package com.lorvevel.libanc.model;

public class EnvironmentDetectionInfo {
	private int mLevel;
	private double mFFGain;
	private double mFBGain;
	private int mAgentStationaryNoise;
	private int mPartnerStationaryNoise;

	/**
	 * Stores the arguments unchanged, with no range checks, so any int or double is accepted.
	 */
	public EnvironmentDetectionInfo(
			int level, 
			double FFGain,
			double FBGain,
			int agentStationaryNoise, 
			int partnerStationaryNoise) 
	{
		this.mLevel = level;
		this.mFFGain = FFGain;
		this.mFBGain = FBGain;
		this.mAgentStationaryNoise = agentStationaryNoise;
		this.mPartnerStationaryNoise = partnerStationaryNoise;
	}
	
	final public int getLevel(){
		return mLevel;
	}

	final public double getFFGain(){
		return mFFGain;
	}
	
	final public double getFBGain(){
		return mFBGain;
	}
	
	final public int getAgentStationaryNoise(){
		return mAgentStationaryNoise;
	}
	
	final public int getPartnerStationaryNoise(){
		return mPartnerStationaryNoise;
	}
}
