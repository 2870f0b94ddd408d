/*
 * Requests throttle position through PercentageCommand, either live with mode 01 PID 11 or from a
 * stored freeze frame with mode 02, and reports it under the THROTTLE_POS name.
 */
package com.quarovel.obdapi.engine;

import com.quarovel.obdapi.PercentageCommand;
import com.quarovel.obdapi.enums.AvailableCommandNames;

/**
 * <p>ThrottlePositionCommand class.</p>
 *
 */
public class ThrottlePositionCommand extends PercentageCommand {

    /**
     * <p>Constructor for ThrottlePositionCommand.</p>
     */
    public ThrottlePositionCommand() {
        super("01 11");
    }

    /**
     * <p>Constructor for ThrottlePositionCommand.</p>
     *
     * @param other a {@link ThrottlePositionCommand} object.
     */
    public ThrottlePositionCommand(ThrottlePositionCommand other) {
        super(other);
    }
    
    public ThrottlePositionCommand(boolean isFreezeFrame,String freezeFrameNo) {
    	 // The frame number follows a space, so "00" gives "02 11 00"; true goes to
    	 // PercentageCommand as its second argument.
    	 super("02 11 "+freezeFrameNo ,true);
        }
    
    /** {@inheritDoc} */
    @Override
    public String getName() {
        return AvailableCommandNames.THROTTLE_POS.getValue();
    }
}
