/*
 * Requests the vehicle's monitor status with the command string "01 01" and decodes the four data
 * bytes of the reply into a trouble-code count, a malfunction indicator lamp flag, and an
 * available/complete flag pair for each readiness test. The superclass sends the command and fills
 * the inherited buffer. getFormattedResult must run after that, because it is the only method here
 * that reads the buffer and sets the fields from it. Until it decodes a result other than NODATA,
 * getTotalDTCs returns -1000 and every flag keeps its default of false. The public setters write
 * the same fields, and the next decode overwrites them.
 */
package com.quarovel.obdapi.troublecode;

import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdCommand;
import com.quarovel.obdapi.enums.AvailableCommandNames;
import com.quarovel.obdapi.utils.Utility;

/**
 * 01 01 --> 41 01 A B C D
 */
public class TroubleCodeCountCommand extends ObdCommand {

    /**
     * Available Status
     */
    private boolean isAcRefAvaiable;
    /**
     * These availability flags, one per readiness test, default to false. On every decode,
     * getFormattedResult sets misfire, fuel system and comprehensive components from bits 0 to 2
     * of byte B, and the other eight from bits 0 to 7 of byte C.
     */
    private boolean isCatalystAvaiable;
    private boolean isCompComponentAvaiable;
    private boolean isEgrAvaiable;
    private boolean isEvaporativeAvaiable;
    private boolean isFuelSystemAvaiable;
    private boolean isHeatedCatalystAvaiable;
    private boolean isMisFireAvaiable;
    private boolean isOxySensorAvaiable;
    private boolean isOxygenSensorHeaterAvaiable;
    private boolean isSecAirAvaiable;
    /**
     * -1000 means no reply has been decoded yet. A decode stores a count from 0 to 127, the low
     * seven bits of byte A. A NODATA reply leaves the previous value in place, so callers can tell
     * an unparsed command from one that reports zero codes.
     */
    int totalDTCs = -1000;
    /**
     * Set from bit 7 of byte A on each decode, and false before the first one.
     */
    boolean isMILON = false;

    /**
     * Completed Status
     */
    boolean isMisFireComplete = false;
    /**
     * Completion flags default to false. Each is written only inside the branch where its test's
     * availability bit is set, and it is set to the inverse of the matching incompleteness bit. So
     * a test reported as not available keeps whatever completion value it had before, including
     * one from an earlier reply or from a setter.
     */
    boolean isFuelSystemComplete = false;
    boolean isComprehensiveComponentsComplete = false;
    boolean isEGRSystemComplete = false;
    boolean isCatalystComplete = false;
    boolean isHeatedCatalystComplete = false;
    boolean isEvaporativeComplete = false;
    boolean isSecondaryAirComplete = false;
    boolean isAcRefrigentComplete = false;
    boolean isOxygenSensorComplete = false;
    boolean isOxygenSensorHeaterComplete = false;

    /**
     * <p>Constructor for TroubleCodeCountCommand.</p>
     */
    public TroubleCodeCountCommand() {
        // The reply is expected to echo this request ahead of its data bytes, which is why
        // decoding starts at buffer position 2.
        super("01 01");
    }

    /**
     * <p>Constructor for TroubleCodeCountCommand.</p>
     *
     * @param other a {@link TroubleCodeCountCommand} object.
     */
    public TroubleCodeCountCommand(TroubleCodeCountCommand other) {
        // Only the superclass state is taken from other. The decoded fields of this class start
        // again at their declared defaults of -1000 and false, and they stay there until
        // getFormattedResult runs on the copy.
        super(other);
    }

    /**
     * <p>isMisFireAvaiable.</p>
     *
     * @return a boolean.
     */
    public boolean isMisFireAvaiable() {
        return isMisFireAvaiable;
    }

