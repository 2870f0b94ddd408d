/*
 * Sends the "01 4D" request and reads two reply bytes as a count of minutes run with the
 * malfunction lamp on. getFormattedResult formats that count as hours, minutes and a seconds part.
 * getMILMinutes returns the count from the last successful parse, or -1 before any.
 */
package com.quarovel.obdapi.mil;

import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdCommand;
import com.quarovel.obdapi.commands.FuelCommand;

/**
 * Time run with the malfunction indicator lamp (MIL) on.
 *
 */
public class TimeMILOn extends ObdCommand {
    
    private static final String TAG = "TimeMILOn";
    int minutes = -1;
    
    public TimeMILOn() {
        super("01 4D");
    }
    
    public TimeMILOn(final FuelCommand other) {
        super(other);
    }
    
    
    @Override
    public String getFormattedResult() {
        String res = getResult();
        AndroidLog.appendLog(TAG, "getFormattedResult " + res);
        if (!"NODATA".equals(res)) {
            final int A = buffer.get(2);
            final int B = buffer.get(3);
            // For example, A=0 and B=125 give 125 minutes: 125/60 = 2 hours and 125%60 = 5
            // minutes. The seconds part is (125 × 60) % 60 = 0, so the result is "02:05.00".
            minutes = A * 256 + B ;
            String hh = String.format("%02d", minutes / 60);
            String mm = String.format("%02d", minutes % 60);
            String ss = String.format("%02d", (minutes * 60) % 60);
            res = String.format("%s:%s.%s", hh, mm, ss);
        }
        // After a NODATA reply the raw reply text is returned unchanged.
        return res;
    }
    
    public int getMILMinutes() {
        return minutes;
    }
    
    
    @Override
    public String getName() {
        return "Time run with MIL on";
    }
}
