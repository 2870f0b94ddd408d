/*
 * Collects engine readings for fuel economy on vehicles without a MAF sensor. It has no request of
 * its own and instead overrides run to issue five separate sensor queries. All five queries use
 * the same input and output streams. RPM, intake manifold pressure and absolute intake temperature
 * are then combined into a ratio.
 */
package com.quarovel.obdapi.fuel;

import com.quarovel.obdapi.ObdCommand;
import com.quarovel.obdapi.commands.SpeedCommand;
import com.quarovel.obdapi.control.CommandEquivRatioCommand;
import com.quarovel.obdapi.engine.EngineRPMCommand;
import com.quarovel.obdapi.pressure.IntakeManifoldPressureCommand;
import com.quarovel.obdapi.temperature.AirIntakeTemperatureCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Fuel economy for vehicles without a MAF sensor.
 * <p/>
 * Fuel/Air Mixture = 14.64
 * Fuel Density:    = 720g/L
 */
public class FuelEconomyWithoutMAFCommand extends ObdCommand
{

  public static final double AIR_FUEL_RATIO = 14.64;
  public static final double FUEL_DENSITY_GRAMS_PER_LITER = 720.0;

  public FuelEconomyWithoutMAFCommand()
  {
    // The request text is empty because run sends the sub-commands' requests itself, not one of
    // its own.
    super("");
  }

  /**
   * Runs the RPM, intake air temperature, speed, equivalence ratio and
   * intake manifold pressure commands in sequence.
   *
   * @see ObdCommand#run(java.io.InputStream, java.io.OutputStream)
   */
  @Override
  public void run(final InputStream in, final OutputStream out) throws IOException,
      InterruptedException
  {
	  
	  
    // The queries run one after another in this fixed order on the shared streams, and each
    // finishes its run before the next one starts.
    final EngineRPMCommand rpmCommand = new EngineRPMCommand();
    rpmCommand.run(in, out);
    final String rpm = rpmCommand.getFormattedResult();

    final AirIntakeTemperatureCommand atCommand = new AirIntakeTemperatureCommand();
    atCommand.run(in, out);
    final String temp = atCommand.getFormattedResult();

    final SpeedCommand speedCommand = new SpeedCommand();
    speedCommand.run(in, out);
    final String speed = speedCommand.getFormattedResult();

    final CommandEquivRatioCommand commandEquiv = new CommandEquivRatioCommand();
    commandEquiv.run(in, out);
    final String equiv = commandEquiv.getFormattedResult();
    

    final IntakeManifoldPressureCommand intakeCommand = new IntakeManifoldPressureCommand();
    intakeCommand.run(in, out);
    final String intake = intakeCommand.getFormattedResult();
  

    // The ratio is RPM × manifold pressure ÷ intake temperature in kelvin: for example, 2000 rpm,
    // 50 and 300 K give about 333.3.
    final double ratio = rpmCommand.getRPM() *intakeCommand.getMetricUnit()
        / atCommand.getKelvin();

  }

  @Override
  public String getFormattedResult()
  {
    return null;
  }

  @Override
  public String getName()
  {
    return null;
  }
}
