/*
 * Sends the "01 21" request, for distance driven with the malfunction lamp on, and joins two reply
 * bytes into one integer. getMetricSpeed returns that integer, and getImperialUnit converts it to
 * miles. The field keeps its earlier value (starting at -1) until getFormattedResult parses a
 * reply that is not NODATA.
 */
package com.quarovel.obdapi.mil;

import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdCommand;
import com.quarovel.obdapi.SystemOfUnits;
import com.quarovel.obdapi.commands.FuelCommand;

/**
 * The Class DistanceMILOn.
 *
 */
public class DistanceMILOn extends ObdCommand implements SystemOfUnits {
    
    
    private static final String TAG = "DistanceMILOn";
    /**
     * Holds -1 until the first successful parse, so reading it earlier gives -1, or about -0.62 in
     * imperial units.
     */
    int distance = -1;
    
    public DistanceMILOn() {
        super("01 21");
    }
    
    
    
    public DistanceMILOn(final FuelCommand other) {
        super(other);
    }
    
        
    @Override
    public String getFormattedResult() {
        String res = getResult();
        AndroidLog.appendLog(TAG, "getFormattedResult " + res);
        if (!"NODATA".equals(res)) {
            final int A = buffer.get(2);
            final int B = buffer.get(3);
            // The bytes combine big-endian: A=1 and B=44 give 300. In imperial mode that is
            // formatted as "186.41 miles".
            distance = A * 256 + B ;
            if(useImperialUnits) {
                return String.format("%.2f%s", getImperialUnit(), " miles");
            }
            
        }
        // This line is reached in metric mode and after NODATA, and it returns the bare integer
        // with no unit.
        return distance+"";
    }
    
    public int getMetricSpeed() {
        return distance;
    }
    
    public float getImperialDistance() {
        return getImperialUnit();
    }
    
    @Override
    public float getImperialUnit() {
        Double tempValue = (distance * 0.621371192);
        // The double goes through its decimal string on its way to a float.
        return Float.valueOf(tempValue.toString());
    }
    
   
    
    @Override
    public String getName() {
        return "Distance traveled with malfunction indicator lamp (MIL) on";
    }
}
