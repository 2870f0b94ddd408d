package com.quarovel.obdapi.control;

import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdCommand;
import com.quarovel.obdapi.enums.AvailableCommandNames;


/**
 * Timing Advance (Degree) of cylinder #1
 *
 * Data From: 01 0E Response: 41 0E [Data] Data: byte#3: (A / 2) - 64 Unit:
 * degree Range: -64 ~ 63.5 Remark: value of degree in relation to cylinder #1
 *
 */
public class TimingAdvanceCommand extends ObdCommand {


    /**
     * Last decoded advance in degrees. It stays 0.0 until a reply other than NODATA is formatted,
     * and keeps its old value after a NODATA reply.
     */
    float timeValue = 0.0f;

    //adding for freeze command
    private boolean isFreezeFrame=false;
    /**
     * <p>Constructor for TimingAdvanceCommand.</p>
     */
    public TimingAdvanceCommand() {
        super("01 0E");
    }

    /**
     * <p>Constructor for TimingAdvanceCommand.</p>
     *
     * @param other a {@link TimingAdvanceCommand} object.
     */
    public TimingAdvanceCommand(TimingAdvanceCommand other) {
        super(other);
        this.isFreezeFrame = other.isFreezeFrame;
    }



    /* freeze frame variant */
    public TimingAdvanceCommand( boolean isFreezeFrame,String freezeFrameNo) {

        // Freeze frame request: mode 02, PID 0E, then the frame number, for example "02 0E 00".
        super("02 0E "+freezeFrameNo );
        this.isFreezeFrame=isFreezeFrame;

    }

    public float getValue() {
        return timeValue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getFormattedResult() {
    	String res=getResult();
    	
    	AndroidLog.appendLog("TimingAdvanceCommand", "TimingAdvanceCommand getFormattedResult "+res) ;
    		
		if (!"NODATA".equals(res)) {
			// A freeze frame reply carries the frame number after the PID, so the data byte moves
			// from index 2 to index 3.
			if (!isFreezeFrame) {
				// use nominal mode
				float tempValue = (float) buffer.get(2) / 2.0f - 64.0f;
				// Worked: A = 0x90 (144) gives 144 / 2 - 64 = 8.0 degrees, and A = 0 gives -64.0.
				timeValue=tempValue;
				// This uses the default locale, so the decimal mark may be a comma.
				res= String.format("%.1f%s",tempValue, "");
			} else {
				// use freeze mode
				float tempValue = (float) buffer.get(3) / 2.0f - 64.0f;
				timeValue=tempValue;
				res= String.format("%.1f%s", tempValue, "");
			}

		}
		AndroidLog.appendLog("TimingAdvanceCommand", "TimingAdvanceCommand getFormattedResult "+res) ;
		
		return res;
       
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return AvailableCommandNames.TIMING_ADVANCE.getValue();

    }
}
