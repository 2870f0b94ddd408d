/*
 * Keeps the process-wide Bluetooth link to a vehicle diagnostics adapter and wraps each diagnostic
 * query in a helper method. onCreate publishes the instance through a static field and sets the
 * logging and storage globals that the helpers rely on. A BluetoothConnectService is injected
 * through setBtConnectService, and isSocketConnected only checks that its mmSocket field is
 * non-null. Every socket-reading helper makes that check, builds a command object, runs it on the
 * socket's streams, logs the formatted result through AndroidLog and records it with
 * Utility.storeCommands. Failures are caught and logged, and the helpers that return a value then
 * return null, so callers must null-check each result.
 */
package com.jalretra.uci.android;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jalretra.uci.android.service.BluetoothConnectService;
import com.brivetia.crashlog.AndroidLog;
import com.brivetia.crashlog.ExceptionHandler;
import com.brivetia.crashlog.Globals;
import com.quarovel.obdapi.ObdCommand;
import com.quarovel.obdapi.commands.MultiCommand;
import com.quarovel.obdapi.commands.OtherCommand;
import com.quarovel.obdapi.commands.SpeedCommand;
import com.quarovel.obdapi.commands.SupportedPID;
import com.quarovel.obdapi.commands.VinCommand;
import com.quarovel.obdapi.commands.VinInterpretCommand;
import com.quarovel.obdapi.engine.EngineRPMCommand;
import com.quarovel.obdapi.engine.MassAirFlowCommand;
import com.quarovel.obdapi.fuel.FuelEconomyWithMAFCommand;
import com.quarovel.obdapi.fuel.FuelLevelCommand;
import com.quarovel.obdapi.fuel.FuelTrim;
import com.quarovel.obdapi.fuel.FuelTrimCommand;
import com.quarovel.obdapi.fuel.FuelType;
import com.quarovel.obdapi.fuel.FuelTypeCommand;
import com.quarovel.obdapi.oxygen.OxygenSensorVoltage;
import com.quarovel.obdapi.oxygen.OxygenSensorsPresent;
import com.quarovel.obdapi.oxygen.OxygenUtils;
import com.quarovel.obdapi.protocol.EchoOffCommand;
import com.quarovel.obdapi.protocol.FindProtocolCommand;
import com.quarovel.obdapi.temperature.EngineCoolantTemperatureCommand;
import com.quarovel.obdapi.troublecode.ClearTroubleCommand;
import com.quarovel.obdapi.troublecode.TroubleCodeCountCommand;
import com.quarovel.obdapi.troublecode.TroubleCodesCommand;
import com.quarovel.obdapi.utils.ObdProtocols;
import com.quarovel.obdapi.utils.Utility;

public class JalreTraApplication extends Application {

	/**
	 * Used as the AndroidLog tag throughout and, in getProtocol, also as the key passed to
	 * Utility.storeCommands.
	 */
	private static final String TAG = "JalreTraApplication";

	/**
	 * Assigned in onCreate; getAppContext returns it so code without a Context can still reach the
	 * connection state.
	 */
	private static JalreTraApplication jalreTraApplication = null;
	/**
	 * Set from outside through setBtConnectService; its public mmSocket is the single channel that
	 * every command helper reads from and writes to, so replacing it redirects all later commands.
	 */
	private BluetoothConnectService btConnectService = null;

	/**
	 * Held only for callers through the getter and setter; no command helper reads it, since
	 * commands always go through btConnectService's socket.
	 */
	private BluetoothDevice bluetoothDevice = null;

	public static boolean isCustomCar = true;

	/**
	 * Returns the instance stored by onCreate; if the field is still null it creates an instance
	 * with new and caches it, and onCreate later overwrites the field with the framework-created
	 * instance.
	 */
	public static JalreTraApplication getAppContext() {
		if (jalreTraApplication == null) {
			jalreTraApplication = new JalreTraApplication();
		}
		return jalreTraApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Stays null if the package lookup fails, and in that case Globals.APP_VERSION keeps
		// whatever value it already had.
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Published before the remaining setup, so from here on getAppContext returns this
		// framework-created instance instead of building one lazily.
		jalreTraApplication = this;
		AndroidLog.appendLog(TAG, "OnCreate");
		// These are static globals shared with the crash-log library and Utility; they are
		// assigned before ExceptionHandler.register, so the handler is installed only after the
		// folder and version values are in place.
		Globals.DEBUG = false;
		Globals.FOLDER_NAME = "OBD";
		// getExternalCacheDir can return null when shared storage is unavailable, and that null is
		// copied into both globals unchanged.
		Globals.FOLDER_MAIN_DIR = getExternalCacheDir();
		Utility.FOLDER_MAIN_DIR = getExternalCacheDir();
		AndroidLog.setPrefix();
		Globals.EMAIL_TO = "developer1@mail.example,developer2@mail.example";
		if (pInfo != null) {
			Globals.APP_VERSION = pInfo.versionName;
		}

		ExceptionHandler.register(this);
		// Runs after ExceptionHandler.register, when every global set above has already been
		// assigned.
		AndroidLog.setPrefix();
	}

