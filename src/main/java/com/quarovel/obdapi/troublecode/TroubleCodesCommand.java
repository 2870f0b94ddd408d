/*
 * Decodes the reply to OBD mode 03 into diagnostic trouble code strings such as P0133.
 * getFormattedResult reads the raw byte tokens in the inherited buffer and groups them into
 * four-hex-digit pairs. It picks one of two layouts based on isCanProtocol, then passes each pair
 * to getCode, which maps the bits of the two bytes to a letter and four digits. The decoded codes
 * are kept in codeList, readable through getCodes after getFormattedResult has run, and are also
 * appended to the command log through Utility.storeCommands.
 */
package com.quarovel.obdapi.troublecode;

import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdTroubleCommand;
import com.quarovel.obdapi.enums.AvailableCommandNames;
import com.quarovel.obdapi.utils.Utility;

import java.util.ArrayList;

public class TroubleCodesCommand extends ObdTroubleCommand
{
	private int howManyTroubleCodes = 0;
	/**
	 * Filled by getFormattedResult and handed out directly by getCodes, so callers holding it see
	 * it change on the next parse.
	 */
	ArrayList<String> codeList = new ArrayList<String>();
	protected final static char[] dtcLetters =
		{ 'P', 'C', 'B', 'U' };

	/**
	 * Selects the parsing layout in getFormattedResult: true reads a count byte after each 43
	 * header, false reads fixed seven-token lines.
	 */
	private boolean isCanProtocol = true;

	public TroubleCodesCommand()
	{
		super("03");
		howManyTroubleCodes = 0;
	}

	public TroubleCodesCommand(int howManyTroubleCodes)
	{
		super("03");
		this.howManyTroubleCodes = howManyTroubleCodes;
	}

	public TroubleCodesCommand(TroubleCodesCommand other)
	{
		// Only superclass state is taken from other; isCanProtocol keeps its default of true and
		// codeList starts empty.
		super(other);
	}

	public TroubleCodesCommand(boolean isCan)
	{
		super("03");
		howManyTroubleCodes = 0;
		isCanProtocol = isCan;
	}

	public boolean isCanProtocol()
	{
		return isCanProtocol;
	}

	public void setCanProtocol(boolean isCanProtocol)
	{
		this.isCanProtocol = isCanProtocol;
	}

	@Override
	public String getFormattedResult()
	{
		String res = getResult();
		codeList.clear();

		// A NODATA reply skips parsing and leaves codeList empty after the clear above.
		if (!"NODATA".equals(res))
		{
			String result = res;

			ArrayList<String> tempCodeList = new ArrayList<String>();

			int currentPosition = 0;
			// Finds the first 43 response header; the non-CAN branch starts at the token after it,
			// or at index 0 when no header is found.
			for (int i = 0; i < buffer.size(); i++)
			{
				if (buffer.get(i).equals("43"))
				{
					currentPosition = i + 1;
					break;
				}

			}
			Integer totalDTCs = 0;
			String currentHex = "";
			AndroidLog.appendLog("TroubleCodesCommand", "isCanProtocol " + isCanProtocol);
			if (!isCanProtocol)
			{
				int resultLength = buffer.size();
				String currencCode = "";

				for (int i = currentPosition; i < resultLength; i++)
				{
					String value = buffer.get(i);
					// After the first header, every seventh token in a non-CAN reply is the next
					// line's 43 header; e.g. with the header at index 0, currentPosition is 1 and
					// index 7 gives (7-1)%7 == 6, so it is skipped.
					if ((i - currentPosition) % 7 == 6 && value.equals("43")) continue; // next line's header

					// A pair is emitted only when the following token arrives, so two two-char
					// tokens make one code; a 0000 pair is padding and ends the scan.
					if (currencCode.length() == 4)
					{
						if (currencCode.equals("0000"))
						{
							currencCode = "";
							break;
						}

						tempCodeList.add(currencCode);
						currencCode = "";
					}

					if (currencCode.length() < 4)
					{
						currencCode += value;
					}

				}

				// Flushes the last pair, which the loop cannot emit because no token follows it.
				if (currencCode.length() == 4)
				{
					if (!currencCode.equals("0000"))
					{
						tempCodeList.add(currencCode);
					}
				}

			}
			else
			{
				// Each 43 header in a CAN reply starts a frame whose count byte says how many
				// two-byte codes follow; for a count of 2, four tokens are read.
				for (int i = 0; i < buffer.size(); i++)
				{
					if (buffer.get(i).equals("43"))
					{
						// The byte after the 43 header holds the number of DTCs in this frame
						int currentPosition1 = i + 1;
						currentHex = "0x" + buffer.get(currentPosition1++);
						// Integer.decode reads the hex prefix, so a count token of 0A gives 10.
						totalDTCs = Integer.decode(currentHex);
						AndroidLog.appendLog("TroubleCodesCommand", "TroubleCodesCommand Total Codes " + totalDTCs);

						int loopCount = 0;
						String currencCode = "";
						while (loopCount < totalDTCs * 2)
						{
							String value = buffer.get(currentPosition1++);

							if (currencCode.length() == 4)
							{
								if (currencCode.equals("0000"))
								{
									currencCode = "";
									break;
								}

								tempCodeList.add(currencCode);
								currencCode = "";
							}

							if (currencCode.length() < 4)
							{
								currencCode += value;
							}
							loopCount++;
						}
						if (currencCode.length() == 4)
						{
							if (!currencCode.equals("0000"))
							{
								tempCodeList.add(currencCode);
							}
						}
						// Resumes the outer scan at the first token after this frame, because the
						// loop's i++ adds one.
						i = currentPosition1 - 1;
					}
				}
			}

			AndroidLog.appendLog("TroubleCodesCommand", "TroubleCodesCommand getCodes " + tempCodeList);

			for (int i = 0; i < tempCodeList.size(); i++)
			{
				String code = tempCodeList.get(i);
				// Appends to codeList, which is cleared at the start of each call.
				codeList.add(getCode(code));

			}
			AndroidLog.appendLog("TroubleCodesCommand", "TroubleCodesCommand getCodes " + codeList);
			
			Utility.storeCommands("TroubleCodesCommand", "DTCs : "+codeList);

			// Returns the raw response; the decoded codes are only available through codeList.
			return result;
		}
		else
		{
			return res;
		}
	}

