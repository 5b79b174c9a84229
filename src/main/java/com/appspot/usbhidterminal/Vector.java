/*
 * Packs bytes into ints high byte first and unpacks them, and moves strings to and from
 * zero-padded windows-1256 buffers. byteToString trims, which removes the zero padding that
 * stringToByte adds.
 */
package com.appspot.usbhidterminal;

public class Vector {

	public int byteToInt(byte hb, byte lb)
	{
		int i;
		// Sign extension from the cast is masked off by 0xFF00; hb (byte)0x80 with lb 0x01 gives
		// 0x8001.
		i = (int)hb;
		i = i << 8;
		i = i & 0xFF00;
		i = i | ((int)lb & 0x00FF);	
		
		return i;
	}
	
	public int byteToInt2(byte hb, byte lb){
		int i = ((int) hb & 0xFF) << 8;
		i = i | ((int) lb & 0xFF);
		return i;
	}
	
	public int byteToInt4(byte hb, byte mb1, byte mb2, byte lb)
	{
		int i;
		i = ((int)hb & 0xFF);
		// Shifting hb into bits 24 to 31 makes the result negative whenever hb is 0x80 or above.
		i = i << 24;
		i = i & 0xFF000000;
		i = i | ((int)mb1 & 0xFF) << 16;
		i = i | ((int)mb2 & 0xFF) << 8;
		i = i | ((int)lb & 0xFF);
		return i;
	}
	
	/**
	 * Returns 2 bytes, high byte first. 0x1234 gives {0x12, 0x34}.
	 */
	public byte[] intToByte2(int i){
		
		int temp;
		byte[] b = new byte[2];
		// For i from 0 to 65535, these steps give the high byte and then the low byte.
		temp = i % 65536;
		b[0] = (byte)(temp/256);
		temp = temp % 256;
		b[1] = (byte)(temp/1);
		
		return b;
	} 
	
	public byte[] intToByte4(int i){
		byte[] bb = new byte[4];
		int temp;
		
		// Example: 0x0A0B0C0D gives {0x0A, 0x0B, 0x0C, 0x0D}.
		bb[0] = (byte)(i/16777216);
		temp = i % 16777216;
		bb[1] = (byte)(temp / 65536);
        temp = temp % 65536;
        bb[2] = (byte)(temp / 256);
        temp = temp % 256;
        bb[3] = (byte)(temp / 1);
        
        return bb;
        
	}
	public String byteToString(byte[] b)
	{
		String s1 = null;
		
		try
		{
			 s1 = new String(b, "windows-1256");
		}
		catch (Exception ex)
		{
			ex.printStackTrace(); //output exception
		}
		
		String s2 = s1.trim();
		return s2;	
	}
	
	/**
	 * Returns len bytes: the windows-1256 encoding of st, cut or padded with zeros.
	 */
	public byte[] stringToByte(String st,int len){
		try{
			byte[] b = new byte[len];
			byte[] encoded = st.getBytes("windows-1256");
			System.arraycopy(encoded, 0, b, 0, Math.min(encoded.length, len));
			
			return b;
		}
		catch (Exception ex){
			// Both a negative len and an encoding failure lead to this empty array.
			return new byte[0];
		}		
	}
	

}
