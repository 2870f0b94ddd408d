/*
 * Turns JSON text from the app's web service calls into response beans and string lists, and
 * builds one JSON request string from a vehicle session bean. Every method is static, parses with
 * org.json, shares no state, and catches any exception, logs its message through AndroidLog and
 * returns what it had built up to that point. So a result may be null, a partly filled bean or a
 * partial list, and the three string-list parsers reset to null on failure. Many parsers read an
 * acknowledgement string first and read the payload only when it equals "true" in any case.
 */
package com.jalretra.uci.android.parser;

import com.jalretra.uci.android.beans.GetTroubleShootCauseResponseBean;
import com.jalretra.uci.android.beans.MakeListResponseBean;
import com.jalretra.uci.android.beans.PrivacyPolicyResponseBean;
import com.jalretra.uci.android.beans.RecallBean;
import com.jalretra.uci.android.beans.RegisterUserResponseBean;
import com.jalretra.uci.android.beans.SessionResponseBean;
import com.jalretra.uci.android.beans.StoreLocationBean;
import com.jalretra.uci.android.beans.StoreLocatorResponseBean;
import com.jalretra.uci.android.beans.SyncResponseBean;
import com.jalretra.uci.android.beans.TechServiceBulletineBean;
import com.jalretra.uci.android.beans.VehicleFilterResponseBean;
import com.jalretra.uci.android.beans.VehicleIdentificationBean;
import com.jalretra.uci.android.beans.VehicleSessionInfoBean;
import com.brivetia.crashlog.AndroidLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonHelper {
	/**
	 * Log tag used by the make-list and session-request methods; the other methods pass the same
	 * text as a literal.
	 */
	private static final String TAG = "JsonHelper";

	/**
	 * This method is parser json for register user.
	 * 
	 * @param response
	 * @return
	 */
	public static RegisterUserResponseBean parseRegisterUserResponse(
			String response) {
		// Stays null when the text isn't valid JSON, because the constructor throws before the
		// bean is created.
		RegisterUserResponseBean objectRegister = null;
		try {
			JSONObject obj = new JSONObject(response);
			objectRegister = new RegisterUserResponseBean();

			// getString throws when SignupAck is absent, so the returned bean then has nothing
			// set; if only message is absent, SignupAck is set and message is not.
			String signupAck = obj.getString("SignupAck");
			objectRegister.setSignupAck(signupAck);

			String message = obj.getString("message");
			objectRegister.setMessage(message);
		} catch (Exception e) {
			AndroidLog.e("JsonHelper", "" + e.getMessage());
		}
		return objectRegister;
	}

	/**
	 * This method is use for parse json response for privacy policy
	 * 
	 * @param response
	 * @return
	 */
	public static PrivacyPolicyResponseBean parserPrivacyPolicyResponse(
			String response) {
		// Returns null only when the text won't parse; optString yields "" for absent keys, so
		// missing fields never abort this method.
		PrivacyPolicyResponseBean objPrivacyPolicy = null;
		try {
			JSONObject obj = new JSONObject(response);
			objPrivacyPolicy = new PrivacyPolicyResponseBean();

			String ArticleBody = obj.optString("ArticleBody");
			objPrivacyPolicy.setArticleBody(ArticleBody);

			String AtticleAck = obj.optString("AtticleAck");
			objPrivacyPolicy.setAtticleAck(AtticleAck);

			String message = obj.optString("message");
			objPrivacyPolicy.setMessage(message);
		} catch (Exception e) {
			AndroidLog.e("JsonHelper", "" + e.getMessage());
		}
		return objPrivacyPolicy;
	}

	/**
	 * This method is used to parse response of store locator service.
	 * 
	 * @param response
	 * @return
	 */
	public static StoreLocatorResponseBean parseStoreLocatorResponse(
			String response) {
		StoreLocatorResponseBean objBean = null;
		try {
			JSONObject obj = new JSONObject(response);
			objBean = new StoreLocatorResponseBean();

			// An absent StoreLocationAck reads as "", which takes the else branch and keeps only
			// the message.
			String storeLocationAck = obj.optString("StoreLocationAck");
			objBean.setStoreLocationAck(storeLocationAck);
			
			if (storeLocationAck.equalsIgnoreCase("true")) {
				// getJSONArray throws when Location is absent or not an array, leaving a bean with
				// only the ack set.
				JSONArray jArray = obj.getJSONArray("Location");
				if (jArray != null && jArray.length() > 0) {
					// The list is handed to the bean only after the loop finishes, so a failure on
					// any entry drops every location, including those already parsed.
					ArrayList<StoreLocationBean> arryListLocation = new ArrayList<StoreLocationBean>();
					for (int i = 0; i < jArray.length(); i++) {
						StoreLocationBean locBean = new StoreLocationBean();
						JSONObject objLoc = jArray.getJSONObject(i);

						String storeno = objLoc.optString("Storeno");
						locBean.setStoreno(storeno);

						String address = objLoc.optString("Address");
						locBean.setAddress(address);

						String city = objLoc.optString("City");
						locBean.setCity(city);

						String state = objLoc.optString("State");
						locBean.setState(state);

						// Zip, latitude and longitude use getString, so each is required; Storeno,
						// Address, City and State fall back to "".
						String Zip = objLoc.getString("Zip");
						locBean.setZip(Zip);

						String latitude = objLoc.getString("latitude");
						locBean.setLat(latitude);

						String longitude = objLoc.getString("longitude");
						locBean.setLon(longitude);

						arryListLocation.add(locBean);
					}
					objBean.setArryListLocation(arryListLocation);
				}
			} else {
				String message = obj.optString("message");
				objBean.setMessage(message);
			}
		} catch (Exception e) {
			AndroidLog.e("JsonHelper", "" + e.getMessage());
		}
		return objBean;
	}
	
	/**
	 * This method is used to parser vehicle identification service call
	 * 
	 * @param response
	 * @return
	 */
	public static VehicleIdentificationBean parseVehicleIdentificationResponse(String response){
		// Each section below is read only if its key is present, so absent sections leave the
		// bean's defaults in place. A section of the wrong JSON type throws and stops all later
		// sections.
		VehicleIdentificationBean objBean=null;
		try {
			JSONObject obj=new JSONObject(response);
			objBean=new VehicleIdentificationBean();
			if (obj.has("make")) {
				JSONObject jObjMake=obj.getJSONObject("make");
				String makeName=jObjMake.optString("name");
				objBean.setMake(makeName);
			}
			if (obj.has("model")) {
				JSONObject jObjModel=obj.getJSONObject("model");
				String modelName=jObjModel.optString("name");
				objBean.setModel(modelName);
			}
			if (obj.has("engine")) {
				JSONObject jObjEngine=obj.getJSONObject("engine");
				// optDouble gives NaN when size is absent or not numeric, and the cast keeps it
				// NaN.
				float engSize=(float) jObjEngine.optDouble("size");
				
				objBean.setEngineSize(engSize);
			}
			if (obj.has("years")) {
				JSONArray jArrayYears=obj.optJSONArray("years");
				if (jArrayYears != null && jArrayYears.length()>0) {
					// Only the first year entry and, further down, its first style are used; any
					// later ones are ignored.
					JSONObject objYear=jArrayYears.getJSONObject(0);
					// getInt makes year required: without it the model year id, trim and
					// transmission are never set.
					int year=objYear.getInt("year");
					objBean.setYear(year);
					// optLong gives 0 when id is absent.
					long id=objYear.optLong("id");
					objBean.setModelYearId(id);
					
					JSONArray arrayStyle=objYear.optJSONArray("styles");
					if (arrayStyle !=null && arrayStyle.length()>0) {
						JSONObject objStyle=arrayStyle.getJSONObject(0);
						String trim=objStyle.optString("name");
						objBean.setVehicleTrim(trim);
					}
				}
			}
			
			if (obj.has("transmission")) {
				JSONObject objTransmission=obj.optJSONObject("transmission");
				String transmission=objTransmission.optString("transmissionType");
				objBean.setVehicleTransmission(transmission);
			}
		} catch (Exception e) {
			AndroidLog.e("JsonHelper", "" + e.getMessage());
		}
		return objBean;
	}
	
	/**
	 * This method is used to parser VIN decode service call response.
	 * 
	 * @param response
	 * @return
	 */
	public static VehicleIdentificationBean parseVINDecoderResponse(String response){
		VehicleIdentificationBean objBean=null;
		try {
			JSONObject obj=new JSONObject(response);
			// The bean is created only when a decode array exists, so a response without one
			// returns null.
			JSONArray jArray=obj.optJSONArray("decode");
			if (jArray!=null) {
				objBean=new VehicleIdentificationBean();
				// Each entry is a label/value pair; the label picks the bean field to fill. Labels
				// that match none of the branches are skipped.
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject object=jArray.getJSONObject(i);
					if (object !=null) {
						// getString throws for an entry without a label, ending the loop with the
						// fields already set kept.
						if (object.getString("label").equalsIgnoreCase("Make")) {
							objBean.setMake(object.optString("value"));
						}else if (object.getString("label").equalsIgnoreCase("Model")) {
							objBean.setModel(object.optString("value"));
						}else if (object.getString("label").contains("Engine Displacement")) {
							// displacement is given in cc, engine size is kept in litres
							float engine=object.optInt("value")/1000f;
							objBean.setEngineSize(engine);
						}else if (object.getString("label").equalsIgnoreCase("Model Year")) {
							// Exact match on "Model Year", so this label never reaches the "Model"
							// branch above. optInt gives 0 for a non-numeric value.
							objBean.setYear(object.optInt("value"));
						}
					}
				}
			}
		} catch (Exception e) {
			AndroidLog.e("JsonHelper", "" + e.getMessage());
		}
		return objBean;
	}
	
	/**
	 * This method parses the Make,Model,engine,year filter response.
	 * 
	 * @param response
	 * @return
	 */
	public static VehicleFilterResponseBean parseVehicleFilterResponse(String response){
		// Created before the try, so this method never returns null; text that won't parse yields
		// an empty bean.
		VehicleFilterResponseBean objBean=new VehicleFilterResponseBean();
		try {
			JSONObject obj=new JSONObject(response);
			
			String FilterRecords=obj.optString("FilterRecords");
			objBean.setFilterRecords(FilterRecords);
			
			// Each list below is set on the bean only if its array is present and non-empty, and
			// arrays are read independently in this order.
			if (FilterRecords.equalsIgnoreCase("true")) {
				String make=obj.optString("Make");
				objBean.setMake(make);			
					
				JSONArray jArrayModel=obj.optJSONArray("ModelName");
				if (jArrayModel != null && jArrayModel.length()>0) {
					ArrayList<String> arryModel=new ArrayList<String>();
					for (int i = 0; i < jArrayModel.length(); i++) {
						// A JSON null reads through optString as the text "null", so this test
						// drops null entries; empty strings are kept.
						if (jArrayModel.optString(i)!=null && !jArrayModel.optString(i).equalsIgnoreCase("null")) {
							arryModel.add(jArrayModel.optString(i));
						}
					}
					objBean.setArryModelName(arryModel);
				}
				
				JSONArray jArrayYear=obj.optJSONArray("Year");
				if (jArrayYear != null && jArrayYear.length()>0) {
					ArrayList<String> arryYear=new ArrayList<String>();
					for (int i = 0; i < jArrayYear.length(); i++) {
						if (jArrayYear.optString(i)!=null&& !jArrayYear.optString(i).equalsIgnoreCase("null")) {
							arryYear.add(jArrayYear.optString(i));
						}
					}
					objBean.setArryYear(arryYear);
				}
				
				JSONArray jArrayEngineSize=obj.optJSONArray("Engine_Size");
				if (jArrayEngineSize != null && jArrayEngineSize.length()>0) {
					ArrayList<String> arryEngineSize=new ArrayList<String>();
					for (int i = 0; i < jArrayEngineSize.length(); i++) {
						if (jArrayEngineSize.optString(i)!=null&& !jArrayEngineSize.optString(i).equalsIgnoreCase("null")) {
							// Reparsing normalises the number, e.g. "2" becomes "2.0" and "2.40"
							// becomes "2.4". A non-numeric entry throws NumberFormatException,
							// which leaves this list and the Powertrain_Qualifier and Engine_Code
							// lists unset.
							String strEngine=Float.toString(Float.parseFloat(jArrayEngineSize.optString(i)));
							arryEngineSize.add(strEngine);
						}
					}
					objBean.setArryEngine_Size(arryEngineSize);
				}
				
				JSONArray jArrayPowertrainQua=obj.optJSONArray("Powertrain_Qualifier");
				if (jArrayPowertrainQua != null && jArrayPowertrainQua.length()>0) {
					ArrayList<String> arryPowertrainQua=new ArrayList<String>();
					for (int i = 0; i < jArrayPowertrainQua.length(); i++) {
						if (jArrayPowertrainQua.optString(i)!=null && !jArrayPowertrainQua.optString(i).equalsIgnoreCase("null")) {
							arryPowertrainQua.add(jArrayPowertrainQua.optString(i));
						}
					}
					objBean.setArryPowertrain_Qualifier(arryPowertrainQua);
				}
				
				JSONArray jArrayEngineCode=obj.optJSONArray("Engine_Code");
				if (jArrayEngineCode != null && jArrayEngineCode.length()>0) {
					ArrayList<String> arryEngineCode=new ArrayList<String>();
					for (int i = 0; i < jArrayEngineCode.length(); i++) {
						if (jArrayEngineCode.optString(i)!=null && !jArrayEngineCode.optString(i).equalsIgnoreCase("null")) {
							arryEngineCode.add(jArrayEngineCode.optString(i));
						}
					}
					objBean.setArryEngineCode(arryEngineCode);
				}										
			}else{
				// The message is kept only when FilterRecords isn't "true".
				String message=obj.optString("message");
				objBean.setMessage(message);
			}
		} catch (Exception e) {
			AndroidLog.e("JsonHelper", "" + e.getMessage());
		}
		return objBean;
	}
	
	/**
	 * This method is used to parser model list response
	 * 
	 * @param response
	 * @return
	 */
	public static ArrayList<String> parseModelListResponse(String response){
		// Null is returned when Sucess isn't "true", when Model is absent or empty, or when
		// parsing fails. Callers cannot tell these cases apart.
		ArrayList<String> arryList=null;
		try {
			JSONObject obj=new JSONObject(response);
			
			String sucess=obj.optString("Sucess");			
			
			if (sucess.equalsIgnoreCase("true")) {
				JSONArray jArray=obj.optJSONArray("Model");
				if (jArray != null && jArray.length()>0) {
					arryList=new ArrayList<String>();
					for (int i = 0; i < jArray.length(); i++) {
						if (jArray.optString(i)!=null&& !jArray.optString(i).equalsIgnoreCase("null")) {
							arryList.add(jArray.optString(i));
						}
					}
				}
			}
		} catch (Exception e) {
			AndroidLog.e("JsonHelper", "" + e.getMessage());
			// Makes a failure return null, the same as the non-success paths.
			arryList=null;
		}
		return arryList;
	}
	
	/**
	 * This method is used to parser engine size list response
	 * 
	 * @param response
	 * @return
	 */
	public static ArrayList<String> parseEngineSizeListResponse(String response){
		// Same pattern as the model list, reading the EngineSize array; the entries are kept as
		// given, with no numeric reformatting.
		ArrayList<String> arryList=null;
		try {
			JSONObject obj=new JSONObject(response);
			
			String sucess=obj.optString("Sucess");			
			
			if (sucess.equalsIgnoreCase("true")) {
				JSONArray jArray=obj.optJSONArray("EngineSize");
				if (jArray != null && jArray.length()>0) {
					arryList=new ArrayList<String>();
					for (int i = 0; i < jArray.length(); i++) {
						if (jArray.optString(i)!=null && !jArray.optString(i).equalsIgnoreCase("null")) {
							arryList.add(jArray.optString(i));
						}
					}
				}
			}
		} catch (Exception e) {
			AndroidLog.e("JsonHelper", "" + e.getMessage());
			arryList=null;
		}
		return arryList;
	}
	
	/**
	 * This method is used to parser powertrain list response
	 * 
	 * @param response
	 * @return
	 */
	public static ArrayList<String> parsePowertrainListResponse(String response){
		// Same pattern as the model list, reading the Powertrainqualifier array.
		ArrayList<String> arryList=null;
		try {
			JSONObject obj=new JSONObject(response);
			
			String sucess=obj.optString("Sucess");			
			
			if (sucess.equalsIgnoreCase("true")) {
				JSONArray jArray=obj.optJSONArray("Powertrainqualifier");
				if (jArray != null && jArray.length()>0) {
					arryList=new ArrayList<String>();
					for (int i = 0; i < jArray.length(); i++) {
						if (jArray.optString(i)!=null && !jArray.optString(i).equalsIgnoreCase("null")) {
							arryList.add(jArray.optString(i));
						}
					}
				}
			}
		} catch (Exception e) {
			AndroidLog.e("JsonHelper", "" + e.getMessage());
			arryList=null;
		}
		return arryList;
	}


	/**
	 * This method is used to parser troubleshootCause response
	 * 
	 * @param response
	 * @return
	 */
	public static GetTroubleShootCauseResponseBean parserTroubleShootCauseResponse(
			String response) {
		// Same pattern as the sync parser: filepath and sync_date are read only when the ack is
		// "true". CreateTable and message are always read, with "" for absent keys.
		GetTroubleShootCauseResponseBean objBean = null;
		try {
			JSONObject obj = new JSONObject(response);
			objBean = new GetTroubleShootCauseResponseBean();

			String searchTroubleshootCauseAck = obj
					.optString("SearchTroubleshootCauseAck");
			objBean.setSearchTroubleshootCauseAck(searchTroubleshootCauseAck);

			if (searchTroubleshootCauseAck.equalsIgnoreCase("true")) {
				String filepath = obj.optString("filepath");
				objBean.setFilepath(filepath);

				String sync_date = obj.optString("sync_date");
				objBean.setSyncDate(sync_date);
			}

			String createTable = obj.optString("CreateTable");
			objBean.setCreateTable(createTable);

			String message = obj.optString("message");
			objBean.setMessage(message);
		} catch (Exception e) {
			AndroidLog.e("JsonHelper", "" + e.getMessage());
		}
		return objBean;
	}
	
	/**
	 * This method is used to parse make list response
	 * 
	 * @param response
	 * @return
	 */
	public static MakeListResponseBean parseMakeListResponse(String response){
		MakeListResponseBean objBean=null;
		try {
			JSONObject obj=new JSONObject(response);
			objBean=new MakeListResponseBean();
			
			// The message is stored whatever the Sucess value is, so a failure reply still shows
			// its text.
			String Sucess=obj.optString("Sucess");
			objBean.setSucess(Sucess);
			
			String message=obj.optString("message");
			objBean.setMessage(message);
			if (Sucess.equalsIgnoreCase("true")) {
				JSONArray jArrayMakeList=obj.optJSONArray("MakeListing");
				if (jArrayMakeList != null && jArrayMakeList.length()>0) {
					ArrayList<String> arryMakeList=new ArrayList<String>();
					for (int i = 0; i < jArrayMakeList.length(); i++) {
						// Unlike the other list parsers, entries are not filtered, so a JSON null
						// is added as the text "null".
						String strMake=jArrayMakeList.getString(i);
						arryMakeList.add(strMake);
						// Writes every make to the error log.
						AndroidLog.e(TAG, "Make: "+strMake);
					}
					objBean.setArryMakeListing(arryMakeList);
				}
			}
			
		} catch (Exception e) {
			AndroidLog.e("JsonHelper", "" + e.getMessage());
		}
		return objBean;
	}
	
	/**
	 * This method builds the json request for a vehicle session with all car parameters.
	 * @param bean
	 * @return
	 */
	public static String getJsonForVehicleSession(VehicleSessionInfoBean bean){
		// Stays null if building the request throws. Otherwise every key below is always present,
		// with "" or "no" standing in for unset values.
		String jsonRequest=null;
		try {
			JSONObject jobjRequest=new JSONObject();
			String troubleCodes=bean.getTrouble_codes();
			if (troubleCodes != null){
				// Codes are '#'-separated, e.g. "P0300#P0171" gives ["P0300","P0171"]. Trailing
				// empty pieces are dropped by split, so "P0300#" gives ["P0300"], while "" gives
				// [""].
				String[] codes=troubleCodes.split("#");
				JSONArray jArray=new JSONArray();
				for (int i = 0; i < codes.length; i++) {		
					jArray.put(codes[i]);
				}
				jobjRequest.put("trouble_codes", jArray);
			}else {
				jobjRequest.put("trouble_codes", new JSONArray());
			}
			
			if (bean.getCar_make() !=null) {
				jobjRequest.put("car_make", bean.getCar_make());
			}else{
				jobjRequest.put("car_make", "");
			}
			
			if (bean.getCar_model() !=null) {
				jobjRequest.put("car_model", bean.getCar_model());
			}else{
				jobjRequest.put("car_model", "");
			}
			
			// Zero counts as no year and is sent as ""; otherwise the year goes as a string, e.g.
			// 2012 becomes "2012".
			if (bean.getCar_year() !=0) {
				jobjRequest.put("car_year", Integer.toString(bean.getCar_year()));
			}else{
				jobjRequest.put("car_year", "");
			}
			
			if (bean.getUser() !=null) {
				jobjRequest.put("user", bean.getUser());
			}else{
				jobjRequest.put("user", "");
			}
			
			if (bean.getMachine_id() !=null) {
				jobjRequest.put("machine_id", bean.getMachine_id());
			}else{
				jobjRequest.put("machine_id", "");
			}
			
			// The date is taken as epoch milliseconds, with 0 meaning unset.
			if (bean.getDate()!=0) {				
				// The formatter uses the device's default time zone and locale, so the same
				// instant can produce different text on different devices.
				SimpleDateFormat formar=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date=new Date(bean.getDate());
				String strDate=formar.format(date);
				jobjRequest.put("date", strDate);
			}else{
				jobjRequest.put("date", "");
			}
			
			if (bean.getLocation() !=null) {
				jobjRequest.put("location", bean.getLocation());
			}else{
				jobjRequest.put("location", "");
			}
			
			// Each gauge flag is "yes" only for the value 1; any other value, including 2 or -1,
			// is sent as "no".
			if (bean.getGauge_coolant_temp() == 1) {
				jobjRequest.put("gauge_coolant_temp", "yes");
			}else{
				jobjRequest.put("gauge_coolant_temp", "no");
			}
			
			if (bean.getGauge_rpm() == 1) {
				jobjRequest.put("gauge_rpm", "yes");
			}else{
				jobjRequest.put("gauge_rpm", "no");
			}
			
			if (bean.getGauge_speed() == 1) {
				jobjRequest.put("gauge_speed", "yes");
			}else{
				jobjRequest.put("gauge_speed", "no");
			}
			
			if (bean.getGauge_throttle_pos() == 1) {
				jobjRequest.put("gauge_throttle_pos", "yes");
			}else{
				jobjRequest.put("gauge_throttle_pos", "no");
			}
			
			if (bean.getGauge_oxygen_sen() == 1) {
				jobjRequest.put("gauge_oxygen_sen", "yes");
			}else{
				jobjRequest.put("gauge_oxygen_sen", "no");
			}
			
			if (bean.getGauge_intake_temp() == 1) {
				jobjRequest.put("gauge_intake_temp", "yes");
			}else{
				jobjRequest.put("gauge_intake_temp", "no");				
			}				
			
			if (bean.getGauge_mass_air_flow() == 1) {
				jobjRequest.put("gauge_mass_air_flow", "yes");
			}else{
				jobjRequest.put("gauge_mass_air_flow", "no");
			}
			
			if (bean.getGauge_short_term_fuel_trim() == 1) {
				jobjRequest.put("gauge_short_term_fuel_trim", "yes");
			}else{
				jobjRequest.put("gauge_short_term_fuel_trim", "no");
			}
			
			if (bean.getGauge_long_term_fuel_trim() == 1) {
				jobjRequest.put("gauge_long_term_fuel_trim", "yes");
			}else{
				jobjRequest.put("gauge_long_term_fuel_trim", "no");
			}
			
			if (bean.getGauge_engine_load() == 1) {
				jobjRequest.put("guage_engine_load", "yes");
			}else{
				jobjRequest.put("guage_engine_load", "no");
			}
			
			if (bean.getGauge_timing_advance() == 1) {
				jobjRequest.put("gauge_timing_advance", "yes");
			}else{
				jobjRequest.put("gauge_timing_advance", "no");
			}
			
			if (bean.getGauge_pcode_info() == 1) {
				jobjRequest.put("gauge_pcode_info", "yes");
			}else{
				jobjRequest.put("gauge_pcode_info", "no");
			}
			
			if (bean.getGauge_freeze_frame_info() == 1) {
				jobjRequest.put("gauge_freeze_frame_info", "yes");
			} else{
				jobjRequest.put("gauge_freeze_frame_info", "no");
			}
			
			if (bean.getGauge_time_run_mil() == 1) {
				jobjRequest.put("gauge_time_run_mil", "yes");
			}else{
				jobjRequest.put("gauge_time_run_mil", "no");
			}
			
			if (bean.getGauge_run_time_since_engine_start() == 1) {
				jobjRequest.put("gauge_run_time_since_engine_start", "yes");
			}else{
				jobjRequest.put("gauge_run_time_since_engine_start", "no");
			}
			
			if (bean.getGauge_miles_driven_since_code() == 1) {
				jobjRequest.put("gauge_miles_driven_since_code", "yes");
			} else{
				jobjRequest.put("gauge_miles_driven_since_code", "no");
			}
			
			if (bean.getGauge_clear_code() == 1) {
				jobjRequest.put("gauge_clear_code", "yes");
			}else{
				jobjRequest.put("gauge_clear_code", "no");
			}
			
			if (bean.getAutozone_usage() == 1) {
				jobjRequest.put("autozone_usage", "yes");
			}else{
				jobjRequest.put("autozone_usage", "no");
			}
			
			if (bean.getDevice_id() !=null) {
				jobjRequest.put("device_id", bean.getDevice_id());
			}else{
				jobjRequest.put("device_id", "");
			}
			
			if (bean.getDevice_type() !=null) {
				jobjRequest.put("device_type", bean.getDevice_type());
			}else{
				jobjRequest.put("device_type", "");
			}
			
			// Zero counts as no engine size and is sent as "". Otherwise Float.toString is used,
			// e.g. 2.4f becomes "2.4".
			if (bean.getEngine_size()!=0) {
				jobjRequest.put("engine_size",  Float.toString(bean.getEngine_size()));
			}else{
				jobjRequest.put("engine_size",  "");
			}
			
			jsonRequest=jobjRequest.toString();
			
			// Logs the full request body at error level.
			AndroidLog.e(TAG, "SessionRequest: " + jsonRequest);
		} catch (Exception e) {
			AndroidLog.e(TAG, "" + e.getMessage());
		}
		return jsonRequest;
	}
	
	/**
	 * This method is use to parser session response.
	 * 
	 * @param response
	 * @return
	 */
	public static SessionResponseBean parseSessionResponse(String response){
		// Both keys are read with getString, so a missing success leaves the bean empty, and a
		// missing message leaves only success set.
		SessionResponseBean objBean=null;
		try {
			JSONObject obj=new JSONObject(response);
			objBean=new SessionResponseBean();
			
			String success=obj.getString("success");
			objBean.setSuccess(success);
			
			String message=obj.getString("message");
			objBean.setMessage(message);
			
		} catch (Exception e) {
			AndroidLog.e("JsonHelper", "" + e.getMessage());
		}
		return objBean;
	}
	
	/**
	 * This method is used to parser sync response
	 * 
	 * @param response
	 * @return
	 */
	public static SyncResponseBean parseSyncResponse(String response){
		SyncResponseBean objBean=null;
		try {
			JSONObject obj=new JSONObject(response);
			objBean=new SyncResponseBean();
			
			String SyncAck=obj.optString("SyncAck");
			objBean.setSyncAck(SyncAck);
			// filepath and sync_date are read only when SyncAck is "true" in any case; the message
			// is read either way.
			if (SyncAck.equalsIgnoreCase("true")) {
				String filepath=obj.optString("filepath");
				objBean.setFilepath(filepath);
				
				String sync_date=obj.optString("sync_date");
				objBean.setSync_date(sync_date);					
			}			
			
			String message=obj.optString("message");
			objBean.setMessage(message);					
			
		} catch (Exception e) {
			AndroidLog.e("JsonHelper", "" + e.getMessage());
		}
		return objBean;
	}
	
	/**
	 * This method is used to parser recall response
	 * 
	 * @param response
	 * @return
	 */
	public static ArrayList<RecallBean> parseRecallResponse(String response){
		RecallBean bean;
		// Created before the try, so the result is never null; an unparseable response or a
		// missing recallHolder gives an empty list.
		ArrayList<RecallBean> arryListRecall=new ArrayList<RecallBean>();
		try {
			JSONObject obj=new JSONObject(response);
			JSONArray jArrayRecall=obj.optJSONArray("recallHolder");
			if (jArrayRecall!=null && jArrayRecall.length()>0) {
				for (int i = 0; i < jArrayRecall.length(); i++) {
					bean=new RecallBean();
					JSONObject objRecall=jArrayRecall.getJSONObject(i);
					
					// getInt makes id required and accepts a number or numeric text. An entry
					// without it stops the loop, but recalls already added are kept. The other
					// fields fall back to "".
					int id=objRecall.getInt("id");
					bean.setId(id);
					
					String recallNumber=objRecall.optString("recallNumber");
					bean.setRecallNumber(recallNumber);
					
					String componentDescription=objRecall.optString("componentDescription");
					bean.setComponentDescription(componentDescription);
					
					String manufacturerRecallNumber=objRecall.optString("manufacturerRecallNumber");
					bean.setManufacturerRecallNumber(manufacturerRecallNumber);
					
					String manufacturedFrom=objRecall.optString("manufacturedFrom");
					bean.setManufacturedFrom(manufacturedFrom);
					
					String manufacturedTo=objRecall.optString("manufacturedTo");
					bean.setManufacturedTo(manufacturedTo);
					
					String numberOfVehiclesAffected=objRecall.optString("numberOfVehiclesAffected");
					bean.setNumberOfVehiclesAffected(numberOfVehiclesAffected);
					
					String ownerNotificationDate=objRecall.optString("ownerNotificationDate");
					bean.setOwnerNotificationDate(ownerNotificationDate);
					
					String influencedBy=objRecall.optString("influencedBy");
					bean.setInfluencedBy(influencedBy);
					
					String defectConsequence=objRecall.optString("defectConsequence");
					bean.setDefectConsequence(defectConsequence);
					
					String defectCorrectiveAction=objRecall.optString("defectCorrectiveAction");
					bean.setDefectCorrectiveAction(defectCorrectiveAction);
					
					String defectDescription=objRecall.optString("defectDescription");
					bean.setDefectDescription(defectDescription);
					
					String modelYear=objRecall.optString("modelYear");
					bean.setModelYear(modelYear);
					
					arryListRecall.add(bean);
				}
			}
		} catch (Exception e) {
			AndroidLog.e("JsonHelper", "" + e.getMessage());
		}
		return arryListRecall;
	}
	
	/**
	 * This method is used to parser TechServiceBulletine response
	 * 
	 * @param response
	 * @return
	 */
	public static ArrayList<TechServiceBulletineBean> parseTSBResponse(String response){
		TechServiceBulletineBean bean;
		// Never null, as with recalls: parsing stops at the first bulletin that fails, and the
		// bulletins already added are returned.
		ArrayList<TechServiceBulletineBean> arryListTSB=new ArrayList<TechServiceBulletineBean>();
		try {
			JSONObject obj=new JSONObject(response);
			
			JSONArray jArrayTSb=obj.optJSONArray("serviceBulletinHolder");
			if (jArrayTSb!=null && jArrayTSb.length()>0) {
				for (int i = 0; i < jArrayTSb.length(); i++) {
					bean=new TechServiceBulletineBean();
					JSONObject objTSB=jArrayTSb.getJSONObject(i);
					
					// id, componentNumber and modelYearId are required numbers; a missing or
					// non-numeric value for any of them ends parsing at that bulletin.
					int id=objTSB.getInt("id");
					bean.setId(id);
					
					String bulletinNumber=objTSB.optString("bulletinNumber");
					bean.setBulletinNumber(bulletinNumber);
					
					String bulletinDateMonth=objTSB.optString("bulletinDateMonth");
					bean.setBulletinDateMonth(bulletinDateMonth);
					
					int componentNumber=objTSB.getInt("componentNumber");
					bean.setComponentNumber(componentNumber);
					
					String componentDescription=objTSB.optString("componentDescription");
					bean.setComponentDescription(componentDescription);
					
					String nhtsaItemNumber=objTSB.optString("nhtsaItemNumber");
					bean.setNhtsaItemNumber(nhtsaItemNumber);
					
					long modelYearId=objTSB.getLong("modelYearId");
					bean.setModelYearId(modelYearId);
					
					String summaryText=objTSB.optString("summaryText");
					bean.setSummaryText(summaryText);
									
					arryListTSB.add(bean);
				}
			}
		} catch (Exception e) {
			AndroidLog.e("JsonHelper", "" + e.getMessage());
		}
		return arryListTSB;
	}
	
}
