/*
 * Asks which oxygen sensors are present, either live ("01 13") or for a freeze frame ("02 13" plus
 * a frame number). It turns one reply byte, used as a bitmask, into OxygenData entries. The byte
 * is written in binary and passed through Utility.zeroPad. Each '1' at position i then adds the
 * entry that OxygenUtils.getOxygenData builds for number i + 1. The list is never cleared here, so
 * every parse of a reply that is not NODATA appends to it.
 */
package com.quarovel.obdapi.oxygen;

import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdCommand;
import com.quarovel.obdapi.enums.AvailableCommandNames;
import com.quarovel.obdapi.utils.Utility;

import java.util.ArrayList;

/**
 * Oxygen sensors present.
 *
 */
public class OxygenSensorsPresent extends ObdCommand {

    private String bankSensorBinary = "";
    /**
     * getPresentBankSensorArray returns this same list object, so changes callers make to it are
     * seen here.
     */
    private ArrayList<OxygenData> oxygenDataArray = new ArrayList<>();
    /**
     * The flag chooses which buffer index holds the bitmask and which getOxygenData overload
     * builds the entries.
     */
    private boolean isFreezeFrame = false;

    public OxygenSensorsPresent() {
        super("01 13");
    }

    public OxygenSensorsPresent(final OxygenSensorsPresent other) {
        super(other);
        isFreezeFrame = other.isFreezeFrame;
    }

    public OxygenSensorsPresent(String command) {
        super(command);
    }

    public OxygenSensorsPresent(String command, boolean isFreezeData, String frameNo) {
        // The command and frame number are joined with no separator between them.
        super(command + frameNo);
        isFreezeFrame = isFreezeData;
    }

    public OxygenSensorsPresent(boolean isFreezeData, String frameNo) {
        // For example, frame "00" gives the request "02 13 00".
        super("02 13 " + frameNo);
        isFreezeFrame = isFreezeData;
    }

    @Override
    public String getFormattedResult() {
        String res = getResult();
        AndroidLog.appendLog("OxygenSensorsPresent", "OxygenSensorsPresent getFormattedResult " + res);
        if (!"NODATA".equals(res)) {

            if (!isFreezeFrame) {
                // For example, a bitmask byte of 51 (0x33) becomes "110011".
                int bank_sensorValue = buffer.get(2);

                // Integer.toString drops leading zeros, so small values give short strings. The
                // zeroPad call below pads the string before any positions are read.
                bankSensorBinary = Integer.toString(bank_sensorValue, 2);

                AndroidLog.appendLog("OxygenSensorsPresent", "OxygenSensorsPresent original bankSensorBinary : " + bankSensorBinary);

                bankSensorBinary = Utility.zeroPad(bankSensorBinary, true);

                Utility.storeCommands("OxygenSensorsPresent", "bankSensorBinary : " + bankSensorBinary);
                AndroidLog.appendLog("OxygenSensorsPresent", "OxygenSensorsPresent bankSensorBinary : " + bankSensorBinary + "  =" + getCommand() + "=");
                // Each set bit adds an entry numbered i + 1; cleared bits add no entry.
                for (int i = 0; i < bankSensorBinary.length(); i++) {
                    char c = bankSensorBinary.charAt(i);
                    String s = c + "";
                    if (c != '1') {
                        continue;
                    }
                    // Numbering counts from the leftmost character: for example, "0101" yields
                    // entries for 2 and 4.
                    OxygenData oData = OxygenUtils.getOxygenData(i + 1, getCommand() + "");
                    Utility.storeCommands("OxygenSensorsPresent", "Sensor Present : " + oData.getBankName() + " " + oData.getSensorName() + " Command " + oData.getCommand());
                    oxygenDataArray.add(oData);

                }
            } else {
                // In freeze-frame replies the bitmask sits one byte later than in live replies.
                int bank_sensorValue = buffer.get(3);

                bankSensorBinary = Integer.toString(bank_sensorValue, 2);

                AndroidLog.appendLog("OxygenSensorsPresent", "OxygenSensorsPresent original bankSensorBinary : " + bankSensorBinary);

                bankSensorBinary = Utility.zeroPad(bankSensorBinary, true);
                Utility.storeCommands("OxygenSensorsPresent", "bankSensorBinary : " + bankSensorBinary);
                AndroidLog.appendLog("OxygenSensorsPresent", "OxygenSensorsPresent bankSensorBinary : " + bankSensorBinary + "  =" + getCommand() + "=");
                for (int i = 0; i < bankSensorBinary.length(); i++) {
                    char c = bankSensorBinary.charAt(i);
                    String s = c + "";
                    if (c != '1') {
                        continue;
                    }

                    // Same as the live branch, except it calls the three-argument getOxygenData
                    // with true.
                    OxygenData oData = OxygenUtils.getOxygenData(i + 1, getCommand() + "", true);
                    Utility.storeCommands("OxygenSensorsPresent", "Sensor Present : " + oData.getBankName() + " " + oData.getSensorName() + " Command " + oData.getCommand());
                    oxygenDataArray.add(oData);

                }
            }

        } else {
            // getBank_Sensor then returns "NODATA", and the sensor list keeps whatever it already
            // held.
            bankSensorBinary = "NODATA";
        }

        AndroidLog.appendLog("OxygenSensorsPresent", "OxygenSensorsPresent getFormattedResult " + res + " Size " + oxygenDataArray.size());
        // Returns the raw reply text, not the bit string or the list.
        return res;
    }

    public String getBank_Sensor() {
        return bankSensorBinary;
    }

    public ArrayList<OxygenData> getPresentBankSensorArray() {
        return oxygenDataArray;
    }

    @Override
    public String getName() {
        return AvailableCommandNames.SPEED.getValue();
    }
}