    /**
     * <p>Setter for the field <code>misFireAvaiable</code>.</p>
     *
     * @param misFireAvaiable a boolean.
     */
    public void setMisFireAvaiable(boolean misFireAvaiable) {
        // Overrides the decoded value until the next getFormattedResult call replaces it from bit
        // 0 of byte B.
        isMisFireAvaiable = misFireAvaiable;
    }

    /**
     * <p>isFuelSystemAvaiable.</p>
     *
     * @return a boolean.
     */
    public boolean isFuelSystemAvaiable() {
        // After a decode, this reflects bit 1 of byte B.
        return isFuelSystemAvaiable;
    }

    /**
     * <p>Setter for the field <code>fuelSystemAvaiable</code>.</p>
     *
     * @param fuelSystemAvaiable a boolean.
     */
    public void setFuelSystemAvaiable(boolean fuelSystemAvaiable) {
        isFuelSystemAvaiable = fuelSystemAvaiable;
    }

    /**
     * <p>isCompComponentAvaiable.</p>
     *
     * @return a boolean.
     */
    public boolean isCompComponentAvaiable() {
        // After a decode, this reflects bit 2 of byte B.
        return isCompComponentAvaiable;
    }

    /**
     * <p>Setter for the field <code>compComponentAvaiable</code>.</p>
     *
     * @param compComponentAvaiable a boolean.
     */
    public void setCompComponentAvaiable(boolean compComponentAvaiable) {
        isCompComponentAvaiable = compComponentAvaiable;
    }

    /**
     * <p>isEgrAvaiable.</p>
     *
     * @return a boolean.
     */
    public boolean isEgrAvaiable() {
        // After a decode, this reflects bit 7 of byte C, its most significant bit.
        return isEgrAvaiable;
    }

    /**
     * <p>Setter for the field <code>egrAvaiable</code>.</p>
     *
     * @param egrAvaiable a boolean.
     */
    public void setEgrAvaiable(boolean egrAvaiable) {
        isEgrAvaiable = egrAvaiable;
    }

    /**
     * <p>isCatalystAvaiable.</p>
     *
     * @return a boolean.
     */
    public boolean isCatalystAvaiable() {
        // After a decode, this reflects bit 0 of byte C.
        return isCatalystAvaiable;
    }

    /**
     * <p>Setter for the field <code>catalystAvaiable</code>.</p>
     *
     * @param catalystAvaiable a boolean.
     */
    public void setCatalystAvaiable(boolean catalystAvaiable) {
        isCatalystAvaiable = catalystAvaiable;
    }

    /**
     * <p>isHeatedCatalystAvaiable.</p>
     *
     * @return a boolean.
     */
    public boolean isHeatedCatalystAvaiable() {
        // After a decode, this reflects bit 1 of byte C.
        return isHeatedCatalystAvaiable;
    }

    /**
     * <p>Setter for the field <code>heatedCatalystAvaiable</code>.</p>
     *
     * @param heatedCatalystAvaiable a boolean.
     */
    public void setHeatedCatalystAvaiable(boolean heatedCatalystAvaiable) {
        isHeatedCatalystAvaiable = heatedCatalystAvaiable;
    }

    /**
     * <p>isEvaporativeAvaiable.</p>
     *
     * @return a boolean.
     */
    public boolean isEvaporativeAvaiable() {
        // After a decode, this reflects bit 2 of byte C.
        return isEvaporativeAvaiable;
    }

    /**
     * <p>Setter for the field <code>evaporativeAvaiable</code>.</p>
     *
     * @param evaporativeAvaiable a boolean.
     */
    public void setEvaporativeAvaiable(boolean evaporativeAvaiable) {
        isEvaporativeAvaiable = evaporativeAvaiable;
    }

    /**
     * <p>isSecAirAvaiable.</p>
     *
     * @return a boolean.
     */
    public boolean isSecAirAvaiable() {
        // After a decode, this reflects bit 3 of byte C.
        return isSecAirAvaiable;
    }

    /**
     * <p>Setter for the field <code>secAirAvaiable</code>.</p>
     *
     * @param secAirAvaiable a boolean.
     */
    public void setSecAirAvaiable(boolean secAirAvaiable) {
        isSecAirAvaiable = secAirAvaiable;
    }

