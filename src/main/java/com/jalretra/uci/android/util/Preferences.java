/*
 * Keeps the app's persistent settings in one private SharedPreferences file, exposed through
 * static typed getter and setter pairs, one key per setting. Each setter writes with commit(),
 * which saves to disk synchronously and returns whether the write succeeded. Getters return a
 * fixed fallback when a key has never been written, and that fallback differs from key to key. The
 * gauge order and the oxygen sensor list are stored as strings through ObjectSerializer, because
 * SharedPreferences cannot hold lists. Every call goes through the application context, so the
 * application object must already be set up.
 */
package com.jalretra.uci.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalretra.uci.android.JalreTraApplication;
import com.quarovel.obdapi.oxygen.OxygenData;

import java.io.IOException;
import java.util.ArrayList;

public class Preferences {	
	
	private static final String EMAIL = "email";
	private static final String VIN_CURR = "vin_curr";
	private static final String PROFILE_FNAME = "profile_fname";
	private static final String PROFILE_LNAME = "profile_lname";
	private static final String PROFILE_EMAIL = "profile_email";
	private static final String PROFILE_DATE = "profile_date";
	private static final String OBD_MAC_ADD_CURR = "obd_mac_add_curr";
	
	private static final String SHOW_REG_SCREEN = "show_reg_screen";	
	private static final String IS_SESSION_RUNNING = "is_session_running";	
	private static final String SESSION_ID = "session_id";	
	private static final String SYNC_UDDATE = "sync_update";	
	private static final String SYNC_DATE = "sync_date";
	private static final String TEMPERATURE_UNIT = "temperature_unit";
	
	private static final String GAUGES_SETTING_LIST = "gauges_setting_list";
	
	private static final String SPEED_UNIT = "speed_unit";
	
	private static final String OXYGEN_SENSOR_BANK = "oxygen_sensor_bank";
	
	private static final String CONNECTED_CAR_YEAR = "connected_car_year";
	private static final String HIGHEST_COOLANT_TEMP = "highest_coolant_temp";
	private static final String LOWEST_COOLANT_TEMP = "lowest_coolant_temp";
	
	private static final String SHORT_TERM_FUELTRIM = "short_term_fueltrim";
	private static final String LONG_TERM_FUELTRIM = "long_term_fueltrim";
	
	/**
	 * Looked up again on every call. Android caches the instance per file name, so this is cheap,
	 * and MODE_PRIVATE limits the file to this app.
	 */
	private static SharedPreferences get() {
		return JalreTraApplication.getAppContext().getSharedPreferences("GOTECHUCI_PREFRENCES", Context.MODE_PRIVATE);
	}
	
	public static boolean setEmail(String email) {
		// commit() blocks on disk I/O, so this and every other setter pauses the calling thread
		// until the write finishes.
		return get().edit().putString(EMAIL, email).commit();
	}

	public static String getEmail() {
		// Returns null if no email has been saved.
		return get().getString(EMAIL, null);
	}
	
	public static boolean setOBDMACAddCurr(String strMacAdd) {
		return get().edit().putString(OBD_MAC_ADD_CURR, strMacAdd).commit();
	}

	public static String getOBDMACAddCurr() {
		return get().getString(OBD_MAC_ADD_CURR, null);
	}
	
	public static boolean setVIN_Curr(String VIN) {
		return get().edit().putString(VIN_CURR, VIN).commit();
	}

	public static String getVIN_Curr() {
		// Unlike most string getters here, the VIN falls back to an empty string, not null.
		return get().getString(VIN_CURR, "");
	}
	
	public static boolean setFName(String fName) {
		return get().edit().putString(PROFILE_FNAME, fName).commit();
	}

	public static String getFName() {
		return get().getString(PROFILE_FNAME, null);
	}
	
	public static boolean setLName(String lName) {
		return get().edit().putString(PROFILE_LNAME, lName).commit();
	}

	public static String getLName() {
		return get().getString(PROFILE_LNAME, null);
	}
	public static boolean setProfileEmail(String email) {
		return get().edit().putString(PROFILE_EMAIL, email).commit();
	}

