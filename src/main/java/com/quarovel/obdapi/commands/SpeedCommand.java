package com.quarovel.obdapi.commands;

import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdCommand;
import com.quarovel.obdapi.SystemOfUnits;
import com.quarovel.obdapi.enums.AvailableCommandNames;

/**
 * Displays the speed value.
 */
public class SpeedCommand extends ObdCommand implements SystemOfUnits{

	private int metricSpeed = 0;
	
	/**
	 * Only the freeze-frame constructor sets this. All other instances read the byte at index 2.
	 */
	private boolean isFreezeFrame = false;

	/**
	 * <p>Constructor for SpeedCommand.</p>
	 */
	public SpeedCommand() {
		super("01 0D");
	}

	/**
	 * <p>Constructor for SpeedCommand.</p>
	 *
	 * @param other a {@link com.quarovel.obdapi.commands.SpeedCommand} object.
	 */
	public SpeedCommand(SpeedCommand other) {
		super(other);
		this.isFreezeFrame = other.isFreezeFrame;
	}
	
	/**
	 * <p>Constructor for SpeedCommand freeze status command.</p>
	 *
	 * @param isFreezeFrame whether the response is read as freeze frame data.
	 * @param frameNo the freeze frame number.
	 */
	public SpeedCommand(boolean isFreezeFrame, String frameNo) {
		// frameNo is appended verbatim. For example, "00" sends "02 0D 00".
		super("02 0D "+frameNo);
		this.isFreezeFrame = isFreezeFrame;
	}

	/** {@inheritDoc} */
	@Override
	public String getFormattedResult() {
		String res = getResult();
		
		AndroidLog.appendLog("SpeedObdCommand", "SpeedObdCommand getFormattedResult "
				+ res);
		if (!"NODATA".equals(res)) {
				
				if(!isFreezeFrame){
					// Speed is the single byte at index 2, taken as km/h with no scaling. For
					// example, 100 gives "100 km/h".
					metricSpeed = buffer.get(2);
					res = String.format("%d%s", metricSpeed, " km/h");
					// Imperial text replaces the metric text. For example, 100 km/h formats as
					// "62.14 mph".
					if (useImperialUnits)
						res = String.format("%.2f%s", getImperialUnit(), " mph");
				}
				else{
					// freeze frame responses carry the frame number before the value
					metricSpeed = buffer.get(3);
					res = String.format("%d%s", metricSpeed, " km/h");
					if (useImperialUnits)
						res = String.format("%.2f%s", getImperialUnit(), " mph");
				}
			
		}
		AndroidLog.appendLog("SpeedObdCommand", "SpeedObdCommand getFormattedResult "
				+ res);
		return res;
	}

	/**
	 * <p>returnMetricSpeed.</p>
	 *
	 * @return Speed in Kph as int.
	 */
	public int getMetricSpeed() {
		return metricSpeed;
	}

	/**
	 * <p>Getter for the field <code>imperialSpeed</code>.</p>
	 *
	 * @return Speed in Mph as float.
	 */
	public float getImperialSpeed() {
		return getImperialUnit();
	}

	/** {@inheritDoc} */
	@Override
	public float getImperialUnit() {
		// Converts the last decoded metricSpeed, so this is 0 until getFormattedResult has parsed
		// data.
		Double tempValue = (metricSpeed * 0.621371192);
		return Float.valueOf(tempValue.toString());
	}

	/** {@inheritDoc} */
	@Override
	public String getName() {
		return AvailableCommandNames.SPEED.getValue();
	}


}