    /**
     * <p>isAcRefAvaiable.</p>
     *
     * @return a boolean.
     */
    public boolean isAcRefAvaiable() {
        // After a decode, this reflects bit 4 of byte C.
        return isAcRefAvaiable;
    }

    /**
     * <p>Setter for the field <code>acRefAvaiable</code>.</p>
     *
     * @param acRefAvaiable a boolean.
     */
    public void setAcRefAvaiable(boolean acRefAvaiable) {
        isAcRefAvaiable = acRefAvaiable;
    }

    /**
     * <p>isOxySensorAvaiable.</p>
     *
     * @return a boolean.
     */
    public boolean isOxySensorAvaiable() {
        // After a decode, this reflects bit 5 of byte C.
        return isOxySensorAvaiable;
    }

    /**
     * <p>Setter for the field <code>oxySensorAvaiable</code>.</p>
     *
     * @param oxySensorAvaiable a boolean.
     */
    public void setOxySensorAvaiable(boolean oxySensorAvaiable) {
        isOxySensorAvaiable = oxySensorAvaiable;
    }

    /**
     * <p>isOxygenSensorHeaterAvaiable.</p>
     *
     * @return a boolean.
     */
    public boolean isOxygenSensorHeaterAvaiable() {
        // After a decode, this reflects bit 6 of byte C.
        return isOxygenSensorHeaterAvaiable;
    }

    /**
     * <p>Setter for the field <code>oxygenSensorHeaterAvaiable</code>.</p>
     *
     * @param oxygenSensorHeaterAvaiable a boolean.
     */
    public void setOxygenSensorHeaterAvaiable(boolean oxygenSensorHeaterAvaiable) {
        isOxygenSensorHeaterAvaiable = oxygenSensorHeaterAvaiable;
    }

    /**
     * <p>isCatalystComplete.</p>
     *
     * @return a boolean.
     */
    public boolean isCatalystComplete() {
        // Becomes true only when a decode finds catalyst available and bit 0 of byte D clear. If
        // catalyst is reported as not available, the previous value stays.
        return isCatalystComplete;
    }

    /**
     * <p>Setter for the field <code>catalystComplete</code>.</p>
     *
     * @param catalystComplete a boolean.
     */
    public void setCatalystComplete(boolean catalystComplete) {
        isCatalystComplete = catalystComplete;
    }

    /**
     * <p>isEvaporativeComplete.</p>
     *
     * @return a boolean.
     */
    public boolean isEvaporativeComplete() {
        return isEvaporativeComplete;
    }

    /**
     * <p>Setter for the field <code>evaporativeComplete</code>.</p>
     *
     * @param evaporativeComplete a boolean.
     */
    public void setEvaporativeComplete(boolean evaporativeComplete) {
        isEvaporativeComplete = evaporativeComplete;
    }

    /**
     * <p>isHeatedCatalystComplete.</p>
     *
     * @return a boolean.
     */
    public boolean isHeatedCatalystComplete() {
        // Decoded from bit 1 of byte D, but only when bit 1 of byte C is set.
        return isHeatedCatalystComplete;
    }

    /**
     * <p>Setter for the field <code>heatedCatalystComplete</code>.</p>
     *
     * @param heatedCatalystComplete a boolean.
     */
    public void setHeatedCatalystComplete(boolean heatedCatalystComplete) {
        isHeatedCatalystComplete = heatedCatalystComplete;
    }

    /**
     * <p>isOxygenSensorHeaterComplete.</p>
     *
     * @return a boolean.
     */
    public boolean isOxygenSensorHeaterComplete() {
        // Decoded from bit 6 of byte D, but only when bit 6 of byte C is set.
        return isOxygenSensorHeaterComplete;
    }

