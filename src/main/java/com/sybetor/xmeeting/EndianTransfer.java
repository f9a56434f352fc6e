/*
 * Reverses byte order of 16- and 32-bit values; each swap is its own inverse, so the NTOH methods
 * just call the HTON ones.
 */
package com.sybetor.xmeeting;

public class EndianTransfer {
	public short HTONS(short s){
		// Example: 0x1234 becomes 0x3412; masking after the shift drops sign-extended bits.
		return (short) (((s&0x00ff)<<8) | ((s>>8)&0x00ff));
	}
	
	public short NTOHS(short s){
		return HTONS(s);
	}
	
    public int HTONL(int s){
    	// Example: 0x12345678 becomes 0x78563412, whatever the host's own byte order.
    	return  ((0x000000ff & s) << 24)      |
                  ((0x0000ff00 & s) << 8)      |
                  ((0x00ff0000 & s) >> 8)      |
                  ((s >> 24) & 0x000000ff); 
    }
    
    public int NTOHL(int s){
    	return HTONL(s);
    }
}