	public static String getProfileEmail() {
		return get().getString(PROFILE_EMAIL, null);
	}
	
	public static boolean setProfileDate(String date) {
		return get().edit().putString(PROFILE_DATE, date).commit();
	}

	public static String getProfileDate() {
		return get().getString(PROFILE_DATE, null);
	}
	
	public static boolean setShowRegStatus(boolean isShowReg) {
		return get().edit().putBoolean(SHOW_REG_SCREEN, isShowReg).commit();
	}

	public static boolean getShowRegStatus() {
		// Defaults to true, so the registration screen counts as due until something stores false.
		return get().getBoolean(SHOW_REG_SCREEN, true);
	}
	public static boolean setSessionStatus(boolean isSessionRunning) {
		return get().edit().putBoolean(IS_SESSION_RUNNING, isSessionRunning).commit();
	}

	public static boolean getSessionStatus() {
		return get().getBoolean(IS_SESSION_RUNNING, false);
	}

	public static boolean setSessionId(int sessionID) {
		return get().edit().putInt(SESSION_ID, sessionID).commit();
	}

	public static int getSessionId() {
		// Returns 0 when no session id has been stored.
		return get().getInt(SESSION_ID, 0);
	}
	
	public static boolean setSyncUpdateStatus(boolean isSyncUpdate) {
		return get().edit().putBoolean(SYNC_UDDATE, isSyncUpdate).commit();
	}

	public static boolean getSyncUpdateStatus() {
		return get().getBoolean(SYNC_UDDATE, false);
	}
	
	public static String getSyncDate(){
		return get().getString(SYNC_DATE, "");
	}
	
	public static boolean setSyncDate(String syncDate) {
		return get().edit().putString(SYNC_DATE, syncDate).commit();
	}
	
	public static boolean setGaugeOrderList(ArrayList<String> list) throws IOException {
		// Stores the list as a serialized string; a serialization failure is thrown as IOException
		// and nothing is written.
		return get().edit().putString(GAUGES_SETTING_LIST, ObjectSerializer.serialize(list)).commit();
	}
	
	@SuppressWarnings("unchecked")
	public static ArrayList<String> getGaugeOrderList() throws IOException, ClassNotFoundException {
		// The fallback argument is serialized on every call, even when a value is stored. With
		// nothing stored, the result is the 16 names from getDefaultArray.
		return (ArrayList<String>) ObjectSerializer.deserialize(get().getString(GAUGES_SETTING_LIST, ObjectSerializer.serialize(getDefaultArray())));
	}
	
	/**
	 * Builds a new list on each call; the insertion order is the default gauge order.
	 */
	private static ArrayList<String> getDefaultArray(){
		ArrayList<String> array = new ArrayList<String>();
		
		array.add("Engine Coolant Temperature (ECT)");
		array.add("Vehicle Speed (VSS)");
		array.add("Intake Air Temperature (IAT)");
		array.add("Engine RPM");
		array.add("Throttle Position");
		array.add("Time Since Engine Start");
		array.add("Time Since Code Set");
		array.add("Miles Driven Since Code Set");
		array.add("Oxygen Sensor Voltage");
		array.add("Mass Air Flow (MAF)");
		array.add("Timing Advance");
		array.add("Calculated Engine Load Value");
		array.add("Short Term Fuel Trim - Bank 1");
		array.add("Short Term Fuel Trim - Bank 2");
		array.add("Long Term Fuel Trim - Bank 1");
		array.add("Long Term Fuel Trim - Bank 2");
		
		return array;
	}
	
	@SuppressWarnings("unchecked")
	public static ArrayList<OxygenData> getOxyGenSensor() throws IOException, ClassNotFoundException{
		// No fallback is given, so with nothing stored the value passed to deserialize is null.
		return (ArrayList<OxygenData>) ObjectSerializer.deserialize(get().getString(OXYGEN_SENSOR_BANK, null));
	}
	
