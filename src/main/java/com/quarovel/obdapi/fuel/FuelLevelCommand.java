/*
 * Sends the "01 2F" request and scales the third reply byte into a percentage of 255. After a
 * NODATA reply it keeps the previous level, which starts at 0.
 */
package com.quarovel.obdapi.fuel;

import com.quarovel.obdapi.ObdCommand;
import com.quarovel.obdapi.enums.AvailableCommandNames;

/**
 * Displays the Fuel Level value
 *
 */
public class FuelLevelCommand extends ObdCommand
{

  private float fuelLevel = 0;

  public FuelLevelCommand()
  {
    super("01 2F");
  }

  @Override
  public String getFormattedResult()
  {
    if (!"NODATA".equals(getResult()))
    {
      // For example, byte 128 gives 128 × 100 ÷ 255 ≈ 50.2%, and byte 255 gives 100.0%.
      this.fuelLevel = buffer.get(2) * 100.0f / 255.0f;
    }

    return String.format("%.1f%s", fuelLevel, "%");
  }

  @Override
  public String getName()
  {
    return AvailableCommandNames.FUEL_LEVEL.getValue();
  }
}
