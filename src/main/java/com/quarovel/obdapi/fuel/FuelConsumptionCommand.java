/*
 * Sends the "01 5E" request and turns the third and fourth reply bytes into a fuel rate. It keeps
 * that rate in a field, which getLitersPerHour returns. The field only changes when
 * getFormattedResult runs on a reply that is not NODATA.
 */
package com.quarovel.obdapi.fuel;

import com.quarovel.obdapi.ObdCommand;
import com.quarovel.obdapi.enums.AvailableCommandNames;

public class FuelConsumptionCommand extends ObdCommand
{

  private float fuelRate = -1;


  public FuelConsumptionCommand()
  {
    super("01 5E");
  }


  public FuelConsumptionCommand(final ObdCommand other)
  {
    super(other);
  }


  @Override
  public String getFormattedResult()
  {
	  String res="";
    if (!"NODATA".equals(getResult()))
    {
      // ignore first two bytes [hh hh] of the response
      final int intermediate = buffer.get(2) * 256 + buffer.get(3);
      this.fuelRate = intermediate * 0.05f; // L/h
    }

    // On a NODATA reply the previous rate is formatted, or the starting -1, which shows as "-1.0".
    res = String.format("%.1f%s", fuelRate, "" );

    

    return res;
  }


  /**
   * @return the latest calculated Fuel rate
   */
  public float getLitersPerHour()
  {
    return fuelRate;
  }

  @Override
  public String getName()
  {
    return AvailableCommandNames.FUEL_CONSUMPTION.getValue();
  }
}