	/**
	 * Writes the key that getOxyGenSensor reads. Only serialization failures reach the caller, as
	 * IOException, because the commit result is not returned.
	 */
	public static void setOxyGenSensor(ArrayList<OxygenData> alOxygenSensorbank) throws IOException{		
		get().edit().putString(OXYGEN_SENSOR_BANK, ObjectSerializer.serialize(alOxygenSensorbank)).commit(); 
		
	}
	
	public static boolean setConnectedCarYear(int year) {
		return get().edit().putInt(CONNECTED_CAR_YEAR, year).commit();
	}
	
	public static int getConnectedCarYear() {
		// Returns 0 when no year has been stored.
		return get().getInt(CONNECTED_CAR_YEAR, 0);
	}
	
	public static boolean setHighestCoolantTemp(int temp) {
		return get().edit().putInt(HIGHEST_COOLANT_TEMP, temp).commit();
	}
	
	public static int getHighestCoolantTemp() {
		// Returns -100 when no value has been stored; the lowest-temperature getter uses the same
		// fallback.
		return get().getInt(HIGHEST_COOLANT_TEMP, -100);
	}
	
	public static boolean setLowestCoolantTemp(int temp) {
		return get().edit().putInt(LOWEST_COOLANT_TEMP, temp).commit();
	}
	
	public static int getLowestCoolantTemp() {
		return get().getInt(LOWEST_COOLANT_TEMP, -100);
	}
	
	public static String getSpeedUnit(){
		// The unit is stored exactly as the setter receives it, so callers must compare against
		// the same spelling, such as "Mile".
		return get().getString(SPEED_UNIT, "Mile");//default mile
	}
	
	public static boolean setSpeedUnit(String speedUnit) {
		return get().edit().putString(SPEED_UNIT, speedUnit).commit();
	}
	
	public static String getTemperatureUnit(){
		// Falls back to "Fahrenheit" until a unit is stored.
		return get().getString(TEMPERATURE_UNIT, "Fahrenheit");
	}
	
	public static boolean setTemperatureUnit(String tempUnit) {
		return get().edit().putString(TEMPERATURE_UNIT, tempUnit).commit();
	}
	
	/**
	 * The key strings here mix lower and upper case. Stored data is found only by the exact
	 * string, so changing a value would lose the saved setting.
	 */
	private static final String IS_PRIVACY_SUGGESSION_SHOWN="is_privacy_suggession_shown";
	private static final String IS_MYVEHICLE_SUGGESSION_SHOWN="IS_MYVEHICLE_SUGGESSION_SHOWN";
	private static final String IS_GLOBAL_OPT_MODE="IS_GLOBAL_OPT_MODE";
	private static final String IS_REG_SCREEN_SHOWN="IS_REG_SCREEN_SHOWN";
		
	public static boolean getPrivacySuggessionShownStatus() {
		return get().getBoolean(IS_PRIVACY_SUGGESSION_SHOWN, false);
	}
	 
	public static boolean setPrivacySuggessionShownStatus(boolean isShown) {
		return get().edit().putBoolean(IS_PRIVACY_SUGGESSION_SHOWN, isShown).commit();
	}
	
	public static boolean getMyVehicleSuggessionShownStatus() {
		return get().getBoolean(IS_MYVEHICLE_SUGGESSION_SHOWN, false);
	}
	
	public static boolean setMyVehicleSuggessionShownStatus(boolean isShown) {
		return get().edit().putBoolean(IS_MYVEHICLE_SUGGESSION_SHOWN, isShown).commit();
	}
	public static boolean isGlobalOptMode() {
		return get().getBoolean(IS_GLOBAL_OPT_MODE, false);
	}
	
	public static boolean setGlobalOptMode(boolean isGlobalOptMode) {
		return get().edit().putBoolean(IS_GLOBAL_OPT_MODE, isGlobalOptMode).commit();
	}
	public static boolean isRegScreenShown() {
		// This is a separate key from SHOW_REG_SCREEN, and it defaults to false rather than true.
		return get().getBoolean(IS_REG_SCREEN_SHOWN, false);
	}
	
	public static boolean setRegScreenShown(boolean isRegScreenShown) {
		return get().edit().putBoolean(IS_REG_SCREEN_SHOWN, isRegScreenShown).commit();
	}
	

}
