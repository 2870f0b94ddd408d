/*
 * Sends the OBD mode 07 request for pending trouble codes and turns the reply into codes such as
 * P0420. The reply is parsed in one of two layouts, chosen by the isCan flag, into four-hex-digit
 * strings. Each string is then decoded and stored in codeList, which getCodes returns. codeList is
 * cleared at the start of each parse, so it holds only the codes from the latest reply.
 */
package com.quarovel.obdapi.troublecode;

import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdTroubleCommand;
import com.quarovel.obdapi.enums.AvailableCommandNames;
import com.quarovel.obdapi.utils.Utility;

import java.util.ArrayList;

public class PendingTroubleCodesCommand extends ObdTroubleCommand
{

	private int howManyTroubleCodes = 0 ;
	/**
	 * True by default; only the boolean constructor can select the non-CAN layout.
	 */
	private boolean isCanProtocol = true ;
	ArrayList<String> codeList = new ArrayList<String>() ;
	public PendingTroubleCodesCommand()
	{
		super("07") ;
		this.howManyTroubleCodes = 0 ;
	}
	
	public PendingTroubleCodesCommand(int howManyTroubleCodes)
	{
		super("07") ;
		this.howManyTroubleCodes = howManyTroubleCodes ;
	}
	
	public PendingTroubleCodesCommand(boolean isCan)
	{
		super("07") ;
		this.howManyTroubleCodes = 0 ;
		this.isCanProtocol = isCan ;
	}

	public PendingTroubleCodesCommand(TroubleCodesCommand other) 
	{
		super(other);
	}

	@Override
	public String getFormattedResult()
	{
		String res = getResult() ;
		codeList.clear() ;
		if( !("NODATA".equals(res)) )
		{
			ArrayList<String> tempCodeList = new ArrayList<String>() ;
			AndroidLog.appendLog("PendingTroubleCodesCommand", "isCanProtocol " + isCanProtocol) ;
			// Non-CAN layout: codes start after the first "47", the mode 07 reply byte, and run as
			// two-entry codes until "0000" is found. If no "47" is present, parsing starts at
			// entry 0.
			if( !isCanProtocol )
			{
				int currentPosition = 0 ;
				for( int i = 0 ; i < this.buffer.size() ; i++ )
				{
					String value = this.buffer.get(i) ;
					if( value.equals("47") )
					{
						currentPosition = i+1 ;
						break ;						
					}
				}
				String currencCode = "" ;
				for( int i = currentPosition ; i < this.buffer.size() ; i++ )
				{
					String value = this.buffer.get(i) ;					
					// Each line has seven entries, so a "47" at offset 6 belongs to the following
					// line; for example, in "47 01 33 04 20 00 00 47 ...", entry 7 is skipped.
					if( (i - currentPosition) % 7 == 6 && value.equals("47") ) continue ; // next line's header
					// A code is saved only when the next entry arrives. With "47 01 33 00 00 00",
					// the first "00" saves "0133", and the loop stops once "0000" is complete.
					if( currencCode.length() == 4 )
					{
						if( currencCode.equals("0000") )
						{
							currencCode = "" ;
							break ;
						}
						else
						{
							tempCodeList.add(currencCode) ;
							currencCode = "" ;
						}
					}
					if( currencCode.length() < 4 )
						currencCode = currencCode+value ;					
				}
				// Saves the last code when the reply ends right after it, because no further entry
				// arrives to trigger the save above.
				if( currencCode.length() == 4 && !currencCode.equals("0000") )
				{
					tempCodeList.add(currencCode) ;
				}
			}
			else
			{
				for( int j = 0 ; j < this.buffer.size() ; j++ )
				{
					String value = this.buffer.get(j) ;
	
					// CAN layout: each "47" starts a block whose next entry is the hex count of
					// codes, followed by two entries per code. For example, "47 02 01 33 04 20"
					// reads count 2, then "0133" and "0420". The count must not exceed the entries
					// present, or get throws. Moving j past the block stops code bytes equal to
					// "47" from being read as a new header.
					if( value.equals("47") )
					{
						int currentPosition = j+1 ;
						String value1 = "0x" + this.buffer.get(currentPosition++) ;
						Integer totalDTCs = Integer.decode(value1) ;
						AndroidLog.appendLog("PendingTroubleCodesCommand", "PendingTroubleCodesCommand Total Codes " + totalDTCs) ;
	
						String currencCode = "" ;
						for( int i = 0 ; i < (totalDTCs*2) ; i++ )
						{
							String codeValue = this.buffer.get(currentPosition++) ;
	
							if( currencCode.length() == 4 )
							{
								if( currencCode.equals("0000") )
								{
									currencCode = "" ;
									break ;
								}
								else
								{
									tempCodeList.add(currencCode) ;
									currencCode = "" ;
								}
							}
							if( currencCode.length() < 4 )
								currencCode = currencCode+codeValue ;			
	
						}
						if( currencCode.length() == 4 && !currencCode.equals("0000") )
						{
							tempCodeList.add(currencCode) ;
						}
						// continue scanning after this block for further responses
						j = currentPosition - 1 ;
					}
	
				}
			}
			
			AndroidLog.appendLog("PendingTroubleCodesCommand", "PendingTroubleCodesCommand getCodes " + tempCodeList) ;
			// Decodes each collected four-digit string in reply order.
			for( int i = 0 ; i < tempCodeList.size() ; i++ )
			{
				String code = tempCodeList.get(i) ;
				codeList.add(getCode(code)) ;
			}	
			AndroidLog.appendLog("PendingTroubleCodesCommand", "PendingTroubleCodesCommand getCodes " + codeList) ;
			Utility.storeCommands("PendingTroubleCodesCommand", "DTCs : "+codeList);
			
		}
		return res;
	}
	/*
	 * Decodes a two-byte DTC: the top two bits select P, C, B or U,
	 * the next two bits give the first digit and the remaining three
	 * nibbles are appended as hex digits.
	 */
	String getCode(String code)
	{
		// Example: "0420" is 0x04, whose bits 7-6 and 5-4 are 00 (P, 0) and whose low nibble is 4;
		// 0x20 then gives 2 and 0, so the result is P0420.
		String firstString = code.substring(0, 2);
		String secondString = code.substring(2, 4);
		String firstBinary = Utility.zeroPad(Integer
				.toString(Integer.decode("0x" + firstString), 2));
		String secondBinary = Utility.zeroPad(Integer
				.toString(Integer.decode("0x" + secondString), 2));
		int A[] = new int[8];
		int B[] = new int[8];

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

		AndroidLog.appendLog("PendingTroubleCodesCommand",
				"PendingTroubleCodesCommand Code " + dtc);
		return dtc.toUpperCase();
	}

	/**
	 * Turns four bits into one hex digit, lowercase until getCode upper-cases the result; for
	 * example, 1, 0, 1, 0 gives "a".
	 */
	String bitsToHexDigit(int bit3, int bit2, int bit1, int bit0)
	{
		return Integer.toHexString(Integer.parseInt(""+bit3+bit2+bit1+bit0, 2)) ;
	}

	@Override
	public String getName() 
	{
		return AvailableCommandNames.TROUBLE_CODES.getValue();
	}

	/**
	 * Returns the field itself, which the next getFormattedResult clears and refills.
	 */
	public ArrayList<String> getCodes() 
	{
		return codeList ;
	}
}
