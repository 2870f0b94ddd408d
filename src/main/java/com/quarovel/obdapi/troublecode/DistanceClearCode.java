package com.quarovel.obdapi.troublecode;

import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdCommand;
import com.quarovel.obdapi.SystemOfUnits;
import com.quarovel.obdapi.commands.FuelCommand;

/**
 * <p>Distance traveled since trouble codes were cleared.</p>
 *
 */
public class DistanceClearCode extends ObdCommand 
implements SystemOfUnits 
{
	/** Constant <code>TAG="DistanceMILOn"</code> */
	private static final String TAG = "DistanceMILOn";
	/**
	 * Kilometres. Stays -1 until a reply is parsed, so a NODATA result is returned as "-1".
	 */
	int distance = -1 ;

	/**
	 * <p>Constructor for DistanceClearCode.</p>
	 */
	public DistanceClearCode() {
		super("01 31");
	}

	/**
	 * <p>Constructor for DistanceClearCode.</p>
	 *
	 * @param other a {@link FuelCommand} object.
	 */
	public DistanceClearCode(FuelCommand other) {
		super(other);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getFormattedResult() {
		String res = getResult();
		AndroidLog.appendLog(TAG, "getFormattedResult " + res);
		if(!("NODATA".equals(res)))
		{
			// Bytes 2 and 3 follow the reply header. For example, A=0x01 and B=0x2C give 256+44 =
			// 300 km. The range is 0..65535.
			int A = buffer.get(2);
			int B = buffer.get(3);

			distance = (A * 256) + B;

			if (useImperialUnits) {
				return String.format("%.2f%s", getImperialUnit(), " miles");
			}
		}

		return ""+distance;
	}

	/**
	 * <p>Getter for the field <code>distance</code>.</p>
	 *
	 * @return a int.
	 */
	public int getMetricSpeed() {
		// Returns the raw kilometre value, or -1 before any reply is parsed.
		return distance;
	}

	/**
	 * <p>getImperialDistance.</p>
	 *
	 * @return a float.
	 */
	public float getImperialDistance() {
		return getImperialUnit();
	}

	/**
	 * <p>Distance converted from kilometres to miles.</p>
	 *
	 * @return a float.
	 */
	@Override
	public float getImperialUnit() {
		// For example, 300 km × 0.621371192 ≈ 186.41 miles. The Double is narrowed to float
		// through its string form.
		Double tempValue = Double.valueOf(distance *  0.621371192);
		return Float.valueOf(tempValue.toString());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return "Distance traveled since codes cleared";
	}
}
