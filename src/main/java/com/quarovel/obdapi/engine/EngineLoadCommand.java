/*
 * Requests engine load through PercentageCommand, either live with mode 01 PID 04 or from a stored
 * freeze frame with mode 02, and reports it under the ENGINE_LOAD name.
 */
package com.quarovel.obdapi.engine;

import com.quarovel.obdapi.ObdCommand;
import com.quarovel.obdapi.PercentageCommand;
import com.quarovel.obdapi.enums.AvailableCommandNames;

/**
 * <p>EngineLoadCommand class.</p>
 *
 *
 *
 */
public class EngineLoadCommand extends PercentageCommand {
    /**
     * <p>Constructor for EngineLoadCommand.</p>
     */
    public EngineLoadCommand() {
        super("01 04");
    }

    /**
     * <p>Constructor for EngineLoadCommand.</p>
     *
     * @param other a {@link ObdCommand} object.
     */
    public EngineLoadCommand(ObdCommand other) {
        super(other);
    }
    
    public EngineLoadCommand(boolean isFreezeFrame,String freezeFrameNo) {
        // The frame number follows a space, so "00" gives "02 04 00"; true goes to
        // PercentageCommand as its second argument.
        super("02 04 "+freezeFrameNo ,true);
        }

    /** {@inheritDoc} */
    @Override
    public String getName() {
        return AvailableCommandNames.ENGINE_LOAD.getValue();
    }

}
