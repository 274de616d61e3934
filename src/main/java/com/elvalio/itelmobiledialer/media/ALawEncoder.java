/*
 * Encodes 16-bit PCM samples into 8-bit A-law bytes through one lazily created shared instance:
 * each sample's sign picks an XOR mask, its magnitude picks a segment from
 * ALawSegmentTable.segmentEnds, and four bits taken below that segment fill the low nibble.
 */
package com.elvalio.itelmobiledialer.media;

public class ALawEncoder
{
	public static ALawEncoder instance;

	public static synchronized ALawEncoder getInstance()
	{
		if (instance == null)
			instance = new ALawEncoder();
		
		return instance;
	}	

	/**
	 * Returns length; alaw must have room for start + length bytes, and pcmAudio must hold length
	 * samples.
	 */
	public int encode(short[] pcmAudio, int start, byte[] alaw, int length)
	{
    	int mask, seg, i, j, aval, tmpval;

    	// samples are read from the beginning of pcmAudio, output is written from start
    	for (i = start, j = 0; i < start + length; i++, j++)
    	{
    		aval = pcmAudio[j];
        	if (aval >= 0) 
        	{
            	mask = 0xD5;
        	} 
        	else 
        	{
            	mask = 0x55;
            	aval = -aval - 1;
        	}

        	for (seg = 0; seg < 8; seg++) 
        	{
            	if (aval <= ALawSegmentTable.segmentEnds[seg])
                	break;
        	}

        	tmpval = (seg << 4);
        	// segment 0 shifts by 4, higher segments by seg + 3
        	tmpval |= ((aval >> ((seg > 0) ? seg + 3 : 4)) & 0x0F);
        	alaw[i] = (byte) (tmpval ^ mask);
    	}

    	return length;
	}
	
	private ALawEncoder() {}
}
