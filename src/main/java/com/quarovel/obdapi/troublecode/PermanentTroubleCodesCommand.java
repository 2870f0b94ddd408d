/*
 * Requests permanent trouble codes with mode "0A" and turns the response buffer into readable
 * codes. getFormattedResult finds each "4A" reply header, groups the following hex bytes into
 * four-character codes, and passes each one through getCode. getCode splits each code into bits,
 * maps the top bits to a system letter and first digit, and renders the rest as three hex digits.
 * The decoded list is kept in codeList, which each call clears and refills, so getCodes reflects
 * only the latest getFormattedResult call.
 */
package com.quarovel.obdapi.troublecode;

import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdTroubleCommand;
import com.quarovel.obdapi.enums.AvailableCommandNames;
import com.quarovel.obdapi.utils.Utility;

import java.util.ArrayList;

/**
 * This function is used to Get Permanent trouble codes.
 */
public class PermanentTroubleCodesCommand extends ObdTroubleCommand {

    private int howManyTroubleCodes = 0;
    /**
     * Chooses which parsing branch getFormattedResult takes. It stays true unless the boolean
     * constructor sets it, so only that constructor can select the non-CAN path.
     */
    private boolean isCanProtocol = true;
    /**
     * Shared between getFormattedResult, which fills it, and getCodes, which hands it out.
     */
    ArrayList<String> codeList = new ArrayList<>();

    /**
     * <p>Constructor for PermanentTroubleCodesCommand.</p>
     */
    public PermanentTroubleCodesCommand() {
        super("0A");
        howManyTroubleCodes = 0;
    }

    /**
     * <p>Constructor for PermanentTroubleCodesCommand.</p>
     *
     */
    public PermanentTroubleCodesCommand(int howManyTroubleCodes) {
        super("0A");
        this.howManyTroubleCodes = howManyTroubleCodes;
    }

    /**
     * <p>Constructor for PermanentTroubleCodesCommand.</p>
     *
     * @param other a {@link com.quarovel.obdapi.troublecode.TroubleCodesCommand} object.
     */
    public PermanentTroubleCodesCommand(TroubleCodesCommand other) {
        super(other);
    }

    /**
     * <p>Constructor for PermanentTroubleCodesCommand.</p>
     *
     * @param isCan whether the vehicle uses a CAN protocol.
     */
    public PermanentTroubleCodesCommand(boolean isCan) {
        super("0A");
        howManyTroubleCodes = 0;
        isCanProtocol = isCan;
    }

    /** {@inheritDoc} */
    @Override
    public String getFormattedResult() {

        String res = getResult();
        // Cleared first so codes from an earlier response never linger, and so a NODATA reply
        // leaves the list empty.
        codeList.clear();

        // A NODATA response returns the raw result and an empty code list.
        if (!"NODATA".equals(res)) {

            // currentPosition stays 0 when no "4A" header is found, so the non-CAN loop then reads
            // the buffer from its start.
            int currentPosition = 0,totalDTCs=0,currentByte=0;
            String currencCode = "";
            ArrayList<String> tempCodeList = new ArrayList<String>();
            AndroidLog.appendLog("PermanentTroubleCodesCommand","isCanProtocol "+isCanProtocol);
            if (!isCanProtocol){
                //the codes start right after the first "4A" response header
                for( int i=0;i<buffer.size();i++){
                    if(buffer.get(i).equals("4A")){
                        currentPosition = i + 1;
                        break;
                    }
                }

                //read the buffer in 4 character codes until a "0000" code or the end of the buffer
                for( int i=currentPosition;i<buffer.size();i++){
                    String value = buffer.get(i);
                    // A finished code is only stored when the next byte arrives; the check after
                    // the loop stores the final one. For example, "4A","01","33","00","00" builds
                    // "0133", stores it on the first "00", then builds "0000", which is not
                    // stored.
                    if (currencCode.length()==4){
                        // a "0000" code ends the list
                        if (currencCode.equals("0000"))
                        {
                            currencCode="";
                            break;
                        }
                        tempCodeList.add(currencCode);
                        currencCode="";
                    }

                    // each trouble code is 4 alphanumeric characters long
                    if (currencCode.length()<4)
                        currencCode+=value;
                }
                if (currencCode.length()==4 && !currencCode.equals("0000"))
                    tempCodeList.add(currencCode);
            }
            else {
             //CAN protocol: "4A" is followed by the number of codes and then the code bytes
                for( int i=0;i<buffer.size();i++){
                    if(buffer.get(i).equals("4A")){
                        currentPosition = i + 1;
                        // The byte after "4A" is the code count, read as hex. Each code takes two
                        // bytes, so a count of "02" means four bytes are read.
                        totalDTCs = Integer.decode("0x"+buffer.get(currentPosition++));
                        AndroidLog.appendLog("PermanentTroubleCodesCommand","PermanentTroubleCodesCommand Total Codes "+totalDTCs);
                        currencCode = "";
                        currentByte = 0;
                        while (currentByte < (totalDTCs*2)) {
                            String value = buffer.get(currentPosition++);
                            if (currencCode.length()==4){
                                // a "0000" code ends the list
                                if (currencCode.equals("0000"))
                                {
                                    currencCode="";
                                    break;
                                }
                                tempCodeList.add(currencCode);
                                currencCode="";
                            }

                            // each trouble code is 4 alphanumeric characters long
                            if (currencCode.length()<4)
                                currencCode+=value;
                            currentByte++;
                        }
                        if (currencCode.length()==4 && !currencCode.equals("0000"))
                            tempCodeList.add(currencCode);
                        // Moves the outer loop past the bytes just consumed, so a later "4A"
                        // header from another reply can add more codes.
                        i=currentPosition-1;
                    }
                }
            }
            AndroidLog.appendLog("PermanentTroubleCodesCommand","PermanentTroubleCodesCommand getCodes "+tempCodeList);
            for( int i=0;i<tempCodeList.size();i++){
                String code = tempCodeList.get(i);
                // Raw four-character hex codes become lettered codes here, in buffer order.
                codeList.add(getCode(code));
            }
            AndroidLog.appendLog("PermanentTroubleCodesCommand","PermanentTroubleCodesCommand getCodes "+codeList);
            Utility.storeCommands("PermanentTroubleCodesCommand","DTCs : "+codeList);
        }
        return res;
    }

