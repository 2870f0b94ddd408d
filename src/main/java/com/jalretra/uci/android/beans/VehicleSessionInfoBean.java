/*
 * Flat record of one vehicle session: an int _id, a long date, device and user identity strings,
 * car make, model, year and engine size, a location string, a trouble-code string, and a set of
 * int gauge_* fields plus autozone_usage. No field has an initializer, so unset ints read 0, the
 * float reads 0.0f and strings read null; accessors store and return values with no conversion.
 */
package com.jalretra.uci.android.beans;

public class VehicleSessionInfoBean {

	private int _id;
	/**
	 * A long, wide enough for a millisecond timestamp; nothing here checks or converts it.
	 */
	private long date;
	/**
	 * machine_id, device_id and device_type are independent strings; setting one does not fill the
	 * others.
	 */
	private String machine_id;
	private String device_id;
	private String device_type;
	private String user;
	/**
	 * car_year defaults to 0 here, unlike VehicleIdentificationBean.year, which defaults to -1, so
	 * an unset year reads differently in the two classes when values are copied between them.
	 */
	private int car_year;
	/**
	 * A single string; any coordinate or address format inside it is chosen by the caller.
	 */
	private String location;
	/**
	 * Every gauge_* field is an int whose default 0 cannot be told apart from a stored 0.
	 */
	private int gauge_coolant_temp;
	private int gauge_rpm;
	private int gauge_speed;
	private int gauge_throttle_pos;
	private int gauge_oxygen_sen;
	private int gauge_intake_temp;
	private int gauge_mass_air_flow;
	private int gauge_short_term_fuel_trim;
	private int gauge_long_term_fuel_trim;
	private int gauge_engine_load;
	private int gauge_timing_advance;
	private String car_make;
	/**
	 * One String rather than a list, so any grouping of several codes and its separator are up to
	 * the caller.
	 */
	private String trouble_codes;
	private String car_model;
	private int gauge_pcode_info;
	private int gauge_time_run_mil;
	private int gauge_freeze_frame_info;
	private int autozone_usage;
	/**
	 * Defaults to 0.0f, while VehicleIdentificationBean.engineSize defaults to -1.
	 */
	private float engine_size;
	private int gauge_run_time_since_engine_start;
	private int gauge_miles_driven_since_code;
	private int gauge_clear_code;

	public int get_id() {
		return _id;
	}

	/**
	 * Stored without checks; 0 is also what a bean that was never given an id returns.
	 */
	public void set_id(int _id) {
		this._id = _id;
	}

	public String getTrouble_codes() {
		return trouble_codes;
	}

	/**
	 * Stores the string as given; null and the empty string are both kept and returned unchanged.
	 */
	public void setTrouble_codes(String trouble_codes) {
		this.trouble_codes = trouble_codes;
	}

	public String getCar_make() {
		return car_make;
	}

	public void setCar_make(String car_make) {
		this.car_make = car_make;
	}

	public String getCar_model() {
		return car_model;
	}

	public void setCar_model(String car_model) {
		this.car_model = car_model;
	}

	public int getCar_year() {
		return car_year;
	}

