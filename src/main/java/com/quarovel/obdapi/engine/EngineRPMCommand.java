package com.quarovel.obdapi.engine;

import com.quarovel.obdapi.ObdCommand;
import com.quarovel.obdapi.enums.AvailableCommandNames;

/**
 * RPM
 *
 * Data From: 01 0C Response: 41 0C [Data] Data: byte#3: ((256 x A) + B) / 4 Unit: RPM
 * Range: 0 ~ 16,383.75
 *
 */
public class EngineRPMCommand extends ObdCommand {

    /**
     * Stays -1 until a reply other than NODATA is decoded, so a NODATA reply formats as "-1 RPM".
     */
    private int _rpm = -1;

    //adding for freeze command
    private boolean isFreezeData=false;

    /**
     * <p>Constructor for EngineRPMCommand.</p>
     */
    public EngineRPMCommand() {
        super("01 0C");
    }

    public EngineRPMCommand(boolean isFreezeFrame,String freezeFrameNo) {
        super("02 0C "+freezeFrameNo );
        this.isFreezeData=isFreezeFrame;
     }

    /**
     * <p>Constructor for EngineRPMCommand.</p>
     *
     * @param other a {@link EngineRPMCommand} object.
     */
    public EngineRPMCommand(EngineRPMCommand other) {
        super(other);
        this.isFreezeData = other.isFreezeData;
    }


    /** {@inheritDoc} */
    @Override
    public String getFormattedResult() {
    	
    	String res=getResult();
    	if(!"NODATA".equals(res)) {
    		
	        // A freeze frame reply has the frame number after the PID, which moves A and B one
	        // byte later.
	        if (!isFreezeData ) {
	            // ignore first two bytes [41 0C] of the response
	            int a = buffer.get(2);
	            int b = buffer.get(3);
	            // Worked: A = 0x1A (26) and B = 0xF8 (248) give (26 * 256 + 248) / 4 = 1726.
	            // Integer division drops the quarter RPM.
	            _rpm = (a * 256 + b) / 4;
	        } else {
	            int a = buffer.get(3);
	            int b = buffer.get(4);
	            _rpm = (a * 256 + b) / 4;
	        }
    	}

        return String.format("%d%s", _rpm, " RPM");  
		
    }

    /** {@inheritDoc} */
    @Override
    public String getName() {
        return AvailableCommandNames.ENGINE_RPM.getValue();
    }
    public int getRPM() {
        return _rpm;
    }
}