    /**
     * <p>Setter for the field <code>oxygenSensorHeaterComplete</code>.</p>
     *
     * @param oxygenSensorHeaterComplete a boolean.
     */
    public void setOxygenSensorHeaterComplete(boolean oxygenSensorHeaterComplete) {
        isOxygenSensorHeaterComplete = oxygenSensorHeaterComplete;
    }

    /**
     * <p>isOxygenSensorComplete.</p>
     *
     * @return a boolean.
     */
    public boolean isOxygenSensorComplete() {
        // Decoded from bit 5 of byte D, but only when bit 5 of byte C is set.
        return isOxygenSensorComplete;
    }

    /**
     * <p>Setter for the field <code>oxygenSensorComplete</code>.</p>
     *
     * @param oxygenSensorComplete a boolean.
     */
    public void setOxygenSensorComplete(boolean oxygenSensorComplete) {
        isOxygenSensorComplete = oxygenSensorComplete;
    }

    /**
     * <p>isAcRefrigentComplete.</p>
     *
     * @return a boolean.
     */
    public boolean isAcRefrigentComplete() {
        // Decoded from bit 4 of byte D, but only when bit 4 of byte C is set.
        return isAcRefrigentComplete;
    }

    /**
     * <p>Setter for the field <code>acRefrigentComplete</code>.</p>
     *
     * @param acRefrigentComplete a boolean.
     */
    public void setAcRefrigentComplete(boolean acRefrigentComplete) {
        isAcRefrigentComplete = acRefrigentComplete;
    }

    /**
     * <p>isSecondaryAirComplete.</p>
     *
     * @return a boolean.
     */
    public boolean isSecondaryAirComplete() {
        // Decoded from bit 3 of byte D, but only when bit 3 of byte C is set.
        return isSecondaryAirComplete;
    }

    /**
     * <p>Setter for the field <code>secondaryAirComplete</code>.</p>
     *
     * @param secondaryAirComplete a boolean.
     */
    public void setSecondaryAirComplete(boolean secondaryAirComplete) {
        isSecondaryAirComplete = secondaryAirComplete;
    }

    /**
     * <p>isComprehensiveComponentsComplete.</p>
     *
     * @return a boolean.
     */
    public boolean isComprehensiveComponentsComplete() {
        // Decoded from bit 6 of byte B, but only when bit 2 of byte B is set.
        return isComprehensiveComponentsComplete;
    }

    /**
     * <p>Setter for the field <code>comprehensiveComponentsComplete</code>.</p>
     *
     * @param comprehensiveComponentsComplete a boolean.
     */
    public void setComprehensiveComponentsComplete(boolean comprehensiveComponentsComplete) {
        isComprehensiveComponentsComplete = comprehensiveComponentsComplete;
    }

    /**
     * <p>isFuelSystemComplete.</p>
     *
     * @return a boolean.
     */
    public boolean isFuelSystemComplete() {
        // Decoded from bit 5 of byte B, but only when bit 1 of byte B is set.
        return isFuelSystemComplete;
    }

    /**
     * <p>Setter for the field <code>fuelSystemComplete</code>.</p>
     *
     * @param fuelSystemComplete a boolean.
     */
    public void setFuelSystemComplete(boolean fuelSystemComplete) {
        isFuelSystemComplete = fuelSystemComplete;
    }