	public void setCar_year(int car_year) {
		this.car_year = car_year;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getMachine_id() {
		return machine_id;
	}

	public void setMachine_id(String machine_id) {
		this.machine_id = machine_id;
	}

	public long getDate() {
		return date;
	}

	/**
	 * Stored unchanged with no unit conversion, so readers must assume the same unit the writer
	 * used.
	 */
	public void setDate(long date) {
		this.date = date;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getGauge_coolant_temp() {
		return gauge_coolant_temp;
	}

	public void setGauge_coolant_temp(int gauge_coolant_temp) {
		this.gauge_coolant_temp = gauge_coolant_temp;
	}

	public int getGauge_rpm() {
		return gauge_rpm;
	}

	public void setGauge_rpm(int gauge_rpm) {
		this.gauge_rpm = gauge_rpm;
	}

	public int getGauge_speed() {
		return gauge_speed;
	}

	public void setGauge_speed(int gauge_speed) {
		this.gauge_speed = gauge_speed;
	}

	public int getGauge_throttle_pos() {
		return gauge_throttle_pos;
	}

	public void setGauge_throttle_pos(int gauge_throttle_pos) {
		this.gauge_throttle_pos = gauge_throttle_pos;
	}

	public int getGauge_oxygen_sen() {
		return gauge_oxygen_sen;
	}

	public void setGauge_oxygen_sen(int gauge_oxygen_sen) {
		this.gauge_oxygen_sen = gauge_oxygen_sen;
	}

	public int getGauge_intake_temp() {
		return gauge_intake_temp;
	}

	public void setGauge_intake_temp(int gauge_intake_temp) {
		this.gauge_intake_temp = gauge_intake_temp;
	}

	public int getGauge_mass_air_flow() {
		return gauge_mass_air_flow;
	}

	public void setGauge_mass_air_flow(int gauge_mass_air_flow) {
		this.gauge_mass_air_flow = gauge_mass_air_flow;
	}

	public int getGauge_short_term_fuel_trim() {
		return gauge_short_term_fuel_trim;
	}

	public void setGauge_short_term_fuel_trim(int gauge_short_term_fuel_trim) {
		this.gauge_short_term_fuel_trim = gauge_short_term_fuel_trim;
	}

	public int getGauge_long_term_fuel_trim() {
		return gauge_long_term_fuel_trim;
	}

	public void setGauge_long_term_fuel_trim(int gauge_long_term_fuel_trim) {
		this.gauge_long_term_fuel_trim = gauge_long_term_fuel_trim;
	}

	public int getGauge_engine_load() {
		return gauge_engine_load;
	}

	public void setGauge_engine_load(int guage_engine_load) {
		this.gauge_engine_load = guage_engine_load;
	}

	public int getGauge_timing_advance() {
		return gauge_timing_advance;
	}

	public void setGauge_timing_advance(int gauge_timing_advance) {
		this.gauge_timing_advance = gauge_timing_advance;
	}

	public int getGauge_pcode_info() {
		return gauge_pcode_info;
	}

	public void setGauge_pcode_info(int gauge_pcode_info) {
		this.gauge_pcode_info = gauge_pcode_info;
	}

	public int getGauge_freeze_frame_info() {
		return gauge_freeze_frame_info;
	}

	public void setGauge_freeze_frame_info(int gauge_freeze_frame_info) {
		this.gauge_freeze_frame_info = gauge_freeze_frame_info;
	}

	public int getGauge_time_run_mil() {
		return gauge_time_run_mil;
	}

	public void setGauge_time_run_mil(int gauge_time_run_mil) {
		this.gauge_time_run_mil = gauge_time_run_mil;
	}

	public int getAutozone_usage() {
		return autozone_usage;
	}

	public void setAutozone_usage(int autozone_usage) {
		this.autozone_usage = autozone_usage;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getDevice_type() {
		return device_type;
	}

	public void setDevice_type(String device_type) {
		this.device_type = device_type;
	}

	public float getEngine_size() {
		return engine_size;
	}

	public void setEngine_size(float engine_size) {
		this.engine_size = engine_size;
	}

	public int getGauge_run_time_since_engine_start() {
		return gauge_run_time_since_engine_start;
	}

	public void setGauge_run_time_since_engine_start(
			int gauge_run_time_since_engine_start) {
		this.gauge_run_time_since_engine_start = gauge_run_time_since_engine_start;
	}

	public int getGauge_miles_driven_since_code() {
		return gauge_miles_driven_since_code;
	}

	public void setGauge_miles_driven_since_code(int gauge_miles_driven_since_code) {
		this.gauge_miles_driven_since_code = gauge_miles_driven_since_code;
	}

	public int getGauge_clear_code() {
		return gauge_clear_code;
	}

	/**
	 * Like the other gauge setters, takes any int, including negative values, and stores it
	 * unchanged.
	 */
	public void setGauge_clear_code(int gauge_clear_code) {
		this.gauge_clear_code = gauge_clear_code;
	}	
}
