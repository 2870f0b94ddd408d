package com.quarovel.obdapi.engine;

import com.quarovel.obdapi.ObdCommand;
import com.quarovel.obdapi.enums.AvailableCommandNames;

/**
 * <p>EngineRuntimeCommand class.</p>
 *
 *
 *
 */
public class EngineRuntimeCommand extends ObdCommand {

    /**
     * <p>Constructor for EngineRuntimeCommand.</p>
     */
    public EngineRuntimeCommand() {
        super("01 1F");
    }

    /**
     * <p>Constructor for EngineRuntimeCommand.</p>
     *
     * @param other a {@link EngineRuntimeCommand} object.
     */
    public EngineRuntimeCommand(EngineRuntimeCommand other) {
        super(other);
    }

    /** {@inheritDoc} */
    @Override
    public String getFormattedResult() {

    	String res=getResult();
    	if(!"NODATA".equals(res)) {
    		 // ignore first two bytes [41 1F] of the response
	        int a = buffer.get(2);
	        int b = buffer.get(3);
	        // Seconds since engine start, from 0 to 65535.
	        int value = a * 256 + b;
	        // Hours do not wrap at 24. Worked: 3725 s gives "01:02.05", with a dot before the
	        // seconds.
	        String hh = String.format("%02d", value / 3600);
	        String mm = String.format("%02d", (value % 3600) / 60);
	        String ss = String.format("%02d", value % 60);
	        
	        res= String.format("%s:%s.%s", hh, mm, ss);
    	}
    	// NODATA is returned unchanged. There is no freeze frame variant, so bytes 2 and 3 are
    	// always read.
    	return res;
    }

    /** {@inheritDoc} */
    @Override
    public String getName() {
        return AvailableCommandNames.ENGINE_RUNTIME.getValue();
    }

}