	/**
	 * Splits four hex chars into bytes A and B; e.g. 0133 gives A=0x01 and B=0x33: A's top two
	 * bits 00 give P, the next two 00 give 0, A's low nibble gives 1, and B's nibbles give 3 and
	 * 3, so P0133.
	 */
	String getCode(String code)
	{
		String firstString = code.substring(0, 2);
		String secondString = code.substring(2, 4);

		// zeroPad left-pads to eight digits so each byte always yields eight bits, e.g. 1 becomes
		// 00000001.
		String firstBinary = Utility.zeroPad(Integer.toString(Integer.decode("0x" + firstString), 2));
		String secondBinary = Utility.zeroPad(Integer.toString(Integer.decode("0x" + secondString), 2));

		int A[] = new int[8];
		int B[] = new int[8];

		// Reversing puts the least significant bit at index 0, so A[7] is the top bit of the first
		// byte.
		firstBinary = new StringBuffer(firstBinary).reverse().toString();
		secondBinary = new StringBuffer(secondBinary).reverse().toString();

		for (int i = 0; i < 8; i++)
		{
			char a = firstBinary.charAt(i);
			char b = secondBinary.charAt(i);

			A[i] = Integer.parseInt(Character.toString(a));
			B[i] = Integer.parseInt(Character.toString(b));

		}

		String dtc = "";

		// The first two bits are the DTC type
		// 0 0 = P Powertrain
		// 0 1 = C Chassis
		// 1 0 = B Body
		// 1 1 = U Network

		if ((A[7] == 0) && (A[6] == 0))
			dtc += "P";
		else if ((A[7] == 0) && (A[6] == 1))
			dtc += "C";
		else if ((A[7] == 1) && (A[6] == 0))
			dtc += "B";
		else if ((A[7] == 1) && (A[6] == 1))
			dtc += "U";

		// DTC number is bits 5 and 4
		if ((A[5] == 0) && (A[4] == 0))
			dtc += "0";
		else if ((A[5] == 0) && (A[4] == 1))
			dtc += "1";
		else if ((A[5] == 1) && (A[4] == 0))
			dtc += "2";
		else if ((A[5] == 1) && (A[4] == 1))
			dtc += "3";

		dtc += bitsToHexDigit(A[3], A[2], A[1], A[0]);
		dtc += bitsToHexDigit(B[7], B[6], B[5], B[4]);
		dtc += bitsToHexDigit(B[3], B[2], B[1], B[0]);

		AndroidLog.appendLog("TroubleCodesCommand", "TroubleCodesCommand Code " + dtc);

		return dtc.toUpperCase();
	}

	String bitsToHexDigit(int bit3, int bit2, int bit1, int bit0)
	{
		// Reads bit3 as the most significant bit and returns one lowercase hex digit, e.g. 1,0,1,1
		// gives b; getCode upper-cases the finished code.
		return Integer.toHexString(Integer.parseInt("" + bit3 + bit2 + bit1 + bit0, 2));
	}

	public ArrayList<String> getCodes()
	{
		// Returns the list itself, not a copy; it is empty until getFormattedResult has run.
		return codeList;
	}

	/**
	 * @return the name of the OBD command
	 */
	@Override
	public String getName()
	{
		return AvailableCommandNames.TROUBLE_CODES.getValue();
	}

}
