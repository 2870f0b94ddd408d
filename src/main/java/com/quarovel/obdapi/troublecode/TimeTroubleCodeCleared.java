package com.quarovel.obdapi.troublecode;

import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdCommand;
import com.quarovel.obdapi.commands.FuelCommand;

/**
 * Time in minutes since the trouble codes were cleared.
 *
 */
public class TimeTroubleCodeCleared extends ObdCommand {
	
	private static final String TAG = "TimeTroubleCodeCleared";

    public TimeTroubleCodeCleared() {
        super("01 4E");
        
    }

    public TimeTroubleCodeCleared(FuelCommand other) {
        super(other);
    }

    /**
     * -1 remains while no response has been parsed or the response was NODATA.
     */
    int minutes=-1;
    @Override
    public String getFormattedResult() {
    	String res = getResult();
    	AndroidLog.appendLog(TAG,"getFormattedResult "+res);
        if (!"NODATA".equals(res)) {
            //skip the 41 4E from the result
            //and then the first 2 parts are A and B, the minutes=A*256+B
            int A=buffer.get(2);
            int B=buffer.get(3);
            // For example A=1 and B=44 give 300 minutes, and the range is 0 to 65535.
            minutes=A*256+B;
        }
        return ""+minutes;
    }

    public int getMinutes() {
        return minutes;
    }

 

    @Override
    public String getName() {
        return "Time since trouble codes cleared";
    }
}
