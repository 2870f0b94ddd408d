/*
 * Parses one oxygen sensor reply into two values, both stored in fields that the getters read. The
 * first value is a byte divided by 200, formatted as volts. The second is the next byte shifted by
 * 128 and scaled to a percentage. Freeze-frame mode reads these bytes one position later in the
 * buffer. On a NODATA reply both fields keep their earlier values.
 */
package com.quarovel.obdapi.oxygen;

import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdCommand;
import com.quarovel.obdapi.enums.AvailableCommandNames;

public class OxygenSensorVoltage extends ObdCommand {
    private float valueA = 0.0f, valueB = 0.0f;
    private boolean isFreezeFrame = false;

    public OxygenSensorVoltage(OxygenSensorVoltage other) {
        super(other);
        // The freeze-frame flag is copied, so the copy reads the same byte offsets as the
        // original.
        isFreezeFrame = other.isFreezeFrame;
    }

    public OxygenSensorVoltage(String command) {
        super(command);
    }

    public OxygenSensorVoltage(String command, boolean isFreezeData, String frameNo) {
        // The frame number is appended with no separator, so any space between the command and the
        // frame number must already be in one of the two strings.
        super(command + frameNo);
        isFreezeFrame = isFreezeData;
    }

    @Override
    public String getFormattedResult() {
        String res = getResult();
        AndroidLog.appendLog("OxygenSensorVoltage", "OxygenSensorVoltage getFormattedResult " + res);
        if (!"NODATA".equals(res)) {
            if (!isFreezeFrame) {
                final float A = buffer.get(2);
                final float B = buffer.get(3);
                AndroidLog.appendLog("OxygenSensorVoltage", "OxygenSensorVoltage getFormattedResult A " + A + " B " + B);
                // For example, A=90 gives 0.450 volts. B=192 gives (64 × 100) ÷ 128 = 50.0%, B=128
                // gives 0% and B=0 gives -100%.
                valueA = A / 200.f;
                valueB = ((B - 128.0f) * 100) / 128.0f;
                AndroidLog.appendLog("OxygenSensorVoltage", "OxygenSensorVoltage getFormattedResult A " + valueA + " B " + valueB);
                res = String.format("%.3f%s", valueA, "Volts") + " " + String.format("%.1f%s", valueB, "%");
            } else {
                // Freeze-frame replies are read from bytes 3 and 4 instead of 2 and 3. The
                // arithmetic that follows is the same.
                final float A = buffer.get(3);
                final float B = buffer.get(4);
                AndroidLog.appendLog("OxygenSensorVoltage", "OxygenSensorVoltage getFormattedResult A " + A + " B " + B);
                valueA = A / 200.f;
                valueB = ((B - 128.0f) * 100) / 128.0f;
                AndroidLog.appendLog("OxygenSensorVoltage", "OxygenSensorVoltage getFormattedResult A " + valueA + " B " + valueB);
                res = String.format("%.3f%s", valueA, "Volts") + " " + String.format("%.1f%s", valueB, "%");
            }

        }
        AndroidLog.appendLog("OxygenSensorVoltage", "OxygenSensorVoltage getFormattedResult " + res);
        return res;
    }

    public float getOxygenVoltageA() {
        return valueA;
    }

    public float getOxygenVoltageB() {
        return valueB;
    }

    @Override
    public String getName() {
        return AvailableCommandNames.OXYGEN_PRESENT.getValue();
    }
}