	public BluetoothDevice getBluetoothDevice() {
		return bluetoothDevice;
	}

	public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
		this.bluetoothDevice = bluetoothDevice;
	}

	public BluetoothConnectService getBtConnectService() {
		return btConnectService;
	}

	public void setBtConnectService(BluetoothConnectService btConnectService) {
		this.btConnectService = btConnectService;
	}

	/**
	 * Reports only whether a service is attached and its mmSocket field is non-null; it does not
	 * probe the link, so a dropped socket that has not been cleared still counts as connected, and
	 * any resulting I/O error is caught by the calling helper.
	 */
	public boolean isSocketConnected() {
		boolean isSocketConnected = false;
		if (btConnectService != null) {
			if (btConnectService.mmSocket != null) {
				isSocketConnected = true;
			}
		}
		return isSocketConnected;
	}

	/**
	 * True when a disconnect broadcast names a device other than the adapter's: the connected
	 * socket's device or, while connecting, the given one.
	 */
	public boolean isOtherDevice(Intent intent, BluetoothDevice connecting) {
		// getParcelableExtra yields null when the broadcast carries no device, and the method then
		// returns false.
		BluetoothDevice gone = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		// With a live socket, that socket's remote device takes precedence over the connecting
		// argument; with no socket the argument is used, and a null argument also makes the result
		// false.
		BluetoothDevice ours = isSocketConnected() ? btConnectService.mmSocket.getRemoteDevice() : connecting;
		// BluetoothDevice.equals compares hardware addresses. Example: with the socket on device
		// A, a broadcast for device B gives true, while a broadcast for device A gives false.
		return gone != null && ours != null && !gone.equals(ours);
	}

	/**
	 * Sends the adapter's initialisation strings as one MultiCommand, in the order they are added,
	 * ending with a SupportedPID query. It returns null when no socket is attached or when any
	 * step throws, so the caller never receives a partially run command.
	 */
	public MultiCommand resetBT() {
		MultiCommand multiCommand = null;
		if (isSocketConnected()) {
			try {
				multiCommand = new MultiCommand();
				multiCommand.add(new OtherCommand("AT Z"));
				multiCommand.add(new OtherCommand("AT SP " + ObdProtocols.AUTO.getValue()));
				multiCommand.add(new OtherCommand("AT H0"));
				multiCommand.add(new OtherCommand("STI"));
				multiCommand.add(new EchoOffCommand());
				multiCommand.add(new SupportedPID());

				// Reaches the socket through getAppContext rather than this; once onCreate has
				// run, both refer to the same instance.
				multiCommand.sendCommands(getAppContext().getBtConnectService().mmSocket.getInputStream(), getAppContext().getBtConnectService().mmSocket.getOutputStream());
				AndroidLog.appendLog(TAG, "MultiCommand Result " + multiCommand.getFormattedResult());
			} catch (Exception ex) {
				multiCommand = null;
				AndroidLog.appendLog(TAG, "resetBT Error " + ex.getMessage());
			}
		}
		return multiCommand;
	}

	/**
	 * Follows the same pattern as resetBT with the single raw command "BD", and returns null if
	 * the socket is disconnected or sending fails.
	 */
	public MultiCommand resetCircuit() {
		MultiCommand multiCommand = null;
		if (isSocketConnected()) {
			try {
				multiCommand = new MultiCommand();
				multiCommand.add(new OtherCommand("BD"));
				multiCommand.sendCommands(getAppContext().getBtConnectService().mmSocket.getInputStream(), getAppContext().getBtConnectService().mmSocket.getOutputStream());
				AndroidLog.appendLog(TAG, "MultiCommand Result " + multiCommand.getFormattedResult());
			} catch (Exception ex) {
				multiCommand = null;
				AndroidLog.appendLog(TAG, "resetBT Error " + ex.getMessage());
			}
		}
		return multiCommand;
	}

	/**
	 * Runs a command built by the caller and returns that same instance, now holding its response,
	 * so the caller's object is changed in place. It returns null both when no socket is attached
	 * and when run throws; the caller still holds its own reference in either case.
	 */
	public ObdCommand getObdCommandData(ObdCommand obdCommand) {
		if (isSocketConnected()) {
			try {
				obdCommand.run(getBtConnectService().mmSocket.getInputStream(), getBtConnectService().mmSocket.getOutputStream());
				AndroidLog.appendLog(TAG, obdCommand.getName() + " Result " + obdCommand.getFormattedResult());
			} catch (Exception ex) {
				AndroidLog.appendLog(TAG, obdCommand.getName() + " Error " + ex.getMessage());
				obdCommand = null;
			}
		} else {
			obdCommand = null;
		}
		return obdCommand;
	}

	/**
	 * Besides logging, stores the detected protocol and the is_CAN_Protocol flag under the TAG
	 * key; that flag is the kind of value getTroubleCodes expects as its argument.
	 */
	public FindProtocolCommand getProtocol() {
		FindProtocolCommand findProtocolCommand = null;
		if (isSocketConnected()) {
			try {
				findProtocolCommand = new FindProtocolCommand();
				findProtocolCommand.run(getAppContext().getBtConnectService().mmSocket.getInputStream(), getAppContext().getBtConnectService().mmSocket.getOutputStream());
				AndroidLog.appendLog(TAG, "FindProtocolCommand Result " + findProtocolCommand.getFormattedResult());
				Utility.storeCommands(TAG, "FindProtocolCommand Protocol " + findProtocolCommand.getProtocol() + " isCAN " + findProtocolCommand.is_CAN_Protocol());
			} catch (Exception ex) {
				findProtocolCommand = null;
				AndroidLog.appendLog(TAG, "FindProtocolCommand Error " + ex.getMessage());
			}
		}
		return findProtocolCommand;
	}

	/**
	 * Same flow as getVin but with VinInterpretCommand. The local vinNumber only feeds logging and
	 * storage; the caller reads the result from the returned command.
	 */
	public VinInterpretCommand getVinInterpret() {
		VinInterpretCommand vinNumberData = null;
		String vinNumber = "";
		if (isSocketConnected()) {
			try {
				vinNumberData = new VinInterpretCommand();
				vinNumberData.run(getAppContext().getBtConnectService().mmSocket.getInputStream(), getAppContext().getBtConnectService().mmSocket.getOutputStream());
				vinNumber = vinNumberData.getFormattedResult();
				Utility.storeCommands("Vin Number", vinNumber);
				AndroidLog.appendLog(TAG, "vinNumber Response " + vinNumber);

			} catch (Exception ex) {
				vinNumberData = null;
				AndroidLog.appendLog(TAG, "getVin Error " + ex.getMessage());
			}
		}
		return vinNumberData;
	}

	/**
	 * Stores the formatted VIN under the same "Vin Number" key that getVinInterpret uses.
	 */
	public VinCommand getVin() {
		VinCommand vinNumberData = null;
		String vinNumber = "";
		if (isSocketConnected()) {
			try {
				vinNumberData = new VinCommand();
				vinNumberData.run(getAppContext().getBtConnectService().mmSocket.getInputStream(), getAppContext().getBtConnectService().mmSocket.getOutputStream());
				vinNumber = vinNumberData.getFormattedResult();
				Utility.storeCommands("Vin Number", vinNumber);
				AndroidLog.appendLog(TAG, "vinNumber Response " + vinNumber);
			} catch (Exception ex) {
				vinNumberData = null;
				AndroidLog.appendLog(TAG, "getVin Error " + ex.getMessage());
			}
		}
		return vinNumberData;
	}

	/**
	 * Package-private and void: it reads the bank 1 long-term trim only for the side effects of
	 * logging and storing the formatted result. Errors are logged and swallowed, so the caller
	 * cannot tell whether it worked.
	 */
	void getFuel() {
		if (isSocketConnected()) {
			try {
				FuelTrimCommand ltft = new FuelTrimCommand(FuelTrim.LONG_TERM_BANK_1);
				ltft.run(getAppContext().getBtConnectService().mmSocket.getInputStream(), getAppContext().getBtConnectService().mmSocket.getOutputStream());
				AndroidLog.appendLog(TAG, "ltft1 Response " + ltft.getFormattedResult());
				Utility.storeCommands("ltft1", ltft.getFormattedResult());
			} catch (Exception ex) {
				AndroidLog.appendLog(TAG, "getFuel " + ex.getMessage());
			}
		}
	}


	/**
	 * Unlike getFuel, stores the numeric value from getValue rather than the formatted string,
	 * converted by string concatenation; for example, a trim of 2.3f is stored as "2.3".
	 */
	public FuelTrimCommand getltft() {
		FuelTrimCommand ltft = null;
		if (isSocketConnected()) {
			try {
				ltft = new FuelTrimCommand(FuelTrim.LONG_TERM_BANK_1);
				ltft.run(getAppContext().getBtConnectService().mmSocket.getInputStream(), getAppContext().getBtConnectService().mmSocket.getOutputStream());
				AndroidLog.appendLog(TAG, "ltft1 Response " + ltft.getFormattedResult());
				float value = ltft.getValue();
				Utility.storeCommands("ltft1", "" + value);
			} catch (Exception ex) {
				AndroidLog.appendLog(TAG, "getltft " + ex.getMessage());
				ltft = null;
			}
		}
		return ltft;
	}

	/**
	 * Reuses a trim command supplied by the caller, so the same object can be run repeatedly. It
	 * returns that instance on success and null when the socket is disconnected or when run or
	 * getValue throws.
	 */
	public FuelTrimCommand getltft(FuelTrimCommand ltft) {
		if (isSocketConnected()) {
			try {
				ltft.run(getAppContext().getBtConnectService().mmSocket.getInputStream(), getAppContext().getBtConnectService().mmSocket.getOutputStream());
				AndroidLog.appendLog(TAG, "ltft1 Response " + ltft.getFormattedResult());
				float value = ltft.getValue();
				Utility.storeCommands("ltft1", "" + value);
			} catch (Exception ex) {
				AndroidLog.appendLog(TAG, "getltft " + ex.getMessage());
				ltft = null;
			}
		} else {
			ltft = null;
		}
		return ltft;
	}

	/**
	 * Lets the caller choose the FuelTrim variant, but the log text and storage key stay "ltft1"
	 * whichever variant is requested.
	 */
	public FuelTrimCommand getltft(FuelTrim ftm) {
		FuelTrimCommand ltft = null;
		if (isSocketConnected()) {
			try {
				ltft = new FuelTrimCommand(ftm);
				ltft.run(getAppContext().getBtConnectService().mmSocket.getInputStream(), getAppContext().getBtConnectService().mmSocket.getOutputStream());
				AndroidLog.appendLog(TAG, "ltft1 Response " + ltft.getFormattedResult());
				float value = ltft.getValue();
				Utility.storeCommands("ltft1", "" + value);
			} catch (Exception ex) {
				AndroidLog.appendLog(TAG, "getltft " + ex.getMessage());
				ltft = null;
			}
		}
		return ltft;
	}

	/**
	 * Stores the formatted result under "speed"; the value is read from the command after run, so
	 * it reflects only this query.
	 */
	public SpeedCommand getSpeed() {
		SpeedCommand speedCommand = null;
		if (isSocketConnected()) {
			try {
				speedCommand = new SpeedCommand();
				speedCommand.run(getAppContext().getBtConnectService().mmSocket.getInputStream(), getAppContext().getBtConnectService().mmSocket.getOutputStream());
				AndroidLog.appendLog(TAG, "getSpeed Response " + speedCommand.getFormattedResult());
				String value = speedCommand.getFormattedResult();
				speedCommand.getImperialSpeed();
				Utility.storeCommands("speed", "" + value);
			} catch (Exception ex) {
				speedCommand = null;
				AndroidLog.appendLog(TAG, "getSpeed Error " + ex.getMessage());
			}
		}
		return speedCommand;
	}


	/**
	 * Returns the command after storing its formatted result under "MAF", or null when the socket
	 * is disconnected or the run throws.
	 */
	public MassAirFlowCommand getMAF() {
		MassAirFlowCommand mafCommand = null;
		if (isSocketConnected()) {
			try {
				mafCommand = new MassAirFlowCommand();
				mafCommand.run(getAppContext().getBtConnectService().mmSocket.getInputStream(), getAppContext().getBtConnectService().mmSocket.getOutputStream());
				AndroidLog.appendLog(TAG, "getMAF Response " + mafCommand.getFormattedResult());
				mafCommand.getMAF();
				Utility.storeCommands("MAF", "" + mafCommand.getFormattedResult());
			} catch (Exception ex) {
				mafCommand = null;
				AndroidLog.appendLog(TAG, "getMAF Error " + ex.getMessage());
			}
		}
		return mafCommand;
	}

	/**
	 * Does no I/O itself. It only checks that a socket is attached, then computes economy from the
	 * supplied speed, air-flow and trim values with the fuel type fixed to diesel. It has no try
	 * block, so an exception from the command's constructor or getters reaches the caller.
	 */
	public FuelEconomyWithMAFCommand getFuelEconomyWithMAF(int spd, double maf, float ltft) {
		FuelEconomyWithMAFCommand fuelEconomyCommand = null;

		if (isSocketConnected()) {

			AndroidLog.appendLog(TAG,"SPD:"+spd+", MAF:"+maf+", LTFT:"+ltft);
			
			// All three guards must pass or null is returned: spd and maf must be strictly greater
			// than 1, and ltft must be non-zero. Example: spd 60, maf 12.5 and ltft 2.3 build the
			// command, while spd 1 or ltft 0.0 return null and log no economy value.
			if (spd > 1 && maf > 1 && ltft != 0) {
				fuelEconomyCommand = new FuelEconomyWithMAFCommand(FuelType.DIESEL, spd, maf, ltft, false);
				// String.format without a Locale uses the default locale, so the logged
				// litres-per-100-km text can use a comma as the decimal separator, for example
				// "7,35" rather than "7.35".
				String lper100 = String.format("%.2f", fuelEconomyCommand.getLitersPer100Km());
				double mpg = fuelEconomyCommand.getMPG();

				AndroidLog.appendLog(TAG,"FUELECON:"+lper100+" mpg "+mpg);
				Utility.storeCommands("mpg",""+fuelEconomyCommand.getFormattedResult());

			} 
		}
		
		return fuelEconomyCommand;
	}

	/**
	 * Stores the formatted level under "Fuel Level", and returns null when the socket is
	 * disconnected or the run fails.
	 */
	public FuelLevelCommand getFuelLevel() {

		FuelLevelCommand fuelLevel = null;
		if (isSocketConnected()) {
			try {

				fuelLevel = new FuelLevelCommand();
				fuelLevel.run(getAppContext().getBtConnectService().mmSocket.getInputStream(), getAppContext().getBtConnectService().mmSocket.getOutputStream());
				String strFuelLevel = fuelLevel.getFormattedResult();
				AndroidLog.appendLog(TAG, "FuelLevelCommand Response " + strFuelLevel);
				Utility.storeCommands("Fuel Level", strFuelLevel + "");
			} catch (Exception ex) {
				fuelLevel = null;
				AndroidLog.appendLog(TAG, "Fuel Level Error " + ex.getMessage());
			}
		}
		return fuelLevel;
	}

	/**
	 * Same pattern for the fuel type, stored under "Fuel Type".
	 */
	public FuelTypeCommand getFuelType() {

		FuelTypeCommand fuelType = null;
		if (isSocketConnected()) {
			try {

				fuelType = new FuelTypeCommand();
				fuelType.run(getAppContext().getBtConnectService().mmSocket.getInputStream(), getAppContext().getBtConnectService().mmSocket.getOutputStream());
				String strFuelTyp = fuelType.getFormattedResult();
				AndroidLog.appendLog(TAG, "FuelTypeCommand Response " + strFuelTyp);
				Utility.storeCommands("Fuel Type", strFuelTyp);
			} catch (Exception ex) {
				fuelType = null;
				AndroidLog.appendLog(TAG, "Fuel Type Error " + ex.getMessage());
			}
		}
		return fuelType;
	}


	/**
	 * Reaches the socket through getBtConnectService() directly instead of through getAppContext;
	 * both reach the same socket once onCreate has published this instance. The formatted value is
	 * stored under "getCoolantTemperature".
	 */
	public EngineCoolantTemperatureCommand getCoolantTemperature() {

		EngineCoolantTemperatureCommand eng_Coolenet_Temp = null;
		if (isSocketConnected()) {
			try {

				eng_Coolenet_Temp = new EngineCoolantTemperatureCommand();
				eng_Coolenet_Temp.run(getBtConnectService().mmSocket.getInputStream(), getBtConnectService().mmSocket.getOutputStream());
				String strCoolantTemp = eng_Coolenet_Temp.getFormattedResult();
				AndroidLog.appendLog(TAG, "getCoolantTemperature Response " + strCoolantTemp);
				Utility.storeCommands("getCoolantTemperature", strCoolantTemp + "");
			} catch (Exception ex) {
				eng_Coolenet_Temp = null;
				AndroidLog.appendLog(TAG, "getCoolantTemperature Error " + ex.getMessage());
			}
		}
		return eng_Coolenet_Temp;
	}

	/**
	 * Same flow for engine speed, with the result stored under "getRPM".
	 */
	public EngineRPMCommand getRPM() {

		EngineRPMCommand enginRPM = null;
		if (isSocketConnected()) {
			try {

				enginRPM = new EngineRPMCommand();
				enginRPM.run(getBtConnectService().mmSocket.getInputStream(), getBtConnectService().mmSocket.getOutputStream());
				String strRPM = enginRPM.getFormattedResult();
				AndroidLog.appendLog(TAG, "getRPM Response " + strRPM);
				Utility.storeCommands("getRPM", strRPM + "");
			} catch (Exception ex) {
				enginRPM = null;
				AndroidLog.appendLog(TAG, "getRPM Error " + ex.getMessage());
			}
		}
		return enginRPM;
	}

	/**
	 * The fallback's own null return is passed on unchanged, so a "NODATA" answer followed by a
	 * failed custom query yields null even though the first query succeeded.
	 */
	public OxygenSensorsPresent isOxygenPresent() {

		OxygenSensorsPresent oxygenSensorsPresent = null;
		if (isSocketConnected()) {
			try {

				oxygenSensorsPresent = new OxygenSensorsPresent();
				oxygenSensorsPresent.run(getBtConnectService().mmSocket.getInputStream(), getBtConnectService().mmSocket.getOutputStream());
				// If getFormattedResult returns null, the equals check below throws, and the catch
				// block turns that into a null result. The comparison is exact and case-sensitive.
				String strSensorsPresent = oxygenSensorsPresent.getFormattedResult();
				AndroidLog.appendLog(TAG, "OxygenSensorsPresent Response " + strSensorsPresent);
				Utility.storeCommands("OxygenSensorsPresent", strSensorsPresent + "");
				// fall back to the custom command when the standard one returns no data
				if (strSensorsPresent.equals("NODATA"))
					oxygenSensorsPresent = isOxygenPresentCustome();
			} catch (Exception ex) {
				oxygenSensorsPresent = null;
				AndroidLog.appendLog(TAG, "OxygenSensorsPresent Error " + ex.getMessage());
			}
		}
		return oxygenSensorsPresent;
	}

	/**
	 * Freeze-frame variant: passes the flag and the frame index to the command's constructor, and
	 * on an exact "NODATA" answer falls back to isOxygenPresentCustomeForFreezedFrame with the
	 * same two arguments.
	 */
	public OxygenSensorsPresent isOxygenPresentForFreezedFrame(boolean is_freezed_frame, String frame_Index) {
		OxygenSensorsPresent oxygenSensorsPresent = null;
		if (isSocketConnected()) {
			try {
				oxygenSensorsPresent = new OxygenSensorsPresent(is_freezed_frame, frame_Index);
				oxygenSensorsPresent.run(getBtConnectService().mmSocket.getInputStream(), getBtConnectService().mmSocket.getOutputStream());
				String strSensorsPresent = oxygenSensorsPresent.getFormattedResult();
				AndroidLog.appendLog(TAG, "OxygenSensorsPresent Response " + strSensorsPresent);
				Utility.storeCommands("OxygenSensorsPresent", strSensorsPresent + "");
				if (strSensorsPresent.equals("NODATA")) {
					oxygenSensorsPresent = isOxygenPresentCustomeForFreezedFrame(is_freezed_frame, frame_Index);
				} else {
					// Reached only when the answer is not "NODATA"; it writes a fixed debug line
					// through AndroidLog.e and leaves the result unchanged.
					AndroidLog.e("Freezed frame data== oxy gen ", "02 DDD NODATA==");
				}

			} catch (Exception ex) {
				oxygenSensorsPresent = null;
				AndroidLog.appendLog(TAG, "OxygenSensorsPresent Error " + ex.getMessage());
			}
		}
		return oxygenSensorsPresent;
	}

	/**
	 * Fallback query built from the explicit command string "01 1D" instead of the default. It is
	 * called by isOxygenPresent but can also be called directly, and it stores under the same
	 * "OxygenSensorsPresent" key as the standard query.
	 */
	public OxygenSensorsPresent isOxygenPresentCustome() {

		OxygenSensorsPresent oxygenSensorsPresent = null;
		if (isSocketConnected()) {
			try {

				oxygenSensorsPresent = new OxygenSensorsPresent("01 1D");
				oxygenSensorsPresent.run(getBtConnectService().mmSocket.getInputStream(), getBtConnectService().mmSocket.getOutputStream());
				String strSensorsPresent = oxygenSensorsPresent.getFormattedResult();
				AndroidLog.appendLog(TAG, "OxygenSensorsPresent Response " + strSensorsPresent);
				Utility.storeCommands("OxygenSensorsPresent", strSensorsPresent + "");
			} catch (Exception ex) {
				oxygenSensorsPresent = null;
				AndroidLog.appendLog(TAG, "OxygenSensorsPresent Error " + ex.getMessage());
			}
		}
		return oxygenSensorsPresent;
	}

	/**
	 * Freeze-frame counterpart of isOxygenPresentCustome, using the command string "02 1D" plus
	 * the flag and frame index; after storing the answer it always logs it through AndroidLog.e as
	 * well.
	 */
	public OxygenSensorsPresent isOxygenPresentCustomeForFreezedFrame(boolean is_freezed_frame, String frame_Index) {
		OxygenSensorsPresent oxygenSensorsPresent = null;
		if (isSocketConnected()) {
			try {
				oxygenSensorsPresent = new OxygenSensorsPresent("02 1D", is_freezed_frame, frame_Index);
				oxygenSensorsPresent.run(getBtConnectService().mmSocket.getInputStream(), getBtConnectService().mmSocket.getOutputStream());
				String strSensorsPresent = oxygenSensorsPresent.getFormattedResult();
				AndroidLog.appendLog(TAG, "OxygenSensorsPresent Response " + strSensorsPresent);
				Utility.storeCommands("OxygenSensorsPresent", strSensorsPresent + "");
				AndroidLog.e("Freezed frame data== oxy gen ", "02 DDD NODATA==" + strSensorsPresent);
			} catch (Exception ex) {
				oxygenSensorsPresent = null;
				AndroidLog.appendLog(TAG, "OxygenSensorsPresent Error " + ex.getMessage());
			}
		}
		return oxygenSensorsPresent;
	}

	/**
	 * The command string comes from OxygenUtils.getOxygenVoltage(comMode), which defines how
	 * comMode values map to commands; an exception thrown there is caught like a failed read.
	 */
	public OxygenSensorVoltage getOxygenSensorVoltage(int comMode) {

		OxygenSensorVoltage oxygenSensorVoltage = null;
		if (isSocketConnected()) {
			try {

				oxygenSensorVoltage = new OxygenSensorVoltage(OxygenUtils.getOxygenVoltage(comMode));
				oxygenSensorVoltage.run(getBtConnectService().mmSocket.getInputStream(), getBtConnectService().mmSocket.getOutputStream());
				String strSensorsPresent = oxygenSensorVoltage.getFormattedResult();
				AndroidLog.appendLog(TAG, "getOxygenSensorVoltage Response " + strSensorsPresent);
				Utility.storeCommands("getOxygenSensorVoltage", strSensorsPresent + "");
			} catch (Exception ex) {
				oxygenSensorVoltage = null;
				AndroidLog.appendLog(TAG, "getOxygenSensorVoltage Error " + ex.getMessage());
			}
		}
		return oxygenSensorVoltage;
	}

	/**
	 * Overload for callers that already have the command string; nothing is validated here, and
	 * the string goes straight to the OxygenSensorVoltage constructor.
	 */
	public OxygenSensorVoltage getOxygenSensorVoltage(String command) {

		OxygenSensorVoltage oxygenSensorVoltage = null;
		if (isSocketConnected()) {
			try {
				oxygenSensorVoltage = new OxygenSensorVoltage(command);
				oxygenSensorVoltage.run(getBtConnectService().mmSocket.getInputStream(), getBtConnectService().mmSocket.getOutputStream());
				String strSensorsPresent = oxygenSensorVoltage.getFormattedResult();
				AndroidLog.appendLog(TAG, "getOxygenSensorVoltage Response " + strSensorsPresent);
				Utility.storeCommands("getOxygenSensorVoltage", strSensorsPresent + "");
			} catch (Exception ex) {
				oxygenSensorVoltage = null;
				AndroidLog.appendLog(TAG, "getOxygenSensorVoltage Error " + ex.getMessage());
			}
		}
		return oxygenSensorVoltage;
	}

	/**
	 * Adds the freeze-frame flag and frame index to the string-based overload; the results of all
	 * three voltage helpers share the "getOxygenSensorVoltage" storage key.
	 */
	public OxygenSensorVoltage getOxygenSensorVoltageForFreezedFrame(String command, boolean is_freezed_frame, String frame_Index) {
		OxygenSensorVoltage oxygenSensorVoltage = null;
		if (isSocketConnected()) {
			try {
				oxygenSensorVoltage = new OxygenSensorVoltage(command, is_freezed_frame, frame_Index);
				oxygenSensorVoltage.run(getBtConnectService().mmSocket.getInputStream(), getBtConnectService().mmSocket.getOutputStream());
				String strSensorsPresent = oxygenSensorVoltage.getFormattedResult();
				AndroidLog.appendLog(TAG, "getOxygenSensorVoltage Response " + strSensorsPresent);
				Utility.storeCommands("getOxygenSensorVoltage", strSensorsPresent + "");
			} catch (Exception ex) {
				oxygenSensorVoltage = null;
				AndroidLog.appendLog(TAG, "getOxygenSensorVoltage Error " + ex.getMessage());
			}
		}
		return oxygenSensorVoltage;
	}

	/**
	 * Sends the supported-PID query on its own; resetBT sends the same command at the end of its
	 * initialisation sequence.
	 */
	public SupportedPID getSupporedPIDs() {

		SupportedPID supportedPID = null;
		if (isSocketConnected()) {
			try {
				supportedPID = new SupportedPID();
				supportedPID.run(getBtConnectService().mmSocket.getInputStream(), getBtConnectService().mmSocket.getOutputStream());
				String strSupportedPID = supportedPID.getFormattedResult();
				AndroidLog.appendLog(TAG, "getOxygenSensorVoltage Response " + strSupportedPID);
				Utility.storeCommands("getOxygenSensorVoltage", strSupportedPID + "");
			} catch (Exception ex) {
				supportedPID = null;
				AndroidLog.appendLog(TAG, "getOxygenSensorVoltage Error " + ex.getMessage());
			}
		}
		return supportedPID;
	}


	//For Troubleing check light on
	public TroubleCodeCountCommand getTroubleCodeCount() {
		// Stores the formatted count under "TroubleCodeCountCommand"; a null return means either
		// that no socket is attached or that the run failed, and the two cases are not
		// distinguished.
		TroubleCodeCountCommand troubleCodeCount = null;
		if (isSocketConnected()) {
			try {

				troubleCodeCount = new TroubleCodeCountCommand();
				troubleCodeCount.run(getBtConnectService().mmSocket.getInputStream(), getBtConnectService().mmSocket.getOutputStream());
				String strTroubleCodeCount = troubleCodeCount.getFormattedResult();
				AndroidLog.appendLog(TAG, "TroubleCodeCountCommand Response " + strTroubleCodeCount);
				Utility.storeCommands("TroubleCodeCountCommand", strTroubleCodeCount + "");
			} catch (Exception ex) {
				troubleCodeCount = null;
				AndroidLog.appendLog(TAG, "TroubleCodesCommand Error " + ex.getMessage());
			}
		}
		return troubleCodeCount;
	}


	//For Show All Troubling Code
	public TroubleCodesCommand getTroubleCodes(boolean isCAN_Protocal) {
		// The boolean is passed straight to TroubleCodesCommand, so the caller must supply the
		// protocol type, for example from the is_CAN_Protocol() result returned by getProtocol; a
		// mismatched flag is not detected here.
		TroubleCodesCommand troubleCodesCommand = null;
		if (isSocketConnected()) {
			try {

				troubleCodesCommand = new TroubleCodesCommand(isCAN_Protocal);
				troubleCodesCommand.run(getBtConnectService().mmSocket.getInputStream(), getBtConnectService().mmSocket.getOutputStream());
				String strTroubleCodesCommand = troubleCodesCommand.getFormattedResult();
				AndroidLog.appendLog(TAG, "TroubleCodesCommand Response " + strTroubleCodesCommand);
				Utility.storeCommands("TroubleCodesCommand", strTroubleCodesCommand + "");
			} catch (Exception ex) {
				troubleCodesCommand = null;
				AndroidLog.appendLog(TAG, "TroubleCodesCommand Error " + ex.getMessage());
			}
		}
		return troubleCodesCommand;
	}


	//for CLEAR ALL TROUBLING CODE
	public ClearTroubleCommand clearTroubleCodes() {
		// Sends the clear command once, with no confirmation step. The caller gets the command
		// back with its formatted result, or null when the socket is disconnected or the run
		// throws; in the latter case it cannot tell whether the codes were cleared.
		ClearTroubleCommand clearTroubleCommand = null;
		if (isSocketConnected()) {
			try {
				clearTroubleCommand = new ClearTroubleCommand();
				clearTroubleCommand.run(getBtConnectService().mmSocket.getInputStream(), getBtConnectService().mmSocket.getOutputStream());
				String strClearTroubleCommand = clearTroubleCommand.getFormattedResult();
				AndroidLog.appendLog(TAG, "TroubleCodesCommand Response " + strClearTroubleCommand);
				Utility.storeCommands("TroubleCodesCommand", strClearTroubleCommand + "");
			} catch (Exception ex) {
				clearTroubleCommand = null;
				AndroidLog.appendLog(TAG, "TroubleCodesCommand Error " + ex.getMessage());
			}
		}
		return clearTroubleCommand;
	}
	

}