    /**
     * Example: "0133" gives first byte 0x01 with bits 7–6 = 00, so "P", and bits 5–4 = 00, so "0";
     * the low nibble gives "1", and 0x33 gives "3","3", so the result is "P0133". The code must
     * have at least four characters.
     */
    String getCode(String code){
        String firstString = code.substring(0,2);
        String secondString = code.substring(2,4);

        // The loop below reads eight binary digits from each string, so the padded strings must
        // have at least eight.
        String firstBinary = Utility.zeroPad(Integer.toString((Integer.decode("0x"+firstString)), 2));
        String secondBinary = Utility.zeroPad(Integer.toString((Integer.decode("0x"+secondString)), 2));

        int[] firstBits = new int[8];
        int[] secondBits = new int[8];

        // reverse so that index i holds bit i
        firstBinary = new StringBuffer(firstBinary).reverse().toString();
        secondBinary = new StringBuffer(secondBinary).reverse().toString();

        for (int i=0; i<8; i++) {
            char firstChar = firstBinary.charAt(i);
            char secondChar = secondBinary.charAt(i);

            firstBits[i] = Integer.parseInt(Character.toString(firstChar));
            secondBits[i] = Integer.parseInt(Character.toString(secondChar));
        }
        String dtc = "";


        // The top two bits of the first byte select the system letter: 00 is P, 01 is C, 10 is B,
        // and 11 is U.
        if (firstBits[7]==0 && firstBits[6]==0)
            dtc += "P";
        else if (firstBits[7]==0 && firstBits[6]==1)
            dtc += "C";
        else if (firstBits[7]==1 && firstBits[6]==0)
            dtc += "B";
        else if (firstBits[7]==1 && firstBits[6]==1)
            dtc += "U";

        // Bits 5 and 4 give the first digit, which can only be 0 to 3.
        if (firstBits[5]==0 && firstBits[4]==0)
            dtc += "0";
        else if (firstBits[5]==0 && firstBits[4]==1)
            dtc += "1";
        else if (firstBits[5]==1 && firstBits[4]==0)
            dtc += "2";
        else if (firstBits[5]==1 && firstBits[4]==1)
            dtc += "3";

        // The low nibble of the first byte and both nibbles of the second byte each become one hex
        // digit.
        dtc += bitsToHexDigit(firstBits[3], firstBits[2], firstBits[1], firstBits[0]);
        dtc += bitsToHexDigit(secondBits[7], secondBits[6], secondBits[5], secondBits[4]);
        dtc += bitsToHexDigit(secondBits[3], secondBits[2], secondBits[1], secondBits[0]);

        AndroidLog.appendLog("PendingTroubleCodesCommand","PendingTroubleCodesCommand Code "+dtc);
        // Integer.toHexString produces lowercase letters, so upper-casing turns, for example,
        // "p0a1b" into "P0A1B".
        return dtc.toUpperCase();

    }

    /**
     * Joins four bits into a binary string and parses it in base 2. For example, 1,0,1,0 becomes
     * "1010", which is 10 and renders as "a".
     */
    String bitsToHexDigit(int bit3, int bit2, int bit1, int bit0){

        String value = Integer.toHexString(Integer.parseInt("" + bit3 + bit2 + bit1 + bit0, 2));

        return value;

    }
    /** {@inheritDoc} */
    @Override
    public String getName() {
        return AvailableCommandNames.TROUBLE_CODES.getValue();
    }

    /**
     * Returns the same list instance, so it changes on the next getFormattedResult call. It is
     * empty until that method has run.
     */
    public ArrayList<String> getCodes(){
        return codeList;
    }
}
