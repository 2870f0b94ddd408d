/*
 * Requests the trouble code that caused a stored freeze frame (mode 02, PID 02, for the given
 * frame). It decodes the two code bytes of the reply into a five-character code such as P0133,
 * which getFreezeDTC returns after getFormattedResult has run.
 */
package com.quarovel.obdapi.troublecode;

import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdTroubleCommand;
import com.quarovel.obdapi.utils.Utility;

public class FreezeFrameDTCCommand extends ObdTroubleCommand
{
	private String freezeDtc ;

	public FreezeFrameDTCCommand(String Frame)
	{
		// The frame string is appended after a space exactly as given.
		super("02 02 "+Frame) ;
	}

	@Override
	public String getFormattedResult()
	{
		String res = getResult() ;
		if( !("NODATA".equals(res)) && this.buffer != null && this.buffer.size() > 0 )
		{
			// Entries 3 and 4 hold the code bytes, so the reply needs at least five entries. The
			// value "0000" means no code and leaves freezeDtc unchanged, which is null before any
			// code is decoded.
			String code = this.buffer.get(3) + this.buffer.get(4) ;
			if(!code.equalsIgnoreCase("0000"))
			{
				freezeDtc = getCode(code);
				AndroidLog.e("FreezeFrameDTCCommand", "Freeze DTC: " + freezeDtc);
			}
		}
		return res;
	}

	@Override
	public String getName() 
	{
		return null ;
	}

	public String getFreezeDTC()
	{
		return freezeDtc ;
	}

	/*
	 * Decodes a two-byte DTC: the top two bits select P, C, B or U,
	 * the next two bits give the first digit and the remaining three
	 * nibbles are appended as hex digits.
	 */
	private String getCode(String code)
	{
		// Example: "0133" splits into 0x01 and 0x33. Bits 7-6 of 0x01 are 00, giving P, and bits
		// 5-4 are 00, giving 0; the nibbles 1, 3 and 3 then give P0133.
		String firstString = code.substring(0, 2);
		String secondString = code.substring(2, 4);
		String firstBinary = Utility.zeroPad(Integer
				.toString(Integer.decode("0x" + firstString), 2));
		String secondBinary = Utility.zeroPad(Integer
				.toString(Integer.decode("0x" + secondString), 2));
		int A[] = new int[8];
		int B[] = new int[8];

		// Reversing the strings makes index i hold bit i. The loop reads eight characters, so each
		// padded string must have at least eight.
		firstBinary = new StringBuffer(firstBinary).reverse().toString();
		secondBinary = new StringBuffer(secondBinary).reverse().toString();
		for (int i = 0; i < 8; i++) {
			char a = firstBinary.charAt(i);
			char b = secondBinary.charAt(i);
			A[i] = Integer.parseInt(Character.toString(a));
			B[i] = Integer.parseInt(Character.toString(b));
		}

		String dtc = "";
		if (A[7] == 0 && A[6] == 0)
			dtc += "P";
		else if (A[7] == 0 && A[6] == 1)
			dtc += "C";
		else if (A[7] == 1 && A[6] == 0)
			dtc += "B";
		else if (A[7] == 1 && A[6] == 1)
			dtc += "U";
		;

		if (A[5] == 0 && A[4] == 0)
			dtc += "0";
		else if (A[5] == 0 && A[4] == 1)
			dtc += "1";
		else if (A[5] == 1 && A[4] == 0)
			dtc += "2";
		else if (A[5] == 1 && A[4] == 1)
			dtc += "3";
		;

		dtc += bitsToHexDigit(A[3], A[2], A[1], A[0]);
		dtc += bitsToHexDigit(B[7], B[6], B[5], B[4]);
		dtc += bitsToHexDigit(B[3], B[2], B[1], B[0]);

		AndroidLog.appendLog("TroubleCodesCommand",
				"TroubleCodesCommand Code " + dtc);
		return dtc.toUpperCase();
	}

	String bitsToHexDigit(int bit3, int bit2, int bit1, int bit0)
	{
		return Integer.toHexString(Integer.parseInt(""+bit3+bit2+bit1+bit0, 2)) ;
	}

}