    /** {@inheritDoc} */
    @Override
    public String getFormattedResult() {
        // getResult supplies the reply text. It is logged before and after decoding and returned
        // unchanged, so the return value carries no decoded data.
        String res = getResult();

        AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand getFormattedResult " + res);
        // Only the exact string NODATA skips decoding. Any other result goes on to read buffer
        // positions 2 to 5, so the buffer must then hold at least six entries.
        if (!"NODATA".equals(res)) {
            // ignore first two bytes [hh hh] of the response, and
            // consider just the third byte.
            int value = buffer.get(2).intValue();
            // bits 0-6 of A hold the number of trouble codes, bit 7 the MIL state
            totalDTCs = value & 0x7F;

            // bits of A, least significant first
            int A[] = new int[8];
            // Turns byte A into a bit array: the binary string is reversed so that index i holds
            // bit i, then each character is parsed to 0 or 1. The loop reads eight characters, so
            // it relies on zeroPad returning at least eight digits. Example: A = 0x83 (131) gives
            // 10000011, reversed to 11000001, so A[0] = 1, A[7] = 1 and totalDTCs = 131 & 0x7F =
            // 3.
            String str1 = Utility.zeroPad(Integer.toString(value, 2));
            str1 = new StringBuffer(str1).reverse().toString();
            int i = 0;
            while (i < 8) {
                A[i] = Integer.parseInt(Character.toString(str1.charAt(i)));
                i++;
            }

            // Bit 7 alone decides the lamp flag, separately from the count. With A = 0x03, bit 7
            // is 0, so isMILON is false while totalDTCs is still 3.
            if (A[7] == 0)
                isMILON = false;
            else
                isMILON = true;

            AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand MIL " + isMILON);
            AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand A[0] " + A[0] + " A[7] " + A[7]);
            AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand total Trouble Codes " + totalDTCs);

            //	Byte B, bit 0 set: Misfire
            //	Byte B, bit 1 set: Fuel System
            //	Byte B, bit 2 set: Comprehensive Components
            //	Byte B, bit 4 set: Misfire - Test Incomplete
            //	Byte B, bit 5 set: Fuel System - Test Incomplete
            //	Byte B, bit 6 set: Comprehensive Components - Test Incomplete
            int B[] = new int[8];
            // Byte B is converted the same way, from buffer position 3, and bits 3 and 7 are never
            // read. Example: B = 0x15 (21) is 00010101, so B[0], B[2] and B[4] are 1. Misfire is
            // then available and incomplete, fuel system is not available, and comprehensive
            // components is available and complete because B[6] is 0.
            int value1 = buffer.get(3).intValue();
            String str2 = Utility.zeroPad(Integer.toString(value1, 2));
            str2 = new StringBuffer(str2).reverse().toString();
            i = 0;
            while (i < 8) {
                B[i] = Integer.parseInt(Character.toString(str2.charAt(i)));
                i++;
            }
            // Each of the three checks on byte B follows one pattern. The availability bit is
            // always written, and only when it is 1 is the completion flag written, as the inverse
            // of the incompleteness bit four places higher (0 to 4, 1 to 5, 2 to 6).
            if (B[0] == 1) {
                isMisFireAvaiable = true;
                AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand MISFIRE TEST AVAILABLE");
                if (B[4] == 1) {
                    isMisFireComplete = false;
                    AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand MISFIRE TEST INCOMPLETE");

                } else {
                    isMisFireComplete = true;
                    AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand MISFIRE TEST COMPLETE");
                }
            } else {
                isMisFireAvaiable = false;
                AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand MISFIRE TEST NOT AVAILABLE");
            }

            if (B[1] == 1) {
                isFuelSystemAvaiable = true;
                AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand Fuel System TEST AVAILABLE");
                if (B[5] == 1) {
                    isFuelSystemComplete = false;
                    AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand Fuel System TEST INCOMPLETE");

                } else {
                    isFuelSystemComplete = true;
                    AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand Fuel System COMPLETE");
                }
            } else {
                isFuelSystemAvaiable = false;
                AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand Fuel System TEST NOT AVAILABLE");
            }

            if (B[2] == 1) {
                isCompComponentAvaiable = true;
                AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand Comprehensive Components TEST AVAILABLE");
                if (B[6] == 1) {
                    isComprehensiveComponentsComplete = false;
                    AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand Comprehensive Components TEST INCOMPLETE");

                } else {
                    isComprehensiveComponentsComplete = true;
                    AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand Comprehensive Components COMPLETE");
                }
            } else {
                isCompComponentAvaiable = false;
                AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand Comprehensive Components TEST NOT AVAILABLE");
            }

            // C tells which tests are available, D which of them are incomplete
            int C[] = new int[8];
            // Bytes C and D come from positions 4 and 5. Bit i of C marks a test as available and
            // the same bit i of D marks it incomplete, unlike byte B, where the incompleteness bit
            // sits four positions above the availability bit.
            int value2 = buffer.get(4).intValue();
            String str3 = Utility.zeroPad(Integer.toString(value2, 2));
            str3 = new StringBuffer(str3).reverse().toString();
            i = 0;
            while (i < 8) {
                C[i] = Integer.parseInt(Character.toString(str3.charAt(i)));
                i++;
            }
            int D[] = new int[8];
            int value3 = buffer.get(5).intValue();
            String str4 = Utility.zeroPad(Integer.toString(value3, 2));
            str4 = new StringBuffer(str4).reverse().toString();
            i = 0;
            while (i < 8) {
                D[i] = Integer.parseInt(Character.toString(str4.charAt(i)));
                i++;
            }

            // EGR uses bit 7 of both bytes. Example: C = 0x81 (129) is 10000001, so EGR and
            // catalyst are available. With D = 0x01, catalyst is incomplete (D[0] = 1) and EGR is
            // complete (D[7] = 0), while the other six tests are marked not available and keep
            // their old completion flags.
            if (C[7] == 1)//MSB
            {
                isEgrAvaiable = true;
                AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand EGR TEST AVAILABLE");

                if (D[7] == 1) {
                    isEGRSystemComplete = false;
                    AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand EGR TEST INCOMPLETE");
                } else {
                    isEGRSystemComplete = true;
                    AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand EGR COMPLETE");
                }
            } else {
                isEgrAvaiable = false;
                AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand EGR TEST NOT AVAILABLE");
            }

            // Catalyst through oxygen sensor heater use bits 0 to 6 in order. Each check touches
            // only its own two fields, so reordering them changes nothing but the order of the log
            // lines.
            if (C[0] == 1) {
                isCatalystAvaiable = true;
                AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand Catalyst TEST AVAILABLE");

                if (D[0] == 1) {
                    isCatalystComplete = false;
                    AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand Catalyst TEST INCOMPLETE");
                } else {
                    isCatalystComplete = true;
                    AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand Catalyst COMPLETE");
                }
            } else {
                isCatalystAvaiable = false;
                AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand Catalyst TEST NOT AVAILABLE");
            }


            if (C[1] == 1) {
                isHeatedCatalystAvaiable = true;
                AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand Heated Catalyst TEST AVAILABLE");
                if (D[1] == 1) {
                    isHeatedCatalystComplete = false;
                    AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand Heated Catalyst TEST INCOMPLETE");
                } else {
                    isHeatedCatalystComplete = true;
                    AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand Heated Catalyst COMPLETE");
                }
            } else {
                isHeatedCatalystAvaiable = false;
                AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand Heated Catalyst TEST NOT AVAILABLE");
            }


            if (C[2] == 1) {
                isEvaporativeAvaiable = true;
                AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand EvaporativeComplete TEST AVAILABLE");
                if (D[2] == 1) {
                    isEvaporativeComplete = false;
                    AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand EvaporativeComplete TEST INCOMPLETE");
                } else {
                    isEvaporativeComplete = true;
                    AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand EvaporativeComplete COMPLETE");
                }
            } else {
                isEvaporativeAvaiable = false;
                AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand EvaporativeComplete TEST NOT AVAILABLE");
            }


            if (C[3] == 1) {
                isSecAirAvaiable = true;
                AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand Secondary Air System TEST AVAILABLE");
                if (D[3] == 1) {
                    isSecondaryAirComplete = false;
                    AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand Secondary Air System TEST INCOMPLETE");
                } else {
                    isSecondaryAirComplete = true;
                    AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand Secondary Air System COMPLETE");
                }
            } else {
                isSecAirAvaiable = false;
                AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand Secondary Air SystemTEST NOT AVAILABLE");
            }


            if (C[4] == 1) {
                isAcRefAvaiable = true;
                AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand A/C Refrigerant TEST AVAILABLE");
                if (D[4] == 1) {
                    isAcRefrigentComplete = false;
                    AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand A/C Refrigerant TEST INCOMPLETE");
                } else {
                    isAcRefrigentComplete = true;
                    AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand A/C Refrigerant COMPLETE");
                }
            } else {
                isAcRefAvaiable = false;
                AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand A/C Refrigerant TEST NOT AVAILABLE");
            }


            if (C[5] == 1) {
                isOxySensorAvaiable = true;
                AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand Oxygen Sensor TEST AVAILABLE");
                if (D[5] == 1) {
                    isOxygenSensorComplete = false;
                    AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand Oxygen Sensor TEST INCOMPLETE");
                } else {
                    isOxygenSensorComplete = true;
                    AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand Oxygen Sensor COMPLETE");
                }
            } else {
                isOxySensorAvaiable = false;
                AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand Oxygen Sensor TEST NOT AVAILABLE");
            }

            if (C[6] == 1) {
                isOxygenSensorHeaterAvaiable = true;
                AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand Oxygen Sensor Heater TEST AVAILABLE");
                if (D[6] == 1) {
                    isOxygenSensorHeaterComplete = false;
                    AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand Oxygen Sensor Heater TEST INCOMPLETE");
                } else {
                    isOxygenSensorHeaterComplete = true;
                    AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand Oxygen Sensor Heater COMPLETE");
                }
            } else {
                isOxygenSensorHeaterAvaiable = false;
                AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand Oxygen Sensor Heater TEST NOT AVAILABLE");
            }


        }
        // This runs on both paths, so a NODATA reply still produces the two log lines, with no
        // decoded values between them.
        AndroidLog.appendLog("TroubleCodeCountCommand", "TroubleCodeCountCommand getFormattedResult " + res);
        // The raw result is returned even when decoding ran, so callers must read the decoded
        // values through the getters.
        return res;
    }

