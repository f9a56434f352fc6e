/*
 * Loads the SQEfltV151 native library when the class is first initialized and declares its entry
 * points: an init and process pair over microphone and speaker buffers, sample-rate converters
 * between 8k, 16k, 44k and 48k, and ReSampleExit.
 */
package com.sybetor.xmeeting;

public class SQE {
	static {
		// If the library is missing, loadLibrary throws UnsatisfiedLinkError during class
		// initialization, so no method here can be called.
		System.loadLibrary("SQEfltV151");
	}
    
	public native short cntSqeInit(int iSampleRate , int iFrameSize , int iUpchnl , int iDwnchnl);
    
	public native short cntSqeProc(byte[] cMicData , byte[] cSpkData ,byte[] cSqeData ,byte[] cAecData);
    
    /**
     * Each converter takes an input buffer, its frame length, an output buffer and a mode
     * argument; only the rate pairs named here exist.
     */
    public native short ReSample44kto16k(byte[] cMicData , int frameLen , byte[] cSqeData , int iMixMod);
    
    public native short ReSample44kto8k(byte[] cMicData , int frameLen , byte[] cSqeData , int iMixMod);
    
    public native short ReSample16kto44k(byte[] cMicData , int frameLen , byte[] cSqeData , int iMixMod);
    
    public native short ReSample16kto8k(byte[] cMicData , int frameLen , byte[] cSqeData , int iMixMod);
    
    public native short ReSample8kto16k(byte[] cMicData , int frameLen , byte[] cSqeData , int iMixMod);
    
    public native short ReSample8kto44k(byte[] cMicData , int frameLen , byte[] cSqeData , int iMixMod);
    
    public native short ReSampleExit();
    
    public native short ReSample48kto16k(byte[] cMicData , int frameLen , byte[] cSqeData , int iMixMod);
    
    public native short ReSample16kto48k(byte[] cMicData , int frameLen , byte[] cSqeData , int iMixMod);
    
    public native short ReSample48kto8k(byte[] cMicData , int frameLen , byte[] cSqeData , int iMixMod);
    
    public native short ReSample8kto48k(byte[] cMicData , int frameLen , byte[] cSqeData , int iMixMod);
}