    /**
     * <p>getTotalDTCs.</p>
     *
     * @return a int.
     */
    public int getTotalDTCs() {
        // Returns -1000 until a non-NODATA reply has been decoded, and a value from 0 to 127 after
        // that.
        return totalDTCs;
    }

    /**
     * <p>isMILOn.</p>
     *
     * @return a boolean.
     */
    public boolean isMILOn() {
        // Returns bit 7 of byte A from the last decode, or false if there has been none.
        return isMILON;
    }

    /**
     * <p>isMisFireComplete.</p>
     *
     * @return a boolean.
     */
    public boolean isMisFireComplete() {
        // True only after a decode in which misfire was available and bit 4 of byte B was clear,
        // unless a setter has changed it since.
        return isMisFireComplete;
    }

    /**
     * <p>Setter for the field <code>misFireComplete</code>.</p>
     *
     * @param misFireComplete a boolean.
     */
    public void setMisFireComplete(boolean misFireComplete) {
        // The next decode overwrites this only if byte B reports misfire as available.
        this.isMisFireComplete = misFireComplete;
    }

    /**
     * <p>isEGRSystemComplete.</p>
     *
     * @return a boolean.
     */
    public boolean isEGRSystemComplete() {
        // Derived from bit 7 of byte D, and only when bit 7 of byte C is set.
        return isEGRSystemComplete;
    }

    /**
     * <p>Setter for the field <code>EGRSystemComplete</code>.</p>
     *
     * @param EGRSystemComplete a boolean.
     */
    public void setEGRSystemComplete(boolean EGRSystemComplete) {
        this.isEGRSystemComplete = EGRSystemComplete;
    }

    /** {@inheritDoc} */
    @Override
    public String getName() {
        // Unlike the decoded fields, the name does not depend on any reply, so it is valid before
        // getFormattedResult runs.
        return AvailableCommandNames.TROUBLE_CODE_COUNT.getValue();
    }
}
